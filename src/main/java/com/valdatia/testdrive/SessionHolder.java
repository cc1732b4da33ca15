/*
 * Owns one TrackData created at construction; release shuts it down and drops it.
 */
package com.valdatia.testdrive;

public class SessionHolder {

    public TrackData tracker;


    SessionHolder() {
        this.tracker = new TrackData();
    }

    public void release() {

        if (this.tracker != null) {
            this.tracker.release();
            this.tracker = null;
        }

    }
}
