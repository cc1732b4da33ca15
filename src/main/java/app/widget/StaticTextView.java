/*
 * Dial view that shows one fixed hint string wrapped to the view width and centered vertically. It
 * ends its step once the speed value is no longer positive; start and reset do nothing.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.link.ChartStrings;

/**
 * 显示一段固定提示文字的仪表视图。
 */
public class StaticTextView extends BaseDialView {

    private StaticLayout layout;

    @SuppressWarnings("deprecation")
    public StaticTextView(Context context, int width, int height) {
        super(context, width, height);
        TextPaint tp = new TextPaint(paint);

        // center.x * 2 equals the width for even widths and is one less for odd ones: 301 gives
        // 300.
        layout = new StaticLayout(
                context.getString(ChartStrings.hintText),
                tp,
                center.x * 2,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                false);
    }

    @Override
    public void reset() {

    }

    @Override
    public void start() {

    }

    /**
     * rpm is ignored. Any speedKmh at or below zero, including negative values, finishes the step.
     */
    @Override
    public int processSample(float rpm, float speedKmh) {
        // 第二个值不大于 0 时即完成。
        if (speedKmh <= 0f) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        c.save();
        // Shifting up by half the layout height puts the middle of the text block on center.y.
        c.translate(center.x, center.y - layout.getHeight() / 2f);
        layout.draw(c);
        c.restore();
    }
}
