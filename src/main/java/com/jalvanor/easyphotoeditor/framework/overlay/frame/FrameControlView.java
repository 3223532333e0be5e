/*
 * Tabbed control whose tab bar and two-page pager stay in step. Tapping a tab selects it and moves
 * the pager, and swiping the pager reselects the matching tab. Both sides use the child index as
 * the page position, so tab order in the tab bar must match page order in FramePagerAdapter.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.frame;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvanor.easyphotoeditor.R;

public class FrameControlView extends FrameLayout {
    Context context;
    ViewGroup tabBar;
    ViewPager viewPager;
    FramePagerAdapter adapter;

    public FrameControlView(Context context) {
        super(context);
        init(context);
    }

    public FrameControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrameControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.frame_control_view, this, true);

        // Looked up on this view; the inflated layout is attached here, so this finds the same
        // child as view.findViewById would.
        tabBar = (ViewGroup) findViewById(R.id.tabBar);
        View tabStyle = view.findViewById(R.id.tabStyle);
        View tabEdit = view.findViewById(R.id.tabEdit);
        tabStyle.setOnClickListener(tabClickListener);
        tabEdit.setOnClickListener(tabClickListener);
        // Marked up front because ViewPager does not call onPageSelected for the initial page, so
        // nothing else would select a tab before the first page change.
        tabStyle.setSelected(true);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        adapter = new FramePagerAdapter(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Marks only the child at position as selected and clears the rest; a position outside the
     * bar's children clears every tab.
     */
    public void selectTab(int position) {
        int count = tabBar.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = tabBar.getChildAt(i);
            if (i == position) {
                tab.setSelected(true);
            } else {
                tab.setSelected(false);
            }
        }
    }

    /**
     * Finds the tapped view's index among the tab bar's children and uses that index both as the
     * tab to select and as the pager page.
     */
    OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int count = tabBar.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = tabBar.getChildAt(i);
                if (child == v) {
                    selectTab(i);
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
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
            selectTab(position);
        }
    };
}
