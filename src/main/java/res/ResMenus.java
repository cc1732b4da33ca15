package res;

import com.valdatia.bmw.R;

/** Menu XML of the PowerDrive screen. */
public final class ResMenus {
    public static final int powerDrive = R.xml.powerdrive_menu;
}
