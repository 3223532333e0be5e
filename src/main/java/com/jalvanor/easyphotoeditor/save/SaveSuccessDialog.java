/*
 * Shows where an image was saved and offers to open or share it. The dialog is built once in the
 * constructor. showSavedPath records the path and shows it, and each button click dismisses the
 * dialog before acting on that path. Files reach other apps as FileProvider content URIs with a
 * read grant, not as raw file paths.
 */
package com.jalvanor.easyphotoeditor.save;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.easyphotoeditor.R;

import java.io.File;

public class SaveSuccessDialog implements DialogInterface.OnClickListener, View.OnClickListener {
    private Context context;
    private AlertDialog dialog;
    private String filePath;
    private TextView filePathText;

    public SaveSuccessDialog(Context context) {
        this.context = context;

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_save_success, null, false);

        View openFileButton = contentView.findViewById(R.id.btOpenFile);
        View shareButton = contentView.findViewById(R.id.btShare);
        View closeButton = contentView.findViewById(R.id.btClose);

        openFileButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        filePathText = (TextView) contentView.findViewById(R.id.tvFilePath);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(contentView);
        builder.setTitle(R.string.saved_successful_to);

        dialog = builder.create();
    }

    /**
     * Must be called before any button can be clicked, since the click handler builds a File from
     * filePath.
     */
    public void showSavedPath(String path) {
        this.filePath = path;
        this.filePathText.setText(this.filePath);

        dialog.show();
    }

    /**
     * The parameter shadows the field, so this dismisses whichever dialog delivered the click.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        File file = new File(filePath);
        dialog.dismiss();

        switch (v.getId()) {
            case R.id.btOpenFile:
                // The authority must match a provider declared for this app, and the file must lie
                // under one of its configured paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.jalvanor.easyphotoeditor.provider", file);

                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setDataAndType(uri, "image/*");
                // NEW_TASK allows starting from a non-Activity context, and the read grant lets
                // the viewer open the content URI.
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(openIntent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app can handle viewing an image.
                    Toast.makeText(context, R.string.no_applications_to_perform_this_action, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btShare:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(context, "com.jalvanor.easyphotoeditor.provider", file));
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The chooser lets the user pick the target app and uses the share string as its
                // title.
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
                break;

            // The dialog was already dismissed above, so nothing else is needed.
            case R.id.btClose:

                break;
        }
    }

}
