/*
 * Freehand drawing surface that records each finished stroke so it can replay, undo, redo and
 * export them. Touch events build a Path. Pen strokes show live in onDraw and are committed to an
 * off-screen bitmap on ACTION_UP, while eraser strokes are drawn straight into that bitmap as the
 * finger moves. Each committed stroke is one entry across five parallel lists, and undo and redo
 * move the last entry between those and matching redo lists before redraw() rebuilds the bitmap.
 * The bitmap is only created in onSizeChanged, and the draw listener must be set before the first
 * touch-up, undo or redo, as it is called unconditionally.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorPalette;

import java.util.ArrayList;

public class DrawCanvasView extends View {

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint bitmapPaint;

    private Paint strokePaint;
    private Path currentPath;
    /**
     * Transfer mode that turns drawn pixels transparent. It is used both for live erasing and when
     * erase strokes are replayed, so erasing removes earlier strokes without storing what was
     * under them.
     */
    Xfermode eraseMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private boolean erasing;

    /**
     * Committed strokes in drawing order. With eraseFlags, strokeWidths, colors and shaders it
     * forms parallel lists: index i of each describes the same stroke, so every add or remove must
     * touch all five together. The redo lists follow the same rule, with the most recently undone
     * stroke last.
     */
    private ArrayList<Path> paths = new ArrayList<>();
    private ArrayList<Path> redoPaths = new ArrayList<>();

    private ArrayList<Boolean> eraseFlags = new ArrayList<>();
    private ArrayList<Boolean> redoEraseFlags = new ArrayList<>();

    private ArrayList<Float> strokeWidths = new ArrayList<>();
    private ArrayList<Integer> colors = new ArrayList<>();
    private ArrayList<Shader> shaders = new ArrayList<>();

    private ArrayList<Float> redoStrokeWidths = new ArrayList<>();
    private ArrayList<Integer> redoColors = new ArrayList<>();
    private ArrayList<Shader> redoShaders = new ArrayList<>();

    /**
     * Color recorded for new strokes. setTexture overwrites it with a marker, and that stroke's
     * colors entry is then ignored on replay because its shader entry is non-null.
     */
    private int paintColor = ColorPalette.colors[3];
    private boolean customColor = false;
    private int textureId = -1;
    private float strokeSize = 20;
    /**
     * Shader for new strokes, or null for a plain color. It is stored per stroke, so all strokes
     * drawn after one setTexture call share the same shader object.
     */
    private Shader currentShader = null;
    private int index;
    private OnValuePairListener drawListener;
    /**
     * Half of this pads the export bounds so the widest stroke is not cut off at the edges.
     * initPaints replaces it from resources.
     */
    private float maxStrokeSize = 100;

    public DrawCanvasView(Context context) {
        super(context);
        initPaints();
    }

    public DrawCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    /**
     * Sets up the live stroke paint with round joins and caps so the segments between touch points
     * join smoothly. The default and maximum stroke sizes come from dimension resources and
     * replace the field initial values.
     */
    private void initPaints() {
        currentPath = new Path();

        strokeSize = getResources().getDimension(R.dimen.pen_stroke_size_default);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(paintColor);
        strokePaint.setStrokeWidth(strokeSize);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        maxStrokeSize = getResources().getDimension(R.dimen.pen_stroke_size_max);
    }

    /**
     * Renders all strokes into a new bitmap just big enough to hold them and unions the covered
     * area into the caller's bounds. Only non-erase paths count toward the bounds, since erase
     * strokes only remove pixels, and the area is grown by maxStrokeSize/2 on every side. Example:
     * one path spanning (100,50)-(300,200) with maxStrokeSize 60 gives (70,20)-(330,230), a
     * 260x210 bitmap, and a translate of (-70,-20). Any area already in bounds is kept.
     */
    public Bitmap exportBitmap(RectF bounds) {
        RectF tmpRect = new RectF();
        for (index = 0; index < paths.size(); index++) {
            if (!eraseFlags.get(index)) {
                paths.get(index).computeBounds(tmpRect, true);
                bounds.union(tmpRect);
            }
        }
        bounds.inset(-maxStrokeSize / 2, -maxStrokeSize / 2);

        Bitmap result = Bitmap.createBitmap(
                Math.round(bounds.width()),
                Math.round(bounds.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifts the canvas so that view point (bounds.left, bounds.top) lands on pixel (0,0) of
        // the result.
        canvas.translate(-bounds.left, -bounds.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Strokes are replayed in the order they were drawn, so each erase stroke clears only what
        // came before it.
        for (index = 0; index < paths.size(); index++) {
            if (eraseFlags.get(index)) {
                paint.setXfermode(eraseMode);
            } else {
                paint.setXfermode(null);
            }
            // A stored shader takes precedence, and the color is only applied when the stroke had
            // no shader.
            if (shaders.get(index) != null) {
                paint.setShader(shaders.get(index));
            } else {
                paint.setShader(null);
                paint.setColor(colors.get(index));
            }
            paint.setStrokeWidth(strokeWidths.get(index));
            canvas.drawPath(paths.get(index), paint);
        }

        return result;
    }

    public boolean isCustomColor() {
        return customColor;
    }

    /**
     * Rebuilds the bitmap after the history changes. It clears the bitmap to transparent and
     * replays each stroke with its recorded erase flag, shader or color, and width. The paint is
     * reused across strokes, so every pass resets the transfer mode and the shader; otherwise one
     * stroke's setting would carry into the next.
     */
    public void redraw() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        bitmap.eraseColor(Color.TRANSPARENT);
        for (index = 0; index < paths.size(); index++) {
            if (eraseFlags.get(index))
                paint.setXfermode(eraseMode);
            else
                paint.setXfermode(null);
            if (shaders.get(index) != null) {
                paint.setShader(shaders.get(index));
            } else {
                paint.setShader(null);
                paint.setColor(colors.get(index));
            }
            paint.setStrokeWidth(strokeWidths.get(index));
            bitmapCanvas.drawPath(paths.get(index), paint);
        }
        invalidate();
    }

    /**
     * Moves the newest stroke and its attributes onto the redo lists and repaints. With no strokes
     * it changes nothing but still reports the counts to the listener.
     */
    public void undo() {
        if (paths.size() > 0) {
            redoPaths.add(paths.remove(paths.size() - 1));
            redoEraseFlags.add(eraseFlags.remove(eraseFlags.size() - 1));
            redoStrokeWidths.add(strokeWidths.remove(strokeWidths.size() - 1));
            redoColors.add(colors.remove(colors.size() - 1));
            redoShaders.add(shaders.remove(shaders.size() - 1));
            redraw();
        }
        drawListener.onValuesChanged(paths.size(), redoPaths.size());
    }

    /**
     * Mirror of undo: it puts the most recently undone stroke back at the end of the stroke lists,
     * so the redo lists behave as a stack.
     */
    public void redo() {
        if (redoPaths.size() > 0) {
            paths.add(redoPaths.remove(redoPaths.size() - 1));
            eraseFlags.add(redoEraseFlags.remove(redoEraseFlags.size() - 1));
            strokeWidths.add(redoStrokeWidths.remove(redoStrokeWidths.size() - 1));
            colors.add(redoColors.remove(redoColors.size() - 1));
            shaders.add(redoShaders.remove(redoShaders.size() - 1));
            redraw();
        }
        drawListener.onValuesChanged(paths.size(), redoPaths.size());
    }

    /**
     * Empties both histories and the bitmap. Unlike undo and redo it does not call the draw
     * listener, so the button states are left as they were.
     */
    public void clear() {
        redoPaths.clear();
        paths.clear();

        eraseFlags.clear();
        redoEraseFlags.clear();

        colors.clear();
        shaders.clear();
        strokeWidths.clear();

        redoColors.clear();
        redoShaders.clear();
        redoStrokeWidths.clear();

        bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Frees the bitmap's pixels. bitmap stays null until the next onSizeChanged creates a new one.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public int getPaintColor() {
        return paintColor;
    }

    public float getStrokeSize() {
        return strokeSize;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Draws the committed bitmap and, in pen mode, the stroke still being drawn on top of it.
     * While erasing, the live path is skipped because erase strokes are already applied to the
     * bitmap during the move.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        if (!erasing) {
            canvas.drawPath(currentPath, strokePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change replaces the bitmap with a blank one. Strokes appear again only after
        // redraw() replays the lists.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            // Starting a new stroke discards the redo history, so redo only restores strokes
            // undone since the last new stroke.
            case MotionEvent.ACTION_DOWN:
                redoPaths.clear();
                redoEraseFlags.clear();
                redoStrokeWidths.clear();
                redoColors.clear();
                redoShaders.clear();

                currentPath.reset();
                currentPath.moveTo(touchX, touchY);

                // Erasing is applied to the bitmap at once. Drawing the whole growing path again
                // on each move is harmless, because clearing an already cleared pixel leaves it
                // cleared.
                if (erasing) {
                    bitmapCanvas.drawPath(currentPath, strokePaint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(touchX, touchY);
                if (erasing) {
                    bitmapCanvas.drawPath(currentPath, strokePaint);
                }
                break;
            // Commits the stroke: it draws it into the bitmap and records the erase flag, color,
            // shader and width as they are at release. Later changes to these settings therefore
            // do not affect the stroke.
            case MotionEvent.ACTION_UP:
                bitmapCanvas.drawPath(currentPath, strokePaint);

                paths.add(currentPath);
                eraseFlags.add(erasing);
                colors.add(paintColor);
                shaders.add(currentShader);
                strokeWidths.add(strokeSize);

                drawListener.onValuesChanged(paths.size(), redoPaths.size());

                // A new Path object is needed because the committed one is now stored in paths.
                // Resetting it on the next ACTION_DOWN would wipe the recorded stroke.
                currentPath = new Path();
                break;
            default:
                invalidate();
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Switches the live paint between normal drawing and CLEAR. The flag stored at ACTION_UP
     * decides how each stroke is replayed later.
     */
    public void setErase(boolean isErase) {
        erasing = isErase;
        if (erasing) strokePaint.setXfermode(eraseMode);
        else strokePaint.setXfermode(null);
    }

    public void setOnDrawListener(OnValuePairListener listener){
        drawListener = listener;
    }

    /**
     * Selects a plain color. It drops any texture shader so the color shows, resets textureId to
     * -1 and clears currentShader so new strokes store no shader, and keeps the custom flag for
     * isCustomColor.
     */
    public void setPaintColor(int color, boolean custom) {
        paintColor = color;
        customColor = custom;
        strokePaint.setShader(null);
        strokePaint.setARGB(Color.alpha(paintColor), Color.red(paintColor),
                Color.green(paintColor), Color.blue(paintColor));
        textureId = -1;
        currentShader = null;
    }

    /**
     * Affects only strokes drawn from now on; each committed stroke keeps its recorded width.
     */
    public void setStrokeSize(float newWidth) {
        strokeSize = newWidth;
        strokePaint.setStrokeWidth(strokeSize);
    }

    /**
     * Decodes the drawable resource on each call and tiles it as a repeating shader for new
     * strokes, so the texture replaces the plain color.
     */
    public void setTexture(int texture) {
        textureId = texture;
        Bitmap textureBitmap = BitmapFactory.decodeResource(getResources(), texture);
        currentShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        strokePaint.setShader(currentShader);
        // marks that a texture instead of a plain color is in use
        paintColor = -999999;
    }
}
