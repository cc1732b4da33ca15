package com.valdatia.trackdrive.visibles.stats;

import android.widget.TextView;

import com.valdatia.basic.Typo;

public class StatsElement {

    private final TextView beschreibung;
    private final TextView einheit;
    private final TextView wert;

    /**
     * Sizes are in raw pixels (unit 0). The description gets two thirds of size and the value one
     * and a half times it, so size 40 gives 26.4, 40 and 60 px.
     */
    public StatsElement(TextView b, TextView e, TextView w, int size) {
        beschreibung = b;
        beschreibung.setTextSize(0, size * 0.66f);
        beschreibung.setTypeface(Typo.getTypeface());
        einheit = e;
        einheit.setTextSize(0, size);
        einheit.setTypeface(Typo.getTypeface());
        wert = w;
        wert.setTextSize(0, size * 1.5f);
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
