/*
 * Keeps an image's four corners in two forms: originalCorners in image coordinates and
 * transformedCorners, which the mutators refill by mapping the originals through matrix. Rotate,
 * scale and translate post onto matrix, fitToRect rebuilds it and setImageRect resets it, and each
 * then refreshes bounds as the axis-aligned min/max box of the transformed corners. translate,
 * fitToRect, setImageRect and resetToRect also refresh center from bounds, while rotate and
 * scaleAt leave center unchanged, so center-based helpers pivot on the last recomputed point. The
 * absolute setters turn a target rotation or scale into a delta from the matrix's current value
 * read through MatrixUtils.
 */
package com.jalvanor.easyphotoeditor.framework.crop;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The transformation matrix for the crop image.
 */
public class CropTransform {
    /**
     * Original image dimensions
     **/
    public float width, height;
    /**
     * Current bounding box of the transformed image
     **/
    public RectF bounds = new RectF();
    /**
     * Original corners in image coordinates
     **/
    public float[] originalCorners = new float[8];
    /**
     * Current corners after transformation
     **/
    public float[] transformedCorners = new float[8];
    /**
     * Current center of the bounding box
     **/
    public PointF center = new PointF();
    /**
     * Maps originalCorners to transformedCorners; getMatrix hands out this same instance, so
     * outside changes reach the corners only at the next remap.
     */
    public Matrix matrix = new Matrix();

    /**
     * Returns the smallest axis-aligned box holding four x,y pairs, with even slots as x and odd
     * slots as y; e.g. (0,5),(10,0),(15,10),(5,15) gives left 0, top 0, right 15, bottom 15.
     */
    public static RectF rectFromCorners(float[] corners) {
        RectF rect = new RectF();

        rect.left = rect.right = corners[0];
        for (int i = 1; i < 4; i++) {
            float v = corners[i * 2];
            if (rect.left > v) rect.left = v;
            if (rect.right < v) rect.right = v;
        }
        rect.top = rect.bottom = corners[1];
        for (int i = 1; i < 4; i++) {
            float v = corners[i * 2 + 1];
            if (rect.top > v) rect.top = v;
            if (rect.bottom < v) rect.bottom = v;
        }
        return rect;
    }

    /**
     * Writes the corners clockwise from top-left: left,top then right,top then right,bottom then
     * left,bottom; getOriginalRect and the edge-length getters rely on this slot order, and points
     * needs at least eight slots.
     */
    public static void rectToCorners(RectF rect, float[] points) {
        points[0] = rect.left;
        points[1] = rect.top;
        points[2] = rect.right;
        points[3] = rect.top;
        points[4] = rect.right;
        points[5] = rect.bottom;
        points[6] = rect.left;
        points[7] = rect.bottom;
    }

    /**
     * Same min/max scan as rectFromCorners, but written into the existing bounds object so callers
     * holding getBounds() see the update.
     */
    public void updateBounds() {
        bounds.left = bounds.right = transformedCorners[0];
        for (int i = 1; i < 4; i++) {
            float v = transformedCorners[i * 2];
            if (bounds.left > v) bounds.left = v;
            if (bounds.right < v) bounds.right = v;
        }
        bounds.top = bounds.bottom = transformedCorners[1];
        for (int i = 1; i < 4; i++) {
            float v = transformedCorners[i * 2 + 1];
            if (bounds.top > v) bounds.top = v;
            if (bounds.bottom < v) bounds.bottom = v;
        }
    }

    /**
     * Rotates by the difference to the current matrix rotation: at 30 degrees, setRotation(90)
     * posts a 60 degree turn about center.
     */
    public void setRotation(float degrees) {
        rotate(degrees - getRotation(), center.x, center.y);
    }

    public void moveCenterTo(float posX, float posY) {
        translate(posX - center.x, posY - center.y);
    }

    public void setRotationAround(float degrees, float pivotX, float pivotY) {
        rotate(degrees - getRotation(), pivotX, pivotY);
    }

    /**
     * Resets to identity, so the transformed corners equal the originals and bounds equals rect.
     */
    public void setImageRect(RectF rect) {
        rectToCorners(rect, originalCorners);
        width = rect.width();
        height = rect.height();
        rectToCorners(rect, transformedCorners);
        matrix.reset();
        updateBounds();
        updateCenter();
    }

    /**
     * Unlike resetToRect, the matrix is rebuilt from scratch to stretch the source rect onto
     * target.
     */
    public void setSourceAndTarget(RectF sourceRect, RectF targetRect) {
        rectToCorners(sourceRect, originalCorners);
        width = sourceRect.width();
        height = sourceRect.height();
        fitToRect(targetRect);
    }

    public void updateCenter() {
        center.x = bounds.centerX();
        center.y = bounds.centerY();
    }

    public void rotateByAroundCenter(float degrees) {
        rotate(degrees, center.x, center.y);
    }

    public void translateBy(float dx, float dy) {
        translate(dx, dy);
    }

    /**
     * Divides by the current scale so the posted factor lands on targetScale: at scale 2,
     * scaleTo(3, x, y) posts 1.5.
     */
    public void scaleTo(float targetScale, float x, float y) {
        scaleAt(targetScale / getScale(), x, y);
    }

    /**
     * Replaces the original rectangle but keeps the current matrix, so the new rect is shown with
     * the existing rotation, scale and offset.
     */
    public void resetToRect(RectF targetRect) {
        rectToCorners(targetRect, originalCorners);
        width = targetRect.width();
        height = targetRect.height();
        matrix.mapPoints(transformedCorners, originalCorners);
        updateBounds();
        updateCenter();
    }

    public void scaleBy(float ratio) {
        scaleAt(ratio, center.x, center.y);
    }

    public void translate(float dx, float dy) {
        // A zero move is skipped, leaving matrix, corners and center untouched.
        if (dx != 0 || dy != 0) {
            matrix.postTranslate(dx, dy);
            matrix.mapPoints(transformedCorners, originalCorners);
            updateBounds();
            updateCenter();
        }
    }

    /**
     * Posts the turn after the existing transforms; center is not recomputed here, so it keeps the
     * value from the last call that refreshed it.
     */
    public void rotate(float degrees, float pivotX, float pivotY) {
        if (degrees != 0) {
            matrix.postRotate(degrees, pivotX, pivotY);
            matrix.mapPoints(transformedCorners, originalCorners);
            updateBounds();
        }
    }

    public void fitToRect(RectF target) {
        RectF source = getOriginalRect();
        // FILL scales each axis independently: a 100x50 source onto a 200x200 target gives x scale
        // 2 and y scale 4, so the aspect ratio is not kept.
        matrix.setRectToRect(source, target, Matrix.ScaleToFit.FILL);
        matrix.mapPoints(transformedCorners, originalCorners);
        updateBounds();
        updateCenter();
    }

    public float getScale() {
        return MatrixUtils.getScale(matrix);
    }

    public float getRotation() {
        return MatrixUtils.getRotation(matrix);
    }

    public void scaleAboutCenter(float ratio) {
        scaleAt(ratio, getCenterX(), getCenterY());
    }

    public void scaleAt(float ratio, float pivotX, float pivotY) {
        // A zero ratio is skipped; as in rotate, center keeps its previous value.
        if (ratio != 0) {
            matrix.postScale(ratio, ratio, pivotX, pivotY);
            matrix.mapPoints(transformedCorners, originalCorners);
            updateBounds();
        }
    }

    /**
     * Returns the smaller of the MSCALE_X and MSCALE_Y entries read through MatrixUtils.
     */
    public float getMinScale() {
        return Math.min(MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X),
                MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y));
    }

    public RectF getOriginalRect() {
        // Rebuilds the rect from slot 0 (left), slot 1 (top), slot 2 (right) and slot 5 (bottom),
        // as rectToCorners filled them.
        return new RectF(originalCorners[0], originalCorners[1], originalCorners[2], originalCorners[5]);
    }

    public float getCenterX() {
        return center.x;
    }

    public float getCenterY() {
        return center.y;
    }

    public float getBoundsWidth() {
        return bounds.width();
    }

    public float getBoundsHeight() {
        return bounds.height();
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Length of the transformed top edge, from corner 0 to corner 1; unlike the bounds width it
     * does not grow under rotation: a 100x50 image turned 90 degrees keeps top edge 100 but has
     * bounds width 50.
     */
    public float getTopEdgeLength() {
        return (float) Math.sqrt(Math.pow(transformedCorners[0] - transformedCorners[2], 2) +
                Math.pow(transformedCorners[1] - transformedCorners[3], 2));
    }

    /**
     * Length of the transformed right edge, from corner 1 to corner 2.
     */
    public float getRightEdgeLength() {
        return (float) Math.sqrt(Math.pow(transformedCorners[2] - transformedCorners[4], 2) +
                Math.pow(transformedCorners[3] - transformedCorners[5], 2));
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
