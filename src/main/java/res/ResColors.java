package res;

import com.valdatia.bmw.R;

/** Colours of the CoreDrive multi screen. */
public final class ResColors {
    public static final int accentColor = R.color.gauge_accent;
}
