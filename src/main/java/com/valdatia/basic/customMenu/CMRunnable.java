package com.valdatia.basic.customMenu;

import android.preference.PreferenceActivity;

/**
 * Runnable with a PreferenceActivity context
 */
public class CMRunnable implements Runnable {

    /**
     * Stays null until setContext is called, so run in a subclass must not read it before that.
     */
    protected PreferenceActivity context;

    public void setContext ( PreferenceActivity pa ) {
        context = pa;
    }

    /**
     * Subclasses do something
     */
    @Override
    public void run(){  }

}
