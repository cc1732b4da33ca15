/*
 * Runs on its own thread to build one gallery image: it scales the shared background bitmap from
 * TrackAdapter to the item size, writes a range header and a unit line onto the copy, and hands
 * the result to the callback. It reads TrackAdapter's static bitmap, paint, sizes and text sizes.
 * Mode 3 shows a distance range; every other mode shows a speed range from the left and right
 * bounds.
 */
package com.valdatia.testdrive.archiv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.testdrive.DDConstants;

public final class ImageLoader extends Thread{
    
    private OnLoadedInterface callback;
    
    private int zahl_links;
    private int zahl_rechts;
    private int modus;
    
    public ImageLoader(final OnLoadedInterface cb, final int links, final int rechts, final int modus){
        callback = cb;
        zahl_links = links;
        zahl_rechts = rechts;
        this.modus = modus;
    }
    
    @Override
    public void run() {
    	
        if (callback == null) return;
        
        // The result may be null when the shared data is gone; it is still passed to takeBMP, and
        // TrackObj ignores a null bitmap.
        final Bitmap scaledBMP = createBitmap();
        
        if (callback == null) {
            if (scaledBMP != null) scaledBMP.recycle();
        }else{
            callback.takeBMP(scaledBMP);
        }
    }
    
    private Bitmap createBitmap() {

        Bitmap scaledBMP = null;
        
        // Reads the statics into locals because TrackAdapter.cleanUp can null them at any time;
        // the field is checked again under the bitmap's lock together with isRecycled before
        // scaling.
        final Bitmap bg = TrackAdapter.bgPic;
        final Paint sharedPaint = TrackAdapter.writePaint;
        if (bg == null || sharedPaint == null) return null;
        synchronized (bg){
            if (TrackAdapter.bgPic != null && !bg.isRecycled()){
                // auf die neue Bildgröße skalieren, true = filter
                scaledBMP = Bitmap.createScaledBitmap(bg, TrackAdapter.width, TrackAdapter.height, true);
            }
        }
        if (scaledBMP == null) return null;


        final Canvas canvas = new Canvas(scaledBMP);
        // Works on a copy so that changing the text size does not alter the Paint shared by other
        // loader threads.
        final Paint writePaint = new Paint(sharedPaint);

		// Header
        writePaint.setTextSize(TrackAdapter.textsize_big);
        // Text positions use the display height, not the size of the scaled bitmap.
        canvas.drawText(getMessbereich(), TrackAdapter.height_display * 0.30f, TrackAdapter.height_display * 0.19f,
                        writePaint);
        
        // Einheit
        writePaint.setTextSize(TrackAdapter.textsize_small );
        canvas.drawText(getMessbereichText(), TrackAdapter.height_display * 0.295f, TrackAdapter.height_display * 0.27f,
                        writePaint);
        
        return scaledBMP;

    }
    
    private String getMessbereichText(){
    	// For these fixed distances in mode 3 the unit line stays empty.
    	if (modus == 3 && (zahl_rechts == 402 || zahl_rechts == 201 || zahl_rechts == 804 || zahl_rechts == 805 || zahl_rechts == 1609)) {
    		return "";
    	} else {
            if (modus == 3) {
            	return DDApp.units().strecke.getEinheit(0.0f);
            } else{
            	return DDApp.units().speed.getEinheit();
            }
    	}
    }

    /**
     * Mode 3 uses mileCheck's text when it returns one, otherwise "0 - " plus the right bound from
     * getWertImmerKleinTestDrive. Other modes join the left and right speed values, e.g. "<left> -
     * <right>", using getWert.
     */
    private String getMessbereich(){
    	String  messbereich = null;

    	if (modus == 3){
    		messbereich = DDConstants.mileCheck(zahl_rechts);
    		if (messbereich == null){
    			messbereich = "0 - " + DDApp.units().strecke.getWertImmerKleinTestDrive(zahl_rechts);
    		}
    	} else{
    		messbereich =  DDApp.units().speed.getWert(zahl_links) + " - " + DDApp.units().speed.getWert(zahl_rechts);
    	}
    	return messbereich;
    }

}
