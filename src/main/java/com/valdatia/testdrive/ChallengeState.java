/*
 * Specialises the test-drive state for challenge runs. The constructor swaps in the challenge
 * target texts. checkBelow arms the start. checkRising either cancels the run with the high-target
 * message or lets it continue, depending on the paused flag. The reached hint is left blank.
 */
package com.valdatia.testdrive;

import app.measure.SampleSeries;
import app.measure.SpeedWindowCheck;
import app.measure.StringIds;
import app.measure.TestDriveState;
import app.ui.Toasts;

import controller.TimestampProvider;

public class ChallengeState extends TestDriveState {
    public ChallengeState(TimestampProvider estimatorA, TimestampProvider estimatorB, SpeedWindowCheck condition, SampleSeries series) {
        super(estimatorA, estimatorB, condition, series);
        // These replace the inherited target text ids; targetHigh is used below both as the
        // progress text and as the toast message.
        this.targetLow = StringIds.targetLowText;
        this.targetMid = StringIds.targetMidText;
        this.targetHigh = StringIds.targetHighText;
    }

    @Override
    public boolean checkBelow() {
        // Returns true only when the window check sees pointA and pointB below the start
        // condition; before returning it clears the ready and recording flags and pauses the view.
        if (this.condition.isBelow(this.pointA, this.pointB)) {
            this.activity.setReady(false);
            this.activity.setRecording2(false);
            this.activity.getMeasureView().onPause2();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean checkRising() {
        if (this.condition.isRising(this.pointA, this.pointB)) {
            // When not paused, a rising crossing ends the attempt: it shows targetHigh, resets the
            // view, switches to CANCEL and returns false so the caller does not start measuring.
            if (!this.activity.isPaused()) {
                this.activity.getMeasureView().onProgress(this.targetHigh);
                Toasts.showShortToast(this.activity.getContext(), this.activity.getContext().getString(this.targetHigh));
                this.activity.getMeasureView().onReset();
                this.activity.setState(MeasurementState.MeasureState.CANCEL);
                return false;
            } else {
                // When paused, it only reconnects the view and returns true, which moves TrackData
                // on to MEASURING_STARTED.
                this.activity.getMeasureView().onConnect();
                return true;
            }
        } else {
            return false;
        }

    }

    /**
     * Left empty, so TrackData's START_ENABLED wait shows no reached hint for this mode.
     */
    @Override
    public void showReachedHint() {
    }
}
