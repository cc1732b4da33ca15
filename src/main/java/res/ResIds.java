package res;

import com.valdatia.bmw.R;

/** View ids of the PowerDrive screen. */
public final class ResIds {
    public static final int masstabLayout = R.id.masstabLayout;
    public static final int masstabText = R.id.masstabText;
    public static final int zifferblattLinks = R.id.zifferblattLinks;
    public static final int zifferblattRechts = R.id.zifferblattRechts;
}
