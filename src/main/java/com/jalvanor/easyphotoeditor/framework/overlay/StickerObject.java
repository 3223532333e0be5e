/*
 * An overlay item that draws a bitmap through its crop-bounds matrix with adjustable opacity. One
 * constructor loads a drawable resource, shrinks it toward a default size and centers it in the
 * given canvas bounds. The other wraps an already-rendered bitmap with given source and
 * destination rectangles.
 */
package com.jalvanor.easyphotoeditor.framework.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalvanor.easyphotoeditor.R;

public class StickerObject extends OverlayItem{
    /**
     * Opacity on a 0 to 255 scale; getAlpha and setAlpha expose it as 0 to 1.
     */
    private int alpha = 255;

    private Bitmap bitmap;

    public StickerObject(OverlayView view, int stickerResId, RectF canvasBounds){
        super(view);

        Bitmap sticker = BitmapFactory.decodeResource(view.getResources(), stickerResId);
        float defaultSize = view.getContext().getResources().getDimension(R.dimen.overlay_resource_default_size);

        int w = sticker.getWidth();
        int h = sticker.getHeight();
        int scaledWidth;
        int scaledHeight;
        // With a default size of 200, a 400x100 sticker is wider than tall and gives 200x50. A
        // 400x400 sticker takes the height branch and gives 200x200.
        if ((float) w / h > 1){
            scaledWidth = (int) defaultSize;
            scaledHeight = (int) (defaultSize / w * h);
        }
        else{
            scaledHeight = (int) defaultSize;
            scaledWidth = (int) (defaultSize / h * w);
        }
        // scale down stickers reaching the default size on either side
        if (w >= defaultSize || h >= defaultSize){
            Bitmap scaled = Bitmap.createScaledBitmap(sticker, scaledWidth, scaledHeight, false);
            sticker.recycle();
            sticker = scaled;
            h = scaledHeight;
            w = scaledWidth;
        }

        RectF srcRect = new RectF(0,0, w, h);

        // The destination has the sticker's size and is centered on the center of the bounds.
        RectF dstRect = new RectF(canvasBounds.centerX()-w/2f, canvasBounds.centerY()-h/2f,
         canvasBounds.centerX()+w/2f, canvasBounds.centerY()+h/2f);
        initBounds(srcRect, dstRect);
        bitmap = sticker;
    }

    public StickerObject(OverlayView view, Bitmap bitmap, RectF srcRect, RectF dstRect) {
        super(view);
        initBounds(srcRect, dstRect);

        this.bitmap = bitmap;
    }

    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float getAlpha(){
        return alpha / 255f;
    }

    public void setAlpha(float alpha){
        // Truncates, so 0.5 gives 127. The paint gets the same value, and the view redraws.
        this.alpha = (int) (alpha * 255);
        bitmapPaint.setAlpha(this.alpha);
        view.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is drawn first, so whatever the base draw adds sits on top of it.
        canvas.drawBitmap(bitmap, cropBounds.getMatrix(), bitmapPaint);
        super.draw(canvas);
    }
}
