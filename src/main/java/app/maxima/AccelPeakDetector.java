package app.maxima;

/**
 * Hysteresis peak detector for the acceleration channels.
 * Handles both lateral (positive and negative) and longitudinal (positive and negative) peaks.
 *
 * Per-channel hysteresis thresholds:
 *   - lateral:       trigger = 3.0, drop-ratio = 0.5
 *   - longitudinal:  trigger = 3.0, drop-ratio = 0.5
 */
public class AccelPeakDetector {

    // ── Lateral state ─────────────────────────────────────────────────────────
    private float posPeak    = 0.0f;
    private int   posPeakIdx = -1;
    private float negPeak    = 0.0f;
    private int   negPeakIdx = -1;

    // ── Longitudinal positive state ───────────────────────────────────────────
    private float posLongPeak    = 0.0f;
    private int   posLongPeakIdx = -1;

    // ── Longitudinal negative / braking state ─────────────────────────────────
    private float negLongPeak    = 0.0f;
    private int   negLongPeakIdx = -1;

    // ── Hysteresis parameters ─────────────────────────────────────────────────
    private static final float PEAK_TRIGGER_LATERAL  = 3.0f;
    private static final float PEAK_TRIGGER_LONG     = 3.0f;
    private static final float PEAK_DROP_RATIO       = 0.5f;
    private static final float PEAKDROP_RATRO_LONG   = 0.5f;

    private final long startTime;

    public AccelPeakDetector(final long startTime) {
        this.startTime = startTime;
    }

    /**
     * Lateral acceleration peak detector.
     * Peaks of both signs are reported as lateral maxima (type 4).
     */
    protected Maximum detectLatAccel(float value, int sampleIdx) {
        // Zero counts as the negative side. Crossing sides clears the other side's armed peak
        // without reporting it. So a peak is reported only if the signal falls below half of it
        // before changing sign.
        if (value <= 0) {
            // Absolute value so negative peaks are tracked on the same scale
            value   = Math.abs(value);
            posPeak = 0.0f;
            posPeakIdx = -1;
            // A peak arms only above 3.0 and keeps rising with the signal. While unarmed, the
            // stored peak simply follows the value, so re-arming needs a rise above the last
            // value. Example: 5.0 followed by 2.4 reports 5.0, since 2.4 < 5.0 × 0.5.
            if (value > negPeak && value > PEAK_TRIGGER_LATERAL) {
                negPeak    = value;
                negPeakIdx = sampleIdx;
            } else if (negPeakIdx < 0) {
                negPeak = value;
            } else if (value < negPeak * PEAK_DROP_RATIO && negPeakIdx != -1) {
                // The stored peak restarts at the value that ended it, unarmed.
                final Maximum max = new Maximum(negPeakIdx, 4, negPeak, 0, startTime);
                negPeak    = value;
                negPeakIdx = -1;
                return max;
            }
        } else {
            negPeak    = 0.0f;
            negPeakIdx = -1;
            if (value > posPeak && value > PEAK_TRIGGER_LATERAL) {
                posPeak    = value;
                posPeakIdx = sampleIdx;
            } else if (posPeakIdx < 0) {
                posPeak = value;
            } else if (value < posPeak * PEAK_DROP_RATIO && posPeakIdx != -1) {
                final Maximum max = new Maximum(posPeakIdx, 4, posPeak, 0, startTime);
                posPeak    = value;
                posPeakIdx = -1;
                return max;
            }
        }
        return null;
    }

    /**
     * Longitudinal peak detector: positive peaks are acceleration maxima (type 5),
     * negative peaks are braking maxima (type 6).
     */
    protected Maximum detectLongAccel(float value, int sampleIdx) {
        // Same scheme as the lateral detector, but the sign chooses the type. Braking peaks report
        // as 6 and acceleration peaks as 5, each measured by magnitude.
        if (value <= 0) {
            // Braking values are negative; track their absolute value
            value         = Math.abs(value);
            posLongPeak    = 0.0f;
            posLongPeakIdx = -1;
            if (value > negLongPeak && value > PEAK_TRIGGER_LONG) {
                negLongPeak    = value;
                negLongPeakIdx = sampleIdx;
            } else if (negLongPeakIdx < 0) {
                negLongPeak = value;
            } else if (value < negLongPeak * PEAKDROP_RATRO_LONG && negLongPeakIdx != -1) {
                final Maximum max = new Maximum(negLongPeakIdx, 6, negLongPeak, 0, startTime);
                negLongPeak    = value;
                negLongPeakIdx = -1;
                return max;
            }
        } else {
            negLongPeak    = 0.0f;
            negLongPeakIdx = -1;
            if (value > posLongPeak && value > PEAK_TRIGGER_LONG) {
                posLongPeak    = value;
                posLongPeakIdx = sampleIdx;
            } else if (posLongPeakIdx < 0) {
                posLongPeak = value;
            } else if (value < posLongPeak * PEAKDROP_RATRO_LONG && posLongPeakIdx != -1) {
                final Maximum max = new Maximum(posLongPeakIdx, 5, posLongPeak, 0, startTime);
                posLongPeak    = value;
                posLongPeakIdx = -1;
                return max;
            }
        }
        return null;
    }
}
