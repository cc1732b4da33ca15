package app.base;

import com.valdatia.bmw.R;

/** The CMMail styleable (the mail subject). */
public abstract class StyleableIds {
    public static final int[] CMMail = R.styleable.CMMail;
    public static final int CMMail_title = R.styleable.CMMail_title;
}
