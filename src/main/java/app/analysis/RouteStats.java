/*
 * Derives whole-trip and selected-range statistics from the parallel per-sample arrays of a
 * TripRecorder, storing each result in a field pair whose range-prefixed twin holds the range
 * value. updateFromTrack runs the helpers over samples 0..last with global true, and updateRange
 * runs them over start..end with global false; each helper writes only the side its flag selects.
 * Both entry points remember their last input and return early when it repeats. Order matters:
 * distance and duration are set first, and computeEnergy runs last because it reads them and the
 * estimated power computeRpm leaves behind.
 */
package app.analysis;

import app.prefs.PrefRegistry.GeneralPrefs;

public class RouteStats
{
    /**
     * Last sample index handled by updateFromTrack; it starts at 0, so a recording holding a
     * single sample returns before any computation.
     */
    private int lastIndex = 0;

    /**
     * Ordered bounds of the last range handled by updateRange; since both start at 0, a first
     * request for 0..0 computes nothing.
     */
    private int rangeStart = 0;
    private int rangeEnd = 0;

    public int distance = 0;
    public int rangeDistance = 0;

    public long duration = 0L;
    public long rangeDuration = 0L;

    public float maxSpeed = 0.0f;
    public float rangeMaxSpeed = 0.0f;

    public float avgSpeed = 0.0f;
    public float rangeAvgSpeed = 0.0f;

    public int maxLoad = 0;
    public int rangeMaxLoad = 0;
    public int avgLoad = 0;
    public int rangeAvgLoad = 0;

    public int maxRpm = 0;
    public int rangeMaxRpm = 0;
    public int avgRpm = 0;
    public int rangeAvgRpm = 0;

    public int maxCadence = 0;
    public int rangeMaxCadence = 0;
    public int avgCadence = 0;
    public int rangeAvgCadence = 0;

    public float maxAccel = 0.0f;
    public float rangeMaxAccel = 0.0f;
    public float avgAccel = 0.0f;
    public float rangeAvgAccel = 0.0f;

    public float maxUp = 0.0f;
    public float rangeMaxUp = 0.0f;
    public float avgUp = 0.0f;
    public float rangeAvgUp = 0.0f;

    public float maxDown = 0.0f;
    public float rangeMaxDown = 0.0f;
    public float avgDown = 0.0f;
    public float rangeAvgDown = 0.0f;

    public float fractionHigh = 0.0f;
    public float rangeFractionHigh = 0.0f;

    public int gearChanges = 0;
    public int rangeGearChanges = 0;

    public int turnsUp = 0;
    public int rangeTurnsUp = 0;
    public int turnsDown = 0;
    public int rangeTurnsDown = 0;
    public int reservedCount = 0;
    public int rangeReservedCount = 0;

    /**
     * computeAltitude starts its own minimum at 9999 and maximum at 0, so an all-negative series
     * reports maxAlt 0.
     */
    public int minAlt = 10000;
    public int rangeMinAlt = 10000;
    public int maxAlt = 0;
    public int rangeMaxAlt = 0;

    public int totalChange = 0;
    public int rangeTotalChange = 0;

    public float avgPowerRaw = -1.0f;
    public float rangeAvgPowerRaw = -1.0f;
    public float avgTorqueRaw = -1.0f;
    public float rangeAvgTorqueRaw = -1.0f;

    public double maxFuelFlow = 0.0;
    public double rangeMaxFuelFlow = 0.0;
    public double peakConsumption = 0.0;
    public double rangePeakConsumption = 0.0;
    public double avgPower = 0.0;
    public double rangeAvgPower = 0.0;

    public double consumption = 0.0;
    public double rangeConsumption = 0.0;
    public double energy = 0.0;
    public double rangeEnergy = 0.0;
    public double co2 = 0.0;
    public double rangeCo2 = 0.0;
    public double emissions = 0.0;
    public double rangeEmissions = 0.0;
    public double fuel = 0.0;
    public double rangeFuel = 0.0;
    public double fuelCost = 0.0;
    public double rangeFuelCost = 0.0;

    public float fuelLiters = 0.0f;
    public float rangeFuelLiters = 0.0f;
    public float efficiency = 0.0f;
    public float rangeEfficiency = 0.0f;

    public double estimatedPower = 0.0;
    public double rangeEstimatedPower = 0.0;

    private TripRecorder track;
    private SteerDetector steer;

    public RouteStats(TripRecorder track)
    {
        this.track = track;
        this.steer = new SteerDetector();
    }

    /**
     * Averages track.gears over samples whose ints entry has bit 65536 set and keeps the maximum;
     * with no such sample both stay 0. The average times the matching duration in hours gives the
     * estimated power, so that duration must already be set: 7200 s with an average of 50 gives 2
     * * 50 = 100.
     */
    private void computeRpm(int start, int end, boolean global)
    {
        int count = 0;
        float total = 0.0f;
        float max = 0.0f;

        for (int i = start; i <= end; i++) {
            if ((track.ints[i] & 65536) != 0) {
                count++;
                short val = track.gears[i];
                total += val;
                if (val > max) max = val;
            }
        }

        if (count > 1) total /= count;

        if (global) {
            estimatedPower = (duration / 3600.0f) * total;
            maxRpm = (int)max;
            avgRpm = (int)total;
        } else {
            rangeEstimatedPower = (rangeDuration / 3600.0f) * total;
            rangeMaxRpm = (int)max;
            rangeAvgRpm = (int)total;
        }
    }

    /**
     * Counts changes of the dataFlags low byte across samples flagged with bit 524288, ignoring 0.
     * lastGear starts at 0, so the first nonzero value counts too: 0, 3, 3, 0, 4 gives 2.
     */
    private int countGearChanges(int start, int end)
    {
        int count = 0;
        int lastGear = 0;

        for (int i = start; i <= end; i++) {
            if ((track.ints[i] & 524288) != 0) {
                int gear = track.dataFlags[i] & 0xFF;
                if (gear != 0 && lastGear != gear) {
                    count++;
                    lastGear = gear;
                }
            }
        }

        return count;
    }

    /**
     * Splits accelY into negative and non-negative parts and keeps the extreme of each; both
     * averages divide by the full sample count, not by the count on their side. For 2, -1, 0, 4
     * that gives avgUp 6 / 4 = 1.5 and avgDown -1 / 4 = -0.25.
     */
    private void computeGradient(int start, int end, boolean global)
    {
        double maxUpV = 0.0;
        double maxDownV = 0.0;
        double sumUp = 0.0;
        double sumDown = 0.0;

        for (int i = start; i <= end; i++) {
            float g = track.accelY[i];
            if (g < 0.0f) {
                sumDown += g;
                if (g < maxDownV) maxDownV = g;
            } else {
                sumUp += g;
                if (g > maxUpV) maxUpV = g;
            }
        }

        if (global) {
            maxUp = (float)maxUpV;
            maxDown = (float)maxDownV;
            avgDown = (float)(sumDown / (double)(end - start + 1));
            avgUp = (float)(sumUp / (double)(end - start + 1));
        } else {
            rangeMaxUp = (float)maxUpV;
            rangeMaxDown = (float)maxDownV;
            rangeAvgDown = (float)(sumDown / (double)(end - start + 1));
            rangeAvgUp = (float)(sumUp / (double)(end - start + 1));
        }
    }

    /**
     * Maximum and mean of the absolute accelX, so negative and positive readings count alike; the
     * mean divides by every sample in the inclusive range.
     */
    private void computeAccel(int start, int end, boolean global)
    {
        double avgV = 0.0;
        double maxV = 0.0;

        for (int i = start; i <= end; i++) {
            double a = Math.abs(track.accelX[i]);
            avgV += a;
            if (a > maxV) maxV = a;
        }

        if (global) {
            maxAccel = (float)maxV;
            avgAccel = (float)(avgV / (end - start + 1));
        } else {
            rangeMaxAccel = (float)maxV;
            rangeAvgAccel = (float)(avgV / (end - start + 1));
        }
    }

    /**
     * Reads track.loads as the series. Each step checks the current value before advancing, and
     * the checks after the loop cover the final sample, so a one-sample range still sets min and
     * max to that value with a total change of 0.
     */
    private void computeAltitude(int start, int end, boolean global)
    {
        double minA = 9999.0;
        double maxA = 0.0;
        double totalA = 0.0;

        // totalChange sums absolute steps, so 100, 105, 102 gives 8.
        double cur = track.loads[start];
        for (int i = start + 1; i <= end; i++) {
            double next = track.loads[i];
            totalA += Math.abs(next - cur);
            if (cur < minA) minA = cur;
            if (cur > maxA) maxA = cur;
            cur = next;
        }
        if (cur < minA) minA = cur;
        if (cur > maxA) maxA = cur;

        if (global) {
            minAlt = (int)Math.round(minA);
            maxAlt = (int)Math.round(maxA);
            totalChange = (int)Math.round(totalA);
        } else {
            rangeMinAlt = (int)Math.round(minA);
            rangeMaxAlt = (int)Math.round(maxA);
            rangeTotalChange = (int)Math.round(totalA);
        }
    }

    /**
     * Same scheme as computeRpm, over track.modes for samples with bit 131072 and without a power
     * value; storing truncates the float average, so 72.9 becomes 72.
     */
    private void computeCadence(int start, int end, boolean global)
    {
        int count = 0;
        float total = 0.0f;
        float max = 0.0f;

        for (int i = start; i <= end; i++) {
            if ((track.ints[i] & 131072) != 0) {
                count++;
                short val = track.modes[i];
                total += val;
                if (val > max) max = val;
            }
        }

        if (count > 1) total /= count;

        if (global) {
            maxCadence = (int)max;
            avgCadence = (int)total;
        } else {
            rangeMaxCadence = (int)max;
            rangeAvgCadence = (int)total;
        }
    }

    /**
     * Averages track.rpms for samples with bit 8192 in int arithmetic, so the mean truncates: 10
     * and 11 give 21 / 2 = 10.
     */
    private void computeLoad(int start, int end, boolean global)
    {
        int count = 0;
        int total = 0;
        short max = 0;

        for (int i = start; i <= end; i++) {
            if ((track.ints[i] & 8192) != 0) {
                count++;
                short val = track.rpms[i];
                total += val;
                if (val > max) max = val;
            }
        }

        if (count > 1) total /= count;

        if (global) {
            maxLoad = max;
            avgLoad = total;
        } else {
            rangeMaxLoad = max;
            rangeAvgLoad = total;
        }
    }

    /**
     * For samples with bit 16384, adds pressures / 3600 / 5 to the energy total and tracks the
     * largest pressures and temperatures values: ten samples of 3600 add 0.2 each for a total of
     * 2. The derived values scale that total by the matching duration, distance and estimated
     * power, so those must be current when this runs.
     */
    private void computeEnergy(int start, int end, boolean global)
    {
        double totalWf = 0.0;
        double maxWf = 0.0;
        double maxW = 0.0;

        for (int i = start; i <= end; i++) {
            if ((track.ints[i] & 16384) != 0) {
                float val = track.pressures[i];
                double whFloat = val / 3600.0;
                totalWf += whFloat / 5.0;

                if (val > maxWf) maxWf = val;
                if (track.temperatures[i] > maxW) maxW = track.temperatures[i];
            }
        }

        if (global) {
            maxFuelFlow = maxWf;
            peakConsumption = maxW;
            // A total of 2 across 7200 s gives 2 / 2 = 1 per hour.
            avgPower = totalWf / (duration / 3600.0);
            consumption = (totalWf / distance) * 100000.0;
            energy = totalWf;

            double costPerKwh = GeneralPrefs.fuelCost.getValue();
            fuelCost = totalWf * costPerKwh;

            co2 = maxFuelFlow * 2350.0 / 1000.0;
            emissions = (consumption * 2350.0) / 100.0;
            fuel = (energy * 2350.0) / 1000.0;

            fuelLiters = (float)(energy * 11.3 * 0.75);

            // With no flagged samples the liters are 0, and the efficiency is set to 0 instead of
            // dividing.
            if (fuelLiters != 0.0f) {
                efficiency = (float)(estimatedPower / fuelLiters * 100.0);
            } else {
                efficiency = 0.0f;
            }
        } else {
            rangeMaxFuelFlow = maxWf;
            rangePeakConsumption = maxW;
            rangeAvgPower = totalWf / (rangeDuration / 3600.0);
            rangeConsumption = (totalWf / rangeDistance) * 100000.0;
            rangeEnergy = totalWf;

            double costPerKwh = GeneralPrefs.fuelCost.getValue();
            rangeFuelCost = totalWf * costPerKwh;

            rangeCo2 = rangeMaxFuelFlow * 2350.0 / 1000.0;
            rangeEmissions = (rangeConsumption * 2350.0) / 100.0;
            rangeFuel = (rangeEnergy * 2350.0) / 1000.0;

            rangeFuelLiters = (float)(rangeEnergy * 11.3 * 0.75);

            if (rangeFuelLiters != 0.0f) {
                rangeEfficiency = (float)(rangeEstimatedPower / rangeFuelLiters * 100.0);
            } else {
                rangeEfficiency = 0.0f;
            }
        }
    }

    /**
     * Share of samples in start..end-1 whose stateFlags low byte exceeds 95; the end sample is
     * left out of both the count and the divisor. Four of ten above 95 gives 0.4, which the
     * callers scale to 40.
     */
    private float fractionHigh(int start, int end)
    {
        int count = 0;
        for (int i = start; i < end; i++) {
            int rpm = track.stateFlags[i] & 0xFF;
            if (rpm > 95) count++;
        }
        return (float)count / (end - start);
    }

    /**
     * Whole seconds between the two timestamps, truncated: 2999 ms gives 2.
     */
    private long durationSeconds(int start, int end)
    {
        return (track.timestamps[end] - track.timestamps[start]) / 1000L;
    }

    private float findMaxSpeed(int start, int end)
    {
        float max = 0.0f;
        for (int i = start; i <= end; i++) {
            float v = track.torques[i];
            if (v > max) max = v;
        }
        return max;
    }

    private int sumDistance(int start, int end)
    {
        double total = 0.0;
        for (int i = start; i <= end; i++) total += track.altitudes[i];
        return (int)Math.round(total);
    }

    /**
     * Recomputes whole-trip statistics up to the recording's last sample, skipping all work when
     * that index matches the previous call; the recording reference is replaced before that check.
     */
    public void updateFromTrack(TripRecorder rec)
    {
        int last = rec.getStatus() - 1;
        track = rec;
        if (last == lastIndex) return;
        lastIndex = last;

        steer.countSections(rec, 0, last, true);

        distance = sumDistance(0, last);
        duration = durationSeconds(0, last);
        maxSpeed = findMaxSpeed(0, last);
        // Metres per second times 3.6 gives km/h: 1000 m in 100 s is 10 * 3.6 = 36.
        avgSpeed = (float)distance / duration * 3.6f;

        computeLoad(0, last, true);
        computeRpm(0, last, true);
        computeCadence(0, last, true);
        computeAccel(0, last, true);
        computeGradient(0, last, true);

        fractionHigh = fractionHigh(0, last) * 100.0f;
        gearChanges = countGearChanges(0, last);

        computeAltitude(0, last, true);
        computeEnergy(0, last, true);
    }

    /**
     * Swaps reversed bounds first so the repeat check compares ordered pairs; a repeated pair
     * returns without recomputing, though the recording reference is still replaced.
     */
    public void updateRange(TripRecorder rec, int start, int end)
    {
        if (start > end) {
            int tmp = end;
            end = start;
            start = tmp;
        }

        track = rec;
        if (rangeStart == start && rangeEnd == end) return;

        rangeStart = start;
        rangeEnd = end;

        rangeDistance = sumDistance(start, end);
        rangeDuration = durationSeconds(start, end);
        rangeMaxSpeed = findMaxSpeed(start, end);
        rangeAvgSpeed = (float)rangeDistance / rangeDuration * 3.6f;

        computeLoad(start, end, false);
        computeRpm(start, end, false);
        computeCadence(start, end, false);
        computeAccel(start, end, false);
        computeGradient(start, end, false);

        rangeFractionHigh = fractionHigh(start, end) * 100.0f;
        rangeGearChanges = countGearChanges(start, end);

        steer.countSections(rec, start, end, false);
        computeAltitude(start, end, false);
        computeEnergy(start, end, false);
    }

    /**
     * True when the index equals the last sample index the whole-trip statistics were built from.
     */
    public boolean isCurrent(int index)
    {
        return index == lastIndex;
    }
}
