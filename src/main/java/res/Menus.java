package res;

import com.valdatia.bmw.R;

/** Menu XMLs of the FuelDrive and CoreDrive screens. */
public final class Menus {
    public static final int fueldrive = R.xml.fueldrive_menu;
    public static final int options = R.xml.coredrive_menu;
}
