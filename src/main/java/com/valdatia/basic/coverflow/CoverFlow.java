package com.valdatia.basic.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal picture strip of the archives: a Gallery inflated from the layouts.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery
{
	public CoverFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
