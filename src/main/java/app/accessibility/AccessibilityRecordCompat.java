/*
 * Static pass-throughs that set the maximum horizontal or vertical scroll offset on an
 * AccessibilityRecord; each call hands its value unchanged to the record's own setter.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityRecord;

/**
 * Static helpers for {@link android.view.accessibility.AccessibilityRecord}.
 */
public abstract class AccessibilityRecordCompat {
    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        record.setMaxScrollX(maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        record.setMaxScrollY(maxScrollY);
    }
}
