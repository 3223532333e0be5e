/*
 * Wraps a RecyclerView, inflated from the color_grid_view layout, laid out as a six-column grid
 * and backed by a ColorGridAdapter over ColorPalette.colors. Every constructor runs the same
 * setup, and the public methods forward to the adapter, where selection state and the listener
 * live.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_list;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvanor.easyphotoeditor.R;

public class ColorGridView extends FrameLayout {


    Context context;
    ColorGridAdapter adapter;
    ColorSelectListener selectListener;


    public ColorGridView(Context context) {
        super(context);
        initView(context);
    }

    public ColorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ColorGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.color_grid_view, this, true);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter clones the palette, so colors picked in this grid stay local to it.
        adapter = new ColorGridAdapter(this.context, ColorPalette.colors);
        recyclerView.setAdapter(adapter);
        // Six columns put the 12 palette colors in two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 6);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void clearSelection() {
        adapter.clearSelection();
    }

    public void selectColor(int color, boolean needChange) {
        // needChange true stores the color in the chooser cell; false highlights a cell that
        // already holds it.
        adapter.selectColor(color, needChange);
    }

    public void setColorSelectListener(ColorSelectListener listener) {
        this.selectListener = listener;
        adapter.setListener(listener);
    }
}
