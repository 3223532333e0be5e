/*
 * Drives the overlay editing tool. It shows a main bar of Done, Cancel, Sticker, Text and Draw
 * buttons, or one sub-control at a time swapped into buttonContainer according to a ViewState: the
 * sticker list, the drawing panel, the sticker opacity editor or the text editor. setup must run
 * first, since state changes and applying edits use the OverlayView, image view and crop data it
 * stores. Selection events from the OverlayView drive most transitions: adding a sticker, drawing
 * or text selects the new item, and that selection switches to the matching edit state. Done
 * blends all overlay items into the image on the GL thread and hands the result to the
 * ControlListener on the UI thread; Cancel discards the items.
 */
package com.jalvanor.easyphotoeditor.framework.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalvanor.easyphotoeditor.MainActivity;
import com.jalvanor.easyphotoeditor.PEApp;
import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.CustomImageView;
import com.jalvanor.easyphotoeditor.framework.common_widget.ImgTextButton;
import com.jalvanor.easyphotoeditor.framework.crop.CropTransform;
import com.jalvanor.easyphotoeditor.framework.data.operations.OverlayOperation;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;
import com.jalvanor.easyphotoeditor.framework.overlay.draw.DrawControlView;
import com.jalvanor.easyphotoeditor.framework.overlay.sticker.StickerListView;
import com.jalvanor.easyphotoeditor.framework.overlay.text.TextMainControlView;

public class OverlayMainControlView extends FrameLayout {
    Context context;

    ViewGroup buttonContainer;
    ViewGroup mainControl;

    MainActivity activity;
    OverlayView overlayView;
    CustomImageView imageView;
    CropTransform cropData;
    ImageNative imageNative;

    StickerListView stickerList = null;
    DrawControlView drawControl = null;
    DrawBitmapEditView bitmapEdit = null;
    TextMainControlView textControl = null;

    /**
     * Current tool state. Only setViewState changes it; handleBack and isTextEditing read it.
     */
    ViewState viewState = ViewState.MAIN;
    ControlListener controlListener = null;

    /**
     * MAIN shows the button bar and the other states hide it. ADD_STICKER, ADD_DRAW, EDIT_STICKER
     * and EDIT_TEXT each get their own sub-control from setViewState.
     */
    private enum ViewState{
        MAIN,
        ADD_STICKER,
        ADD_DRAW,
        EDIT_STICKER,
        EDIT_TEXT,
        EDIT_DRAW
    }

    public interface ControlListener{
        void onCancel();
        void onApply(OverlayOperation operation, Bitmap overlayBitmap);
    }

    public OverlayMainControlView(Context context) {
        super(context);
        init(context);
    }

    public OverlayMainControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverlayMainControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A null item, from a touch on empty space or a removed item, returns to MAIN. setViewState
     * runs before the sub-control is bound because it rebuilds bitmapEdit or textControl as fresh
     * views, so the bind then targets the new one.
     */
    OverlayView.ObjectSelectedListener selectedListener = new OverlayView.ObjectSelectedListener() {
        @Override
        public void onObjectSelected(OverlayItem item) {
            if (item == null){
                setViewState(ViewState.MAIN);
            }
            else{
                if (item instanceof StickerObject){
                    setViewState(ViewState.EDIT_STICKER);

                    if (bitmapEdit != null){
                        bitmapEdit.setStickerObject((StickerObject) item, editBackListener);
                    }
                }
                else if (item instanceof TextOverlayItem){
                    setViewState(ViewState.EDIT_TEXT);
                    if (textControl != null){
                        textControl.setDrawTextObject((TextOverlayItem) item, false);
                    }
                }
            }
        }
    };

    DrawBitmapEditView.BackListener editBackListener = new DrawBitmapEditView.BackListener() {
        @Override
        public void onBack() {
            setViewState(ViewState.MAIN);
        }
    };

    StickerListView.StickerListListener stickerListener = new StickerListView.StickerListListener() {
        @Override
        public void onStickerSelected(int stickerId) {
            // The new sticker is centered in the crop bounds. Selecting it fires selectedListener,
            // which replaces this sticker list with the opacity editor for the sticker.
            StickerObject stickerObject = new StickerObject(overlayView, stickerId, cropData.getBounds());
            overlayView.addObject(stickerObject);
            overlayView.selectObject(stickerObject);
            overlayView.invalidate();
        }

        @Override
        public void onBack() {
            setViewState(ViewState.MAIN);
        }
    };

    DrawControlView.ControlListener drawListener = new DrawControlView.ControlListener() {
        @Override
        public void onCancel() {
            setViewState(ViewState.MAIN);

        }

        @Override
        public void onDone(OverlayOperation operation, Bitmap bitmapDraw, RectF bound) {
            // The drawn bitmap becomes a sticker whose source is the whole bitmap and whose
            // destination is the bound reported by the draw control. As with a picked sticker,
            // selecting it switches to EDIT_STICKER.
            RectF rect = new RectF(0,0, bitmapDraw.getWidth(), bitmapDraw.getHeight());
            StickerObject stickerObject = new StickerObject(overlayView, bitmapDraw, rect, bound);
            overlayView.addObject(stickerObject);
            overlayView.selectObject(stickerObject);
            overlayView.invalidate();
        }

    };

    TextMainControlView.ControlCallback textListener = new TextMainControlView.ControlCallback() {
        @Override
        public void onBack() {
            setViewState(ViewState.MAIN);
        }
    };

    private void init(Context context){
        this.context = context;
        View myView = LayoutInflater.from(context).inflate(R.layout.overlay_main_control, this, true);

        buttonContainer = (ViewGroup) myView.findViewById(R.id.buttonContainer);
        mainControl = (ViewGroup) myView.findViewById(R.id.mainControl);

        View btDone = myView.findViewById(R.id.btDone);
        View btCancel = myView.findViewById(R.id.btCancel);
        ImgTextButton btSticker = (ImgTextButton) myView.findViewById(R.id.btSticker);
        ImgTextButton btText = (ImgTextButton) myView.findViewById(R.id.btText);
        ImgTextButton btDraw = (ImgTextButton) myView.findViewById(R.id.btDraw);

        btDone.setOnClickListener(clickListener);
        btCancel.setOnClickListener(clickListener);
        btSticker.setOnClickListener(clickListener);
        btText.setOnClickListener(clickListener);
        btDraw.setOnClickListener(clickListener);
    }

    /**
     * Return to the main control state
     */
    public void reset(){
        findViewById(R.id.btDone).setEnabled(true);
        setViewState(ViewState.MAIN);
    }

    /**
     * remove all edit controls
     */
    public void clearControls(){
        // Every child other than the main bar is a sub-control added by setViewState. The four
        // fields are nulled so a removed panel is not bound later.
        int childCount = buttonContainer.getChildCount();
        for (int i = 0; i < childCount; i++){
            View child = buttonContainer.getChildAt(i);
            if (child != mainControl){
                buttonContainer.removeView(child);
            }
        }
        stickerList = null;
        drawControl = null;
        bitmapEdit = null;
        textControl = null;
    }

    public void addText(){
        // Selecting the new text item fires selectedListener, which switches to EDIT_TEXT and
        // binds the item to a fresh text control.
        TextOverlayItem textOverlayItem = new TextOverlayItem(overlayView, cropData.getBounds());
        overlayView.addObject(textOverlayItem);
        overlayView.selectObject(textOverlayItem);
        overlayView.invalidate();
    }

    /**
     * Apply overlay objects
     */
    public void applyEdits(){
        // With no items there is nothing to blend, so the tool closes through onCancel instead of
        // onApply.
        if (overlayView.getOverlayObjectList().size() > 0){
            // Rendering and blending run on the GL view's event queue. The results are posted back
            // through runOnUiThread so the overlay and the listener are updated on the UI thread.
            imageView.getGLImageView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    final Bitmap overlayBitmap = overlayView.getBitmap();
                    // The overlay bitmap is kept in the data store under a time-stamped name, and
                    // the OverlayOperation records that name.
                    String bitmapName = "overlay_bitmap" + System.currentTimeMillis();
                    PEApp.dataStore.putBitmap(bitmapName, overlayBitmap);

                    float[] newPoints = new float[]{
                            0, 0,
                            1, 0,
                            1, 1,
                            0, 1
                    };

                    final int ratio = 10000;

                    // convert unit square corners to the -1..1 range
                    for (int x = 0; x < newPoints.length; x++){
                        // (0*2-1) gives -1 and (1*2-1) gives 1, so the corners become (-1,-1),
                        // (1,-1), (1,1), (-1,1). The ratio rounds each value to four decimals.
                        newPoints[x] = Math.round((newPoints[x] * 2 - 1) * ratio) / (float)ratio;
                    }

                    Matrix matrix = new Matrix();
                    // Maps the crop's four transformed corners onto that square, so the overlay's
                    // corner points in view coordinates land in the same space. getCornerPoints
                    // lists its corners top-left, top-right, bottom-right, bottom-left, the same
                    // order as the unit square above.
                    matrix.setPolyToPoly(cropData.transformedCorners,0, newPoints,0, 4);
                    float[] overlayCorners = new float[8];
                    matrix.mapPoints(overlayCorners, overlayView.getCornerPoints());

                    // The native blend takes the current image, the overlay bitmap and the overlay
                    // corners in the mapped space. The operation carries the stored bitmap name
                    // and both corner sets.
                    final Bitmap bitmap = imageNative.blendBitmap(imageView.getBitmap(), overlayBitmap, overlayCorners, false);
                    final OverlayOperation operation = new OverlayOperation(bitmapName, cropData.transformedCorners, overlayView.getCornerPoints());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Objects are cleared only when a listener is set, just before it
                            // receives the operation and the blended bitmap.
                            if (controlListener != null){
                                overlayView.clearObjects();
                                controlListener.onApply(operation, bitmap);
                            }
                        }
                    });
                }
            });
        } else {
            overlayView.clearObjects();
            controlListener.onCancel();
        }

    }

    /**
     * Only in EDIT_TEXT is back offered to the text control first; its return value says whether
     * the control consumed the press.
     */
    public boolean isTextEditing(){
        if (viewState == ViewState.EDIT_TEXT){
            return textControl.handleBack();
        }
        return false;
    }

    /**
     * In MAIN, drops all overlay items and returns false, leaving back to the caller. In any other
     * state the press is consumed, and the view returns to MAIN unless the text control handled
     * it.
     */
    public boolean handleBack(){
        if (viewState == ViewState.MAIN){
            overlayView.clearObjects();
            return false;
        }

        if (!isTextEditing()) {
            setViewState(ViewState.MAIN);
        }
        return true;
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btCancel){
                if (controlListener != null){
                    overlayView.clearObjects();
                    controlListener.onCancel();
                }
            }
            else if (id == R.id.btDone){
                // One blend a Done: reset enables the button again when the tool reopens.
                v.setEnabled(false);
                applyEdits();
            }
            else if (id == R.id.btSticker){
                setViewState(ViewState.ADD_STICKER);
            }
            else if (id == R.id.btText){
                addText();
            }
            else if (id == R.id.btDraw){
                setViewState(ViewState.ADD_DRAW);
            }

        }
    };

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * Each call rebuilds from scratch. The overlay is shown, the draw canvas hidden and all
     * sub-controls removed before the new state's control is created, so switching states discards
     * any panel in progress.
     */
    public void setViewState(ViewState viewState) {

        imageView.getOverlayView().setVisibility(VISIBLE);
        imageView.getDrawCanvasView().setVisibility(GONE);
        this.viewState = viewState;
        clearControls();

        if (viewState == ViewState.MAIN){
            mainControl.setVisibility(VISIBLE);
            // Returning to the main bar deactivates every item, so none stays highlighted.
            overlayView.clearSelection();
        }
        else{
            mainControl.setVisibility(GONE);
            if (viewState == ViewState.ADD_STICKER){
                stickerList = new StickerListView(context);
                stickerList.setListener(stickerListener);
                buttonContainer.addView(stickerList);

            }
            else if(viewState == ViewState.ADD_DRAW){
                drawControl = new DrawControlView(context);
                drawControl.setControlListener(drawListener);
                // The draw control is wired to the image view's draw canvas, which is made visible
                // in this state.
                drawControl.setup(imageView.getDrawCanvasView());
                buttonContainer.addView(drawControl);

                imageView.getDrawCanvasView().setVisibility(VISIBLE);
                Toast toast = Toast.makeText(getContext(), R.string.draw_something, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (viewState == ViewState.EDIT_STICKER){
                // The opacity editor is left unbound here; selectedListener binds the sticker
                // right after this call returns.
                bitmapEdit = new DrawBitmapEditView(context);
                buttonContainer.addView(bitmapEdit);
            }
            else if (viewState == ViewState.EDIT_TEXT){
                textControl = new TextMainControlView(context);
                textControl.setCallBack(textListener);
                buttonContainer.addView(textControl);
            }
        }
    }

    /**
     * Must run before any button press or state change. It also registers selectedListener, so
     * selections on the overlay drive the state.
     */
    public void setup(MainActivity mainActivity, OverlayView overlayView, CustomImageView imageView, CropTransform cropData, ImageNative nativeImage){
        this.activity = mainActivity;
        this.overlayView = overlayView;
        this.imageView = imageView;
        this.cropData = cropData;
        this.imageNative = nativeImage;

        this.overlayView.setObjectSelectedListener(selectedListener);
    }


}
