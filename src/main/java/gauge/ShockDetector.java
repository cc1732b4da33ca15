/*
 * Plays an alert when the acceleration magnitude reaches 0.4 g, rate-limited by a gap that shrinks
 * as the shock grows.
 */
package gauge;

import android.hardware.SensorManager;

import app.ui.SoundPlayer;

public class ShockDetector
{
    private boolean enabled=true;
    private long lastTriggerTime=System.currentTimeMillis();


    public void onAcceleration(float totalAcceleration)
    {
        if (!enabled)
            return;
        // The negated threshold test also rejects NaN; the gap is 200 ms divided by the g value,
        // e.g. 500 ms at 0.4 g.
        float longAcc =Math.abs(totalAcceleration / SensorManager.GRAVITY_EARTH);

        // threshold
        if (!(longAcc >= 0.4f))
            return;

        // debounce interval shrinks as the acceleration grows
        if (System.currentTimeMillis() - lastTriggerTime <= 200f / longAcc)
            return;

        SoundPlayer.playAlert();
        lastTriggerTime = System.currentTimeMillis();
    }
}
