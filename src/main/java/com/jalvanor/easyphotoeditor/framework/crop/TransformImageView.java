/*
 * Shows a bitmap in matrix scale mode and lets the user pan, pinch and rotate it inside a crop
 * area. imageState holds the image transform that applyMatrix pushes to the view, adding a flip
 * about the image centre when a flip flag is set. cropState maps the image into cropRect, which is
 * the view minus the padding from setViewPadding, and overlayState is shared with CropOverlayView.
 * onTouchEvent returns false, so a caller must pass events to handleTouch, which runs the gesture
 * detectors and on release snaps the image back through posted animators.
 */
package com.jalvanor.easyphotoeditor.framework.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.jalvanor.easyphotoeditor.util.Logger;
import com.jalvanor.easyphotoeditor.framework.common_widget.ImageDrawable;

public class TransformImageView extends AppCompatImageView {
    /**
     * Null until setCropOverlayView runs. Rotation outside mode 0, animateRotate, fitImageToCrop,
     * resetZoom and getCropPointsInGLTextureCoordinate all read it.
     */
    public CropTransform overlayState;
    RectF imageBounds;
    RectF cropBounds;
    /**
     * Mode 0 gives pan and zoom checked against cropState. Any other value makes rotation and
     * release fit against overlayState.
     */
    private int mode = 0;
    private boolean scaleEnabled = true;
    public CropTransform cropState = new CropTransform();
    public CropTransform imageState = new CropTransform();
    public RectF cropRect = new RectF();
    public boolean flippedHorizontally = false;
    public boolean flippedVertically = false;
    /**
     * Set to the midpoint of the first two pointers while more than one pointer is down.
     * ScaleListener uses it as the pinch pivot.
     */
    private float pivotX;
    private float pivotY;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * Copied from imageState.matrix on each flipped applyMatrix, so flips never accumulate in
     * imageState itself.
     */
    private Matrix flipMatrix = new Matrix();
    /**
     * Holds the latest posted frame runnable so that cancelAnimation can remove it from the queue.
     */
    private Runnable animator;
    public CropOverlayView.CropViewChangeListener cropChangeListener = new CropOverlayView.CropViewChangeListener() {
        @Override
        public void onCropViewChanged() {
            Log.d("jdoe", "onCropViewChanged");
            // Any change to the overlay refits the image with animation, so the image keeps
            // covering the new crop area.
            TransformImageView.this.fitImageToCrop(true);
        }
    };
    Matrix rotationMatrix = new Matrix();
    float[] imagePoints = new float[8];
    float[] cropPoints = new float[8];
    float[] translation = new float[2];
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private CropOverlayView cropOverlayView;

    public TransformImageView(Context context) {
        super(context);
        initGestureDetectors();
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetectors();
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetectors();
    }

    private void initGestureDetectors() {
        // Matrix scale type is needed for setImageMatrix to control how the drawable is drawn.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(getContext(), new GestureListener(), null, true);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    private void updateCropRect() {
        // Recomputed on each layout and each padding change. For example, a 1080x1920 view with 40
        // padding on each side gives a rect from (40,40) to (1040,1880).
        cropRect.set(this.paddingLeft, this.paddingTop, getWidth() - this.paddingRight, getHeight() - this.paddingBottom);
        //updates the crop rectangle of this view itself(cropState)
        cropState.setSourceAndTarget(imageState.getOriginalRect(), cropRect);
    }

    public void applyMatrix() {
        if (flippedHorizontally || flippedVertically) {
            //if flipped at least one side, set the flip matrix effective
            flipMatrix.set(imageState.matrix);
        }
        if (flippedHorizontally) {
            // preScale applies the mirror before imageState's transform, so the image flips about
            // its own centre wherever it has been moved or rotated.
            flipMatrix.preScale(-1, 1, imageState.getOriginalRect().centerX(), imageState.getOriginalRect().centerY());
        }
        if (flippedVertically) {
            flipMatrix.preScale(1, -1, imageState.getOriginalRect().centerX(), imageState.getOriginalRect().centerY());
        }

        if (!flippedHorizontally && !flippedVertically) {
            //if not yet flipped
            setImageMatrix(imageState.matrix);
        } else {
            //already flipped
            setImageMatrix(flipMatrix);
        }
    }

    public void setImageRotation(float rotation) {
        // Mode 0 rotates about imageState's own centre and rescales to fit cropState. Other modes
        // rotate about the overlay centre and push the image back over the crop area.
        if (mode == 0) {
            imageState.setRotation(rotation);
            zoomToFit(false, null);
        } else {
            imageState.setRotationAround(rotation, overlayState.getCenterX(), overlayState.getCenterY());
            fitImageToCrop(false);
        }
        applyMatrix();
    }

    public void animateRotate(float endAngle, boolean isRotating) {
        float startAngle = imageState.getRotation();
        float deltaAngle = endAngle - startAngle;
        // Normalises the turn to between -180 and 180 so the animation takes the short way. For
        // example, going from 350 to 10 degrees gives a raw delta of -340, which becomes 20.
        if (deltaAngle > 180) {
            deltaAngle = -(360 - deltaAngle);
        } else if (deltaAngle < -180) {
            deltaAngle = 360 + deltaAngle;
        }

        // Only a free-ratio overlay whose bounds match the image within tolerance is resized along
        // with the rotation. Fixed ratios and smaller crops just rotate about the overlay centre.
        if (cropOverlayView.aspectRatio == 0) {
            RectF imageBounds = imageState.getBounds();
            RectF cropBounds = overlayState.getBounds();
            boolean imageBoundsEqualsCropBounds = Math.abs(imageBounds.top - cropBounds.top) <= cropOverlayView.tolerance &&
                    Math.abs(imageBounds.left - cropBounds.left) <= cropOverlayView.tolerance &&
                    Math.abs(imageBounds.right - cropBounds.right) <= cropOverlayView.tolerance &&
                    Math.abs(imageBounds.bottom - cropBounds.bottom) <= cropOverlayView.tolerance;

            if (imageBoundsEqualsCropBounds) {
                Matrix matrix = new Matrix();
                // Rotates the image bounds by the turn about the crop centre to find the
                // axis-aligned box the rotated image will fill.
                matrix.setRotate(deltaAngle, cropState.getCenterX(), cropState.getCenterY());
                RectF rotatedBounds = new RectF();
                matrix.mapRect(rotatedBounds, imageState.getBounds());

                final float cropCenterX = cropState.getCenterX();
                final float cropCenterY = cropState.getCenterY();
                // The smaller ratio fits that box inside cropState. For example, a 1000x800 crop
                // and an 800x1200 box give min(1.25, 0.667) = 0.667.
                final float targetScale = Math.min(cropState.getBoundsWidth() / rotatedBounds.width(), cropState.getBoundsHeight() / rotatedBounds.height());

                final float startScale = imageState.getScale();
                final float startX = imageState.getCenterX();
                final float startY = imageState.getCenterY();

                matrix.setScale(targetScale, targetScale, cropState.getCenterX(), cropState.getCenterY());
                RectF scaledBounds = new RectF();
                matrix.mapRect(scaledBounds, rotatedBounds);
                // Recentres the scaled box on the crop centre. The overlay jumps to that box while
                // the image animates to the same place.
                scaledBounds.offsetTo(cropCenterX - scaledBounds.width() / 2, cropCenterY - scaledBounds.height() / 2);
                overlayState.fitToRect(scaledBounds);
                cropOverlayView.postInvalidate();

                // The zoom delta is targetScale times startScale minus startScale, which turns the
                // relative factor into an absolute end scale.
                animator = new TransformAnimator(this, 500,
                        startX,
                        startY,
                        cropCenterX - startX,
                        cropCenterY - startY, startScale, targetScale * startScale - startScale, startAngle, deltaAngle,
                        null);
                post(animator);
            } else {
                animator = new RotationAnimator(this, 500, overlayState.getCenterX(), overlayState.getCenterY(), startAngle, deltaAngle);
                post(animator);
            }
        } else {
            animator = new RotationAnimator(this, 500, overlayState.getCenterX(), overlayState.getCenterY(), startAngle, deltaAngle);
            post(animator);
        }
    }

    public void fitImageToCrop(boolean animate) {
        float imageAngle = imageState.getRotation();
        rotationMatrix.reset();
        // Both corner sets are rotated back by the image angle, so the image is upright and its
        // overlap with the crop can be tested with plain rectangles.
        rotationMatrix.setRotate(-imageAngle);

        rotationMatrix.mapPoints(imagePoints, imageState.transformedCorners);
        rotationMatrix.mapPoints(cropPoints, overlayState.transformedCorners);
        imageBounds = CropTransform.rectFromCorners(imagePoints);
        cropBounds = CropTransform.rectFromCorners(cropPoints);

        float deltaLeft = imageBounds.left - cropBounds.left;
        float deltaRight = cropBounds.right - imageBounds.right;
        float deltaTop = imageBounds.top - cropBounds.top;
        float deltaBottom = cropBounds.bottom - imageBounds.bottom;
        // A negative gap means the image already covers that side.
        if (deltaLeft < 0)
            deltaLeft = 0;
        if (deltaRight < 0)
            deltaRight = 0;
        if (deltaTop < 0)
            deltaTop = 0;
        if (deltaBottom < 0)
            deltaBottom = 0;

        float translationDeltaX = 0, translationDeltaY = 0;
        float zoom = 1;
        // An axis narrower than the crop is centred and zoomed. Otherwise the image slides just
        // enough to close a gap: with image left at 30 and crop left at 10, deltaLeft is 20 and
        // the move is -20.
        if (imageBounds.width() < cropBounds.width()) {
            translationDeltaX = cropBounds.centerX() - imageBounds.centerX();
            zoom = cropBounds.width() / imageBounds.width();
        } else if (deltaLeft > 0) {
            translationDeltaX = -deltaLeft;
        } else if (deltaRight > 0) {
            translationDeltaX = deltaRight;
        }
        if (imageBounds.height() < cropBounds.height()) {
            translationDeltaY = cropBounds.centerY() - imageBounds.centerY();
            // The larger zoom of the two axes wins, so both axes end up covering the crop.
            zoom = Math.max(zoom, cropBounds.height() / imageBounds.height());
        } else if (deltaTop > 0) {
            translationDeltaY = -deltaTop;
        } else if (deltaBottom > 0) {
            translationDeltaY = deltaBottom;
        }

        translation[0] = translationDeltaX;
        translation[1] = translationDeltaY;
        rotationMatrix.reset();
        // The move was found in the upright frame, so it is rotated forward by the image angle
        // into view coordinates.
        rotationMatrix.setRotate(imageAngle);
        rotationMatrix.mapPoints(translation);

        if (animate) {
            if (translation[0] != 0 || translation[1] != 0 || zoom != 1) {
                final float startZoom = imageState.getScale();

                final float startX = imageState.getCenterX();
                final float startY = imageState.getCenterY();
                animator = new TransformAnimator(this, 500, startX, startY, translation[0], translation[1], startZoom,
                        zoom * startZoom - startZoom, true, null);
                post(animator);
            }
        } else {
            imageState.translate(translation[0], translation[1]);
            imageState.scaleAboutCenter(zoom);
            applyMatrix();
        }
    }

    public void zoomToFit(boolean animate, TransformAnimator.OnAnimationEndListener listener) {
        final float cropCenterX = cropState.getCenterX();
        final float cropCenterY = cropState.getCenterY();
        // Picks the scale factor, relative to the current scale, that fits the whole image inside
        // cropState. For example, a 1000x800 crop and 2000x1000 image bounds give min(0.5, 0.8) =
        // 0.5.
        final float targetScale = Math.min(cropState.getBoundsWidth() / imageState.getBoundsWidth(), cropState.getBoundsHeight() / imageState.getBoundsHeight());
        if (animate) {
            final float startScale = imageState.getScale();

            final float startX = imageState.getCenterX();
            final float startY = imageState.getCenterY();
            animator = new TransformAnimator(this, 500, startX, startY, cropCenterX - startX, cropCenterY - startY, startScale,
                    targetScale * startScale - startScale, true, listener);
            post(animator);
        } else {
            imageState.moveCenterTo(cropCenterX, cropCenterY);
            imageState.scaleAt(targetScale, cropCenterX, cropCenterY);
            applyMatrix();
        }
    }

    public boolean handleTouch(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running snap-back, so the finger takes over from the current
            // position.
            cancelAnimation();
        }

        if (event.getPointerCount() > 1) {
            this.pivotX = (event.getX(0) + event.getX(1)) / 2;
            this.pivotY = (event.getY(0) + event.getY(1)) / 2;
        }

        gestureDetector.onTouchEvent(event);

        if (this.scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }

        // On release, mode 0 zooms back to fit if the image is below cropState's minimum scale and
        // otherwise only recentres. Other modes refit to the overlay.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if (mode == 0) {
                final float minScale = cropState.getMinScale();
                if (imageState.getScale() < minScale) {
                    zoomToFit(true, null);
                } else {
                    animateToCenter();
                }
            } else {
                fitImageToCrop(true);
            }
        }

        return true;
    }

    public void animateToCenter() {
        RectF imageBound = imageState.getBounds();
        RectF cropBound = cropState.getBounds();

        float deltaTopY = imageBound.top - cropBound.top;//top|
        float deltaBottomY = cropBound.bottom - imageBound.bottom;//bottom|
        float deltaLeftX = imageBound.left - cropBound.left;//left<->|
        float deltaRightX = cropBound.right - imageBound.right;//|<->right

        // For each axis: a smaller image is centred, a single gap is closed, and full coverage
        // gives no move. For example, with the crop from 0 to 1000 and the image from 100 to 700,
        // the shift is 400/2 - 100 = 100, moving the image to 200 through 800.
        if (imageBound.width() < cropBound.width()) {
            deltaLeftX = (cropBound.width() - imageBound.width()) / 2 - deltaLeftX;
        } else if (deltaLeftX > 0 && deltaRightX > 0) {
            deltaLeftX = (deltaLeftX + deltaRightX) / 2 - deltaLeftX;
        } else if (deltaLeftX > 0) {
            deltaLeftX = -deltaLeftX;
        } else if (deltaRightX > 0) {
            deltaLeftX = deltaRightX;
        } else {
            deltaLeftX = 0;
        }
        if (imageBound.height() < cropBound.height()) {
            deltaTopY = (cropBound.height() - imageBound.height()) / 2 - deltaTopY;
        } else if (deltaTopY > 0 && deltaBottomY > 0) {
            deltaTopY = (deltaTopY + deltaBottomY) / 2 - deltaTopY;
        } else if (deltaTopY > 0) {
            deltaTopY = -deltaTopY;
        } else if (deltaBottomY > 0) {
            deltaTopY = deltaBottomY;
        } else {
            deltaTopY = 0;
        }
        Log.d("jdoe", "deltaLeftX=" + deltaLeftX + "  |  deltaTopY" + deltaTopY);
        if (deltaLeftX != 0 || deltaTopY != 0) {
            final float startX = imageState.getCenterX();
            final float startY = imageState.getCenterY();
            // Zoom is off for this animation, so only the centre moves.
            animator = new TransformAnimator(this, 500, startX, startY, deltaLeftX, deltaTopY, 0, 0, false, null);
            post(animator);
        }
    }

    public void resetZoom() {
        imageState.moveCenterTo(overlayState.getCenterX(), overlayState.getCenterY());
        // Makes the image's top edge as long as the overlay's, applied as a relative zoom about
        // the centre.
        float zoom = overlayState.getTopEdgeLength() / imageState.getTopEdgeLength();
        imageState.scaleAboutCenter(zoom);
        applyMatrix();
    }

    public void resetRotation() {
        final float cropCenterX = cropState.getCenterX();
        final float cropCenterY = cropState.getCenterY();
        // Uses the unrotated edge lengths rather than the rotated bounds, because the image ends
        // upright.
        final float targetScale = Math.min(cropState.getBoundsWidth() / imageState.getTopEdgeLength(), cropState.getBoundsHeight() / imageState.getRightEdgeLength());

        final float startScale = imageState.getScale();

        final float startX = imageState.getCenterX();
        final float startY = imageState.getCenterY();
        final float currentAngle = imageState.getRotation();
        final float delta = -currentAngle;
        Logger.log("currentAngle", currentAngle,"deltaAngle",delta);
        animator = new TransformAnimator(this, 500, startX, startY, cropCenterX - startX, cropCenterY - startY, startScale,
                targetScale * startScale - startScale, currentAngle, delta, null);
        post(animator);
    }

    public void cancelAnimation() {
        // Each animator reposts itself on this view, so removing the pending post ends its chain.
        this.removeCallbacks(animator);
        animator = null;
    }

    public void toggleFlipHorizontal() {
        flippedHorizontally = !flippedHorizontally;
        applyMatrix();
    }

    public void toggleFlipVertical() {
        flippedVertically = !flippedVertically;
        applyMatrix();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float[] getCropPointsInGLTextureCoordinate() {
        //this will map the corners of imageState(normalized) to the coordinates above
        float[] points = new float[]{0, 0, 1, 0, 1, 1, 0, 1};
        Matrix texCoordsMatrix = new Matrix();
        // Maps the image's four screen corners onto the unit square, so overlay corners come out
        // as fractions of the image. For example, an overlay corner at the image centre maps to
        // (0.5, 0.5).
        texCoordsMatrix.setPolyToPoly(imageState.transformedCorners, 0, points, 0, 4);
        if (flippedHorizontally) {
            // Mirrors about 0.5 so that texture coordinates follow the flipped image shown on
            // screen.
            texCoordsMatrix.postScale(-1, 1, 0.5f, 0.5f);
        }
        if (flippedVertically) {
            texCoordsMatrix.postScale(1, -1, 0.5f, 0.5f);
        }
        float[] cropPointsInTexture = new float[8];
        texCoordsMatrix.mapPoints(cropPointsInTexture, overlayState.transformedCorners);
        return cropPointsInTexture;
    }

    public CropOverlayView.CropViewChangeListener getCropViewChangeListener() {
        return cropChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateCropRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void setCropOverlayView(CropOverlayView cropOverlayView) {
        this.cropOverlayView = cropOverlayView;
        // Holds the overlay's own CropTransform reference, so changes made on the overlay are seen
        // here.
        overlayState = cropOverlayView.overlayState;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        setImageDrawable(new ImageDrawable(bitmap));
    }

    public void setMode(int newMode) {
        this.mode = newMode;
    }

    /**
     * These values are kept apart from the View's own padding and only shape cropRect.
     */
    public void setViewPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean zoomToFit, TransformAnimator.OnAnimationEndListener onAnimationEndListener) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        updateCropRect();
        // Runs after cropRect has been recomputed, so the zoom targets the new padded area.
        if (zoomToFit) {
            zoomToFit(true,onAnimationEndListener);
        }
    }

    public void setupViewForNewBitmap(Bitmap bitmap) {
        flippedHorizontally = flippedVertically = false;
        this.setImageBitmap(bitmap);
        Drawable d = this.getDrawable();
        float width = d.getIntrinsicWidth();
        float height = d.getIntrinsicHeight();
        RectF imageRect = new RectF(0, 0, width, height);

        // cropState must be set before zoomToFit reads its bounds. cropRect comes from the last
        // layout and is empty before the first one.
        cropState.setSourceAndTarget(imageRect, cropRect);
        imageState.setImageRect(imageRect);

        zoomToFit(false, null);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances run opposite to the finger, so they are negated to make the image
            // follow it.
            imageState.translate(-distanceX, -distanceY);
            applyMatrix();
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is relative to the previous event, so scaleAt compounds it frame by
            // frame about the stored two-finger midpoint.
            imageState.scaleAt(detector.getScaleFactor(), pivotX, pivotY);
            applyMatrix();
            return true;
        }
    }
}
