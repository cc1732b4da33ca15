package measure;

import com.valdatia.bmw.R;

/** Images read raw by the gauge renderer. */
public final class GaugeResources {
    public static final int needleShadow = R.drawable.dd_needle_shadow;
    public static final int connectedLabel = R.drawable.dd_connected_label;
    public static final int disconnectedLabel = R.drawable.dd_disconnected_label;
}
