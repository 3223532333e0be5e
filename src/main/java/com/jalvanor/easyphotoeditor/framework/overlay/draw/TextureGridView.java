/*
 * Wraps a six-column recycler grid of every texture in TextureResources and exposes the adapter's
 * selection calls. Callers preselect a texture by id, clear the selection or register a listener,
 * and each call goes straight to the single TextureAdapter created in init.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvanor.easyphotoeditor.R;

public class TextureGridView extends FrameLayout {
    Context context;
    TextureAdapter adapter;

    public TextureGridView(Context context) {
        super(context);
        init(context);
    }

    public TextureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextureGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.color_grid_view, this, true);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        adapter = new TextureAdapter(this.context, TextureResources.textureIds);
        recyclerView.setAdapter(adapter);
        // With six columns, the twelve textures fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 6));
    }

    public void clearSelection() {
        adapter.clearSelection();
    }

    public void selectTextureId(int textureId) {
        // Only updates the adapter's flags without notifying it, so the tiles show the choice the
        // next time they are bound.
        adapter.setSelectedTexture(textureId);
    }

    public void setTextureSelectListener(TextureSelectListener listener) {
        adapter.setTextureSelectListener(listener);
    }
}
