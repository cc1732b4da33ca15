package app.panel;

import android.graphics.Canvas;

import app.analysis.TripRecorder;
import app.gauge.PanelBase;
import app.maxima.Maximum;
import overlay.TouchOverlay;

/**
 * The replay skin that shows the value bar of the map view over the video: drawing and touches go
 * to that bar, whose items follow the cursor by themselves.
 */
public final class ScrollPanel extends PanelBase {

    private final TouchOverlay bar;

    public ScrollPanel(TouchOverlay bar) {
        this.bar = bar;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bar != null)
            bar.draw(canvas);
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        return bar != null && bar.onTouchDown(x, y);
    }

    @Override
    public void onTouchMove(int x, int y) {
        if (bar != null)
            bar.onTouchMove(x, y);
    }

    @Override
    public boolean onTouchUp(int x, int y) {
        return bar != null && bar.onTouchUp(x, y);
    }

    @Override
    public void update(TripRecorder recorder, int index, float fraction) {
    }

    @Override
    public void showMaximum(Maximum maximum) {
    }
}
