/*
 * Draws a video seek bar near the bottom of the display, with elapsed time to its left and a
 * formatted running total to its right. While idle, the knob follows the video's position. A
 * touch-down inside hitRect pauses the video and starts a drag, moves then update the knob, and
 * touch-up seeks the video to the fraction at the release point.
 */
package overlay;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.analysis.TrackCursor;
import app.overlay.DashPainter;

public class SeekBar2 extends TouchOverlay {

    TripRecorder track;
    TrackCursor player;
    /**
     * Knob position as a fraction of the bar, kept within 0 to 1.
     */
    private float progress = 0f;
    private boolean dragging;
    private final int screenWidth2;
    private final Rect barRect;
	/**
	 * hitRect spans the same width as the bar but is taller (75% to 85% of display height against
	 * 78% to 83%), which gives a larger area to grab.
	 */
	private final Rect hitRect;

	private final float barWidth;
    private final int paddingX, paddingY, textY, textX, timeX;
    private final LinearGradient gradient;
    private float[] cumulativeTimes;

    public SeekBar2(TripRecorder track, TrackCursor player) {
        this.track = track;
        this.player = player;

        screenWidth2 = DashPainter.displayWidth;

        barRect = new Rect(
                (int) (DashPainter.displayWidth * 0.2),
                (int) (DashPainter.displayHeight * 0.78),
                (int) (DashPainter.displayWidth * 0.8),
				(int) (DashPainter.displayHeight * 0.83));

		hitRect = new Rect(
				(int) (DashPainter.displayWidth * 0.2),
				(int) (DashPainter.displayHeight * 0.75),
				(int) (DashPainter.displayWidth * 0.8),
				(int) (DashPainter.displayHeight * 0.85));

        barWidth = barRect.right - barRect.left;

        paddingX = (int) (DashPainter.displayWidth * 0.01);
        paddingY = (int) (DashPainter.displayHeight * 0.01);

        // The text baseline sits three quarters of the way down the bar; textX is the middle of
        // the left margin and timeX the middle of the right margin, so on a 1000-wide display with
        // the bar at 200..800 they are 100 and 900.
        textY = (barRect.bottom - barRect.top) * 3 / 4 + barRect.top;
        textX = barRect.left / 2;
        timeX = (DashPainter.displayWidth - barRect.right) / 2 + barRect.right;

        gradient = new LinearGradient(
                barRect.left, barRect.top, barRect.right, barRect.top,
                new int[]{0xEEFFCC33, 0xFFFFEEAA, 0xEEFFCC33},
                new float[]{0, 0.5f, 1},
                Shader.TileMode.CLAMP);
        // The gradient is installed on the shared DashPainter.barPaint, so it also applies to
        // anything else that draws with that paint.
        DashPainter.barPaint.setShader(gradient);

        cumulativeTimes = new float[track.getStatus()];

        // Running sum that starts from index 1, so element 0 stays 0; for example, altitudes 5, 2,
        // 3 give 0, 2, 5.
        for (int i = 1; i < cumulativeTimes.length; i++) {
            cumulativeTimes[i] = cumulativeTimes[i-1] + track.altitudes[i];
        }
    }

    private String formatDuration(long seconds) {
        long s;

        // For example, 3725 gives "1h 2min" (the remaining seconds are dropped), 125 gives "2min
        // 5s", and 45 gives "45s".
        if (seconds >= 3600) {
            s = seconds % 3600;
            return Long.toString(seconds / 3600) + "h " +
                    Long.toString(s / 60) + "min";
        }

        if (seconds >= 60) {
            s = seconds % 60;
            return Long.toString(seconds / 60) + "min " +
                    Long.toString(s) + "s";
        }

        return Long.toString(seconds) + "s";
    }

    /**
     * Maps a touch x to a fraction of the bar, clamped to 0..1; with the bar at 200..800, x 500
     * gives 0.5 and x 100 gives 0.
     */
    private float progressFromX(int x) {
        float position;
		position = (x - barRect.left) / barWidth;
		if (position < 0) {
            position = 0;
        }

        if (position > 1) {
            position = 1;
        }
        return position;
    }

	private int currentX() {
        return (int)(barWidth * progress) + barRect.left;
    }

    @Override
    public void draw(Canvas canvas) {
        long ms;
        float time;

        // While dragging, the shown point comes from the knob: progress 0.5 on a 101-point track
        // selects index 50, and the timestamp difference divided by 1000 is what formatDuration
        // renders.
        if (dragging) {
            int index = (int) (progress * (track.getStatus() - 1));
            ms = (track.timestamps[index] - track.timestamps[0]) / 1000;
            time = cumulativeTimes[index];
        } else {
            // When not dragging, the knob follows video playback and the right-hand value follows
            // the player cursor's index.
            progress = (float) (track.videoTarget.getPosition()) / (float) (track.videoTarget.getDuration());
            ms = track.videoTarget.getPosition() / 1000;
            time = cumulativeTimes[player.getIndex()];
        }

        // Drawing order matters: first a full-width background strip, then the gradient bar, then
        // the knob, which is 2 * paddingX wide and overhangs the bar by paddingY above and below.
        canvas.drawRect(0, barRect.top, screenWidth2, barRect.bottom, DashPainter.backgroundPaint);
        canvas.drawRect(barRect.left, barRect.top, barRect.right, barRect.bottom, DashPainter.barPaint);
        canvas.drawRect(
                currentX() - paddingX,
                barRect.top - paddingY,
                currentX() + paddingX,
                barRect.bottom + paddingY, DashPainter.knobPaint);

        canvas.drawText(formatDuration(ms),
                textX, textY, DashPainter.textPaint);

        canvas.drawText(BaseApplication.getVehicleProfile().formatter.formatValue(time) + " "
                + BaseApplication.getVehicleProfile().formatter.formatUnit(time), timeX, textY, DashPainter.textPaint);
    }

    @Override
    public boolean onTouchDown(int x, int y) {
		
		// Pausing on grab keeps playback from pulling the knob back while the user drags.
		if (hitRect.contains(x, y)) {
			dragging = true;
			track.videoTarget.pause();
			return true;
		}
		return false;
        
	}

    @Override
    public void onTouchMove(int x, int y) {
		if (dragging) {
			progress = (x - barRect.left) / barWidth;
			if (progress < 0) {
				progress = 0;
			}

			if (progress > 1) {
				progress = 1;
			}
		}
    }

    @Override
    public boolean onTouchUp(int x, int y) {
		if (dragging) {
			// Seeks using the fraction at the release point, which can differ from the last move
			// position.
			track.videoTarget.seekTo(progressFromX(x));
			dragging = false;
			return true;
		}
		return false;
    }
}
