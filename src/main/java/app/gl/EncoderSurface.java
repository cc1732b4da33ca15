/*
 * Wraps an encoder's input Surface in an EGL window surface so OpenGL ES 2 output can be fed to a
 * video encoder. The constructor obtains the display, picks a recordable RGB888 config and creates
 * the context and window surface; any failure throws. A frame is drawn after makeCurrent, stamped
 * with setPresentationTime and sent with swapBuffers; release frees the EGL objects and the
 * Surface.
 */
package app.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * EGL window surface on an encoder's input Surface: GL draws into it, setPresentationTime stamps
 * the frame and swapBuffers hands it to the encoder. makeCurrent must run on the rendering thread
 * before any GL call.
 */
public class EncoderSurface
{
    /** EGL_RECORDABLE_ANDROID: the config must be able to feed a video encoder. */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Handles start at the EGL NO_* values, and release tests the display against its NO_* value
     * before tearing EGL down.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;

    public EncoderSurface(Surface surface)
    {
        if (surface == null)
        {
            throw new NullPointerException();
        }
        this.surface = surface;

        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY)
        {
            throw new RuntimeException("unable to get EGL14 display");
        }
        // eglInitialize writes the major version at index 0 and the minor at index 1 of the same
        // array.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1))
        {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // RGB888, OpenGL ES 2.0, recordable
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        // Only one matching config is asked for; configs[0] is used for both the context and the
        // window surface.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0))
        {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        // Client version 2 matches the ES2 bit asked for in the config; no context is shared.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        checkEglError("eglCreateContext");

        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // Because the window surface wraps the encoder's Surface, each swapBuffers posts a frame
        // to the encoder.
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
    }

    public void makeCurrent()
    {
        // Binds the one surface for both draw and read together with the context to the calling
        // thread; GL calls only work after this.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context))
        {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /** Stamps the frame drawn next, in nanoseconds. */
    public void setPresentationTime(long nsecs)
    {
        // Must come before swapBuffers for the frame it stamps; the encoder takes this value as
        // that frame's timestamp.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
        checkEglError("eglPresentationTimeANDROID");
    }

    public boolean swapBuffers()
    {
        // Unlike the other calls, a failure here is reported as false, not thrown.
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    /** Frees the EGL objects and the encoder's Surface. */
    public void release()
    {
        if (display != EGL14.EGL_NO_DISPLAY)
        {
            // The context is unbound from this thread first so the surface and context can be
            // destroyed, then thread state is freed and the display terminated.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        surface.release();

        // Fields go back to the NO_* values and null, so no freed handle stays reachable.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        surface = null;
    }

    private static void checkEglError(String msg)
    {
        // eglGetError reports the last error on this thread, so it is read right after the call it
        // checks.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS)
        {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
