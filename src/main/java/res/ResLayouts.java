package res;

import com.valdatia.bmw.R;

/** Layouts of the gauge screens. */
public final class ResLayouts {
    public static final int powerdrive = R.layout.powerdrive;
    public static final int listItemLayout = R.layout.gauge_list_item;
}
