/*
 * Gathers the link's connection state string ids from R as constants.
 */
package app.link;

import com.valdatia.bmw.R;

/** String resource ids of the link. */
public final class Strings {
	public static final int polling_hint = R.string.link_polling_hint;
	public static final int bluetooth_only = R.string.link_bluetooth_only;
	public static final int searching = R.string.link_searching;
	public static final int unable_to_connect = R.string.link_unable_to_connect;
	public static final int connecting = R.string.link_connecting;
	public static final int disconnected = R.string.link_disconnected;
	/**
	 * no_connection uses the shared string; every other field here uses a link_ one.
	 */
	public static final int no_connection = R.string.no_connection;
	public static final int no_dongle_selected = R.string.link_no_dongle_selected;
}
