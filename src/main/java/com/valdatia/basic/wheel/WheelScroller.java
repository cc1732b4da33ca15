/*
 * Turns vertical touch drags, flings and programmatic scrolls into pixel deltas for a
 * WheelListener. Drags report deltas directly from handleTouch; flings and startScroll drive a
 * Scroller whose position is polled by re-posting handler messages until it finishes. A finished
 * scroll pass calls onFinish and schedules a finishing pass whose end calls onStop, so listeners
 * see onStart, deltas, onFinish, then onStop.
 */
package com.valdatia.basic.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class WheelScroller
{

	// Listener to keep track every time it changes
	public interface WheelListener
	{
		void onStart();

		void onScroll2(int distance);

		void onStop();

		void onFinish();
	}

	// Message definitions
	private final int messageScroll = 0;
	private final int messageFinish = 1;

	Scroller scroller;

	int lastScrollY;

	private float lastTouchY;
	private boolean running;

	private GestureDetector gestureDetector;

	private Context context;

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		// Scrolling
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			lastScrollY = 0;

			// The velocity is negated and the range left unbounded, so the handler's delta has the
			// same sign as a drag in the same direction.
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);

			scheduleMessage(messageScroll);

			return true;
		}
	};

	// Listener to measure scrolling
	WheelListener listener;

	public WheelScroller(Context context, WheelListener listener)
	{
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);

		this.listener = listener;
		this.context = context;
	}

	/**
	 * Bound to the looper of the thread that constructs this object.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Computes the scroller's position
			scroller.computeScrollOffset();

			int curY = scroller.getCurrY();
			// Deltas are previous minus current position: positions 0, 30, 70 yield -30, then -40.
			int delta = lastScrollY - curY;
			lastScrollY = curY;

			// Moving the wheel
			if (delta != 0)
			{
				listener.onScroll2(delta);
			}

			// Scrolling is over
			if (Math.abs(curY - scroller.getFinalY()) < 1)
			{
				curY = scroller.getFinalY();
				scroller.forceFinished(true);
			}
			// Re-posting the same message keeps polling; once finished, a scroll pass leads to
			// notifyFinish and the finishing pass it schedules leads to notifyStop.
			if (!scroller.isFinished())
			{
				handler.sendEmptyMessage(msg.what);
			} else if (msg.what == messageScroll)
			{
				notifyFinish();
			} else
			{
				notifyStop();
			}
		}
	};

	// Cancel currently running animation
	private void cancelMessages()
	{
		handler.removeMessages(messageScroll);
		handler.removeMessages(messageFinish);
	}

	// Notification about scroll start
	private void notifyStart()
	{
		if (!running)
		{
			running = true;
			listener.onStart();
		}
	}

	// Notification about scroll stop
	void notifyStop()
	{
		if (running)
		{
			listener.onStop();
			running = false;
		}
	}

	// Notification about scrolling finishing
	void notifyFinish()
	{
		listener.onFinish();
		scheduleMessage(messageFinish);
	}

	// Handles touch events
	public boolean handleTouch(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:

			// A new touch halts any animation and pending polls so the finger takes over at once.
			lastTouchY = event.getY();
			scroller.forceFinished(true);
			cancelMessages();
			break;
		case MotionEvent.ACTION_MOVE:

			int diff = (int) (event.getY() - lastTouchY);

			if (diff != 0)
			{
				notifyStart();
				listener.onScroll2(diff);
				lastTouchY = event.getY();
			}
			break;
		}

		// Send to gesture detector
		if (!gestureDetector.onTouchEvent(event))
			// If scrolling is not made by scroller, notifying it
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				notifyFinish();
			}

		return true;
	}

	// Starts scrolling
	public void startScroll(int distance, int type)
	{
		scroller.forceFinished(true);

		lastScrollY = 0;
		// A type of 0 means 400 ms; any other value is used as the duration. A positive distance
		// yields negative deltas summing to -distance.
		scroller.startScroll(0, 0, 0, distance, (type == 0) ? 400 : type);

		scheduleMessage(messageScroll);
		notifyStart();
	}

	// Stops scrolling
	public void stopScroll()
	{
		scroller.forceFinished(true);
	}

	// Sets the custom interpolator
	public void setInterpolator(Interpolator interpolator)
	{
		scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}

	void scheduleMessage(int what)
	{
		// Clearing both message kinds first keeps a single poll loop running.
		cancelMessages();
		handler.sendEmptyMessage(what);
	}
}
