package com.valdatia.trackdrive.visibles.stats;

import android.util.TypedValue;
import android.widget.TextView;

import com.valdatia.basic.Typo;

public class StatsElement {

    private final TextView beschreibung;
    private final TextView einheit;
    private final TextView wert;

    /**
     * Sizes are in raw pixels. The description gets two thirds of size and the value one
     * and a half times it, so size 40 gives 26.4, 40 and 60 px.
     */
    public StatsElement(TextView beschreibung, TextView einheit, TextView wert, int size) {
        this.beschreibung = beschreibung;
        beschreibung.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.66f);
        beschreibung.setTypeface(Typo.getTypeface());
        this.einheit = einheit;
        einheit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        einheit.setTypeface(Typo.getTypeface());
        this.wert = wert;
        wert.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 1.5f);
        wert.setTypeface(Typo.getTypeface());
    }

    public void setBeschreibung(String text) {
        beschreibung.setText(text);
    }

    public void setEinheit(String text) {
        einheit.setText(text);
    }

    public void setWert(String text) {
        wert.setText(text);
    }
}
