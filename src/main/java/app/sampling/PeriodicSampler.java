/*
 * Turns a stream of paired readings into a steady 20 ms callback of smoothed, time-interpolated
 * values. Once sampleCount raw samples exist, each addSample also appends the mean of the latest
 * sampleCount values and times to the two averaged series. When an averaged point lies more than
 * intervalMs after the first one, the Handler loop starts: it keeps its own playback clock, steers
 * it to trail the newest averaged time by about one interval, and reports both series interpolated
 * at that clock. reset clears everything and stops the loop; configure changes the parameters and
 * then resets.
 */
package app.sampling;

import android.os.Handler;
import android.os.Message;

public class PeriodicSampler {

    public interface SampleListener {

        /**
         * 以固定时间间隔回调两组插值后的值。
         * @param v 第一组的值。
         * @param v2 第二组的值。
         */
        void onSampled(double v, double v2);
    }

    int sampleCount;
    int intervalMs = 200;

    SampleListener listener;
    TimeSeries seriesA;
    TimeSeries avgSeriesA;

    TimeSeries seriesB;
    TimeSeries avgSeriesB;

    long firstTime = 0;
    boolean firstSample = true;
    long pendingTime = 0;
    long lastTickMs = 0;
    /**
     * Playback time in the units of the sample times; it starts at firstTime and then advances by
     * the wall-clock time between ticks.
     */
    long elapsedMs = 0;

    Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 第一次回调。
            if (lastTickMs == 0) {
                // The first tick reports the newest averaged pair unchanged and anchors the
                // playback clock to firstTime.
                listener.onSampled(avgSeriesA.valueAt(0), avgSeriesB.valueAt(0));
                elapsedMs = firstTime;
                lastTickMs = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                elapsedMs += now - lastTickMs;
                lastTickMs = now;

                long nextSampleTime = avgSeriesA.timeAt(0);
                double endDiff = nextSampleTime - elapsedMs;

                // Adds or removes an extra 20 ms per tick so the clock stays between 0.5 and 1.5
                // intervals behind the newest average: with intervalMs 200, newest 1000 and
                // elapsedMs 650, endDiff is 350 > 300, so elapsedMs becomes 670.
                if (endDiff > 1.5d * intervalMs) {
                    elapsedMs += 20;
                }
                else if (endDiff < 0.5d * intervalMs) {
                    elapsedMs -= 20;
                }

                // When elapsedMs is older than every stored averaged point, both values are NaN
                // and the listener receives NaN.
                double v = avgSeriesA.valueAtTime(elapsedMs);
                double v2 = avgSeriesB.valueAtTime(elapsedMs);
                listener.onSampled(v, v2);
            }
            sendEmptyMessageDelayed(0, 20);
        }
    };

    /**
     * 构造周期采样器。
     *
     * @param samplesPerInterval 取多少样本取平均再插值。
     * @param sampleInterval 插值的时间间隔（毫秒）。
     */
    public PeriodicSampler(int samplesPerInterval, int sampleInterval, SampleListener listener) {
        this.listener = listener;
        sampleCount = samplesPerInterval;
        intervalMs = sampleInterval;
        seriesA = new TimeSeries(100);
        avgSeriesA = new TimeSeries(100);
        seriesB = new TimeSeries(100);
        avgSeriesB = new TimeSeries(100);
    }

    /**
     * 向底层缓冲区增加样本；样本数足够时，把最近样本的平均值记入平均序列。
     */
    public void addSample(double val, double val2, long time) {
        seriesA.add(val, time);
        seriesB.add(val2, time);

        if (seriesA.size() >= sampleCount) {

            double avg = 0d;
            double avg2 = 0d;
            long timeAvg = 0;
            for (int i=0; i < sampleCount; i++) {
                avg += seriesA.valueAt(i);
                avg2 += seriesB.valueAt(i);
                timeAvg += seriesA.timeAt(i);
            }
            timeAvg = timeAvg / sampleCount;
            avgSeriesA.add(avg / sampleCount, timeAvg);
            avgSeriesB.add(avg2 / sampleCount, timeAvg);

            if (firstTime == 0) {
                firstTime = timeAvg;
            } else {
                if (firstSample) {
                    // 在积累满一个间隔的样本之前，先不开始取样。
                    if (timeAvg - firstTime > intervalMs) {
                        firstSample = false;
                        tickHandler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }

    /** 清空时间序列并停止回调。 */
    public void reset() {
        seriesA.clear();
        seriesB.clear();
        avgSeriesA.clear();
        avgSeriesB.clear();
        firstTime = 0;
        firstSample = true;
        lastTickMs = 0;
        elapsedMs = 0;
        tickHandler.removeMessages(0);
    }

    public void configure(int samplesPerInterval, int sampleInterval) {
        sampleCount = samplesPerInterval;
        intervalMs = sampleInterval;
        reset();
    }
}
