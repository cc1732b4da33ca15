/*
 * Abstract base for fuel display types. It binds the FuelDrive maximum display duration preference
 * and shares two static flags: one read by FDRechts for its consumption cap, the other for the
 * fuel kind used in the CO2 conversion.
 */
package com.valdatia.zeiger.fueldrive;

import com.valdatia.commons.prefs.Prefs;
import com.valdatia.zeiger.zifferblatt.DatenTyp;

public abstract class FuelTyp extends DatenTyp {
    static boolean bmwlimits = false;
    static boolean benzin = true;

    public FuelTyp() {
        super(Prefs.FuelDrive.MaxAnzeigeDauer);
    }

    @Override
    public boolean maxColorUni() {
        return true;
    }

    public abstract String getStringFormat(double running_time, double running_strecke, double running_liter);
    abstract public void setWertInEinheit(double d);
}
