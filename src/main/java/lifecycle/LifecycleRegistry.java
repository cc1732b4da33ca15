package lifecycle;

import android.content.Context;

import java.util.ArrayList;

/**
 * Static facade. The constructor must run before register or unregister.
 * Constructing again replaces the list and GCalc, which drops earlier listeners.
 */
public class LifecycleRegistry {
	/* *************************************************************** */
	/* Variablen */
	/* *************************************************************** */
	private static GCalc gcalc;
	private static ArrayList<DataListener> slowListener;

	/* *************************************************************** */
	/* Konstruktor */
	/* *************************************************************** */
	public LifecycleRegistry(Context context) {
		slowListener = new ArrayList<DataListener>(4);
		gcalc = new GCalc(context, slowListener);
	}

	/* *************************************************************** */
	/* Listenermethoden */
	/* *************************************************************** */
	public static void register(DataListener listener) {
		// start() is a no-op while already running, so every registration may call it.
		gcalc.start();
		slowListener.add(listener);
	}

	public static void unregister(DataListener listener) {
		slowListener.remove(listener);
		// The sensor stops only when the list is empty, including after removing a listener that
		// was never added.
		if (slowListener.size() == 0)
			gcalc.stop();
	}

}
