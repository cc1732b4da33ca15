/*
 * Holds one detected peak of a track measurement: its sample index, type code, measured value,
 * timestamp, track id and an optional geo point. The detector classes build it with only index,
 * type and value, and MaxManager later fills in geo point, time and index once the track has data
 * at that index; setGP and setTime only write while their field is still unset. The string methods
 * turn type and value into speech text, marker labels and an SQL VALUES clause through
 * DDApp.units(), while the rect fields let a map overlay hit-test the popup.
 */
package com.valdatia.trackdrive.track.max;

import android.graphics.Rect;

import com.google.android.maps.GeoPoint;
import com.valdatia.commons.main.system.DDApp;

public final class Maxima
  {
  // Maxima types
  public static final int SPEED = 1;
  public static final int RPM = 2;
  public static final int PS = 3;
  public static final int GQ = 4;
  public static final int GLACC = 5;
  public static final int GLDEC = 6;

  /** Position des Maxima im OutputArray */
  private int position;

  /** Geokoordinaten des Maxima */
  private GeoPoint gp;

  /** Messwert an der Stelle des Maxima */
  private final float wert;

  /** Art des Maxima (SPEED, RPM, PS, GQ, GLACC, GLDEC) */
  private final int type;

  /** Zeitstempel des Maximas */
  private long timestamp;

  /** Klickbarer Bereich des Popuplabel's */
  private Rect posRect = null;
  private boolean clicked = false;

  /** Trackid auf der die Maxwerte gefunden wurden */
  private long trackid;

  public Maxima(int position, GeoPoint gp, int type, float wert, long time, long trackid)
    {
    this.position = position;
    this.gp = gp;
    this.type = type;
    this.wert = wert;
    this.timestamp = time;
    this.trackid = trackid;
    }

  // Konstruktor mit Koordinaten in Mikrograd
  public Maxima(int position, int lat, int lon, int type, float wert, long time, long trackid)
    {
    this.position = position;
    this.gp = new GeoPoint(lat, lon);
    this.type = type;
    this.wert = wert;
    this.timestamp = time;
    this.trackid = trackid;
    }

  // Konstruktor fuer Warten auf Points.
  public Maxima(int position, int type, float wert, long time, long trackid)
    {
    this.position = position;
    this.type = type;
    this.wert = wert;
    this.timestamp = time;
    this.trackid = trackid;
    }

  public void setPos(int pos)
    {
    this.position = pos;
    }

  /**
   * Berechnet die Position des Maxima mittels Startzeit und Zeit des Maxima. Da es eine feste abtastrate gibt, kann man zum dem Zeitstrahl ab Start die Position
   * ablesen
   * 
   * @param time
   *          Startzeit
   */
  protected void posCheck(long time)
    {
    // Position 0 is never recomputed. Otherwise the index is the elapsed time divided by the 200
    // ms sample interval, truncated toward zero: timestamp 10450 with start 10000 gives 450 / 200
    // = 2.
    if (position != 0) // NullPunktProblem wird somit gelöst
       {
      // 200 ms zwischen messungen
      final long f = 200L;
      position = (int) ((timestamp - time) / f);
      }
    }

  /**
   * Same formula as posCheck but without the zero guard, and the result is also stored in
   * position.
   */
  public int getCalcecPos(long start)
    {
    final long f = 200L;
    final long time = timestamp - start; // Zieht trackzeitpos ab (Startmarke)
    position = (int) (time / f);
    return position;
    }

  public GeoPoint getGeoPoint()
    {
    return gp;
    }

  public boolean hasGeo()
    {
    return gp != null;
    }

  /** latitude im microdegree [°*1E-6] */
  public int getLat()
    {
    // A missing geo point reads as 0 here, so the DB string, equals and hashCode treat it like
    // coordinates 0,0.
    if (gp != null)
      {
      return gp.getLatitudeE6();
      }
    return 0;
    }

  /** longinute im microdegree [°*1E-6] */
  public int getLon()
    {
    if (gp != null)
      {
      return gp.getLongitudeE6();
      }
    return 0;
    }

  /**
   * Kann zweidmal ausgefuehrt werden und schreibt nicht ueberzahlig ein.
   */
  public void setGP(GeoPoint p)
    {
    // Only the first assignment sticks; once gp is non-null, later calls are ignored, so repeated
    // completion attempts cannot overwrite it.
    if (gp == null)
      {
      gp = p;
      }
    }

  public void setTime(long t)
    {
    // A timestamp of 0 counts as unset; any other value is kept.
    if (timestamp == 0)
      {
      timestamp = t;
      }
    }

  public int getPosition()
    {
    return position;
    }

  public int getType()
    {
    return type;
    }

  public float getWert()
    {
    return wert;
    }

  public long getTimestamp()
    {
    return timestamp;
    }

  public long getTrackID()
    {
    return trackid;
    }

  /**
   * Setzt den klickbaren Bereich des Popups
   * 
   * @param mitteX
   *          mitte
   * @param baseline
   *          unterer Rand
   * */
  public void setRect(int mitteX, int baseline)
    {
    // Entspricht der AUsdehnung des Popup
    int breite = 100;
    // The popup spans 100 px on each side of mitteX and 180 px above the baseline. For mitteX 300
    // and baseline 500 this gives left 200, right 400, top 320, bottom 500.
    int hoehe = 180;

    int left = mitteX - breite;
    int right = mitteX + breite;
    int bottom = baseline;
    int top = baseline - hoehe;

    // Reuses the existing Rect object instead of allocating a new one on each call.
    if (posRect != null)
      {
      posRect.set(left, top, right, bottom);
      }
    else
      {
      posRect = new Rect(left, top, right, bottom);
      }
    }

  public Rect getRect()
    {
    return posRect;
    }

  public boolean isRectClicked(float x, float y)
    {
    if (posRect != null)
      {
      // Touch coordinates are truncated to int before the test. Rect.contains counts the left and
      // top edges as inside and the right and bottom edges as outside.
      return posRect.contains((int) x, (int) y);
      }
    else
      {
      return false;
      }

    }

  public void setClicked(boolean b)
    {
    clicked = b;
    }

  public boolean isClicked()
    {
    return clicked;
    }

  /**
   * Gibt entsprechend des Types den Wert mit Einheit */
  public String getSayString()
    {
    String temp = "";

    // Each case joins the unit's formatted value, a space and its spoken unit name.
    switch (this.type)
      {
      case SPEED:
        temp = "" + DDApp.units().speed.getWert(this.wert) + " " + DDApp.units().speed.getEinheit4Speech();
        break;
      case RPM:
        temp = "" + DDApp.units().drehzahl.getWert(this.wert) + " " + DDApp.units().drehzahl.getEinheit4Speech();
        break;

      case PS:
        temp = "" + DDApp.units().leistung.getWert(this.wert) + " " + DDApp.units().leistung.getEinheit4Speech();
        break;

      case GQ:
        temp = "" + DDApp.units().g_quer.getWert(this.wert) + " " + DDApp.units().g_quer.getEinheit4Speech();
        break;

      // Acceleration and deceleration share formatting; the value is a magnitude, since MaxTestG
      // stores the absolute value of braking.
      case GLACC: // gleiche Behandlung
      case GLDEC:
        temp = "" + DDApp.units().g_langs.getWert(this.wert) + " " + DDApp.units().g_langs.getEinheit4Speech();
        break;
      }
    return temp;
    }

  public String getTypeForMarker()
    {
    String temp = "";

    switch (this.type)
      {
      case SPEED:
        temp = DDApp.units().speed.getEinheit();
        break;
      case RPM:
        temp = DDApp.units().drehzahl.getEinheit();
        break;

      case PS:
        temp = DDApp.units().leistung.getEinheit();
        break;

      case GQ:
        temp = DDApp.units().g_quer.getEinheitUndZeichen();
        break;

      // The sign prefix carries the direction that the stored absolute value no longer shows.
      case GLACC:
        temp = "+" + DDApp.units().g_langs.getEinheitUndZeichen();
        break;
      case GLDEC:
        temp = "-" + DDApp.units().g_langs.getEinheitUndZeichen();
        break;
      }
    return temp;
    }

  public String getWertForMarker()
    {
    String temp = "";

    switch (this.type)
      {
      case SPEED:
        temp = DDApp.units().speed.getWert(this.wert);
        break;
      case RPM:
        temp = DDApp.units().drehzahl.getWert(this.wert);
        break;
      case PS:
        temp = DDApp.units().leistung.getWert(this.wert);
        break;
      case GQ:
        temp = DDApp.units().g_quer.getWert(this.wert);
        break;
      case GLACC: // gleiche Behandlung
        temp = DDApp.units().g_langs.getWert(this.wert);
        break;
      case GLDEC:
        temp = DDApp.units().g_langs.getWert(this.wert);
        break;
      }
    return temp;
    }

  public String getEinheitPure()
    {
    String einheit = "";

    switch (this.type)
      {
      case SPEED:
        einheit = DDApp.units().speed.getEinheit();
        break;
      case RPM:
        einheit = DDApp.units().drehzahl.getEinheit();
        break;
      case PS:
        einheit = DDApp.units().leistung.getEinheit();
        break;
      case GQ:
        einheit = DDApp.units().g_quer.getEinheit();
        break;
      case GLACC:// gleiche Behandlung
        einheit = DDApp.units().g_langs.getEinheit();
        break;
      case GLDEC:
        einheit = DDApp.units().g_langs.getEinheit();
        break;
      }
    return einheit;
    }

  public String getBezeichnung()
    {
    String tempb = "";// Bezeichnung
    switch (this.type)
      {
      case SPEED:
        tempb = DDApp.units().speed.getBezeichnung();
        break;
      case RPM:
        tempb = DDApp.units().drehzahl.getBezeichnung();
        break;
      case PS:
        tempb = DDApp.units().leistung.getBezeichnung();
        break;
      case GQ:
        tempb = DDApp.units().g_quer.getBezeichnung();
        break;
      case GLACC:
        // Only the label distinguishes acceleration from deceleration, because both use the same
        // g_langs unit.
        tempb = DDApp.units().g_langs.getBezeichnung_acc();
        break;
      case GLDEC:
        tempb = DDApp.units().g_langs.getBezeichnung_dec();
        break;
      }
    return tempb;
    }

  /**
   * The separator closes one quoted value and opens the next, so every field ends up in single
   * quotes.
   */
  private static String trennzeichen = "','";
  /**
   * Instance field, replaced by a new builder on every call to getDBsaveString or toString.
   */
  StringBuilder sb;

  public String getDBsaveString()
    {
    sb = new StringBuilder();

    // Values are written in the order lat, lon, type, position, value, time and track id, giving
    // for example VALUES ('48500000','11500000','1','25','130.5','…','7');
    String sLat = Integer.toString(this.getLat());
    String sLon = Integer.toString(this.getLon());
    String sType = Integer.toString(this.getType());
    String sPos = Integer.toString(this.getPosition());
    String sWert = Float.toString(this.getWert());
    String sTime = Long.toString(this.getTimestamp());
    String sID = Long.toString(this.getTrackID());

    sb.append("VALUES ('").append(sLat).append(trennzeichen).append(sLon).append(trennzeichen).append(sType).append(trennzeichen).append(sPos).append(trennzeichen).append(sWert).append(trennzeichen).append(sTime).append(trennzeichen).append(sID).append("');");

    return sb.toString();
    }

  @Override
  public String toString()
    {
    sb = new StringBuilder();

    String sLat = Integer.toString(this.getLat());
    String sLon = Integer.toString(this.getLon());
    String sType = Integer.toString(this.getType());
    String sPos = Integer.toString(this.getPosition());
    String sWert = Float.toString(this.getWert());
    String sTime = Long.toString(this.getTimestamp());
    String sID = Long.toString(this.getTrackID());

    sb.append("Maxima (").append(sLat).append(" ").append(sLon).append(") Type ").append(sType).append(" Pos ").append(sPos).append(" Wert ").append(sWert).append(" Time ").append(sTime).append(" tID ").append(sID);

    return sb.toString();
    }

  @Override
  public boolean equals(Object o)
    {
    boolean equal = false;
    if (o instanceof Maxima)
      {
      Maxima max = (Maxima) o;
      // Compares every persisted field but ignores posRect and clicked, so a popup's layout state
      // never affects equality. The value is compared with ==, which treats 0.0f and -0.0f as
      // equal.
      if (max.getLat() == this.getLat() && max.getLon() == this.getLon() && max.getType() == this.getType() && max.getPosition() == this.getPosition() && max.getWert() == this.getWert() && max.getTimestamp() == this.getTimestamp() && max.getTrackID() == this.getTrackID())
        {
        equal = true;
        }
      }
    return equal;
    }

  @Override
  public int hashCode()
    {
    int h = getLat();
    h = 31 * h + getLon();
    h = 31 * h + type;
    h = 31 * h + position;
    // Maps both 0.0f and -0.0f to 0, because their bit patterns differ while equals treats them as
    // equal; without this, equal objects could hash differently.
    h = 31 * h + (wert == 0f ? 0 : Float.floatToIntBits(wert));
    // Folds each long into an int by XORing its high and low 32 bits, which is the same result as
    // Long.hashCode.
    h = 31 * h + (int) (timestamp ^ (timestamp >>> 32));
    h = 31 * h + (int) (trackid ^ (trackid >>> 32));
    return h;
    }
  }
