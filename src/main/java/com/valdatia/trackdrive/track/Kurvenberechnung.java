/*
 * Detects curves from the track's per-point bearings. Consecutive bearing differences are wrapped
 * into -180..180 and smoothed with a nine-sample moving average. The smoothed values are then
 * scanned as runs of left samples (below -0.5) and right samples (above 0.5). berechne only counts
 * curves in a range and stores the counts in the track's global or segment stats. calcKurvenGesamt
 * covers the whole track and fills the shared static arrays: bearings with the smoothed turn per
 * point, and bearings2 with -1 or 1 over each detected curve. isKurven reports whether these
 * arrays exist, and onDestroy drops them.
 */
package com.valdatia.trackdrive.track;

public class Kurvenberechnung {
  /**
   * A run survives up to this many straight samples in a row; the next straight sample closes it.
   */
  final static int MAX_ANZAHL_LUECKEN_AM_STUECK = 2;
  final static float SCHWELLWERT = 0.5f;
  /**
   * A run counts as a curve only with more than this many samples, so at least five.
   */
  final static int MIN_ANZAHL_DAMIT_KURVE = 4;

  public static float[] bearings = null;

  // -1 = Linkskurve, 1 = Rechtskurve
  public static float[] bearings2 = null;

  public void berechne(Track mTrack, int von, int bis, boolean global) {
    int size = mTrack.getDrawSize();

    // Points closer than 30 to either end are ignored: the range is cut to 30..size-30 and must
    // keep at least 10 points.
    if (bis < 30 || von > (size - 30)) // AbbrechBedingungen
    return;

    if (von < 30) {
      von = 30;
    }
    if (bis > size - 30) {
      bis = size - 30;
    }

    int anzahl = bis - von;
    if (anzahl < 10) return;

    int len = anzahl - 1;
    float[] deltas = new float[len];

    int a = 0;
    for (int i = von + 1; i < bis; i++) {
      float delta = mTrack.data_bearing[i] - mTrack.data_bearing[i - 1];

      // Wraps the difference across north; e.g. bearings 350 then 10 give -340, which is corrected
      // to 20.
      if (delta < -180) {
        delta += 360;
      }

      if (delta > 180) {
        delta -= 360;
      }
      deltas[a++] = delta;
    }

    // This local array hides the static field, so berechne leaves the shared arrays untouched. Its
    // length, anzahl-9, is at least 1 because anzahl is at least 10.
    float[] bearings2 = new float[deltas.length - 8];

    int z = 0;
    for (int i = 4; i < deltas.length - 4; i++) {
      float f =
          deltas[i - 4] + deltas[i - 3] + deltas[i - 2] + deltas[i - 1] + deltas[i]
              + deltas[i + 1] + deltas[i + 2] + deltas[i + 3] + deltas[i + 4];
      bearings2[z++] = f / 9;
    }

    int anzahl_linkskurven = 0;
    int anzahl_rechtskurven = 0;

    int links = 0;
    int rechts = 0;
    int gerade = 0;
    for (int i = 0; i < bearings2.length; i++) {

      // A sample turning the other way closes a running curve in the opposite direction and counts
      // it if it was long enough.
      if (bearings2[i] < -SCHWELLWERT) { // LINKSKURVE
        if (rechts > MIN_ANZAHL_DAMIT_KURVE) {
          anzahl_rechtskurven++;
        }

        links++;
        rechts = 0;
        gerade = 0;
      } else if (bearings2[i] > SCHWELLWERT) { // RECHTSKURVE
        if (links > MIN_ANZAHL_DAMIT_KURVE) {
          anzahl_linkskurven++;
        }

        rechts++;
        links = 0;
        gerade = 0;
      } else if (gerade < (MAX_ANZAHL_LUECKEN_AM_STUECK)) {
        gerade++;
      }

      else {
        // A third straight sample in a row ends the current run and counts it if it was long
        // enough.
        if (links > MIN_ANZAHL_DAMIT_KURVE) { // wenn grad eine linkskurve lief
          anzahl_linkskurven++;
        } else if (rechts > MIN_ANZAHL_DAMIT_KURVE) {
          anzahl_rechtskurven++;
        }
        rechts = 0;
        links = 0;

      }

    }

    // Counts a run that is still open at the end of the range.
    if (links > MIN_ANZAHL_DAMIT_KURVE) { // wenn grad eine linkskurve lief
      anzahl_linkskurven++;
    } else if (rechts > MIN_ANZAHL_DAMIT_KURVE) {
      anzahl_rechtskurven++;
    }

    if (global) {
      mTrack.mStats.stat_global_kurvenL = anzahl_linkskurven;
      mTrack.mStats.stat_global_kurvenR = anzahl_rechtskurven;
    } else {
      mTrack.mStats.stat_segment_kurvenL = anzahl_linkskurven;
      mTrack.mStats.stat_segment_kurvenR = anzahl_rechtskurven;
    }
  }

  public static void calcKurvenGesamt(Track mTrack) {
    int size = mTrack.getDrawSize();

    // Tracks under 70 points get no new arrays, so any earlier result stays in the static fields.
    if (size < 70) return;

    bearings = new float[size];
    bearings2 = new float[size];

    int von = 30;
    int bis = size - 30;
    int anzahl = bis - von;

    float[] deltas = new float[anzahl];

    int a = 0;
    for (int i = von; i < bis; i++) {
      float delta = mTrack.data_bearing[i] - mTrack.data_bearing[i - 1];

      if (delta < -180) delta += 360;

      if (delta > 180) delta -= 360;

      deltas[a++] = delta;
    }

    // Writing starts at 34 so that bearings[k] holds the turn smoothed around track point k.
    // deltas[i] is the change into point 30+i, so the average centred on it belongs at index 30+i.
    // Indices outside 34..size-35 stay 0 and read as straight.
    int z = 34;

    for (int i = 4; i < deltas.length - 4; i++) {
      float f =
          deltas[i - 4] + deltas[i - 3] + deltas[i - 2] + deltas[i - 1] + deltas[i]
              + deltas[i + 1] + deltas[i + 2] + deltas[i + 3] + deltas[i + 4];
      bearings[z++] = f / 9;
    }

    int anzahl_linkskurven = 0;
    int anzahl_rechtskurven = 0;

    int links = 0;
    // Run starts survive tolerated straight samples, so fill marks the whole curve; they are reset
    // when the run ends.
    int links_begin = -1;
    int rechts = 0;
    int rechts_begin = -1;
    int gerade = 0;
    int i;
    for (i = 0; i < bearings.length; i++) {

      if (bearings[i] < -SCHWELLWERT) { // LINKSKURVE
        if (links_begin < 0)
          links_begin = i;

        if (rechts > MIN_ANZAHL_DAMIT_KURVE) {
          anzahl_rechtskurven++;
          fill(rechts_begin, i, false);
        }

        links++;
        rechts = 0;
        gerade = 0;
        rechts_begin = -1;
      } else if (bearings[i] > SCHWELLWERT) { // RECHTSKURVE
        if (rechts_begin < 0)
          rechts_begin = i;

        if (links > MIN_ANZAHL_DAMIT_KURVE) {
          anzahl_linkskurven++;
          fill(links_begin, i, true);
        }

        rechts++;
        links = 0;
        gerade = 0;
        links_begin = -1;
      } else if (gerade < (MAX_ANZAHL_LUECKEN_AM_STUECK)) {
        gerade++;
      }

      else {
        if (links > MIN_ANZAHL_DAMIT_KURVE) { // wenn grad eine linkskurve lief
          anzahl_linkskurven++;
          fill(links_begin, i, true);

        } else if (rechts > MIN_ANZAHL_DAMIT_KURVE) {
          anzahl_rechtskurven++;
          fill(rechts_begin, i, false);

        }
        rechts = 0;
        links = 0;
        links_begin = -1;
        rechts_begin = -1;
      }

    }

    if (links > MIN_ANZAHL_DAMIT_KURVE) { // wenn grad eine linkskurve lief
      anzahl_linkskurven++;
      // Here i equals the array length, so a curve still open at the end is marked up to the last
      // point.
      fill(links_begin, i, true);

    } else if (rechts > MIN_ANZAHL_DAMIT_KURVE) {
      anzahl_rechtskurven++;
      fill(rechts_begin, i, false);

    }

  }

  public boolean isKurven() {
    // True from a calcKurvenGesamt call on a track of at least 70 points until onDestroy.
    return (bearings != null) ? true : false;
  }

  /**
   * true -> negativ
   */
  private static void fill(int von, int bis, boolean links) {
    // Marks indices von through bis-1, which for the callers runs from the run start up to the
    // sample that ended it.
    if (links) {
      for (int i = von; i < bis; i++) {
        bearings2[i] = -1f;
      }
    } else {
      for (int i = von; i < bis; i++) {
        bearings2[i] = 1f;
      }

    }

  }

  public static void onDestroy() {
    bearings2 = null;
    bearings = null;
  }

}
