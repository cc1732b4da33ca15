package gauge;

import android.os.Handler;
import android.os.Message;

import app.clock.AnimatedGauge;
import app.prefs.PrefValue;

/**
 * gauge with peak hold functionality
 */
public abstract class PeakHoldGauge extends AnimatedGauge
{
    /**
     * Holds the symmetric peak threshold. This gauge listens to it until detachListener() is
     * called.
     */
    final PrefValue.IntPref source;
    /** thresholds where we register peak values */
    double lowerLimit = 0, upperLimit = 0;
    /** used to trigger the peak display timer */
    boolean minChanged = false, maxChanged = false;
    /** current measured peak values */
    double minPeak = 0, maxPeak = 0;

    public PeakHoldGauge(PrefValue.IntPref duration, PrefValue.IntPref source) {
        super(duration);
        this.source = source;
        this.source.addListener(this);
        // sync limits with setting
        int limit = source.getValue();
        // Limits are symmetric around zero, so a setting of 5 gives -5 and 5.
        setLimits(-limit, limit);
    }

    @Override
    public void detachListener() {
        super.detachListener();
        this.source.removeListener(this);
        peakHandler.removeCallbacksAndMessages(null);
    }

    /** handler to show peak value after maximum has been reached */
    private final Handler peakHandler = new Handler() {
        // Runs on the looper of the thread that built this gauge. Message 0 reports the minimum
        // peak and message 1 the maximum; each peak is reset to 0 after it is reported.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                onPeakReached(minPeak);
                minPeak = 0;
            } else {
                onPeakReached(maxPeak);
                maxPeak = 0;
            }
        }
    };

    public abstract void onPeakReached(double peak);

    public void setLimits(double minLimit , double maxLimit) {
        lowerLimit = minLimit;
        upperLimit = maxLimit;
    }

    @Override
    protected void updateExtremes() {
        super.updateExtremes();
        // A final field initialised at declaration can only be null here if this runs from the
        // superclass constructor, before field initialisers.
        if (peakHandler == null) return;

        // The direction is decided against getCurrentValue(). Subclasses return 0, so negative
        // values track the minimum and all others the maximum.
        if (value < getCurrentValue()) { // min peak
            // A peak is only taken beyond the threshold. Each new extreme cancels the pending
            // report, and the report is posted 200 ms after the value comes back inside the
            // threshold.
            if( value <= lowerLimit) { // value beyond threshold
                if (value < minPeak) {
                    // save min value
                    minPeak = value;
                    minChanged = true;
                    // restart show delay
                    peakHandler.removeMessages(0);
                }
            } else if(minChanged) { // value returns above threshold
                peakHandler.sendEmptyMessageDelayed(0, 200);
                minChanged = false;
            }
        } else { // max peak
            if( value >= upperLimit) {      // value beyond threshold
                if (value > maxPeak) {
                    // save max value
                    maxPeak = value;
                    maxChanged = true;
                    // restart show delay
                    peakHandler.removeMessages(1);
                }
            } else if(maxChanged){        // value falls below threshold
                peakHandler.sendEmptyMessageDelayed(1, 200);
                maxChanged = false;
            }
        }
    }

    @Override
    public void onChanged(PrefValue key) {
        // Keeps the limits in step with the threshold setting.
        super.onChanged(key);
        int limit = source.getValue();
        setLimits(-limit, limit);
    }
}
