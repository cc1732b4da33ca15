/*
 * Finds sustained turning in the per-sample speeds values, treated as an angle that wraps at 360:
 * successive differences are wrapped, smoothed over 9 samples and split into runs above 0.5 or
 * below -0.5. detectSections marks such runs sample by sample in the shared static turnFlags
 * array, while countSections only counts them over a range and writes the counts into
 * rec.routeStats. A run is kept once it holds more than 4 samples, and up to two neutral samples
 * inside it are tolerated before it closes.
 */
package app.analysis;

public class SteerDetector
{
    /**
     * Static and rebuilt by each detectSections call, so all callers see the latest result;
     * entries within 34 samples of either end stay 0.
     */
    public static float[] smoothedHeading;
    public static float[] turnFlags;

    public static void detectSections(TripRecorder rec)
    {
        int n = rec.getStatus();
        if (n < 70) return;

        smoothedHeading = new float[n];
        turnFlags = new float[n];

        int end = n - 30;
        float[] rawDelta = new float[n - 60];
        int ri = 0;
        for (int i = 30; i < end; i++, ri++) {
            // wrap the difference into [-180, 180]
            float d = rec.speeds[i] - rec.speeds[i - 1];
            // For example 350 followed by 10 gives -340, wrapped to 20.
            if (d < -180.0f) d += 360.0f;
            if (d > 180.0f) d -= 360.0f;
            rawDelta[ri] = d;
        }

        // 9-sample moving average
        int dst = 34;
        int i;
        // dst starts at 34 so that smoothedHeading[i + 30] holds the mean of rawDelta[i-4..i+4],
        // centring each average on the sample whose turn it measures.
        for (i = 4; i < n - 64; i++, dst++) {
            float s = 0.0f;
            int j = i - 4;
            while (j < i + 5) {
                s += rawDelta[j];
                j++;
            }
            smoothedHeading[dst] = s / 9.0f;
        }

        // A sign flip closes the opposite run and, if it held more than 4 samples, flags it from
        // its start up to the current index; the third neutral sample in a row closes whichever
        // run is open.
        int runNeg = 0;
        int runPos = 0;
        int nezavisi = 0;
        int startNeg = -1;
        int startPos = -1;

        for (i = 0; i < smoothedHeading.length; i++) {
            float v = smoothedHeading[i];
            if (v < -0.5f) {
                if (startNeg < 0) startNeg = i;
                if (runPos > 4) fillFlags(startPos, i, false);
                runNeg++;
                startPos = -1;
                runPos = 0;
                nezavisi = 0;
            } else if (v > 0.5f) {
                if (startPos < 0) startPos = i;
                if (runNeg > 4) fillFlags(startNeg, i, true);
                runPos++;
                startNeg = -1;
                runNeg = 0;
                nezavisi = 0;
            } else {
                if (nezavisi < 2) {
                    nezavisi++;
                } else {
                    if (runNeg > 4) fillFlags(startNeg, i, true);
                    else if (runPos > 4) fillFlags(startPos, i, false);
                    startNeg = -1;
                    startPos = -1;
                    runNeg = 0;
                    runPos = 0;
                }
            }
        }

        // Closes a run still open at the end of the array.
        if (runNeg > 4) fillFlags(startNeg, i, true);
        else if (runPos > 4) fillFlags(startPos, i, false);
    }

    /**
     * Writes -1 over start..end-1 for negative runs and 1 for positive runs.
     */
    private static void fillFlags(int start, int end, boolean isRight)
    {
        if (isRight) {
            for (int i = start; i < end; i++) turnFlags[i] = -1.0f;
        } else {
            for (int i = start; i < end; i++) turnFlags[i] = 1.0f;
        }
    }

    /**
     * Repeats the detection over start..end clamped to 30..n-30, counting runs instead of flagging
     * them; negative runs go to turnsUp and positive to turnsDown, or to the range fields when
     * updateMain is false.
     */
    public void countSections(TripRecorder rec, int start, int end, boolean updateMain)
    {
        int n = rec.getStatus();
        // Early returns write nothing, so earlier counts stay in rec.routeStats.
        if (end < 30) return;

        int limit = n - 30;
        if (start > limit) return;
        if (start < 30) start = 30;
        if (end > limit) end = limit;

        int segLen = end - start;
        // At exactly 10 samples there are 9 differences and a single smoothed value.
        if (segLen < 10) return;

        float[] raw = new float[segLen - 1];
        int ri = 0;
        for (int i = start + 1; i < end; i++, ri++) {
            float d = rec.speeds[i] - rec.speeds[i - 1];
            if (d < -180.0f) d += 360.0f;
            if (d > 180.0f) d -= 360.0f;
            raw[ri] = d;
        }

        int smLen = segLen - 9;
        float[] sm = new float[smLen];
        int si = 0;
        for (int i = 4; i < segLen - 5; i++, si++) {
            float s = 0.0f;
            int j = i - 4;
            while (j < i + 5) {
                s += raw[j];
                j++;
            }
            sm[si] = s / 9.0f;
        }

        int runNeg = 0;
        int runPos = 0;
        int countL = 0;
        int countR = 0;
        int nezavisi = 0;

        for (int i = 0; i < sm.length; i++) {
            float v = sm[i];
            if (v < -0.5f) {
                if (runPos > 4) countR++;
                runNeg++;
                runPos = 0;
                nezavisi = 0;
            } else if (v > 0.5f) {
                if (runNeg > 4) countL++;
                runPos++;
                runNeg = 0;
                nezavisi = 0;
            } else {
                if (nezavisi < 2) {
                    nezavisi++;
                } else {
                    if (runNeg > 4) countL++;
                    else if (runPos > 4) countR++;
                    runNeg = 0;
                    runPos = 0;
                }
            }
        }

        if (runNeg > 4) countL++;
        else if (runPos > 4) countR++;

        if (updateMain) {
            rec.routeStats.turnsUp = countL;
            rec.routeStats.turnsDown = countR;
        } else {
            rec.routeStats.rangeTurnsUp = countL;
            rec.routeStats.rangeTurnsDown = countR;
        }
    }
}
