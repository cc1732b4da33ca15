/*
 * Collects Bluetooth value packets in an ordered list and keeps a running distance in absStrecke.
 * Each append integrates the average speed of the new packet and the one before it over their time
 * gap. Inserting at any other position rebuilds the whole distance through toStreckenArray. Max
 * and average queries skip negative readings, and converters turn the list into arrays or
 * ContentValues rows. The static factories build a container by appending packets one by one, so
 * the distance accumulates the same way.
 */
package com.valdatia.testdrive;

import android.content.ContentValues;

import com.valdatia.commons.BtWertepaket;

import java.util.ArrayList;

/**
 * Container, der BT-Paketen speichert und deren Daten durchsucht werden können.
 * 
 */
public final class BtWertecontainer {
    private ArrayList<BtWertepaket>	buffArray	= new ArrayList<BtWertepaket>();
    private double					absStrecke	= 0;

    public void addBtWertepaket(BtWertepaket paket) {

        // Appending at the current size takes the incremental distance path.
        addBtWertepaket(paket, buffArray.size());

    }

    public void addBtWertepaket(BtWertepaket paket, int pos) {

        // Any pos other than the current size puts the packet at index 0, ahead of all existing
        // packets.
        if (pos != buffArray.size()) {
            // einfuegen
            ArrayList<BtWertepaket> tmpBuffArray = (ArrayList<BtWertepaket>) buffArray
                    .clone();

            buffArray = new ArrayList<BtWertepaket>();
            // 1. Einzufuegendes Paket an Position 0 schreiben
            buffArray.add(paket);
            // 2. alle Elemente aus dem Buffer addieren
            for (BtWertepaket pkt : tmpBuffArray) {
                buffArray.add(pkt);
            }

            // Strecke an Ende setzen
            double[] newStrecke = this.toStreckenArray();
            // toStreckenArray always returns at least one element, so reading the last entry here
            // is in range.
            absStrecke = newStrecke[newStrecke.length - 1];

        } else {
            // anhaengen
            buffArray.add(paket);

            // Strecke erhoehen?
            int lastValue = buffArray.size() - 2;
            // Distance grows only when a previous packet exists and both packets have a positive
            // timestamp and a positive speed; otherwise the packet is stored with no distance
            // added.
            if (lastValue >= 0 && buffArray.get(lastValue).getTimestamp() > 0
                    && paket.getTimestamp() > 0
                    && !(buffArray.get(lastValue).getKMH() <= 0)
                    && !(paket.getKMH() <= 0)) {
                // kein fehlerhaftes Paket und nicht das erste Paket

                // Strecke erhoehen mittels Durchschnittsgeschwindigkeit mal
                // Zeit
                double deltaT = (paket.getTimestamp() - buffArray.get(
                        lastValue).getTimestamp()) / 1000.0;
                double absStrecke = this.absStrecke;
                // Trapezoid step: km/h divided by 3.6 gives m/s, and the timestamp difference
                // divided by 1000 gives seconds. For example, 36 and 72 km/h two thousand units
                // apart give (10 + 20) / 2 * 2 = 30.
                absStrecke += ((buffArray.get(lastValue).getKMH() / 3.6) + (paket
                        .getKMH() / 3.6)) / 2 * deltaT;
                this.absStrecke = absStrecke;

            }
        }

    }

    public BtWertepaket getMaxRPMFromBuffer() {
        // The comparison starts from a fresh empty packet. If no packet has a larger value, that
        // empty packet is returned instead of a stored one.
        BtWertepaket maximum = DDPaketZentrum.leeresPaketErstellen(9);

        for (int index = 0; index < buffArray.size(); index++) {
            // Negative RPM is skipped. The strict comparison keeps the earliest packet when
            // several share the maximum.
            if (buffArray.get(index).getRPM() < 0) {

            } else if (buffArray.get(index).getRPM() > maximum.getRPM()) {
                // neues Maximum
                maximum = buffArray.get(index);
            }
        }

        return maximum;
    }

    public BtWertepaket getMaxKMHFromBuffer() {
        // Same scheme as getMaxRPMFromBuffer, applied to speed.
        BtWertepaket maximum = DDPaketZentrum.leeresPaketErstellen(9);

        for (int index = 0; index < buffArray.size(); index++) {
            if (buffArray.get(index).getKMH() < 0) {

            } else if (buffArray.get(index).getKMH() > maximum.getKMH()) {
                // neues Maximum
                maximum = buffArray.get(index);
            }
        }

        return maximum;
    }

    public BtWertepaket getMaxLeistungFromBuffer() {
        // Same scheme as getMaxRPMFromBuffer, applied to power.
        BtWertepaket maximum = DDPaketZentrum.leeresPaketErstellen(9);

        for (int index = 0; index < buffArray.size(); index++) {
            if (buffArray.get(index).getLeistung() < 0) {

            } else if (buffArray.get(index).getLeistung() > maximum
                    .getLeistung()) {
                // neues Maximum
                maximum = buffArray.get(index);
            }
        }

        return maximum;
    }

    public BtWertepaket getMaxDrehmomentFromBuffer() {
        // Same scheme as getMaxRPMFromBuffer, applied to torque.
        BtWertepaket maximum = DDPaketZentrum.leeresPaketErstellen(9);

        for (int index = 0; index < buffArray.size(); index++) {
            if (buffArray.get(index).getDrehmoment() < 0) {

            } else if (buffArray.get(index).getDrehmoment() > maximum
                    .getDrehmoment()) {
                // neues Maximum
                maximum = buffArray.get(index);
            }
        }

        return maximum;
    }

    public double getAvgRPMFromBuffer() {
        double wert = 0;
        // Starts from the full count and subtracts each negative reading. For example, 2000, -1
        // and 3000 give 5000 / 2 = 2500.
        double anzahl = buffArray.size();

        for (BtWertepaket pkt : buffArray) {
            if (pkt.getRPM() < 0) {
                anzahl = anzahl - 1;
            } else {
                wert += pkt.getRPM();
            }
        }

        // A zero sum covers an empty buffer, all-negative values and all-zero values, and all of
        // these yield -1000.
        if (wert == 0) {
            // Ungueltige Daten
            return -1000;
        } else {
            return wert / anzahl;
        }

    }

    public double getAvgKMHFromBuffer() {
        double wert = 0;
        // Same averaging rule as getAvgRPMFromBuffer, applied to speed.
        double anzahl = buffArray.size();

        for (BtWertepaket pkt : buffArray) {
            if (pkt.getKMH() < 0) {
                anzahl = anzahl - 1;
            } else {
                wert += pkt.getKMH();
            }
        }

        if (wert == 0) {
            // Ungueltige Daten
            return -1000;
        } else {
            return wert / anzahl;
        }

    }

    public double getAvgLeistungFromBuffer() {
        // Same averaging rule as getAvgRPMFromBuffer, applied to power.
        double wert = 0;
        double anzahl = buffArray.size();

        for (BtWertepaket pkt : buffArray) {
            if (pkt.getLeistung() < 0) {
                anzahl = anzahl - 1;
            } else {
                wert += pkt.getLeistung();
            }
        }

        if (wert == 0) {
            // Ungueltige Daten
            return -1000;
        } else {
            return wert / anzahl;
        }

    }

    public double getAvgDrehmomentFromBuffer() {
        // Same averaging rule as getAvgRPMFromBuffer, applied to torque.
        double wert = 0;
        double anzahl = buffArray.size();

        for (BtWertepaket pkt : buffArray) {
            if (pkt.getDrehmoment() < 0) {
                anzahl = anzahl - 1;
            } else {
                wert += pkt.getDrehmoment();
            }
        }

        if (wert == 0) {
            // Ungueltige Daten
            return -1000;
        } else {
            return wert / anzahl;
        }

    }

    public double getAbsStrecke() {

        return absStrecke;
    }

    public boolean containes(BtWertepaket paket) {
        return buffArray.contains(paket);
    }

    public BtWertepaket getFirstBtWertepaket() {
        // ArrayList.get throws IndexOutOfBoundsException when the buffer is empty, and the same
        // holds for the other first/last accessors.
        return buffArray.get(0);
    }

    public BtWertepaket getLastBtWertepaket() {
        return buffArray.get(buffArray.size() - 1);
    }

    public BtWertepaket[] toArray() {
        BtWertepaket[] array = buffArray.toArray(new BtWertepaket[buffArray
                .size()]);
        return array;
    }

    public ContentValues[] toContentValues() {
        // One row per packet, in list order. The keys match those read back by
        // generateBtWertecontainer(ContentValues[]).
        ContentValues[] cv = new ContentValues[buffArray.size()];
        int i = 0;

        for (BtWertepaket paket : buffArray) {
            cv[i] = new ContentValues();

            // Werte schreiben
            cv[i].put("timestamp", paket.getTimestamp());
            cv[i].put("rpm", paket.getRPM());
            cv[i].put("maf", paket.getMAF());
            cv[i].put("kmh", paket.getKMH());
            // Lambda and status are written as the constant -1000, not taken from the packet.
            cv[i].put("lambda", -1000);
            cv[i].put("throttle", paket.getTHROTTLE());
            cv[i].put("status", -1000);
            i++;
        }

        return cv;
    }

    public long getFirstTime() {

        return buffArray.get(0).getTimestamp();
    }

    public double[] toKMHArray() {
        double[] array = new double[buffArray.size()];
        int i = 0;
        for (BtWertepaket paket : buffArray) {
            array[i] = paket.getKMH();
            i++;
        }
        return array;
    }

    public double[] toRPMArray() {
        double[] array = new double[buffArray.size()];
        int i = 0;
        for (BtWertepaket paket : buffArray) {
            array[i] = paket.getRPM();
            i++;
        }
        return array;
    }

    /**
     * Wenn die Anfrage at Position außerhalb der Datenliste ist, wird das
     * letzte Paket zurückgeliefert.
     */
    public BtWertepaket getPackageAtPosition(int position) {
        // Any position at or past the end maps to the last packet. A negative position or an empty
        // buffer makes ArrayList.get throw.
        return position < buffArray.size() ? buffArray.get(position) : buffArray
                .get(buffArray.size() - 1);
    }

    public int[] toTimeArray() {
        int[] array = new int[buffArray.size()];
        int i = 0;
        for (BtWertepaket paket : buffArray) {
            // Offsets relative to the first packet's timestamp, narrowed to int, so the first
            // entry is always 0.
            array[i] = (int) (paket.getTimestamp() - buffArray.get(0)
                    .getTimestamp());
            i++;
        }
        return array;
    }

    public double[] toStreckenArray() {
        ArrayList<Double> arrayList = new ArrayList<Double>();
        double summe = 0;
        // Starts with 0 for the first packet, so a non-empty buffer yields one cumulative value
        // per packet. An empty buffer still yields the single value 0.
        arrayList.add(summe);

        for (int i = 1; i < buffArray.size(); i++) {
            // Strecke erhoehen
            if (buffArray.get(i - 1).getTimestamp() <= 0) {
                arrayList.add(summe);
            } else if (buffArray.get(i).getTimestamp() <= 0) {
                arrayList.add(summe);
            } else if (buffArray.get(i - 1).getKMH() <= 0) {
                arrayList.add(summe);
            } else if (buffArray.get(i).getKMH() <= 0) {
                arrayList.add(summe);
            } else {
                // Strecke erhoehen mittels Durchschnittsgeschwindigkeit mal
                // Zeit
                double deltaT = (buffArray.get(i).getTimestamp() - buffArray
                        .get(i - 1).getTimestamp()) / 1000.0;
                summe += (((buffArray.get(i - 1).getKMH() / 3.6) + (buffArray
                        .get(i).getKMH() / 3.6)) / 2)
                        * deltaT;
                arrayList.add(summe);
            }
        }

        Double[] array = arrayList.toArray(new Double[arrayList.size()]);
        double[] returnValue = new double[array.length];
        for (int m = 0; m < array.length; m++) {
            returnValue[m] = array[m];
        }

        return returnValue;
    }

    public long getLastTime() {
        return buffArray.get(buffArray.size() - 1).getTimestamp();
    }

    public int size() {
        return buffArray.size();
    }

    public int getCountOfPackages() {

        return buffArray.size();
    }

    public void clear() {
        // The packets are removed and absStrecke is reset.
        buffArray.clear();
        // Resetting the distance keeps it consistent with the now empty list.
        absStrecke = 0;
    }

    public static BtWertecontainer generateBtWertecontainer(
            ContentValues[] contentValues) {

        BtWertecontainer btc = new BtWertecontainer();
        BtWertepaket btp = DDPaketZentrum.leeresPaketErstellen(9);

        for (ContentValues cv : contentValues) {
            // Argument order is timestamp, rpm, kmh, maf, lambda, throttle, status; a missing key
            // yields null from the ContentValues getter.
            btp = DDPaketZentrum.paketErstellen(
                    cv.getAsLong("timestamp"),
                    cv.getAsFloat("rpm"),
                    cv.getAsFloat("kmh"),
                    cv.getAsFloat("maf"),
                    cv.getAsFloat("lambda"),
                    cv.getAsFloat("throttle"),
                    cv.getAsInteger("status"));
            // Appending rebuilds the running distance packet by packet.
            btc.addBtWertepaket(btp);

        }

        return btc;
    }

    public static BtWertecontainer generateBtWertecontainer(int[] btModus,
            long[] timestamp, int[] delay, float[] kmh, float[] maf,
            float[] rpm, float[] lambda, float[] throttle, int[] status)
            throws IllegalArgumentException {

        BtWertecontainer btc = new BtWertecontainer();
        BtWertepaket btp = DDPaketZentrum.leeresPaketErstellen(9);

        // All nine arrays must have the same length as kmh, otherwise the method throws before
        // building anything.
        if (kmh.length != btModus.length || kmh.length != timestamp.length
                || kmh.length != delay.length || kmh.length != maf.length
                || kmh.length != rpm.length || kmh.length != lambda.length
                || kmh.length != throttle.length || kmh.length != status.length) {
            throw new IllegalArgumentException(
                    "ERROR: Die \u00fcbergebenen Arrays besitzen nicht alle die selbe L\u00e4nge!");
        } else {
            for (int i = 0; i < kmh.length; i++) {
                // Packets are built from index i of each array and appended in array order.
                btp = DDPaketZentrum.paketErstellen(timestamp[i], rpm[i],
                        kmh[i], maf[i], lambda[i], throttle[i], status[i]);
                btc.addBtWertepaket(btp);

            }
        }

        return btc;
    }

    /**
     * Generiert einen Wertecontainer aus einer Liste von BT-Paketen
     */
    public static BtWertecontainer generateBtWertecontainer(
            BtWertepaket[] pakete) {
        BtWertecontainer btc = new BtWertecontainer();
        for (BtWertepaket pkt : pakete) {
            // Appending in array order accumulates the distance just as live appends do.
            btc.addBtWertepaket(pkt);
        }

        return btc;
    }
}
