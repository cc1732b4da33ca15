package app.link;

import com.valdatia.bmw.R;

/** View ids of the link. */
public final class Ids {
	public static final int wait_text = R.id.wait_text;
}
