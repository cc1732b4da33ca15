package app.ui;

import com.valdatia.bmw.R;

public abstract class UiStrings {
    public static final int defaultPositiveText = R.string.ok;
}
