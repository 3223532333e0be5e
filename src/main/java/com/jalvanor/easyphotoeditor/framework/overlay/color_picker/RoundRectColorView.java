/*
 * Shows a color swatch as a view whose background is a RoundTransparentDrawable with either its
 * two left or its two right corners rounded, so the checker pattern shows through translucent
 * colors. The fill color and the rounded side come from XML attributes, and setColor recolors the
 * drawable afterwards.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.jalvanor.easyphotoeditor.R;

public class RoundRectColorView extends View {
    RoundTransparentDrawable background;
    int fillColor = Color.CYAN;
    int roundType;

    public RoundRectColorView(Context context) {
        super(context);
        // Without attributes the swatch starts gray with left rounding, since roundType stays 0.
        fillColor = Color.GRAY;
        init(context);
    }

    public RoundRectColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run before init, because init consumes fillColor and roundType.
        readAttributes(context, attrs);
        init(context);
    }

    public RoundRectColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        init(context);
    }

    private void init(Context context) {
        background = new RoundTransparentDrawable(context);
        background.setFillColor(fillColor);

        background.setCornerRadius(getResources().getDimension(R.dimen.round_color_view_radius));
        setBackground(background);

        // roundType 0 means the left corners and any other value means the right ones; the new
        // corners take effect when the drawable next rebuilds its path on a bounds change.
        setRoundType(roundType == 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomAttribute,
                0, 0);

        try {
            // Defaults are cyan and roundType 0 when an attribute is absent.
            fillColor = a.getColor(R.styleable.CustomAttribute_fillColor, Color.CYAN);
            roundType = a.getInteger(R.styleable.CustomAttribute_roundType, 0);
        } finally {
            a.recycle();
        }
    }

    public void setColor(int color) {
        background.setFillColor(color);
    }

    public void setRoundType(boolean isLeft) {
        if (isLeft) {
            background.setRoundCorners(true, false, false, true);
        } else {
            background.setRoundCorners(false, true, true, false);
        }
    }


}
