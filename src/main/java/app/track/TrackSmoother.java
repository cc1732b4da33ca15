/*
 * Turns speed and rpm samples into a per-sample gear label array in place. Each sample is labelled
 * first, and then single and paired outliers are cleaned, with each pass reading the previous
 * pass's output.
 */
package app.track;

import app.car.CarObject;
import app.car.GearRatios;

/**
 * Derives a gear label per sample from speed and rpm, then removes short glitches
 * in the label sequence: assignLabels, suppressIsolated, swapIsolatedPairs.
 */
public abstract class TrackSmoother {

    /**
     * Compares speed per 1000 rpm between samples i-1 and i, reading rpm as unsigned 16-bit. For
     * example, 50 at 2000 rpm gives 25 and 52 at 2000 rpm gives 26, so the result is 1 - 25/26,
     * about 0.038, which exceeds the 0.025 limit.
     */
    private static float relativeSpeedChange (final float[] spd, final short[] rpm, final int i) {
        final float ratioPrev = spd[i - 1] * 1000f / (rpm[i - 1] & 0xFFFF);
        final float ratioCurr = spd[i] * 1000f / (rpm[i] & 0xFFFF);
        return Math.abs(1f - (ratioPrev / ratioCurr));
    }

    public static void smooth (final float[] spd, final short[] rpm, final byte[] gear, final int count, final CarObject car) {
        assignLabels(spd, rpm, gear, count, car.getGearRatios());
        suppressIsolated(gear, count);
        swapIsolatedPairs(gear, count);
    }

    private static void assignLabels (final float[] spd, final short[] rpm, final byte[] gear, final int count,
            final GearRatios gr) {
        // Sample 0 has no predecessor for the ratio test, so it is always labelled 0; zero speed,
        // rpm below 1000 or a ratio jump over 2.5% also give 0.
        gear[0] = 0;
        for (int i = 1; i < count; i++) {
            if (spd[i] == 0.f) {
                gear[i] = 0;
                continue;
            }
            if ((rpm[i] & 0xFFFF) < 1000) {
                gear[i] = 0;
                continue;
            }
            if (relativeSpeedChange(spd, rpm, i) > 0.025f) {
                gear[i] = 0;
                continue;
            }
            gear[i] = (byte) gr.gearFor(spd[i], rpm[i]);
        }
    }

    /**
     * A single sample that differs from both neighbours takes their value if they agree (3,4,3
     * becomes 3,3,3) and otherwise becomes 0 (3,4,5 becomes 3,0,5). Changes are made in place, so
     * the next step sees them as its left neighbour.
     */
    private static void suppressIsolated (final byte[] gear, final int count) {
        for (int i = 1; i < count - 1; i++) {
            if (gear[i - 1] == gear[i]) continue;
            if (gear[i] == gear[i + 1]) continue;
            if (gear[i + 1] == gear[i - 1]) {
                gear[i] = gear[i - 1];
            } else {
                gear[i] = 0;
            }
        }
    }

    /**
     * A run of exactly two equal labels that differs from both neighbours is overwritten with the
     * left neighbour, so 2,4,4,3 becomes 2,2,2,3; the first and the last two samples are never
     * changed.
     */
    private static void swapIsolatedPairs (final byte[] gear, final int count) {
        for (int i = 1; i < count - 2; i++) {
            if (gear[i - 1] == gear[i]) continue;
            if (gear[i] != gear[i + 1]) continue;
            if (gear[i + 1] == gear[i + 2]) continue;
            gear[i] = gear[i - 1];
            gear[i + 1] = gear[i - 1];
        }
    }
}
