/*
 * Accumulates a trip's elapsed time, distance and fuel from periodic speed and consumption
 * samples, and shows the running results in three value/unit text rows under a header. setWerte
 * integrates each pair of samples, publishes the current averages to static fields in DDMain and
 * redraws the texts at most twice a second. setTexte switches between a fuel/cost view and a
 * CO2/distance view. Totals persist through saveToPrefs and loadFromPrefs, and are rescaled when
 * the correction factor changes. The fuel price comes from a preference this object listens to, so
 * unregister must be called when the object is discarded.
 */
package com.valdatia.zeiger.fueldrive;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdatia.basic.Typo;
import com.valdatia.commons.main.DDMain;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.zeiger.R;

public class FDRechts implements PrefKey.PrefChangedListener {

    /**
     * The average in the top row stays "-" until at least 30 s have been integrated or 50 m have
     * been covered (see setTexte).
     */
    private static final int START_TIME = 30;	// ab 30sec wird eine Momentmessung Uebernommen
    private static final int START_STRECKE = 50;

    static final String FD_STRECKE = "FD_STRECKE";
    static final String FD_TIME = "FD_TIME";
    static final String FD_LITER = "FD_LITER";


    TextView header;
    TextView wertOben, wertMitte, wertUnten;
    TextView einheitOben, einheitMitte, einheitUnten;
    String streckeString = "";
    boolean co2 = false;

    /**
     * These hold the previous sample. A time_alt of 0 means the next setWerte call only records
     * its sample and integrates nothing.
     */
    long time_alt = 0;
    double kmh_alt = 0;
    double lph_alt = 0;

    float benzinpreis = 1.5f;

    /**
     * -1 marks that no correction factor has been set yet, so the first setKorrFaktor call stores
     * its value without rescaling the litres.
     */
    double korr_faktor = -1;

    /**
     * Running totals in seconds, metres and litres, built up by setWerte.
     */
    double running_time = 0;
    double running_strecke=0;
    double running_liter = 0;
    long texttime = 0;

    FDZifferblatt zf;

    public FDRechts(FDZifferblatt zf) {
        this.zf = zf;

        ViewGroup parent =(ViewGroup) zf.getParent();
        header = (TextView) parent.findViewById(R.id.fdheader);
        Typo.setTextSizeAndColor(header , 0.055f);

        wertOben = (TextView) parent.findViewById(R.id.fdwertoben);
        wertMitte = (TextView) parent.findViewById(R.id.fdwertmitte);
        wertUnten = (TextView) parent.findViewById(R.id.fdwertunten);

        Typo.setTextSizeAndColor(wertOben , 0.12f);
        Typo.setTextSizeAndColor(wertMitte , 0.12f);
        Typo.setTextSizeAndColor(wertUnten , 0.12f);

        wertOben.setTypeface(Typo.getTypefaceBold());
        wertMitte.setTypeface(Typo.getTypefaceBold());
        wertUnten.setTypeface(Typo.getTypefaceBold());

        einheitOben = (TextView) parent.findViewById(R.id.fdeinheitoben);
        einheitMitte = (TextView) parent.findViewById(R.id.fdeinheitmitte);
        einheitUnten = (TextView) parent.findViewById(R.id.fdeinheitunten);

        Typo.setTextSize(einheitOben, 0.05f);
        Typo.setTextSize(einheitMitte, 0.05f);
        Typo.setTextSize(einheitUnten, 0.05f);

        benzinpreis = Prefs.Globals.Benzinpreis.get();
        Prefs.Globals.Benzinpreis.reg(this);
        this.setStreckeString();
        setTexte();
    }

    public void unregister(){
        Prefs.Globals.Benzinpreis.unreg(this);
    }

    public void setCO2(boolean on){
        co2 = on;
        setTexte();
    }

    void setTexte(){
        // The placeholder is shown only while both thresholds are unreached; reaching either one
        // enables the average.
        if (running_time < START_TIME && running_strecke < START_STRECKE){
            wertOben.setText("-");
        }else{
            wertOben.setText(zf.formatValue(running_time, running_strecke, running_liter));
        }
        einheitOben.setText("\u00d8 " + zf.getDisplayedEinheit());

        if (co2){
            header.setText(R.string.unit_CO2_Bezeichnung);
            // The CO2 helper's result is divided by 1000 to show kilograms, and the comma
            // replacement keeps a dot as the decimal separator.
            wertMitte.setText(Typo.df2.format(DDApp.units().co2.liter2grammCO2(running_liter, FuelTyp.benzin)/1000 ).replace(",", "."));
            einheitMitte.setText(R.string.abs_kg);
            wertUnten.setText(DDApp.units().strecke.getWertImmerGross((float) running_strecke).replace(",", "."));
            einheitUnten.setText(streckeString);
        } else{
            header.setText(R.string.verbrauch);
            wertMitte.setText(DDApp.units().verbrauch.getVolumenWert((float) running_liter).replace(",", "."));
            einheitMitte.setText(DDApp.units().verbrauch.getVolumenEinheit());
            // Cost is litres times the current fuel price, e.g. 4 l at 1.5 gives 6 in the
            // configured currency.
            wertUnten.setText( Typo.df2.format(running_liter*benzinpreis).replace(",", ".") );
            einheitUnten.setText( DDApp.units().kosten.getWaehrungsName());
        }
    }

    /**
     * Clears only the previous timestamp, so the gap until the next sample is not integrated; the
     * totals are kept.
     */
    public void auszeit(){
        time_alt = 0;
    }

    /**
     * Trapezoid integration between the previous and current sample. The averaged km/h divided by
     * 3.6 gives m/s, and times seconds gives metres: 30 and 42 km/h over 2 s average 36 km/h,
     * which is 10 m/s, or 20 m. The averaged l/h divided by 3600 gives l/s, so 7.2 l/h over 2 s
     * adds 0.004 l.
     */
    public void setWerte(long time, double kmh, double lph){
        if (time_alt > 0){
            long interv = time - time_alt;
            double secs = (double) interv / 1000d;

            running_time += secs;
            double kmh_mitte = (kmh_alt + kmh) / 2;
            double lph_mitte = (lph_alt + lph) / 2;

            running_strecke += ((double)kmh_mitte / 3.600d) * secs;

            running_liter += ((double)lph_mitte / 3600d) * secs;

            DDMain.fueldrive_verbrauch_lh = this.getLiterProStunde();
            DDMain.fueldrive_verbrauch_lkm = this.getLiter100km();
        }

        time_alt = time;
        kmh_alt = kmh;
        lph_alt = lph;


        // Texte werden nur 2x pro Sec geaendert
        if (System.currentTimeMillis() - texttime > 500){
            texttime = System.currentTimeMillis();
            setTexte();
        }
    }

    public double getLiterProStunde(){
        // A positive-infinity result is reported as 0, and the value is capped at 40.
        double lph =  DDApp.units().verbrauch.getWertInLH(running_liter, running_time);
        if (lph == java.lang.Double.POSITIVE_INFINITY)
            lph = 0;

        return Math.min(40.0, lph);
    }

    public double getLiter100km(){
        double lkm = DDApp.units().verbrauch.getWertInL100KM(running_strecke, running_liter);
        if  (lkm == java.lang.Double.POSITIVE_INFINITY)
            lkm = 0;
        // The cap is 29.5 when the static limit flag in FuelTyp is set, otherwise 40.
        if (FuelTyp.bmwlimits)
            return Math.min(29.5, lkm);
        else
            return Math.min(40.0, lkm);
    }

    public boolean loadFromPrefs(SharedPreferences sp){
        running_strecke = sp.getFloat(FD_STRECKE, 0);
        // Time is stored in hours and converted back to seconds here; saveToPrefs divides by 3600
        // to match.
        running_time = sp.getFloat(FD_TIME, 0) * 3600;
        running_liter = sp.getFloat(FD_LITER, 0);
        DDMain.fueldrive_verbrauch_lh = this.getLiterProStunde();
        DDMain.fueldrive_verbrauch_lkm = this.getLiter100km();

        this.setTexte();
        // True if any restored total is non-zero.
        return (running_strecke != 0 || running_time != 0 || running_liter != 0);
    }

    public void saveToPrefs(SharedPreferences sp){
        sp.edit()
            .putFloat(FD_STRECKE, (float)running_strecke)
            .putFloat(FD_TIME, (float)(running_time/3600))
            .putFloat(FD_LITER, (float)running_liter)
            .commit();
    }

    public void setKorrFaktor(double neuer_faktor){
        if (neuer_faktor != korr_faktor){
            // The accumulated litres are divided by the old factor and multiplied by the new one,
            // so 10 l at factor 1.0 becomes 11 l at factor 1.1.
            if (korr_faktor > 0){
                running_liter /= korr_faktor;
                running_liter *= neuer_faktor;
            }
            korr_faktor = neuer_faktor;
            this.setTexte();
        }
    }

    /**
     * Clears the previous sample, the totals and the published DDMain averages, then redraws.
     */
    public void reset(){
        time_alt = 0;
        kmh_alt = 0;
        lph_alt = 0;

        running_time = 0;
        running_strecke = 0;
        running_liter = 0;
        DDMain.fueldrive_verbrauch_lh = 0;
        DDMain.fueldrive_verbrauch_lkm = 0;

        this.setTexte();
    }

    public void setStreckeString(){
        streckeString = DDApp.units().strecke.getBezeichnung() + " " + DDApp.units().strecke.getEinheit(999999);
    }

    @Override
    public void OnPrefChanged(PrefKey pref) {
        benzinpreis = Prefs.Globals.Benzinpreis.get();
        setTexte();
    }
}
