/*
 * Detects engine-power peaks with hysteresis. A value above 50 starts a tracked peak, and a later,
 * higher value raises it. The peak is reported as a type 3 Maximum only once a later value falls
 * below 70% of it. Negative samples are ignored. The start time goes into the Maximum's trip-id
 * slot, and its time is 0.
 */
package app.maxima;

/**
 * Hysteresis peak detector for the engine-power channel.
 *
 * Trigger threshold  : 50
 * Drop-off ratio     : 70 % of peak  (≈30 % drop triggers a finalised maximum)
 */
public class PowerPeakDetector {

    private float peakValue = 0.0f;
    private int   peakIndex = -1;

    private static final float THRESHOLD  = 50.0f;
    private static final float DROP_RATIO = 0.7f;

    private final long startTime;

    public PowerPeakDetector(final long startTime) {
        this.startTime = startTime;
    }

    private Maximum createMaximum() {
        return new Maximum(peakIndex, 3, peakValue, 0, startTime);
    }

    protected Maximum detect(final float value, final int sampleIdx) {
        if (value < 0) return null;
        Maximum result = null;
        if (value > peakValue && value > THRESHOLD) {
            peakValue = value;
            peakIndex = sampleIdx;
        } else if (peakIndex < 0) {
            peakValue = value;
        } else if (value < peakValue * DROP_RATIO && peakIndex != -1) {
            result = createMaximum();
            peakValue = value;
            peakIndex = -1;
        }
        return result;
    }
}
