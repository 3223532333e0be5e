/*
 * One filter thumbnail tile: inflates filter_view into itself, keeps its ImageView, and draws a
 * foreground drawable over the image. FilterAdapter creates it in code and sets its image and
 * selected state.
 */
package com.jalvanor.easyphotoeditor.framework.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvanor.easyphotoeditor.R;

public class FilterPreviewView extends FrameLayout {

    ImageView imageView;

    public FilterPreviewView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FilterPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.filter_view,this,true);
        imageView = (ImageView) view.findViewById(R.id.filter_view_image);
        // These lines attach an overlay background
        setClickable(true);
        setFocusable(true);
        // The foreground is drawn over the child image, so it stays visible whatever bitmap is
        // set, including none.
        setForeground(ContextCompat.getDrawable(context, R.drawable.filter_image_view_background));
    }

    /**
     * Passing null clears the tile; FilterAdapter does this while previews are still rendering.
     */
    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
