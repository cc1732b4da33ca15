/*
 * Adds a max-reset button and a mute toggle to the dial overlay, in a strip along the bottom of
 * the dial. prepareStyle loads the button images from the face style and lays them out as
 * fractions of the dial width, and drawForeground paints them over the inherited foreground.
 * onTouchEvent routes touches on the buttons to listeners registered through the two setters. The
 * buttons exist only after prepareStyle has run, and both listeners must be set before a release
 * lands on a button.
 */
package com.valdatia.zeiger.gdrive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.clock.ButtonImage;
import app.clock.FaceStyle;
import app.clock.GaugeOverlayView;
import app.clock.ToggleImage;
import app.ui.SoundPlayer;

import app.prefs.PrefRegistry;

public class GDZifferblattLinks extends GaugeOverlayView {

    /**
     * Its image shows sound on or off; the starting state follows the speech preference.
     */
    ToggleImage muteButton;
    ButtonImage maxResetButton;

    View.OnClickListener maxResetListener;
    View.OnClickListener muteListener;

    public GDZifferblattLinks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawForeground(Canvas canvas) {
        super.drawForeground(canvas);
        maxResetButton.draw(canvas);
        muteButton.draw(canvas);
    }

    @Override
    protected Point computeLabelPoint(FaceStyle face, Rect b) {
        // The vertical position grows with the face's shadow radius: centre Y times 0.48, plus
        // centre Y times that radius.
        return new Point(
                b.centerX(),
                (int) (b.centerY() * 0.48f + b.centerY() * face.getShadowRadius()));
    }

    @Override
    protected Point computeLowerPoint(FaceStyle face, Rect b) {
        return new Point(
                (int) (b.centerX() * 1.35f),
                (int) (b.centerY() * 1.475f));
    }

    @Override
    protected Bitmap createHandBitmap(FaceStyle face, Rect b) {
        // Square bitmap at 93% of the dial width.
        return face.loadBrand(getContext(),
                (int) (b.width() * 0.93), (int) (b.width() * 0.93));
    }

    @Override
    protected Bitmap createDialBitmap(FaceStyle face, Rect b) {
        return face.loadSubdial(getContext(), b.width(), b.width());
    }

    @Override
    protected void prepareStyle(FaceStyle face, Rect b) {
        super.prepareStyle(face, b);
        int sizeX = b.width();
        // The height is also taken from the width, so the whole layout assumes a square dial.
        int sizeY = b.width();

        /*
            Load Bitmaps
         */
        Bitmap crownBmp = face.loadCrown(getContext(), sizeX, sizeY);
        Bitmap dotImage = face.loadHourHand(getContext(), sizeX, sizeY);

        /*
            Initialize max reset button
         */
        int left = (int) (0.25d * sizeX);
        // With a width of 400, the max-reset button covers (100, 328) to (200, 400), and the mute
        // button beside it covers (200, 328) to (300, 400).
        int middle = (int) (0.50d * sizeX);
        int top = (int) (0.82d * sizeX);
        int bottom = sizeY;
        maxResetButton = new ButtonImage(
                dotImage, crownBmp,
                true,
                new Rect(left, top, middle, bottom));

        /*
            Load Bitmaps for mute/unmute button
         */
        Bitmap sounds = face.loadSecondHand(getContext(), sizeX, sizeY);
        Bitmap noSounds = face.loadMinuteHand(getContext(), sizeX, sizeY);

        /*
            Initialize button based on loaded images and positions
         */
        muteButton = new ToggleImage(
                sounds, noSounds,
                new Rect(middle, top, (int)(.75d*sizeX), bottom));

        /*
            Selects icon based on saved mute/unmuted settings
         */
        if (!PrefRegistry.GeneralPrefs.speechCheckbox.getValue()) {
            muteButton.selectOffBitmap();
        }

    }

    @Override
    protected Point textAnchor(FaceStyle face, Rect b) {
        // Both coordinates are derived from centerX, the vertical one as centerX times 1.475.
        return new Point((int) (b.centerX() * 0.73f), (int) (b.centerX() * 1.475f));
    }

    @Override
    protected Rect touchArea(FaceStyle face, Rect b) {
        int size = b.width();
        // The region spans 29% to 70% of the width horizontally and 63% to 77% of the width
        // vertically.
        return new Rect((int) (0.29d * size), (int) (0.63d * size),
                (int) (.7d * size), (int) (.77d * size));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Any event that hits a button is consumed, so the inherited dial handling never sees it.
        // The click sound, button reset and listener call happen only on release. Max reset is
        // tested first.
        if (maxResetButton != null && maxResetButton.pressAt(x, y)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                SoundPlayer.playClick();
                maxResetButton.reset();
                maxResetListener.onClick(this);
            }
            return true;
        } else if (muteButton != null && muteButton.pressAt(x, y)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                SoundPlayer.playClick();
                muteButton.reset();
                muteListener.onClick(this);
            }
            return true;
        }

        // Touches outside both buttons fall through to the inherited dial handling.
        return super.onTouchEvent(event);
    }

    public void setOnMaxResetListener(View.OnClickListener maxResetHandler) {
        this.maxResetListener = maxResetHandler;
    }

    public void setOnMuteListener(View.OnClickListener muteHandler) { this.muteListener = muteHandler; }
}
