/*
 * Dial data type for longitudinal acceleration. Readings arrive through onGValueChanged with the
 * sign flipped and feed the base class, whose peak tracking calls onMax to show a popup and speak
 * the peak. The scale runs from -12 to 12 m/s², with labels and text in either g or m/s² depending
 * on the unit setting. A unit change for this quantity re-attaches the type to the dial so the
 * scale is redrawn.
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

/**
 * Datentyp fuer die Laengsbeschleunigung
 */
public class GTypLaengs extends DatenTypMax implements GListenerSlow, UnitConverter.OnUnitChangedListener {

    /**
     * Both label sets show magnitudes mirrored around zero. The g labels are the m/s² labels
     * divided by ten.
     */
    private final static String[] zahlen_ms2 = { "12", "9", "6", "3", "0", "3", "6", "9", "12" };
    private final static String[] zahlen_g = { "1.2", "0.9", "0.6", "0.3", "0", "0.3", "0.6", "0.9", "1.2" };


    MaxPopup maxpopup;
    ZifferblattBase zf;


    public GTypLaengs(ZifferblattBase zf){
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
        if (unit.equals("pref_Laengsbeschleunigung")) {
            zf.setDatenTyp(this);
        }
    }
    
    @Override
    public String getEinheit() {
        return DDApp.units().g_langs.getEinheit();
    }

    @Override
    public Skala.SkalaTyp getSkalaTyp() {
        return Skala.SkalaTyp.zwei_acht;
    }

    @Override
    public String[] getSkalaZahlen() {
        return DDApp.units().g_langs.isG() ? zahlen_g : zahlen_ms2;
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

    @Override
    public String getWertString() {
        // Only the magnitude is shown, so braking and accelerating both read positive.
        return getFormattedString(Math.abs(getWert())).replace(",", ".");
    }

    @Override
    public String getMaxWertString() {
        return getFormattedString(Math.abs(getMax())).replace(",", ".");
    }

    private String getFormattedString(double wert){
        if (DDApp.units().g_langs.isG()){
            // Values are held in m/s²; in g mode 4.9 m/s² becomes about 0.5.
            return Typo.df1.format(wert/SensorManager.GRAVITY_EARTH);
        } else {
            return Typo.df1.format(wert);
        }
    }



    @Override
    public void onMax(double val) {
        // Negative peaks get the deceleration label and others the acceleration label. The value
        // is spoken only when the popup's setText returns true.
        if (val < 0)  {
            if (maxpopup.setText(DDApp.units().g_langs.getWert((float)Math.abs(val)), DDApp.units().g_langs.getEinheit(), DDApp.units().g_langs.getBezeichnung_dec())) {
    			TTS.say(DDApp.units().g_langs.getWert((float)Math.abs(val)) + " " + DDApp.units().g_langs.getEinheit4Speech());
            }
        } else {
        	if (maxpopup.setText(DDApp.units().g_langs.getWert((float)Math.abs(val)), DDApp.units().g_langs.getEinheit(), DDApp.units().g_langs.getBezeichnung_acc())) {
        		TTS.say(DDApp.units().g_langs.getWert((float)Math.abs(val)) + " " + DDApp.units().g_langs.getEinheit4Speech());
        	}
        }
    }

    @Override
    public boolean maxColorUni() {
        return true;
    }

	@Override
	public void onGValueChanged(double x_g, double y_g) {
		// The x axis sign is inverted before it becomes the dial value.
		setWert(-x_g);
	}
}
