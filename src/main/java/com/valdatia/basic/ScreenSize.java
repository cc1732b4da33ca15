/*
 * Reads the default display size in init and stores the longer side as x and the shorter as y, in
 * static fields. Before init both are 1, so aspect() is 1 and isTab() is true.
 */
package com.valdatia.basic;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Errechnet immer x/y
 * y ist immer die kleinere Seite
 */
public class ScreenSize {
    
    private static int x = 1;
    private static int y = 1;
    
    public void init(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        x = Math.max(size.x, size.y);
        y = Math.min(size.x, size.y);
    }
    
    public static int x(){
        return x;
    }
    
    public static int y(){
        return y;
    }
    
    public static float aspect(){
        return (float)x/y;
    }
    
    public static boolean isTab(){
        // For example, 1920x1080 gives an aspect of 1.78, so not a tablet, while 1280x1024 gives
        // 1.25, so a tablet.
        return aspect()< 1.4;
    }
}
