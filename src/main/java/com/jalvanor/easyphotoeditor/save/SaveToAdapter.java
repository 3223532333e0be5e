/*
 * Lists save-destination rows in a RecyclerView. Each SaveToHolder sends its row click to the
 * adapter, which forwards it with the row position to the one listener set through
 * setOnItemClickListener. With no listener, clicks are dropped. Rows are drawn from the options
 * array passed in, so edits to an option appear after notifyDataSetChanged.
 */
package com.jalvanor.easyphotoeditor.save;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;

public class SaveToAdapter extends RecyclerView.Adapter implements OnViewItemClickListener {
    private Context context;
    private SaveToOption[] options;
    private OnViewItemClickListener listener;

    public SaveToAdapter(Context context, SaveToOption[] options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list.
        return options != null ? options.length : 0;
    }

    public SaveToHolder createItemHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.save_to_list_item, parent, false);
        return new SaveToHolder(rowView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((SaveToHolder) holder, position);
    }

    @Override
    public void onViewItemClick(View view, int position) {
        if (listener != null) {
            listener.onViewItemClick(view, position);
        }
    }

    public void setOnItemClickListener(OnViewItemClickListener listener) {
        this.listener = listener;
    }

    public void bindItemHolder(SaveToHolder holder, int position) {
        // Skips positions outside the array. An iconResId of 0 hides the icon, and a titleResId of
        // 0 falls back to the literal title.
        if (position != RecyclerView.NO_POSITION && position < options.length) {
            if (options[position].iconResId > 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(options[position].iconResId);
            } else holder.iconView.setVisibility(View.GONE);

            if (options[position].titleResId > 0)
                holder.titleView.setText(options[position].titleResId);
            else
                holder.titleView.setText(options[position].title);
        }
    }

    static class SaveToHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        OnViewItemClickListener clickListener;

        SaveToHolder(View view, OnViewItemClickListener clickListener) {
            super(view);
            // The row layout must supply the platform ids icon1 and text1.
            iconView = (ImageView) view.findViewById(android.R.id.icon1);
            titleView = (TextView) view.findViewById(android.R.id.text1);
            this.clickListener = clickListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's current adapter position, which follows the item after moves,
            // rather than the position it was bound at.
            clickListener.onViewItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Delegates to createItemHolder, which makes the adapter each holder's click target.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
}
