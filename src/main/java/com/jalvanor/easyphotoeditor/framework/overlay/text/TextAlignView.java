/*
 * A panel with three alignment buttons and a back button for the text overlay. Clicks work like
 * radio buttons: the tapped button is selected and its siblings cleared, then the callback
 * receives the matching Layout.Alignment. setAlignment highlights the button for an existing
 * alignment when the panel opens, and back only forwards to the callback.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.text;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.ImgButton;

public class TextAlignView extends FrameLayout {
    public TextAlignView(Context context) {
        super(context);
        init(context);
    }

    public TextAlignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextAlignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    Context context;
    View container;
    ImgButton alignLeftButton, alignRightButton, alignCenterButton;

    AlignCallback callback = null;

    /**
     * All three constructors route here, so the layout and listeners exist however the view is
     * created. Inflating with attachToRoot set to true adds the layout as a child of this
     * FrameLayout.
     */
    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.text_align_view, this, true);
        container = rootView.findViewById(R.id.btContainer);
        ImgButton btBack = (ImgButton) rootView.findViewById(R.id.btBack);
        alignLeftButton = (ImgButton) rootView.findViewById(R.id.btLeft);
        alignCenterButton = (ImgButton) rootView.findViewById(R.id.btCenter);
        alignRightButton = (ImgButton) rootView.findViewById(R.id.btRight);
        btBack.setOnClickListener(backClickListener);
        alignLeftButton.setOnClickListener(alignClickListener);
        alignCenterButton.setOnClickListener(alignClickListener);
        alignRightButton.setOnClickListener(alignClickListener);
    }

    View.OnClickListener alignClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears the selection on every child of the clicked button's parent, so only the
            // tapped button stays highlighted.
            ViewGroup parent = (ViewGroup) view.getParent();
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                parent.getChildAt(i).setSelected(false);
            }
            view.setSelected(true);

            // Left maps to ALIGN_NORMAL and right to ALIGN_OPPOSITE. Any other id falls to
            // ALIGN_CENTER; btCenter is the only other button given this listener.
            if (callback != null) {
                int id = view.getId();
                if (id == R.id.btLeft) {
                    callback.onAlignmentSelected(Layout.Alignment.ALIGN_NORMAL);
                } else if (id == R.id.btRight) {
                    callback.onAlignmentSelected(Layout.Alignment.ALIGN_OPPOSITE);
                } else {
                    callback.onAlignmentSelected(Layout.Alignment.ALIGN_CENTER);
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

    /**
     * Only selects one button and never clears the others, so it suits the first display.
     * TextMainControlView calls it once, when it creates this view. Any alignment other than
     * normal or opposite lights the center button.
     */
    public void setAlignment(Layout.Alignment alignment) {
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            alignLeftButton.setSelected(true);
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            alignRightButton.setSelected(true);
        } else {
            alignCenterButton.setSelected(true);
        }
    }

    public void setCallback(AlignCallback callback) {
        this.callback = callback;
    }

    public interface AlignCallback {
        void onAlignmentSelected(Layout.Alignment alignment);

        void onBack();
    }
}
