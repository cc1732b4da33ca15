/*
 * Callbacks through which Auswerter reports dongle status events and collected connection data.
 */
package com.valdatia.cardataservice.donglecom;

public interface DongleMessages_IFC {

    void onConnectedWith(Schmierzettel schmierzettel);

    void highErrorCount();

    void engine(boolean bool);

    void dongleInit();

    void discon99();
}
