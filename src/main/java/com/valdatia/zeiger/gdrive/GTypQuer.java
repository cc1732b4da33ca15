/*
 * Dial data type for lateral acceleration. It takes the y reading unchanged as its value, and the
 * base class's peak tracking calls onMax to show a popup and speak the peak. The scale is fixed at
 * -12 to 12 m/s². Labels and text switch between g and m/s² with the unit setting, and a change of
 * the lateral unit re-attaches the type to the dial to redraw it.
 */
package com.valdatia.zeiger.gdrive;

import android.hardware.SensorManager;
import android.view.ViewGroup;

import com.valdatia.basic.Typo;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.commons.tts.TTS;
import com.valdatia.commons.unitconverter.UnitConverter;
import com.valdatia.gservice.GListenerSlow;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.MaxPopup;
import com.valdatia.zeiger.zifferblatt.Skala;
import com.valdatia.zeiger.zifferblatt.ZifferblattBase;

public class GTypQuer extends DatenTypMax implements GListenerSlow, UnitConverter.OnUnitChangedListener {

    private final static String[] zahlen_ms2 = { "12", "9", "6", "3", "0", "3", "6", "9", "12" };
    private final static String[] zahlen_g = { "1.2", "0.9", "0.6", "0.3", "0", "0.3", "0.6", "0.9", "1.2" };

    MaxPopup maxpopup;
    ZifferblattBase zf;

    public GTypQuer(ZifferblattBase zf) {
    	super(Prefs.GDrive.MaxAnzeigeDauer, Prefs.GDrive.PopupSchwelle);    	
    	this.zf = zf;
    	zf.setDatenTyp(this);
        maxpopup = (MaxPopup) ((ViewGroup)zf.getParent().getParent()).findViewById(R.id.maxpopup);
        DDApp.units().reg(this);
    }
    
    @Override
    public void unregPref() {
    	super.unregPref();
    	DDApp.units().unreg(this);
    }

    @Override
    public void onUnitChanged(String unit) {
        // Only a change of the lateral acceleration unit matters here.
        if (unit.equals("pref_Querbeschleunigung")) {
            zf.setDatenTyp(this);
        }
    }

    @Override
    public String getEinheit() {
        return DDApp.units().g_quer.getEinheit();
    }

    @Override
    public Skala.SkalaTyp getSkalaTyp() {
        return Skala.SkalaTyp.zwei_acht;
    }

    @Override
    public String[] getSkalaZahlen() {
        return DDApp.units().g_quer.isG() ? zahlen_g : zahlen_ms2;
    }

    @Override
    public double getMinimum() {
        return -12.0d;
    }

    @Override
    public double getMaximum() {
        return 12.0d;
    }

    @Override
    public double getStart() {
        return 0.0d;
    }

    /**
     * Im Gegensatz zum Vorzeichen gibt der Zeiger den Absolutwert an
     */
    @Override
    public String getWertString() {
        return getFormattedString(Math.abs(getWert())).replace(",", ".");
    }

    @Override
    public String getMaxWertString() {
        return getFormattedString(Math.abs(getMax())).replace(",", ".");
    }


    private String getFormattedString(double wert){
        if (DDApp.units().g_quer.isG()){
            // In g mode the m/s² value is divided by standard gravity, so 9.8 becomes about 1.0.
            return Typo.df1.format(wert/SensorManager.GRAVITY_EARTH);
        } else {
            return Typo.df1.format(wert);
        }
    }

    @Override
    public void onMax(double val) {
        // Both directions use the same label and show the magnitude. Speech follows only when
        // setText returns true.
        if (maxpopup.setText(DDApp.units().g_quer.getWert((float)Math.abs(val)), DDApp.units().g_quer.getEinheit(), DDApp.units().g_quer.getBezeichnung())) {
            TTS.say(DDApp.units().g_quer.getWert((float)Math.abs(val)) + " " + DDApp.units().g_quer.getEinheit4Speech());
		}
    }

    @Override
    public boolean maxColorUni() {
        return true;
    }

	@Override
	public void onGValueChanged(double x_g, double y_g) {
		setWert(y_g);
	}
}
