/*
 * Custom view that arranges selection items either in one centred row or in two equal rows, draws
 * a background bitmap sized to the panel behind them and forwards every touch to each item.
 * setOneRow or setTwoRows records the items and the mode, and layoutItems positions them once the
 * view's size is known, whether the items arrive before or after the first layout pass. After
 * items are placed, later layout passes return early, so positions and the background size stay as
 * first computed.
 */
package com.valdatia.basic.views.auswahl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.cache.BitmapCache;

public class AuswahlPanel extends View
{
  AuswahlItem[] items;

  int panelWidth = 0;
  int panelHeight = 0;

  int rowMode = 0;
  boolean laidOut = false;

  Bitmap background = null;
  int backgroundResId = 0;

  public AuswahlPanel(Context context, AttributeSet attrs)
    {
      super(context, attrs);
    }

  /**
   * Cells span the middle 90% of the width, starting 5% in; each box is a third of the panel
   * height wide and 0.45 of it tall. Example: width 1000, height 300, four items in one row give
   * cellWidth 225, centres at 162, 387, 612 and 837, and boxes 98 wide.
   */
  private void layoutItems()
    {
      laidOut = true;

      int height = (int) (0.45 * panelHeight);
      int imageWidth = (int) (0.33 * panelHeight);
      int width = (int) (panelWidth * 0.9);
      int offset = (int) (panelWidth * 0.05);

      if (rowMode == 1)
      {
        int cellWidth = width / items.length;
        offset = offset + cellWidth / 2;

        // 0.275 + 0.45 leaves equal margins above and below the single row.
        int verticalOffset = (int) (panelHeight * 0.275);

        for (int item = 0; item < items.length; item++)
        {
          int focusCenterX = offset + item * cellWidth;
          Rect bounds = new Rect(focusCenterX - (imageWidth / 2), verticalOffset, focusCenterX + (imageWidth / 2),
              verticalOffset + (height));
          items[item].setBounds(bounds);
        }
      }
      else
      {
        // The first half of the array goes in the top row and the second half directly beneath,
        // column by column; eight items give four columns.
        int cellWidth = width / (items.length / 2);
        offset = offset + cellWidth / 2;

        int verticalOffset1 = (int) (panelHeight * 0.025);
        // Rows start at 2.5% and 52.5% of the height, each 45% tall.
        int verticalOffset2 = (int) (panelHeight * 0.525);

        for (int item = 0; item < (items.length / 2); item++)
        {
          int focusCenterX = offset + item * cellWidth;

          Rect bounds = new Rect(focusCenterX - (imageWidth / 2), verticalOffset1, focusCenterX + (imageWidth / 2),
              verticalOffset1 + (height));
          items[item].setBounds(bounds);

          bounds = new Rect(focusCenterX - (imageWidth / 2), verticalOffset2, focusCenterX + (imageWidth / 2),
              verticalOffset2 + (height));
          items[item + items.length / 2].setBounds(bounds);
        }
      }
    }

  @Override
  public void onDraw(Canvas canvas)
    {
      if (items == null) return;

      if (background != null) canvas.drawBitmap(background, 0, 0, null);

      for (AuswahlItem item : items)
      {
        item.draw(canvas);
      }
    }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
      super.onLayout(changed, left, top, right, bottom);

      // rowMode stays 0 until items are set, so laidOut is still false then and the size is
      // measured again on the next pass.
      if (laidOut) return;

      panelWidth = Math.abs(right - left);
      panelHeight = Math.abs(bottom - top);

      if (rowMode > 0)
      {
        layoutItems();
      }

      if (background == null)
      background = BitmapCache.getBitmap(getResources(), backgroundResId, panelWidth, panelHeight, false);
    }

  @Override
  public boolean onTouchEvent(MotionEvent event)
    {
      // Every item sees the event, which is consumed if any item claims it. The view is redrawn
      // either way so that cleared pressed states show.
      boolean handled = false;
      for (AuswahlItem item : items)
      {
        if (item.onTouch(event))
        {
          handled = true;
        }
      }

      invalidate();
      return handled;
    }

  @Override
  public void setBackgroundResource(int resource)
    {
      // The view's own background is not set; the bitmap is kept here and drawn in onDraw.
      backgroundResId = resource;

      // can be called before layouting

      if (panelWidth > 0)
      background = BitmapCache.getBitmap(getResources(), backgroundResId, panelWidth, panelHeight, false);
    }

  public void setOneRow(AuswahlItem[] items)
    {
      if ((items == null) || (items.length < 1)) throw new IllegalArgumentException("");

      this.items = items;
      rowMode = 1;

      if (panelWidth > 0) layoutItems();
    }

  public void setTwoRows(AuswahlItem[] items)
    {
      // An even count is needed because each column holds one top and one bottom item; more than
      // eight is rejected.
      if ((items == null) || (items.length > 8) || (items.length < 1) || ((items.length % 2) != 0)) throw new IllegalArgumentException("");

      this.items = items;
      rowMode = 2;

      if (panelWidth > 0) layoutItems();
    }
}
