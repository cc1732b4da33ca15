package app.measure;

/**
 * Figures of one run computed from its samples, as the analysis screen shows them: the peak
 * speed, the reference (end) speed, the braking time from the peak to the end in seconds, and
 * the lowest speed, all speeds in km/h.
 */
public final class RunStatistics {

    public static final class Peak {
        private final float maxValue;

        Peak(float maxValue) {
            this.maxValue = maxValue;
        }

        public float getMaxValue() {
            return maxValue;
        }
    }

    public static final class Reference {
        private final float refValue;

        Reference(float refValue) {
            this.refValue = refValue;
        }

        public float getRefValue() {
            return refValue;
        }
    }

    private final Peak peak;
    private final Reference reference;
    private final double brakingTime;
    private final double mvs;

    public RunStatistics(SampleSeries trace) {
        double[] speeds = trace.speeds();
        int[] millis = trace.elapsedMillis();
        int peakIndex = 0;
        double min = speeds[0];
        for (int i = 0; i < speeds.length; i++) {
            if (speeds[i] > speeds[peakIndex]) peakIndex = i;
            if (speeds[i] >= 0 && speeds[i] < min) min = speeds[i];
        }
        int last = speeds.length - 1;
        peak = new Peak((float) speeds[peakIndex]);
        reference = new Reference((float) speeds[last]);
        brakingTime = (millis[last] - millis[peakIndex]) / 1000.0;
        mvs = min;
    }

    public Peak getPeak() {
        return peak;
    }

    public Reference getReference() {
        return reference;
    }

    public double getBrakingTime() {
        return brakingTime;
    }

    public double getMvs() {
        return mvs;
    }
}
