/*
 * A style panel with three tabs over a ViewPager whose pages come from TextStylePagerAdapter. Tab
 * clicks move the pager and page changes move the tab highlight, both through highlightTab, so tab
 * and page stay matched by child index. The text object and the TextStyleListener go straight to
 * the adapter, and back goes to StyleCallback.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.text;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.overlay.TextOverlayItem;

public class TextStyleView extends FrameLayout {
    public TextStyleView(Context context) {
        super(context);
        init(context);
    }

    public TextStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    Context context;
    TextStylePagerAdapter styleAdapter;
    TextStyleListener styleListener;

    ViewPager pager;
    ViewGroup tabBar;

    StyleCallback callback = null;

    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.text_style_view, this, true);
        View btBack = rootView.findViewById(R.id.btBack);
        tabBar = (ViewGroup) rootView.findViewById(R.id.tabBar);
        View tabText = rootView.findViewById(R.id.tabText);
        View tabStroke = rootView.findViewById(R.id.tabStroke);
        View tabShadow = rootView.findViewById(R.id.tabShadow);
        btBack.setOnClickListener(backClickListener);
        tabText.setOnClickListener(tabClickListener);
        tabStroke.setOnClickListener(tabClickListener);
        tabShadow.setOnClickListener(tabClickListener);
        // The first tab starts highlighted to match the pager's initial page 0.
        tabText.setSelected(true);

        pager = (ViewPager) rootView.findViewById(R.id.viewPager);
        styleAdapter = new TextStylePagerAdapter(context);
        // ViewPager treats any limit below 1 as 1, so it still keeps one page on each side of the
        // current one.
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(styleAdapter);
        pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Tab position equals child index in tabBar, so the children must sit in page order. For
     * example, position 2 selects the third child and clears all the others.
     */
    public void highlightTab(int position) {
        int count = tabBar.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                tabBar.getChildAt(i).setSelected(true);
            } else {
                tabBar.getChildAt(i).setSelected(false);
            }
        }
    }

    View.OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int count = tabBar.getChildCount();
            for (int i = 0; i < count; i++) {
                // Finds the tapped tab's index in tabBar and uses it as the page number. When the
                // page actually changes, setCurrentItem also fires onPageSelected, which
                // highlights the same tab again.
                if (tabBar.getChildAt(i) == view) {
                    highlightTab(i);
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            highlightTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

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

    public void setCallback(StyleCallback callback) {
        this.callback = callback;
    }

    /**
     * Only hands the object to the adapter. TextMainControlView calls this right after
     * constructing the view, before adding it.
     */
    public void setDrawTextObject(TextOverlayItem textObject) {
        styleAdapter.setDrawTextObject(textObject);
    }

    /**
     * The adapter receives the listener; this view itself never calls it.
     */
    public void setTextStyleListener(TextStyleListener styleListener) {
        this.styleListener = styleListener;
        styleAdapter.setChangeListener(this.styleListener);
    }

    public interface StyleCallback {
        void onBack();
    }
}
