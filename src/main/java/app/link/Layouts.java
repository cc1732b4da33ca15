package app.link;

import com.valdatia.bmw.R;

/** Layout resource ids of the link. */
public final class Layouts {
	public static final int wait_dialog = R.layout.wait_dialog;
	public static final int intentDialog = R.layout.link_intent_dialog;
}
