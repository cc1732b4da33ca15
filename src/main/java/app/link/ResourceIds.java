package app.link;

/** App-specific resource IDs. */
public abstract class ResourceIds {
	/** First resource ID. */
	public static final int resIdOne = 0x7F0700B2;

	/** Gear learning: the gear disc (drawable link_gear_normal, pinned in public.xml). */
	public static final int resIdTwo = 0x7F07011A;

	/** Gear learning: the disc of the gear just learned (drawable link_gear_highlight). */
	public static final int resIdThree = 0x7F07011B;
}
