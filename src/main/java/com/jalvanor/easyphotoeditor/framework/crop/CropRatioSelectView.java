package com.jalvanor.easyphotoeditor.framework.crop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.ImgButton;

import java.util.ArrayList;

/**
 * Ratio picker: a back button followed by a horizontal row of ratios. A tap on a ratio selects it
 * and passes it to the callback.
 */
public class CropRatioSelectView extends LinearLayout {
    private AspectRatioAdapter adapter;
    private RatioSelectCallback callback;

    public CropRatioSelectView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ImgButton backButton = new ImgButton(context, R.drawable.abc_ic_ab_back_material);
        backButton.setOnClickListener(backClickListener);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new AspectRatioAdapter(context);
        adapter.setRatioSelectListener(ratioSelectListener);
        recyclerView.setAdapter(adapter);
        // The row takes the width the back button leaves.
        addView(recyclerView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onBack();
            }
        }
    };

    private AspectRatioAdapter.RatioSelectListener ratioSelectListener = new AspectRatioAdapter.RatioSelectListener() {
        @Override
        public void onRatioSelected(AspectRatio selectedRatio) {
            if (callback != null) {
                callback.onRatioSelected(selectedRatio);
            }
        }
    };

    /**
     * Replaces the list and clears the selection.
     */
    public void setData(ArrayList<AspectRatio> ratios) {
        adapter.setRatios(ratios);
    }

    /**
     * Marks the ratio at position as selected without telling the callback.
     */
    public void setSelectedPosition(int position) {
        adapter.selectRatio(position);
    }

    public void setCallback(RatioSelectCallback callback) {
        this.callback = callback;
    }

    public interface RatioSelectCallback {
        void onBack();

        void onRatioSelected(AspectRatio aspectRatio);
    }
}
