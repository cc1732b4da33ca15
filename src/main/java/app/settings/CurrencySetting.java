package app.settings;

import android.content.Context;

import app.prefs.PrefRegistry;

import com.valdatia.bmw.R;

/**
 * The currency of the fuel price (GeneralPrefs.currencyId indexes the symbols).
 */
public class CurrencySetting {

	private final String[] symbols;

	public CurrencySetting(Context context) {
		symbols = context.getResources().getStringArray(R.array.waehrungen_symbol);
	}

	/** The symbol of the chosen currency. */
	public String getSummaryText() {
		return symbols[PrefRegistry.GeneralPrefs.currencyId.getValue()];
	}
}
