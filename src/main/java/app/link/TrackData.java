package app.link;

/**
 * Told when a request asks for values the car does not supply.
 */
public interface TrackData {
	void cancel();
}
