package com.valdatia.trackdrive.track.max;

import com.valdatia.trackdrive.track.Track;

import java.util.ArrayList;

/**
 * Collects the maxima from the four detectors for one track and keeps running extremes for the
 * output array. GeoPoint, time and position are filled in later, once the track has them.
 */
public class MaxManager
  {
  // Maxima, denen noch GeoPoint, Zeit und Position fehlen
  private ArrayList<Maxima> maxima_without_gp;

  private popUpDisplay displayer;

  /**
   * Holds the same Maxima objects as maxima_without_gp, so completing an entry there also
   * completes it here.
   */
  public ArrayList<Maxima> maximas;

  public ArrayList<Maxima> filteredMaximas;

  private Track mTrack;

  // Max Objecte
  private MaxTestG maxTestG;
  private MaxTestRPM maxTestRPM;
  private MaxTestKMH maxTestKMH;
  private MaxTestLeistung maxTestLeistung;

  // MAXIMA fuer Outarray
  public double oa_hMin = 10000.0;
  public double oa_hMax = 0.0;
  public float oa_speed_max = 1.0f;
  public float oa_gquer_max = 0.01f;
  public float oa_acc_max = 0.01f;
  public float oa_brems_max = 0.01f;
  public float oa_glangs_max = 0.01f;
  public float oa_rpm_max = 100.0f;
  public float oa_leistungs_max = 0.0f;

  public void setDisplayer(popUpDisplay displayer)
    {
    this.displayer = displayer;
    }

  public MaxManager(Track track)
    {
    this.maximas = new ArrayList<Maxima>();
    this.filteredMaximas = new ArrayList<Maxima>();
    this.maxima_without_gp = new ArrayList<Maxima>();

    this.mTrack = track;

    final long tid = track.getTrackID();
    // Rufe Konstruktoren der MaxTest Objekte auf
    this.maxTestG = new MaxTestG(tid);
    this.maxTestRPM = new MaxTestRPM(tid);
    this.maxTestKMH = new MaxTestKMH(tid);
    this.maxTestLeistung = new MaxTestLeistung(tid);
    }

  /**
   * Every detected maximum goes into both lists. The popup is optional and is skipped while no
   * displayer is set.
   */
  private void sendMax(Maxima m)
    {
    maximas.add(m);
    maxima_without_gp.add(m);
    if (this.displayer != null)
      {
      displayer.showPopUp(m);
      }
    }

  /**
   * Versuche die Maximalen bei denen noch keine Positionen gespeichert wurden komplett zu machen in dem GP, Pos und Zeit in die Liste geschrieben werden
   */
  public void checkMaxiGPs()
    {
    final int all_ = maxima_without_gp.size();
    if (all_ > 0)
      {
      /*
       * Arbeitet die Liste von vorne ab; jedes vervollstaendigte Maxima wird entfernt, so dass i immer auf dem ersten Eintrag bleibt.
       */
      for (int i = 0, shrink = 0; shrink++ < all_; i++)
        {
        final Maxima m = (Maxima) maxima_without_gp.get(i);
        final int z = m.getPosition();

        // z must be a valid index into data_geos and data_timestamps. Stopping at the first entry
        // without a GeoPoint leaves all later entries waiting as well, so list order is kept.
        if (mTrack.data_geos[z] == null)
          {
          break;// Breche ab, da wir uns in der Aufziechnung noch nicht auf dem Zeitstrahl bewegt haben
          /*
           * Es kommt zu Problemen, wenn wir bei einem Maxima kein GP haben und mehr als einer in der liste existieren. Wir wollen also nicht i zum überspringen des
           * Maxima veraendern.
           */
          }
        else
          {
          m.setGP(mTrack.data_geos[z]);
          m.setTime(mTrack.data_timestamps[z]);
          m.setPos(z);
          // dem Maxima wird die Zeitachse geschenkt
          this.maxima_without_gp.remove(i);
          i--;
          }
        }
      }
    }

  /*
   * Berechnet die Positionen aller Maxima anhand der Startzeit neu
   */
  public void recalcPos(long starttime)
    {
    int a = maximas.size();
    if (a > 0)
      {
      for (int i = 0; i < a; i++)
        {
        maximas.get(i).posCheck(starttime);
        }
      }
    }

  public void runTestHoehe(float hoehe)
    {
    if (hoehe > oa_hMax)
      {
      oa_hMax = hoehe;
      }
    if (hoehe < oa_hMin)
      {
      oa_hMin = hoehe;
      }
    }

  public void runTestG(float gquer, float glangs, int OA_index)
    {
    // fuer Links rechts kurven
    Maxima m = maxTestG.gQuerMaxTest(gquer, OA_index);
    if (m != null)
      {
      sendMax(m);
      }
    // fuer beschleunigung
    m = maxTestG.gLgsMaxTest(glangs, OA_index);
    if (m != null)
      {
      sendMax(m);
      }

    // fuer MAX
    if (gquer > oa_gquer_max)
      {
      oa_gquer_max = gquer;
      }
    if (glangs > oa_acc_max)
      {
      oa_acc_max = glangs;
      }
    // oa_brems_max starts at 0.01, so it only changes once a sample is lower. For example, glangs
    // -0.3 makes it -0.3.
    if (glangs < oa_brems_max)
      {
      oa_brems_max = glangs;
      }
    float glgsanz = Math.abs(glangs);
    if (glgsanz > oa_glangs_max)
      {
      oa_glangs_max = glgsanz;
      }
    }

  private void runTestRPM(float rpm, int OA_index)
    {
    Maxima m = maxTestRPM.rpmMaximaTest(rpm, OA_index);
    if (m != null)
      {
      sendMax(m);
      }

    // fuer MAX
    if (rpm > oa_rpm_max)
      {
      oa_rpm_max = rpm;
      }
    }

  private void runTestKMH(float kmh, int OA_index)
    {
    Maxima m = maxTestKMH.kmhMaxTest(kmh, OA_index);
    if (m != null)
      {
      sendMax(m);
      }

    // fuer MAX
    if (kmh > oa_speed_max)
      {
      oa_speed_max = kmh;
      }
    }

  private void runTestLeistung(float leistungPS, int OA_index)
    {
    Maxima m = maxTestLeistung.maxTestLeistung(leistungPS, OA_index);
    if (m != null)
      {
      sendMax(m);
      }

    // fuer MAX
    if (leistungPS > oa_leistungs_max)
      {
      oa_leistungs_max = leistungPS;
      }
    }

  /**
   * The call order decides the order in which maxima from the same sample land in the lists.
   */
  public void runTestOBD(float rpm, float kmh, float ps, int array_index)
    {
    runTestRPM(rpm, array_index);
    runTestKMH(kmh, array_index);
    runTestLeistung(ps, array_index);
    }

  public interface popUpDisplay
    {
    public void showPopUp(Maxima max);
    }

  }
