/*
 * Holds a VehicleReading callback and accepts or returns MeasurementRecord2 results keyed by an
 * int type.
 */
package controller;

import app.measure.MeasurementRecord2;
import app.obd.VehicleReading;

public interface ResultSource {
    void setCallback(VehicleReading callback);

    boolean accept(MeasurementRecord2 measuredData, int type);

    MeasurementRecord2 getResult(int type);

    void attachCallback(VehicleReading callback);
}
