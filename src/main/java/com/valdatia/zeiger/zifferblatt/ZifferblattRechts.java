/*
 * A clock view for the right dial, with a settings button in the bottom-right corner. prepareStyle
 * builds the button from cached bitmaps scaled to the bounds width. drawForeground paints only
 * that button and does not call the superclass. createFace builds a ClockFace once style and
 * bounds exist, and subclasses override it to choose another face. A release over the button calls
 * settingsListener, so prepareStyle and setOnSettingsListener must both come before the first
 * touch.
 */
package com.valdatia.zeiger.zifferblatt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.cache.BitmapCache;
import app.clock.ButtonImage;
import app.clock.ClockFace;
import app.clock.ClockView;
import app.clock.FaceStyle;

import res.ResDrawables;

public class ZifferblattRechts extends ClockView {
    ButtonImage settingsButton;
    OnClickListener settingsListener;

    public ZifferblattRechts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawForeground(Canvas c) {

        settingsButton.draw(c);
    }

    @Override
    protected Point computeLabelPoint(FaceStyle style, Rect bounds) {
        // The label's y is 0.7 of centerY plus centerY times the shadow radius; for centerY 200
        // and radius 0.1 that is 140 + 20 = 160.
        return new Point(bounds.centerX(),
                (int) ((bounds.centerY() * 0.7f) + bounds.centerY() * style.getShadowRadius()));
    }

    @Override
    protected Point computeLowerPoint(FaceStyle style, Rect bounds) {
        // The lower point is simply the style's center point.
        return style.getCenterPoint(bounds);
    }

    @Override
    protected Bitmap createHandBitmap(FaceStyle style, Rect bounds) {
        return style.loadBrand(getContext(), (int) (bounds.width() * 0.93), (int) (bounds.width() * 0.93));
    }

    @Override
    protected Bitmap createDialBitmap(FaceStyle style, Rect bounds) {
        return style.loadDateWindow(getContext(), bounds.width(), bounds.width());
    }

    @Override
    protected void prepareStyle(FaceStyle style, Rect bounds) {
        int b = bounds.width();
        Bitmap buttonOverlay = BitmapCache.getBitmap(getResources(), ResDrawables.settingsButtonOverlay, b, b, true);
        Bitmap buttonBackground = BitmapCache.getBitmap(getResources(), ResDrawables.settingsButtonBackground, b, b, true);

        // The button is a square from 83% of the width to the edge; for width 400 it is
        // (332,332)-(400,400).
        int start = (int) (b * 0.83);
        settingsButton = new ButtonImage(buttonBackground, buttonOverlay, false, new Rect(start, start, b, b));
    }

    @Override
    protected void createFace() {
        // The face is left unchanged until both style and bounds are set.
        if (style != null && bounds != null) face = new ClockFace(getContext(), style, bounds, gauge, 90.0F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Every event in the button is consumed, but only ACTION_UP resets the button and calls
        // the listener. Unlike the left dial, no click sound plays here.
        if (settingsButton.pressAt(x, y)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                settingsButton.reset();
                settingsListener.onClick(this);
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * This must be set before a release on the button, or onTouchEvent throws a
     * NullPointerException.
     */
    public void setOnSettingsListener(OnClickListener settingsListener) {
        this.settingsListener = settingsListener;
    }
}
