/*
 * Caches six alarm flags, six marker flags and a beep flag read from the Prefs.TrackDrive.Assist
 * preferences. update() copies each preference into its field, and every getter, including
 * isAlarmActive, only returns those cached copies. Because Java booleans start as false, all flags
 * read false until update() first runs. Preference changes become visible only after the next
 * update() call.
 */
package com.valdatia.trackdrive.settings;

import com.valdatia.commons.prefs.Prefs;

/**
 * Alarme für die Modi...
 *
 */
public class TDAlarme {
    private boolean alarm_speed;
    private boolean alarm_drehzahl;
    private boolean alarm_leistung;
    private boolean alarm_querbeschl;
    private boolean alarm_laengsAcc;
    private boolean alarm_laengsDec;

    /**
     * Marker flags are read only through their own getters; isAlarmActive never consults them.
     */
    private boolean marker_speed;
    private boolean marker_drehzahl;
    private boolean marker_leistung;
    private boolean marker_querbeschl;
    private boolean marker_laengsbrems;
    private boolean marker_laengsacc;

    /**
     * Filled from AlarmGPieps and returned by isGPieps.
     */
    private boolean g_piepston;

    /**
     * Call before reading any flag, and again after the preferences change, since the getters
     * never read Prefs themselves.
     */
    public void update() {
        alarm_speed = Prefs.TrackDrive.Assist.AlarmSpeed.get();
        alarm_drehzahl = Prefs.TrackDrive.Assist.AlarmRPM.get();
        alarm_leistung = Prefs.TrackDrive.Assist.AlarmLeistung.get();
        alarm_querbeschl = Prefs.TrackDrive.Assist.AlarmQuer.get();
        alarm_laengsAcc = Prefs.TrackDrive.Assist.AlarmAcc.get();
        alarm_laengsDec = Prefs.TrackDrive.Assist.AlarmDec.get();

        marker_speed = Prefs.TrackDrive.Assist.MarkerSpeed.get();
        marker_drehzahl = Prefs.TrackDrive.Assist.MarkerRPM.get();
        marker_leistung = Prefs.TrackDrive.Assist.MarkerLeistung.get();
        marker_querbeschl = Prefs.TrackDrive.Assist.MarkerQuer.get();
        // MarkerDec feeds marker_laengsbrems and MarkerAcc feeds marker_laengsacc, which is the
        // reverse of the Acc-then-Dec order used for the alarm fields.
        marker_laengsbrems = Prefs.TrackDrive.Assist.MarkerDec.get();
        marker_laengsacc = Prefs.TrackDrive.Assist.MarkerAcc.get();

        g_piepston = Prefs.TrackDrive.Assist.AlarmGPieps.get();
    }

    /**
     * Checkt von Außen, was an Einstellung gesetzt ist...
     *
     * @param modeSelector 1 speedalarm
     * @param modeSelector 2 drehzahlalarm
     * @param modeSelector 3 leistungsalarm
     * @param modeSelector 4 querbeschleunigung
     * @param modeSelector 5 längs_acc
     * @param modeSelector 6 längsdec
     * @return Ja,nein
     */
    public boolean isAlarmActive(int modeSelector) {
        boolean stat;
        // Selectors 1 to 6 map onto the alarm fields in declaration order, for example 4 returns
        // alarm_querbeschl.
        switch (modeSelector) {
            case 1:
                stat = alarm_speed;
                break;
            case 2:
                stat = alarm_drehzahl;
                break;
            case 3:
                stat = alarm_leistung;
                break;
            case 4:
                stat = alarm_querbeschl;
                break;
            case 5:
                stat = alarm_laengsAcc;
                break;
            case 6:
                stat = alarm_laengsDec;
                break;
            // Any selector outside 1 to 6, such as 0 or 7, yields false rather than an error.
            default:
                stat = false;
        }
        return stat;
    }

    public boolean showAlarmSpeed() {
        return alarm_speed;
    }

    public boolean showAlarmRPM() {
        return alarm_drehzahl;
    }

    public boolean showAlarmLeistung() {
        return alarm_leistung;
    }

    public boolean showAlarmGQuer() {
        return alarm_querbeschl;
    }

    public boolean showAlarmGLangsAcc() {
        return alarm_laengsAcc;
    }

    public boolean showAlarmGLangsDec() {
        return alarm_laengsDec;
    }

    public boolean isGPieps() {
        return g_piepston;
    }

    public boolean isMarker_speed() {
        return marker_speed;
    }

    public boolean isMarker_drehzahl() {
        return marker_drehzahl;
    }

    public boolean isMarker_leistung() {
        return marker_leistung;
    }

    public boolean isMarker_querbeschl() {
        return marker_querbeschl;
    }

    public boolean isMarker_laengsbrems() {
        return marker_laengsbrems;
    }

    public boolean isMarker_laengsacc() {
        return marker_laengsacc;
    }
}
