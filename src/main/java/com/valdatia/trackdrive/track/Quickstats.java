/*
 * Holds summary values for a range of track samples in public fields that callers read after a
 * calculation. calcTimeDist fills only distance and time for samples 0..bis. calc also scans
 * speed, longitudinal and lateral acceleration, rpm, power and torque for their extremes, then
 * derives the average speed. Both methods read the track's parallel data arrays at the same index,
 * and a rejected range leaves every field at its previous value.
 */
package com.valdatia.trackdrive.track;

/**
 * Quickstats - nur Werte
 * 
 */

public class Quickstats {
  public long quick_stat_zeit = 0;
  public float quick_stat_strecke = 0;

  public float quick_stat_kmhMax = 0;
  public float quick_stat_kmhMin = 0;
  public float quick_stat_kmhAvg = 0;
  public float quick_stat_gAccMax = 0;
  public float quick_stat_gBremsMax = 0;
  public float quick_stat_gQuerMax = 0;
  public float quick_stat_rpmMax = 0;
  public float quick_stat_psMax = 0;
  public float quick_stat_nmMax = 0;

  private Track mTrack = null;

  public Quickstats(Track tr) {
    mTrack = tr;

  }

  public void calcTimeDist(int bis) {
    calcTimeDist(0, bis);
  }

  private void calcTimeDist(int von, int bis) {
    if (von >= 0 && bis >= 0) {
      int dSize = mTrack.getDrawSize() - 1;
      // bis is clamped to the last drawable index and raised to at least 1.
      if (bis > dSize)
        bis = dSize;

      if (bis <= 0)
        bis = 1;

      quick_stat_strecke = 0;
      // Both ends are included. Afterwards the rounded distance and the time are each floored at
      // 1, so later divisions by them never see zero.
      for (int i = von; i <= bis; i++) {
        quick_stat_strecke = quick_stat_strecke + mTrack.data_distances[i];
      }
      quick_stat_strecke = Math.round(quick_stat_strecke);
      if (quick_stat_strecke <= 0)
        quick_stat_strecke = 1f;

      // The timestamp difference is divided by 1000 in long arithmetic, so fractions are cut off.
      quick_stat_zeit = (mTrack.data_timestamps[bis] - mTrack.data_timestamps[von]) / 1000;
      if (quick_stat_zeit <= 0)
        quick_stat_zeit = 1;
    }
  }

  /**
   * Berechnet die Quickstats fuer den Abschnitt von..bis. Slow Version ...
   */

  public void calc(int von, int bis) {
    // Reversed bounds are swapped. The range must then hold at least two samples and end within
    // the drawable points; otherwise nothing changes.
    if (von > bis) {
      int temp = von;
      von = bis;
      bis = temp;
    }

    if (((von >= 0) && (von < bis)) && (bis <= mTrack.getDrawSize() - 1)) {
      // Zuweisungen auf erste Elemente machen
      float tempRPM = mTrack.data_rpm[von];
      float tempkmh = mTrack.data_speed[von];
      float tempGLStart = mTrack.data_g_langs[von];
      float tempGQ = Math.abs(mTrack.data_g_quer[von]);
      // Lateral values are compared by magnitude, and those above 20 are treated as 0.
      if (tempGQ > 20)
        tempGQ = 0; // Ausreisser beim Quer-Wert verwerfen
      float tempPS = mTrack.data_leistung[von];
      float tempNM = mTrack.data_drehmoment[von];

      // Quickstats zurücksetzen
      quick_stat_strecke = 0;
      quick_stat_kmhMax = tempkmh;
      quick_stat_kmhMin = tempkmh;
      // This value is overwritten by the computed average at the end.
      quick_stat_kmhAvg = tempkmh;
      // Both extremes start at 0, so gAccMax is never negative and gBremsMax, the most negative
      // longitudinal value, is never positive.
      quick_stat_gAccMax = 0;
      quick_stat_gBremsMax = 0;
      quick_stat_gQuerMax = tempGQ;
      quick_stat_rpmMax = tempRPM;
      quick_stat_psMax = tempPS;
      quick_stat_nmMax = tempNM;

      quick_stat_strecke = 0;

      // Abschnitt vom ersten Element ab untersuchen
      for (int i = von; i <= bis; i++) {
        tempkmh = mTrack.data_speed[i];
        float tempGL = mTrack.data_g_langs[i];
        tempGQ = Math.abs(mTrack.data_g_quer[i]);
        if (tempGQ > 20)
          tempGQ = 0; // Ausreisser beim Quer-Wert verwerfen
        tempRPM = mTrack.data_rpm[i];
        tempPS = mTrack.data_leistung[i];
        tempNM = mTrack.data_drehmoment[i];

        // max KMH
        if (tempkmh > quick_stat_kmhMax)
          quick_stat_kmhMax = tempkmh;
        // min KMH
        if (tempkmh < quick_stat_kmhMin)
          quick_stat_kmhMin = tempkmh;

        // MaxG Accel
        if (tempGL > quick_stat_gAccMax)
          quick_stat_gAccMax = tempGL;

        // MaxG Brems
        if (tempGL < quick_stat_gBremsMax)
          quick_stat_gBremsMax = tempGL;

        // MaxG Quer
        if (tempGQ > quick_stat_gQuerMax)
          quick_stat_gQuerMax = tempGQ;

        // maxRPM
        if (tempRPM > quick_stat_rpmMax)
          quick_stat_rpmMax = tempRPM;

        // maxPS
        if (tempPS > quick_stat_psMax)
          quick_stat_psMax = tempPS;

        // maxNM
        if (tempNM > quick_stat_nmMax)
          quick_stat_nmMax = tempNM;

        quick_stat_strecke = quick_stat_strecke + mTrack.data_distances[i];
      }
      quick_stat_zeit = (mTrack.data_timestamps[bis] - mTrack.data_timestamps[von]) / 1000;
      if (quick_stat_zeit == 0)
        quick_stat_zeit += 1; // wegen Division durch Null
      // Uses the unrounded distance; 3.6 converts metres per second to km/h. E.g. 1000 over 100
      // seconds gives 10 times 3.6, or 36.
      quick_stat_kmhAvg = quick_stat_strecke / quick_stat_zeit * 3.6f;
      quick_stat_strecke = Math.round(quick_stat_strecke);
    }
  }
}
