/*
 * Two-page pager adapter: page 0 inflates a four-column recycler grid of the frame images from
 * FrameResources, and page 1 is a plain color grid. Each page is added to the container when it is
 * created, and the returned view itself serves as the page key.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.frame;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorGridView;
import com.jalvanor.easyphotoeditor.framework.overlay.image_list.ImageGridAdapter;

public class FramePagerAdapter extends PagerAdapter {
    Context context;

    public FramePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position == 0) {
            // Inflated without attaching, so the layout params come from the container; the layout
            // is then added explicitly below.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.image_grid_view_view_pager_item, container, false);
            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
            recyclerView.setAdapter(new ImageGridAdapter(context, FrameResources.frameIds));
            // Four columns put the twelve frames in three rows.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            container.addView(layout);
            return layout;
        } else {
            ColorGridView colorGridView = new ColorGridView(context);
            container.addView(colorGridView);
            return colorGridView;
        }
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
