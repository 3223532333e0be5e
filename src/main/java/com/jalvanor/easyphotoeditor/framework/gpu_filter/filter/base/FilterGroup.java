package com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Runs its filters one after another, in list order. The filters are kept, not copied, so a
 * filter changed later changes what the group renders.
 */
public class FilterGroup extends BaseFilter {
    private final List<BaseFilter> filters;

    public FilterGroup(List<BaseFilter> filters) {
        this.filters = filters;
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        for (BaseFilter filter : filters) {
            filter.apply(pixels, width, height);
        }
    }

    /**
     * Returns a new mutable ARGB_8888 bitmap of the source's size with every filter applied. The
     * source is left unchanged.
     */
    public Bitmap render(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        apply(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * The group holds nothing between renders, so there is nothing to free and it renders the
     * same when used again afterwards (the history replays one group more than once).
     */
    public void destroy() {
    }
}
