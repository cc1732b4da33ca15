package res;

import com.valdatia.bmw.R;

/** Colours of the CoreDrive screen. */
public final class Colors {
    public static final int highlight = R.color.gauge_highlight;
}
