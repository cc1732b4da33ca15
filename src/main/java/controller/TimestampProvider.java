/*
 * Supplies a timestamp for a given test drive state and zero phase.
 */
package controller;

import app.measure.TestDriveState;

public interface TimestampProvider {
    long getTimestamp(TestDriveState testState, int zeroPhase);
}
