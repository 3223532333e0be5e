/*
 * Wraps the font grid with a back button. It builds a FontListAdapter over FontAssets.fontPaths in
 * a four-column grid and relays the adapter's font choice and the back click to a single
 * FontCallback. setup pre-marks the current font, and because it reaches the adapter created in
 * init, it works as soon as the view is constructed.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.text;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.ImgButton;

public class TextFontListView extends FrameLayout {
    public TextFontListView(Context context) {
        super(context);
        init(context);
    }

    public TextFontListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextFontListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    Context context;
    FontCallback callback;

    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.text_font_list_view, this, true);
        ImgButton btBack = (ImgButton) rootView.findViewById(R.id.btBack);
        btBack.setOnClickListener(backClickListener);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Building the adapter loads every font asset on this thread, so opening this view costs
        // one Typeface decode per path.
        adapter = new FontListAdapter(context, FontAssets.fontPaths);

        // GridLayoutManager fills rows left to right, so path index i sits at row i / 4, column i
        // % 4. For example, index 9 lands at row 2, column 1, counting from zero.
        int spanCount = 4;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        adapter.setFontSelectListener(fontSelectListener);
    }

    FontListAdapter adapter;

    FontListAdapter.FontSelectListener fontSelectListener = new FontListAdapter.FontSelectListener() {
        @Override
        public void onFontSelected(String path) {
            if (callback != null) {
                callback.onFontSelected(path);
            }
        }
    };

    View.OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onBack();
            }
        }
    };

    public void setCallback(FontCallback callback) {
        this.callback = callback;
    }

    /**
     * Only sets the adapter's flag and sends no notify, so it has to run before the grid lays out
     * its rows. TextMainControlView calls it before adding this view.
     */
    public void setup(String fontAssetPath) {
        adapter.selectFont(fontAssetPath);
    }

    public interface FontCallback {
        void onFontSelected(String path);

        void onBack();
    }
}
