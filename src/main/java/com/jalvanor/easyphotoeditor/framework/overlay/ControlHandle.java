package com.jalvanor.easyphotoeditor.framework.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Control handles used in overlay objects to manipulate them
 * (move, resize, rotate, etc.)
 */
public class ControlHandle {
    /** Type of handle (1 rotates and scales, 3 deletes) */
    public byte handleType;
    /** Center position */
    private float centerX, centerY;
    /** Corner position */
    private float topLeftX, topLeftY, topRightX, topRightY, bottomLeftX, bottomLeftY;
    /** Width and height of the handle */
    private float width, height;
    /** The icon for this contrlo handle*/
    private Bitmap bitmap;
    /** Reference to parent of this object*/
    private OverlayView view;
    /** Reference to paint from the owning overlay object*/
    private Paint paint;

    /** Constructor */
    public ControlHandle(OverlayView inView, byte type, Paint inPaint){
        // The handle is an axis-aligned box the size of its icon. It does not rotate with the
        // item.
        this.view = inView;
        this.handleType = type;
        //Get the resource for handle image from OverlayView and store its size
        this.bitmap = view.getIcon(type);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        //Init paint
        this.paint = inPaint;
    }

    /** Set the center point of this handle and mark 3 corner positions*/
    public void setCenter(float x, float y){
        centerX = x;
        centerY = y;
        // The box is centred on the corner. A 48x48 icon at (100,100) spans from (76,76) to
        // (124,124).
        topLeftX = x - width / 2;
        topLeftY = y - height / 2;
        topRightX = x + width / 2;
        topRightY = topLeftY;
        bottomLeftX = topLeftX;
        bottomLeftY = y + height / 2;
    }

    /** Draw the handle icon at its top-left corner*/
    public void draw(Canvas inCanvas){
        // The icon is drawn unrotated, with its top-left corner at the box corner.
        inCanvas.drawBitmap(bitmap, topLeftX, topLeftY, this.paint);
    }

    /** Check whether point (x, y) is inside this handle rectangle*/
    public boolean containsPoint(float x, float y){
        //Return true if point lies within the projections of both edges from the top-left corner
        return !((x - topLeftX) * (topRightX - topLeftX) + (y - topLeftY) * (topRightY - topLeftY) < 0.0 ||
                (x - topRightX) * (topRightX - topLeftX) + (y - topRightY) * (topRightY - topLeftY) > 0.0 ||
                (x - topLeftX) * (bottomLeftX - topLeftX) + (y - topLeftY) * (bottomLeftY - topLeftY) < 0.0 ||
                (x - bottomLeftX) * (bottomLeftX - topLeftX) + (y - bottomLeftY) * (bottomLeftY - topLeftY) > 0.0);
    }
}
