package com.valdatia.trackdrive.track.max;

/**
 * Reports a power peak above 50 once power drops below 70 percent of it. For example, a peak of
 * 100 at pos 30 is reported when a sample below 70 arrives.
 */
public class MaxTestLeistung
  {
  /** Merker fuer den letzten Maxiwerte */
  private float highest_value = 0.0f;
  private int highest_value_at = -1;

  /** Minimalwert damit die Maxima aufgeschrieben werden */
  private final float LEISTUNG_SCHWELLE = 50.0f;
  /** Faktor um Max zu erkennen, und in Liste aufzunehmen */
  private final float FAKTOR_FALLOFF = 0.7f;

  /** Trackid auf der die Maxwerte gefunden wurden */
  private final long trackid;

  public MaxTestLeistung(long track_id)
    {
    this.trackid = track_id;
    }

  protected Maxima maxTestLeistung(float ps, int pos)
    {
    // Negative samples return null and leave the tracker state untouched.
    if (ps < 0)// wenn negative Leistung anliegt, gleich raus
      {
      return null;
      }
    else
      {
      if ((ps > highest_value) && (ps > this.LEISTUNG_SCHWELLE))
        {
        // Alte Leistung Max neue hoeher -> speichern
        highest_value = ps;
        // Speichere Wert an dem Maxii gefunden
        highest_value_at = pos;
        return null;
        }
      else
        {
        // Without a pending peak the tracked value follows the sample, so the next rise above 50
        // starts a new peak.
        if (highest_value_at < 0)
          {
          // neue Messreihe
          highest_value = ps;
          return null;
          }
        else
          {
          // Stelle Max fest bei Unterschreitung von FAKTOR
          final float diff = highest_value * this.FAKTOR_FALLOFF;

          // (Faktor ist der relative Anteil des Hochwerts der unterschritten werden muss)
          // und highest_value_at muss gesetzt sein
          if ((ps < diff) && (highest_value_at != -1))
            {
            // Maximalwert an Position highest_value_at
            Maxima temp_m = this.buildMax();

            highest_value = ps;
            // keine Werte mehr einlesen, bis original nicht mehr abgelesen wird
            highest_value_at = -1;
            return temp_m;
            }
          else
            {
            return null;
            }
          }
        }
      }
    }

  private Maxima buildMax()
    {
    return new Maxima(this.highest_value_at, Maxima.PS, this.highest_value, 0, this.trackid);
    }
  }
