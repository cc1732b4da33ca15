/*
 * Gives a unit tag and a clock-style text for a count of seconds, using the same thresholds in
 * both so the tag matches the text.
 */
package app.settings;

public class DurationFormatter {

	public String getUnit(long seconds) {
		String unit;
		if(seconds >= 3600)
			unit = "h:min";
		else if(seconds >= 60)
			unit = "min:s";
		else
			unit = "s";
		return unit;
	}
	public String formatDuration(long seconds) {
		String labelValue;
		if(seconds >= 3600) {
			// Hours keep two-digit minutes and drop leftover seconds: 3725 s gives 1:02.
			if((seconds % 3600) / 60 < 10)
				labelValue = Long.toString(seconds / 3600) + ":0" + Long.toString((seconds % 3600) / 60);
			else
				labelValue = Long.toString(seconds / 3600) + ":" + Long.toString((seconds % 3600) / 60);
		}
		else if(seconds >= 60) {
			// Minutes are not capped below an hour and seconds are padded: 125 s gives 2:05.
			int sec = (int) (seconds % 60);
			if (sec < 10) 
				labelValue = Long.toString(seconds / 60) + ":0" + Integer.toString(sec);
			else 
				labelValue = Long.toString(seconds / 60) + ":" + Integer.toString(sec); 
		}
		else
			labelValue = Long.toString(seconds);
		return labelValue;
	}

	public String format(long seconds) {
		return formatDuration(seconds);
	}
	public String getTitle(long seconds) {
		return getUnit(seconds);
	}
	public String formatValue(long seconds) {
		return formatDuration(seconds);
	}
}
