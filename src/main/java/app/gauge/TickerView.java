/*
 * Shows an integer as a horizontally scrolling row of numbers in a box right of screen center,
 * animating each change through ten timed steps. setValue cancels any running animation, snaps to
 * the previous target and starts a chain of Handler messages. Each message moves scrollOffset,
 * which is the shown value times ten, and posts the next until the step count runs out.
 * drawDigits, called per frame, reads scrollOffset to place and size the current, previous and
 * next numbers.
 */
package app.gauge;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;

public class TickerView extends GaugeBase {

    private final int digitSpacing;
    private final int tensSpacing;
    private final int textOffsetY;
    private final Rect bounds;
    private final Paint digitPaint;
    private final int centerX2;
    private int value = 0;

    public TickerView(int parentWidth, int parentHeight) {
        super(parentWidth, parentHeight);
        // Same box as BarGauge's bounds.
        bounds = new Rect((int) (centerX + screenWidth * 0.2100f), rectTop, screenWidth,
                labelY);
        textOffsetY = (int) (screenHeight * 0.025f);
        digitPaint = new Paint(titlePaint);
        digitPaint.setTextSize(screenHeight * 0.15f);
        digitSpacing = (int) (screenWidth * 0.005f);
        // Ten tenths of progress at digitSpacing each add up to one number's spacing, so a full
        // step slides the next number onto the center.
        tensSpacing = digitSpacing * 10;
        centerX2 = bounds.centerX();
        final int[] digitPaintColors = {0x00ffffff, 0xffffffff, 0xffffffff, 0x00ffffff};
        final float[] digitPaintColorOffsets = {0.0f, 0.4f, 0.6f, 1.0f};
        // The horizontal gradient has stops at 0, 40%, 60% and 100% of the box width, so the
        // digits' shading depends on their x position.
        digitPaint.setShader(new LinearGradient(bounds.left, 0.0f, bounds.right, 0.0f,
                digitPaintColors, digitPaintColorOffsets, Shader.TileMode.CLAMP));
    }

    public void drawDigits(Canvas canvas) {
        canvas.drawRect(bounds, shadowPaint);
        // tensDigit is the whole value being shown and onesDigit is the progress in tenths toward
        // the next one. Example: a scrollOffset of 34 shows 3 shifted 3 spacings left, with 4
        // coming in from the right.
        int tensDigit = scrollOffset / 10;
        int onesDigit = scrollOffset % 10;
        // A shown value of 0 draws a dash instead of numbers.
        if (tensDigit == 0) {
            digitPaint.setTextSize(screenHeight * 0.15f);
            canvas.drawText("-", centerX2, labelY - textOffsetY, digitPaint);
        } else {
            int digitsStartX = centerX2 - onesDigit * digitSpacing;
            if (tensDigit > 1) {
                // The previous number starts at the small size the next number has at progress 0
                // and shrinks further as progress grows.
                digitPaint.setTextSize(screenHeight * 0.045f * (1.0f - (10 - 10 + onesDigit) *
                        0.07f));
                canvas.drawText(Integer.toString(tensDigit - 1), digitsStartX - tensSpacing, labelY -
                        textOffsetY, digitPaint);
            }
            // The centered number shrinks by 7% per tenth of progress while the next number grows
            // toward full size, so at progress 9 they sit at 37% and 93%.
            digitPaint.setTextSize(screenHeight * 0.15f * (1.0f - onesDigit * 0.07f));
            canvas.drawText(Integer.toString(tensDigit), digitsStartX, labelY - textOffsetY,
                    digitPaint);
            digitPaint.setTextSize(screenHeight * 0.15f * (1.0f - (10 - onesDigit) * 0.07f));
            canvas.drawText(Integer.toString(tensDigit + 1), digitsStartX + tensSpacing, labelY -
                    textOffsetY, digitPaint);
        }
    }

    public void setValue(int newValue, float rate) {
        if (newValue != value) {
            // A change to 0 while rate is positive is ignored, and the old value stays shown.
            if (!((rate > 0.0f) && (newValue == 0))) {
                // A running chain is cut short and settled at its target before the new one starts.
                scrollHandler.removeCallbacksAndMessages(null);
                // Snapping to the previous target makes each animation start from a whole value.
                scrollOffset = value * 10;
                baseValue = value;
                value = newValue;
                // Scrolls by the difference from baseValue, which then updates when the animation
                // chain ends.
                scrollByTen(newValue - baseValue);
            }
        }
    }

    int baseValue = 0;
    int scrollOffset = 0;

    private void scrollByTen(int scrollStep) {
        sendScroll(scrollStep, 10);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * view, so every step runs on that thread.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int encodedStep = message.what;
            int steps = encodedStep & 255;
            // A clear bit 31 means a negative direction; the magnitude gets its sign back before
            // being added to scrollOffset.
            int sign = (-2147483648 & encodedStep) != 0 ? 1 : -1;
            int direction = sign * ((65280 & encodedStep) >> 8);
            scrollOffset += direction;
            // On the last step, baseValue becomes the whole value reached. For a change from 3 to
            // 5, ten steps of +2 carry scrollOffset from 30 to 50 and baseValue to 5.
            if (--steps == 0) {
                baseValue = scrollOffset / 10;
                return;
            } else {
                sendScroll(direction, steps);
            }
        }
    };

    void sendScroll(int direction, int steps) {
        // Message code: bit 31 set for a positive direction, bits 8-15 step size, bits 0-7 remaining steps
        int signBit = 0;
        if (direction > 0) {
            signBit = Integer.MIN_VALUE;
        } else {
            direction = -direction;
        }
        // The decoder keeps only bits 8-15 and 0-7, so the step size and the count round-trip only
        // from 0 to 255. Each step waits 30 ms, so ten steps take about 300 ms.
        int what = signBit | (direction << 8) | steps;
        scrollHandler.sendEmptyMessageDelayed(what, 30L);
    }
}
