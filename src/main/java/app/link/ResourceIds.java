package app.link;

/** App-specific resource IDs. */
public abstract class ResourceIds {
	/** First resource ID. */
	public static final int resIdOne = 0x7F0700B2;

	/** Second resource ID. */
	public static final int resIdTwo = 0x7F07011A;

	/** Third resource ID. */
	public static final int resIdThree = 0x7F07011B;
}
