/*
 * Builds and holds the view elements of the main screen, handing each one out through a getter for
 * drawing or touch handling. The constructor first fills the static data shared by all views
 * through TD_View.init, then creates the single views, then fills the two finger value bars
 * according to the car type of the track, and adds a replay view only for a loaded track. shutdown
 * releases the profile graph, the replay callback and the colour scale; checkPrefs rebuilds the
 * replay's max array when a replay exists.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.interfaces.IMapInfo;
import com.valdatia.trackdrive.interfaces.IZoomAction;
import com.valdatia.trackdrive.track.FingerObject;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.visibles.stats.StatsAnsicht;
import com.valdatia.trackdrive.visibles.visi_elements.profil.GraphView;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_RPM;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_gang;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_glangs;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_gquer;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_hoehe;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_leer;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_leistung;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_maxDrehMo;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_maxGlangs;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_maxGquer;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_maxLeistung;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_maxrpm;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_maxspeed;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_maxtext;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_moment;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_segmentDist;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_segmentZeit;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_speed;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_throttle;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Element_verbrauch;
import com.valdatia.trackdrive.visibles.visi_elements.werteleiste.Werteleiste;

/**
 * Sammlung der Views der Hauptansicht
 * 
 */
public class TDViewRepo {

  // 2 Finger-Werteleisten
  TD_TouchView fingerButtonLeiste_1, fingerButtonLeiste_2;

  // Werteleisten
  Werteleiste leiste_segment_pro, leiste_segment_uni_benz, leiste_segment_uni_diesel, leiste_pro, leiste_uni_benz, leiste_uni_diesel;
  // Kommunikation mit Zoom
  IZoomAction zoomer;

  // ------------ Alle Einzelviews -----------------
  TD_View noInet, beschreibung_ana, beschreibung_live, rec, marker, startZiel, scalebar, liveroute;
  /**
   * Views that take touch input; replay stays null unless the track was loaded at construction.
   */
  TD_TouchView fingerRep1, fingerRep2, zoombuttons, skala, colortrack, profile, offsets, replay;
  TD_View stats_xml_controlled_view;

  /**
   * maxX and maxY are the screen size passed on to every view; mtrack must carry a car, since its
   * type chooses the value bars.
   */
  public TDViewRepo(IZoomAction zoomer, TrackDrive ddrObjekt, IMapInfo navObjekt, FingerObject finger1, FingerObject finger2,
      Track mtrack, int maxX, int maxY) {

    // Must run before any view is built, because constructors such as ZoomButtons read the static
    // TrackDrive reference set here and drawself reads the text sizes computed here.
    TD_View.init(ddrObjekt, maxX, maxY, mtrack, navObjekt, finger1, finger2);

    /*
     * Alle Views
     */

    this.noInet = new NoInternet(ddrObjekt.getString(R.string.TD_noInetString));
    this.zoombuttons = new ZoomButtons(zoomer);
    this.skala = new FarbSkala();
    // The colour track is built on the same FarbSkala instance that skala holds, so skala has to
    // be created first.
    this.colortrack = new ColorTrack((FarbSkala) skala);
    this.fingerRep1 = new FingerVisiRep(finger1);
    this.fingerRep2 = new FingerVisiRep(finger2);
    // Two instances of one description view, one with the analysis-mode text and one with the
    // live-mode text.
    this.beschreibung_ana = new Beschreibung(ddrObjekt.getString(R.string.TD_Analysemode));
    this.beschreibung_live = new Beschreibung(ddrObjekt.getString(R.string.TD_Livemode));
    this.rec = new Rec();
    this.marker = new Marker();
    this.startZiel = new StartZielSymbole();
    this.scalebar = new ScaleBar();
    this.liveroute = new LiveRoute();
    this.offsets = new OffsetControl();
    this.profile = new GraphView();
    this.stats_xml_controlled_view = new StatsAnsicht();

    // -------------------- Wertelisten ------------------------------------
    // --------------------------------------------------------------------------------------------------------------
    switch (mtrack.car.getType()) {

    // PRO and UNI share one layout: bar 1 holds ten elements, bar 2 holds Element_maxtext, six max
    // elements, Element_leer and the two segment elements.
    case PRO:
    case UNI:

      this.fingerButtonLeiste_1 = new Werteleiste(new Element_speed(),
          new Element_RPM(),
          new Element_leistung(),
          new Element_moment(),
          new Element_gquer(),
          new Element_glangs(),
          new Element_throttle(),
          new Element_gang(),
          new Element_verbrauch(),
          new Element_hoehe());

      this.fingerButtonLeiste_2 = new Werteleiste(new Element_maxtext(),
          new Element_maxspeed(),
          new Element_maxrpm(),
          new Element_maxLeistung(),
          new Element_maxDrehMo(),
          new Element_maxGquer(),
          new Element_maxGlangs(),
          new Element_leer(),
          new Element_segmentZeit(),
          new Element_segmentDist());

      break;

    // GPS tracks get bars without Element_RPM, Element_leistung, Element_moment, Element_throttle,
    // Element_gang and Element_verbrauch; bar 2 holds Element_leer at two positions.
    case GPS:
      this.fingerButtonLeiste_1 = new Werteleiste(new Element_speed(),
          new Element_gquer(),
          new Element_glangs(),
          new Element_hoehe(),
          new Element_segmentZeit(),
          new Element_segmentDist());

      this.fingerButtonLeiste_2 = new Werteleiste(new Element_maxtext(),
          new Element_leer(),
          new Element_maxspeed(),
          new Element_maxGquer(),
          new Element_maxGlangs(),
          new Element_leer(),
          new Element_segmentZeit(),
          new Element_segmentDist());

      break;

    // Any other car type leaves both finger bars null, so their getters return null and the replay
    // below receives null.
    default:
      break;
    }

    // The replay is bound to bar 1; shutdown and checkPrefs check replay for null because it may
    // not exist.
    if (mtrack.isLoaded) this.replay = new ReplayTDView(fingerButtonLeiste_1);
  }

  // -------------------------------------------------
  public void shutdown() {
    /* Profiler herunterfahren */
    ((GraphView) profile).shutdown();

    /* Callback für Replay abmelden */
    if (this.replay != null) {
      ((ReplayTDView) replay).unregister();
    }

    ((FarbSkala) skala).close();
  }

  // -------------------------------------------------
  /**
   * Legt im Replay das Max-Array neu an
   */
  public void checkPrefs() {
    if (this.replay != null) {
      ((ReplayTDView) replay).createMaxArray();
    }
  }

  // -------------------------------------------------
  public TD_TouchView getFarbskala() {
    // Returned as TD_TouchView, so code needing FarbSkala methods must cast, as shutdown does.
    return this.skala;
  }

  public TD_TouchView getColorTrack() {
    return this.colortrack;
  }

  public TD_View getMarker() {
    return this.marker;
  }

  public TD_View getStartZiel() {
    return this.startZiel;
  }

  public TD_View getNoInet() {
    return this.noInet;
  }

  public TD_View getScalebar() {
    return this.scalebar;
  }

  /**
   * Bar 1 with the current values; null for car types other than PRO, UNI and GPS.
   */
  public TD_TouchView getFingerButtonLeisteSingle() {
    return this.fingerButtonLeiste_1;
  }

  /**
   * Bar 2 with the max and segment elements; null under the same condition as bar 1.
   */
  public TD_TouchView getFingerButtonLeisteSegment() {
    return this.fingerButtonLeiste_2;
  }

  public TD_TouchView getZoomButtons() {
    return this.zoombuttons;
  }

  public TD_TouchView getFinger1() {
    return this.fingerRep1;
  }

  public TD_TouchView getFinger2() {
    return this.fingerRep2;
  }

  public TD_TouchView getProfile() {
    return this.profile;
  }

  public TD_TouchView getOffset() {
    return this.offsets;
  }

  /**
   * Null when the track was not loaded at construction, so callers must check before drawing or
   * passing touches.
   */
  public TD_TouchView getReplay() {
    return this.replay;
  }

  public TD_View getLiveroute() {
    return this.liveroute;
  }

  public TD_View getBeschreibung_ana() {
    return this.beschreibung_ana;
  }

  public TD_View getBeschreibung_live() {
    return this.beschreibung_live;
  }

  public TD_View getRec() {
    return this.rec;
  }
}
