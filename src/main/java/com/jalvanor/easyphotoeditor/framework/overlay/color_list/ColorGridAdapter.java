/*
 * Backs a grid of color cells in which the last cell opens a ColorPickerDialog instead of standing
 * for a fixed color. It keeps its own copy of the colors and a parallel selected array, changed
 * only through highlight and clearSelection, each followed by a full rebind. Clicks come from
 * ColorViewHolder into onViewItemClick: a plain cell reports its color to the ColorSelectListener
 * at once, while the chooser cell opens the picker, whose changeListener later writes the picked
 * color into that cell and reports it.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanor.easyphotoeditor.framework.common_widget.OnPositionSelectedListener;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;
import com.jalvanor.easyphotoeditor.framework.overlay.color_picker.ColorPickerDialog;

public class ColorGridAdapter extends RecyclerView.Adapter implements OnViewItemClickListener {

    private ColorSelectListener listener;
    private Context context;
    /**
     * Cloned in the constructor, so picked colors stored here leave the caller's array, such as
     * the shared palette, unchanged.
     */
    private int[] colors;
    /**
     * Parallel to colors; highlight leaves exactly one entry true, clearSelection none.
     */
    private boolean[] selected;
    private int chooseIndex;
    private ColorPickerDialog picker;

    private OnPositionSelectedListener changeListener = new OnPositionSelectedListener() {
        @Override
        public void onPositionSelected(int color) {
            // The picked color replaces the chooser cell's color and is reported with newColor
            // set to true.
            colors[chooseIndex] = color;
            highlight(chooseIndex);
            if (listener != null) {
                listener.onColorSelected(color, true);
            }
        }
    };

    /**
     * With the 12-entry palette the chooser is index 11; an empty array gives chooseIndex -1,
     * which matches no valid position.
     */
    public ColorGridAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors.clone();
        this.selected = new boolean[colors.length];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }

        picker = new ColorPickerDialog(context);
        picker.setColorChangeListener(changeListener);
        // the last cell opens the color picker
        chooseIndex = this.colors.length - 1;
    }

    @Override
    public int getItemCount() {
        return colors != null ? colors.length : 0;
    }

    public ColorViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        ColorSelectView view = new ColorSelectView(viewGroup.getContext());
        return new ColorViewHolder(view, this);
    }

    /**
     * With needChange false the first cell holding the color is highlighted, so of two equal cells
     * the lower index wins, and when none matches the selection stays as it was. With needChange
     * true the color is stored in the chooser cell, which is then highlighted. Neither branch
     * calls the listener.
     */
    public void selectColor(int color, boolean needChange) {
        if (!needChange) {
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] == color) {
                    highlight(i);
                    break;
                }
            }
        } else {
            colors[chooseIndex] = color;
            highlight(chooseIndex);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ColorViewHolder) holder, position);
    }

    @Override
    public void onViewItemClick(View view, int position) {
        if (position == chooseIndex) {
            // open the picker with the selected color, or the first one if none is selected
            int index = 0;
            for (index = 0; index < selected.length; index++) {
                if (selected[index]) {
                    break;
                }
            }
            if (index == selected.length) {
                index = 0;
            }
            // When the chooser itself is selected, this opens the picker on the chooser cell's
            // stored color, the last one picked.
            picker.showWithColor(colors[index]);
        } else {
            if (listener != null) {
                // The color comes from the clicked cell, which holds the value it was last bound
                // with, and is reported with newColor false.
                listener.onColorSelected(((ColorSelectView) view).getColor(), false);
            }
        }
        // Runs in both branches, so clicking the chooser marks it selected even before a color is
        // picked.
        highlight(position);
    }

    public void bindHolder(ColorViewHolder holder, int position) {
        // Out-of-range or "no position" positions are ignored rather than indexed.
        if (position == RecyclerView.NO_POSITION || position >= colors.length) {
            return;
        }
        // The chooser's stored color is passed too, but CHOOSE mode shows the chooser icon and
        // leaves the circle's color unchanged.
        if (position == chooseIndex) {
            holder.bind(ColorSelectView.SelectMode.CHOOSE, colors[position]);
        } else {
            holder.bind(ColorSelectView.SelectMode.NORMAL, colors[position]);
        }
        // Applied after bind, since setColor hides the selection icon and setSelected then shows
        // it again for the selected cell.
        holder.selectView.setSelected(selected[position]);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void clearSelection() {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every flag before setting one so only a single cell shows as selected;
     * notifyDataSetChanged then rebinds every cell.
     */
    public void highlight(int position) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        selected[position] = true;
        notifyDataSetChanged();
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ColorSelectView selectView;
        OnViewItemClickListener clickListener;

        ColorViewHolder(View itemView, OnViewItemClickListener listener) {
            super(itemView);
            selectView = (ColorSelectView) itemView;
            clickListener = listener;
            itemView.setOnClickListener(this);
        }

        public void bind(ColorSelectView.SelectMode mode, int color) {
            selectView.setColor(mode, color);
        }

        @Override
        public void onClick(View view) {
            // The position reported is the one the cell was laid out at, which stays known while
            // the full rebind after a highlight is still pending.
            clickListener.onViewItemClick(view, getLayoutPosition());
        }
    }
}
