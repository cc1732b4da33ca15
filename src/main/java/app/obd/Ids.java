/*
 * Collects the view ids that the OBD screens look up, each copied from one R.id entry; the
 * abstract class only groups these constants and has no instances or methods.
 */
package app.obd;

import com.valdatia.bmw.R;

public abstract class Ids {
    /**
     * These five ids carry no screen-specific prefix, unlike the hud ids further down.
     */
    public static final int back_button = R.id.back_button;
    public static final int button_bar = R.id.button_bar;
    public static final int center_layout = R.id.center_layout;
    public static final int menu_button = R.id.menu_button;
    public static final int title_text = R.id.title_text;
    /**
     * Checkboxes and their texts are tied by the digit 1 to 4, so checkbox2 goes with
     * checkboxText2.
     */
    public static final int checkbox1 = R.id.checkbox1;
    public static final int checkbox2 = R.id.checkbox2;
    public static final int checkbox3 = R.id.checkbox3;
    public static final int checkbox4 = R.id.checkbox4;
    public static final int checkboxText1 = R.id.checkboxText1;
    public static final int checkboxText2 = R.id.checkboxText2;
    public static final int checkboxText3 = R.id.checkboxText3;
    public static final int checkboxText4 = R.id.checkboxText4;
    /**
     * The correction header, label and wheel ids share one prefix and are kept together here.
     */
    public static final int correctionHeader = R.id.correctionHeader;
    public static final int correctionLabel = R.id.correctionLabel;
    public static final int correctionWheel = R.id.correctionWheel;
    public static final int decimalPoint = R.id.decimalPoint;
    public static final int deviceList = R.id.deviceList;
    public static final int fuelLabel = R.id.fuelLabel;
    public static final int fuelTitle = R.id.fuelTitle;
    public static final int introText = R.id.introText;
    public static final int okButton = R.id.okButton;
    public static final int rightSide = R.id.rightSide;
    /**
     * Four numbered test buttons, named in the same 1 to 4 scheme as the checkboxes.
     */
    public static final int testButton1 = R.id.testButton1;
    public static final int testButton2 = R.id.testButton2;
    public static final int testButton3 = R.id.testButton3;
    public static final int testButton4 = R.id.testButton4;
    public static final int updateInfoText = R.id.updateInfoText;
    public static final int updateProgress = R.id.updateProgress;
    /**
     * The currency, decimals, hundreds, ones and tens wheels are listed alphabetically, not in
     * digit order.
     */
    public static final int wheelCurrency = R.id.wheelCurrency;
    public static final int wheelDecimals = R.id.wheelDecimals;
    public static final int wheelHundreds = R.id.wheelHundreds;
    public static final int wheelOnes = R.id.wheelOnes;
    public static final int wheelTens = R.id.wheelTens;
    public static final int hudCheckbox = R.id.hudCheckbox;
    public static final int hudStatusText = R.id.hudStatusText;
    public static final int hudDescriptionText = R.id.hudDescriptionText;
    public static final int hudHintText = R.id.hudHintText;
    /**
     * The Java name dialogPositiveButton differs from its resource name positiveButton; search for
     * both when renaming either side.
     */
    public static final int dialogPositiveButton = R.id.positiveButton;
}
