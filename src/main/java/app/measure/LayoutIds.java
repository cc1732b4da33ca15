/*
 * Gives the measurement screens' layouts constant names, each copied from one R.layout entry;
 * DD_ARCHIV is the only upper-case name and keeps that spelling.
 */
package app.measure;

import com.valdatia.bmw.R;

/** Layout ids. */
public final class LayoutIds {
    public static final int DD_ARCHIV = R.layout.dd_archiv;
    public static final int dd_analyse = R.layout.dd_analyse;
    public static final int dd_grafik_pro_zeit = R.layout.dd_grafik_pro_zeit;
    public static final int dynamic_drive = R.layout.dynamic_drive;
    public static final int messung = R.layout.messung;
    public static final int messung_challenge = R.layout.messung_challenge;
    public static final int vergleich = R.layout.vergleich;
}
