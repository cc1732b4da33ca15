/*
 * Computes distance, duration, speed and per-channel extremes for one span of a TripRecorder,
 * either fully through updateStats or, through computeUpTo, only distance and duration counted
 * from the first sample.
 */
package app.analysis;

public class SegmentStats
{
    public long durationSec = 0;
    public float distanceM = 0;
    public float maxElevation = 0;
    public float minElevation = 0;
    public float avgSpeedKmh = 0;
    public float maxClimb = 0;
    public float minClimb = 0;
    public float maxAccel = 0;
    public float maxLoad = 0;
    public float maxTorque = 0;
    public float maxCadence = 0;
    private TripRecorder track;

    public SegmentStats(TripRecorder track)
    {
        this.track = track;
    }

    /**
     * Clamps end to the last sample and widens an end of 0 to 1, then sums altitudes over the span
     * and keeps both distance and duration at least 1.
     */
    private void computeSegment(int start, int end)
    {
        if (start < 0 || end < 0) return;

        int last = track.getStatus() - 1;
        if (end > last) end = last;
        if (end <= 0) end = 1;

        distanceM = 0;
        for (int i = start; i <= end; i++) {
            distanceM += track.altitudes[i];
        }
        distanceM = Math.round(distanceM);
        if (distanceM <= 0) distanceM = 1;

        durationSec = (track.timestamps[end] - track.timestamps[start]) / 1000;
        if (durationSec <= 0) durationSec = 1;
    }

    public void updateStats(int start, int end)
    {
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }

        // Spans that are empty, start below 0 or reach past the last sample return, leaving the
        // previous results in place.
        if (start < 0 || start >= end || end > track.getStatus() - 1) return;

        // Extremes start from the first sample's values, while climb and acceleration start at 0,
        // so maxClimb is never negative and minClimb never positive.
        float maxAlt = track.torques[start];
        float minAlt = maxAlt;
        float avgSpd = maxAlt;
        float maxUp = 0;
        float maxDown = 0;
        float maxAcc = 0;
        float maxLd = track.rpms[start];
        float maxTrq = track.gears[start];
        float maxCad = track.modes[start];

        distanceM = 0;

        for (int i = start; i <= end; i++) {
            float alt = track.torques[i];
            float uphill = track.accelY[i];
            float accel = Math.abs(track.accelX[i]);
            // implausible values are ignored
            if (accel > 20.0f) accel = 0.0f;
            float load = track.rpms[i];
            float torque = track.gears[i];
            float cadence = track.modes[i];

            if (alt > maxAlt) maxAlt = alt;
            if (alt < minAlt) minAlt = alt;
            if (uphill > maxUp) maxUp = uphill;
            if (uphill < maxDown) maxDown = uphill;
            if (accel > maxAcc) maxAcc = accel;
            if (load > maxLd) maxLd = load;
            if (torque > maxTrq) maxTrq = torque;
            if (cadence > maxCad) maxCad = cadence;

            distanceM += track.altitudes[i];
        }

        durationSec = (track.timestamps[end] - track.timestamps[start]) / 1000;
        if (durationSec == 0) durationSec = 1;

        // Speed uses the unrounded distance: 500 m over 100 s is 5 m/s, stored as 18 km/h.
        avgSpd = distanceM / (float)durationSec;

        maxElevation = maxAlt;
        minElevation = minAlt;
        maxClimb = maxUp;
        minClimb = maxDown;
        maxAccel = maxAcc;
        maxLoad = maxLd;
        maxTorque = maxTrq;
        maxCadence = maxCad;
        avgSpeedKmh = avgSpd * 3.6f;
        distanceM = Math.round(distanceM);
    }

    public void computeUpTo(int end)
    {
        computeSegment(0, end);
    }
}
