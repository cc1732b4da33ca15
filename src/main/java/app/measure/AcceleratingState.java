/*
 * Reuses every TestDriveState behaviour and only swaps in speed-up hint ids for the low and mid
 * targets.
 */
package app.measure;

import controller.TimestampProvider;

public class AcceleratingState extends TestDriveState {

    public AcceleratingState(TimestampProvider estimatorA, TimestampProvider estimatorB,
                             SpeedWindowCheck condition, SampleSeries trace) {

        super(estimatorA, estimatorB, condition, trace);

        // targetHigh keeps the default hint id set by the base constructor.
        targetLow = StringIds.hintSpeedUpLow;
        targetMid = StringIds.hintSpeedUpMid;
    }
}
