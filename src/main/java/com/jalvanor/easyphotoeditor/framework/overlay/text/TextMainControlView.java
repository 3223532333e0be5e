/*
 * The top-level text editing panel, which switches between a main row of buttons and four
 * sub-panels: font list, format toggles, alignment and style. Each sub-panel is created the first
 * time its state is entered, seeded from the current TextOverlayItem and added to the shared
 * container; after that it is only shown or hidden. Edits from the sub-panels flow back through
 * the callback fields here straight into the text object, and each sub-panel's back returns to
 * MAIN. setDrawTextObject must run before any sub-panel opens, because seeding and the align icon
 * both read the text object.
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
import com.jalvanor.easyphotoeditor.framework.common_widget.ImgTextButton;
import com.jalvanor.easyphotoeditor.framework.overlay.TextOverlayItem;

public class TextMainControlView extends FrameLayout {
    public TextMainControlView(Context context) {
        super(context);
        init(context);
    }

    public TextMainControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextMainControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    Context context;
    ControlCallback callback;

    /**
     * findViewById on this view already works because inflating with attachToRoot set to true has
     * added the layout as a child.
     */
    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.text_control_view, this, true);
        controlContainer = (ViewGroup) findViewById(R.id.controlContainer);
        mainControl = findViewById(R.id.mainControl);

        ImgButton btBack = (ImgButton) rootView.findViewById(R.id.btBack);
        ImgTextButton btFont = (ImgTextButton) rootView.findViewById(R.id.btFont);
        ImgTextButton btFormat = (ImgTextButton) rootView.findViewById(R.id.btFormat);
        alignButton = (ImgTextButton) rootView.findViewById(R.id.btAlign);
        ImgTextButton btStyle = (ImgTextButton) rootView.findViewById(R.id.btStyle);
        btBack.setOnClickListener(viewClickListener);
        btFont.setOnClickListener(viewClickListener);
        btFormat.setOnClickListener(viewClickListener);
        alignButton.setOnClickListener(viewClickListener);
        btStyle.setOnClickListener(viewClickListener);
    }

    /**
     * Starts at MAIN, where only the main row is visible and no sub-panel exists yet.
     */
    ViewState viewState = ViewState.MAIN;

    ViewGroup controlContainer;
    View mainControl;
    TextFontListView fontListView = null;
    TextFormatView formatView = null;
    TextAlignView alignView = null;
    TextStyleView styleView = null;
    ImgTextButton alignButton;

    /**
     * Lets the host consume a back press. From a sub-panel it returns to MAIN and reports true; on
     * MAIN it reports false so the host can handle back itself.
     */
    public boolean handleBack() {
        if (viewState == ViewState.MAIN) {
            return false;
        } else {
            setViewState(ViewState.MAIN);
            return true;
        }
    }

    String currentText = "";
    TextOverlayItem textObject = null;
    boolean isNewText = false;

    /**
     * Picks the main-row align icon from the text object's alignment, and any value other than
     * normal or opposite gets the center icon. It dereferences textObject, so it needs
     * setDrawTextObject to have run.
     */
    public void refreshAlignIcon() {
        if (textObject.getAlignment() == Layout.Alignment.ALIGN_NORMAL) {
            alignButton.setImageRes(R.drawable.ic_format_align_left_black_24dp);
        } else if (textObject.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE) {
            alignButton.setImageRes(R.drawable.ic_format_align_right_black_24dp);
        } else {
            alignButton.setImageRes(R.drawable.ic_format_align_center_black_24dp);
        }
    }

    public void setCallBack(ControlCallback callBack) {
        this.callback = callBack;
    }

    /**
     * Sub-panels that already exist are not reseeded here, so their controls keep the values from
     * the object they were built with. The callbacks in this class read the textObject field each
     * time, so they write to the new object.
     */
    public void setDrawTextObject(TextOverlayItem textObject, boolean isNewText) {
        this.textObject = textObject;
        this.currentText = this.textObject.getText();
        this.isNewText = isNewText;
        refreshAlignIcon();
    }

    /**
     * Leaving MAIN hides only the main row. The other sub-panels are already hidden, because every
     * path to a sub-panel passes through MAIN, whose branch hides them all. TEXT has no branch
     * here, so setting it hides the main row and shows nothing.
     */
    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
        if (viewState == ViewState.MAIN) {
            mainControl.setVisibility(VISIBLE);
            if (fontListView != null)
                fontListView.setVisibility(GONE);
            if (formatView != null)
                formatView.setVisibility(GONE);
            if (alignView != null)
                alignView.setVisibility(GONE);
            if (styleView != null)
                styleView.setVisibility(GONE);
        } else {
            mainControl.setVisibility(GONE);
            if (viewState == ViewState.FONT) {
                // Created once and reused. setup runs only at creation, so later highlight changes
                // come from the adapter's own click handling.
                if (fontListView == null) {
                    fontListView = new TextFontListView(context);
                    fontListView.setup(textObject.getFontPath());
                    fontListView.setCallback(fontCallback);
                    controlContainer.addView(fontListView);
                }
                fontListView.setVisibility(VISIBLE);
            } else if (viewState == ViewState.FORMAT) {
                if (formatView == null) {
                    formatView = new TextFormatView(context);
                    formatView.setup(textObject.isBold(),
                            textObject.isItalic(),
                            textObject.isUnderline(),
                            textObject.isStrikeThru());
                    formatView.setCallback(formatCallback);
                    controlContainer.addView(formatView);
                }
                formatView.setVisibility(VISIBLE);
            } else if (viewState == ViewState.ALIGN) {
                if (alignView == null) {
                    alignView = new TextAlignView(context);
                    alignView.setAlignment(textObject.getAlignment());
                    alignView.setCallback(alignCallback);
                    controlContainer.addView(alignView);
                }
                alignView.setVisibility(VISIBLE);
            } else if (viewState == ViewState.STYLE) {
                if (styleView == null) {
                    styleView = new TextStyleView(context);
                    styleView.setDrawTextObject(textObject);
                    styleView.setTextStyleListener(styleListener);
                    styleView.setCallback(styleCallback);
                    controlContainer.addView(styleView);
                }
                styleView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Buttons in the main row switch the state. Back leaves the state unchanged and is passed to
     * the host's ControlCallback.
     */
    View.OnClickListener viewClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btFont) {
                setViewState(ViewState.FONT);
            } else if (id == R.id.btFormat) {
                setViewState(ViewState.FORMAT);
            } else if (id == R.id.btAlign) {
                setViewState(ViewState.ALIGN);
            } else if (id == R.id.btStyle) {
                setViewState(ViewState.STYLE);
            } else if (id == R.id.btBack) {
                if (callback != null) {
                    callback.onBack();
                }
            }
        }
    };

    /**
     * Forwards each style edit to whatever textObject holds at call time, and drops the edit when
     * it is null.
     */
    TextStyleListener styleListener = new TextStyleListener() {
        @Override
        public void onTextSizeChanged(float value) {
            if (textObject != null) {
                textObject.setTextSize(value);
            }
        }

        @Override
        public void onTextColorChanged(int value, boolean isSelectColor) {
            if (textObject != null) {
                textObject.setFillColor(value, isSelectColor);
            }
        }

        @Override
        public void onStrokeWidthChanged(float value) {
            if (textObject != null) {
                textObject.setStrokeWidth(value);
            }
        }

        @Override
        public void onStrokeColorChanged(int value, boolean isSelectColor) {
            if (textObject != null) {
                textObject.setStrokeColor(value, isSelectColor);
            }
        }

        @Override
        public void onShadowRadiusChanged(float value) {
            if (textObject != null) {
                textObject.setShadowRadius(value);
            }
        }

        @Override
        public void onShadowColorChanged(int value, boolean isSelectColor) {
            if (textObject != null) {
                textObject.setShadowColor(value, isSelectColor);
            }
        }
    };

    TextStyleView.StyleCallback styleCallback = new TextStyleView.StyleCallback() {
        @Override
        public void onBack() {
            setViewState(ViewState.MAIN);
        }
    };

    TextAlignView.AlignCallback alignCallback = new TextAlignView.AlignCallback() {
        @Override
        public void onAlignmentSelected(Layout.Alignment alignment) {
            // Updates the text before the main-row icon, so the icon already matches when the user
            // backs out.
            textObject.setAlignment(alignment);
            refreshAlignIcon();
        }

        @Override
        public void onBack() {
            // Refreshes the icon again on back; the alignment itself was already applied in
            // onAlignmentSelected.
            setViewState(ViewState.MAIN);
            refreshAlignIcon();
        }
    };

    TextFormatView.FormatCallback formatCallback = new TextFormatView.FormatCallback() {
        @Override
        public void onBack() {
            setViewState(ViewState.MAIN);
        }

        @Override
        public void onBoldChanged(boolean enabled) {
            textObject.setBold(enabled);
        }

        @Override
        public void onUnderlineChanged(boolean enabled) {
            textObject.setUnderline(enabled);
        }

        @Override
        public void onItalicChanged(boolean enabled) {
            textObject.setItalic(enabled);
        }

        @Override
        public void onStrikeThruChanged(boolean enabled) {
            textObject.setStrikeThru(enabled);
        }
    };

    TextFontListView.FontCallback fontCallback = new TextFontListView.FontCallback() {
        @Override
        public void onFontSelected(String path) {
            // Applies the path straight to the text object, and the font panel stays open until
            // its back is pressed.
            textObject.setFontPath(path);
        }

        @Override
        public void onBack() {
            setViewState(ViewState.MAIN);
        }
    };

    public interface ControlCallback {
        void onBack();
    }

    private enum ViewState {
        MAIN, TEXT, FONT, STYLE, FORMAT, ALIGN;
    }
}
