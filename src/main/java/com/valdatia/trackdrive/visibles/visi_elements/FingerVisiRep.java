/*
 * Draws a finger scope bitmap centred on its FingerObject and passes drags on to that object. A
 * press counts only if the object reports a hit. Each move shifts the scope, and onUp reports
 * whether the gesture stayed a tap.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;
import android.graphics.Point;

import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.FingerObject;

public class FingerVisiRep extends TD_TouchView {
  private boolean touched = false;
  private int xDown;
  private int yDown;

  FingerObject myFingerObj;

  public FingerVisiRep(FingerObject f) {
    myFingerObj = f;
  }

  @Override
  public void drawself(Canvas canvas) {

    Point p = myFingerObj.getDrawPoint();
    canvas.drawBitmap(Res.fingerScopeBMP, p.x - Res.fingerScopeBMP.getWidth() / 2.0f, p.y - Res.fingerScopeBMP.getHeight() / 2f, null);
  }

  @Override
  public boolean onDown(int xPos, int yPos) {

    if (myFingerObj.check_if_touched(xPos, yPos)) {
      touched = true;
    } else return false;

    xDown = xPos;
    yDown = yPos;
    return true;
  }

  @Override
  public void onMove(int xPos, int yPos) {
    // zu weite Bewegung gilt nicht mehr als Antippen
    if (touched) {
      // The distance is measured as x plus y movement, so moving 15 px right and 8 px down gives
      // 23, which is over 20 and ends the tap.
      if ((Math.abs(xPos - xDown) + Math.abs(yPos - yDown)) > 20) touched = false;
    }
    // The scope follows every move delivered here, whether or not the gesture is still a tap.
    myFingerObj.moveScope(xPos, yPos);
  }

  @Override
  public boolean onUp(int xPos, int yPos) {
    return touched;
  }

}
