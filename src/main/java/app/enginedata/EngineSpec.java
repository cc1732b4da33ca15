/*
 * Holds one engine's performance figures and gear ratios read from a ContentValues row, and
 * formats them as text in the units of the current vehicle profile. The constructor fills every
 * field from fixed column keys. addVariant groups other specs with identical power, torque and
 * displacement figures into a lazily created variants list, storing only those whose gear ratios
 * differ, with sameGears doing that comparison.
 */
package app.enginedata;

import app.application.BaseApplication;
import app.link.ChartStrings;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public class EngineSpec {

    public final int carId;

    public final int powerPs;
    public final int powerRpm;
    public final int torqueNm;
    public final int torqueRpm;
    public final int displacement;
    float[] autoGears;
    float[] manualGears;
    /**
     * Stays null until addVariant first accepts a spec with matching figures.
     */
    ArrayList variants;

    /**
     * Each getAsInteger result is unboxed, so a missing or unconvertible column throws
     * NullPointerException. Gear columns are numbered from 1: an AutGang of 3 reads A1, A2 and A3
     * into indices 0 to 2, and a count of zero or less leaves the array null.
     */
    public EngineSpec(ContentValues contentValues) {
        carId = contentValues.getAsInteger("ID");
        int gearCount = contentValues.getAsInteger("AutGang");
        if (gearCount > 0) {
            autoGears = new float[gearCount];
            for (int j = 0; j < gearCount; j++)
                autoGears[j] = contentValues.getAsFloat("A" + Integer.toString(j + 1));
        } else {
            autoGears = null;
        }
        gearCount = contentValues.getAsInteger("ManGang");
        if (gearCount > 0) {
            manualGears = new float[gearCount];
            for (int j = 0; j < gearCount; j++)
                manualGears[j] = contentValues.getAsFloat("M" + Integer.toString(j + 1));

        } else {
            manualGears = null;
        }
        powerPs = contentValues.getAsInteger("Ps");
        powerRpm = contentValues.getAsInteger("PsRpm");
        torqueNm = contentValues.getAsInteger("Nm");
        torqueRpm = contentValues.getAsInteger("NmRpm");
        displacement = contentValues.getAsInteger("Hubraum");
    }

    /**
     * A null gear array counts as equal only to another null array; two present arrays must match
     * element by element, checked first for manual and then for automatic gears.
     */
    private boolean sameGears(EngineSpec other) {
        float[] otherGears = other.getManualGears();
        if (otherGears != null && manualGears != null) {
            if (!Arrays.equals(otherGears, manualGears))
                return false;
        } else if (otherGears != null || manualGears != null) {
            return false;
        }
        otherGears = other.getAutoGears();
        if (otherGears != null && autoGears != null) {
            if (!Arrays.equals(otherGears, autoGears))
                return false;
        } else if (otherGears != null || autoGears != null) {
            return false;
        }
        return true;
    }

    public float[] getAutoGears() {
        return autoGears;
    }

    public ArrayList getVariants() {
        return variants;
    }

    /**
     * Produces the torque and the power, each followed by the AT string and its rpm, joined by a
     * comma; every value and label comes from the vehicle profile's units.
     */
    public String getDescription() {
        Context context = BaseApplication.getAppContext();
        String at = context.getString(ChartStrings.AT);
        // Converts PS to the kilowatt value the power unit formats, e.g. 136 PS / 1.359622 gives
        // about 100.0.
        float powerKw = (float) ((double) powerPs / 1.359622);
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(BaseApplication.getVehicleProfile().torqueUnit.format(torqueNm)).append(" ").append(BaseApplication.getVehicleProfile().torqueUnit.getLabel());
        stringbuilder.append(" ").append(at).append(" ").append(torqueRpm);
        stringbuilder.append(" ").append(BaseApplication.getVehicleProfile().rpmUnit.getLabel());
        stringbuilder.append(", ");
        stringbuilder.append(BaseApplication.getVehicleProfile().powerUnit.format(powerKw)).append(" ").append(BaseApplication.getVehicleProfile().powerUnit.getLabel());
        stringbuilder.append(" ").append(at).append(" ").append(powerRpm);
        stringbuilder.append(" ").append(BaseApplication.getVehicleProfile().rpmUnit.getLabel());
        return stringbuilder.toString();
    }

    public float[] getManualGears() {
        return manualGears;
    }

    public String getDisplacementText() {
        float powerKw = (float) ((double) powerPs / 1.359622);
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(BaseApplication.getVehicleProfile().powerUnit.format(powerKw)).append(" ").append(BaseApplication.getVehicleProfile().powerUnit.getLabel());
        stringbuilder.append(" - ");
        stringbuilder.append(displacement).append(" ccm");
        return stringbuilder.toString();
    }

    /**
     * Returns false and leaves the list untouched when any of the five performance fields differ;
     * otherwise returns true, even when the spec is not stored because its gears match.
     */
    public boolean addVariant(EngineSpec other) {
        if (other.powerPs != powerPs || other.powerRpm != powerRpm || other.torqueNm != torqueNm || other.torqueRpm != torqueRpm || other.displacement != displacement)
            return false;
        if (variants == null)
            variants = new ArrayList();
        if (!sameGears(other))
            variants.add(other);
        return true;
    }
}
