package app.maxima;

/**
 * Hysteresis peak detector for the vehicle speed channel.
 *
 * Trigger threshold  : 50
 * Drop-off threshold : 2 below peak
 */
public class SpeedPeakDetector {

    private float peakValue = 0.0f;
    private int   peakIndex = -1;

    private static final float THRESHOLD  = 50.0f;
    private static final float DROP_AMOUNT = 2.0f;

    private final long startTime;

    public SpeedPeakDetector(final long startTime) {
        this.startTime = startTime;
    }

    private Maximum createMaximum() {
        return new Maximum(peakIndex, 1, peakValue, 0, startTime);
    }

    /** Returns a completed {@link Maximum} when the signal has definitively fallen
     *  away from a peak, otherwise null. */
    protected Maximum detect(final float value, final int sampleIdx) {
        // Negative values are ignored and leave the state unchanged.
        if (value < 0) return null;
        Maximum result = null;
        if (value > peakValue && value > THRESHOLD) {
            peakValue = value;
            peakIndex = sampleIdx;
        } else if (peakIndex < 0) {
            peakValue = value;
        } else if (value < peakValue - DROP_AMOUNT && peakIndex != -1) {
            result = createMaximum();
            peakValue = value;
            peakIndex = -1;
        }
        return result;
    }
}
