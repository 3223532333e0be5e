/*
 * Control strip for the drawing mode that connects the buttons, the color/texture panel and the
 * stroke-size bar to a DrawCanvasView. init builds the widgets and restores the seek bar preview
 * from saved preferences. setup must supply the canvas before any button, seek or panel event
 * arrives, since every handler calls it directly. Panel picks and size changes go to both the
 * canvas and the seek bar preview, and the canvas's stroke counts enable or dim undo and redo.
 * Done exports the strokes as a bitmap with its bounds to the ControlListener; Cancel only
 * notifies it.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.preference.PreferenceHelper;
import com.jalvanor.easyphotoeditor.framework.common_widget.ImgTextButton;
import com.jalvanor.easyphotoeditor.framework.data.operations.OverlayOperation;

public class DrawControlView extends FrameLayout {

    Context context;
    ImgTextButton undoButton, redoButton;
    View penButton, eraserButton;
    DrawColorTextureSizeView colorPanel;
    PenStrokeSeekBar strokeSeekBar;
    DrawCanvasView canvasView;
    /**
     * Owner notified on Done and Cancel; while it is null those buttons do nothing.
     */
    ControlListener controlListener = null;


    public DrawControlView(Context context) {
        super(context);
        init(context);
    }

    public DrawControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public DrawControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context)
                .inflate(R.layout.draw_control_view, this, true);

        colorPanel = (DrawColorTextureSizeView) root.findViewById(R.id.penContainer);
        colorPanel.setCallback(selectionListener);

        strokeSeekBar = (PenStrokeSeekBar) root.findViewById(R.id.seekBar);
        strokeSeekBar.setOnSeekBarChangeListener(seekListener);

        // The saved tab decides how the shared saved value is read: tab 0 means a color with a
        // fixed default, and any other tab means a texture resource id.
        int savedTab = PreferenceHelper.getInt(context, "PREF_KEY_SELECTED_TAB_BAR_ITEM",0);
        if(savedTab == 0){
            int prefColor = PreferenceHelper.getInt(context, "PREF_KEY_SELECTED_COLOR_OR_TEXTURE", 0xff8bc34a);
            strokeSeekBar.setColor(prefColor);
        }
        else{
            int prefTexture = PreferenceHelper.getInt(context, "PREF_KEY_SELECTED_COLOR_OR_TEXTURE", 0);
            strokeSeekBar.setTexture(prefTexture);
        }

        View btDone = root.findViewById(R.id.btDone);
        View btCancel = root.findViewById(R.id.btCancel);
        penButton = root.findViewById(R.id.btPen);
        eraserButton = root.findViewById(R.id.btEraser);
        undoButton = (ImgTextButton) root.findViewById(R.id.btUndo);
        redoButton = (ImgTextButton) root.findViewById(R.id.btRedo);

        btDone.setOnClickListener(clickListener);
        btCancel.setOnClickListener(clickListener);
        penButton.setOnClickListener(clickListener);
        eraserButton.setOnClickListener(clickListener);
        undoButton.setOnClickListener(clickListener);
        redoButton.setOnClickListener(clickListener);


        // Both history buttons start disabled because no strokes exist yet. Throughout this class,
        // setDimmed(true) is paired with the disabled state.
        undoButton.setDimmed(true);
        redoButton.setDimmed(true);

        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        penButton.setSelected(true);
    }

    /**
     * Routes all six buttons by view id.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btCancel) {
                if (controlListener != null) controlListener.onCancel();
            } else if (id == R.id.btDone) {
                if (controlListener != null) {
                    RectF bounds = new RectF();
                    Bitmap bmp = canvasView.exportBitmap(bounds);
                    canvasView.clear();
                    // No parent operation is passed. bounds now holds where the bitmap sits in
                    // canvas coordinates.
                    controlListener.onDone(null, bmp, bounds);
                }
            } else if (id == R.id.btPen) {
                canvasView.setErase(false);
                if(penButton.isSelected()){
                    if(colorPanel.getVisibility() == VISIBLE )
                        colorPanel.setVisibility(GONE);
                    else
                        colorPanel.setVisibility(VISIBLE);
                }
                penButton.setSelected(true);
                eraserButton.setSelected(false);
            } else if (id == R.id.btEraser) {
                canvasView.setErase(true);
                if (colorPanel.getVisibility() == VISIBLE)
                    colorPanel.setVisibility(GONE);
                penButton.setSelected(false);
                eraserButton.setSelected(true);
            } else if (id == R.id.btUndo) {
                // Undo and redo switch the canvas and the tool buttons back to pen mode first.
                canvasView.setErase(false);
                penButton.setSelected(true);
                eraserButton.setSelected(false);
                if (colorPanel.getVisibility() == VISIBLE) colorPanel.setVisibility(GONE);
                canvasView.undo();
            } else if (id == R.id.btRedo) {
                canvasView.setErase(false);
                penButton.setSelected(true);
                eraserButton.setSelected(false);
                if (colorPanel.getVisibility() == VISIBLE) colorPanel.setVisibility(GONE);
                canvasView.redo();
            }
        }
    };

    /**
     * Applies a pick to the canvas for new strokes and to the seek bar, so the preview shows the
     * same paint.
     */
    DrawColorTextureSizeView.SelectionCallback selectionListener =
            new DrawColorTextureSizeView.SelectionCallback() {
                @Override
                public void onTextureSelected(int texture) {
                    canvasView.setTexture(texture);
                    strokeSeekBar.setTexture(texture);
                }

                @Override
                public void onColorSelected(int color, boolean customColor) {
                    canvasView.setPaintColor(color, customColor);
                    strokeSeekBar.setColor(color);
                }
            };

    /**
     * Converts the bar's progress to a stroke width using the bar's own scale. This also fires
     * when progress is set from code, as in setup.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            canvasView.setStrokeSize(strokeSeekBar.progressToSize(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Hides the color/texture panel when the canvas is touched outside it
     */
    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the start of a touch closes the panel. Returning false lets the canvas still
            // handle the event and draw.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (colorPanel.getVisibility() == VISIBLE) colorPanel.setVisibility(GONE);
            }
            return false;
        }
    };

    public void setControlListener(ControlListener listener) {
        this.controlListener = listener;
    }

    /**
     * Order matters: canvasView is assigned before the seek bar progress is set, because a
     * progress change calls seekListener, which writes the size back to canvasView.
     */
    public void setup(DrawCanvasView canvasView) {
        this.canvasView = canvasView;
        this.canvasView.setOnTouchListener(touchListener);
        strokeSeekBar.setStrokeSize(canvasView.getStrokeSize());
        this.colorPanel.setupData(this.canvasView);

        // The canvas reports its stroke and redo counts after each commit, undo and redo. A zero
        // count disables and dims the matching button, and any other count enables it.
        this.canvasView.setOnDrawListener(new OnValuePairListener() {
            @Override
            public void onValuesChanged(int undoCount, int redoCount) {
                if (undoCount == 0) {
                    undoButton.setEnabled(false);
                    undoButton.setDimmed(true);
                } else {
                    undoButton.setEnabled(true);
                    undoButton.setDimmed(false);
                }

                if (redoCount == 0) {
                    redoButton.setEnabled(false);
                    redoButton.setDimmed(true);
                } else {
                    redoButton.setEnabled(true);
                    redoButton.setDimmed(false);
                }
            }
        });
    }

    /**
     * onDone receives the exported bitmap and the rectangle it covers in canvas coordinates.
     */
    public interface ControlListener {
        void onCancel();

        void onDone(OverlayOperation parentData, Bitmap bmp, RectF newImgRect);
    }
}
