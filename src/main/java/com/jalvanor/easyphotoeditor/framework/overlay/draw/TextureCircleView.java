/*
 * Circular tile that shows one texture drawable and a check icon that is visible only while the
 * view is selected. All three constructors share init, which inflates the tile layout into this
 * frame and makes the tile clickable and focusable with a ripple background.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvanor.easyphotoeditor.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TextureCircleView extends FrameLayout {
    Context context;
    CircleImageView circleImage;
    ImageView selectIcon;

    public TextureCircleView(Context context) {
        super(context);
        init(context);
    }

    public TextureCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextureCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.texture_circle_view, this, true);

        circleImage = (CircleImageView) view.findViewById(R.id.circleImageView);
        selectIcon = (ImageView) view.findViewById(R.id.cbSelect);
        setClickable(true);
        setFocusable(true);
        setBackgroundResource(R.drawable.ripple_background);
    }

    /**
     * Overriding setSelected ties the check icon to the standard selected state, so adapters can
     * drive it with setSelected alone.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            selectIcon.setVisibility(VISIBLE);
        } else {
            selectIcon.setVisibility(GONE);
        }
    }

    public void setTextureId(int textureId) {
        // The id is used as a drawable resource id for the circular image.
        circleImage.setImageResource(textureId);
    }
}
