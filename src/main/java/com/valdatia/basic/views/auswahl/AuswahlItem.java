/*
 * A single tappable tile of a selection panel: a square icon with a wrapped caption beneath it,
 * drawn white normally and in the selected colour while pressed. The owning panel must call
 * setBounds first, because that call fetches the icon at the cell width and builds both text
 * layouts; until then draw does nothing. The panel forwards touches to onTouch, which tracks the
 * pressed state and, on release while pressed, plays a click sound and runs the listener.
 */
package com.valdatia.basic.views.auswahl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import app.cache.BitmapCache;
import app.ui.ColorIds;
import app.ui.SoundPlayer;
import app.ui.Typography;

public class AuswahlItem
{

  private Bitmap icon;
  private boolean pressed;
  private StaticLayout textLayout;
  private StaticLayout pressedTextLayout;
  private int width;
  private final int iconResId;

  private final View.OnClickListener clickListener;

  private Rect bounds = new Rect();

  private int iconX = 1;
  private int textY = 1;

  private final Resources resources;

  private CharSequence label;
  private final TextPaint textPaint;
  private final TextPaint pressedTextPaint;

  public AuswahlItem(Context context, int resId, CharSequence label, View.OnClickListener clickListener)
    {

      pressed = false;

      resources = context.getResources();
      this.clickListener = clickListener;
      iconResId = resId;
      this.label = label;

      Paint p = new Paint();
      p.setColor(Color.WHITE);
      p.setAntiAlias(true);
      p.setTextSize(Typography.scale(0.0423f));
      p.setTextAlign(Paint.Align.CENTER);

      Typeface typeface = Typography.getDefaultTypeface();
      p.setTypeface(typeface);

      textPaint = new TextPaint(p);

      p = new Paint(p);
      p.setColor(resources.getColor(ColorIds.selectedColor));
      pressedTextPaint = new TextPaint(p);
    }

  /**
   * Skipped until a label layout exists. The icon is drawn at the top of the bounds, and the
   * caption on a canvas shifted to the horizontal centre at textY, then restored.
   */
  void draw(Canvas c)
    {

      if (textLayout == null) return;

      c.drawBitmap(icon, iconX, bounds.top, null);

      c.save();
      c.translate(bounds.centerX(), textY);

      if (!pressed)
        textLayout.draw(c);
      else
        pressedTextLayout.draw(c);

      c.restore();
    }

  /**
   * DOWN and MOVE set pressed to whether the point lies inside the bounds, so dragging out cancels
   * the press; UP fires only if the last such event was inside. Other actions, including cancel,
   * leave pressed unchanged and return false.
   */
  boolean onTouch(MotionEvent e)
    {
      final int x = (int) e.getX();
      final int y = (int) e.getY();

      switch (e.getActionMasked())
      {
        case MotionEvent.ACTION_DOWN:
          if (bounds.contains(x, y))
          {
            pressed = true;
            return true;
          }

          pressed = false;
          return false;

        case MotionEvent.ACTION_MOVE:
          if (bounds.contains(x, y))
          {
            pressed = true;
            return true;
          }

          pressed = false;
          return false;

        case MotionEvent.ACTION_UP:
          if (pressed)
          {
            SoundPlayer.playClick();
            // No view is passed to the listener.
            clickListener.onClick(null);
            pressed = false;
            return true;
          }
          return false;

        default:
          return false;
      }
    }

  void setBounds(Rect b)
    {
      bounds = b;

      width = bounds.width();

      // The caption starts just below the square icon: with top 200 and width 100, textY is 305.
      textY = (int) (bounds.top + width * 1.05);

      icon = BitmapCache.getBitmap(resources, iconResId, width, width, true);
      iconX = bounds.centerX() - icon.getWidth() / 2;

      // setze neu falls label schon gesetzt
      if (label != null) setLabel(label);
    }

  public void setLabel(CharSequence label)
    {
      this.label = label;
      // The wrap width is 1.2 times the cell width, e.g. 120 px for a 100 px cell, so captions may
      // spread a little past the icon.
      textLayout = new StaticLayout(label, textPaint, (int) ((float) width * 1.2f), Layout.Alignment.ALIGN_NORMAL, 1.0f,
          1.0f, false);

      pressedTextLayout = new StaticLayout(label, pressedTextPaint, (int) ((float) width * 1.2f),
          Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
    }

}
