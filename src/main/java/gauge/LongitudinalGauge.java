/*
 * Mirrored −12…12 gauge for the longitudinal component of the acceleration feed, built on
 * PeakHoldGauge's peak hold. The constructor attaches the gauge to the ClockView, locates the
 * MaxPopup through the view's grandparent and listens to the vehicle profile until detachListener.
 * onGValueChanged feeds the negated lon value. Each released peak is shown in the popup under the
 * negative or positive pref key according to its sign, and spoken when the popup accepts it.
 * Labels and formatted text use g units when the longitudinal setting is in G-force mode.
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

public class LongitudinalGauge extends PeakHoldGauge implements DataListener, SettingsManager.ChangeListener
{

    ClockView dataView;
    MaxPopup popup;

    public LongitudinalGauge(ClockView view){
        super(GdPrefs.displayDurationMax, GdPrefs.popupThreshold);
        this.dataView=view;       // laengsbeschleunigungsAnzeige
        view.setDatenTyp(this);
        // The view must be attached under a ViewGroup two levels up that holds maxPopup.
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
        if (BaseApplication.getVehicleProfile().longitudinal.isGForce())
            return labelsDecimal;
        return labelsNormal;
    }

    @Override
    public void onPeakReached(double peak) {
        // The sign selects the pref key, and a peak of exactly 0 goes to the positive branch; both
        // branches pass only the magnitude.
        if (peak < 0) {   //  bremsen
            if (popup.showPopup(
                    BaseApplication.getVehicleProfile().longitudinal.convert((float) Math.abs(peak)),
                    BaseApplication.getVehicleProfile().longitudinal.getLabel(),
                    BaseApplication.getVehicleProfile().longitudinal.getNegativePrefKey())) {
                SoundController.speak(BaseApplication.getVehicleProfile().longitudinal.convert((float) Math.abs(peak)) + " " + BaseApplication.getVehicleProfile().longitudinal.getUnit());
            }
        } else {    //  beschleunigen
            if (popup.showPopup(
                    BaseApplication.getVehicleProfile().longitudinal.convert((float) Math.abs(peak)),
                    BaseApplication.getVehicleProfile().longitudinal.getLabel(),
                    BaseApplication.getVehicleProfile().longitudinal.getPositivePrefKey())) {
                SoundController.speak(BaseApplication.getVehicleProfile().longitudinal.convert((float) Math.abs(peak)) + " " + BaseApplication.getVehicleProfile().longitudinal.getUnit());
            }
        }
    }

    /**
     * Returns 0 as the pivot that PeakHoldGauge compares against, splitting readings into the min
     * and max peak tracks.
     */
    @Override
    public double getCurrentValue() {
        return 0;
    }

    @Override
    public String getCenterText() {
        return BaseApplication.getVehicleProfile().longitudinal.getLabel();
    }

    private String formatValue(double v)
    {
        // e.g. −4.9 m/s² arrives here as 4.9 and in G mode is shown as 4.9 / 9.80665 ≈ 0.5.
        if (BaseApplication.getVehicleProfile().longitudinal.isGForce())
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
        // lon is negated before it reaches the gauge, so positive lon is what PeakHoldGauge tracks
        // as the min peak.
        this.setValue(-lon);
    }

    @Override
    public void onSettingChanged(String key) {
        // Only this key rebinds the gauge to its view; other keys are ignored.
        if (key.equals("pref_Laengsbeschleunigung")) {
            dataView.setDatenTyp(this);
        }
    }
}
