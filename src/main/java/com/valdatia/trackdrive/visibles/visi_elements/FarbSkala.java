/*
 * Picks the track colour scale from the Farbwahl preference and lets the user change it. One
 * instance of each scale is built up front. The preference chooses the active one at construction
 * and again on every preference change. getColor and drawself hand off to the active scale. A
 * press and release on the drawn scale opens the colour choice menu. close must be called to
 * unregister the listener.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.content.Context;
import android.graphics.Canvas;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.commons.prefs.Prefs.TrackDrive.FarbwahlMgl;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung.FarbSkalaBase;
import com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung.Skala_RPM;
import com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung.Skala_gang;
import com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung.Skala_gas;
import com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung.Skala_glangs;
import com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung.Skala_gquer;
import com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung.Skala_kurven;
import com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung.Skala_leistung;
import com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung.Skala_speed;
import com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung.Skala_verbrauch;

public class FarbSkala extends TD_TouchView implements PrefKey.PrefChangedListener {

  private FarbSkalaBase mFarbSkala, mSkala_speed, mSkala_RPM, mSkala_gas, mSkala_leistung, mSkala_gquer,
      mSkala_verbrauch, mSkala_gang, mSkala_glangs, mSkala_kurven;

  private boolean touched = false;

  public FarbSkala() {
    mFarbSkala = mSkala_RPM;
    Context context = mTrackDrive.getApplicationContext();

    mSkala_RPM = new Skala_RPM(mTrack, context);
    mSkala_speed = new Skala_speed(mTrack, context);
    mSkala_gas = new Skala_gas(context);
    mSkala_leistung = new Skala_leistung(mTrack, context);
    mSkala_gquer = new Skala_gquer(context);
    mSkala_verbrauch = new Skala_verbrauch(context);
    mSkala_glangs = new Skala_glangs(context);
    mSkala_gang = new Skala_gang(context);
    mSkala_kurven = new Skala_kurven(context);
    mFarbSkala = mSkala_RPM;

    // The listener is registered here, so later changes to the preference switch the scale through
    // OnPrefChanged.
    Prefs.TrackDrive.Farbwahl.reg(this);

    int wert = Prefs.TrackDrive.Farbwahl.get();
    pref_farbwahl(wert);

    mFarbSkala.adjustMax();


  }

  public void close() {
    Prefs.TrackDrive.Farbwahl.unreg(this);
  }

  /**
   * The colour comes from whichever scale is active, so it changes as soon as the preference
   * changes.
   */
  public int getColor(Track track, int pos) {
    return mFarbSkala.getColor(track, pos);
  }

  void pref_farbwahl(int wert) {
    switch (wert) {
      case FarbwahlMgl.drosselklappe:
        switchSkalaTo(mSkala_gas);
        break;

      case FarbwahlMgl.drehzahl:
        switchSkalaTo(mSkala_RPM);
        break;

      case FarbwahlMgl.leistung:
        switchSkalaTo(mSkala_leistung);
        break;

      case FarbwahlMgl.querbeschleunigung:
        switchSkalaTo(mSkala_gquer);
        break;

      case FarbwahlMgl.verbrauch:
        switchSkalaTo(mSkala_verbrauch);
        break;

      case FarbwahlMgl.gang:
        switchSkalaTo(mSkala_gang);
        break;

      case FarbwahlMgl.laengsbeschleunigung:
        switchSkalaTo(mSkala_glangs);
        break;

      case FarbwahlMgl.kurven:
        switchSkalaTo(mSkala_kurven);
        break;

      // Any value not listed falls back to the speed scale.
      default:
        switchSkalaTo(mSkala_speed);
    }

  }

  @Override
  public void OnPrefChanged(PrefKey pref) {

    int wert = Prefs.TrackDrive.Farbwahl.get();
    pref_farbwahl(wert);
  }

  /**
   * adjustMax runs on every switch, so the newly active scale sets its range before it is drawn or
   * asked for colours.
   */
  private void switchSkalaTo(FarbSkalaBase sk) {
    mFarbSkala = sk;
    mFarbSkala.adjustMax();
  }

  @Override
  public void drawself(Canvas canvas) {
    mFarbSkala.drawSkala(canvas);
  }

  @Override
  public boolean onDown(int xPos, int yPos) {
    // The gesture is claimed only if it starts on the drawn scale.
    if (mFarbSkala.isClicked(xPos, yPos)) {
      touched = true;
      return true;
    } else return false;
  }

  @Override
  public void onMove(int xPos, int yPos) {
    // Leaving the scale cancels the tap, and moving back onto it does not restore it.
    if (touched && (!mFarbSkala.isClicked(xPos, yPos))) {
      touched = false;

    }
  }

  @Override
  public boolean onUp(int xPos, int yPos) {
    // The menu opens only when the press started on the scale, never left it, and ends on it.
    if (touched && mFarbSkala.isClicked(xPos, yPos)) {
      CustomMenuActivity.callMenu(mTrackDrive, R.xml.pref_td_farbwahl);
      return true;
    } else return false;
  }

}
