/*
 * Keeps an ordered list of vehicle readings for one run and derives distance, averages, maxima and
 * per-sample arrays from it. Distance is a running total: add extends it with a trapezoid step for
 * the newest pair, while insertAt at any other index rebuilds it from cumulativeDistances, so both
 * paths use the same per-pair rule. A pair counts only when both readings have a positive
 * timestamp and a positive speed. The averages and maxima ignore negative values, and the speed,
 * rpm, distance and elapsed arrays run parallel to sample order.
 */
package app.measure;

import app.obd.VehicleReading;

import java.util.ArrayList;
import java.util.Iterator;

public final class SampleSeries {
   /**
    * Metres travelled, summed over usable consecutive pairs.
    */
   private double distance;
   private ArrayList<VehicleReading> samples;

   public SampleSeries() {
      distance = 0.0D;
      samples = new ArrayList();
   }

   public void add(VehicleReading sample) {
      this.insertAt(sample, samples.size());
   }

   public void insertAt(VehicleReading sample, int index) {
      // If the index is not the end of the series, reconstruct the array...
      if (index != samples.size()) {
         // Backup existing samples
         ArrayList previous = (ArrayList)samples.clone();

         //  Clear the sample array get ready to re-add the samples.
         samples = new ArrayList();
         // The new sample goes first and all previous samples follow in their old order, whatever
         // the index value was.
         samples.add(sample);

         Iterator iter = previous.iterator();

         while(iter.hasNext()) {
            samples.add((VehicleReading)iter.next());
         }

         // Get the distances along the route traveled.
         double[] cumulativeDistances = this.cumulativeDistances();
         // The last cumulative entry is the total over all pairs, so this replaces the running
         // distance rather than adding to it.
         this.distance = cumulativeDistances[cumulativeDistances.length - 1];
      } else {
         // Add this sample to the end of the series...
         samples.add(sample);

         // Position of the reading just before the new one; below zero means this is the first
         // sample and there is no pair yet.
         int valid = samples.size() - 2;

         if (valid < 0) {
            return;
         }

         if (samples.get(valid).getTimestamp() <= 0L) {
            return;
         }

         if (sample.getTimestamp() <= 0L) {
            return;
         }

         if (samples.get(valid).getSpeedKmh() <= 0.0F) {
            return;
         }

         if (sample.getSpeedKmh() <= 0.0F) {
            return;
         }

         // Trapezoid step: 36 km/h (10 m/s) then 72 km/h (20 m/s) 1000 ms apart averages 15 m/s,
         // adding 15 m.
         double time = (double)(sample.getTimestamp() - samples.get(valid).getTimestamp()) / 1000.0D;
         double speedMPS = sample.getSpeedKmh();
         speedMPS /= 3.6D;
         double speedMPSPrev = samples.get(valid).getSpeedKmh();
         speedMPSPrev /= 3.6D;
         double avgSpeedMPS = speedMPSPrev + speedMPS;
         avgSpeedMPS /= 2.0D;
         distance += avgSpeedMPS * time;
      }

   }

   /**
    * Empties the samples and resets the distance.
    */
   public void clear() {
      samples.clear();
      distance = 0.0D;
   }

   public double getDistance() {
      return distance;
   }

   /**
    * Negative torques are left out of both total and count: 100, -1 and 200 give 300 / 2 = 150. A
    * total of exactly zero, which also covers an empty list or only negative values, returns -1000
    * instead of dividing.
    */
   public double averageTorque() {
      double count = (double)samples.size();
      Iterator iter = samples.iterator();
      double total = 0.0D;

      while(iter.hasNext()) {
         VehicleReading sample = (VehicleReading)iter.next();
         if (sample.getTorque() < 0.0D) {
            --count;
         } else {
            total += sample.getTorque();
         }
      }

      if (total == 0.0D) {
         return -1000.0D;
      } else {
         return total / count;
      }
   }

   /**
    * Same pattern as averageTorque, over getSpeedKmh.
    */
   public double averageSpeed() {
      double count = samples.size();
      double total = 0.0D;

      Iterator iter = samples.iterator();
      while (iter.hasNext()) {
         VehicleReading sample = (VehicleReading) iter.next();
         if (sample.getSpeedKmh() < 0.0F) {
            --count;
            continue;
         }

         total += sample.getSpeedKmh();
      }

      if (total == 0.0D) {
         return -1000.0D;
      } else {
         return total / count;
      }
   }

   /**
    * Same pattern as averageTorque, over getPowerKw.
    */
   public double averagePower() {
      double count = samples.size();
      double total = 0.0D;

      Iterator iter = samples.iterator();
      while (iter.hasNext()) {
         VehicleReading sample = (VehicleReading) iter.next();
         if (sample.getPowerKw() < 0.0D) {
            --count;
            continue;
         }

         total += sample.getPowerKw();
      }

      if (total == 0.0D) {
         return -1000.0D;
      } else {
         return total / count;
      }
   }

   /**
    * Same pattern as averageTorque, over getRpm.
    */
   public double averageRpm() {
      double count = samples.size();
      double total = 0.0D;

      Iterator iter = samples.iterator();
      while (iter.hasNext()) {
         VehicleReading sample = (VehicleReading) iter.next();
         if (sample.getRpm() < 0.0F) {
            --count;
            continue;
         }

         total += sample.getRpm();
      }

      if (total == 0.0D) {
         return -1000.0D;
      } else {
         return total / count;
      }
   }

   /**
    * Throws IndexOutOfBoundsException when the series is empty; getLastTimestamp does too.
    */
   public long getFirstTimestamp() {
      return samples.get(0).getTimestamp();
   }

   public long getLastTimestamp() {
      return samples.get(samples.size() - 1).getTimestamp();
   }

   /**
    * Starts from the placeholder of createEmptySample, skips negative torques, and replaces the
    * best only on a strictly larger value, so ties keep the earlier sample. If no sample beats the
    * placeholder's torque, the placeholder itself is returned. getMaxSpeed, getMaxPower and
    * getMaxRpm follow the same rule.
    */
   public VehicleReading getMaxTorque() {
      VehicleReading best = SampleFactory.createEmptySample(9);

      for(int i = 0; i < samples.size(); ++i) {
         if (!(samples.get(i).getTorque() < 0.0D) && samples.get(i).getTorque() > best.getTorque()) {
            best = samples.get(i);
         }
      }

      return best;
   }

   public VehicleReading getMaxSpeed() {
      VehicleReading best = SampleFactory.createEmptySample(9);

      for(int i = 0; i < samples.size(); ++i) {
         if (!(samples.get(i).getSpeedKmh() < 0.0F) && samples.get(i).getSpeedKmh() > best.getSpeedKmh()) {
            best = samples.get(i);
         }
      }

      return best;
   }

   public VehicleReading getMaxPower() {
      VehicleReading best = SampleFactory.createEmptySample(9);

      for(int i = 0; i < samples.size(); ++i) {
         if (!(samples.get(i).getPowerKw() < 0.0D) && samples.get(i).getPowerKw() > best.getPowerKw()) {
            best = samples.get(i);
         }
      }

      return best;
   }

   public VehicleReading getMaxRpm() {
      VehicleReading best = SampleFactory.createEmptySample(9);

      for(int i = 0; i < samples.size(); ++i) {
         if (!(samples.get(i).getRpm() < 0.0F) && samples.get(i).getRpm() > best.getRpm()) {
            best = samples.get(i);
         }
      }

      return best;
   }

   /**
    * Indices past the end are clamped to the last sample, so getSample(99) on ten samples returns
    * sample 9; an empty series still throws.
    */
   public VehicleReading getSample(int i) {
      int limit = samples.size();
      if (i >= limit) {
         i = samples.size() - 1;
      }

      return samples.get(i);
   }

   public int size() {
      return samples.size();
   }

   public double[] speeds() {
      double[] speeds = new double[samples.size()];
      Iterator iter = samples.iterator();
      int idx = 0;

      while (iter.hasNext()) {
         VehicleReading sample = (VehicleReading) iter.next();
         speeds[idx] = (double)sample.getSpeedKmh();
         ++idx;
      }

      return speeds;
   }

   public double[] rpms() {
      double[] rpms = new double[samples.size()];
      Iterator iter = samples.iterator();
      int idx = 0;

      while (iter.hasNext()) {
         VehicleReading sample = (VehicleReading) iter.next();
         rpms[idx] = (double) sample.getRpm();
         ++idx;
      }

      return rpms;
   }

   /**
    * Returns one entry per sample, starting at 0, each the distance up to that sample; an unusable
    * pair repeats the previous total. With samples at 10 and 20 m/s one second apart, the result
    * is [0, 15]. An empty series still yields the single entry 0.
    */
   public double[] cumulativeDistances() {
      ArrayList<Double> distances = new ArrayList<Double>();

      // Seed the result array
      double cumulativeDistance = 0.0D;
      distances.add(cumulativeDistance);

      for(int i = 1; i < samples.size(); ++i) {
         if (samples.get(i - 1).getTimestamp() <= 0.0D) {
            distances.add(cumulativeDistance);
         } else if (samples.get(i).getTimestamp() <= 0.0D) {
            distances.add(cumulativeDistance);
         } else if (samples.get(i - 1).getSpeedKmh() <= 0.0D) {
            distances.add(cumulativeDistance);
         } else if (samples.get(i).getSpeedKmh() <= 0.0D) {
            distances.add(cumulativeDistance);
         } else {
            double seconds = (double)(samples.get(i).getTimestamp() - samples.get(i - 1).getTimestamp()) / 1000.0D;
            double prevSpeedMPS = samples.get(i - 1).getSpeedKmh();
            prevSpeedMPS /= 3.6D;
            double speedMPS = samples.get(i).getSpeedKmh();
            speedMPS /= 3.6D;
            double avgSpeedMPS = speedMPS + prevSpeedMPS;
            avgSpeedMPS /= 2.0D;
            distances.add(cumulativeDistance + avgSpeedMPS * seconds);
            cumulativeDistance += avgSpeedMPS * seconds;
         }
      }

      // The boxed values are copied into a primitive array for the caller.
      Number[] numbers = distances.toArray(new Double[distances.size()]);
      double[] dists = new double[numbers.length];

      for(int i = 0; i < numbers.length; ++i) {
         dists[i] = ((Double)numbers[i]);
      }

      return dists;
   }

   /**
    * Each entry is milliseconds since the first sample, cast to int, so the first entry is 0.
    */
   public int[] elapsedMillis() {
      int[] elapsed = new int[samples.size()];
      Iterator iter = samples.iterator();
      int e = 0;

      while (iter.hasNext()) {
         VehicleReading sample = (VehicleReading) iter.next();
         elapsed[e] = (int) (sample.getTimestamp() - samples.get(0).getTimestamp());
         ++e;
      }

      return elapsed;
   }
}
