/*
 * Getter and setter pairs for shared app state. It covers the Android context and root view, the
 * GL renderer, the last activity, and the status and mode objects. It also covers the live
 * Bluetooth value packets, the start light's flags, timestamp and reaction time, on/off switches,
 * unit selections and the metering borders. Some members are only setters, such as setBtOn,
 * setMeasuring, setUpdating, setEnabled and setStartOn.
 */
package com.valdatia.testdrive.interfaces;

import android.content.Context;
import android.view.View;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.testdrive.Container;
import com.valdatia.testdrive.Messung_GLRenderer;

public interface StatusContainer {
    Context getContext();

    void setContext(Context context);

    View getRootLayout();

    void setRootLayout(View rootLayout);

    Messung_GLRenderer getGlRenderer();

    void setGLRenderer(Messung_GLRenderer glRenderer);

    Container.Activities getLastActivity();

    void setLastActivity(Container.Activities lastActivity);

    /**
     * die Stati geben Auskunft ob bestimmte Vorgänge Aktiv sind
     */

    Container.Stati getStati();

    void setStati(Container.Stati stati);

    /**
     * die Modi geben Auskunft ob bestimmite Flags gesetzt sind (z.B. Einheiten)
     */

    Container.Modi getModi();

    void setModi(Container.Modi modi);

    int getLastLoaded();

    void setLastLoaded(int lastLoaded);

    /**
     * The live start and current packets are only read here; their setters are declared in
     * WerteContainer.
     */
    BtWertepaket getLiveStartPackage();

    BtWertepaket getLiveEndPackage();

    void setLiveEndPackage(BtWertepaket btWertepaket);

    BtWertepaket getLiveCurrentPackage();

    int getLiveCurrentWay();

    void setLiveCurrentWay(int liveCurrentWay);

    int getMeasureMode();

    void setMeasureMode(int modus);

    /**
     * There is one UI slot: registerUI fills it, getUI returns it and unregisterUI clears it.
     */
    void registerUI(UI ui);

    UI getUI();

    void unregisterUI();

    boolean getAmpelStarted();

    void setAmpelStarted(boolean started);

    boolean getAmpelStoped();

    void setAmpelStoped(boolean stoped);

    long getAmpelStartTS();

    void setAmpelStartTS(long ampel_start_ts);

    float getReactionTime();

    void setReactionTime(float rT);

    void setBtOn(boolean btOn);

    boolean isDialogOn();

    void setDialogOn(boolean dialogOn);

    boolean isCancelOn();

    void setCancelOn(boolean cancelOn);

    boolean isGpsON();

    void setGpsON(boolean gpsON);

    boolean isCdsON();

    void setCdsON(boolean cdsON);

    boolean isGsON();

    void setGsON(boolean gsON);

    boolean isJingleOn();

    void setJingleOn(boolean jingleON);

    boolean isSpeakingOn();

    void setSpeakingOn(boolean speakingON);

    /**
     * Each unit choice is held as an int selector.
     */
    int getUnit_kmh();

    void setUnit_kmh(int unit_kmh);

    int getUnit_strecke();

    void setUnit_strecke(int unit_strecke);

    int getUnit_g();

    void setUnit_g(int unit_g);

    int getUnit_p();

    void setUnit_p(int unit_p);

    int getUnit_verbrauch();

    void setUnit_verbrauch(int unit_verbrauch);

    int getUnit_drehmoment();

    void setUnit_drehmoment(int unit_drehmoment);

    int getUnit_rpm();

    void setUnit_rpm(int unit_rpm);

    boolean isMeteringFinished();

    void setMeteringFinished(boolean meteringFinished);

    /**
     * The first and last borders are int positions kept as a pair.
     */
    int getBorderFirst();

    void setBorderFirst(int borderFirst);

    int getBorderLast();

    void setBorderLast(int borderLast);

    void setMeasuring(boolean measuring);

    void setUpdating(boolean updating);

    int getM_status();

    void setM_status(int m_status);

    void setEnabled(boolean enabled);

    void setStartOn(boolean startOn);

}
