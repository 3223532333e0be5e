package com.jalvanor.easyphotoeditor.framework.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;

/**
 * Queries of the GPU.
 */
public class GlUtils {
    /**
     * Answered when no GPU answers: the smallest GL_MAX_TEXTURE_SIZE that OpenGL ES 3.0 guarantees,
     * which practically every OpenGL ES 2.0 device offers as well. Under Robolectric EGL is
     * simulated and glGetIntegerv reports nothing, so there getMaxTextureSize returns 2048.
     */
    private static final int FALLBACK_MAX_TEXTURE_SIZE = 2048;

    /**
     * The largest texture side the GPU takes, or FALLBACK_MAX_TEXTURE_SIZE when no GPU answers.
     */
    public static int getMaxTextureSize() {
        // EGL14 exists from Android 4.2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return FALLBACK_MAX_TEXTURE_SIZE;
        }
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return FALLBACK_MAX_TEXTURE_SIZE;
        }
        int maxSize = queryMaxTextureSize(display);
        // Display termination is reference-counted on Android, so the app's GL views keep theirs.
        EGL14.eglTerminate(display);
        return maxSize > 0 ? maxSize : FALLBACK_MAX_TEXTURE_SIZE;
    }

    /**
     * Makes a throw-away OpenGL ES 2.0 context with a 1x1 pbuffer surface current on the calling
     * thread, asks GL_MAX_TEXTURE_SIZE and releases it again, so the calling thread must not hold
     * a GL context of its own. Returns 0 when no context can be made current.
     */
    private static int queryMaxTextureSize(EGLDisplay display) {
        int[] configAttributes = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0) || configCount[0] == 0) {
            return 0;
        }

        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            return 0;
        }
        int[] surfaceAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttributes, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroyContext(display, context);
            return 0;
        }

        int[] maxSize = new int[1];
        if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        return maxSize[0];
    }
}
