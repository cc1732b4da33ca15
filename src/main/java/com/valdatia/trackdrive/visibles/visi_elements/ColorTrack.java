/*
 * Draws the track on the map as short line segments and finds the track point nearest a touch.
 * drawTrackRoutine projects the points, skips points off screen and records the visible stretches
 * in abschnitte. check_if_on_track searches only those stretches, so it needs a previous draw to
 * return a result. Colours come from the FarbSkala passed in, except in replay and segment mode.
 * The touch callbacks ignore every gesture.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;
import com.valdatia.trackdrive.ModeManager;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.TDMapView;
import com.valdatia.trackdrive.interfaces.IModes;

import java.util.ArrayList;

public class ColorTrack extends TD_TouchView implements IModes {
  /*
   * In abschnitte werden Start- und Endindex der auf dem Bildschirm sichtbaren
   * Streckenabschnitte gespeichert. Punkte ausserhalb des Bildschirms werden
   * uebersprungen, solange kein Abschnitt offen ist.
   */

  private final Point point = new Point();
  private final Point oldPoint = new Point();

  private int[] temp_abschnitt; // aktuell offener Abschnitt: [Anfang, Ende]
  private boolean abschnitt_offen = false;

  public ArrayList<int[]> abschnitte = new ArrayList<int[]>(16);
  private final FarbSkala mFarbSkala;

  public ColorTrack(FarbSkala fs) {
    mFarbSkala = fs;
  }

  /**
   * Each line joins oldPoint to the current point. Lines go into two Pictures, one coloured and
   * one black, and the black one is drawn first so the coloured lines lie on top. Fewer than two
   * points draws nothing.
   */
  private void drawTrackRoutine(Canvas canvas) {
    int wpSize = mTrack.getDrawSize();
    if (wpSize < 2)
      return;

    boolean log = false;

    int linien_gezeichnet = 0;

    abschnitte.clear();
    abschnitt_offen = false;

    boolean replaymode = false, segment = false;

    int finger1pos = finger1.getPos();
    int finger2pos = finger2.getPos();

    // In segment mode only the stretch between the two fingers is highlighted. The positions are
    // swapped if needed so that finger1pos <= finger2pos.
    if (ModeManager.isMode(REPLAYMODE)) {
      replaymode = true;
    } else if (ModeManager.isMode(FINGERMODE2)) {
      segment = true;
      // Fingerpositionen aufsteigend sortieren
      if (finger2pos < finger1pos) {
        finger2pos = finger1pos;
        finger1pos = finger2.getPos();
      }
    }

    Projection projection = mapView.getProjection();

    Res.TRACK_PAINT.setColor(mFarbSkala.getColor(mTrack, 0));

    // erster Punkt
    projection.toPixels(mTrack.data_geos[0], point);

    oldPoint.x = point.x;
    oldPoint.y = point.y;

    int done = 0;
    int nonvisi = 0;
    int nolen = 0;

    Picture color = new Picture();
    Canvas colorcanvas = color.beginRecording(Res.screenMaxX, Res.screenMaxY);

    Picture black = new Picture();
    Canvas blackcanvas = black.beginRecording(Res.screenMaxX, Res.screenMaxY);

    // Below zoom 17 the loop steps by 2^(17-zoom) points, so zoom 15 gives a step of 4. increment2
    // then becomes 4/5 = 0.8, so a point 100 px off screen skips 80 more points.
    int zoom = mapView.getZoomLevel();
    int temp = 17 - zoom;

    int increment = 1; // Schrittweite durch die Punkte, waechst unterhalb Zoom 17
    float increment2 = (float) Math.pow(2, temp);

    if (temp > 0) {
      increment = (int) increment2;
    }
    increment2 = increment2 / 5; // Faktor fuer das Ueberspringen von Punkten ausserhalb des Bildschirms

    boolean visi;
    visi = false;

    try {
      for (int i = 1; i < wpSize; i += increment) {
        done++;

        try {

          projection.toPixels(mTrack.data_geos[i], point);

          int off_by = offscreen();

          // An off-screen point is skipped while no stretch is open. If a stretch is open, it
          // closes at i and visi lets the line to this point still be drawn.
          if (off_by >= 0) {
            if (!abschnitt_offen) {
              nonvisi++;

              if (off_by > 5) {
                // je weiter ausserhalb, desto mehr Punkte ueberspringen
                int skip = (int) (off_by * increment2);

                i = i + skip;
              }
              continue;
            } else {
              abschnitt_ende(i);
              visi = true;
            }
          }
          // A point that projects onto the same pixel adds no line, and oldPoint stays where it
          // is.
          if (((oldPoint.x == point.x) && (oldPoint.y == point.y))) {
            nolen++;
            visi = false;
            continue;
          }
          // When a visible stretch starts, no line is drawn yet. oldPoint moves to the preceding
          // track point, so the next line starts just before the stretch.
          if ((!abschnitt_offen) && (!visi)) {
            // neuer sichtbarer Abschnitt beginnt beim vorigen Punkt
            abschnitt_anfang(i);
            projection.toPixels(mTrack.data_geos[i - 1], oldPoint);
            continue;
          }
          visi = false;
          if (segment) {
            if (i >= finger1pos && i <= finger2pos)
            {
              colorcanvas.drawLine(oldPoint.x, oldPoint.y, point.x, point.y, Res.TRACK_SEGMENT_COLOR);
              blackcanvas.drawLine(oldPoint.x, oldPoint.y, point.x, point.y, Res.TRACK_BLACK);

            } else {


              blackcanvas.drawLine(oldPoint.x, oldPoint.y, point.x, point.y, Res.TRACK_REPLAY_GRAY);
            }
          } else if ((replaymode == true) && (i > finger1pos)) {

            colorcanvas.drawLine(oldPoint.x, oldPoint.y, point.x, point.y, Res.TRACK_REPLAY_GRAY);
            blackcanvas.drawLine(oldPoint.x, oldPoint.y, point.x, point.y, Res.TRACK_BLACK);

          } else {


            // The colour of each line comes from the scale value at its end point i.
            Res.TRACK_PAINT.setColor(mFarbSkala.getColor(mTrack, i));
            colorcanvas.drawLine(oldPoint.x, oldPoint.y, point.x, point.y, Res.TRACK_PAINT);
            blackcanvas.drawLine(oldPoint.x, oldPoint.y, point.x, point.y, Res.TRACK_BLACK);
          }

          oldPoint.x = point.x;
          oldPoint.y = point.y;

          linien_gezeichnet++;
        } catch (Exception canvasJohnson) {
          break;
        }
      }
    } finally {
      // The finally block always ends both recordings. A stretch still open at the end is closed
      // at wpSize.
      color.endRecording();
      black.endRecording();
      if (abschnitt_offen) abschnitt_ende(wpSize); // letzten Abschnitt schliessen
    }

    if (log) {
      float div = wpSize;
      Log.d("test",
          "---------- Zoom: " + mapView.getZoomLevel() + "----------\n" +
              "Not visible: " + nonvisi + " (" + (int) (nonvisi * 100 / div) + "%)\n" +
              "Zero length: " + nolen + " (" + (int) (nolen * 100 / div) + "%) #" + abschnitte.size() + "\n" +
              "drawn:       " + linien_gezeichnet + " (" + (int) (linien_gezeichnet * 100 / div) + "%)\n" +
              "total: " + wpSize + " done: " + done);
    }


    canvas.drawPicture(black);
    canvas.drawPicture(color);
  }

  // Abstand des Punktes zum Bildschirmrand, -1 wenn sichtbar
  private int offscreen() {
    int off = -1;

    if (point.x < 0) {
      if (point.y < 0) {
        off = linksoben();
      } else if (point.y > Res.screenMaxY) {
        off = linksunten();
      } else off = Math.abs(point.x);
    } else if (point.x > Res.screenMaxX) {
      if (point.y < 0) {
        off = rechtsoben();
      } else if (point.y > Res.screenMaxY) {
        off = rechtsunten();
      } else off = (point.x - Res.screenMaxX);
    } else if (point.y < 0) {
      if (point.x < 0) {
        off = linksoben();
      } else if (point.x > Res.screenMaxX) {
        off = rechtsoben();
      } else off = Math.abs(point.y);
    } else if (point.y > Res.screenMaxY) {
      if (point.x < 0) {
        off = linksunten();
      } else if (point.x > Res.screenMaxX) {
        off = rechtsunten();
      } else off = (Math.abs(point.y - Res.screenMaxY));
    }
    return off;
  }

  private int linksoben() {
    return (int) Math.hypot(point.x, point.y);
  }

  private int rechtsoben() {
    return (int) Math.hypot(point.x - Res.screenMaxX, point.y);
  }

  private int linksunten() {
    return (int) Math.hypot(point.x, point.y - Res.screenMaxY);
  }

  private int rechtsunten() {
    return (int) Math.hypot(point.x - Res.screenMaxX, point.y - Res.screenMaxY);
  }

  private void abschnitt_anfang(int i) {
    abschnitt_offen = true;
    temp_abschnitt = new int[2];
    temp_abschnitt[0] = i;
  }

  private void abschnitt_ende(int i) {
    abschnitt_offen = false;
    temp_abschnitt[1] = i;
    abschnitte.add(temp_abschnitt);
  }

  /**
   * Returns the index of the sampled point nearest the touch, using the same step width as
   * drawing. Only points within Res.SCOPE_FANGBEREICH of the touch count. It returns -1 when there
   * is no track, no recorded stretch or no point in range.
   */
  public int check_if_on_track(float xTouch, float yTouch) {
    if (mTrack == null) return -1;

    double min_abstand = 2000d;
    int size = abschnitte.size();

    double eindeutigmaesserschon = Res.SCOPE_FANGBEREICH;


    final Projection projection = mapView.getProjection();
    GeoPoint touchedGP = projection.fromPixels((int) xTouch, (int) yTouch);

    double emip = mapView.getEmip();

    int temp = 17 - mapView.getZoomLevel(); // iteriert in Schritten von 2^(17-zoom)
    int increment = 1;
    if (temp > 0) increment = (int) Math.pow(2, temp);

    int i = 0;

    for (int i1 = 0; i1 < size; i1++) {
      int von = abschnitte.get(i1)[0];
      int bis = abschnitte.get(i1)[1] - 1;

      for (int pos = von; pos < bis; pos = pos + increment) {
        double abstand = TDMapView.geoDist(touchedGP, mTrack.data_geos[pos]) * emip;

        if (abstand > eindeutigmaesserschon) continue;

        // Because the comparison uses <=, a later point at the same distance replaces an earlier
        // one.
        if (abstand <= min_abstand) {
          min_abstand = abstand;
          i = pos;
        }


      }
    }


    if (min_abstand < eindeutigmaesserschon)
      return i;
    else return -1;
  }

  @Override
  public void drawself(Canvas canvas) {
    drawTrackRoutine(canvas);
  }

  @Override
  public boolean onDown(int xPos, int yPos) {
    return false;
  }

  @Override
  public void onMove(int xPos, int yPos) {
  }

  @Override
  public boolean onUp(int xPos, int yPos) {
    return false;
  }
}
