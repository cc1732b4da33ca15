package com.valdatia.basic.dialog;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class CustomPopupWindow {

    private static final int ALARMDAUER = 3000;//dauer bis warnung geschlossen wird

    final PopupWindow theWindow;
    private final boolean endlos;//wahr wenn theWindow endlos angezeigt werden soll
    private final Handler handler;//zum anzeigen und zu schließen

    private final Runnable showTask;
    private final Runnable dismisser;
    private final PopupWindow.OnDismissListener onDismiss;//listener des fensters, falls vorhanden
    private boolean showPending;//wahr solange showTask noch nicht gelaufen ist

    //Konstruktor für ein dauerhaftes Fenster (schließt sich nur durch close())
    public CustomPopupWindow(final View rootView, View content, int sizex, int sizey) {
        theWindow = new PopupWindow(content, sizex, sizey);
        endlos = true;
        handler = new Handler();
        showTask = new Runnable(){
            @Override
            public void run(){
                theWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
            }};
        dismisser = null;
        onDismiss = null;
    }

    //konstruktor für ein fenster, das sich nach ALARMDAUER nach dem anzeigen schließt
    public CustomPopupWindow(final View rootView, View content, int sizex, int sizey, PopupWindow.OnDismissListener setOnDismissListener) {
        theWindow = new PopupWindow(content, sizex, sizey);
        theWindow.setOnDismissListener(setOnDismissListener);
        onDismiss = setOnDismissListener;
        endlos = false;
        handler = new Handler();

        showTask = new Runnable(){
            @Override
            public void run(){
                showPending = false;
                theWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
            }};

        dismisser = new Runnable(){
            @Override
            public void run(){
                theWindow.dismiss();
            }};
    }

    /**
     * Showing waits 100 ms, but the close timer starts now, so the window is visible for about
     * 2900 ms.
     */
    public void show(){
        if(!endlos) showPending = true;
        handler.postDelayed(showTask, 100);
        if(!endlos) handler.postDelayed(dismisser, ALARMDAUER);
    }

    /**
     * Removing the pending tasks first keeps a popup closed before its delay from appearing later.
     * The dismiss listener fires also when the popup is closed before it appeared.
     */
    public void close() {
        boolean wasPending = showPending;
        showPending = false;
        handler.removeCallbacks(showTask);
        if(dismisser!=null) handler.removeCallbacks(dismisser);
        if(wasPending && onDismiss!=null) onDismiss.onDismiss();
        else theWindow.dismiss();
    }

    public boolean isVisible(){
        return theWindow.isShowing();
    }
}
