package controller;

import app.measure.MeasurementRecord;
import app.obd.VehicleReading;

/**
 * type selects which result accept stores and getResult returns.
 */
public interface ResultSource {
    void setCallback(VehicleReading callback);

    boolean accept(MeasurementRecord measuredData, int type);

    MeasurementRecord getResult(int type);

    void attachCallback(VehicleReading callback);
}
