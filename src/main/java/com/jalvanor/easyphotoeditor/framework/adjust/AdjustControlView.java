/*
 * Builds a panel of seven tone adjustments and links each one to a seek bar and a row of buttons.
 * Each adjustment is an AdjustItem that owns one filter. initFilterList gathers every item's
 * filter into one FilterGroup, and setGPUImageView installs that group on the preview view. Moving
 * the slider writes its value into the selected item and asks the view to re-render. Each button's
 * tag holds its AdjustType, which the click handler uses to pick the current item. On done, the
 * listener receives an operation that wraps the current group, plus the rendered bitmap, and a
 * fresh group at default values then takes its place. setGPUImageView must be called before the
 * done button is used.
 */
package com.jalvanor.easyphotoeditor.framework.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.util.Logger;
import com.jalvanor.easyphotoeditor.framework.common_widget.ImgTextButton;
import com.jalvanor.easyphotoeditor.framework.data.operations.AdjustImageOperation;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.GPUImageView;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.BaseFilter;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.filter.base.FilterGroup;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdjustControlView extends FrameLayout {

    SeekBar seekBar;
    Context context;
    GPUImageView gpuImageView;
    ImageNative imageNative;

    ArrayList<AdjustItem> adjustItems;
    ViewGroup toneButtonContainer;
    View cancelButton, doneButton;
    /**
     * The item the slider edits. It stays null until a tone button is clicked, which initView does
     * at once, and after done it is re-pointed at the new list.
     */
    AdjustItem currentItem;

    FilterGroup filterGroup;

    public AdjustControlView(Context context) {
        super(context);
        initView(context);
    }

    public AdjustControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdjustControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Passing this with attach set to true makes rootView this FrameLayout itself, so the
        // lookups below search the inflated children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.adjust_control, this, true);
        seekBar = rootView.findViewById(R.id.seekBar);
        // progressListener is an instance field, and its initializer runs after super() returns,
        // so it is already non-null here even though initView is called from the constructor.
        seekBar.setOnSeekBarChangeListener(progressListener);
        // Must run before the button loop, because the loop iterates the adjustItems that this
        // call fills.
        initFilterList();

        toneButtonContainer = rootView.findViewById(R.id.toneButtonContainer);
        // getDimension returns pixels as a float, and the cast truncates it. One LayoutParams
        // object is shared by every button.
        int buttonWidth = (int) getResources().getDimension(R.dimen.TButtonWidth);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        for (AdjustItem adjustItem : adjustItems) {
            ImgTextButton imgTextButton = new ImgTextButton(context, adjustItem.getNameRes(), adjustItem.getIconRes());
            imgTextButton.setOnClickListener(toneClickListener);
            // The tag carries the type so that toneClickListener can find the matching item
            // without keeping an index.
            imgTextButton.setTag(adjustItem.type);
            toneButtonContainer.addView(imgTextButton, layoutParams);
        }
        // Selects the first item, brightness, so currentItem is set before any slider callback can
        // dereference it. gpuImageView is still null at this point, so no render happens.
        toneButtonContainer.getChildAt(0).performClick();

        cancelButton = rootView.findViewById(R.id.bt_cancel);
        doneButton = rootView.findViewById(R.id.bt_done);
        cancelButton.setOnClickListener(actionClickListener);
        doneButton.setOnClickListener(actionClickListener);
    }

    /**
     * Replaces both adjustItems and filterGroup with seven new items, each at its default of 50.
     * It is called from initView and again after done.
     */
    private void initFilterList() {
        Logger.log("AdjustControlView  initFilterList ");
        adjustItems = new ArrayList<>();
        adjustItems.add(new AdjustItem(AdjustItem.AdjustType.BRIGHTNESS, R.string.brightness, R.drawable.ic_brightness_black_24dp));
        adjustItems.add(new AdjustItem(AdjustItem.AdjustType.CONTRAST, R.string.contrast, R.drawable.ic_contrast));
        adjustItems.add(new AdjustItem(AdjustItem.AdjustType.SHARPEN, R.string.sharpen, R.drawable.ic_sharpen_white));
        adjustItems.add(new AdjustItem(AdjustItem.AdjustType.EXPOSURE, R.string.exposure, R.drawable.ic_exposure_white));
        adjustItems.add(new AdjustItem(AdjustItem.AdjustType.HUE, R.string.hue, R.drawable.ic_hue_white));
        adjustItems.add(new AdjustItem(AdjustItem.AdjustType.WHITE_BALANCE, R.string.white_balance, R.drawable.ic_white_balance));
        adjustItems.add(new AdjustItem(AdjustItem.AdjustType.SATURATION, R.string.saturation, R.drawable.ic_saturation));

        // The group's filters follow the order of adjustItems, so buttons, items and filters share
        // one index order.
        List<BaseFilter> filterList = new LinkedList<>();
        for (AdjustItem adjustItem : adjustItems) {
            filterList.add(adjustItem.getFilter());
        }
        filterGroup = new FilterGroup(filterList);
    }

    /**
     * Returns every item to its default of 50, renders the preview with them, then reselects the
     * first button so the seek bar shows that item's value.
     */
    public void resetAll(){
        // resetValue also pushes the default parameter into each filter, so the group already on
        // the view shows the reset without being rebuilt.
        for (AdjustItem adjustItem : adjustItems) {
            adjustItem.resetValue();
        }
        if(gpuImageView != null)
            gpuImageView.requestRender();
        toneButtonContainer.getChildAt(0).performClick();
    }

    SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also fires on programmatic setProgress calls, when fromUser is false, so selecting a
            // button with a different value re-renders as well. AdjustItem treats the progress as
            // a 0..100 scale.
            currentItem.setValue(progress);
            if(gpuImageView != null)
                gpuImageView.requestRender();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    View.OnClickListener toneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears every sibling before selecting the clicked button, so at most one tone button
            // is selected at a time.
            ViewGroup parent = (ViewGroup) v.getParent();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                parent.getChildAt(i).setSelected(false);
            }
            v.setSelected(true);
            AdjustItem.AdjustType type = (AdjustItem.AdjustType) v.getTag();
            for (AdjustItem adjustItem : adjustItems) {
                if (adjustItem.type == type) {
                    // currentItem is assigned before setProgress because setProgress can call
                    // onProgressChanged, which writes into currentItem. The reverse order would
                    // write the new progress into the previous item.
                    currentItem = adjustItem;
                    seekBar.setProgress(currentItem.getValue());
                    break;
                }
            }
        }
    };


    /**
     * Installs the current group. After done, the handler installs a new group itself without
     * calling this method again.
     */
    public void setGPUImageView(GPUImageView gpuImageView, ImageNative imageNative){
        this.gpuImageView = gpuImageView;
        this.gpuImageView.setFilter(filterGroup);
        this.imageNative = imageNative;
    }

    AdjustListener listener = null;

    public void setListener(AdjustListener listener) {
        this.listener = listener;
    }

    public interface AdjustListener{
        void onCancel();
        void onDone(AdjustImageOperation adjustImageOperation, Bitmap resultBitmap);
    }

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both action buttons share this listener and are told apart by view id.
            int id = v.getId();
            if (id == R.id.bt_cancel) {
                // Cancel only notifies. The items keep their values, and the preview keeps its
                // filters.
                if(listener != null){
                    listener.onCancel();
                }
            } else if (id == R.id.bt_done) {
                // With no listener set, done does nothing at all, including the rebuild below.
                if(listener != null) {
                    // Wraps the group that is on the view now, before initFilterList replaces the
                    // field.
                    AdjustImageOperation operation = new AdjustImageOperation(filterGroup);
                    Bitmap resultBitmap = gpuImageView.getResultBitmap();
                    listener.onDone(operation, resultBitmap);
                    // This replaces adjustItems with new items at their defaults. The buttons are
                    // re-tagged by index, which relies on the container's children being in the
                    // same order as adjustItems. The slider moves the new item of the selected
                    // button from here on, not the finished operation's one.
                    initFilterList(); //create new filter list for gpuImageView
                    gpuImageView.setFilter(filterGroup);
                    for (int i = 0; i < toneButtonContainer.getChildCount(); i++) {
                        toneButtonContainer.getChildAt(i).setTag(adjustItems.get(i).type);
                        if (toneButtonContainer.getChildAt(i).isSelected()) currentItem = adjustItems.get(i);
                    }
                }
            }
        }
    };
}
