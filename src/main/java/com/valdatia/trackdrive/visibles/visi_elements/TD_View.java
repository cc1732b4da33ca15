package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;

import com.valdatia.basic.Typo;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.interfaces.IMapInfo;
import com.valdatia.trackdrive.track.FingerObject;
import com.valdatia.trackdrive.track.Track;

/**
 * Class, which can draw itself on a Canvas
 */
public abstract class TD_View {

  public static final String TAG = "TrackDrive";

  // Bildschirmgröße
  protected static int screenMaxX;
  protected static int screenMaxY;

  // genutzte Fingerobjekte
  protected static FingerObject finger1;
  protected static FingerObject finger2;

  // Infos über die Strecke
  protected static Track mTrack;

  // Infos über die Karte
  protected static IMapInfo mapView;

  // ref zum Hauptobjekt
  protected static TrackDrive mTrackDrive;

  // Texthöhen
  protected static float textsize_button;

  protected static float textsize_zoom_plus;

  protected static float textsize_zoom_minus;

  /**
   * Initialisierung der gemeinsamen Daten aller Views
   */
  public static void init(TrackDrive ddrObjekt, int maxX, int maxY, Track mtrack, IMapInfo mapview, FingerObject f1, FingerObject f2) {
    // These statics are shared by every view. Calling init again replaces them for all existing
    // views too, and it must come before any subclass is constructed.
    screenMaxX = maxX;
    screenMaxY = maxY;
    mTrack = mtrack;
    mapView = mapview;
    finger1 = f1;
    finger2 = f2;
    mTrackDrive = ddrObjekt;

    // Sizes come from screen fractions via Typo. Minus uses the largest (0.12) and the button text
    // the smallest (0.064).
    textsize_button = Typo.getTextSizePixel(0.064f);
    textsize_zoom_plus = Typo.getTextSizePixel(0.09f);
    textsize_zoom_minus = Typo.getTextSizePixel(0.12f);
  }

  public abstract void drawself(Canvas canvas);

}
