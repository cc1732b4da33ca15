package ui.stats;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * One row of the statistics panel: label, value and unit, in text views of the same size.
 */
final class StatRow
{
	private final TextView label, unit, value;

	StatRow(View label, View unit, View value, int textSizePx)
	{
		this.label = (TextView) label;
		this.unit = (TextView) unit;
		this.value = (TextView) value;
		this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
		this.unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
		this.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
	}

	void setLabel(String text)
	{
		label.setText(text);
	}

	void setUnit(String text)
	{
		unit.setText(text);
	}

	void setValue(String text)
	{
		value.setText(text);
	}
}
