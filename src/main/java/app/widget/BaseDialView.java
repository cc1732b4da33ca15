/*
 * Common base for fixed-size dial views. It keeps the given width and height, prepares a white,
 * anti-aliased, centered text paint sized through Typography, computes the center point, and
 * paints the background black on every draw. Subclasses supply start, reset and processSample,
 * whose result of 1 marks the current step as finished.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import app.ui.Typography;

/**
 * 仪表式显示视图的共用基类。
 */
public abstract class BaseDialView extends View {

    private int width;
    private int height;
    Paint paint;
    Point center;

    public BaseDialView(final Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        paint.setTextSize(Typography.scale(0.07f));

        paint.setTypeface(Typography.getDefaultTypeface());
        paint.setTextAlign(Paint.Align.CENTER);

        // Halves are truncated, so a 301 x 201 view gets center (150, 100).
        center = new Point((int) (width * 0.5f), (int) (height * 0.5f));
    }

    /** 停止处理并释放资源。 */
    public abstract void reset();

    /** 开始处理。 */
    public abstract void start();

    /**
     * 处理一对新的采样值。
     * @return 1 表示此步骤已完成，否则 0
     */
    public abstract int processSample(float rpm, float speedKmh);

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        c.drawColor(Color.BLACK);
    }
}
