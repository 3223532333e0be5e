/*
 * Builds one pager page per sticker category, each a four-column RecyclerView grid backed by its
 * own ImageGridAdapter over that category's id array. The pager adds and removes page views
 * through instantiateItem and destroyItem, and the page view itself serves as the page key. Call
 * setListener before pages are created, because each new grid adapter copies the listener only
 * when it is built.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.image_list;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.overlay.sticker.StickerSelectListener;

public class ImageGridPagerAdapter extends PagerAdapter {
    Context context;
    int[][] idGroups;
    StickerSelectListener listener;

    public ImageGridPagerAdapter(Context context, int[][] idGroups) {
        this.context = context;
        this.idGroups = idGroups;
    }

    @Override
    public int getCount() {
        return idGroups != null ? idGroups.length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.image_grid_view_view_pager_item,
                container, false);
        RecyclerView imageList = (RecyclerView) layout.findViewById(R.id.recycler_view);
        ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context, idGroups[position]);
        imageGridAdapter.setListener(this.listener);
        imageList.setAdapter(imageGridAdapter);

        // Four columns: a category of 10 stickers lays out as rows of 4, 4 and 2.
        imageList.setLayoutManager(new GridLayoutManager(context, 4));
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListener(StickerSelectListener listener) {
        this.listener = listener;
    }
}
