/*
 * Assembles the sticker picker from a back button, a horizontal strip of category tabs and a
 * ViewPager of sticker grids, with tab i and page i tied together by index. Tapping a tab moves
 * the pager, and any page change, whether by swipe or by tab, marks the matching tab and scrolls
 * to it. Sticker taps and back presses go out through one StickerListListener, which may be set at
 * any time because every callback reads the field when it fires.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.sticker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.ImgButton;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;
import com.jalvanor.easyphotoeditor.framework.overlay.image_list.ImageGridPagerAdapter;
import com.jalvanor.easyphotoeditor.framework.overlay.image_list.ImageTabAdapter;

public class StickerListView extends FrameLayout {

    Context context;
    RecyclerView tabList;
    ViewPager pager;
    ImgButton backButton;

    ImageTabAdapter tabAdapter;
    ImageGridPagerAdapter pageAdapter;

    StickerListListener listener = null;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The id check limits this handler to the back button even if it is attached
            // elsewhere.
            if (id == R.id.btBack && listener != null) {
                listener.onBack();
            }
        }
    };

    StickerSelectListener stickerListener = new StickerSelectListener() {
        @Override
        public void onStickerSelected(int id) {
            // The pager adapter holds this fixed object, so setting a new listener later still
            // reaches every page already built.
            if (listener != null) {
                listener.onStickerSelected(id);
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs for swipes and for tab taps alike, which keeps the highlight in step with the
            // page shown.
            tabAdapter.selectItem(position);
            // bring the matching category tab into view
            tabList.smoothScrollToPosition(position);
        }
    };

    OnViewItemClickListener tabClickListener = new OnViewItemClickListener() {
        @Override
        public void onViewItemClick(View view, int position) {
            // Only moves the pager: the tab adapter has already selected this tab before calling
            // here, and onPageSelected selects it again if the page changes.
            pager.setCurrentItem(position);
        }
    };

    public StickerListView(Context context) {
        super(context);
        init(context);
    }

    public StickerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainViewLayout = inflater.inflate(R.layout.sticker_grid_view, this, true);

        backButton = (ImgButton) mainViewLayout.findViewById(R.id.btBack);
        backButton.setOnClickListener(backClickListener);

        tabList = (RecyclerView) mainViewLayout.findViewById(R.id.recyclerViewCategory);
        tabAdapter = new ImageTabAdapter(context, StickerResources.categoryIcons);
        tabList.setAdapter(tabAdapter);
        // Highlights the first tab to match the pager's starting page 0. This needs categoryIcons
        // to hold at least one entry, or selectItem throws.
        tabAdapter.selectItem(0);
        tabAdapter.setListener(tabClickListener);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        tabList.setLayoutManager(layoutManager);

        pager = (ViewPager) mainViewLayout.findViewById(R.id.viewPagerDetail);
        // Keeps one page on each side of the current one instantiated, so the neighbouring grids
        // are ready when swiping.
        pager.setOffscreenPageLimit(1);

        pageAdapter = new ImageGridPagerAdapter(context, StickerResources.categoryStickers);
        // This must come before setAdapter so that every page's grid adapter receives the listener
        // when it is instantiated.
        pageAdapter.setListener(stickerListener);
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setListener(StickerListListener listener) {
        this.listener = listener;
    }

    public interface StickerListListener {
        void onStickerSelected(int id);
        void onBack();
    }
}
