/*
 * Power dial with two scales, fed by the car's power and kW values. setMaxima rounds both inputs
 * up to fixed limits, picks a face type for each, and sizes each label array from that face type's
 * interval count; update reruns it and reports whether anything changed. Every getter reads the
 * vehicle profile's secondaryDial on each call and chooses between the two sets by whether its
 * type is 6.
 */
package dial;

import app.car.CarObject;
import app.clock.AnimatedGauge;
import app.clock.ClockFace.FaceType;
import app.prefs.PrefRegistry.PdPrefs;
import app.application.BaseApplication;

public class DualScaleDialB extends AnimatedGauge
{
    String[] primaryLabels;
    String[] secondaryLabels;
    FaceType primaryScale;
    FaceType secondaryScale;
    int primaryMax = 0;
    int secondaryMax = 0;

    public DualScaleDialB(final CarObject car) {
        super(PdPrefs.displayDurationMax);
        setMaxima(car.getPower(), car.getKw());
    }

    /**
     * Rounds up to the next supported limit, e.g. 300 becomes 320; values above 1050 fall back to
     * 210.
     */
    int roundUpLimit(int value)
    {
        if (value <= 210) return 210;
        if (value <= 240) return 240;
        if (value <= 280) return 280;
        if (value <= 320) return 320;
        if (value <= 350) return 350;
        if (value <= 400) return 400;
        if (value <= 420) return 420;
        if (value <= 480) return 480;
        if (value <= 560) return 560;
        if (value <= 640) return 640;
        if (value <= 700) return 700;
        if (value <= 800) return 800;
        if (value <= 840) return 840;
        if (value <= 960) return 960;
        if (value <= 1050) return 1050;
        return 210;
    }

    /**
     * Gives the number of label intervals for a face type: 7 for the sieben faces, 8 for the acht
     * faces, and 7 for any other type.
     */
    int digitsFor(FaceType type)
    {
        switch(type)
        {
            case zwei_sieben:
            case vier_sieben:
            case drei_sieben:
                return 7;
            case zwei_acht:
            case drei_acht:
            case vier_acht:
                return 8;
            default:
                return 7;
        }
    }

    /**
     * Maps a rounded limit to a face type; 210 has no case and gets zwei_sieben from the final
     * return.
     */
    FaceType scaleFor(int value)
    {
        switch(value)
        {
            case 700:
            case 350:
                return FaceType.vier_sieben;
            case 420:
                return FaceType.zwei_sieben;
            case 840:
            case 560:
            case 280:
                return FaceType.drei_sieben;
            case 240:
            case 480:
                return FaceType.zwei_acht;
            case 640:
            case 320:
                return FaceType.drei_acht;
            case 800:
            case 400:
                return FaceType.vier_acht;
            case 960:
                return FaceType.drei_acht;
            case 1050:
                return FaceType.vier_sieben;
        }
        return FaceType.zwei_sieben;
    }

    /**
     * create labels for either kw or ps
     */
    public String[] buildLabels(int max, int count)
    {
        String[] labels = new String[count+1];
        labels[0] = "0";
        // e.g. 420 with 7 intervals gives step 60 and labels 0, 60, …, 420; integer division drops
        // any remainder.
        int step = max / count;
        for (int i = 1; i < labels.length; i++)
            labels[i] = Integer.toString(step * i);
        return labels;
    }

    public boolean update(final CarObject car)
    {
        return setMaxima(car.getPower(), car.getKw());
    }

    /**
     * psMax is the first argument and kwMax the second.
     */
    boolean setMaxima(int psMax, int kwMax)
    {
        int newPsMax = roundUpLimit(psMax);
        int newKwMax = roundUpLimit(kwMax);
        // Both fields start at 0, which roundUpLimit never returns, so the constructor's call
        // always fills the scales and labels.
        if (newPsMax == primaryMax && newKwMax == secondaryMax)
            return false;
        primaryMax = newPsMax;
        secondaryMax = newKwMax;
        primaryScale = scaleFor(primaryMax);
        secondaryScale = scaleFor(secondaryMax);
        // Each label array is built from the other field's limit and face type, so secondaryLabels
        // follows primaryMax and primaryLabels follows secondaryMax; getLabels and getFaceType
        // pair them the same way.
        secondaryLabels = buildLabels(primaryMax, digitsFor(primaryScale));
        primaryLabels = buildLabels(secondaryMax, digitsFor(secondaryScale));
        return true;
    }

    @Override
    public String getCenterText() {
        return BaseApplication.getVehicleProfile().secondaryDial.getLabel();
    }

    @Override
    public String getUpperText() {
        return BaseApplication.getVehicleProfile().secondaryDial.format((float) nearestBound());
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public double getMaxValue() {
        // When the type is not 6, the maximum is computed from primaryMax divided by a fixed
        // factor instead of being read from a field.
        if (BaseApplication.getVehicleProfile().secondaryDial.getType() == 6)
            return secondaryMax;
        return primaryMax / 1.359622;
    }

    @Override
    public double getCurrentValue() {
        return 0;
    }

    @Override
    public String getLowerText() {
        return BaseApplication.getVehicleProfile().secondaryDial.format((float) getValue());
    }

    @Override
    public FaceType getFaceType() {
        if (BaseApplication.getVehicleProfile().secondaryDial.getType() == 6)
            return secondaryScale;
        return primaryScale;
    }

    @Override
    public String[] getLabels() {
        if (BaseApplication.getVehicleProfile().secondaryDial.getType() == 6)
            return primaryLabels;
        return secondaryLabels;
    }
}
