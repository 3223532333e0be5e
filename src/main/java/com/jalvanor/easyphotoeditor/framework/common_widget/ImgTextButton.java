/*
 * Builds a clickable button from an inflated layout that holds an icon and a word. Each
 * constructor first fills resId and text, either from XML attributes or from resource ids passed
 * in code, and then calls initView, which inflates the layout and shows those values. setImageRes,
 * setDimmed and setSelected change the inflated views, so they only work once initView has run.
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
import android.widget.TextView;

import com.jalvanor.easyphotoeditor.R;

/**
 * Icon with a word under it. Like ImgButton, its tint shows whether it is selected.
 */
public class ImgTextButton extends FrameLayout {
    /** Alpha of icon and word while dimmed. */
    private static final float DIM_ALPHA = 0.38f;

    /**
     * Set by initView and null before it runs.
     */
    ImageView imageView;
    TextView textView;

    /**
     * Stays 0 when no buttonIcon attribute is given.
     */
    int resId = 0;
    CharSequence text;

    public ImgTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the attributes before initView, so the inflated views show the XML values.
        readAttributes(context, attrs);
        initView(context);
    }

    public ImgTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initView(context);
    }

    public ImgTextButton(Context context, int nameRes, int iconRes) {
        super(context);
        this.resId = iconRes;
        // getText keeps any styling in the string resource.
        this.text = context.getText(nameRes);
        initView(context);
    }

    private void initView(Context context) {
        // Because attachToRoot is true, the layout's views become children of this FrameLayout and
        // the call returns this, so the findViewById calls below search those children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.img_text_button, this, true);
        imageView = rootView.findViewById(R.id.imageView);
        textView = rootView.findViewById(R.id.textView);
        imageView.setImageResource(resId);
        textView.setText(text);
        setClickable(true);
        setFocusable(true);
        setBackgroundResource(R.drawable.ripple_background);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomAttribute, 0, 0);
        try {
            resId = typedArray.getResourceId(R.styleable.CustomAttribute_buttonIcon, 0);
            text = typedArray.getText(R.styleable.CustomAttribute_buttonText);
        } finally {
            // Recycling in finally hands the TypedArray back even if a read throws.
            typedArray.recycle();
        }
    }

    public void setImageRes(int resId) {
        this.resId = resId;
        imageView.setImageResource(resId);
    }

    /**
     * Dims icon and word when true. Callers pair true with the disabled state.
     */
    public void setDimmed(boolean dim) {
        float alpha = dim ? DIM_ALPHA : 1f;
        imageView.setAlpha(alpha);
        textView.setAlpha(alpha);
    }

    @Override
    public void setSelected(boolean selected) {
        // Icon and word take the accent colour when selected and the normal tint otherwise.
        int color = ContextCompat.getColor(getContext(), selected ? R.color.colorAccent : R.color.imageTintColor);
        imageView.setColorFilter(color);
        textView.setTextColor(color);
        // Calls super after recolouring so the view's own selected state, and any state-based
        // background, updates as well.
        super.setSelected(selected);
    }
}
