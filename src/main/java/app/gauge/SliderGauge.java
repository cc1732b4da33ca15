/*
 * Draws a centered horizontal slider that shows a signed value as a knob offset from the middle of
 * a track, with the magnitude printed above to one decimal and a G unit. The constructor derives
 * every vertical position from GaugeBase's labelY and screen sizes and sets up the gradients and
 * the knob bitmap. setValue stores the value. drawGauge, called per frame, paints the track, end
 * caps, center fill and knob in that order, so later parts cover earlier ones.
 */
package app.gauge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import app.application.BaseApplication;
import app.cache.BitmapCache;
import app.overlay.Colors;
import app.overlay.Drawables;

final class SliderGauge extends GaugeBase {

    private final float iconY;
    private final float barBottom;
    private final Rect bounds;
    private final float trackTop;
    private final float barTop;
    private final float knobY;
    private final Bitmap icon;
    private final int iconHalfWidth;
    private final Paint unitPaint;
    private final Paint barPaint;
    private final Paint centerPaint;
    private final float edgeInset;
    private final int valueScale;
    private int unitHalfWidth;
    private int knobRadius;
    private float value;

    public SliderGauge(int parentWidth, int parentHeight, Context context) {
        super(parentWidth, parentHeight);
        // The box spans 20% of the screen width on each side of center, from rectTop to labelY.
        bounds = new Rect((int) (centerX - screenWidth * 0.2f),
                rectTop,
                (int) (centerX + screenWidth * 0.2f),
                labelY);
        trackTop = labelY - screenHeight * 0.07f;
        // The track band runs from 5% to 3% of the height above labelY, and knobY sits in its
        // middle.
        barTop = labelY - screenHeight * 0.05f;
        knobY = labelY - screenHeight * 0.04f;
        // Raises the icon's top by half its size of 3% of the width, so the bitmap is vertically
        // centered on knobY.
        iconY = labelY - screenHeight * 0.04f - screenWidth * 0.015f;
        barBottom = labelY - screenHeight * 0.03f;
        knobRadius = (int) (screenWidth * 0.01f);
        Resources res = context.getResources();
        icon = BitmapCache.getBitmap(res,
                Drawables.sliderKnob,
                (int) (screenWidth * 0.03f),
                (int) (screenWidth * 0.03f),
                true);
        iconHalfWidth = icon.getWidth() / 2;
        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);
        centerPaint = new Paint(barPaint);
        Resources appResources = BaseApplication.getAppContext().getResources();
        int startColor = appResources.getColor(Colors.accent);
        int endColor = appResources.getColor(Colors.accentEnd);
        // Both gradients are vertical over the track band only, so the track and the accent parts
        // share the same shading direction.
        centerPaint.setShader(new LinearGradient(
                0, barTop,
                0, barBottom,
                startColor,
                endColor,
                Shader.TileMode.CLAMP));
        barPaint.setShader(new LinearGradient(
                0, barTop,
                0, barBottom,
                -4144960,
                -9408400,
                Shader.TileMode.CLAMP));
        edgeInset = screenWidth * 0.03f;
        // Pixels from center to either track end, so a value of 1 or -1 puts the knob at an end.
        // Example for a width of 1000: 500 - 300 - 30 = 170, and a value of 0.5 gives a knob
        // center of 585. Values are not clamped, so beyond ±1 the knob passes the end.
        valueScale = (int) (centerX - bounds.left - edgeInset);
        // Half the width of a three-character readout in the title paint, measured after super has
        // set its size; the unit text starts this far right of center.
        unitHalfWidth = (int) (titlePaint.measureText("0.0") / 2);
        unitPaint = new Paint(valuePaint);
        unitPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void drawGauge(Canvas canvas) {
        canvas.drawRect(bounds, shadowPaint);
        // Only the magnitude is printed; the sign shows in which side of center the knob lies on.
        canvas.drawText(oneDecimalFormat.format(Math.abs(value)), centerX,
                bounds.centerY(), titlePaint);
        canvas.drawText(" G", centerX + unitHalfWidth,
                bounds.centerY(), unitPaint);
        float knobCenter = centerX + value * valueScale;

        canvas.drawRect(bounds.left + edgeInset, barTop,
                bounds.right - edgeInset, barBottom,
                barPaint);
        // Circles at both track ends give the rectangle round end caps.
        canvas.drawCircle(bounds.left + edgeInset, knobY, knobRadius, barPaint);
        canvas.drawCircle(bounds.right - edgeInset, knobY, knobRadius, barPaint);

        canvas.drawCircle(centerX, knobY, knobRadius, centerPaint);
        // min and max order the edges so the fill from center to knob also works for negative
        // values.
        canvas.drawRect(Math.min(centerX, knobCenter), barTop, Math.max(centerX, knobCenter), barBottom,
                centerPaint);
        // Drawn last so the knob sits on top of the fill; iconHalfWidth centers it on knobCenter.
        canvas.drawBitmap(icon, knobCenter - iconHalfWidth, iconY, null);
    }

    public void setValue(float v) {
        value = v;
    }
}
