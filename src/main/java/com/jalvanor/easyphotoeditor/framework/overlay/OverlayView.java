/*
 * Holds and draws a list of overlay items over the image; list order is draw order, so the last
 * item is on top. Touches are offered to items from the top down, and the first to accept becomes
 * the selected, active item and moves to the end of the list. On each ACTION_DOWN the registered
 * listener learns the hit item, or null. A double tap on a selected text item opens a reused
 * dialog whose OK button writes the edited text back. getBitmap and getCornerPoints render all
 * items into one bitmap and report the corners of that same area.
 */
package com.jalvanor.easyphotoeditor.framework.overlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalvanor.easyphotoeditor.R;

import java.util.ArrayList;

public class OverlayView extends View{

    /**
     * Index 0 is drawn first, and the last item ends up on top.
     */
    ArrayList<OverlayItem> objects;

    Bitmap pointerIcon;
    Bitmap rotateIcon;
    Bitmap deleteIcon;

    GestureDetector gestureDetector;

    public OverlayView(Context context) {
        super(context);
        init();
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    EditText inputText;
    Dialog inputDialog = null;

    /**
     * The dialog is built once and reused. Each call refills the text and puts the cursor at its
     * end.
     */
    private void showTextInput(String text){
        if (inputDialog == null){
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.text_input_dialog_layout, null);
            inputText = (EditText) contentView.findViewById(R.id.inputText);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.text_input_dialog_title);
            builder.setView(contentView);
            builder.setPositiveButton(R.string.label_ok, confirmListener);
            inputDialog = builder.create();

        }
        inputText.setText(text);
        inputText.setSelection(inputText.getText().length());
        inputDialog.show();
        // Posted so that focus and the soft keyboard are requested on a later pass of the message
        // loop, after show() has returned.
        inputText.post(new Runnable() {
            @Override
            public void run() {
                inputText.requestFocusFromTouch();
                InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void init(){
        objects = new ArrayList<>();

        // Each marker icon is decoded, scaled to a square of this size, and the full decode
        // recycled, keeping only the scaled copy.
        int size = (int) getResources().getDimension(R.dimen.overlay_marker_size);

        Bitmap pointer = BitmapFactory.decodeResource(getResources(),
                R.drawable.marker_pointer2);
        pointerIcon = Bitmap.createScaledBitmap(pointer, size, size, false);
        pointer.recycle();

        Bitmap rotate = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_marker_rotate);
        rotateIcon = Bitmap.createScaledBitmap(rotate, size, size, false);
        rotate.recycle();

        Bitmap delete = BitmapFactory.decodeResource(getResources(),
                R.drawable.marker_delete2);
        deleteIcon = Bitmap.createScaledBitmap(delete, size, size, false);
        delete.recycle();

        // Built with a null handler and ignoreMultitouch set to true. It receives every event from
        // onTouchEvent, and only onDoubleTap is overridden.
        gestureDetector = new GestureDetector(getContext(), new DoubleTapListener(), null, true);
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (selected != null){
                if (selected instanceof TextOverlayItem){
                    showTextInput(((TextOverlayItem) selected).getText());
                }
            }
            return super.onDoubleTap(e);
        }
    }

    /**
     * Type 2 gives the rotate icon, 3 the delete icon, and any other value the pointer icon.
     */
    public Bitmap getIcon(int type){
        if (type == 2){
            return rotateIcon;
        }
        else if (type == 3){
            return deleteIcon;
        }
        else{
            return pointerIcon;
        }
    }

    /**
     * Also drops selected and current, so the dialog's OK button no longer writes into a removed
     * item.
     */
    public void clearObjects(){
        objects.clear();
        selected = null;
        current = null;
    }

    public void addObject(OverlayItem item){
        objects.add(item);
    }

    public void clearSelection(){
        for (OverlayItem item : objects){
            item.setActive(false);
        }
        invalidate();
    }

    /**
     * Scans from the top, activating only the given item and deactivating the rest. The listener
     * receives the item, or null if it is not in the list, and the control view switches state
     * from that.
     */
    public void selectObject(OverlayItem item){
        OverlayItem selectedItem = null;
        for (index = objects.size() -1; index >= 0; index--){
            current = objects.get(index);

            if (current == item){
                current.setActive(true);
                selectedItem = current;
                selected = current;
            }
            else{
                current.setActive(false);
            }
        }

        if (selectedListener != null){
            selectedListener.onObjectSelected(selectedItem);
        }
    }

    /**
     * Reports a null selection after the removal, which sends the control view back to MAIN.
     */
    public void removeObject(OverlayItem item){
        objects.remove(item);
        if (selectedListener != null){
            selectedListener.onObjectSelected(null);
        }
    }

    public Bitmap getBitmap(){
        RectF rect = new RectF();
        // Starting from an empty RectF, union takes the first non-empty bounds as they are and
        // then grows to cover each later one. The result is clipped to the view's own rectangle.
        for (index = 0; index < objects.size(); index++){
            rect.union(objects.get(index).cropBounds.getBounds());
        }

        RectF rectF = new RectF(getLeft(), getTop(), getRight(), getBottom());
        rect.intersect(rectF);

        // For example, a union of (50,40)-(250,140) gives a 200x100 bitmap, and the translate
        // moves the point (50,40) to the bitmap's origin.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(rect.width()), Math.round(rect.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-rect.left, -rect.top);

        for (index = 0; index < objects.size(); index++){
            // Text items are drawn through drawAt with the same offset; other items are drawn
            // through the translated canvas.
            if (objects.get(index) instanceof TextOverlayItem){
                TextOverlayItem item = (TextOverlayItem)objects.get(index);
                item.drawAt(canvas, -rect.left, -rect.top);
            }
            else {
                objects.get(index).draw(canvas);
            }
        }
        return bitmap;
    }

    /**
     * Computes the same clipped union as getBitmap and returns its corners as x,y pairs, clockwise
     * from top-left.
     */
    public float[] getCornerPoints(){
        RectF rect = new RectF();
        for (index = 0; index < objects.size(); index++){
            rect.union(objects.get(index).cropBounds.getBounds());
        }

        RectF rectF = new RectF(getLeft(), getTop(), getRight(), getBottom());
        rect.intersect(rectF);

        return new float[]{
                rect.left, rect.top,
                rect.right, rect.top,
                rect.right, rect.bottom,
                rect.left, rect.bottom
        };
    }

    public ArrayList<OverlayItem> getOverlayObjectList(){
        return objects;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (index = 0; index < objects.size(); index++){
            objects.get(index).draw(canvas);
        }
    }

    /**
     * index and current are fields reused as loop state by several methods, not locals.
     */
    int index;
    OverlayItem current;
    OverlayItem selected;
    boolean handled = false;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        OverlayItem selectedItem = null;

        handled = false;
        // Items are tried from the top. Once one accepts, handled stays true, so the remaining
        // items are only deactivated.
        for (index = objects.size() -1; index >= 0; index--){
            current = objects.get(index);
            if (!handled && current.onTouchEvent(e)) {
                selected = current;
                current.setActive(true);

                // bring the touched item to the top
                if (objects.size() > 0 && objects.get(objects.size()-1) != current){
                    // Moving the hit item to the end leaves lower indices unchanged, so the
                    // downward loop continues over the right items.
                    if (objects.contains(current)){
                        objects.remove(index);
                        objects.add(current);
                    }
                }

                handled = true;
                selectedItem = current;
            }
            else
                current.setActive(false);
        }

        if(!handled){
            selected = null;
        }

        // Selection is reported only on ACTION_DOWN, so move and up events do not re-trigger state
        // changes in the listener.
        if (e.getAction() == MotionEvent.ACTION_DOWN){
            if (selectedListener != null){
                selectedListener.onObjectSelected(selectedItem);
            }
        }

        gestureDetector.onTouchEvent(e);

        invalidate();
        // Returning true claims the whole gesture, so this view receives the following move and up
        // events.
        return true;
    }

    ObjectSelectedListener selectedListener;

    public interface ObjectSelectedListener{
        void onObjectSelected(OverlayItem item);
    }

    public void setObjectSelectedListener(ObjectSelectedListener listener){
        this.selectedListener = listener;
    }

    /**
     * Writes the dialog text into the item selected when OK is pressed, if that item is a text
     * item.
     */
    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (selected != null && selected instanceof TextOverlayItem){
                ((TextOverlayItem) selected).setText(inputText.getText().toString());
            }
        }
    };
}
