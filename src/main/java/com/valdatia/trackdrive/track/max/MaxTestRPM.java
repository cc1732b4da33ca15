package com.valdatia.trackdrive.track.max;

/**
 * Reports an RPM peak above 2000 once RPM drops more than 100 below it. For example, a peak of
 * 5000 at pos 25 is reported when a sample below 4900 arrives.
 */
public class MaxTestRPM
  {
  /** Merker fuer den letzten Maxiwerte */
  private float highest_value = 0.0f;
  private int highest_value_at = -1;

  /** Minimalwert damit die Maxima aufgeschrieben werden */
  private final float RPM_SCHWELLE = 2000.0f;
  /** Absoluter Abfall um Max zu erkennen, und in Liste aufzunehmen */
  private final float FAKTOR_FALLOFF = 100.0f;

  /** Trackid auf der die Maxwerte gefunden wurden */
  private final long trackid;

  public MaxTestRPM(long track_id)
    {
    this.trackid = track_id;
    }

  protected Maxima rpmMaximaTest(float rpm, int pos)
    {
    // Negative samples return null and leave the tracker state untouched.
    if (rpm < 0)// wenn negative Drehzahl anliegt, gleich raus
      {
      return null;
      }
    else
      {
      if ((rpm > highest_value) && (rpm > this.RPM_SCHWELLE))
        {
        // Alte Drehzahl Max neue hoeher -> speichern
        highest_value = rpm;
        // Speichere Wert an dem Maxii gefunden
        highest_value_at = pos;
        return null;
        }
      else
        {
        // Without a pending peak the tracked value follows the sample, so the next rise above 2000
        // starts a new peak.
        if (highest_value_at < 0)
          {
          // neue Messreihe
          highest_value = rpm;
          return null;
          }
        else
          {
          // Stelle Max fest bei Unterschreitung um FAKTOR
          final float diff = this.highest_value - FAKTOR_FALLOFF;

          // (Faktor ist die absolute Differenz die unterschritten werden muss)
          // und highest_value_at muss gesetzt sein
          if ((rpm < diff) && (highest_value_at != -1))
            {
            // Maximalwert an Position highest_value_at
            Maxima temp_m = this.buildMax();

            highest_value = rpm;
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
    return new Maxima(this.highest_value_at, Maxima.RPM, this.highest_value, 0, this.trackid);
    }
  }
