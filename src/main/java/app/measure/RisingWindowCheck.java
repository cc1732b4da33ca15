/*
 * A window check for a rising run with a 7 km/h lead-in below the phase speed. The window starts 7
 * under phase and ends at history mode. Rising and below both also require the speed to increase
 * from B to A.
 */
package app.measure;

import app.obd.VehicleReading;

import com.valdatia.testdrive.MeasurementState;

public class RisingWindowCheck implements SpeedWindowCheck {

    private final int offset = 7;

    @Override
    public boolean isAbove(VehicleReading pointA, VehicleReading pointB, SampleSeries track) {
        return (pointA.getSpeedKmh() >= (MeasurementState.getInstance().getHistoryMode()));
    }

    @Override
    public boolean isRising(VehicleReading pointA, VehicleReading pointB) {
        // Rising also requires A to be above phase, so an increase inside the lead-in band does
        // not count.
        return (pointA.getSpeedKmh() - pointB.getSpeedKmh()) > 0
                && (pointA.getSpeedKmh() > MeasurementState.getInstance().getPhase());
    }

    @Override
    public boolean isInWindow(VehicleReading pointA, VehicleReading pointB, SampleSeries track) {

        boolean ptsOk = (pointA.getSpeedKmh() >= MeasurementState.getInstance().getPhase() - this.offset)
                && (pointA.getSpeedKmh() < MeasurementState.getInstance().getHistoryMode());

        return ptsOk;
    }

    @Override
    public boolean isBelow(VehicleReading pointA, VehicleReading pointB) {

        // Below is the band (phase - 7, phase] while rising; with phase 50, a rising 45 is both
        // below and in window, while 43 is in window only.
        boolean ptsOk = (MeasurementState.getInstance().getPhase() - this.offset) < pointA
                .getSpeedKmh()
                && MeasurementState.getInstance().getPhase() >= pointA.getSpeedKmh()
                && (pointA.getSpeedKmh() - pointB.getSpeedKmh()) > 0;

        return ptsOk;
    }
}
