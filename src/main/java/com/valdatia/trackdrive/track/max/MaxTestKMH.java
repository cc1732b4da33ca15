package com.valdatia.trackdrive.track.max;

/**
 * Reports a speed peak above 50 once speed drops more than 2.0 below it. For example, a peak of 80
 * at pos 40 is reported when a sample below 78 arrives.
 */
public class MaxTestKMH
  {
  /** Merker fuer den letzten Maxiwerte */
  private float highest_value = 0.0f;
  private int highest_value_at = -1;

  /** Minimalwert damit die Maxima aufgeschrieben werden */
  private final float SPEED_SCHWELLE = 50.0f;
  /** Absoluter Abfall um Max zu erkennen, und in Liste aufzunehmen */
  private final float FAKTOR_FALLOFF = 2.0f;

  /** Trackid auf der die Maxwerte gefunden wurden */
  private final long trackid;

  public MaxTestKMH(long track_id)
    {
    this.trackid = track_id;
    }

  protected Maxima kmhMaxTest(final float kmh, int pos)
    {
    // Negative samples return null and leave the tracker state untouched.
    if (kmh < 0)// wenn negative Geschwindigkeit anliegt, gleich raus
      {
      return null;
      }
    else
      {
      if ((kmh > highest_value) && (kmh > this.SPEED_SCHWELLE))
        {
        // Alte Speed Max neue hoeher -> speichern
        highest_value = kmh;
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
          highest_value = kmh;
          return null;
          }
        else
          {
          // Stelle Max fest bei Unterschreitung um FAKTOR
          final float diff = this.highest_value - FAKTOR_FALLOFF;

          // (Faktor ist die absolute Differenz die unterschritten werden muss)
          // und highest_value_at muss gesetzt sein
          if ((kmh < diff) && (highest_value_at != -1))
            {
            // Maximalwert an Position highest_value_at
            Maxima temp_m = this.buildMax();

            highest_value = kmh;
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
    return new Maxima(this.highest_value_at, Maxima.SPEED, this.highest_value, 0, this.trackid);
    }
  }
