package com.valdatia.gservice;

import android.content.Context;

import java.util.ArrayList;

/**
 * Static facade. The constructor must run before registerListener or unregisterListener.
 * Constructing again replaces the list and GCalc, which drops earlier listeners.
 */
public class GService {
	/* *************************************************************** */
	/* Variablen */
	/* *************************************************************** */
	private static GCalc gcalc;
	private static ArrayList<GListenerSlow> slowListener;

	/* *************************************************************** */
	/* Konstruktor */
	/* *************************************************************** */
	public GService(Context context) {
		slowListener = new ArrayList<GListenerSlow>(4);
		gcalc = new GCalc(context, slowListener);
	}

	/* *************************************************************** */
	/* Listenermethoden */
	/* *************************************************************** */
	public static void registerListener(GListenerSlow listener) {
		// start() is a no-op while already running, so every registration may call it.
		gcalc.start();
		slowListener.add(listener);
	}

	public static void unregisterListener(GListenerSlow listener) {
		slowListener.remove(listener);
		// The sensor stops only when the list is empty, including after removing a listener that
		// was never added.
		if (slowListener.size() == 0)
			gcalc.stop();
	}

}
