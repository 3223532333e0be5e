/*
 * Panel with a back button, a horizontal strip of category icons and a pager that holds one grid
 * of images per category, all filled from StickerResources. The category strip and the pager stay
 * in step: tapping a category moves the pager to that index, and each page change highlights the
 * category at the same index. For that to line up, categoryIcons and categoryStickers must be in
 * the same order. The back button reports to an OnBackListener only when one has been set.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.frame;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.ImgButton;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;
import com.jalvanor.easyphotoeditor.framework.overlay.image_list.ImageGridPagerAdapter;
import com.jalvanor.easyphotoeditor.framework.overlay.image_list.ImageTabAdapter;
import com.jalvanor.easyphotoeditor.framework.overlay.sticker.StickerResources;

public class FrameListView extends FrameLayout {
    Context context;
    ImgButton backButton;
    RecyclerView categoryRecycler;
    ViewPager detailPager;
    ImageTabAdapter categoryAdapter;
    ImageGridPagerAdapter detailAdapter;
    OnBackListener backListener = null;

    public FrameListView(Context context) {
        super(context);
        init(context);
    }

    public FrameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrameListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sticker_grid_view, this, true);

        backButton = (ImgButton) view.findViewById(R.id.btBack);
        backButton.setOnClickListener(backClickListener);

        categoryRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewCategory);
        categoryAdapter = new ImageTabAdapter(context, StickerResources.categoryIcons);
        categoryRecycler.setAdapter(categoryAdapter);
        // Highlights the first category to match the pager, which opens on page 0.
        categoryAdapter.selectItem(0);
        categoryAdapter.setListener(categoryListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(layoutManager);

        detailPager = (ViewPager) view.findViewById(R.id.viewPagerDetail);
        // Keeps one page on each side of the current one alive, so neighbouring grids are not
        // rebuilt on every swipe.
        detailPager.setOffscreenPageLimit(1);
        detailAdapter = new ImageGridPagerAdapter(context, StickerResources.categoryStickers);
        detailPager.setAdapter(detailAdapter);
        detailPager.addOnPageChangeListener(pageChangeListener);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    /**
     * A category tap only moves the pager; the highlight then follows through onPageSelected, so
     * the strip has a single update path.
     */
    OnViewItemClickListener categoryListener = new OnViewItemClickListener() {
        @Override
        public void onViewItemClick(View v, int position) {
            detailPager.setCurrentItem(position);
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            categoryAdapter.selectItem(position);
        }
    };

    OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the view id as well as the listener, so nothing happens if the handler is
            // attached to another view or if setListener has not been called.
            if (v.getId() == R.id.btBack && backListener != null) {
                backListener.onBack();
            }
        }
    };

    public void setListener(OnBackListener listener) {
        this.backListener = listener;
    }

    /**
     * Notified when the back button is pressed.
     */
    public interface OnBackListener {
        void onBack();
    }
}
