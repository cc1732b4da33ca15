/*
 * Draws a row of three tappable menu items, each an icon with a text label below it, and reports
 * the tapped item's index through a MenuListener. Positions and sizes come from the display's
 * short and long sides. The centre item's label carries a status line, recomputed by
 * updateStatusText, that estimates how much recording fits in free storage. Every touch goes to
 * all items; each item tracks its own pressed state and fires the listener when a press ends on
 * it.
 */
package com.valdatia.trackdrive;

import app.application.StorageUtils;

import app.overlay.Colors;
import app.overlay.Drawables;
import app.overlay.TrackFiles;
import app.overlay.ViewIds;

import app.cache.BitmapCache;
import app.prefs.PrefRegistry;
import app.ui.DisplayInfo;
import app.ui.Typography;

import android.content.Context;
import android.graphics.Bitmap;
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

public class TDMenuPanel extends View {

	String unit;
	final Paint blackPaint = new Paint();
	final Paint textPaint = new Paint();

	String statusText = "";

	MenuItem[] items = new MenuItem[3];

	public interface MenuListener {
		void onMenuItemSelected(int id);
	}

	MenuListener listener;

	public TDMenuPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);

		unit = context.getString(ViewIds.timeUnit);
		final String itemText;

		// With a 1080 by 1920 display, buttonOffset is 270, topPadding 194, bottomPadding 734 and
		// itemWidth 213. The items then occupy columns 1, 4 and 7 of nine equal columns.
		int buttonOffset = (int) (DisplayInfo.getShortSide() * .25f);
		int topPadding = (int) (DisplayInfo.getShortSide() * .18f);
		int bottomPadding = topPadding + buttonOffset + buttonOffset;
		int itemWidth = (int) (1f / 9f * DisplayInfo.getLongSide());

		blackPaint.setColor(Color.BLACK);

		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(Typography.scale(0.0423f));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typography.getDefaultTypeface());

		itemText = context.getString(ViewIds.leftItemLabel);
		items[0] = new MenuItem(0, new Rect(itemWidth, topPadding, itemWidth * 2,
				bottomPadding), Drawables.leftItemIcon,
				buttonOffset, itemText);

		items[1] = new MenuItem(1, new Rect(itemWidth * 4, topPadding,
				itemWidth * 5, bottomPadding), Drawables.centerItemIcon,
				buttonOffset, context.getString(ViewIds.centerItemLabel)
				+ statusText);
		// Must come after items[1] is created, because it relabels that item. It touches no other
		// item, so items[2] may be created afterwards.
		updateStatusText();

		items[2] = new MenuItem(2, new Rect(itemWidth * 7, topPadding,
				itemWidth * 8, bottomPadding), Drawables.rightItemIcon,
				buttonOffset, context.getString(ViewIds.rightItemLabel));
	}

	public void updateStatusText() {
		long availSpace = StorageUtils.getFreeSpaceMb(TrackFiles.storageDir());

		// keep a reserve of 200 and count at most 4000
		availSpace = Math.min(4000L, availSpace - 200L);

		// Example: 1200 free gives min(4000, 1000) = 1000. That shows 10 for "high", 17 for "med"
		// (16.7 rounded by %.0f) and 50 for "low". A resolution matching none of the three keeps
		// the previous statusText.
		if (availSpace <= 0)
			statusText = "\n0 " + unit;
		else {
			String res = PrefRegistry.TdPrefs.videoRes.getValue();

			if (res.contains("high"))
				statusText = String.format("\n %.0f %s", (float) availSpace / 100f, unit);
			else if (res.contains("med"))
				statusText = String.format("\n %.0f %s", (float) availSpace / 60f, unit);
			else if (res.contains("low"))
				statusText = String.format("\n %.0f %s", (float) availSpace / 20f, unit);

		}
		items[1].setText(getContext().getString(ViewIds.centerItemLabel)
				+ statusText);
		invalidate();
	}

	public void release() {
		// Drops the background, each item's icon reference and the listener.
		setBackgroundResource(0);
		for (MenuItem item : items)
			item.recycle();
		listener = null;
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDraw(Canvas cv) {
		for (MenuItem item : items)
			item.draw(cv);
	}

	/**
	 * Every item sees the event, which is consumed if any item claims it. The view is redrawn
	 * either way so the pressed state shows.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		for (MenuItem item : items)
			if (item.handleTouch(ev)) {
				handled = true;
			}
		invalidate();
		// Returning false on ACTION_DOWN outside every item means this view receives no further
		// events of that gesture.
		return handled;
	}

	public class MenuItem {

		private final Rect bounds;
		private final int id;
		private Bitmap icon;
		/**
		 * textY places the label directly below the icon's size-tall slot; textWidth sets the
		 * width of the label layouts.
		 */
		private final int textY, iconX, textWidth;
		private StaticLayout normalLayout, pressedLayout;

		private boolean pressed = false;

		public MenuItem(int id, Rect bounds, int iconId, int size, CharSequence text) {
			this.bounds = bounds;
			this.id = id;
			this.icon = BitmapCache.getBitmap(getResources(),iconId,size,size,true);
			this.textY = bounds.top + size;
			this.textWidth = size;
			setText(text);
			// Computed after the bitmap is loaded, because its width sets the offset that centres
			// the icon horizontally.
			iconX = bounds.centerX() - icon.getWidth() / 2;
		}

		public void draw(Canvas cv) {
			cv.drawBitmap(icon,
					iconX,
					bounds.top, null);

			cv.save();
			// Moves the canvas origin to the item's horizontal centre; textPaint's CENTER
			// alignment then draws each line around that origin.
			cv.translate(bounds.centerX(), textY);
			if (!pressed)
				normalLayout.draw(cv);
			else
				pressedLayout.draw(cv);
			cv.restore();
		}

		public boolean handleTouch(MotionEvent ev) {
			int x = (int) ev.getX(), y = (int) ev.getY();
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (bounds.contains(x, y)) {
						pressed = true;
						return true;
					}
					pressed = false;
					break;

				case MotionEvent.ACTION_MOVE:
					// Sliding off the item clears pressed, so lifting the finger outside it
					// selects nothing.
					if (bounds.contains(x, y)) {
						pressed = true;
						return true;
					}
					pressed = false;
					break;

				case MotionEvent.ACTION_UP:
					// Fires only when the gesture ends while this item is still pressed.
					if (pressed) {

						listener.onMenuItemSelected(id);
						pressed = false;
						return true;
					}

					break;
			}
			return false;
		}

		public void recycle() {

			if (icon != null)
				icon = null;
		}

		public void setText(CharSequence text) {
			// Both layouts are built from copies, so the shared textPaint is never changed. They
			// are 1.2 times textWidth wide, and the pressed layout differs only in colour.
			final TextPaint tp = new TextPaint(textPaint);
			normalLayout = StaticLayout.Builder.obtain(text, 0, text.length(),
					tp, (int) (textWidth * 1.2f))
					.setAlignment(Layout.Alignment.ALIGN_NORMAL)
					.setLineSpacing(1, 1)
					.setIncludePad(false)
					.build();
			Paint pressedTextPaint = new Paint(textPaint);

			pressedTextPaint.setColor(getResources().getColor(Colors.pressedText, null));
			final TextPaint tp2 = new TextPaint(pressedTextPaint);
			pressedLayout = StaticLayout.Builder.obtain(text, 0, text.length(),
					tp2, (int) (textWidth * 1.2f))
					.setAlignment(Layout.Alignment.ALIGN_NORMAL)
					.setLineSpacing(1, 1)
					.setIncludePad(false)
					.build();
		}
	}

}
