/*
 * Detects RPM peaks with hysteresis. A value above 2000 starts a tracked peak, and a later, higher
 * value raises it. The peak is reported as a type 2 Maximum once a later value drops more than 100
 * below it. Negative samples are ignored.
 */
package app.maxima;

/**
 * Hysteresis peak detector for the engine-RPM channel.
 *
 * Trigger threshold  : 2 000 RPM
 * Drop-off threshold : 100 RPM below peak
 */
public class RpmPeakDetector {

    private float peakValue = 0.0f;
    private int   peakIndex = -1;

    private static final float THRESHOLD  = 2000.0f;
    private static final float DROP_AMOUNT = 100.0f;

    private final long startTime;

    public RpmPeakDetector(final long startTime) {
        this.startTime = startTime;
    }

    private Maximum createMaximum() {
        return new Maximum(peakIndex, 2, peakValue, 0, startTime);
    }

    protected Maximum detect(final float value, final int sampleIdx) {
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
