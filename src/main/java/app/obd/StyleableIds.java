/*
 * Re-exports the multiCheckbox styleable from R.styleable under camelCase names.
 */
package app.obd;

import com.valdatia.bmw.R;

/** The multiCheckbox styleable (the unit selector's option ids). */
public abstract class StyleableIds {
    /**
     * This is the attribute array passed to obtainStyledAttributes; the four option constants
     * below are indexes into that array, not attribute ids.
     */
    public static final int[] multiCheckbox = R.styleable.multiCheckbox;
    public static final int multiCheckboxOption1 = R.styleable.multiCheckbox_option1;
    public static final int multiCheckboxOption2 = R.styleable.multiCheckbox_option2;
    public static final int multiCheckboxOption3 = R.styleable.multiCheckbox_option3;
    public static final int multiCheckboxOption4 = R.styleable.multiCheckbox_option4;
}
