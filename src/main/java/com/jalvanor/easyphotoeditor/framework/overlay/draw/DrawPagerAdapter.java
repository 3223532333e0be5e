/*
 * Supplies a two-page pager whose first page is a color grid and whose second is a texture grid,
 * each preselected from the current state of a drawing canvas. The adapter keeps the live grids in
 * fields. A pick on one page clears the selection on the other page, then goes to the caller's
 * color or texture callback, so color and texture act as mutually exclusive choices. setCanvasView
 * has to be called before any page is built, because building a page reads the canvas state.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorGridView;
import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorSelectListener;

public class DrawPagerAdapter extends PagerAdapter {
    /**
     * Set each time page 0 is built; the texture listener reads it to clear the color selection.
     */
    ColorGridView colorGrid;
    TextureGridView textureGrid;
    Context context;
    ColorSelectListener colorCallback;
    TextureSelectListener textureCallback;
    DrawCanvasView canvasView;

    public DrawPagerAdapter(Context context, ColorSelectListener colorCallback, TextureSelectListener textureCallback) {
        this.context = context;
        this.colorCallback = colorCallback;
        this.textureCallback = textureCallback;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page 0 mirrors the canvas's paint color and custom flag; any other position gets the
        // texture page with the canvas texture id preselected.
        View view;
        if (position == 0) {
            colorGrid = new ColorGridView(context);
            colorGrid.setColorSelectListener(colorSelectListener);
            colorGrid.selectColor(canvasView.getPaintColor(), canvasView.isCustomColor());
            container.addView(colorGrid);
            view = colorGrid;
        } else {
            textureGrid = new TextureGridView(context);
            textureGrid.setTextureSelectListener(textureSelectListener);
            textureGrid.selectTextureId(canvasView.getTextureId());
            container.addView(textureGrid);
            view = textureGrid;
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setCanvasView(DrawCanvasView canvasView) {
        this.canvasView = canvasView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Clears the texture page before forwarding, so only one kind of choice looks selected at a
     * time.
     */
    ColorSelectListener colorSelectListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int color, boolean custom) {
            textureGrid.clearSelection();
            colorCallback.onColorSelected(color, custom);
        }
    };

    TextureSelectListener textureSelectListener = new TextureSelectListener() {
        @Override
        public void onTextureSelected(int textureId) {
            colorGrid.clearSelection();
            textureCallback.onTextureSelected(textureId);
        }
    };
}
