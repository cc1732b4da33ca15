/*
 * Sends tagged messages to the platform log and, while a caller-supplied list is attached, also
 * appends one semicolon-separated line per message to that list. Logging is gated by isLog;
 * attaching a list forces it on and remembers the previous setting, and detaching with null
 * restores that setting. The five level methods are synchronized on the class, which also
 * serializes use of the shared StringBuilder in log2file.
 */
package com.valdatia.basic.debug;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class Logs {

    public static volatile boolean isLog = false;
    private static volatile boolean isLogBackup = false;

    private static ArrayList<String> liste = null;
    private static StringBuilder sb = new StringBuilder(10000);

    public static final String TAG = "test";

    public static void init(Context context) { }
    
    public synchronized static void setStringArray(ArrayList<String> liste){
    	Logs.liste = liste;

    	if(Logs.liste != null){
    		// The prior flag is saved only when a list is attached, so passing null later restores
    		// whatever was set before attaching.
    		Logs.isLogBackup = Logs.isLog;
    		Logs.isLog = true;
    	}else
    		Logs.isLog = Logs.isLogBackup;
    	
    	
    }

    public synchronized static void v(String msg) {
        log('v', msg);
    }

    public synchronized static void d(String msg) {
        log('d', msg);
    }

    public synchronized static void i(String msg) {
        log('i', msg);
    }

    public synchronized static void w(String msg) {
        log('w', msg);
    }

    public synchronized static void e(String msg) {
        log('e', msg);
    }

    private static void log(char cat, String msg) {
        if (Logs.isLog) {
            Logs.logcat(cat, msg);
            if (Logs.liste != null)
                Logs.log2file(cat, msg);
        }
    }

    private static void logcat(char cat, String msg) {
        switch (cat) {
            case 'v':
                Log.v(TAG, msg);
                break;
            case 'd':
                Log.d(TAG, msg);
                break;
            case 'i':
                Log.i(TAG, msg);
                break;
            case 'w':
                Log.w(TAG, msg);
                break;
            case 'e':
                Log.e(TAG, msg);
                break;
            default:
                break;
        }
    }

    private static void log2file(char cat, String msg) {
        // The file name comes from a fixed stack depth, and its last five characters, the length
        // of ".java", are cut off below.
        String filename = Thread.currentThread().getStackTrace()[4].getFileName();

        sb.setLength(0);
        // The timestamp is written as seconds with a fractional part, e.g. 1500250 ms becomes
        // 1500.25.
        sb.append((System.currentTimeMillis() / 1000.0));
        sb.append(";");
        sb.append(cat);
        sb.append(";");
        sb.append(filename.substring(0, filename.length() - 5));
        sb.append(";");
        sb.append(msg);
        sb.append(";\n");
        liste.add(sb.toString());
    }

}
