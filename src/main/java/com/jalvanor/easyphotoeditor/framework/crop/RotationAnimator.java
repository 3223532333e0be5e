/*
 * Animates a TransformImageView's rotation about a fixed pivot as a Runnable that reposts itself.
 * Each run reads the elapsed time, eases the angle from startAngle toward startAngle plus
 * deltaAngle, rotates imageState, refits the image to the crop and posts itself again. Once the
 * duration is reached it sets the exact end angle and stops posting.
 */
package com.jalvanor.easyphotoeditor.framework.crop;

import com.jalvanor.easyphotoeditor.util.Easing;

import java.lang.ref.WeakReference;

public class RotationAnimator implements Runnable {
    /**
     * Held weakly so a pending frame does not keep a detached view alive. If the view has been
     * collected, run does nothing and the chain ends.
     */
    private final WeakReference<TransformImageView> viewRef;
    private final float deltaAngle;
    private final float startAngle;
    private final long startTime;
    private final float pivotY;
    private final float pivotX;
    private final long duration;

    public RotationAnimator(TransformImageView view, long duration, float pivotX,float pivotY, float startAngle, float deltaAngle) {
        this.viewRef = new WeakReference<>(view);
        this.duration = duration;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.startAngle = startAngle;
        this.deltaAngle = deltaAngle;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        TransformImageView view = viewRef.get();
        if (view != null) {
            long now = System.currentTimeMillis();
            float currentMs = Math.min(duration, now - startTime);
            float newAngle = Easing.ease(currentMs, 0, deltaAngle, duration);

            if (currentMs < duration) {
                if (deltaAngle != 0) {
                    view.imageState.setRotationAround(startAngle + newAngle, pivotX, pivotY);
                }
                view.applyMatrix();
                view.fitImageToCrop(false);
                view.post(this);
            } else {
                if (deltaAngle != 0) {
                    view.imageState.setRotationAround(startAngle + deltaAngle, pivotX, pivotY);
                }
                view.fitImageToCrop(false);
                view.applyMatrix();
            }
        }
    }
}
