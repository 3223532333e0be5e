/*
 * Two-page pager adapter that builds a fresh color grid for page 0 and a texture grid for page 1,
 * with no listeners or preselection. It adds each grid to the container when the page is created
 * and removes it when the page is destroyed.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorGridView;

public class GridPagerAdapter extends PagerAdapter {
    Context context;

    public GridPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (position == 0) {
            view = new ColorGridView(context);
        } else {
            view = new TextureGridView(context);
        }
        // The created view doubles as the page key, which isViewFromObject matches by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
