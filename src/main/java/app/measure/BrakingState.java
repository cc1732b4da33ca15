/*
 * A falling-speed variant of TestDriveState. It shows only a low or high target hint, and shows
 * the mid hint only while speed drops. An end estimate outside C to B falls back midway between
 * them, and a start estimate outside D to C snaps to D's timestamp and values.
 */
package app.measure;

import app.obd.VehicleReading;

import com.valdatia.testdrive.MeasurementState;

import controller.TimestampProvider;

public class BrakingState extends TestDriveState {

    public BrakingState(TimestampProvider estimatorA, TimestampProvider estimatorB,
                        SpeedWindowCheck condition, SampleSeries trace) {

        super(estimatorA, estimatorB, condition, trace);

        targetLow = StringIds.hintSlowLow;
        targetMid = StringIds.hintSlowMid;
        targetHigh = StringIds.hintSlowHigh;
    }

    @Override
    public void showTargetHint() {

        // Speed under the phase value shows the low hint; anything else, including an equal speed,
        // shows the high hint.
        if (pointA.getSpeedKmh() < activity.getPhase()) {
            activity.getMeasureView().onProgress(targetLow);
        } else {
            activity.getMeasureView().onProgress(targetHigh);
        }
    }

    @Override
    public void showReachedHint() {

        // A holds the newest reading, so A below B means speed fell since the previous sample.
        if (pointA.getSpeedKmh() < pointB.getSpeedKmh()) {
            activity.getMeasureView().onProgress(targetMid);
        }
    }

    @Override
    public void extrapolateForward() {
        VehicleReading end = SampleFactory.createEmptySample(9);

        /* Algorithm to search end-speed. */
        long ts = estimatorB.getTimestamp(this, activity.getHistoryMode());

        // An estimate outside (C, B] moves back from B by half of B - C. B 1200 and C 1000 give 1100.
        if ((ts <= pointC.getTimestamp()) || (ts > pointB.getTimestamp())) {
            long timeDelta = Math.round(0.5 * (pointB.getTimestamp() - pointC.getTimestamp()));
            ts = pointB.getTimestamp() - timeDelta;
        }

        // The end sample carries the history-mode speed with B's rpm, maf and throttle, and status
        // 14 instead of the base class's 10.
        end = SampleFactory.createSample(ts, pointB.getRpm(), activity.getHistoryMode(),
                pointB.getMaf(), -1000, pointB.getThrottle(), 14);

        /* append the end point to the trace */
        trace.add(end);

        activity.setEndPoint(end);
    }

    @Override
    public void extrapolateBackward() {
        long ts = estimatorA.getTimestamp(this, activity.getPhase());

        // maybe there are isolated really short stair case flows, let's check
        if ((ts > pointC.getTimestamp()) || (ts <= pointD.getTimestamp())) {
            // Unlike the base midpoint fallback, an estimate outside (D, C] goes straight to D's
            // timestamp.
            ts = pointD.getTimestamp();
        }

        // The start sample takes D's rpm, maf and throttle and status 13, with the phase value as
        // its speed.
        VehicleReading start = SampleFactory.createSample(ts, pointD.getRpm(),
                activity.getPhase(), pointD.getMaf(), -1000, pointD.getThrottle(), 13);

        MeasurementState.getInstance().attachCallback(start);

        trace.insertAt(start, 0);
    }
}
