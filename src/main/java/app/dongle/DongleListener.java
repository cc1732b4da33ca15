/*
 * Callbacks the message handler raises for dongle status events.
 */
package app.dongle;

public interface DongleListener {

	void onReady();

	void onWatchdogReset();

	void onEngineState(boolean isRunning);

	void onGearbox(DongleState dongleInfo);

	void onIdleDisconnected();
}
