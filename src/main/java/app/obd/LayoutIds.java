/*
 * Gives the OBD screens' layouts constant names, each copied from one R.layout entry.
 */
package app.obd;

import com.valdatia.bmw.R;

public abstract class LayoutIds {
    public static final int base_layout = R.layout.base_layout;
    /**
     * The Java names are camelCase while the resource names use underscores, so benzinKorrektur
     * reads R.layout.benzin_korrektur; a renamed layout file needs its line here changed too.
     */
    public static final int benzinKorrektur = R.layout.benzin_korrektur;
    public static final int deviceListItem = R.layout.device_list_item;
    public static final int diagnose = R.layout.diagnose;
    public static final int exGpsSelection = R.layout.ex_gps_selection;
    public static final int fuelInput = R.layout.fuel_input;
    public static final int multiCheckbox = R.layout.multi_checkbox;
    public static final int updateFzInfo = R.layout.update_fz_info;
    public static final int hudSettings = R.layout.hud_settings;
}
