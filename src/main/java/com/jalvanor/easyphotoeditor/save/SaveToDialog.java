/*
 * Wraps a titled AlertDialog with a cancel button around a vertical RecyclerView of save
 * destinations. The dialog and SaveToAdapter are created once in the constructor, and
 * setItemClickListener passes the listener on to the adapter. A row tap does not close the dialog,
 * so the listener must call dismiss. refresh redraws every row after an option in the shared array
 * changes.
 */
package com.jalvanor.easyphotoeditor.save;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;

public class SaveToDialog {
    private Context context;
    private AlertDialog dialog;
    private RecyclerView recyclerView;
    SaveToAdapter adapter;

    public SaveToDialog(Context context, SaveToOption[] options) {
        this.context = context;

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_save_to_layout, null, false);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));

        adapter = new SaveToAdapter(this.context, options);
        recyclerView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(contentView);
        builder.setTitle(R.string.save_image_to);

        // A null listener still closes the dialog when cancel is pressed.
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public void setItemClickListener(OnViewItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
