package com.valdatia.trackdrive.track.max;

/**
 * Detects lateral and longitudinal G peaks. A peak must exceed 3.0 and is reported once the value
 * falls below half of it. For example, a peak of 4.0 at pos 12 followed by 1.9 (below 2.0) gives a
 * Maxima at pos 12 with 4.0.
 */
public class MaxTestG
  {
  /** Merker fuer den letzten Maxiwerte Beschleunigung beim Fahren in Kurven etc.. */
  private float highest_value_links = 0.0f;
  private int highest_value_at_links = -1;
  private float highest_value_rechts = 0.0f;
  private int highest_value_at_rechts = -1;

  /** Minimalwert damit die Maxima aufgeschrieben werden */
  private final float SCHWELLE_QUER = 3.0f;
  /** Faktor um Max zu erkennen, und in Liste aufzunehmen */
  private final float FAKTOR_FALLOFF = 0.5f;

  /** Trackid auf der die Maxwerte gefunden wurden */
  private final long trackid;

  public MaxTestG(long track_id)
    {
    this.trackid = track_id;
    }

  /**
   * Zero and negative values count as left and are compared as magnitudes. Any sample on one side
   * resets the tracker of the other side, so a pending peak is dropped if the sign flips before
   * the value falls below half.
   */
  protected Maxima gQuerMaxTest(float gquer, int pos)
    {
    Maxima m = null;

    // Beschleunigung fuers Speichern der Max-G normiert
    if (gquer <= 0)
      {
      gquer = Math.abs(gquer);
      // Merker fuer recht Beschl zuruecksetzen
      this.highest_value_rechts = 0;
      this.highest_value_at_rechts = -1;
      if ((gquer > highest_value_links) && (gquer > this.SCHWELLE_QUER))
        {
        // Alte G Max neue hoeher -> speichern
        highest_value_links = gquer;
        this.highest_value_at_links = pos;
        }
      else
        {
        // With no pending peak the tracked value follows the current sample, so a new peak starts
        // as soon as a sample rises above the previous one and above 3.0. A value between half and
        // the peak leaves the pending peak unchanged.
        if (this.highest_value_at_links < 0)
          {
          // neue Kurve
          this.highest_value_links = gquer;
          }
        else
          {
          // Stelle Max fest bei % Unterschreitung
          final float diff = gquer;

          // % von hochwert und abstand groesser
          // muessen sein
          if ((diff < (highest_value_links * this.FAKTOR_FALLOFF)) && (this.highest_value_at_links != -1))
            {
            // Max gefunden
            m = new Maxima(this.highest_value_at_links, Maxima.GQ, this.highest_value_links, 0, this.trackid);
            // Neuinitsailisierung von Merkerwerte (Ablesen aufhoeren)
            this.highest_value_links = gquer;
            // keine Werte mehr einlesen, bis original bei
            // 50Prozent declaration, also max gesetzt wurde
            this.highest_value_at_links = -1;
            }
          }
        }
      }
    else
      {
      // Merker fuer Linksbeschl zuruecksetzen
      this.highest_value_links = 0;
      this.highest_value_at_links = -1;
      if ((gquer > this.highest_value_rechts) && (gquer > this.SCHWELLE_QUER))
        {
        this.highest_value_rechts = gquer;
        this.highest_value_at_rechts = pos;
        }
      else
        {
        if (this.highest_value_at_rechts < 0)
          {
          this.highest_value_rechts = gquer;// HigherValueAt waere -1
          }
        else
          {
          final float diff = gquer;
          if ((diff < (this.highest_value_rechts * this.FAKTOR_FALLOFF)) && (this.highest_value_at_rechts != -1))
            {
            // Returned maxima carry no GeoPoint and time 0; MaxManager.checkMaxiGPs completes them
            // later.
            m = new Maxima(this.highest_value_at_rechts, Maxima.GQ, this.highest_value_rechts, 0, this.trackid);
            this.highest_value_rechts = gquer;
            // keine Werte mehr einlesen, bis original Dezliation bei 50Prozent
            this.highest_value_at_rechts = -1;
            }
          }
        }
      }
    return m;
    }

  /** Merker fuer die letzten Maxiwerte Beschleunigung und Verzoegerung */
  private float highest_value_acc = 0.0f;
  private int highest_value_at_acc = -1;
  private float highest_value_dec = 0.0f;
  private int highest_value_at_dec = -1;

  /** Minimalwert damit die Maxima aufgeschrieben werden */
  private final float SCHWELLE_acc = 3.0f;
  private final float SCHWELLE_dec = 3.0f;

  /**
   * Same scheme for longitudinal G. Zero and negative values are braking (GLDEC), positive values
   * acceleration (GLACC), both with threshold 3.0 and the 0.5 falloff. A sign change drops the
   * pending peak of the other direction.
   */
  protected Maxima gLgsMaxTest(float glangs, int pos)
    {
    Maxima m = null; // zurueckzuggebendes Maxima

    // Beschleunigung fuers Speichern der Max-G normiert
    if (glangs <= 0)
      {
      glangs = Math.abs(glangs);// für vergleiche
      // Merker fuer Beschleunigung zuruecksetzen
      this.highest_value_acc = 0;
      this.highest_value_at_acc = -1;
      if ((glangs > highest_value_dec) && (glangs > this.SCHWELLE_dec))
        {
        // Alte G Max neue hoeher -> speichern
        highest_value_dec = glangs;
        this.highest_value_at_dec = pos;
        }
      else
        {
        if (this.highest_value_at_dec < 0)
          {
          // neue Verzoegerung
          this.highest_value_dec = glangs;
          }
        else
          {
          // Stelle Max fest bei % Unterschreitung
          final float diff = glangs;
          // % von hochwert und abstand groesser
          // muessen sein
          if ((diff < (highest_value_dec * this.FAKTOR_FALLOFF)) && (this.highest_value_at_dec != -1))
            {
            m = new Maxima(this.highest_value_at_dec, Maxima.GLDEC, this.highest_value_dec, 0, this.trackid);
            // Neuinitsailisierung von Merkerwerte | Ablesen aufhoeren
            this.highest_value_dec = glangs;
            // keine Werte mehr einlesen, bis original bei
            // 50Prozent declaration, also max gesetzt wurde
            this.highest_value_at_dec = -1;
            }
          }
        }
      }
    else
      {
      // Merker fuer Deceleration zuruecksetzen
      this.highest_value_dec = 0;
      this.highest_value_at_dec = -1;
      if ((glangs > this.highest_value_acc) && (glangs > this.SCHWELLE_acc))
        {
        this.highest_value_acc = glangs;
        this.highest_value_at_acc = pos;
        }
      else
        {
        if (this.highest_value_at_acc < 0)
          {
          this.highest_value_acc = glangs;// HigherValueAt waere -1
          }
        else
          {
          final float diff = glangs;
          if ((diff < (this.highest_value_acc * this.FAKTOR_FALLOFF)) && (this.highest_value_at_acc != -1))
            {
            m = new Maxima(this.highest_value_at_acc, Maxima.GLACC, highest_value_acc, 0, this.trackid);
            this.highest_value_acc = glangs;
            // keine Werte mehr einlesen, bis original Dezliation bei 50Prozent
            this.highest_value_at_acc = -1;
            }
          }
        }
      }
    return m;
    }

  }
