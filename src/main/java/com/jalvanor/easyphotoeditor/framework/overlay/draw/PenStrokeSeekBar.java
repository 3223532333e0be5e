/*
 * Seek bar that chooses a pen stroke width and draws its own track as a preview of the pen. The
 * track is 100 short segments of growing width, painted with the current color or texture, and the
 * base class draws the thumb over it. onLayout must run before onDraw to set the track geometry.
 * progressToSize and setStrokeSize convert between progress steps and widths using unitSize.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorPalette;

public class PenStrokeSeekBar extends AppCompatSeekBar {

    private Paint paint;
    private int color = ColorPalette.colors[3];
    private boolean colorMode = true;
    private int textureId = -1;

    /**
     * Starting values only; init replaces min and max with dimension resources.
     */
    private float defaultStrokeSize = 20;
    private float minStrokeSize = 4;
    private float maxStrokeSize = 60;
    private float unitSize;

    private float startX, endX, centerY;
    private float stepWidth;
    private float thumbOffset;
    private float thumbWidth;
    int segmentIndex;

    public PenStrokeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public PenStrokeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PenStrokeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context){
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(defaultStrokeSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        minStrokeSize = context.getResources().getDimension(R.dimen.pen_stroke_size_min);
        maxStrokeSize = context.getResources().getDimension(R.dimen.pen_stroke_size_max);
        // Width per progress step. Example: with min 4 and max 60, unitSize is 0.56, so progress
        // 50 maps to 28 and setStrokeSize(20) sets progress round(35.7) = 36.
        unitSize = (maxStrokeSize - minStrokeSize)/100;
    }
    
    public float progressToSize(int progress){
        return unitSize * progress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Segment i covers the i-th hundredth of the track and is i*unitSize wide, so the track
        // widens from left to right. The base class draws afterwards so the thumb sits on top.
        for(segmentIndex = 1; segmentIndex <= 100; segmentIndex++){
            paint.setStrokeWidth(segmentIndex * unitSize);
            canvas.drawLine((segmentIndex-1) * stepWidth + startX,centerY,segmentIndex * stepWidth + startX,centerY,paint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        centerY = getHeight()/2f;
        thumbOffset = getThumbOffset();
        thumbWidth = getThumb().getIntrinsicWidth();
        // The track is inset at both ends by the thumb offset plus a quarter of the thumb width.
        startX = thumbOffset + thumbWidth/4;
        endX = getWidth() - thumbOffset - thumbWidth/4;
        stepWidth = (endX - startX)/100;
    }

    public void setColor(int color){
        this.color = color;

        paint.setShader(null);
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeSize(float size){
        setProgress(Math.round(size/unitSize));
    }

    /**
     * Decodes the resource and tiles it as the track shader; setColor removes the shader again.
     */
    public void setTexture(int texture) {
        this.textureId = texture;
        Bitmap textureBitmap = BitmapFactory.decodeResource(getResources(), texture);
        paint.setShader(new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        invalidate();
    }
}
