/*
 * The base state of a measured test drive. It keeps the four latest readings, A newest and D
 * oldest, appends readings to the trace, and drives the gauge, hint texts and HUD packets through
 * the shared MeasurementState singleton. Window checks are delegated to a SpeedWindowCheck. Two
 * TimestampProvider estimators place a synthetic start sample at the phase speed and an end sample
 * at the history-mode speed. Subclasses override the hints, gauge, result display and
 * extrapolation, and release clears all references.
 */
package app.measure;

import app.application.BaseApplication;
import app.obd.VehicleReading;
import app.settings.SettingsManager;
import app.ui.Typography;

import bmw.hud.wifi.ConnectionManager;
import bmw.hud.wifi.Packet;

import com.valdatia.testdrive.MeasurementState;

import controller.TimestampProvider;
import controller.TrackController;

public abstract class TestDriveState {

    /**
     * CoastingState sets this to the trace distance, and SlopeProjectionEstimator reads it as its
     * line offset.
     */
    protected double lastSpeed;
    protected final boolean fixedFlag = false;
    protected SampleSeries trace;
    protected TrackController activity;

    protected SpeedWindowCheck condition;

    protected TimestampProvider estimatorA;
    protected TimestampProvider estimatorB;

    protected VehicleReading pointA;
    protected VehicleReading pointB;
    protected VehicleReading pointC;
    protected VehicleReading pointD;

    /**
     * recordPoint calls extrapolateBackward when pointCount equals this value, so it happens at
     * most once per state object, since the count is never reset here.
     */
    protected int pointLimit = 3;
    protected int pointCount = 0;

    protected int targetHigh;
    protected int targetMid;
    protected int targetLow;

    public TestDriveState(TimestampProvider estimatorA, TimestampProvider estimatorB,
                          SpeedWindowCheck condition, SampleSeries trace) {

        this.estimatorA = estimatorA;
        this.estimatorB = estimatorB;

        this.condition = condition;

        activity = MeasurementState.getInstance();

        this.trace = trace;

        // Subclasses overwrite some of these after super returns; any they skip keep the default.
        targetHigh = targetLow = targetMid = StringIds.hintDefault;
    }

    /**
     * Nulls every collaborator, so any later call on this state throws NullPointerException; it
     * has to be the last call.
     */
    public void release() {

        this.pointA = null;
        this.pointB = null;
        this.pointD = null;
        this.pointC = null;

        this.estimatorA = null;
        this.estimatorB = null;

        this.condition = null;

        this.activity = null;
        this.trace = null;
    }

    public boolean checkAbove() {
        return condition.isAbove(pointA, pointB, trace);
    }

    public boolean checkInWindow() {
        return condition.isInWindow(pointA, pointB, trace);
    }

    public boolean checkBelow() {
        return condition.isBelow(pointA, pointB);
    }

    public boolean checkAlways() {
        return true;
    }

    public boolean checkRising() {
        return condition.isRising(pointA, pointB);
    }

    public void updateSpeedGauge() {

		/* Displays Speedometer-Data */
        activity.getTrack().setGaugeValue(
                (int) ((pointA.getSpeedKmh() - activity.getPhase()) / (Math.abs(activity.getPhase()
                - activity.getHistoryMode()) / 7.0F)) * 2);

        float percent = Math.abs(pointA.getSpeedKmh() - activity.getPhase())
                / Math.abs(activity.getPhase() - activity.getHistoryMode());

        Packet.PacketBuilder builder = new Packet.PacketBuilder(true);
        builder.setProgress(percent);
        ConnectionManager.getInstance().sendPacket(builder.build());
    }

    public void showResult(SampleSeries trace) {
        // The span from the first to the last sample is rounded and scaled by 1/1000 before it is
        // displayed and sent.
        float nTime = SettingsManager.roundToHundreds(trace.getLastTimestamp()
                - trace.getFirstTimestamp()) / 1000;
        float distance = (float) this.trace.getDistance();

        Packet.PacketBuilder builder = new Packet.PacketBuilder(true);
        builder.setProgress(1f);
        builder.setTargetReached();
        builder.setDistance(Math.round(distance));
        // Sends the whole part and a two-digit fraction: nTime 12.5 sends 12 and 50.
        builder.setTime((int) nTime, (int) (nTime * 100) % 100);
        ConnectionManager.getInstance().sendPacket(builder.build());

        MeasurementState.getInstance().getMeasureView()
                .onError(Typography.twoDecimalFormat.format(nTime));

        MeasurementState.getInstance()
                .getMeasureView()
                .onMessage(
                        Typography.twoDecimalFormat.format(nTime) + " "
                                + BaseApplication.getAppContext().getString(StringIds.resultUnit));
    }

    /**
     * Hold shows 14 and neutral shows -1 on the gauge; DeceleratingState reverses these.
     */
    public void setGearHold() {
        activity.getTrack().setGaugeValue(14);
    }

    public void showTargetHint() {
        activity.getMeasureView().onProgress(targetLow);
    }

    public void noop() {
        // do nothing (empty statement)!
    }

    public void showReachedHint() {
        activity.getMeasureView().onProgress(targetMid);
    }

    public void recordPoint(VehicleReading sample) {
        /* add in the trace */
        trace.add(sample);
        // extrapolateBackward reads C and D, so shiftPoint must already have filled both when the
        // count reaches the limit.
        pointCount++;
        if (pointCount == pointLimit) {
            extrapolateBackward();
        }
    }

    public void extrapolateForward() {
        VehicleReading end = SampleFactory.createEmptySample(9);
        // The end sample is estimated at the history-mode speed, and an estimate outside (C, B]
        // falls back to B's timestamp.
        long ts = estimatorB.getTimestamp(this, activity.getHistoryMode());

        /* use point B's timestamp when the estimate lies outside the segment from C to B */
        if ((ts <= pointC.getTimestamp()) || (ts > pointB.getTimestamp())) {
            ts = pointB.getTimestamp();
        }

        end = SampleFactory.createSample(ts, pointB.getRpm(), activity.getHistoryMode(),
                pointB.getMaf(), -1000, pointB.getThrottle(), 10);

        /* append the end point to the trace */
        trace.add(end);

        activity.setEndPoint(end);
    }

    /**
     * Estimates the start point of the measurement and inserts it at the
     * beginning of the trace.
     */
    public void extrapolateBackward() {

        long ts = estimatorA.getTimestamp(this, activity.getPhase());

        // maybe there are isolated really short stair case flows, let's check
        if ((ts > pointC.getTimestamp()) || (ts <= pointD.getTimestamp())) {
            // Falls back to the middle of D to C: C 2000 and D 1600 give a delta of 200 and a
            // timestamp of 1800.
            long timeDelta = Math.round(0.5 * (pointC.getTimestamp() - pointD.getTimestamp()));
            ts = pointC.getTimestamp() - timeDelta;
            // estimate the timestamp as the middle of the last segment
        }

        VehicleReading start = SampleFactory.createSample(ts, pointC.getRpm(),
                activity.getPhase(), pointC.getMaf(), -1000, pointC.getThrottle(), 10);

        // The callback is attached before insertAt puts the start sample at index 0, where it
        // becomes the trace's first timestamp.
        MeasurementState.getInstance().attachCallback(start);

        trace.insertAt(start, 0);
    }

    public void showSpeedHint() {
        activity.getMeasureView().onError(
                BaseApplication.getVehicleProfile().labelFormatter.formatLabel(pointA
                        .getSpeedKmh()));
    }

    public void shiftPoint(VehicleReading curr) {
        // Each call ages the window by one: the old D is dropped and curr becomes A.
        pointD = pointC;
        pointC = pointB;
        pointB = pointA;
        pointA = curr;
    }

    public void setGearNeutral() {
        activity.getTrack().setGaugeValue(-1);
    }

}
