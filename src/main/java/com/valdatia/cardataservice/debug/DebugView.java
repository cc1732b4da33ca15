package com.valdatia.cardataservice.debug;

import app.bluetooth.ConnectionCallback;
import app.bluetooth.DeviceListener;
import app.car.CarObject;
import app.obd.VehicleReading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A debugging status strip in which four outlined squares show the connection state, the one
 * matching the last state from onConnectionStateChanged being filled, and a text line shows the
 * reading rate. onDeviceFound feeds two 20-entry rolling averages, one of the wall-clock gaps
 * between readings and one of the gaps between the readings' own timestamps. onLayout computes all
 * rectangles and the text size from the view bounds, and onDraw needs them to exist.
 */
public class DebugView extends View implements ConnectionCallback, DeviceListener {

	RollingAverage intervalStats;
	long lastTime;
	Paint paint;
	Rect rectNoConnection;
	Rect rectBluetooth;
	Rect rectMotorOff;
	Rect rectMotorOn;

	Rect bounds;

	ConnectionState connectionState;
	RollingAverage durationStats;
	Rect rectLabel;
	long lastSampleTime;

	public DebugView(Context context, AttributeSet ats) {
		this(context, ats, 0);
	}

	public DebugView(Context context, AttributeSet ats, int defStyle) {
		super(context, ats, defStyle);
		paint = new Paint();

		intervalStats = new RollingAverage(20);
		durationStats = new RollingAverage(20);
		lastTime = -1;
		lastSampleTime = -1;
		invalidate();
	}

	@Override
	public void onDeviceFound(VehicleReading values) {
		long newTime = System.currentTimeMillis();
		// The first reading after construction or resetTime has no predecessor, so it only stores
		// its times; from the second reading on, both gaps are averaged.
		if (lastTime > 0) {
			intervalStats.addValue(newTime - lastTime);
			long newSampleTime = values.getTimestamp();
			durationStats.addValue(newSampleTime - lastSampleTime);
			invalidate();
		}
		lastSampleTime = values.getTimestamp();
		lastTime = newTime;
	}

	@Override
	public void onDeviceLost(VehicleReading values) {
	}

	@Override
	public void onCarChanged(CarObject co) {
	}

	@Override
	public void onConnectionStateChanged(ConnectionState cs) {
		connectionState = cs;
		invalidate();
	}

	@Override
	public void onConnecting() {
	}

	@Override
	public void onReconnecting() {
	}

	@Override
	public void onDisconnected() {
	}

	/** Starts the averages anew; the next reading only stores its times. */
	public void resetTime() {
		intervalStats.reset();
		durationStats.reset();
		lastTime = -1;
		lastSampleTime = -1;
		invalidate();
	}

	/**
	 * Matches the capacity given to both averages in the constructor.
	 */
	public int getMittelungsBufferSize() {
		return 20;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(Color.RED);
		// Only the square matching connectionState is filled; the others are drawn as outlines,
		// and all four are outlines while no state has been received.
		paint.setStyle((connectionState == ConnectionState.keine_verbindung) ? Style.FILL_AND_STROKE : Style.STROKE);
		canvas.drawRect(rectNoConnection, paint);

		paint.setColor(0xFFFFA500);
		paint.setStyle((connectionState == ConnectionState.nur_bluetooth) ? Style.FILL_AND_STROKE : Style.STROKE);
		canvas.drawRect(rectBluetooth, paint);

		paint.setColor(Color.YELLOW);
		paint.setStyle((connectionState == ConnectionState.verbunden_motor_aus) ? Style.FILL_AND_STROKE : Style.STROKE);
		canvas.drawRect(rectMotorOff, paint);

		paint.setColor(Color.GREEN);
		paint.setStyle((connectionState == ConnectionState.verbunden_motor_an) ? Style.FILL_AND_STROKE : Style.STROKE);
		canvas.drawRect(rectMotorOn, paint);

		paint.setColor(Color.WHITE);
		double averageDuration = intervalStats.average();
		// With no values, average divides 0 by 0 and yields NaN, which selects the idle text.
		if (Double.isNaN(averageDuration) || averageDuration <= 0.0) { // no reading yet
			canvas.drawText("kein Abfrage laufend", rectLabel.right + (int) (bounds.width() * 0.01), (int) (bounds.height() * 0.6), paint);

		} else {
			// Example: an average gap of 250 ms shows 4.0 Hz, followed by the average timestamp
			// gap in parentheses.
			canvas.drawText(String.format("Freq: %.1f Hz, %.0f ms (%.0f ms)", 1000.0 / averageDuration, averageDuration,
					durationStats.average()), rectLabel.right + (int) (bounds.width() * 0.01), (int) (bounds.height() * 0.6), paint);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Only the width and height of bounds are used, so the parent offsets in left and top do
		// not shift the drawing.
		bounds = new Rect(left, top, right, bottom);

		// Each square is half the view height wide and spans 25% to 75% of the height, with gaps
		// of 1% of the width; for a 400 by 40 view the first covers x 4 to 24 and y 10 to 30, and
		// the next starts at 28.
		rectNoConnection = new Rect((int) (bounds.width() * 0.01), (int) (bounds.height() * 0.25), (int) (bounds.width() * 0.01)
				+ (int) (bounds.height() * 0.5), (int) (bounds.height() * 0.75));

		rectBluetooth = new Rect(rectNoConnection.right + (int) (bounds.width() * 0.01), (int) (bounds.height() * 0.25), rectNoConnection.right
				+ (int) (bounds.width() * 0.01) + (int) (bounds.height() * 0.5), (int) (bounds.height() * 0.75));

		rectMotorOff = new Rect(rectBluetooth.right + (int) (bounds.width() * 0.01), (int) (bounds.height() * 0.25), rectBluetooth.right
				+ (int) (bounds.width() * 0.01) + (int) (bounds.height() * 0.5), (int) (bounds.height() * 0.75));

		rectMotorOn = new Rect(rectMotorOff.right + (int) (bounds.width() * 0.01), (int) (bounds.height() * 0.25), rectMotorOff.right
				+ (int) (bounds.width() * 0.01) + (int) (bounds.height() * 0.5), (int) (bounds.height() * 0.75));

		// rectLabel is a fifth square of the same size placed after the green one; only its right
		// edge is used, as the start of the text.
		rectLabel = new Rect(rectMotorOn.right + (int) (bounds.width() * 0.01), (int) (bounds.height() * 0.25), rectMotorOn.right
				+ (int) (bounds.width() * 0.01) + (int) (bounds.height() * 0.5), (int) (bounds.height() * 0.75));

		paint.setStrokeWidth(2);
		paint.setTextSize((float) (bounds.height() * 0.25));
		paint.setAntiAlias(true);
	}

}
