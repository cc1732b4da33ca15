/*
 * Composes each exported frame: the decoder renders into a Surface backed by a SurfaceTexture, and
 * drawImage draws that video texture into the current GL context, followed by a unit-specific
 * mask, four rotated needle bitmaps and an overlay bitmap from mCanv. For each frame the caller
 * calls startDrawing with the frame time, lets the decoder render, then calls awaitNewImage and
 * drawImage. onFrameAvailable hands frame arrival to awaitNewImage through mFrameAvailable under
 * mFrameSyncObject, so at most one frame can be pending.
 */
package com.valdatia.trackdrive.videorender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.valdatia.basic.utils.BitmapHelper;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.videorender.m.STextureRender;
import com.valdatia.trackdrive.videorender.m.TextureRender;
import com.valdatia.trackdrive.videorender.m.ThreadProfiler;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class DecOutSurface2 implements SurfaceTexture.OnFrameAvailableListener
{
	private static final String TAG = "test";
	private static final boolean VERBOSE = false;

	
	private EGL10 mEGL;
	private EGLDisplay mEGLDisplay;
	private EGLContext mEGLContext;
	private EGLSurface mEGLSurface;
	
	
	private Surface mSurface;
	
	
	private Object mFrameSyncObject = new Object();     // guards mFrameAvailable
	/**
	 * Set by onFrameAvailable and cleared by awaitNewImage.
	 */
	private boolean mFrameAvailable;
	
	private TextureRender mTextureRender;
	private SurfaceTexture mSurfaceTexture;
	
	private STextureRender mBitmapRender;
	/**
	 * When true, the video draw is asked to flip; ThreadedRender sets it for 180-degree sources
	 * below Android M.
	 */
	boolean rotate=false;
	private CanvasLogik2 mCanv;
	private WertCalculator mCalc;
	
	private BitmapTextureRender	mBitmapZeigerKleinL;
	private BitmapTextureRender	mBitmapZeigerKleinR;
	private BitmapTextureRender	mBitmapZeigerGrossL;
	private BitmapTextureRender	mBitmapZeigerGrossR;
	private BitmapTextureRender	mBitmapMaske;
	

	
	/**
	 * Needle angle in degrees for a fraction p in 0..1 is -110 + p*220, so 0 gives -110, 0.5 gives
	 * 0 and 1 gives 110.
	 */
	static final int winkel_min=-110; 
	static final int winkel_range=220; 
	
	
	public DecOutSurface2(Context c,int width, int height, Track track)
	{
		
		// Keeps needle rectangles square on a wide frame: 1920x1080 gives about 1.778, so a small
		// needle rect reaches 0.055*1.778, about 0.098, above and below its centre.
		float ratio=(float) width/(float) height;
		mCalc=new WertCalculator(track);
		
		mCanv=new CanvasLogik2(c,width,height,track,mCalc);
		mBitmapRender=new STextureRender(width, height);
		mBitmapRender.surfaceCreated();
		Bitmap bmp;
		// The mask depends on the speed unit setting, and drawStatics paints onto it before it is
		// wrapped, so those static parts are already on the bitmap.
		if(DDApp.units().speed.isKMH()) bmp=BitmapHelper.getCachedBitmap(c.getResources(), R.drawable.video_maske_kmh, width, height, true);
		else bmp=BitmapHelper.getCachedBitmap(c.getResources(), R.drawable.video_maske_mph, width, height, true);
		
		mCanv.drawStatics(bmp);
		mBitmapMaske=new BitmapTextureRender(bmp,ratio, new RectF(0,0, 1, 1));
		
		
		// Needle bitmaps are square, 11% and 18% of the frame width (211 and 345 pixels at 1920
		// wide), and each bitmap is shared by a left and a right render.
		final Bitmap zeigernadel_klein=BitmapHelper.getCachedBitmap(c.getResources(), R.drawable.zeigernadel_porsche, (int)(width*0.11), (int)(width*0.11), true);
		final Bitmap zeigernadel_gross=BitmapHelper.getCachedBitmap(c.getResources(), R.drawable.zeigernadel_porsche, (int)(width*0.18), (int)(width*0.18), true);
		
		
		RectF temp=new RectF(0.16166666f,0.8898148f-0.055f*ratio,0.27166668f,0.8898148f+0.055f*ratio);
		mBitmapZeigerKleinL=new BitmapTextureRender(zeigernadel_klein,ratio, temp);
		
		RectF temp1=new RectF(0.72833335f,0.8898148f-0.055f*ratio,0.83833337f,0.8898148f+0.055f*ratio);
		mBitmapZeigerKleinR=new BitmapTextureRender(zeigernadel_klein,ratio, temp1);
		
		
		RectF temp2=new RectF(0.2771875f,0.8277778f-0.09f*ratio,0.4571875f,0.8277778f+0.09f*ratio);
		mBitmapZeigerGrossL=new BitmapTextureRender(zeigernadel_gross,ratio, temp2);
		
		RectF temp3=new RectF(0.54281247f,0.8277778f-0.09f*ratio,0.72281253f,0.8277778f+0.09f*ratio);
		mBitmapZeigerGrossR=new BitmapTextureRender(zeigernadel_gross,ratio, temp3);
		
		
		// The renderer's texture must exist before the SurfaceTexture is built on its id; the
		// Surface over it is what the decoder is configured with.
		mTextureRender = new TextureRender();
    	mTextureRender.surfaceCreated();
        mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId());
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
	}
	
	public void setRotation(boolean b)
	{
		rotate=b;
	}
	public void done()
	{
		mCanv.close();
	}
	public String getProfString()
	{
		return "'I' Logflag is false";
	}
	
	
	/**
     * Discard all resources held by this class, notably the EGL context.  Also releases the
     * Surface that was created in the constructor.
     */
	
    public void release()
    {
        // EGL teardown runs only when mEGL is set: the context is unbound first if current, then
        // surface and context are destroyed.
        if (mEGL != null)
        {
            if (mEGL.eglGetCurrentContext().equals(mEGLContext))
            {
                mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE,
                         EGL10.EGL_NO_SURFACE,
                         EGL10.EGL_NO_CONTEXT);
            }
            mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
            
            mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
        }
        
        
        // After this, getSurface returns null and drawImage can no longer be used.
        mSurface.release();
        mSurfaceTexture.release();

        mEGLDisplay = null;
        mEGLContext = null;
        mEGLSurface = null;
        mEGL = null;

        mTextureRender = null;
        mSurface = null;
        mSurfaceTexture = null;
        mBitmapMaske=null;;
    	mBitmapZeigerKleinL=null;
    	mBitmapZeigerKleinR=null;
    	mBitmapZeigerGrossL=null;
    	mBitmapZeigerGrossR=null;
    	mBitmapRender=null;
    }

    /**
     * Returns the Surface that we draw onto.
     */
    public Surface getSurface()
    {
        return mSurface;
    }
    
    
    long wait_start=0;
    
    ThreadProfiler prof_draw = new ThreadProfiler(new String[]{"updTex","dVidFrame","dMaske","dZeiger","wait","loadBMP"});

    /**
     * Waits until onFrameAvailable() signals a new decoded frame.
     */
    public void awaitNewImage()
    {
    	
    	// Each wait is bounded by 500 ms; if no frame arrived after one wait, or the thread is
    	// interrupted, a RuntimeException ends the export. Clearing the flag consumes the frame so
    	// the next call waits for a new one.
    	wait_start=System.currentTimeMillis();
        final int TIMEOUT_MS = 500;
        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    
                    if (!mFrameAvailable) {
                        // TODO: if "spurious wakeup", continue while loop
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    // shouldn't happen
                    throw new RuntimeException(ie);
                }
            }
            mFrameAvailable = false;
        }
    }
    
    public void drawImage(float time_ms)
    {
        // Latch the data.
        mTextureRender.checkGlError("before updateTexImage");
        // Latches the newest decoded frame into the texture, so it must follow awaitNewImage.
        // Layers are drawn in order video, mask, needles, overlay.
        mSurfaceTexture.updateTexImage();
    	mTextureRender.drawFrame(mSurfaceTexture,rotate);
        mBitmapMaske.drawFrame(0f);
    	// The big left needle adds kmh_winkel as an angle directly; the others scale a fraction,
    	// e.g. rpm_pc 0.25 gives -110 + 55 = -55 degrees.
    	mBitmapZeigerGrossL.drawFrame(winkel_min+mCalc.kmh_winkel);
		mBitmapZeigerGrossR.drawFrame(winkel_min+mCalc.rpm_pc*winkel_range);
		mBitmapZeigerKleinL.drawFrame(winkel_min+mCalc.nm_pc*winkel_range);
		mBitmapZeigerKleinR.drawFrame(winkel_min+mCalc.ps_pc*winkel_range);
    	//wait and draw Bitamp
    	Bitmap b=mCanv.waitForThreads();
    	mBitmapRender.loadBMP(b);
    	mBitmapRender.drawFrame();
    	
    }
    
    public void startDrawing(float time_ms)
    {
    	// Values are computed first, so drawBitmap2 and the needle angles read later in drawImage
    	// use the same frame time.
    	mCalc.calcFor(time_ms);
    	mCanv.drawBitmap2(time_ms);
    }
    
   
 
   @Override
    public void onFrameAvailable(SurfaceTexture st)
    {
        synchronized (mFrameSyncObject)
        {
            // Throws rather than overwrite a frame that awaitNewImage has not taken yet; notifyAll
            // wakes the waiting thread.
            if (mFrameAvailable) throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }
}
