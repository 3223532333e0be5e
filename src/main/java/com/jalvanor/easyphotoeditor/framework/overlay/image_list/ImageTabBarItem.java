/*
 * A clickable, focusable frame that holds one tab icon, with a foreground drawable drawn over it.
 * Every constructor runs initView, so items that ImageTabAdapter creates in code and items
 * declared in layouts are built alike. getImageView hands the inner ImageView to Glide.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.image_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvanor.easyphotoeditor.R;

public class ImageTabBarItem extends FrameLayout {
    ImageView imageView;

    public ImageTabBarItem(Context context) {
        super(context);
        initView(context);
    }

    public ImageTabBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageTabBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflated views become children of this frame and inflate
        // returns this view, so the lookup searches this item.
        View itemLayout = inflater.inflate(R.layout.tab_bar_image_item, this, true);
        imageView = (ImageView) itemLayout.findViewById(R.id.imageView);

        setClickable(true);
        setFocusable(true);
        setForeground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.image_tab_bar_item_background));
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
