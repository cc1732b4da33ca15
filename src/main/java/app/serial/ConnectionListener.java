/*
 * Transport-to-owner callbacks for link state, plus PacketListener for received data.
 */
package app.serial;

public interface ConnectionListener extends connection.PacketFifo.PacketListener {
    void onConnected();
    void onDisconnecting();
    void onDisconnected(int reason);
}
