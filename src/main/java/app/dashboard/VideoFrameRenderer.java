/*
 * Receives decoded video frames through a Surface backed by a SurfaceTexture and composites each
 * one with dashboard graphics. The layers are a background bitmap with drawn labels, needle and
 * overlay textures rotated from KeyframeState values, and a text bitmap from DashboardRenderer.
 * setTime updates KeyframeState and requests the text frame. awaitFrame blocks until
 * onFrameAvailable signals the decoder's frame, and renderFrame then draws every layer into the
 * current GL surface. frameLock and frameAvailable pass one frame at a time from the listener to
 * the render thread.
 */
package app.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.cache.BitmapCache;
import app.gl.MapMarker;
import app.gl.Profiler;
import app.gl.TextureRenderer;
import app.overlay.Drawables;
import app.prefs.PrefRegistry;

public class VideoFrameRenderer implements SurfaceTexture.OnFrameAvailableListener {

	/**
	 * Read from the elmEnabled preference; when true the two overlay textures are not drawn.
	 */
	private boolean skipOverlays;
	private DashboardRenderer renderer;
	private TextureRenderer frameWriter;
	private GlTextureRenderer background; //ZIFFERBLATT
	private GlTextureRenderer leftOverlay; //G SPEED
	private GlTextureRenderer rightOverlay; //PWR
	private GlTextureRenderer leftDial; //G NADEL
	private GlTextureRenderer rightDial; //E NADEL

	private KeyframeState params;

	private MapMarker glHelper;
	private Object frameLock = new Object();
	/**
	 * Guarded by frameLock; set by onFrameAvailable and cleared by awaitFrame.
	 */
	private boolean frameAvailable;

	private SurfaceTexture surfaceTexture;
	private Surface surface;

	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLContext eglContext;
	private EGLSurface eglSurface;
	boolean flipTexture = false;

	long startTime = 0l;
	Profiler timers = new Profiler(new String[]{"updTex", "dVidFrame", "dMaske", "dZeiger", "wait", "loadBMP", "drawFrame"});

	public VideoFrameRenderer(Context context, int width, int height, TripRecorder analyzer) {
		skipOverlays = PrefRegistry.GeneralPrefs.elmEnabled.getValue();
		float ratio = (float) width / (float) height;

		params = new KeyframeState(analyzer);
		renderer = new DashboardRenderer(context, width, height, analyzer, params);
		frameWriter = new TextureRenderer(width, height);
		frameWriter.setup();

		Bitmap backgroundBitmap;
		if (BaseApplication.getVehicleProfile().speed.isMetric()) {
			backgroundBitmap = BitmapCache.getBitmap(context.getResources(), Drawables.dashboardMetric, width, height, true);
		} else {
			backgroundBitmap = BitmapCache.getBitmap(context.getResources(), Drawables.dashboardImperial, width, height, true);
		}

		// A mutable copy is made because drawLabels paints onto it, leaving the cached bitmap as
		// it is.
		Bitmap backgroundMutableBitmap = backgroundBitmap.copy(backgroundBitmap.getConfig(), true);
		renderer.drawLabels(backgroundMutableBitmap);
		background = new GlTextureRenderer(backgroundMutableBitmap, ratio, new RectF(0, 0, 1, 1));

		Bitmap speedometerBackgroundBitmap = BitmapCache.getBitmap(context.getResources(), Drawables.dialNeedle, (int) (0.11 * width), (int) (0.11 * width), true);
		Bitmap speedometerNeedleBitmap = BitmapCache.getBitmap(context.getResources(), Drawables.dialNeedle, (int) (0.18 * width), (int) (0.18 * width), true);
		// Rectangles use normalized 0..1 coordinates. The vertical half-extent is the horizontal
		// one times ratio, so 0.055 becomes about 0.098 at 16:9, making the texture square in
		// pixels.
		leftOverlay = new GlTextureRenderer(speedometerBackgroundBitmap, ratio, new RectF(0.16166666f, 0.8898148f - 0.055f * ratio, 0.27166668f, 0.8898148f + 0.055f * ratio));
		rightOverlay = new GlTextureRenderer(speedometerBackgroundBitmap, ratio, new RectF(0.72833335f, 0.8898148f - 0.055f * ratio, 0.83833337f, 0.8898148f + 0.055f * ratio));
		leftDial = new GlTextureRenderer(speedometerNeedleBitmap, ratio, new RectF(0.2771875f, 0.8277778f - 0.09f * ratio, 0.4571875f, 0.8277778f + 0.09f * ratio));
		rightDial = new GlTextureRenderer(speedometerNeedleBitmap, ratio, new RectF(0.54281247f, 0.8277778f - 0.09f * ratio, 0.72281253f, 0.8277778f + 0.09f * ratio));

		glHelper = new MapMarker();
		glHelper.setup();

		// The decoder writes into surface, and frames land in glHelper's texture through this
		// SurfaceTexture.
		surfaceTexture = new SurfaceTexture(glHelper.getTextureId());
		surfaceTexture.setOnFrameAvailableListener(this);

		surface = new Surface(surfaceTexture);
	}

	/**
	 * Waits up to 500 ms and throws if no frame arrived, then clears the flag so the next frame
	 * can be signalled.
	 */
	public void awaitFrame() {
		startTime = System.currentTimeMillis();
		synchronized (frameLock) {
			while (!frameAvailable) {
				try {
					frameLock.wait(500l);
					if (!frameAvailable)
						throw new RuntimeException("Surface frame wait timed out");
				} catch (InterruptedException ie) {
					throw new RuntimeException(ie);
				}
			}

			frameAvailable = false;
		}
	}

	public void stopRenderer() {
		renderer.release();
	}

	/**
	 * Draw order sets the stacking: the video frame first, then background, needles and overlays,
	 * and the text bitmap last on top.
	 */
	public void renderFrame(float time) {
		glHelper.checkGlError("before updateTexImage");
		surfaceTexture.updateTexImage();

		glHelper.drawTexture(surfaceTexture, flipTexture);

		background.draw(0);

		// Shifting by -110 maps angle 0 to -110 degrees, so the full 165 reaches 55.
		float x = params.needleAngle + -110;
		leftDial.draw(x);

		// normalized values span 220 degrees starting at -110
		float x3 = 220 * params.normalizedAltitude;
		float x2 = -110 + x3;
		rightDial.draw(x2);

		if (!skipOverlays) {
			float x0 = 220 * params.normalizedSpeed;
			float x1 = -110 + x0;
			leftOverlay.draw(x1);
		}
		if (!skipOverlays) {
			float x4 = 220 * params.normalizedPower;
			float x5 = -110 + x4;
			rightOverlay.draw(x5);
		}

		// The DashboardRenderer bitmap for the time requested in setTime is uploaded as a texture
		// and drawn over everything else.
		Bitmap frameText = renderer.awaitBitmap();

		frameWriter.loadTexture(frameText);
		frameWriter.draw();
	}

	public String getLogFlagMessage() {
		return "'I' Logflag is false";
	}

	public Surface getSurface() {
		return surface;
	}

	/**
	 * Clears EGL state only when egl was set, then releases the surface and texture and drops
	 * references. DashboardRenderer is released separately by stopRenderer.
	 */
	public void release() {
		if (egl != null) {
			if (egl.eglGetCurrentContext().equals(eglContext)) {
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			}

			egl.eglDestroySurface(eglDisplay, eglSurface);
			egl.eglDestroyContext(eglDisplay, eglContext);
		}

		surface.release();
		surfaceTexture.release();

		eglDisplay = null;
		eglContext = null;
		eglSurface = null;
		egl = null;

		glHelper = null;
		surface = null;
		surfaceTexture = null;

		background = null;
		leftOverlay = null;
		rightOverlay = null;
		leftDial = null;
		rightDial = null;

		frameWriter = null;
	}

	/**
	 * Called before the decoder releases the frame, so KeyframeState holds this frame's values
	 * when renderFrame runs.
	 */
	public void setTime(float time) {
		params.setTime(time);

		renderer.requestFrame(time);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (frameLock) {
			if (frameAvailable)
				throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
			frameAvailable = true;
			frameLock.notifyAll();
		}
	}
}
