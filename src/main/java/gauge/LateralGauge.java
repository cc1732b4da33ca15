/*
 * Mirrored −12…12 gauge for the lateral component of the acceleration feed, with peak hold from
 * PeakHoldGauge. The constructor binds the gauge to the ClockView, finds the MaxPopup through the
 * view's grandparent and registers with the vehicle profile; detachListener removes that
 * registration. onGValueChanged feeds lat into setValue, and each released peak is shown in the
 * popup and spoken if the popup accepts it. Labels and text switch to g units in G-force mode.
 */
package gauge;

import android.hardware.SensorManager;
import android.view.ViewGroup;

import app.application.BaseApplication;
import app.clock.ClockFace.FaceType;
import app.clock.ClockView;
import lifecycle.DataListener;
import app.prefs.PrefRegistry.GdPrefs;
import com.valdatia.bmw.R;
import app.settings.SettingsManager;
import app.sound.SoundController;
import app.ui.Typography;

import com.valdatia.zeiger.zifferblatt.MaxPopup;

public class LateralGauge extends PeakHoldGauge implements DataListener, SettingsManager.ChangeListener
{
    ClockView dataView;
    MaxPopup popup;

    public LateralGauge(ClockView view){
        super(GdPrefs.displayDurationMax, GdPrefs.popupThreshold);
        this.dataView=view;       // querAnzeige
        view.setDatenTyp(this);
        // The view must already sit two levels deep in a ViewGroup hierarchy that contains
        // maxPopup, or this lookup fails.
        popup = (MaxPopup)((ViewGroup)view.getParent().getParent()).findViewById(R.id.maxPopup);
        BaseApplication.getVehicleProfile().addListener(this);
    }

    @Override
    public void detachListener() {
        super.detachListener();
        BaseApplication.getVehicleProfile().removeListener(this);
    }

    private static final String[] labelsNormal = {"12","9","6","3","0","3","6","9","12"};
    private static final String[] labelsDecimal = {"1.2","0.9","0.6","0.3","0","0.3","0.6","0.9","1.2"};

    @Override
    public String[] getLabels() {
            if (BaseApplication.getVehicleProfile().lateral.isGForce())
                return labelsDecimal;
            return labelsNormal;
    }

    @Override
    public void onPeakReached(double peak) {
        // Left and right peaks share the positive pref key; only the magnitude reaches the popup.
        if (popup.showPopup(
                BaseApplication.getVehicleProfile().lateral.convert((float) Math.abs(peak)),
                BaseApplication.getVehicleProfile().lateral.getLabel(),
                BaseApplication.getVehicleProfile().lateral.getPositivePrefKey())) {
            SoundController.speak(BaseApplication.getVehicleProfile().lateral.convert((float) Math.abs(peak)) + " " + BaseApplication.getVehicleProfile().lateral.getUnit());
        }
    }

    /**
     * PeakHoldGauge compares value against this 0, so negative readings feed the min peak and all
     * others the max peak.
     */
    @Override
    public double getCurrentValue() {
        return 0;
    }

    @Override
    public String getCenterText() {
        return BaseApplication.getVehicleProfile().lateral.getLabel();
    }

    private String formatValue(double v)
    {
        // e.g. 9.0 shown as g becomes 9.0 / 9.80665 ≈ 0.92, formatted to one decimal; the callers
        // turn any comma from the formatter into a dot.
        if (BaseApplication.getVehicleProfile().lateral.isGForce())
            return Typography.oneDecimalFormat.format(v / SensorManager.GRAVITY_EARTH);
        return Typography.oneDecimalFormat.format(v);
    }

    @Override
    public String getUpperText() {
        return formatValue(Math.abs(nearestBound())).replace(",",".");
    }

    @Override
    public String getLowerText() {
        return formatValue(Math.abs(getValue())).replace(",",".");
    }

    @Override
    public double getMinValue() {
        return -12;
    }

    @Override
    public double getMaxValue() { return 12; }

    @Override
    public FaceType getFaceType() {
        return FaceType.zwei_acht;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public void onGValueChanged(double lon, double lat) {
        this.setValue(lat);
    }

    @Override
    public void onSettingChanged(String key) {
        if (key.equals("pref_Querbeschleunigung")) {
            dataView.setDatenTyp(this);
        }
    }
}
