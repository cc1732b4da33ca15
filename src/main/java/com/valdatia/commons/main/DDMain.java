/*
 * Static debug helpers that log the current call stack or all default shared preferences, plus a
 * few global flags and consumption values.
 */
package com.valdatia.commons.main;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/** Allgemeine Klasse für diverse Dinge; alles statisch */
public class DDMain {
	static public final boolean				D = false;
	
	static public boolean					fzAuswahl=false;

	static public double					fueldrive_verbrauch_lh = 0;
	static public double					fueldrive_verbrauch_lkm = 0;
	
	public static void whoCalled(String logcatentry, String called, int depth){
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Frames are logged from index 3 up to depth + 3, so depth 2 logs frames 3 and 4; a
		// negative depth raises the limit to 100.
		int stepsback = ((depth<0) ? 100 : depth + 3);
		Log.v(logcatentry, "who called : " + called);
		for (int i = 3; (i < stack.length && i < stepsback); i ++) {
			Log.i(logcatentry, stack[i].toString());
		}
	}

	public static void printPrefs(Context context){
		// Logs every default shared preference as key=value under the tag test.
		Map<String,?> m = PreferenceManager.getDefaultSharedPreferences(context).getAll();
		Log.v("test","*********************************  SharedPreferences ********************************");
		Iterator<?> it=m.entrySet().iterator();
		Entry<?,?> e;
		while (it.hasNext()){
			e = (Entry<?,?>) it.next();
			Log.d("test", e.toString());
		}
	}
}
