package com.prisaza.dm.android.engine;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.prisaza.dm.android.MapSDK;

/**
 * EGL context of the engine thread. It renders into an engine-owned {@link SurfaceTexture},
 * which the map views show through their TextureView.
 * All methods except {@link #getSurface()} run on the engine thread.
 */
class GLCore {

    /**
     * Made once here, not in create, so views can show it before the engine thread runs and
     * keep showing it when the context is recreated. Detached: the TextureView attaches it to
     * its own GL context.
     */
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(false);

    /**
     * These are null before create and after destroy. destroy relies on that to skip what was
     * never made.
     */
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;

    /**
     * Creates display, config, context and a window surface on the surface texture, and makes
     * them current on the calling thread. The GL version follows {@link MapSDK#getGlVersion()},
     * which the native engine gets as well.
     *
     * @throws RuntimeException if a step fails
     */
    void create() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor version are written to version[0] and version[1].
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw error("eglInitialize");
        }

        int glVersion = MapSDK.getGlVersion();
        // The renderable type must match the client version passed to eglCreateContext below, or
        // no ES 3 context can be made from this config.
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, glVersion == 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        // At most one config is asked for. A true return with a count of 0 means that no config
        // matched.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, configCount, 0)
                || configCount[0] == 0) {
            throw error("eglChooseConfig");
        }

        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (eglContext == null || eglContext.equals(EGL14.EGL_NO_CONTEXT)) {
            throw error("eglCreateContext");
        }

        int[] surfaceAttributes = {EGL14.EGL_NONE};
        // The window surface is the surface texture, so each swap hands a frame to the texture the
        // views show.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surfaceTexture, surfaceAttributes, 0);
        if (eglSurface == null || eglSurface.equals(EGL14.EGL_NO_SURFACE)) {
            throw error("eglCreateWindowSurface");
        }

        makeCurrent();
    }

    /**
     * Makes the context current again if another one took its place.
     *
     * @throws RuntimeException if the context can not be made current, e.g. it was lost
     */
    void checkCurrent() {
        // This compares with the context current on the calling thread, which other GL code on
        // that thread may have replaced.
        if (!eglContext.equals(EGL14.eglGetCurrentContext())) {
            makeCurrent();
        }
    }

    /**
     * Sets the size of the surface texture buffers and the GL viewport.
     */
    void resize(int width, int height) {
        // The EGL window surface takes its size from the buffer size. The viewport maps GL drawing
        // onto that size.
        surfaceTexture.setDefaultBufferSize(width, height);
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Shows the rendered frame.
     *
     * @throws RuntimeException if the swap fails
     */
    void swapBuffers() {
        if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
            throw error("eglSwapBuffers");
        }
    }

    /**
     * Releases surface, context and display. Runs also after a failed create, and more than once
     * when the engine thread is interrupted. The surface texture is kept for the views.
     */
    void destroy() {
        if (eglDisplay != null) {
            // Unbinding comes first, because EGL only defers destroying a surface or context while
            // it is still current.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != null) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != null) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            // Releases this thread's EGL state before the display is terminated.
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        // Nulling the fields makes a second destroy call a no-op.
        eglSurface = null;
        eglContext = null;
        eglDisplay = null;
    }

    /**
     * @return the texture the engine renders into; may be called from any thread
     */
    SurfaceTexture getSurface() {
        return surfaceTexture;
    }

    private void makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw error("eglMakeCurrent");
        }
    }

    private static RuntimeException error(String call) {
        // eglGetError reports the last error on this thread, so it must be read right after the
        // failing call.
        return new RuntimeException(call + " failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }
}
