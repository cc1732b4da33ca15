package res;

import com.valdatia.bmw.R;

/** Menu XMLs of the gauge screens. */
public final class Codes {
    public static final int gdrive_menu = R.xml.gdrive_menu;
}
