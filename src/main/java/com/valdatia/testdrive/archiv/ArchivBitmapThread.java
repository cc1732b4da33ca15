/*
 * Renders one archive thumbnail off the UI thread by copying the adapter's shared background,
 * drawing a range line and a unit line on it, and handing the result to the listener. It reads
 * ArchivAdapter's static bitmap, paint and sizes, so it yields null once the adapter has been
 * released. A modus of 3 formats the borders as distance, and any other modus formats them as
 * speed.
 */
package com.valdatia.testdrive.archiv;

import app.application.BaseApplication;
import app.measure.ScaleLabels;
import app.settings.SettingsManager;
import bitmaps.BitmapListener;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class ArchivBitmapThread extends Thread{

    private BitmapListener callback;
    private int borderLeft;
    private int borderRight;
    private int modus;

    public ArchivBitmapThread(BitmapListener callback, int borderLeft, int borderRight,
                              int modus){
        this.callback = callback;
        this.borderLeft = borderLeft;
        this.borderRight = borderRight;
        this.modus = modus;

    }

    @Override
    public void run(){
        if (callback == null){
            return;
        }
        Bitmap finishedBitmap = renderBitmap();
        if (callback != null){
            callback.onBitmapReady(finishedBitmap);
        } else{
            if (finishedBitmap != null){
				finishedBitmap.recycle();
            }
        }
    }

    private Bitmap renderBitmap(){
        Bitmap mutableBitmap = null;
        final Bitmap source = ArchivAdapter.background;
        final Paint sharedPaint = ArchivAdapter.textPaint;
        if (source == null || sharedPaint == null){
            return null;
        }
        // The copy is mutable so the canvas can draw on it, and the shared background is left
        // untouched.
        synchronized (source){
            mutableBitmap = source.copy(source.getConfig(), true);
        }

        final Canvas canvas = new Canvas(mutableBitmap);
        // A private Paint copy keeps the text-size changes from leaking into the shared paint that
        // other render threads use.
        final Paint textPaint = new Paint(sharedPaint);

        textPaint.setTextSize(ArchivAdapter.rangeTextSize);
        String value = buildTopLabel();
        // Text is centred on x, and positions scale with the short side: 1080 puts the first line
        // at 324, 205.2 and the second at 318.6, 291.6.
        canvas.drawText(value, ArchivAdapter.screenWidth * 0.3f, ArchivAdapter.screenWidth * 0.19f,
                textPaint);

        textPaint.setTextSize(ArchivAdapter.unitTextSize);
        final String label = buildBottomLabel();
        canvas.drawText(label, ArchivAdapter.screenWidth * 0.295f,
                ArchivAdapter.screenWidth * 0.27f, textPaint);
        return mutableBitmap;
    }

    private String buildTopLabel(){
        if (modus == 3){
            String prebuiltScale = ScaleLabels.distanceText(borderRight);
            if (prebuiltScale != null){
                return prebuiltScale;
            } else{
                return "0 - " + BaseApplication.getVehicleProfile().distance.format(borderRight);
            }
        }
        return BaseApplication.getVehicleProfile().speed.format(
                borderLeft) + " - " + BaseApplication.getVehicleProfile().speed.format(borderRight);
    }

    private String buildBottomLabel(){
        if (modus == 3){
            // For these five right borders in modus 3, the bottom line is left blank.
            if (borderRight == 402 || borderRight == 201 || borderRight == 804 || borderRight == 805 || borderRight == 1609){
                return "";
            }
        }
        SettingsManager settings = BaseApplication.getVehicleProfile();
        if (modus == 3){
            return settings.distance.unit(0.0f);
        }
        return settings.speed.unit();
    }
}
