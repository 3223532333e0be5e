/*
 * A panel with four toggle buttons (bold, italic, underline and strike-through) plus back. Each
 * click flips the button's selected state and reports the new state through FormatCallback, so
 * within this view the button state is the toggle's only record. setup copies the text object's
 * current flags into the buttons when the panel is created.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.ImgButton;

public class TextFormatView extends FrameLayout {
    public TextFormatView(Context context) {
        super(context);
        init(context);
    }

    public TextFormatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextFormatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    Context context;
    ImgButton boldButton, italicButton, underlineButton, strikeThruButton;

    FormatCallback callback = null;

    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.text_format_view, this, true);
        ImgButton btBack = (ImgButton) rootView.findViewById(R.id.btBack);
        boldButton = (ImgButton) rootView.findViewById(R.id.btBold);
        italicButton = (ImgButton) rootView.findViewById(R.id.btItalic);
        underlineButton = (ImgButton) rootView.findViewById(R.id.btUnderline);
        strikeThruButton = (ImgButton) rootView.findViewById(R.id.btStrikeThru);
        btBack.setOnClickListener(backClickListener);
        boldButton.setOnClickListener(formatClickListener);
        italicButton.setOnClickListener(formatClickListener);
        underlineButton.setOnClickListener(formatClickListener);
        strikeThruButton.setOnClickListener(formatClickListener);
    }

    View.OnClickListener formatClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Flips first and reads isSelected afterwards, so the callback gets the state after
            // the tap. For example, a bold button that was off reports true.
            view.setSelected(!view.isSelected());
            int id = view.getId();
            if (callback != null) {
                // Dispatches by view id, and an id matching none of the four is ignored. With no
                // callback set the button still toggles; only the report is skipped.
                if (id == R.id.btBold) {
                    callback.onBoldChanged(view.isSelected());
                } else if (id == R.id.btItalic) {
                    callback.onItalicChanged(view.isSelected());
                } else if (id == R.id.btUnderline) {
                    callback.onUnderlineChanged(view.isSelected());
                } else if (id == R.id.btStrikeThru) {
                    callback.onStrikeThruChanged(view.isSelected());
                }
            }
        }
    };

    View.OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onBack();
            }
        }
    };

    public void setCallback(FormatCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the buttons directly rather than through the click listener, so no callbacks fire.
     * TextMainControlView calls it once, right after creating the panel.
     */
    public void setup(boolean isBold, boolean isItalic, boolean isUnderline, boolean isStrikeThru) {
        boldButton.setSelected(isBold);
        italicButton.setSelected(isItalic);
        underlineButton.setSelected(isUnderline);
        strikeThruButton.setSelected(isStrikeThru);
    }

    public interface FormatCallback {
        void onBack();

        void onBoldChanged(boolean enabled);

        void onUnderlineChanged(boolean enabled);

        void onItalicChanged(boolean enabled);

        void onStrikeThruChanged(boolean enabled);
    }
}
