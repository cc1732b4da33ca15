/*
 * A gauge overlay view that adds a max-reset button on top of the dial. prepareStyle builds the
 * button from the style's bezel and face bitmaps, sized to the bounds width. drawForeground paints
 * the button after the superclass layer, and onTouchEvent sends a release over the button to the
 * registered listener. The remaining overrides place the label, lower point, text anchor and touch
 * area as fractions of the bounds. prepareStyle must run before the first draw or touch, because
 * maxButton is null until then.
 */
package com.valdatia.zeiger.powerdrive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.clock.ButtonImage;
import app.clock.FaceStyle;
import app.clock.GaugeOverlayView;
import app.ui.SoundPlayer;

public class PDZifferblattLinks extends GaugeOverlayView {
    ButtonImage maxButton;
    OnClickListener maxResetListener;

    public PDZifferblattLinks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawForeground(Canvas c) {
        super.drawForeground(c);
        maxButton.draw(c);
    }

    @Override
    protected Point computeLabelPoint(FaceStyle style, Rect bounds) {
        // The label's y is 0.48 of centerY plus centerY scaled by the style's shadow radius; for
        // centerY 200 and radius 0.1 that is 96 + 20 = 116.
        return new Point(bounds.centerX(),
                (int) ((bounds.centerY() * 0.48f) + bounds.centerY() * style.getShadowRadius()));
    }

    @Override
    protected Point computeLowerPoint(FaceStyle style, Rect bounds) {
        return new Point((int) (bounds.centerX() * 1.35f), (int) (bounds.centerY() * 1.475f));
    }

    @Override
    protected Bitmap createHandBitmap(FaceStyle style, Rect bounds) {
        return style.loadBrand(getContext(), (int) (bounds.width() * 0.93), (int) (bounds.width() * 0.93));
    }

    @Override
    protected Bitmap createDialBitmap(FaceStyle style, Rect bounds) {
        return style.loadSubdial(getContext(), bounds.width(), bounds.width());
    }

    @Override
    protected void prepareStyle(FaceStyle style, Rect bounds) {
        super.prepareStyle(style, bounds);
        int b = bounds.width();
        Bitmap buttonOverlay = style.loadBezel(getContext(), b, b);
        Bitmap buttonBackground = style.loadFaceBitmap(getContext(), b, b);
        // The button spans the middle half horizontally and the bottom 18% vertically; for width
        // 400 it is (100,328)-(300,400).
        maxButton = new ButtonImage(buttonBackground, buttonOverlay, true, new Rect((int) (b * 0.25), (int) (b * 0.82),
                (int) (b * 0.75), b));
    }

    @Override
    protected Point textAnchor(FaceStyle style, Rect bounds) {
        return new Point((int) (bounds.centerX() * 0.73f), (int) (bounds.centerX() * 1.475f));
    }

    @Override
    protected Rect touchArea(FaceStyle style, Rect bounds) {
        int b = bounds.width();
        // For width 400 the touch area is (116,252)-(280,308).
        return new Rect((int) (b * 0.29), (int) (b * 0.63), (int) (b * 0.7), (int) (b * 0.77));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Every event of a gesture that lands on the button is consumed, but only ACTION_UP acts:
        // it plays the click, clears the pressed state and calls the listener.
        // setOnMaxResetListener must therefore have been called first, or the release throws a
        // NullPointerException.
        if (maxButton.pressAt(x, y)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                SoundPlayer.playClick();
                maxButton.reset();
                maxResetListener.onClick(this);
            }
            return true;
        }

        // Touches outside the button fall through to the superclass handling.
        return super.onTouchEvent(event);
    }

    public void setOnMaxResetListener(OnClickListener maxResetListener) {
        this.maxResetListener = maxResetListener;
    }
}
