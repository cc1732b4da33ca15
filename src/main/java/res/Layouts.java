package res;

import com.valdatia.bmw.R;

/** Layouts of the gauge screens. */
public final class Layouts {
    public static final int gdrive = R.layout.gdrive;
    public static final int gdrive_info = R.layout.gdrive_info;
    public static final int fueldrive = R.layout.fueldrive;
    public static final int cdLayout = R.layout.cd_layout;
    public static final int listItem = R.layout.gauge_list_item;
    public static final int multiLayoutSmall = R.layout.cd_multi_small;
    public static final int multiLayoutLarge = R.layout.cd_multi_large;
}
