package com.jalvanor.easyphotoeditor.framework.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.crop.CropTransform;

/**
 * Abstract overlay item
 */
public abstract class OverlayItem {
    /** Current touch position in x axis */
    private float touchX;
    /** Current touch position in y axis */
    private float touchY;
    /** Crop transform (holds the four transformed corners in drawing order) */
    CropTransform cropBounds = new CropTransform();
    /** Active state of this overlay object */
    boolean active=false;
    /** Handles for 4 corners of overlay object */
    ControlHandle[] handles = new ControlHandle[4];
    /** Paint for the border and the handles */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Touch definition */
    private final byte MODE_NONE=0;
    /**
     * MODE_NONE means this item ignores the gesture. Only ACTION_DOWN sets another mode, and only
     * an ACTION_UP claimed by this item resets it.
     */
    private final byte MODE_MOVE=1;
    private final byte MODE_ROTATE=2;
    private final byte MODE_DELETE=3;
    private byte mode=MODE_NONE;
    /** Whether item has been moved or not*/
    private boolean moved=false;
    /** Index used to iterate over the handles */
    private int handleIndex;
    /** Parent {@link OverlayView} to which this overlay object is added.*/
    OverlayView view;
    /** Movement since the previous touch position in x, y axis*/
    private float deltaX;
    /** See comment for {@link OverlayItem#deltaX}*/
    private float deltaY;
    /** Previous touch position in x, y axis**/
    private float lastX;
    /** See comment for {@link OverlayItem#lastX}*/
    private float lastY;
    /** Current touch position in x, y axis**/
    private float currentX;
    /** See comment for {@link OverlayItem#currentX}*/
    private float currentY;
    /** Down touch position in x, y axis**/
    private float downX;
    /** See comment for {@link OverlayItem#downX}*/
    private float downY;
    /** Flag indicating if touch event started on handle or not**/
    private boolean handleTouched;
    /** Pixel unit to calculate moved threshold. If both the x and the y distance between
     * {@link OverlayItem#downX}, {@link OverlayItem#downY} and {@link OverlayItem#currentX}, {@link OverlayItem#currentY}
     * reach {@link OverlayItem#pixelUnit}, we mark object as moved.
     */
    float pixelUnit;

    /**
     * Check whether point inside bound of this overlay object
     * */
    private boolean containsPoint(float x, float y){
        //Return true if point lies within the projections of both edges from the first corner,
        //which also works when the bound is rotated
        return !((x - cropBounds.transformedCorners[0]) * (cropBounds.transformedCorners[2] - cropBounds.transformedCorners[0]) + (y - cropBounds.transformedCorners[1]) * (cropBounds.transformedCorners[3] - cropBounds.transformedCorners[1]) < 0.0 ||
                (x - cropBounds.transformedCorners[2]) * (cropBounds.transformedCorners[2] - cropBounds.transformedCorners[0]) + (y - cropBounds.transformedCorners[3]) * (cropBounds.transformedCorners[3] - cropBounds.transformedCorners[1]) > 0.0 ||
                (x - cropBounds.transformedCorners[0]) * (cropBounds.transformedCorners[6] - cropBounds.transformedCorners[0]) + (y - cropBounds.transformedCorners[1]) * (cropBounds.transformedCorners[7] - cropBounds.transformedCorners[1]) < 0.0 ||
                (x - cropBounds.transformedCorners[6]) * (cropBounds.transformedCorners[6] - cropBounds.transformedCorners[0]) + (y - cropBounds.transformedCorners[7]) * (cropBounds.transformedCorners[7] - cropBounds.transformedCorners[1]) > 0.0);
    }
    /**
     * Constructor
     * @param view reference to {@link OverlayItem#view}
     */
    public OverlayItem(OverlayView view){
        // All four handles get this same paint, so the stroke settings made in initBounds also
        // apply when the handle icons are drawn.
        this.view = view;
        //Handle type 3 deletes the object, type 1 rotates and scales it
        handles[0] = new ControlHandle(view, (byte) 3, paint);
        handles[1] = new ControlHandle(view, (byte) 1, paint);
        handles[2] = new ControlHandle(view, (byte) 1, paint);
        handles[3] = new ControlHandle(view, (byte) 1, paint);
        // pixelUnit is a resource dimension in pixels. It is the move threshold and half the
        // border stroke width.
        pixelUnit = this.view.getContext().getResources().getDimension(R.dimen.draw_object_pixel_unit);
    }

    /**
     * Draw this object to canvas
     * @param canvas Canvas to draw on  */
    public void draw(Canvas canvas){
        // An inactive item draws no border or handles. Subclasses draw their content before
        // calling this.
        if(active)
        {
            //If this overlay object is active, draw a border and handles for its
            canvas.drawLine(cropBounds.transformedCorners[0], cropBounds.transformedCorners[1], cropBounds.transformedCorners[2], cropBounds.transformedCorners[3], paint);
            // Corners are stored as x,y pairs in order 0..3. Each line joins consecutive corners,
            // and the last one closes back to corner 0.
            canvas.drawLine(cropBounds.transformedCorners[2], cropBounds.transformedCorners[3], cropBounds.transformedCorners[4], cropBounds.transformedCorners[5], paint);
            canvas.drawLine(cropBounds.transformedCorners[4], cropBounds.transformedCorners[5], cropBounds.transformedCorners[6], cropBounds.transformedCorners[7], paint);
            canvas.drawLine(cropBounds.transformedCorners[6], cropBounds.transformedCorners[7], cropBounds.transformedCorners[0], cropBounds.transformedCorners[1], paint);

            // handleIndex is a field, not a local, so every loop over the handles overwrites it.
            for (handleIndex = 0; handleIndex < 4; handleIndex++) {
                handles[handleIndex].draw(canvas);
            }
        }
    }

    /**
     * Initialize bounds for this overlay object
     * @param sourceRect Rectangle of overlay object in its internal coordinates (typically top-left 0,0)
     * @param targetRect Rectangle of overlay object on main canvas
     */
    public void initBounds(RectF sourceRect, RectF targetRect){
        // This must run before updateHandles, which reads transformedCorners.
        cropBounds.setSourceAndTarget(sourceRect, targetRect);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // For example, pixelUnit 3 gives a 6 px border.
        paint.setStrokeWidth(2 * pixelUnit);
        updateHandles();
    }

    /**
     * Set active state for this overlay object
     * @param activate Flag indicating whether overlay object is active or not */
    public void setActive(boolean activate){
        active = activate;
    }

    /**
     * Process touch event
     * @param event Info about touch event (position, type)*/
    public boolean onTouchEvent(MotionEvent event){
        // Only the first pointer is read. Secondary pointer down and up actions carry index bits
        // from getAction, match no case and return false.
        touchX = event.getX(0);
        touchY = event.getY(0);
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //If this object is active, check whether we press on its control handle
                handleTouched = false;
                if(active) {
                    // The first hit wins, so where handles overlap the lower index takes priority.
                    for (handleIndex = 0; handleIndex < 4; handleIndex++) {
                        if (handles[handleIndex].containsPoint(touchX, touchY)) {
                            if(handles[handleIndex].handleType == 1){
                                mode = MODE_ROTATE;
                            }else if(handles[handleIndex].handleType == 3){
                                mode = MODE_DELETE;
                            }
                            handleTouched = true;
                            break;
                        }
                    }
                }
                //If no handle is being pressed, then choose MODE_MOVE based on containPoint checking.
                if(!handleTouched && containsPoint(touchX, touchY)){
                    // Handles are tested before the body, so a touch on a handle over the body
                    // rotates or deletes instead of moving.
                    mode = MODE_MOVE;
                }
                // downX/downY stay fixed for the whole gesture, while lastX/lastY advance on every
                // move.
                lastX = touchX;
                lastY = touchY;
                downX = lastX;
                downY = lastY;
                moved = false;
                //Deactivate this object when the touch missed it, so only one overlay object stays active
                active = (mode != MODE_NONE);
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
                //If the delete handle was pressed and is released on, remove this object
                if(mode != MODE_NONE) {
                    // Deletion happens only if the finger is lifted inside the delete handle.
                    // Sliding off it before release cancels the delete.
                    if (mode == MODE_DELETE) {
                        for (handleIndex = 0; handleIndex < 4; handleIndex++) {
                            if(handles[handleIndex].handleType == 3 &&
                                    handles[handleIndex].containsPoint(touchX, touchY)){
                                view.removeObject(this);
                                break;
                            }
                        }
                    }
                    this.mode = MODE_NONE;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away ends without a delete, so the next touch starts afresh.
                this.mode = MODE_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                //Track finger movement while this object is touched
                if(mode != MODE_NONE) {
                    currentX = touchX;
                    currentY = touchY;
                    // Deltas are measured from the previous MOVE event, not from the down
                    // position.
                    deltaX = currentX - lastX;
                    deltaY = currentY - lastY;
                }
                // Either axis must reach pixelUnit before any change applies. With pixelUnit 3, a
                // drag from (10,10) to (40,10) counts. Once moved is set, it stays set until the
                // next ACTION_DOWN.
                if(moved ||
                        (Math.abs(currentX-downX)>=pixelUnit || Math.abs(currentY-downY)>=pixelUnit)) {
                    moved = true;
                    if (mode == MODE_MOVE) {
                        //Only translate this object by finger movement
                        cropBounds.translateBy(deltaX, deltaY);
                        updateHandles();
                    } else if (mode == MODE_ROTATE) {
                        //Calculate the angle and rotate
                        float angle;
                        // This is the change in the finger's polar angle around the center, in
                        // degrees. With center (0,0), last (10,0) and current (0,10), it is 90 - 0
                        // = 90.
                        angle = (float)((Math.atan2(touchY - cropBounds.getCenterY(),touchX - cropBounds.getCenterX())
                                - Math.atan2(lastY - cropBounds.getCenterY(), lastX - cropBounds.getCenterX())) * 180 / Math.PI);
                        cropBounds.rotateByAroundCenter(angle);
                        //scale the rectangle
                        double distance= Math.sqrt((lastX - cropBounds.getCenterX()) * (lastX - cropBounds.getCenterX()) + (lastY - cropBounds.getCenterY()) * (lastY - cropBounds.getCenterY()));
                        // Scale is the ratio of the current to the previous distance from the
                        // center. Going from 50 px to 60 px gives 1.2.
                        float scale = (float)(Math.sqrt((currentX - cropBounds.getCenterX()) * (currentX - cropBounds.getCenterX()) + (currentY - cropBounds.getCenterY()) * (currentY - cropBounds.getCenterY())) / distance);
                        cropBounds.scaleBy(scale);
                        updateHandles();
                    }
                }
                // The last position advances only while this item holds the gesture.
                if(mode != MODE_NONE) {
                    lastX = currentX;
                    lastY = currentY;
                }
                return mode != MODE_NONE;
        }
        return false;
    }

    /**
     * Update four control handles
     * */
    public void updateHandles(){
        // Handle i follows corner i, which is x at index 2i and y at 2i+1.
        handles[0].setCenter(cropBounds.transformedCorners[0], cropBounds.transformedCorners[1]);
        handles[1].setCenter(cropBounds.transformedCorners[2], cropBounds.transformedCorners[3]);
        handles[2].setCenter(cropBounds.transformedCorners[4], cropBounds.transformedCorners[5]);
        handles[3].setCenter(cropBounds.transformedCorners[6], cropBounds.transformedCorners[7]);
    }
}
