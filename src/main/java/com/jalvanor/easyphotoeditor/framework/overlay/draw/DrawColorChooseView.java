/*
 * Tabbed chooser that keeps a row of tab views and a ViewPager of GridPagerAdapter pages in step.
 * A tap on a tab finds its position among tabBar's children, marks that tab selected and moves the
 * pager to the same page. A swipe fires onPageSelected, which marks the matching tab. This relies
 * on the tab order in the layout matching the page order, and the first tab starts selected.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvanor.easyphotoeditor.R;

public class DrawColorChooseView extends FrameLayout {

    Context context;

    ViewGroup tabBar;
    ViewPager pager;
    GridPagerAdapter adapter;

    public DrawColorChooseView(Context context) {
        super(context);
        init(context);
    }

    public DrawColorChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public DrawColorChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context)
                .inflate(R.layout.draw_color_choose_view, this, true);

        tabBar = (ViewGroup) findViewById(R.id.tabBar);
        View tabColor = root.findViewById(R.id.tabColor);
        View tabTexture = root.findViewById(R.id.tabTexture);

        tabColor.setOnClickListener(tabClickListener);
        tabTexture.setOnClickListener(tabClickListener);

        tabColor.setSelected(true);

        pager = (ViewPager) root.findViewById(R.id.viewPager);

        adapter = new GridPagerAdapter(context);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(pageListener);
    }

    /**
     * A tab's index is its position in tabBar, so tabs must be direct children of that group. A
     * view outside it matches nothing and the tap is ignored.
     */
    OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int count = tabBar.getChildCount();
            for (int i = 0; i < count; i++) {
                if (tabBar.getChildAt(i) == view) {
                    selectTab(i);
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }
    };

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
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

    /**
     * Marks only the tab at index as selected and clears the rest. An index outside the child
     * range leaves every tab unselected.
     */
    public void selectTab(int index) {
        int count = tabBar.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == index) {
                tabBar.getChildAt(i).setSelected(true);
            } else {
                tabBar.getChildAt(i).setSelected(false);
            }
        }
    }

}
