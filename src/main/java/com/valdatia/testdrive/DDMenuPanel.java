/*
 * Draws a grid of icon buttons in two rows and three columns, with centred labels, all sized from
 * the display's long and short side. Taps are reported by index 0 to 5, running along the top row
 * from left to right and then along the bottom row. A down event inside a button stores its index,
 * and that label is redrawn over in the accent colour. The up event passes the hit index to the
 * listener and clears the highlight. pressed, pressedIndex and listener are static, so every
 * instance shares one highlight state and one listener.
 */
package com.valdatia.testdrive;

import measure.DrawableIds;
import app.measure.StringIds;
import app.measure.ColorIds;

import app.application.BaseApplication;

import app.cache.BitmapCache;

import app.ui.DisplayInfo;
import app.ui.Typography;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DDMenuPanel extends View {
    private static boolean pressed;
    private static int pressedIndex;
    private static OnSelectListener listener;
    /**
     * bitmaps is indexed by row and column, while iconIds, labels and buttonRects use the flat
     * index 3*row+col.
     */
    public Bitmap[][] bitmaps = new Bitmap[2][3];
    public int[] iconIds = new int[6];
    public String[] labels;
    private final float topMargin;
    private final float leftMargin;
    private final float iconSize;
    private final float iconWidth;
    private final float textBaseline;
    private final float textOffsetX;
    private final float textSize;
    private final float columnSpacing;
    private final float rowSpacing;
    private Rect[] buttonRects;
    // Paint für den Text
    private Paint blackPaint, whitePaint, redPaint, accentPaint;
    private int screenWidth = 0;
    private int screenHeight = 0;

    public DDMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        buttonRects = new Rect[6];
        labels = new String[6];

        // Paint für den Text
        blackPaint = new Paint();
        whitePaint = new Paint();
        redPaint = new Paint();
        accentPaint = new Paint();

        // die Auflösung
        screenWidth = DisplayInfo.getLongSide();
        screenHeight = DisplayInfo.getShortSide();

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Offsets
        topMargin = (float) (screenHeight - screenHeight * 0.962);
        // leftMargin comes out as 8% of the width and topMargin as 3.8% of the height; on 1280x720
        // they are 102.4 and 27.36.
        leftMargin = (float) (screenWidth - screenWidth * 0.92);

        iconSize = (float) (screenHeight * 0.25);
        iconWidth = iconSize;
        // Labels sit just under the icons; on 1280x720 the icon is 180 square and the baseline
        // lands at 27.36 + 180 + 20.16 = 227.52.
        textBaseline = (float) (topMargin + iconWidth + (screenHeight * 0.028));
        textOffsetX = (float) (leftMargin + (screenWidth * 0.027));

        textSize = (float) (screenHeight * 0.0423);

        // Position für Icons und text festlegen
        columnSpacing = (float) (screenWidth * 0.35);
        // Rows are one icon plus 10% of the height apart (252 on 1280x720), and columns are 35% of
        // the width apart (448).
        rowSpacing = (float) (screenHeight * 0.1) + iconWidth;

        blackPaint.setColor(Color.BLACK);
        redPaint.setColor(Color.RED);
        whitePaint.setColor(Color.WHITE);

        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setAntiAlias(true);
        whitePaint.setTextSize(Typography.scale(0.0423f));

        // Get a font directly
        whitePaint.setTypeface(Typography.getDefaultTypeface());

        accentPaint.setColor(getResources().getColor(ColorIds.accent));
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setAntiAlias(true);
        accentPaint.setTextSize(Typography.scale(0.0423f));
        accentPaint.setTextAlign(Paint.Align.CENTER);
        accentPaint.setTypeface(Typography.getDefaultTypeface());

        // Centre alignment is what lets onDraw pass the icon's horizontal midpoint as each label's
        // x coordinate.
        whitePaint.setTextAlign(Paint.Align.CENTER);

        // Icons einsetzen
        iconIds[0] = DrawableIds.ic_menu_top_left;
        iconIds[1] = DrawableIds.ic_menu_top_center;
        iconIds[2] = DrawableIds.ic_menu_top_right;
        iconIds[3] = DrawableIds.ic_menu_bottom_left;
        iconIds[4] = DrawableIds.ic_menu_bottom_center;
        iconIds[5] = DrawableIds.ic_menu_bottom_right;

        // Label einsetzen via StringIds
        labels[0] = context.getString(StringIds.menu_top_left);
        labels[1] = context.getString(StringIds.menu_top_center);
        labels[2] = context.getString(StringIds.menu_top_right);
        labels[3] = context.getString(StringIds.menu_bottom_left);
        labels[4] = context.getString(StringIds.menu_bottom_center);
        labels[5] = context.getString(StringIds.menu_bottom_right);

        // Initialisieren der Bitmaps und Buttonflächen
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                // row + row*2 + col equals 3*row + col; for example, row 1 and column 2 give 5.
                int index = row + (row * 2) + col;

                // The hit area is as wide as the icon and runs from the icon's top to the label
                // baseline, so label text wider than the icon lies partly outside it.
                buttonRects[index] = new Rect((int) (leftMargin + col * columnSpacing),
                        (int) (topMargin + row * rowSpacing), (int) (leftMargin + iconWidth + col * columnSpacing),
                        (int) (textBaseline + row * rowSpacing));

                // Bitmaps are fetched once here at iconWidth by iconSize and reused on every draw.
                bitmaps[row][col] = BitmapCache
                        .getBitmap(getResources(), iconIds[index], (int) (iconWidth), (int) (iconSize), true);
            }
        }
    }

    /**
     * This static setter makes the listener apply to every DDMenuPanel.
     */
    public static void setListener(OnSelectListener listener) {
        DDMenuPanel.listener = listener;
    }

    /**
     * Although it is an instance method, it clears the shared static listener for all panels.
     */
    public void clearListener() {
        listener = null;
    }

    @Override
    public void onDraw(Canvas canvas) {

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                canvas.drawBitmap(bitmaps[row][col], leftMargin + col * columnSpacing, topMargin + row * rowSpacing,
                        null);

                // (2*leftMargin + iconWidth)/2 is leftMargin + iconWidth/2, the icon's centre,
                // which is 192.4 for the first column on 1280x720.
                canvas.drawText(labels[row + (row * 2) + col], (leftMargin * 2 + iconWidth) / 2 + col * columnSpacing,
                        textBaseline + row * rowSpacing, whitePaint);

            }
        }

        // Overlay Text über dem gedrückten Eintrag
        if (pressed) {

            // The accent label is drawn on top of the white one at the same position; an index
            // outside 0 to 5, such as the -1 set after an up event, matches no case and draws
            // nothing.
            switch (pressedIndex) {
                case 0:
                    canvas.drawText(labels[0], (leftMargin * 2 + iconWidth) / 2, textBaseline, accentPaint);

                    break;

                case 1:
                    canvas.drawText(labels[1], (leftMargin * 2 + iconWidth) / 2 + columnSpacing, textBaseline,
                            accentPaint);

                    break;

                case 2:
                    canvas.drawText(labels[2], (leftMargin * 2 + iconWidth) / 2 + columnSpacing * 2, textBaseline,
                            accentPaint);

                    break;

                case 3:
                    canvas.drawText(labels[3], (leftMargin * 2 + iconWidth) / 2, textBaseline + rowSpacing, accentPaint);

                    break;

                case 4:
                    canvas.drawText(labels[4], (leftMargin * 2 + iconWidth) / 2 + columnSpacing,
                            textBaseline + rowSpacing, accentPaint);

                    break;

                case 5:
                    canvas.drawText(labels[5], (leftMargin * 2 + iconWidth) / 2 + columnSpacing * 2,
                            textBaseline + rowSpacing, accentPaint);

                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int selectedIndex = -1;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Every rectangle is tested, and selectedIndex stays -1 when the touch misses all of
            // them, in which case no listener call is made.
            for (int i = 0; i < buttonRects.length; i++) {
                if (buttonRects[i].contains(x, y)) {
                    selectedIndex = i;
                }
            }

            // The switch passes on the same index it matched, so onSelect only ever receives 0 to
            // 5.
            if (listener != null) {
                switch (selectedIndex) {
                    case 0:
                        listener.onSelect(0);
                        break;

                    case 1:
                        listener.onSelect(1);
                        break;

                    case 2:
                        listener.onSelect(2);
                        break;

                    case 3:
                        listener.onSelect(3);
                        break;

                    case 4:
                        listener.onSelect(4);
                        break;

                    case 5:
                        listener.onSelect(5);
                        break;
                }
            }
            // The highlight is cleared whether or not the up event hit a button and whether or not
            // a listener is set.
            pressed = false;
            pressedIndex = -1;
            invalidate();
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            for (int i = 0; i < buttonRects.length; i++) {
                if (buttonRects[i].contains(x, y)) {
                    selectedIndex = i;
                }
            }
            // pressedIndex only changes when the app context exists and the touch hit a button;
            // otherwise it keeps its previous value while pressed still becomes true.
            if (BaseApplication.getAppContext() != null) {

                switch (selectedIndex) {
                    case 0:
                        pressedIndex = 0;
                        break;

                    case 1:
                        pressedIndex = 1;
                        break;

                    case 2:
                        pressedIndex = 2;
                        break;

                    case 3:
                        pressedIndex = 3;
                        break;

                    case 4:
                        pressedIndex = 4;
                        break;

                    case 5:
                        pressedIndex = 5;
                        break;
                }
            }

            pressed = true;
            invalidate();

            return true;
        }
        // All other actions are consumed too, which keeps the view receiving the whole gesture up
        // to the up event.
        return true;
    }

    public interface OnSelectListener {
        public void onSelect(int id);
    }
}
