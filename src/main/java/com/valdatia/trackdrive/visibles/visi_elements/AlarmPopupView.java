/*
 * Draws a full-screen alarm overlay that shows a large value, its unit and a description. The
 * constructor sizes every text from the screen height and fixes the positions. setText stores the
 * strings and recomputes where value and unit meet, and drawself uses that position on the next
 * draw.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.valdatia.basic.Typo;
import com.valdatia.trackdrive.R;

public class AlarmPopupView extends TD_View {

  private Paint bgPaint = new Paint();


  private String wert = "", einheit = "", bezeichnung = "";
  private Paint paintTextWert, paintTextEinheit, paintTextBezeichnung;
  private int xTextOben, xTextUnten, yTextOben, yTextUnten;
  private final float xOffset;

  private final Drawable db;

  public AlarmPopupView() {

    bgPaint.setColor(0xff000000);
    // Black at alpha 221 of 255 darkens the map underneath but leaves it faintly visible.
    bgPaint.setAlpha(221);

    paintTextWert = new Paint();
    paintTextWert.setFakeBoldText(true);
    paintTextWert.setAntiAlias(true);
    paintTextWert.setColor(0xffffffff);
    paintTextWert.setTypeface(Typo.getTypeface());
    // Text sizes are fractions of the screen height: 19% for the value, 10% for the unit and 7%
    // for the description.
    paintTextWert.setTextSize(screenMaxY * 0.19f);
    paintTextWert.setTextAlign(Paint.Align.RIGHT);

    paintTextEinheit = new Paint(paintTextWert);
    paintTextEinheit.setTextSize(screenMaxY * 0.1f);
    paintTextEinheit.setTextAlign(Paint.Align.LEFT);

    paintTextBezeichnung = new Paint(paintTextWert);
    paintTextBezeichnung.setTextSize(screenMaxY * 0.07f);

    paintTextBezeichnung.setTextAlign(Paint.Align.CENTER);

    xTextOben = screenMaxX / 2;
    xTextUnten = screenMaxX / 2;

    yTextOben = (int) (screenMaxY * 0.49f);
    yTextUnten = (int) (screenMaxY * 0.58f);

    // Half a percent of the width on each side of xTextOben leaves a gap between the right-aligned
    // value and the left-aligned unit.
    xOffset = screenMaxX * 0.005f;


    db = mTrackDrive.getResources().getDrawable(R.drawable.max_overlay);
    // The overlay graphic covers the middle half of the screen height, from 25% to 75%.
    db.setBounds(0, (int) (screenMaxY * 0.25f), screenMaxX, (int) (screenMaxY * 0.75f));

  }

  @Override
  public void drawself(Canvas canvas) {
    canvas.drawPaint(bgPaint);
    db.draw(canvas);

    canvas.drawText(wert, xTextOben - xOffset, yTextOben, paintTextWert);
    canvas.drawText(einheit, xTextOben + xOffset, yTextOben, paintTextEinheit);
    canvas.drawText(bezeichnung, xTextUnten, yTextUnten, paintTextBezeichnung);
  }

  public void setText(String wert, String einheit, String bezeichnung) {

    this.wert = wert;
    this.einheit = einheit;
    this.bezeichnung = bezeichnung;

    float length_w = paintTextWert.measureText(wert);
    float length_e = paintTextEinheit.measureText(einheit);

    // Both branches reduce to screenMaxX/2 + (length_w - length_e)/2. With a width of 800, a 200
    // px value and a 100 px unit this gives 450, so the pair spans 250 to 550 and is centred on
    // 400.
    float length_gesamt = length_w + length_e;

    // Wert und Einheit zusammen horizontal zentrieren
    if (length_w > length_gesamt / 2) {
      xTextOben = (int) (screenMaxX / 2 + (length_w - length_gesamt / 2));
    } else {
      xTextOben = (int) (screenMaxX / 2 - (length_e - length_gesamt / 2));
    }
  }

}
