/*
 * Draws three stacked buttons at the left edge, zoom in, map-type switch and zoom out, and acts on
 * taps. onDown records which button was hit, onMove drops it once the finger leaves that button,
 * and onUp acts only on a button still recorded. The middle button cycles the map through
 * satellite, black and map, its label always naming the view the next tap selects.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.valdatia.basic.DDToast;
import com.valdatia.basic.Typo;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.interfaces.IZoomAction;

public class ZoomButtons extends TD_TouchView {

  // Map-Buttons
  private Rect touched_rect;

  private Drawable plusButtonDraw, minusButtonDraw, satButtonDraw;
  private Rect plusButton, minusButton, satButton;
  private Paint textpaint;
  /**
   * Moves text down by a third of the reference text size, since drawText puts the baseline, not
   * the centre, at the given y.
   */
  private float textYoffset;
  private String mapText;

  private IZoomAction zoomer;
  /**
   * View the next middle tap selects: 0 satellite, 1 black, 2 map.
   */
  private int mapSwitch = 0;

  public ZoomButtons(IZoomAction zoomer) {
    this.zoomer = zoomer;
    this.mapText = mTrackDrive.getString(R.string.map_bezeichnung_sat);

    int x = Res.screenMaxX;
    int y = Res.screenMaxY;

    plusButtonDraw = mTrackDrive.getResources().getDrawable(R.drawable.button_zoom);
    satButtonDraw = mTrackDrive.getResources().getDrawable(R.drawable.button_zoom);
    minusButtonDraw = mTrackDrive.getResources().getDrawable(R.drawable.button_zoom);

    // One column from 0.5 % to 12 % of the width, each button 16.5 % of the height tall with 1 %
    // gaps; on a 1000x600 screen plus spans y 117 to 216, sat 222 to 321, minus 327 to 426.
    this.plusButton = new Rect((int)(x * 0.005), (int)(y * 0.195f), (int)(x * 0.12), (int)(y * 0.360));
    this.satButton = new Rect((int)(x * 0.005), (int)(y * 0.370), (int)(x * 0.12), (int)(y * 0.535));
    this.minusButton = new Rect((int)(x * 0.005), (int)(y * 0.545), (int)(x * 0.12), (int)(y * 0.710));

    this.plusButtonDraw.setBounds(plusButton);
    this.satButtonDraw.setBounds(satButton);
    this.minusButtonDraw.setBounds(minusButton);

    textpaint = new Paint();
    textpaint.setColor(Color.WHITE);
    textpaint.setTypeface(Typo.getTypeface());
    textpaint.setTextAlign(Align.CENTER);
    textpaint.setAntiAlias(true);

    this.textYoffset = 0.33f * Res.BUTTON_TEXT_FINGERMODE.getTextSize();
  }

  /**
   * Setzt die View auf die Satellitenansicht
   */
  public void setToMap() {
    // Same effect as case 0 of switchMap, so the next middle tap selects black.
    mapView.map_sat();
    this.mapText = mTrackDrive.getString(R.string.map_bezeichnung_black);
    mapSwitch = 1;
  }

  /** Wechsel der Kartenansicht */
  private void switchMap() {
    switch (mapSwitch) {
    case 0:
      // => sat, nächste Ansicht schwarz
      mapView.map_sat();
      this.mapText = mTrackDrive.getString(R.string.map_bezeichnung_black);
      mapSwitch = 1;
      break;
    case 1:
      // => schwarz, nächste Ansicht karte
      mapView.map_black();
      mapSwitch = 2;
      this.mapText = mTrackDrive.getString(R.string.map_bezeichnung_karte);
      break;
    case 2:
      // => karte, nächste Ansicht sat
      mapView.map_karte();
      mapSwitch = 0;
      this.mapText = mTrackDrive.getString(R.string.map_bezeichnung_sat);
      break;
    default:
      break;
    }
  }

  @Override
  public void drawself(Canvas canvas) {
    plusButtonDraw.draw(canvas);
    textpaint.setTextSize(textsize_zoom_plus);
    // The larger single-character labels get 1.5 times the offset to sit centred.
    canvas.drawText("+", plusButton.centerX(), plusButton.centerY() + 1.5f * textYoffset, textpaint);

    satButtonDraw.draw(canvas);
    textpaint.setTextSize(textsize_button);
    canvas.drawText(mapText, satButton.centerX(), satButton.centerY() + textYoffset, textpaint);

    minusButtonDraw.draw(canvas);
    textpaint.setTextSize(textsize_zoom_minus);
    canvas.drawText("-", minusButton.centerX(), minusButton.centerY() + 1.5f * textYoffset, textpaint);
  }

  @Override
  public boolean onDown(int x, int y) {
    boolean b = false;
    if (plusButton.contains(x, y)) {
      this.touched_rect = plusButton;
      b = true;
    } else if (satButton.contains(x, y)) {
      this.touched_rect = satButton;
      b = true;
    } else if (minusButton.contains(x, y)) {
      this.touched_rect = minusButton;
      b = true;
    }
    return b;
  }

  @Override
  public void onMove(int x, int y) {
    // Leaving the button cancels the tap; moving back onto it does not restore it.
    if (this.touched_rect != null && !this.touched_rect.contains(x, y)) {
      this.touched_rect = null;
    }
  }

  @Override
  public boolean onUp(int x, int y) {
    // nur das auswerten was onDown() gematcht wurde
    boolean b = false;
    // Returns true for any recorded button, even when zooming is refused.
    if (touched_rect != null) {
      b = true;
      if (this.touched_rect == plusButton) {
        // Button +
        if (!TrackDrive.settings.isInternetOn()) {
          DDToast.smallT(mTrackDrive, mTrackDrive.getString(R.string.TD_no_zoom_ohne_internet));
        } else {
          // Auto zoom is switched off before the map zooms, and zoomer is told only after the zoom
          // call.
          TrackDrive.settings.autoZoomOff();
          mapView.saveZoomIn();
          zoomer.afterZoomAction();
        }
      } else if (this.touched_rect == satButton) {
        // Button sat
        this.switchMap();
      } else if (this.touched_rect == minusButton) {
        // Button -
        if (!TrackDrive.settings.isInternetOn()) {
          DDToast.smallT(mTrackDrive, mTrackDrive.getString(R.string.TD_no_zoom_ohne_internet));
        } else {
          TrackDrive.settings.autoZoomOff();
          mapView.saveZoomOut();
          zoomer.afterZoomAction();
        }
      }
    }
    return b;
  }
}
