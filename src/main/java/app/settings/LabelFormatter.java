/*
 * Holds two localized label strings read from the Context at construction and turns a byte or int
 * into its decimal text.
 */
package app.settings;

import android.content.Context;

import app.obd.StringIds;

public class LabelFormatter {

	
	private final String primaryLabel;
	private final String secondaryLabel;
	public LabelFormatter(Context context) {
		primaryLabel = context.getString(StringIds.label_primary);
    	secondaryLabel = context.getString(StringIds.label_secondary);
	}
	public String getPrimaryLabel() {
		return primaryLabel;
	}
	public String getSecondaryLabel() {
		return secondaryLabel;
	}	
	public String formatByte(byte data) {
		return Byte.toString(data);
	}
	public String getName() {
		return primaryLabel;
	}
	/**
	 * Does not use the labels; the number itself becomes the text, so 7 gives 7.
	 */
	public String getNameAt(int value) {
		return Integer.toString(value);
	}
}
