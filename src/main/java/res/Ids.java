/*
 * Mirrors R.id view ids as static int constants for the gauge screens. Every constant carries the
 * same name as its R.id field and takes its value, so renaming a view id in the layouts also means
 * renaming it here.
 */
package res;

import com.valdatia.bmw.R;

/** View ids of the gauge screens. */
public final class Ids {
    public static final int header = R.id.header;
    public static final int title = R.id.title;
    public static final int left_dial = R.id.left_dial;
    public static final int right_dial = R.id.right_dial;
    public static final int ok_button = R.id.ok_button;
    public static final int info_text = R.id.info_text;
    public static final int hintPanel = R.id.hintPanel;
    public static final int hintText = R.id.hintText;
    public static final int menuButton = R.id.menuButton;
    public static final int zifferblatt = R.id.zifferblatt;
    public static final int modeButton = R.id.modeButton;
    public static final int mainValue = R.id.mainValue;
    public static final int avgConsumption = R.id.avgConsumption;
    public static final int cost = R.id.cost;
    public static final int unit = R.id.unit;
    public static final int subtitle = R.id.subtitle;
    public static final int summary = R.id.summary;
    public static final int demoHint = R.id.demoHint;
    public static final int demoHintText = R.id.demoHintText;
    /**
     * soloMenuButton, soloButton, multiMenuButton and multiButton are four distinct ids. Code that
     * swaps the solo and multi views has to use the matching pair.
     */
    public static final int soloMenuButton = R.id.soloMenuButton;
    public static final int multiButton = R.id.multiButton;
    public static final int clockFace = R.id.clockFace;
    public static final int backButton = R.id.backButton;
    public static final int soloButton = R.id.soloButton;
    public static final int multiMenuButton = R.id.multiMenuButton;
    /**
     * multiView1 to multiView6 are six separate constants with no array, so a seventh view needs
     * its own new constant here.
     */
    public static final int multiView1 = R.id.multiView1;
    public static final int multiView2 = R.id.multiView2;
    public static final int multiView3 = R.id.multiView3;
    public static final int multiView4 = R.id.multiView4;
    public static final int multiView5 = R.id.multiView5;
    public static final int multiView6 = R.id.multiView6;
    public static final int selectorContainer = R.id.selectorContainer;
}
