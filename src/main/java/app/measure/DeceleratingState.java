/*
 * A decelerating variant of TestDriveState whose gauge counts down from 12 and whose result is the
 * distance covered rather than the elapsed time. It swaps the gauge values for gear hold and
 * neutral, and sends no target hint inside a 10 km/h band above the phase speed. A start estimate
 * outside D to C snaps to D's timestamp.
 */
package app.measure;

import app.application.BaseApplication;
import app.obd.VehicleReading;

import bmw.hud.wifi.ConnectionManager;
import bmw.hud.wifi.Packet;

import com.valdatia.testdrive.MeasurementState;

import controller.TimestampProvider;

public class DeceleratingState extends TestDriveState {

    /**
     * Width of the band above the phase speed in which showTargetHint sends nothing.
     */
    private final int limitOffset = 10;

    public DeceleratingState(TimestampProvider estimatorA, TimestampProvider estimatorB,
                             SpeedWindowCheck condition, SampleSeries trace) {

        super(estimatorA, estimatorB, condition, trace);

        targetLow = StringIds.hintSlowLow;
        targetMid = StringIds.hintSlowMid;
        targetHigh = StringIds.hintSlowHigh;
    }

    @Override
    public void updateSpeedGauge() {

		/* Displays Speedometer-Data */
        activity.getTrack().setGaugeValue(
                12 - (int) (Math.abs(pointA.getSpeedKmh() - activity.getPhase()) / ((Math.abs(activity
                        .getPhase() - activity.getHistoryMode())) / 7.0F)) * 2);

        float percent = 1 - Math.abs(pointA.getSpeedKmh() - activity.getPhase())
                / Math.abs(activity.getPhase() - activity.getHistoryMode());

        Packet.PacketBuilder builder = new Packet.PacketBuilder(true);
        builder.setProgress(percent);
        ConnectionManager.getInstance().sendPacket(builder.build());
    }

    @Override
    public void showResult(SampleSeries trace) {
        // The distance is read from the state's own trace field; the parameter is not used.
        float distance = (float) this.trace.getDistance();
        String formattedDistance = BaseApplication.getVehicleProfile().speedFormatter
                .formatSpeed(distance);

        Packet.PacketBuilder builder = new Packet.PacketBuilder(true);
        builder.setProgress(1f);
        builder.setTargetReached();
        builder.setDistance(Math.round(distance));
        ConnectionManager.getInstance().sendPacket(builder.build());

        activity.getMeasureView().onError(formattedDistance);
        activity.getMeasureView().onMessage(
                formattedDistance
                        + " "
                        + BaseApplication.getVehicleProfile().speedFormatter
                        .formatSpeedUnit(distance));
    }

    @Override
    public void setGearHold() {
        // Hold sets the gauge to -1 here and neutral sets it to 14, the reverse of the base class.
        activity.getTrack().setGaugeValue(-1);
    }

    @Override
    public void showTargetHint() {

        // With phase 30, speed 25 shows the low hint, 45 shows the high hint, and 35 sends no
        // hint.
        if (pointA.getSpeedKmh() < activity.getPhase()) {
            activity.getMeasureView().onProgress(targetLow);
        } else if (pointA.getSpeedKmh() > (activity.getPhase() + limitOffset)) {
            activity.getMeasureView().onProgress(targetHigh);
        }
    }

    @Override
    public void extrapolateBackward() {
        long ts = estimatorA.getTimestamp(this, activity.getPhase());

        // maybe there are isolated really short stair case flows, let's check
        if ((ts > pointC.getTimestamp()) || (ts <= pointD.getTimestamp())) {
            ts = pointD.getTimestamp();
        }

        // The start sample takes C's rpm, maf and throttle, while its timestamp may come from D.
        VehicleReading start = SampleFactory.createSample(ts, pointC.getRpm(),
                activity.getPhase(), pointC.getMaf(), -1000, pointC.getThrottle(), 10);

        MeasurementState.getInstance().attachCallback(start);

        trace.insertAt(start, 0);
    }

    @Override
    public void setGearNeutral() {
        activity.getTrack().setGaugeValue(14);
    }
}
