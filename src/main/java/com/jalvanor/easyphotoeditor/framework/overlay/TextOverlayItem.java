/*
 * Draws an editable text label on the overlay and keeps its box and handles in step with the text.
 * The text is laid out twice, once with a fill paint and once with a stroke paint that also
 * carries stroke width and shadow, and the stroke layout is drawn beneath the fill layout. Setters
 * that change glyph metrics rebuild both layouts through updateLayout, which recomputes the padded
 * bounds, hands them to cropBounds.resetToRect and moves the handles. Color setters only retune
 * paints and ask the view to redraw. Drawing goes through the crop matrix, so the moves, rotations
 * and scales made by OverlayItem touch handling apply to the text.
 */
package com.jalvanor.easyphotoeditor.framework.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.util.Logger;
import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorPalette;

public class TextOverlayItem extends OverlayItem {
    /** Content text for this object */
    private String text="Double tap to\nenter text";
    /** Bounding box for this object*/
    private RectF bounds=new RectF();
    /** Paint for text filling */
    private TextPaint fillPaint;
    /** Paint for text stroke */
    private TextPaint strokePaint;
    /** Layout used to draw text fill */
    private StaticLayout fillLayout;
    /** Layout used to draw text stroke */
    private StaticLayout strokeLayout;
    /** private variable that store attributes of this object. See their getter and setter
     *  for detailed comment */
    private int fillColor;
    private int strokeColor;
    private int shadowColor;
    private boolean fillColorEnabled;
    private boolean strokeColorEnabled;
    private boolean shadowColorEnabled;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikeThru;
    private float textSize;
    private float strokeWidth;
    private float shadowRadius;
    private Layout.Alignment alignment;
    /** Internal padding to offset text position */
    private float padding;
    /** Path to internal font name */
    private String fontPath;
    /** Typeface to create current font */
    private Typeface typeface;

    /** Constructor*/
    public TextOverlayItem(OverlayView view, RectF canvasBounds) {
        // Must run first: the parent builds the handles, the shared paint and pixelUnit, which
        // updateLayout and initBounds below rely on.
        super(view);
        //Init varialbes
        this.fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        //Set default values
        this.fontPath = "fonts/Motion Picture.ttf";
        // The typeface is loaded from the app assets at fontPath and kept, so the italic and font
        // setters can derive styled variants from it.
        typeface = Typeface.createFromAsset(view.getContext().getAssets(), fontPath);
        // Colors are taken by index from ColorPalette.
        this.fillColor = ColorPalette.colors[10];
        this.strokeColor = ColorPalette.colors[9];
        this.shadowColor = ColorPalette.colors[9];
        // The enabled flags are only stored and returned by their getters; nothing in this class
        // reads them when drawing.
        this.fillColorEnabled = false;
        this.strokeColorEnabled = false;
        this.shadowColorEnabled = false;
        this.bold = false;
        this.italic = false;
        this.underline = false;
        this.strikeThru = false;
        this.padding = view.getContext().getResources().getDimension(R.dimen.draw_text_object_bound_padding);
        this.textSize = view.getContext().getResources().getDimension(R.dimen.text_size_default);
        this.strokeWidth = 0;
        this.shadowRadius =0;

        //Init appearance and property of fillPaint, strokePaint
        this.alignment= Layout.Alignment.ALIGN_CENTER;
        fillPaint.setTextSize(textSize);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));

        strokePaint.setTextSize(textSize);
        // The stroke paint starts with the fill color because strokeWidth is 0, following the rule
        // in setStrokeWidth that the stroke color applies only when the width is positive.
        strokePaint.setColor(fillColor);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        // Here the shadow offset is radius/5, so radius 10 gives an offset of 2; setShadowRadius
        // and setShadowColor use the full radius as offset. With radius 0 no shadow is drawn.
        strokePaint.setShadowLayer(shadowRadius,shadowRadius / 5,shadowRadius / 5,shadowColor);

        //This function init strokeLayout, fillLayout
        setText(text);
        RectF targetRect = new RectF(bounds);
        // Centers the box on the canvas; with a canvas of 1000 by 800 and bounds of 200 by 110,
        // the box is moved to (400, 345).
        targetRect.offsetTo(canvasBounds.centerX() - targetRect.width()/2, canvasBounds.centerY() - targetRect.height()/2);
        //Init bounds and other class specific variables
        initBounds(bounds,targetRect);
    }

    /** Private function that update the bound after changes in property of the text */
    private void updateLayout(){
        // Widest line, measured with the stroke paint; for the default text the longer of the two
        // lines wins. Empty text splits to one empty string, giving width 0.
        String[] strings = text.split("\n");
        float maxWidth = 0;
        for(int i=0; i<strings.length; i++){
            if (strokePaint.measureText(strings[i]) > maxWidth){
                maxWidth = strokePaint.measureText(strings[i]);
            }
        }
        //Create new layouts with the max width of the text
        fillLayout = new StaticLayout(text, this.fillPaint, Math.round(maxWidth), alignment,0.9f,0, true);
        strokeLayout = new StaticLayout(text, this.strokePaint, Math.round(maxWidth), alignment, 0.9f, 0, true);
        //Calculate bounds accordingly then update this object and its handles
        bounds.set(0,0,strokeLayout.getWidth()+ padding *2,strokeLayout.getHeight()+ padding *2);
        cropBounds.resetToRect(bounds);
        updateHandles();
    }

    /** Public functions */
    public String getText(){
        return text;
    }

    public void setTextSize(float size){
        textSize = size;
        fillPaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        updateLayout();
        view.invalidate();
    }

    public void setFillColor(int color, boolean isColorEnabled) {
        fillColor = color;
        fillColorEnabled = isColorEnabled;
        fillPaint.setColor(fillColor);
        // A color of 0 is fully transparent, so the stroke layer switches to outlines only instead
        // of filled glyphs.
        if(color == 0){
            this.strokePaint.setStyle(Paint.Style.STROKE);
        }
        else{
            this.strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        // With no stroke but a shadow, the stroke layer exists only to cast the shadow, so it
        // takes the fill color to sit under the fill glyphs.
        if(strokeWidth <= 0 && shadowRadius > 0){
            strokePaint.setColor(fillColor);
        }
        view.invalidate();
    }
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Replaces the canvas matrix with the crop matrix; the padding shift matches the padding
        // added to bounds in updateLayout.
        canvas.setMatrix(cropBounds.getMatrix());
        canvas.translate(padding, padding);
        //Optimization here, only call stroke layout when there is a stroke effect.
        if(strokeWidth > 0|| shadowRadius > 0) {
            strokeLayout.draw(canvas);
        }
        fillLayout.draw(canvas);
        canvas.restore();
        // Called after restore, so the border and handles are drawn in plain canvas coordinates
        // from the transformed corners.
        super.draw(canvas);
    }

    /**
     * Draws the text like draw, shifted by (inX, inY) and without border or handles.
     */
    public void drawAt(Canvas canvas, float inX, float inY){
        canvas.save();
        // The crop matrix is copied so the shift does not change the transform used for on-screen
        // drawing.
        Matrix newMat = new Matrix(cropBounds.getMatrix());
        newMat.postTranslate(inX, inY);
        canvas.setMatrix(newMat);
        canvas.translate(padding, padding);
        if(strokeWidth > 0|| shadowRadius > 0) {
            strokeLayout.draw(canvas);
        }
        fillLayout.draw(canvas);
        canvas.restore();
    }
    public void setAlignment(Layout.Alignment inAlignment){
        alignment = inAlignment;
        updateLayout();
        view.invalidate();
    }

    /** Simply set new text then update layout */
    public void setText(String inText){
        text = inText;
        updateLayout();
    }

    /**
     * Stores the width and chooses the stroke layer color: the stroke color when the width is
     * positive, else the fill color.
     */
    public void setStrokeWidth(float size){
        strokeWidth = size;
        if (strokeWidth > 0) {
            strokePaint.setColor(strokeColor);
        }
        else{
            strokePaint.setColor(fillColor);
        }
        strokePaint.setStrokeWidth(strokeWidth);
        view.invalidate();
    }

    public void setStrokeColor(int color, boolean isColorEnabled) {
        strokeColor = color;
        strokeColorEnabled = isColorEnabled;
        // When there is no stroke the color is only stored; setStrokeWidth applies it once the
        // width becomes positive.
        if (strokeWidth > 0) {
            strokePaint.setColor(strokeColor);
        }
        view.invalidate();
    }

    public void setFontPath(String fontPath){
        this.fontPath = fontPath;
        typeface = Typeface.createFromAsset(view.getContext().getAssets(), fontPath);
        // The italic choice is carried over to the new font; bold is a fake-bold flag on the
        // paints and stays set.
        if(italic){
            fillPaint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
            strokePaint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
        }else{
            fillPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
            strokePaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        }
        updateLayout();
        view.invalidate();
    }

    public void setBold(boolean isBold){
        bold = isBold;
        fillPaint.setFakeBoldText(bold);
        strokePaint.setFakeBoldText(bold);
        updateLayout();
        view.invalidate();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        Logger.log("Sam shadow size", shadowRadius);
        // The shadow is offset down and right by the radius itself, so radius 4 shifts it by 4 in
        // each axis.
        strokePaint.setShadowLayer(shadowRadius, shadowRadius, shadowRadius, shadowColor);
        updateLayout();
        view.invalidate();
    }

    public void setShadowColor(int color, boolean isColorEnabled) {
        shadowColor = color;
        shadowColorEnabled = isColorEnabled;
        strokePaint.setShadowLayer(shadowRadius, shadowRadius, shadowRadius, shadowColor);
        view.invalidate();
    }

    public void setItalic(boolean isItalic){
        italic = isItalic;
        if(italic){
            fillPaint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
            strokePaint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
        }else{
            fillPaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
            strokePaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        }
        updateLayout();
        view.invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrikeThru(boolean isStrikeThru){
        strikeThru = isStrikeThru;
        fillPaint.setStrikeThruText(strikeThru);
        strokePaint.setStrikeThruText(strikeThru);
        updateLayout();
        view.invalidate();
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setUnderline(boolean isUnderline){
        underline = isUnderline;
        fillPaint.setUnderlineText(underline);
        strokePaint.setUnderlineText(underline);
        updateLayout();
        view.invalidate();
    }

    public boolean isFillColorEnabled() {
        return fillColorEnabled;
    }

    public boolean isStrokeColorEnabled() {
        return strokeColorEnabled;
    }

    public boolean isShadowColorEnabled() {
        return shadowColorEnabled;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isStrikeThru() {
        return strikeThru;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public String getFontPath() {
        return fontPath;
    }
}
