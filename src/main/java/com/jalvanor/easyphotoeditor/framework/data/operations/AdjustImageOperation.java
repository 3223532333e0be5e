/*
 * Renders a bitmap through a GPU filter group into an offscreen buffer and sends the rendered copy
 * to the handler. apply sets up a VertexCoords renderer with normal rotation and center-inside
 * scaling, attaches it to an OffscreenBuffer sized like the input, and reads the pixels back. It
 * then releases the filter, renderer and buffer.
 */
package com.jalvanor.easyphotoeditor.framework.data.operations;

import android.graphics.Bitmap;
import android.os.Handler;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.FilterType;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.GpuFilterImage;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.OffscreenBuffer;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.VertexCoords;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.FilterGroup;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

public class AdjustImageOperation extends ImageOperation {
    FilterGroup gpuFilter;

    public AdjustImageOperation(FilterGroup filter) {
        gpuFilter = filter;
    }

    @Override
    public int getTitleResId() {
        return R.string.adjust_image;
    }

    @Override
    public void apply(ImageNative imageNative, Bitmap bitmap, Handler handler, boolean recycle) {
        VertexCoords vertexCoords = new VertexCoords(gpuFilter);
        vertexCoords.setRotation(FilterType.NORMAL, false, false);
        vertexCoords.setScaleType(GpuFilterImage.ScaleType.CENTER_INSIDE);

        // add renderer
        OffscreenBuffer offscreenBuffer = new OffscreenBuffer(imageNative, bitmap.getWidth(), bitmap.getHeight());
        offscreenBuffer.setRenderer(vertexCoords);


        vertexCoords.setImageBitmap(bitmap, recycle);
        Bitmap gpuBitmap = offscreenBuffer.getBitmap();
        // Teardown comes after getBitmap, so the pixels are read back before the filter group,
        // renderer and buffer are released. The input bitmap is recycled only when recycle is set.
        gpuFilter.destroy();
        vertexCoords.release();
        if (recycle) {
            bitmap.recycle();
        }
        offscreenBuffer.destroy();

        sendResult(gpuBitmap, handler);
    }
}
