/*
 * Custom view that guides a two-step calibration from g-sensor values delivered through
 * onGValueChanged. Each sample first sets inRange for the current step, and in-range values go to
 * trackStability. That method restarts on any jump larger than tolerance; once the user has tapped
 * to start measuring, it counts stable samples until completeStep stores an offset. Step 1 stores
 * the longitudinal offset and moves on, and step 2 stores the transverse offset and finishes the
 * hosting activity. onDraw renders the step's instructions, a progress bar from holdCounter and
 * the range hint, and every sample or touch triggers a redraw.
 */
package com.valdatia.gservice.kalib;

import lifecycle.DataListener;
import app.sensor.CalibStrings;

import app.prefs.PrefRegistry;

import app.ui.DisplayInfo;
import app.ui.Toasts;
import app.ui.Typography;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class KalibView extends View implements DataListener {

    private final Paint backgroundPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint subTextPaint = new Paint();
    private final StaticLayout stepOneLayout, stepTwoLayout;
    private final String measuringText, doneText, abortText, tiltedText, levelText, touchHintText;
    /**
     * width and height are the display's long and short side, not the view's measured size; all
     * geometry below scales from them.
     */
    private final int width, height;
    private final Rect barRect;
    /**
     * Counts iterations for the hold (stable position) period in calibration steps.
     */
    private int holdCounter = -10;
    /**
     * NaN marks that no baseline sample exists yet; trackStability takes the next value as the
     * baseline.
     */
    private double lastValue = Double.NaN;
    private boolean measuring = false;
    private int step = 1;
    /**
     * Defines the threshold for detecting motion during a calibration step, preventing inaccurate calibrations when the
     * device is moved or tilted.
     */
    private double tolerance = 0.05;
    private boolean inRange = false;

    public KalibView(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = DisplayInfo.getLongSide();
        height = DisplayInfo.getShortSide();
        // The bar spans 20% to 80% of the width and 63% to 68% of the height; on a 1280x720
        // display that is left 256, top 453, right 1024, bottom 489.
        barRect = new Rect((int) (width * 0.2f), (int) (height * 0.63f), (int) (width * 0.8f),
                (int) (height * 0.68f));

        backgroundPaint.setColor(Color.BLACK);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);

        textPaint.setTextSize(height * 0.040f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(3f, 0f, 0f, 0xFF000000);

        textPaint.setTypeface(Typography.getDefaultTypeface());

        subTextPaint.setTextSize(height * 0.05f);
        subTextPaint.setColor(Color.LTGRAY);

        subTextPaint.setTypeface(Typography.getDefaultTypeface());

        TextPaint subPaint = new TextPaint(subTextPaint);
        stepOneLayout = new StaticLayout(context.getString(CalibStrings.calib_step1), subPaint, (int) (width * 0.85f),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        stepTwoLayout = new StaticLayout(context.getString(CalibStrings.calib_step2), subPaint, (int) (width * 0.85f),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        measuringText = context.getString(CalibStrings.calib_measuring);
        doneText = context.getString(CalibStrings.calib_done);
        abortText = context.getString(CalibStrings.calib_aborted);
        tiltedText = context.getString(CalibStrings.calib_tilted);
        levelText = context.getString(CalibStrings.calib_level);
        touchHintText = context.getString(CalibStrings.calib_touch_hint);
    }

    /**
     * Saves the calibration value of the corresponding step to the {@link PrefRegistry}.
     *
     * @param val calibration Value
     */
    private void completeStep(double val) {
        // measuring is cleared before reset so reset does not show the abort toast for a completed
        // step.
        measuring = false;
        reset();

        if (step == 1) {
            // The stored longitudinal offset is standard gravity minus the measured value; for
            // example, a reading of 9.9 stores about -0.093.
            PrefRegistry.GServicePrefs.calibrationLongitudinal.setValue((float) -val + 9.80665f);
            Toasts.showShortToast(getContext(), getContext().getString(CalibStrings.calib_step1_saved));
            step = 2;
            tolerance = 0.05;
        } else if (step == 2) {
            // Step 2 stores the negated lateral reading (0.12 becomes -0.12), shows a toast and
            // finishes the hosting activity, which requires the view's context to be an Activity.
            PrefRegistry.GServicePrefs.calibrationTransverse.setValue((float) -val);
            Toasts.showShortToast(getContext(), getContext().getString(CalibStrings.calib_step2_saved));
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Tracks whether the device is motionless.
     *
     * @param val calibration Value
     */
    private void trackStability(double val) {
        if (Double.isNaN(lastValue)) {
            lastValue = val;
            return;
        }

        if (Math.abs(val - lastValue) > tolerance) {
            // Any jump beyond tolerance drops the baseline and the counter and aborts a running
            // measurement.
            reset();
        } else {
            lastValue = val;
            // holdCounter only advances while measuring; starting at -10, it needs 211 consecutive
            // stable samples to exceed 200, and the bar in onDraw shows no fill until it passes 0.
            if (measuring && ++holdCounter > 200) {
                completeStep(val);
            }
        }
    }

    /**
     * Resets measurements/ value tracking.
     */
    public void reset() {
        if (measuring) {
            Toasts.showShortToast(getContext(), abortText);
        }
        measuring = false;
        lastValue = Double.NaN;
        holdCounter = -10;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.translate(width * 0.1f, height * 0.05f);
        if (step == 1) {
            stepOneLayout.draw(canvas);
        } else {
            stepTwoLayout.draw(canvas);
        }
        canvas.restore();

        // A counter of -10 is the idle state set by reset, drawn with a red frame and no fill.
        if (holdCounter == -10) {
            borderPaint.setColor(0xFFFF2020);
            canvas.drawRect(barRect, borderPaint);
            textPaint.setColor(0xFFFF2020);
            canvas.drawText(doneText, barRect.centerX(), barRect.bottom - textPaint.descent(), textPaint);
            if (!inRange) {
                textPaint.setColor(0xFFFF2020);
                canvas.drawText(levelText, barRect.centerX(), (barRect.top + textPaint.ascent()), textPaint);
            } else {
                textPaint.setColor(0xFF20FF20);
                canvas.drawText(tiltedText, barRect.centerX(), (barRect.top + textPaint.ascent()), textPaint);
            }
        } else {
            borderPaint.setColor(0xFF20FF20);
            canvas.drawRect(barRect, borderPaint);
            textPaint.setColor(0xFF20FF20);
            if (holdCounter > 0) {
                // The fill width is holdCounter/200 of the bar, so a counter of 100 fills half of
                // it.
                canvas.drawRect(barRect.left, barRect.top, barRect.left + barRect.width() * (holdCounter / 200f),
                        barRect.bottom, textPaint);
            }
            canvas.drawText(measuringText, barRect.centerX(), barRect.bottom - textPaint.descent(), textPaint);
            if (!inRange) {
                textPaint.setColor(0xFFFF2020);
                canvas.drawText(levelText, barRect.centerX(), (barRect.top + textPaint.ascent()), textPaint);
            } else {
                textPaint.setColor(0xFF20FF20);
                canvas.drawText(tiltedText, barRect.centerX(), (barRect.top + textPaint.ascent()), textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (measuring) {
                reset();
                // Returning false for the down event of a tap that cancels a measurement means the
                // rest of that gesture is not delivered here, so its up event cannot restart
                // measuring at once.
                return false;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Lifting the finger starts measuring only while the current step's range check holds;
            // otherwise a hint toast is shown.
            if (!inRange) {
                Toasts.showShortToast(getContext(), touchHintText);
            } else {
                measuring = true;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Receives the longitudinal and lateral sensor values.
     */
    @Override
    public void onGValueChanged(double longitudinalValue, double lateralValue) {
        if (step == 1) {
            // Step 1 needs at least 9 on the longitudinal axis, and only that axis is tracked.
            if (longitudinalValue < 9) {
                inRange = false;
                if (measuring)
                    reset();
            } else {
                inRange = true;
                trackStability(longitudinalValue);
            }
        } else if (step == 2) {
            // Step 2 needs both axes within plus or minus 1 and tracks the lateral value.
            if ((Math.abs(lateralValue) > 1) || (Math.abs(longitudinalValue) > 1)) {
                inRange = false;
                if (measuring)
                    reset();
            } else {
                inRange = true;
                trackStability(lateralValue);
            }
        }
        invalidate();
    }
}
