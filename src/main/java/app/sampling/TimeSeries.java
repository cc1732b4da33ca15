/*
 * Fixed-capacity ring buffer of value/time pairs, read newest first. Index 0 is the latest add and
 * index i is i adds earlier; once the buffer is full, each add overwrites the oldest slot.
 * valueAtTime interpolates linearly between stored points, which is how PeriodicSampler reads its
 * averaged series between samples.
 */
package app.sampling;

public class TimeSeries {
    private final double[] values;
    private final long[] times;

    private int oldest;
    private int newest;
    private int count = 0;

    public TimeSeries(int capacity) {
        values = new double[capacity];
        times = new long[capacity];
        oldest = capacity -1;
        newest = oldest;
    }

    /**
     * Evaluates the line through the two points at atTime: (100, 2.0) and (300, 6.0) give slope
     * 0.02 and intercept 0, so atTime 200 yields 4.0.
     */
    private double interpolate(double val, double time, double val2, double time2, long atTime) {
        double m = (val2 - val) / (time2 - time);
        double n = val2 - (time2 * m);
        return m * atTime + n;
    }

    public void add(double value, long atTime) {
        if (count < values.length) {
            count++;
        }
        newest++;
        if (newest >= values.length) {
            newest = 0;
        }
        if (newest == oldest) {
            oldest++;
        }

        if (oldest >= values.length) {
            oldest = 0;
        }

        values[newest] = value;
        times[newest] = atTime;
    }

    int size() {
        return count;
    }

    /**
     * 取某一时刻的值，做线性插值。
     * @return 插值结果；若根据现有数据无法计算则返回 {@link Double#NaN}。
     */
    public double valueAtTime(long t) {
        int i;
        for (i=0; i < count; i++) {
            long t2 = timeAt(i);
            // Picks the newest point at or before t. If t is later than the newest point, index 0
            // is passed over and indices 1 and 0 extrapolate forward. If t is earlier than every
            // point, or only one point exists and its time differs from t, the result is NaN.
            if (t2 <= t) {
                if (t2 == t) {
                    return valueAt(i);
                }
                // 此处须保证至少有 2 个点才能插值。
                else if (i > 0) {
                    double firstVal = valueAt(i);
                    return interpolate(firstVal, t2, valueAt(i -1), timeAt(i -1), t);
                }
            }
        }
        return Double.NaN;
    }

    long timeAt(int i) {
        if (i >= values.length) {
            return -1;
        }
        // Counts back from newest with wraparound: capacity 100, newest 2 and i 5 give pos -3,
        // which reads slot 97.
        int pos = newest - i;
        if (pos < 0) {
            return times[values.length + pos];
        } else {
            return times[pos];
        }
    }

    double valueAt(int i) {
        if (i >= values.length) {
            return -1;
        }
        int pos = newest - i;
        if (pos < 0) {
            return values[values.length + pos];
        } else {
            return values[pos];
        }
    }

    public void clear() {
        count = 0;
        oldest = values.length - 1;
        newest = oldest;
    }
}
