/*
 * Extends ImageGLSurfaceView so the GL clear color matches the imageViewBackground color resource.
 * The color is converted once in the constructor to 0..1 floats and applied whenever the surface
 * size changes.
 */
package com.jalvanor.easyphotoeditor.framework.common_widget;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.jalvanor.easyphotoeditor.R;

import javax.microedition.khronos.opengles.GL10;

import org.wysaid.view.ImageGLSurfaceView;

public class CustomGLSurfaceView extends ImageGLSurfaceView {

    float red, green, blue;

    public CustomGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int bgColor = ContextCompat.getColor(getContext(), R.color.imageViewBackground);
        // The cast comes before the division, so this is float division. A channel of 128 gives
        // about 0.502.
        red = (float) Color.red(bgColor) / 255;
        green = (float) Color.green(bgColor) / 255;
        blue = (float) Color.blue(bgColor) / 255;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Set here because this callback runs with the GL context current.
        GLES20.glClearColor(red, green, blue, 1.0f);
        this.mViewWidth = width;
        this.mViewHeight = height;
        // Uses mViewWidth and mViewHeight, so they must be assigned first.
        calcViewport();
    }
}
