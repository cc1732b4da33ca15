/*
 * A coasting variant of TestDriveState that tracks progress by the trace's distance instead of
 * speed. Each window check first copies that distance into lastSpeed, which
 * SlopeProjectionEstimator reads as its line offset. The gauge, progress packet and speed hint are
 * all driven by the distance, and the end sample keeps B's own speed.
 */
package app.measure;

import app.application.BaseApplication;
import app.obd.VehicleReading;

import bmw.hud.wifi.ConnectionManager;
import bmw.hud.wifi.Packet;

import controller.TimestampProvider;

public class CoastingState extends TestDriveState {

    public CoastingState(TimestampProvider estimatorA, TimestampProvider estimatorB,
                         SpeedWindowCheck condition, SampleSeries trace) {

        super(estimatorA, estimatorB, condition, trace);

        targetLow = StringIds.hintSpeedUpLow;
        targetMid = StringIds.hintSpeedUpMid;
    }

    @Override
    public boolean checkInWindow() {

        // Refreshed on every window check so later estimator calls see the latest distance.
        lastSpeed = trace.getDistance();

        return super.checkInWindow();
    }

    @Override
    public void updateSpeedGauge() {

        // The distance from phase is divided into sevenths of the phase-to-history span,
        // truncated, then doubled: phase 0, history 100 and distance 50 give 50 / 14.29 = 3.5,
        // truncated to 3, gauge 6.
        activity.getTrack().setGaugeValue(
                (int) (Math.abs(trace.getDistance() - activity.getPhase()) / ((Math.abs(activity
                        .getPhase() - activity.getHistoryMode())) / 7.0F)) * 2);

        float percent = (float) (Math.abs(trace.getDistance() - activity.getPhase()) / Math
                .abs(activity.getPhase() - activity.getHistoryMode()));

        Packet.PacketBuilder builder = new Packet.PacketBuilder(true);
        builder.setProgress(percent);
        ConnectionManager.getInstance().sendPacket(builder.build());
    }

    @Override
    public void extrapolateForward() {
        VehicleReading end = SampleFactory.createEmptySample(9);

        /* Algorithm to search end-speed. */
        long ts = estimatorB.getTimestamp(this, activity.getHistoryMode());

        /* use point B's timestamp when the estimate lies outside C to B */
        if ((ts <= pointC.getTimestamp()) || (ts > pointB.getTimestamp())) {
            ts = pointB.getTimestamp();
        }

        // The end sample keeps B's speed rather than the history-mode speed the base class uses,
        // and an out-of-range estimate falls back to B's timestamp.
        end = SampleFactory
                .createSample(ts, pointB.getRpm(), pointB.getSpeedKmh(), pointB.getMaf(),
                        -1000, pointB.getThrottle(), 10);

        /* append the end point to the trace */
        trace.add(end);

        activity.setEndPoint(end);
    }

    @Override
    public void showSpeedHint() {
        activity.getMeasureView().onError(
                BaseApplication.getVehicleProfile().speedFormatter
                        .formatSpeed((float) trace.getDistance()));
    }
}
