/*
 * Torque dial that can show one of two unit scales, both derived from the car's torque. setMaxima
 * converts the Nm maximum with TimerSetting.toAlternate, rounds each value up to a fixed dial
 * limit, then picks a face type and six labels for each scale; update repeats this and reports
 * whether anything changed. The getters read the vehicle profile's primaryDial on every call and
 * serve the primary set when its type is 10, the secondary set otherwise.
 */
package dial;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.AnimatedGauge;
import app.clock.ClockFace.FaceType;
import app.prefs.PrefRegistry.PdPrefs;
import app.settings.TimerSetting;

public class DualScaleDialA extends AnimatedGauge
{
    String[] primaryLabels;
    String[] secondaryLabels;
    FaceType primaryScale;
    FaceType secondaryScale;
    int primaryMax;
    int secondaryMax;

    public DualScaleDialA(final CarObject car) {
        super(PdPrefs.displayDurationMax);
        setMaxima(car.getTorque());
    }

    /**
     * Rounds up to the next supported full-scale value, e.g. 420 becomes 450; values above 1250
     * fall back to 150.
     */
    int roundUpLimit(int value)
    {
        if (value <= 150) return 150;
        if (value <= 200) return 200;
        if (value <= 250) return 250;
        if (value <= 300) return 300;
        if (value <= 400) return 400;
        if (value <= 450) return 450;
        if (value <= 500) return 500;
        if (value <= 600) return 600;
        if (value <= 750) return 750;
        if (value <= 800) return 800;
        if (value <= 900) return 900;
        if (value <= 1000) return 1000;
        if (value <= 1250) return 1250;
        return 150;
    }

    /**
     * Maps a rounded limit to a face type; 300 and 1250 match no case and get zwei_acht from the
     * final return.
     */
    FaceType scaleForMax(int value)
    {
        switch(value)
        {
            case 150:
            case 450:
            case 900:
                return FaceType.zwei_acht;
            case 200:
            case 400:
            case 600:
            case 800:
                return FaceType.drei_acht;
            case 250:
            case 500:
            case 750:
            case 1000:
                return FaceType.vier_acht;
        }
        return FaceType.zwei_acht;
    }

    /**
     * Builds count+1 labels in equal integer steps, e.g. max 450 with count 5 gives step 90 and
     * labels 0, 90, 180, 270, 360, 450; integer division drops any remainder of max / count.
     */
    public String[] buildLabels(int max, int count)
    {
        String[] labels = new String[count+1];
        labels[0] = "0";
        int step = max / count;
        for (int i = 1; i < labels.length; i++)
            labels[i] = Integer.toString(step * i);
        return labels;
    }

    public boolean update(final CarObject car)
    {
        return setMaxima(car.getTorque());
    }

    boolean setMaxima(int nmMax)
    {
        int lbfMax = (int) TimerSetting.toAlternate(nmMax);
        int newNmMax = roundUpLimit(nmMax);
        int newlbfMax = roundUpLimit(lbfMax);
        // primaryMax starts at 0 and roundUpLimit never returns 0, so the first call always
        // rebuilds; later calls return false when neither rounded limit has moved.
        if (newNmMax == primaryMax && newlbfMax == secondaryMax)
            return false;
        primaryMax = newNmMax;
        secondaryMax = newlbfMax;
        primaryScale = scaleForMax(primaryMax);
        secondaryScale = scaleForMax(secondaryMax);
        primaryLabels = buildLabels(primaryMax, 5);
        secondaryLabels = buildLabels(secondaryMax, 5);
        return true;
    }

    @Override
    public String getCenterText() {
        return BaseApplication.getVehicleProfile().primaryDial.getLabel();
    }

    @Override
    public String getUpperText() {
        return BaseApplication.getVehicleProfile().primaryDial.format((float) nearestBound());
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public double getMaxValue() {
        if (BaseApplication.getVehicleProfile().primaryDial.getType() == 10)
            return primaryMax;
        return TimerSetting.fromAlternate(secondaryMax);
    }

    @Override
    public double getCurrentValue() {
        return 0;
    }

    @Override
    public String getLowerText() {
        return BaseApplication.getVehicleProfile().primaryDial.format((float) getValue());
    }

    @Override
    public FaceType getFaceType() {
        if (BaseApplication.getVehicleProfile().primaryDial.getType() == 10)
            return primaryScale;
        return secondaryScale;
    }

    @Override
    public String[] getLabels() {
        if (BaseApplication.getVehicleProfile().primaryDial.getType() == 10)
            return primaryLabels;
        return secondaryLabels;
    }
}
