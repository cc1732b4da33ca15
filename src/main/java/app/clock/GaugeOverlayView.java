/*
 * Base for clock faces that add a tappable text label and a corner button on top of what ClockView
 * draws. prepareStyle builds the button from two cached bitmaps sized to the face and asks the
 * subclass for the label's touch rectangle and anchor point. drawForeground paints the label white
 * or dark gray according to the inherited showUpperText flag, then draws the button. onTouchEvent
 * flips that flag on a release inside the label area and finishes the hosting Activity on a
 * release over the button, so prepareStyle has to run before the first draw or touch.
 */
package app.clock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.cache.BitmapCache;
import res.ResDrawables;
import res.Strings;
import app.ui.SoundPlayer;

/**
 * 指针钟基类：角落带一个可点击的图标，点击上文字可切换其颜色。
 */
public abstract class GaugeOverlayView extends ClockView {

    /** 子类在此填写钟面点击区域。 */
    protected abstract Rect touchArea(FaceStyle s, Rect r);

    /** 子类在此填写上文字锚点。 */
    protected abstract Point textAnchor(FaceStyle s, Rect r);

    private String fText;
    private ButtonImage button;
    private Rect fTouchA;
    private Point textLocL;

    public GaugeOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fText = context.getString(Strings.upperText);
    }

    @Override
    protected void drawForeground(Canvas c) {
        if (showUpperText) {
            upperPaint.setColor(Color.WHITE);
        } else {
            upperPaint.setColor(Color.DKGRAY);
        }
        c.drawText(fText, textLocL.x, textLocL.y, upperPaint);
        button.draw(c);
    }

    @Override
    protected void prepareStyle(FaceStyle s, Rect r) {
        // Both bitmaps are requested square at the face width l, and the button's hit box is the
        // bottom-left corner: l = 600 gives Rect(0, 498, 102, 600).
        int l = r.width();

        Bitmap bP = BitmapCache.getBitmap(getResources(), ResDrawables.buttonPressed,
                l, l, true);
        Bitmap bNP = BitmapCache.getBitmap(getResources(), ResDrawables.buttonNormal,
                l, l, true);

        // Um einfach den click abzufangen.
        button = new ButtonImage(bNP, bP, false, new Rect(0, (int) (l * 0.83), (int) (l * 0.17), l));

        fTouchA = touchArea(s, r);
        textLocL = textAnchor(s, r);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        // The label area is tested first, so a point inside both targets toggles the label. Every
        // action inside is consumed, which keeps the gesture here until ACTION_UP.
        if (fTouchA.contains(x, y)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                SoundPlayer.playClick();
                showUpperText = !showUpperText;
            }
            return true;
        } else if (button.pressAt(x, y)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                SoundPlayer.playClick();
                button.reset();
                ((Activity) getContext()).finish();
            }
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
