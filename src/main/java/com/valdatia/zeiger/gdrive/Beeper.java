/*
 * Beeps while the absolute acceleration reaches 0.4 g. The minimum pause between beeps is 200 ms
 * divided by the g value, so 0.5 g beeps at most every 400 ms and 1 g every 200 ms.
 */
package com.valdatia.zeiger.gdrive;

import android.hardware.SensorManager;

import com.valdatia.basic.Sound;

public class Beeper {

    // Sobald auf der Beschleunigungsachse 0.4g erreicht wird, beeept es

    private static final float SCHWELLWERT = 0.4f;
    private boolean enabled = true;
    private long time1 = System.currentTimeMillis();

    public void neuerWertInMS2(float d)  {
        if (enabled) {
            float wert = Math.abs(d / SensorManager.GRAVITY_EARTH);
            if (wert >= SCHWELLWERT) {
                float dauer = 200 /  wert;
                if (System.currentTimeMillis() - time1 > dauer) {
                    Sound.beep();
                    time1 = System.currentTimeMillis();
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
