/*
 * Dial view that learns an averaged ratio for one gear and shows its progress. processSample feeds
 * each speed/rpm pair to a RatioAverager. While results stay below the gear's threshold and within
 * 3 % of each other, the Handler runs a timed chain: one second of stability starts recording,
 * three seconds of recording store the mean in the shared thresholds array and switch to the
 * highlighted bitmap, and one more second sets cooldownDone, after which processSample can return
 * 1. start must run first to set active and the threshold.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.application.BaseApplication;
import app.ui.SoundPlayer;
import app.ui.Typography;
import com.valdatia.cardataservice.auto_erkenn.RatioAverager;

public class GearIndicatorView extends BaseDialView {

    Bitmap normalBitmap;
    Bitmap highlightBitmap;
    Paint textPaint;
    Bitmap currentBitmap;
    String gearText;
    float textY;
    float gearTextX;
    int gearX;
    int labelX;

    boolean active = false;
    boolean landscape = true;
    Rect textBounds = new Rect();

    RatioAverager detector;

    /**
     * Held as passed, not copied: this view writes its result at index gear - 1 and start reads
     * index gear - 2, so with one shared array each gear's threshold comes from the gear below.
     */
    float[] thresholds;

    /** 本指示器代表的档位序号（从 1 起）。 */
    int gear;
    double sum = 0d;
    int count = 0;
    boolean recording = false;
    double lastRatio = 1d;
    /**
     * Upper bound on accepted ratios, set in start; a ratio at or above it is ignored.
     */
    float threshold;

    boolean stable = false;
    boolean cooldownDone = false;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Timed chain: message 0 starts recording and schedules 1 after 3000 ms; 1 stores the
            // mean and schedules 3 after 1000 ms; 3 ends the cooldown.
            switch (msg.what) {
                // stable.
                case 0: {
                    recording = true;
                    handler.sendEmptyMessageDelayed(1, 3000);
                    break;
                }
                // stop recording
                case 1: {
                    recording = false;
                    currentBitmap = highlightBitmap;
                    // Mean of the ratios gathered while recording. If no sample was accepted in
                    // those 3 s, count is 0 and the stored value is NaN.
                    thresholds[gear - 1] = (float) (sum / count);
                    SoundPlayer.playAlert();
                    handler.sendEmptyMessageDelayed(3, 1000);
                    break;
                }
                // cooldown done.
                case 3: {
                    cooldownDone = true;
                    break;
                }
            }
        }
    };

    private StaticLayout layout;
    String label;
    Paint labelPaint;


    public GearIndicatorView(
            Context context,
            int width,
            int height,
            String text,
            int gear,
            float[] thresholds,
            int averagerSamples,
            final Bitmap highlightedBitmap,
            Bitmap normalBitmap) {
        super(context, width, height);

        // this.gear ist hier noch nicht gesetzt.
        if (thresholds.length < this.gear) {
            throw new IllegalArgumentException("gang detec array zu klein");
        }

        // Orientation decides every size and position below: landscape puts the text and bitmap
        // side by side, portrait stacks them.
        landscape = width > height;

        this.normalBitmap = normalBitmap;
        this.highlightBitmap = highlightedBitmap;

        detector = new RatioAverager(averagerSamples);

        this.gear = gear;
        this.gearText = Integer.toString(gear);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        if (landscape) {
            textPaint.setTextSize(height * 0.7f);
        } else {
            textPaint.setTextSize(height * 0.3f);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setTypeface(Typography.getDefaultTypeface());

        currentBitmap = this.normalBitmap;

        this.thresholds = thresholds;

        if (landscape) {
            textY = center.y + textPaint.descent() * 1.2f;
        } else {
            textY = center.y - textPaint.descent() * 1.2f;
        }

        // Hinweistext zum Gang.
        Paint p = new Paint(paint);
        if (landscape) {
            p.setTextSize(height * 0.12f);
        } else {
            p.setTextSize(height * 0.06f);
        }
        TextPaint tp = new TextPaint(p);

        layout = new StaticLayout(text, tp, center.x, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);

        // Text unten mit Gangnummer.
        p = new Paint(paint);
        p.setFakeBoldText(true);
        if (landscape) {
            p.setTextSize(height * 0.2f);
        } else {
            p.setTextSize(height * 0.12f);
        }
        labelPaint = p;

        label = gearText + ". " + BaseApplication.getVehicleProfile().suffix.getText();

        if (landscape) {
            // Landscape splits the width into quarters, so a width of 800 gives labelX 200 and
            // gearX 600; portrait centers both.
            labelX = (int) (center.x / 2f);
            gearX = (int) (center.x * 1.5f);
        } else {
            labelX = gearX = center.x;
        }

        // The number is drawn 0.5 % of the width left of the bitmap center, which is 4 px for a
        // width of 800.
        gearTextX = gearX - 0.005f * width;

        textPaint.getTextBounds(gearText, 0, 1, textBounds);
    }

    @Override
    public void reset() {
        active = false;
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(3);

        // The bitmaps are dropped here; onDraw checks active first, so an inactive view never
        // touches them.
        normalBitmap = null;
        highlightBitmap = null;
        currentBitmap = null;
    }

    @Override
    public void start() {
        active = true;

        // 对最低档，使用预设阈值。
        if (gear > 1) {
            threshold = 0.9f * thresholds[gear - 2];
        } else {
            threshold = 300;
        }
    }

    @Override
    public int processSample(float rpm, float speedKmh) {
        // Exact zeros are replaced before averaging: speedKmh by 0.1 and rpm by 1.
        if (speedKmh == 0) {
            speedKmh = 0.1f;
        }
        if (rpm == 0) {
            rpm = 1f;
        }
        double ratio = detector.addSample(speedKmh, rpm);
        // A return of -1 from the averager means there is no result yet, so nothing else changes.
        if (ratio == -1d) {
            return 0;
        }

        // 当前比值超出本档范围，跳过。
        if (ratio >= threshold) {
            return 0;
        }
        // Stability is judged against the previous accepted ratio: last 30.0 and now 30.6 give |1
        // - 0.980| = 0.020 < 0.03, so the 1 s timer is armed once.
        if (Math.abs(1d - lastRatio / ratio) < 0.03d) {
            if (!stable) {
                stable = true;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        } else {
            // Once recording has begun, an unsteady ratio no longer cancels anything, and the 3 s
            // window runs to its end.
            if (!recording) {
                handler.removeMessages(0);
                stable = false;
            }
        }

        if (recording) {
            sum += ratio;
            count++;
        }

        lastRatio = ratio;

        // cooldownDone stays true, so from then on every sample that passes the checks above
        // returns 1.
        if (cooldownDone) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        if (!active) {
            return;
        }
        if (landscape) {
            c.save();
            c.translate(labelX, center.y - layout.getHeight());
            layout.draw(c);
            c.restore();

            c.drawText(label, labelX, center.y * 1.4f, labelPaint);

            c.drawBitmap(
                    currentBitmap,
                    gearX - normalBitmap.getWidth() / 2f,
                    center.y - normalBitmap.getHeight() / 2f,
                    null);

            // Der Text blinkt, solange das normale Bild angezeigt wird.
            if (currentBitmap == normalBitmap) {
                // The number is visible in the first 500 ms of each wall-clock second, at
                // whichever moments the view is redrawn.
                if ((System.currentTimeMillis() % 1000) < 500) c.drawText(gearText, gearTextX, textY, textPaint);
            } else {
                c.drawText(gearText, gearTextX, textY, textPaint);
            }
        } else {
            c.save();
            // Portrait puts the hint below center, the label near the bottom at 1.9 × center.y and
            // the bitmap at 0.55 × center.y.
            c.translate(labelX, center.y + layout.getHeight() / 2);
            layout.draw(c);
            c.restore();

            c.drawText(label, labelX, center.y * 1.9f, labelPaint);

            c.drawBitmap(
                    currentBitmap,
                    gearX - normalBitmap.getWidth() / 2f,
                    center.y * 0.55f - normalBitmap.getHeight() / 2f,
                    null);

            // Der Text blinkt, solange das normale Bild angezeigt wird.
            if (currentBitmap == normalBitmap) {
                if ((System.currentTimeMillis() % 1000) < 500) c.drawText(gearText, gearTextX, textY, textPaint);
            } else {
                c.drawText(gearText, gearTextX, textY, textPaint);
            }
        }
    }
}
