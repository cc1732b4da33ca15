/*
 * Small static helpers for distance steps, number formatting and array maxima, with no shared
 * state.
 */
package app.measure;

import app.obd.VehicleReading;

import java.text.DecimalFormat;

public abstract class RouteMath {
   /**
    * Returns -1003 when either timestamp or either speed is zero or below. Otherwise it adds the
    * second reading's speed times the elapsed seconds to seed: 72 km/h is 20 m/s, so readings 500
    * ms apart add 10 m.
    */
   public static double distanceBetween(VehicleReading from, VehicleReading to, double seed) {
      if (from.getTimestamp() <= 0L) {
         return -1003.0D;
      }

      if (to.getTimestamp() <= 0L) {
         return -1003.0D;
      }

      if (from.getSpeedKmh() <= 0.0F) {
         return -1003.0D;
      }

      if (to.getSpeedKmh() <= 0.0F) {
         return -1003.0D;
      }

      double deltaT = (double)(to.getTimestamp() - from.getTimestamp()) / 1000.0D;
      double speedMPS = to.getSpeedKmh();
      speedMPS /= 3.6D;
      return seed + speedMPS * deltaT;
   }

   /**
    * DecimalFormat follows the default locale; swapping commas for dots gives "3.5" where the
    * locale would print "3,5".
    */
   public static String formatDecimalDot(double value, String pattern) {
      return (new DecimalFormat(pattern)).format(value).replace(',', '.');
   }

   public static String formatNumber(double value, String pattern) {
      return (new DecimalFormat(pattern)).format(value);
   }

   /**
    * Starts from 0, so an empty array gives 0.
    */
   public static double maxAbs(double[] values) {
      double max = 0.0;

      for (int i = 0; i < values.length; ++i) {
         if (Math.abs(values[i]) > max) {
            max = Math.abs(values[i]);
         }
      }
      return max;
   }

   /**
    * Starts from 0, so an empty array or one with only negative values gives 0.
    */
   public static int maxValue(int[] values) {
      int max = 0;
      int[] array = values;
      int length = values.length;

      for (int index = 0; index < length; ++index) {
         int value = array[index];
         if (value > max) {
            max = value;
         }
      }

      return max;
   }
}
