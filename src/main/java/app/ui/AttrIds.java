/*
 * Gathers the attribute identifiers and styleable indices that menu item code uses to read its XML
 * attributes.
 */
package app.ui;

import com.valdatia.bmw.R;

public abstract class AttrIds {
    /**
     * Raw attribute identifiers, kept as fixed numbers rather than R references.
     */
    public static final int enterAnimation = 2130771992;
    public static final int exitAnimation = 2130771993;

    /** The customMenu styleable read by the settings menu items. */
    public static final int[] styleable = R.styleable.customMenu;
    /**
     * Each of these is an index into the styleable array for TypedArray lookups, not an attribute
     * identifier itself.
     */
    public static final int infoTextAttr = R.styleable.customMenu_infotext;
    public static final int classNameAttr = R.styleable.customMenu_runnable;
    public static final int reopenFlagAttr = R.styleable.customMenu_closemenu;
    public static final int intentAttr = R.styleable.customMenu_targetclass;
    public static final int xmlResAttr = R.styleable.customMenu_xmlres;
    public static final int minAttr = R.styleable.customMenu_minvalue;
    public static final int maxAttr = R.styleable.customMenu_maxvalue;
    public static final int stepAttr = R.styleable.customMenu_seekbarstepping;
    public static final int defaultAttr = R.styleable.customMenu_defaultvalue;
    public static final int checkKeyAttr = R.styleable.customMenu_checkkey;
    public static final int keyAttr = R.styleable.customMenu_stringvalue;
    public static final int intValueAttr = R.styleable.customMenu_intvalue;
}
