/*
 * Text view whose three- and four-argument constructors drop defStyle and defStyleRes and delegate
 * to the two-argument one, so style arguments passed by callers are ignored.
 */
package com.valdatia.basic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView, dessen Konstruktoren alle auf den (Context, AttributeSet)-Konstruktor zurückgreifen */
public class DDTextView extends TextView {

	public DDTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		this(context, attrs);
	}

	public DDTextView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public DDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
