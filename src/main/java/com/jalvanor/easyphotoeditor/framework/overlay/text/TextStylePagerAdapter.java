/*
 * Backs a three-page style editor for a text overlay, where page 0 picks the fill color, page 1
 * the stroke color and width, and page 2 the shadow color and radius. Each page gets a color grid
 * and a seek bar wired to field listeners, which forward edits to the one TextStyleListener given
 * through setChangeListener. The current TextOverlayItem flows the other way: setDrawTextObject
 * stores it and pushes its values into pages already built, and instantiateItem applies it to
 * pages built later. Seek bars use a 0..100 scale, converted to and from pixel sizes read from
 * resources in the constructor.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.text;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.overlay.TextOverlayItem;
import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorGridView;
import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorSelectListener;

import java.util.ArrayList;

public class TextStylePagerAdapter extends PagerAdapter {
    Context context;
    /**
     * May stay null; each forwarding listener checks it and drops the change when it is null.
     */
    TextStyleListener listener;

    /**
     * Indexed by page position, so index 0 is fill, 1 stroke and 2 shadow in both lists.
     */
    ArrayList<ColorGridView> colorGridViews = new ArrayList<>();
    ArrayList<SeekBar> seekBars = new ArrayList<>();

    float textSizeMin;
    float textSizeMax;
    float strokeSizeMin;
    float strokeSizeMax;
    float shadowSizeMin;
    float shadowSizeMax;

    /**
     * Null until setDrawTextObject runs; pages built before that keep their widgets' default
     * selection and progress.
     */
    TextOverlayItem textObject = null;

    public TextStylePagerAdapter(Context context)
    {
        super();
        this.context = context;
        Resources resources = context.getResources();
        // getDimension returns pixels already scaled for the display density.
        textSizeMin = resources.getDimension(R.dimen.text_size_min);
        textSizeMax = resources.getDimension(R.dimen.text_size_max);
        strokeSizeMin = resources.getDimension(R.dimen.text_stroke_size_min);
        strokeSizeMax = resources.getDimension(R.dimen.text_stroke_size_max);
        shadowSizeMin = resources.getDimension(R.dimen.text_shadow_size_min);
        shadowSizeMax = resources.getDimension(R.dimen.text_shadow_size_max);
    }

    // Maps a dimension value onto the 0..100 seek bar scale.
    public int valueToProgress(float value, float min, float max)
    {
        // Only the span max - min is used and min is not subtracted, so with a span of 20 px a
        // value of 5 px gives 5 * 100 / 20 = 25.
        return ((int) (value * 100.0f / (max - min)));
    }

    // Maps a 0..100 seek bar progress back onto a dimension value, truncated to whole pixels.
    public float progressToValue(int progress, float min, float max)
    {
        // Inverse of valueToProgress on the span; with a span of 20 px, progress 37 gives 20 / 100
        // * 37 = 7.4, cast down to 7.
        return (int)((max - min) / 100.0f * progress);
    }

    @Override
    public int getCount() {
        // Fixed at the three pages that instantiateItem builds for positions 0, 1 and 2.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity because instantiateItem returns the inflated page view itself as the
        // key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // All three pages inflate the same layout; the branches below decide what each one edits.
        ViewGroup page = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.text_style_pager_item_shadow, collection, false);

        ColorGridView colorGridView = (ColorGridView)page.findViewById(R.id.colorGridView);
        SeekBar seekBar = (SeekBar)page.findViewById(R.id.seekBar);
        // Views are kept by page position, and setDrawTextObject reads them by index as fill,
        // stroke and shadow. Pages are first made in that order; a page the pager made again
        // after destroying it replaces its old views.
        if (position < colorGridViews.size()) {
            colorGridViews.set(position, colorGridView);
            seekBars.set(position, seekBar);
        } else {
            colorGridViews.add(colorGridView);
            seekBars.add(seekBar);
        }
        if (position == 0)
        {
            colorGridView.setColorSelectListener(fillColorListener);
            // Fill has no size control, so its seek bar is hidden and gets no listener.
            seekBar.setVisibility(View.GONE);
            if (textObject != null) {
                colorGridView.selectColor(textObject.getFillColor(), textObject.isFillColorEnabled());
            }
        }
        else if (position == 1)
        {
            colorGridView.setColorSelectListener(strokeColorListener);
            seekBar.setOnSeekBarChangeListener(strokeSizeListener);
            if (textObject != null) {
                colorGridView.selectColor(textObject.getStrokeColor(), textObject.isStrokeColorEnabled());
                // The listener is attached before setProgress, so a changed progress is reported
                // straight back through strokeSizeListener with fromUser false, which it does not
                // check.
                seekBar.setProgress(valueToProgress(textObject.getStrokeWidth(), strokeSizeMin, strokeSizeMax));
            }
        }
        else
        {
            colorGridView.setColorSelectListener(shadowColorListener);
            seekBar.setOnSeekBarChangeListener(shadowSizeListener);
            if (textObject != null) {
                colorGridView.selectColor(textObject.getShadowColor(), textObject.isShadowColorEnabled());
                seekBar.setProgress(valueToProgress(textObject.getShadowRadius(), shadowSizeMin, shadowSizeMax));
            }
        }

        // PagerAdapter expects the page to be added to the container here before it is returned.
        collection.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The lists keep the removed views until instantiateItem builds that position again and
        // overwrites them.
        collection.removeView((View) view);
    }

    /**
     * Stroke and shadow below follow the same pattern, each forwarding to its own
     * TextStyleListener method.
     */
    ColorSelectListener fillColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int color, boolean enable) {
            if (listener != null)
                listener.onTextColorChanged(color, enable);
        }
    };

    ColorSelectListener strokeColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int color, boolean enable) {
            if (listener != null)
                listener.onStrokeColorChanged(color, enable);
        }
    };

    ColorSelectListener shadowColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int color, boolean enable) {
            if (listener != null)
                listener.onShadowColorChanged(color, enable);
        }
    };

    /**
     * Converts progress over the text size range and reports it through onTextSizeChanged.
     */
    SeekBar.OnSeekBarChangeListener sizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onTextSizeChanged(progressToValue(progress, textSizeMin, textSizeMax));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    SeekBar.OnSeekBarChangeListener strokeSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onStrokeWidthChanged(progressToValue(progress, strokeSizeMin, strokeSizeMax));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    SeekBar.OnSeekBarChangeListener shadowSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onShadowRadiusChanged(progressToValue(progress, shadowSizeMin, shadowSizeMax));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Widgets are refreshed only once all three pages exist; before that the item is just stored
     * and instantiateItem applies it as each page is built. Fill has no size, so only seek bars 1
     * and 2 are set.
     */
    public void setDrawTextObject(TextOverlayItem textObject) {
        this.textObject = textObject;
        if (colorGridViews.size() == 3 && seekBars.size() == 3) {
            colorGridViews.get(0).selectColor(this.textObject.getFillColor(), this.textObject.isFillColorEnabled());
            colorGridViews.get(1).selectColor(this.textObject.getStrokeColor(), this.textObject.isStrokeColorEnabled());
            colorGridViews.get(2).selectColor(this.textObject.getShadowColor(), this.textObject.isShadowColorEnabled());
            seekBars.get(1).setProgress(valueToProgress(this.textObject.getStrokeWidth(), strokeSizeMin, strokeSizeMax));
            seekBars.get(2).setProgress(valueToProgress(this.textObject.getShadowRadius(), shadowSizeMin, shadowSizeMax));
        }
    }

    /**
     * Callbacks read this field on every event, so a replacement takes effect for the next change.
     */
    public void setChangeListener(TextStyleListener listener) {
        this.listener = listener;
    }
}
