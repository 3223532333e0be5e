/*
 * Makes an image-only button with a ripple background. Its icon comes from the buttonIcon XML
 * attribute or from a constructor argument, and setSelected tints the icon with the accent color
 * when selected and with imageTintColor otherwise.
 */
package com.jalvanor.easyphotoeditor.framework.common_widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvanor.easyphotoeditor.R;

public class ImgButton extends FrameLayout {
    ImageView imageView;

    /**
     * Stays 0 when no icon is given. Each constructor sets it before initView, which reads it.
     */
    int resId = 0;

    public ImgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public ImgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initView(context);
    }

    public ImgButton(Context context, int resId) {
        super(context);
        this.resId = resId;
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.img_button, this, true);
        imageView = rootView.findViewById(R.id.imageView);
        imageView.setImageResource(resId);
        // Set in code so the button takes clicks and focus without any XML flags.
        setClickable(true);
        setFocusable(true);
        setBackgroundResource(R.drawable.ripple_background);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomAttribute, 0, 0);
        try {
            // Falls back to 0 when absent.
            resId = typedArray.getResourceId(R.styleable.CustomAttribute_buttonIcon, 0);
        } finally {
            // The finally block returns the TypedArray even if reading the attribute throws.
            typedArray.recycle();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.imageTintColor));
        }
        // Calling super keeps the view's selected state, which drives the background's state-based
        // drawing.
        super.setSelected(selected);
    }
}
