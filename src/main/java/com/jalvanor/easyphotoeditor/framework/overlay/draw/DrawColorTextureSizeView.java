/*
 * Tab bar and pager for picking a pen color or texture, saving both the open tab and the last pick
 * to preferences. DrawPagerAdapter pages report picks through colorListener and textureListener,
 * which pass them on to the SelectionCallback and store the value. Tab taps and page swipes keep
 * the tab highlight and the pager page in step through selectTab. On creation the saved tab is
 * restored, and setupData hands the drawing canvas to the adapter.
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
import com.jalvanor.easyphotoeditor.preference.PreferenceHelper;
import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorSelectListener;

public class DrawColorTextureSizeView extends FrameLayout{

    Context context;
    ViewGroup tabBar;
    ViewPager pager;
    DrawPagerAdapter adapter;

    SelectionCallback callback = null;

    /**
     * Receiver for picks, set by the owning control. Picks that arrive while it is null are
     * neither passed on nor saved.
     */
    interface SelectionCallback{
        void onTextureSelected(int textureId);
        void onColorSelected(int color, boolean customColor);
    }

    public DrawColorTextureSizeView(Context context) {
        super(context);
        init(context);
    }

    public DrawColorTextureSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawColorTextureSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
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


        pager = (ViewPager) root.findViewById(R.id.viewPager);

        adapter = new DrawPagerAdapter(context, colorListener, textureListener);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(pageListener);

        // Restores the tab that was open last, defaulting to the first. selectTab saves the index
        // again, and the pager is moved to the matching page.
        int savedTab = PreferenceHelper.getInt(context,"PREF_KEY_SELECTED_TAB_BAR_ITEM",0);
        selectTab(savedTab);
        pager.setCurrentItem(savedTab);
    }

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
     * Colors and texture ids share one preference key. The stored number is read as a color or a
     * texture id depending on which tab was saved as selected.
     */
    ColorSelectListener colorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int color, boolean customColor) {
            if(callback != null){
                callback.onColorSelected(color, customColor);
                PreferenceHelper.putInt(context, "PREF_KEY_SELECTED_COLOR_OR_TEXTURE", color);
            }
        }
    };

    TextureSelectListener textureListener = new TextureSelectListener() {
        @Override
        public void onTextureSelected(int textureId) {
            if(callback != null){
                callback.onTextureSelected(textureId);
                PreferenceHelper.putInt(context, "PREF_KEY_SELECTED_COLOR_OR_TEXTURE", textureId);
            }
        }
    };

    /**
     * Besides setting the highlight, this saves the chosen index, so every tap or swipe updates
     * the preference. An out-of-range index selects nothing and saves nothing.
     */
    public void selectTab(int index) {
        int count = tabBar.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == index) {
                tabBar.getChildAt(i).setSelected(true);
                PreferenceHelper.putInt(context,"PREF_KEY_SELECTED_TAB_BAR_ITEM", i);
            } else {
                tabBar.getChildAt(i).setSelected(false);
            }
        }
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Called from DrawControlView.setup once the canvas exists.
     */
    public void setupData(DrawCanvasView canvasView){
        adapter.setCanvasView(canvasView);
    }
}
