package res;

import com.valdatia.bmw.R;

/** Drawables of the gauge screens. */
public final class ResDrawables {
    public static final int marksZweiSieben = R.drawable.gauge_marks_zwei_sieben;
    public static final int marksZweiSiebenWhite = R.drawable.gauge_marks_zwei_sieben_white;
    public static final int marksZweiSiebenBlack = R.drawable.gauge_marks_zwei_sieben_black;
    public static final int marksZweiAcht = R.drawable.gauge_marks_zwei_acht;
    public static final int marksZweiAchtWhite = R.drawable.gauge_marks_zwei_acht_white;
    public static final int marksZweiAchtBlack = R.drawable.gauge_marks_zwei_acht_black;
    public static final int marksDreiSieben = R.drawable.gauge_marks_drei_sieben;
    public static final int marksDreiSiebenWhite = R.drawable.gauge_marks_drei_sieben_white;
    public static final int marksDreiSiebenBlack = R.drawable.gauge_marks_drei_sieben_black;
    public static final int marksDreiAcht = R.drawable.gauge_marks_drei_acht;
    public static final int marksDreiAchtWhite = R.drawable.gauge_marks_drei_acht_white;
    public static final int marksDreiAchtBlack = R.drawable.gauge_marks_drei_acht_black;
    public static final int marksVierSieben = R.drawable.gauge_marks_vier_sieben;
    public static final int marksVierSiebenWhite = R.drawable.gauge_marks_vier_sieben_white;
    public static final int marksVierSiebenBlack = R.drawable.gauge_marks_vier_sieben_black;
    public static final int marksVierAcht = R.drawable.gauge_marks_vier_acht;
    public static final int marksVierAchtWhite = R.drawable.gauge_marks_vier_acht_white;
    public static final int marksVierAchtBlack = R.drawable.gauge_marks_vier_acht_black;
    public static final int dateWindow = R.drawable.gauge_date_window;
    public static final int dateWindowWhite = R.drawable.gauge_date_window_white;
    public static final int dateWindowBlack = R.drawable.gauge_date_window_black;
    public static final int subdial = R.drawable.gauge_subdial;
    public static final int subdialWhite = R.drawable.gauge_subdial_white;
    public static final int secondHandTip = R.drawable.gauge_second_hand_tip;
    public static final int secondHandTipWhite = R.drawable.gauge_second_hand_tip_white;
    public static final int brand = R.drawable.gauge_needle;
    public static final int brandPrestige = R.drawable.gauge_needle_prestige;
    public static final int face = R.drawable.gauge_reset_wide;
    public static final int faceWhite = R.drawable.gauge_reset_wide_white;
    public static final int bezel = R.drawable.gauge_reset_wide_pressed;
    public static final int hourHand = R.drawable.gauge_reset;
    public static final int hourHandWhite = R.drawable.gauge_reset_white;
    public static final int crown = R.drawable.gauge_reset_pressed;
    public static final int secondHand = R.drawable.gauge_sound_on;
    public static final int secondHandWhite = R.drawable.gauge_sound_on_white;
    public static final int minuteHand = R.drawable.gauge_sound_off;
    public static final int minuteHandWhite = R.drawable.gauge_sound_off_white;
    public static final int buttonNormal = R.drawable.gauge_back;
    public static final int buttonPressed = R.drawable.gauge_back_pressed;
    public static final int settingsButtonBackground = R.drawable.gauge_settings;
    public static final int settingsButtonOverlay = R.drawable.gauge_settings_pressed;
    public static final int maxPopupBackground = R.drawable.gauge_popup_background;
    public static final int buttonBackground = R.drawable.gauge_button_background;
}
