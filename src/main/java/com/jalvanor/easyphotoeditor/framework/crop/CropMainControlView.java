/*
 * Hosts the crop screen's controls: cancel, done, two flip buttons, a ratio chooser, rotate
 * buttons and a rotation wheel, all driving the TransformImageView and CropOverlayView taken from
 * a CustomImageView. setValues must be called before any control is used. resetState records the
 * flip state that cancel and back restore. Rotation is tracked here in degrees and pushed to the
 * image view on each wheel scroll or 90-degree step. Done runs the crop on the GL surface's thread
 * through ImageNative and returns the bitmap and a CropOperation to the listener on the UI thread.
 */
package com.jalvanor.easyphotoeditor.framework.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.CustomImageView;
import com.jalvanor.easyphotoeditor.framework.data.operations.CropOperation;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

import java.util.ArrayList;
import java.util.Locale;

import org.wysaid.view.ImageGLSurfaceView;

public class CropMainControlView extends FrameLayout {

    private enum ViewState {
        MAIN,
        SELECT_RATIO
    }

    Context context;

    View mainControlLayout;
    View cancelButton;
    View doneButton;
    View flipHorizontalButton;
    View flipVerticalButton;
    View ratioContainer;
    AspectRatioView aspectRatioView;

    View rotateLayout;
    View rotateLeftButton;
    View rotateRightButton;
    TextView rotateTextView;
    HorizontalProgressWheelView rotateWheel;

    CropRatioSelectView ratioSelectView = null;

    ViewGroup controlsContainer;
    ViewState viewState = ViewState.MAIN;

    ArrayList<AspectRatio> ratioList;

    /**
     * Rotation in degrees, shown by updateRotationText; the wheel and the rotate buttons keep it
     * near the range 0 to 360.
     */
    float rotation = 0;
    /**
     * Flip state captured in resetState and restored on cancel or back.
     */
    boolean initialFlippedHorizontally = false;
    boolean initialFlippedVertically = false;

    /**
     * These collaborators stay null until setValues; the button and wheel handlers use them
     * directly, so setValues has to run first.
     */
    CustomImageView customImageView;
    OnCropActionListener listener;
    TransformImageView transformImageView;
    CropOverlayView cropOverlayView;
    ImageGLSurfaceView glSurfaceView;
    ImageNative imageNative;
    Activity activity;

    /**
     * Choosing a ratio updates both the preview icon and the overlay's crop ratio, then returns to
     * the main controls; going back only returns to them.
     */
    CropRatioSelectView.RatioSelectCallback ratioSelectCallback = new CropRatioSelectView.RatioSelectCallback() {
        @Override
        public void onBack() {
            setViewState(ViewState.MAIN);
        }

        @Override
        public void onRatioSelected(AspectRatio aspectRatio) {
            aspectRatioView.setAspectRatio(aspectRatio);
            cropOverlayView.setCropRatio(aspectRatio.getRatio());
            setViewState(ViewState.MAIN);
        }
    };
    private HorizontalProgressWheelView.ScrollingListener rotateScrollListener = new HorizontalProgressWheelView.ScrollingListener() {
        @Override
        public void onScrollStart() {
        }

        @Override
        public void onScroll(float delta, float totalDistance) {
            // The value is wrapped into 0 to 360 before the new step is added, so a result that
            // passes 360 or drops below 0 is wrapped at the next scroll event; exactly 360 is
            // turned into 0 at once.
            if (rotation >= 360) {
                rotation = rotation - 360;
            } else if (rotation < 0) {
                rotation = rotation + 360;
            }
            // The wheel distance is scaled down 42 to 1, so a delta of 84 turns the image 2
            // degrees.
            rotation = rotation + delta / 42;
            if (rotation == 360)
                rotation = 0;
            transformImageView.setImageRotation(rotation);
            updateRotationText();
        }

        @Override
        public void onScrollEnd() {
        }
    };
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.adjust_cancel) {
                //cancel the changes
                if (initialFlippedHorizontally != transformImageView.flippedHorizontally)
                    transformImageView.toggleFlipHorizontal();
                if (initialFlippedVertically != transformImageView.flippedVertically)
                    transformImageView.toggleFlipVertical();
                if (listener != null)
                    listener.onCancel();

            } else if (id == R.id.adjust_done) {
                //create the crop image
                glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        float points[] = transformImageView.getCropPointsInGLTextureCoordinate();
                        // The crop window size is rounded to whole pixels, so a width of 299.6
                        // becomes 300.
                        int cropWidth = Math.round(cropOverlayView.cropWindow.getCropWidth());
                        int cropHeight = Math.round(cropOverlayView.cropWindow.getCropHeight());
                        final Bitmap cropped = imageNative.cropBitmap(transformImageView.getBitmap(), points, cropWidth, cropHeight, false);
                        // Records the image's and the frame's corners on screen and both flips
                        // alongside the cropped bitmap.
                        final CropOperation cropOperation = new CropOperation(transformImageView.imageState.transformedCorners, transformImageView.overlayState.transformedCorners,
                                transformImageView.flippedHorizontally, transformImageView.flippedVertically);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onDone(cropOperation, cropped);
                            }
                        });
                    }
                });
            } else if (id == R.id.adjust_flip_horizontal) {
                //flip horizontally
                transformImageView.toggleFlipHorizontal();

            } else if (id == R.id.adjust_flip_vertical) {
                //flip vertically
                transformImageView.toggleFlipVertical();

            } else if (id == R.id.adjust_ratio_container) {
                //select a ratio
                setViewState(ViewState.SELECT_RATIO);
            } else if (id == R.id.rotate_button_left) {
                //rotate rotate to the previous 90 deg position
                if (rotation > 360) {
                    rotation = rotation - 360;
                } else if (rotation < 0) {
                    rotation = rotation + 360;
                } else if (rotation == 0)
                    rotation = 360;
                for (int i = 4; i >= 0; i--) {
                    if (rotation > i * 90) {
                        rotation = (i * 90);
                        break;
                    }
                }
                updateRotationText();
                transformImageView.animateRotate(rotation,true);
            } else if (id == R.id.rotate_button_right) {
                //rotate rotate to the next 90 deg position
                if (rotation >= 360) {
                    rotation = rotation - 360;
                } else if (rotation < 0) {
                    rotation = rotation + 360;
                }
                for (int i = 0; i <= 4; i++) {
                    if (rotation < i * 90) {
                        rotation = (i * 90);
                        break;
                    }
                }
                if (rotation == 360)
                    rotation = 0;

                updateRotationText();
                transformImageView.animateRotate(rotation,true);
            }
        }
    };

    public CropMainControlView(Context context) {
        super(context);
        initViews(context);
    }

    public CropMainControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CropMainControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The ratio list is built before inflating because the preview icon is given its first entry
     * at the end.
     */
    private void initViews(Context context) {
        this.context = context;

        setupRatioData(context);

        // Inflating with attachToRoot set returns the root, so controlsContainer is this view, and
        // the ratio chooser is added to it later.
        controlsContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_adjust_controls, this, true);
        mainControlLayout = findViewById(R.id.layout_adjust_main_control);
        cancelButton = findViewById(R.id.adjust_cancel);
        doneButton = findViewById(R.id.adjust_done);
        flipVerticalButton = findViewById(R.id.adjust_flip_vertical);
        flipHorizontalButton = findViewById(R.id.adjust_flip_horizontal);
        rotateTextView = (TextView) findViewById(R.id.rotate_text_view);
        cancelButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        flipVerticalButton.setOnClickListener(clickListener);
        flipHorizontalButton.setOnClickListener(clickListener);

        rotateLayout = findViewById(R.id.layout_adjust_controls_rotate);
        rotateWheel = (HorizontalProgressWheelView) findViewById(R.id.rotate_scroll_wheel);
        rotateWheel.setScrollingListener(rotateScrollListener);
        rotateLeftButton = findViewById(R.id.rotate_button_left);
        rotateRightButton = findViewById(R.id.rotate_button_right);
        rotateLeftButton.setOnClickListener(clickListener);
        rotateRightButton.setOnClickListener(clickListener);

        ratioContainer = findViewById(R.id.adjust_ratio_container);
        ratioContainer.setOnClickListener(clickListener);
        aspectRatioView = (AspectRatioView) findViewById(R.id.adjust_ratio);
        // Icon mode is set before the first ratio so that the preview's first layout already uses
        // the icon geometry.
        aspectRatioView.setIconType(true);
        aspectRatioView.setAspectRatio(ratioList.get(0));

    }

    /**
     * Uses customImageView directly, so setValues must come first; afterward the free ratio is
     * selected in the preview, the chooser and the overlay, and the current flips become the
     * baseline.
     */
    public void resetState() {
        rotation = 0;
        updateRotationText();
        rotateWheel.reset();
        Bitmap bitmap = customImageView.getBitmap();
        if (bitmap != null) {
            // Index 1 is the original ratio in setupRatioData's order; its size is filled in from
            // the current bitmap here.
            ratioList.get(1).setSize(bitmap.getWidth(), bitmap.getHeight());
        }
        aspectRatioView.setAspectRatio(ratioList.get(0));
        if (ratioSelectView != null) {
            ratioSelectView.setSelectedPosition(0);
        }
        if (cropOverlayView != null)
            cropOverlayView.setCropRatio(ratioList.get(0).getRatio());
        if (transformImageView != null) {
            initialFlippedHorizontally = transformImageView.flippedHorizontally;
            initialFlippedVertically = transformImageView.flippedVertically;
        }

    }

    /**
     * Returns true when the back press only closed the ratio chooser; otherwise it restores the
     * recorded flips and returns false so that the caller handles the back press.
     */
    public boolean onBackPressed() {
        if (viewState != ViewState.MAIN) {
            setViewState(ViewState.MAIN);
            return true;
        }
        if (initialFlippedHorizontally != transformImageView.flippedHorizontally)
            transformImageView.toggleFlipHorizontal();
        if (initialFlippedVertically != transformImageView.flippedVertically)
            transformImageView.toggleFlipVertical();
        return false;
    }

    public void updateRotationText() {

        // Uses one decimal place and the default locale's separator, so 12.34 shows as "12.3°".
        rotateTextView.setText(String.format(Locale.getDefault(), "%.1f\u00b0", rotation));
    }

    public void setListener(OnCropActionListener listener) {
        this.listener = listener;
    }

    public void setValues(Activity activity, CustomImageView customImageView,ImageNative imageNative) {
        this.activity = activity;
        this.customImageView = customImageView;
        transformImageView = customImageView.getImageView();
        cropOverlayView = customImageView.getCropOverlayView();
        glSurfaceView = customImageView.getGLImageView();
        this.imageNative = imageNative;
    }

    /**
     * The chooser is created on first use, gets the ratio list and callback, starts at position 0
     * and is reused afterward.
     */
    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
        if (viewState == ViewState.MAIN) {
            mainControlLayout.setVisibility(VISIBLE);
            if (ratioSelectView != null)
                ratioSelectView.setVisibility(GONE);
        } else if (viewState == ViewState.SELECT_RATIO) {
            mainControlLayout.setVisibility(GONE);
            if (ratioSelectView == null) {
                ratioSelectView = new CropRatioSelectView(context);
                ratioSelectView.setData(ratioList);
                ratioSelectView.setCallback(ratioSelectCallback);
                ratioSelectView.setSelectedPosition(0);
                controlsContainer.addView(ratioSelectView);
            }
            ratioSelectView.setVisibility(VISIBLE);
        }
    }

    /**
     * Order matters to other code: index 0 is free and index 1 is original, whose size stays 0 by
     * 0 until resetState sets it; landscape ratios follow, then portrait ones.
     */
    public void setupRatioData(Context context) {
        //initialize ratio data
        ratioList = new ArrayList<>();
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_free), R.string.ratio_free, 0, 0));
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_original), R.string.ratio_original, 0, 0)); //size loaded later
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_1_1), R.string.ratio_1_1, 1, 1));
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_3_2), R.string.ratio_3_2, 3, 2));
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_4_3), R.string.ratio_4_3, 4, 3));
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_5_4), R.string.ratio_5_4, 5, 4));
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_7_5), R.string.ratio_7_5, 7, 5));
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_16_9), R.string.ratio_16_9, 16, 9));
//        Portrait Ratios
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_2_3), R.string.ratio_2_3, 2, 3));
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_3_4), R.string.ratio_3_4, 3, 4));
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_4_5), R.string.ratio_4_5, 4, 5));
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_5_7), R.string.ratio_5_7, 5, 7));
        ratioList.add(new AspectRatio(context.getString(R.string.ratio_9_16), R.string.ratio_9_16, 9, 16));
    }

    /**
     * onDone receives the cropped bitmap together with the image and frame corners and the flip
     * state used to make it.
     */
    public interface OnCropActionListener {
        void onCancel();

        void onDone(CropOperation cropOperation, Bitmap cropped);
    }
}
