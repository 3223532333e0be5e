/*
 * Stacks several image views in one container and switches between them with an int state. The
 * views are a transform view with a crop overlay, a GL surface, a GPU preview, an overlay view and
 * a draw view. setState shows or hides views per state, applies the padding dimensions for that
 * state to the transform view, and for states 1 to 3 finishes the switch in an animation-end
 * callback. Each callback checks that the state has not changed in the meantime. onTouchEvent
 * routes touches only in states 0 and 1. setImageBitmap must be called before states 2 and 3,
 * because they read the stored bitmap.
 */
package com.jalvanor.easyphotoeditor.framework.common_widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.crop.CropOverlayView;
import com.jalvanor.easyphotoeditor.framework.crop.TransformAnimator;
import com.jalvanor.easyphotoeditor.framework.crop.TransformImageView;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.GPUImageView;
import com.jalvanor.easyphotoeditor.framework.overlay.OverlayView;
import com.jalvanor.easyphotoeditor.framework.overlay.draw.DrawCanvasView;
import com.jalvanor.easyphotoeditor.util.Logger;

import org.wysaid.view.ImageGLSurfaceView;

public class CustomImageView extends FrameLayout {

    private TransformImageView transformImageView;
    private CropOverlayView cropOverlayView;
    private CustomGLSurfaceView glImageView;

    private OverlayView overlayView;
    private DrawCanvasView drawCanvasView;

    private GPUImageView gpuImageView;
    private ViewGroup gpuContainer;

    private Bitmap bitmap;

    /**
     * 0 normal, 1 crop, 2 GPU preview, 3 GL filter view, 4 overlay. Other values change nothing in
     * setState, and touches are then swallowed.
     */
    private int state = 0;

    public CustomImageView(Context context) {
        super(context);
        initView(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_image_view_container, this, true);
        glImageView = findViewById(R.id.imageGLSurfaceView);
        glImageView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        gpuContainer = findViewById(R.id.gpuImageViewContainer);
        gpuImageView = findViewById(R.id.gpuImageView);
        int bgColor = ContextCompat.getColor(getContext(), R.color.imageViewBackground);
        // Passes the 0..255 channels separately, unlike CustomGLSurfaceView, which converts them
        // to floats.
        gpuImageView.setBackgroundColor(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
        transformImageView = findViewById(R.id.transformImageView);
        cropOverlayView = findViewById(R.id.cropOverlayView);
        // Links the two views both ways: the transform view holds the overlay, and the overlay
        // reports crop changes to the transform view's listener.
        transformImageView.setCropOverlayView(cropOverlayView);
        // Stays hidden until the crop state's padding animation ends.
        cropOverlayView.setVisibility(GONE);
        cropOverlayView.setCropViewChangeListener(transformImageView.getCropViewChangeListener());
        overlayView = findViewById(R.id.drawableView);
        drawCanvasView = findViewById(R.id.drawPenControlView);
    }

    /**
     * resumeGL and pauseGL forward host lifecycle calls to the GL surface.
     */
    public void resumeGL() {
        glImageView.onResume();
    }

    public void pauseGL() {
        glImageView.onPause();
    }

    public void clearDrawing(){
        drawCanvasView.clear();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public CropOverlayView getCropOverlayView() {
        return cropOverlayView;
    }

    public DrawCanvasView getDrawCanvasView() {
        return drawCanvasView;
    }

    public ImageGLSurfaceView getGLImageView() { return  glImageView;}

    public GPUImageView getGPUImageView() {
        return gpuImageView;
    }

    public TransformImageView getImageView() {
        return transformImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    /**
     * True while a gesture that the crop overlay declined is being fed to the image, so the rest
     * of that gesture skips the overlay.
     */
    boolean cropTouchActive = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing on ACTION_UP before routing means the final up event is offered to the overlay
        // first, and it reaches the image only if the overlay declines it.
        if (cropTouchActive && event.getActionMasked() == MotionEvent.ACTION_UP) {
            cropTouchActive = false;
        }
        // In state 0 every event goes to the transform view.
        if (state == 0) {
            transformImageView.handleTouch(event);
        } else if (state == 1) {
            if (cropTouchActive) {
                transformImageView.handleTouch(event);
            } else if (!cropOverlayView.handleCropTouch(event)) {
                // touch not taken by the crop overlay goes to the image until the gesture ends
                transformImageView.handleTouch(event);
                // For example, an ACTION_DOWN the overlay rejects sets this to true, and the
                // following MOVE events go straight to the image.
                cropTouchActive = event.getActionMasked() != MotionEvent.ACTION_UP;
            }
        }
        // Always consumes the event, so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * Fits the bitmap inside the container while keeping its aspect ratio. For a 1000x800
     * container and a 2000x1000 bitmap, the scale is min(0.5, 0.8) = 0.5, giving 1000x500. src
     * must be non-null, and the container must already be laid out, or the size comes out as 0.
     */
    public void setBitmapForGPUImageView(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        float scale = Math.min((float) gpuContainer.getWidth() / w,
                (float) gpuContainer.getHeight() / h);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                (int) (w * scale), (int) (h * scale));
        gpuImageView.setLayoutParams(childParams);
        gpuImageView.setImage(src);
    }

    /**
     * Keeps the bitmap for states 2 and 3 and sets up the transform view with it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        Logger.log("CustomImageView: setImageBitmap:  width=", bitmap.getWidth(), "height", bitmap.getHeight());
        this.bitmap = bitmap;
        transformImageView.setupViewForNewBitmap(bitmap);
    }

    public void setState(int state) {
        this.state = state;
        // State 0 does not touch the GL or GPU views, so they keep the visibility that an earlier
        // state left. Here padding is applied with false and no end listener, unlike states 1 to
        // 3.
        if (state == 0) {
            transformImageView.setVisibility(VISIBLE);
            cropOverlayView.setVisibility(GONE);
            overlayView.setVisibility(GONE);
            int paddingHorizontal = (int) getResources().getDimension(R.dimen.image_view_container_normal_padding_left_right);
            int paddingVertical = (int) getResources().getDimension(R.dimen.image_view_container_normal_padding_top_bottom);
            transformImageView.setViewPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical, false, null);
            transformImageView.setMode(0);
        } else if (state == 1) {
            transformImageView.setVisibility(VISIBLE);
            overlayView.setVisibility(GONE);
            glImageView.setVisibility(VISIBLE);
            int paddingHorizontal = (int) getResources().getDimension(R.dimen.image_view_container_cropping_padding_left_right);
            int paddingTop = (int) getResources().getDimension(R.dimen.image_view_container_cropping_padding_top);
            int paddingBottom = (int) getResources().getDimension(R.dimen.image_view_container_cropping_padding_bottom);
            // The crop overlay is shown only once the padding animation ends.
            transformImageView.setViewPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom, true,
                    new TransformAnimator.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            // If the state changed while the animation ran, this does nothing, so
                            // the overlay never appears in another state.
                            if (CustomImageView.this.state == 1) {
                                cropOverlayView.setVisibility(View.VISIBLE);
                                // The crop rectangle is the transform view's bounds inset by the
                                // padding. A 1080x1600 view with 40 on each side, 100 on top and
                                // 200 on the bottom gives (40, 100, 1040, 1400).
                                RectF cropRect = new RectF(paddingHorizontal, paddingTop,
                                        transformImageView.getWidth() - paddingHorizontal,
                                        transformImageView.getHeight() - paddingBottom);
                                cropOverlayView.setCropBounds(cropRect, transformImageView.imageState);
                            }
                        }
                    });
            transformImageView.setMode(1);
        } else if (state == 2) {
            // Swaps the GL view for the GPU preview and sizes the preview to the stored bitmap.
            glImageView.setVisibility(GONE);
            gpuImageView.setVisibility(VISIBLE);
            setBitmapForGPUImageView(bitmap);
            overlayView.setVisibility(GONE);
            cropOverlayView.setVisibility(GONE);
            int paddingHorizontal = (int) getResources().getDimension(R.dimen.image_view_container_adjust_padding_left_right);
            int paddingTop = (int) getResources().getDimension(R.dimen.image_view_container_adjust_padding_top);
            int paddingBottom = (int) getResources().getDimension(R.dimen.image_view_container_adjust_padding_bottom);
            transformImageView.setViewPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom, true,
                    new TransformAnimator.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            if (CustomImageView.this.state == 2) {
                                // Hides the transform view once its animation ends, leaving the
                                // GPU preview visible underneath.
                                transformImageView.setVisibility(View.GONE);
                            }
                        }
                    });
        } else if(state == 3) {
            // The reverse of state 2: the GPU preview is hidden, and the GL view is shown with the
            // stored bitmap.
            gpuImageView.setVisibility(GONE);
            glImageView.setVisibility(VISIBLE);
            glImageView.setImageBitmap(bitmap);
            overlayView.setVisibility(GONE);
            cropOverlayView.setVisibility(GONE);
            int paddingHorizontal = (int) getResources().getDimension(R.dimen.image_view_container_filter_padding_left_right);
            int paddingTop = (int) getResources().getDimension(R.dimen.image_view_container_filter_padding_top);
            int paddingBottom = (int) getResources().getDimension(R.dimen.image_view_container_filter_padding_bottom);
            transformImageView.setViewPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom, true,
                    new TransformAnimator.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            if (CustomImageView.this.state == 3) {
                                transformImageView.setVisibility(View.GONE);
                            }
                        }
                    });
        } else if(state == 4) {
            // Reuses the adjust padding and has no end callback, so the transform view keeps its
            // current visibility.
            glImageView.setVisibility(VISIBLE);
            overlayView.setVisibility(VISIBLE);
            cropOverlayView.setVisibility(GONE);
            int paddingHorizontal = (int) getResources().getDimension(R.dimen.image_view_container_adjust_padding_left_right);
            int paddingTop = (int) getResources().getDimension(R.dimen.image_view_container_adjust_padding_top);
            int paddingBottom = (int) getResources().getDimension(R.dimen.image_view_container_adjust_padding_bottom);
            transformImageView.setViewPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom, true, null);
        }
    }
}
