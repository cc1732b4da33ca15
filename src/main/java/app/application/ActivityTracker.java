/*
 * Turns activity start and stop callbacks into app-wide foreground and background events. A
 * counter tracks started activities, skipping any whose class simple name is "Disclaimer". The
 * first counted start after launch, or after a background event, calls onForeground. When the
 * count drops to zero, a message is posted that calls onBackground one second later. A start
 * inside that second cancels the pending message, so moving between activities fires neither
 * event.
 */
package app.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    interface ForegroundListener {

        void onForeground();
        void onBackground();
    }

    ForegroundListener callback;
    int startedCount = 0;
    /**
     * True until the first counted start, and set true again by the background message, so
     * onForeground fires once per foreground period.
     */
    boolean firstStart = true;

    Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            firstStart = true;
            callback.onBackground();
        }
    };

    public ActivityTracker(ForegroundListener callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {


    }

    @Override
    public void onActivityPaused(Activity activity) {


    }

    @Override
    public void onActivityResumed(Activity activity) {


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!activity.getClass().getSimpleName().equals("Disclaimer")) {
            // don't do anything with the DISCLAIMER
            startedCount++;

            // Make sure we don't call for background while something has started
            stopHandler.removeMessages(0);

            if (firstStart) {
                firstStart = false;
                callback.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!activity.getClass().getSimpleName().equals("Disclaimer")) {
            // don't do anything with the DISCLAIMER
            startedCount--;

            if (startedCount == 0) {
                // Test after a second, if no new activity started, go to background.
                stopHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
}
