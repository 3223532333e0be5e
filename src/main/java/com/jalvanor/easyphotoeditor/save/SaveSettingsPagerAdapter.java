/*
 * Drives a two-page save screen: page 0 shows a preview bitmap, and page 1 shows quality, size and
 * destination rows that each open a choice dialog. Every choice is written straight to
 * PreferenceHelper, and the getters used at save time reread those preferences instead of trusting
 * the fields. Size choices depend on the image, so updateSizeOptions must fill sizeOptions and
 * sizeEntries before the size dialog first opens or getSelectedSize runs. saveOptions has a fixed
 * order: three standard folders, the custom folder, then a picker entry. The click listener,
 * setSavePath and getSaveDirectory all index into that order.
 */
package com.jalvanor.easyphotoeditor.save;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.StoragePaths;
import com.jalvanor.easyphotoeditor.framework.common_widget.OnViewItemClickListener;
import com.jalvanor.easyphotoeditor.preference.PreferenceHelper;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.util.ArrayList;

public class SaveSettingsPagerAdapter extends PagerAdapter {
    private Context context;
    private ImageView previewImage = null;
    private Bitmap previewBitmap = null;
    private TextView qualityText, sizeText, savePathText;
    /**
     * Each dialog is built on first use and then reused, so its item list is fixed at that moment.
     */
    private AlertDialog qualityDialog = null, sizeDialog = null;
    /**
     * Indexes both qualityEntries and qualityValues, so the two resource arrays must have matching
     * lengths and order; it defaults to 1 when no preference is stored.
     */
    private int qualityIndex = 0;
    private String[] qualityEntries, sizeEntries;
    private int[] qualityValues;
    /**
     * Filled by updateSizeOptions; sizeEntries holds their descriptions in the same order, so a
     * dialog row position maps straight to an element here.
     */
    private ArrayList<ExportSize> sizeOptions = new ArrayList<>();
    /**
     * Holds a resource id from sizeSettingArray, matched against ExportSize.labelResId.
     */
    private int selectedSizeKey = 0;
    /**
     * Position 3 holds the custom folder path as a literal title; position 4 has no icon and opens
     * the folder picker instead of being a destination.
     */
    public SaveToOption[] saveOptions;
    /**
     * Mirrors the stored preference and indexes saveOptions directly in instantiateItem, so it
     * must stay within the array bounds.
     */
    private int saveToIndex;
    private SaveToDialog saveToDialog;

    public SaveSettingsPagerAdapter(Context context) {
        this.context = context;
        // Seeds the custom-folder entry with the last picked folder, falling back to
        // StoragePaths.appDir when none was stored.
        String customFolder = PreferenceHelper.getString(this.context, "PRE_KEY_SETTING_SAVE_CUSTOM_FOLDER", StoragePaths.appDir);

        saveOptions = new SaveToOption[]{
                new SaveToOption(R.string.gallery,
                        R.drawable.ic_folder_image),
                new SaveToOption(R.string.documents,
                        R.drawable.ic_folder_documents),
                new SaveToOption(R.string.download,
                        R.drawable.ic_folder_download),
                new SaveToOption(customFolder,
                        R.drawable.ic_folder_24dp),
                new SaveToOption(R.string.select_folder, 0)
        };
        saveToIndex = PreferenceHelper.getInt(this.context, "PRE_KEY_SETTING_SAVE_TO", 0);
        // The dialog gets this same array, so a later change to an entry's title shows up after
        // saveToDialog.refresh().
        saveToDialog = new SaveToDialog(this.context, saveOptions);
        saveToDialog.setItemClickListener(savePathListener);

        qualityEntries = this.context.getResources().getStringArray(R.array.qualitySettingArray);
        qualityValues = this.context.getResources().getIntArray(R.array.qualityRealValueArray);
        qualityIndex = PreferenceHelper.getInt(this.context, "PRE_KEY_SETTING_QUALITY", 1);
        // Defaults to the first key of sizeSettingArray, the same key updateSizeOptions gives the
        // fitted size when isOriginalSize is set.
        selectedSizeKey = PreferenceHelper.getInt(this.context, "PRE_KEY_SETTING_SIZE", getResourceIds(this.context, R.array.sizeSettingArray)[0]);
    }

    private OnViewItemClickListener savePathListener = new OnViewItemClickListener() {
        // Any row but the last becomes the destination and its index is saved. The last row opens
        // the directory picker instead and leaves saveToIndex unchanged.
        @Override
        public void onViewItemClick(View view, int index) {
            saveToDialog.dismiss();
            if (index < saveOptions.length - 1) {
                // A titleResId above 0 means a built-in folder name; the custom entry has 0 and
                // shows its path string.
                if (saveOptions[index].titleResId > 0)
                    savePathText.setText(saveOptions[index].titleResId);
                else
                    savePathText.setText(saveOptions[index].title);

                saveToIndex = index;

                PreferenceHelper.putInt(context, "PRE_KEY_SETTING_SAVE_TO", index);
            } else {
                // Launch file picker
                Intent pickerIntent = new Intent(view.getContext(), FilePickerActivity.class);
                pickerIntent.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                pickerIntent.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
                // Directory mode with folder creation allowed and single selection, so only one
                // folder can be picked. The picked folder is delivered to the hosting activity's
                // onActivityResult, not to this adapter, and context must be an Activity for the
                // cast below.
                pickerIntent.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);

                // Start in the custom folder
                pickerIntent.putExtra(FilePickerActivity.EXTRA_START_PATH, saveOptions[saveOptions.length - 2].title);

                ((Activity)context).startActivityForResult(pickerIntent, 111);
            }
        }
    };

    private void showQualityDialog() {
        // Built once; later calls reuse the same dialog, whose radio selection carries over
        // between shows.
        if (qualityDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.quality);
            builder.setSingleChoiceItems(R.array.qualitySettingArray, qualityIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row, valid for qualityEntries because the dialog lists
                    // the same qualitySettingArray.
                    qualityText.setText(qualityEntries[which]);
                    PreferenceHelper.putInt(context, "PRE_KEY_SETTING_QUALITY", which);
                    qualityIndex = which;
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            qualityDialog = builder.create();
        }

        qualityDialog.show();
    }

    private void showSizeDialog() {
        if (sizeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.image_size);

            // Preselects the row whose labelResId matches the saved key. Falls back to row 0 when
            // the key is absent, e.g. a fixed size that updateSizeOptions left out because the
            // image is too small.
            int checkedItem = 0;
            for (int i = 0; i < sizeOptions.size(); i++) {
                if (selectedSizeKey == sizeOptions.get(i).labelResId) {
                    checkedItem = i;
                    break;
                }
            }
            builder.setSingleChoiceItems(sizeEntries, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sizeText.setText(sizeEntries[which]);
                    // Stores the resource id rather than the row position, because row positions
                    // shift with image dimensions while the label id stays the same for the same
                    // choice.
                    selectedSizeKey = sizeOptions.get(which).labelResId;
                    PreferenceHelper.putInt(context, "PRE_KEY_SETTING_SIZE", selectedSizeKey);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            sizeDialog = builder.create();
        }
        sizeDialog.show();
    }

    @Override
    public int getCount() {
        // Page 0 is the preview, page 1 the settings.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btQuality) {
                showQualityDialog();

            } else if (id == R.id.btSize) {
                showSizeDialog();

            } else if (id == R.id.btSavePath) {
                saveToDialog.show();
            }
        }
    };

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup layout;

        LayoutInflater inflater = LayoutInflater.from(context);
        if (position == 0) {
            // The ImageView is kept so setPreviewBitmap can update it later; a bitmap set before
            // this page existed is applied here.
            layout = (ViewGroup) inflater.inflate(R.layout.save_pager_item_image, container, false);
            previewImage = (ImageView) layout.findViewById(R.id.imageViewPreview);
            if (previewBitmap != null) {
                previewImage.setImageBitmap(previewBitmap);
            }
        } else {
            layout = (ViewGroup) inflater.inflate(R.layout.save_pager_item_setting, container, false);

            View qualityBtn = layout.findViewById(R.id.btQuality);
            View sizeBtn = layout.findViewById(R.id.btSize);
            View savePathBtn = layout.findViewById(R.id.btSavePath);

            qualityBtn.setOnClickListener(clickListener);
            sizeBtn.setOnClickListener(clickListener);
            savePathBtn.setOnClickListener(clickListener);

            // These fields stay null until page 1 is inflated, which is why updateSizeOptions
            // checks sizeText before writing to it.
            qualityText = (TextView) layout.findViewById(R.id.tvQualityValue);
            sizeText = (TextView) layout.findViewById(R.id.tvSizeValue);
            savePathText = (TextView) layout.findViewById(R.id.tvSavePathValue);

            qualityText.setText(qualityEntries[qualityIndex]);

            // When the saved key matches no option, the layout's own text stays in place.
            for (int i = 0; i < sizeOptions.size(); i++) {
                if (selectedSizeKey == sizeOptions.get(i).labelResId) {
                    if (sizeText != null)
                        sizeText.setText(sizeOptions.get(i).getDescription());
                    break;
                }
            }

            if (saveOptions[saveToIndex].titleResId > 0)
                savePathText.setText(saveOptions[saveToIndex].titleResId);
            else
                savePathText.setText(saveOptions[saveToIndex].title);
        }

        container.addView(layout);
        return layout;
    }

    /**
     * Builds the size options from the image dimensions. sizeKeys[0] labels the original size when
     * isOriginalSize is set, and sizeKeys[1] labels the full fitted size. Each index from 2 upward
     * pairs a label with a pixel value from sizeRealPixelValueArray.
     */
    public void updateSizeOptions(int imageWidth, int imageHeight,
                                  ExportSize fitSize, boolean isOriginalSize) {
        int[] realValues = context.getResources().getIntArray(R.array.sizeRealPixelValueArray);
        int[] sizeKeys = getResourceIds(context, R.array.sizeSettingArray);

        if (isOriginalSize) {
            ExportSize option = new ExportSize(context, sizeKeys[0], fitSize.width, fitSize.height);
            sizeOptions.add(option);
        }

        // Add fixed sizes
        for (int i = 2; i < realValues.length; i++) {
            // A fixed size qualifies when it does not exceed at least one image side. With an
            // 800x600 image, 640 passes (640 <= 800), while 1024 fails both tests and is left out.
            if (realValues[i] <= imageWidth || realValues[i] <= imageHeight) {
                ExportSize option = new ExportSize(context, sizeKeys[i], fitSize.width, fitSize.height);
                // The option starts at fitSize's width and height before fitToSide receives the
                // pixel value.
                option.fitToSide(realValues[i]);
                sizeOptions.add(option);
            }
        }

        // Put the full fitted size first when it is larger than the first listed size
        if (!isOriginalSize && sizeOptions.size() > 0) {
            // Both sides must be strictly larger, so a fitted size equal to the first option in
            // either dimension is not added.
            if (fitSize.width > sizeOptions.get(0).width &&
                    fitSize.height > sizeOptions.get(0).height) {
                ExportSize option = new ExportSize(context, sizeKeys[1], fitSize.width, fitSize.height);
                sizeOptions.add(0, option);
            }
        }

        // Parallel to sizeOptions, so a dialog row index is also a sizeOptions index.
        sizeEntries = new String[sizeOptions.size()];
        for (int i = 0; i < sizeOptions.size(); i++) {
            sizeEntries[i] = sizeOptions.get(i).getDescription();
        }

        boolean found = false;
        for (int i = 0; i < sizeOptions.size(); i++) {
            if (selectedSizeKey == sizeOptions.get(i).labelResId) {
                found = true;
                if (sizeText != null)
                    sizeText.setText(sizeOptions.get(i).getDescription());
                break;
            }
        }

        // Falls back to the first option for display only; the preference keeps the old key, and
        // getSelectedSize reaches the same first option through its own fallback.
        if (!found && sizeOptions.size() > 0) {
            selectedSizeKey = sizeOptions.get(0).labelResId;
            if (sizeText != null)
                sizeText.setText(sizeOptions.get(0).getDescription());
        }
    }

    /**
     * Can be called before the preview page exists; the bitmap is then held and shown when
     * instantiateItem creates page 0.
     */
    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
        if (previewImage != null) {
            previewImage.setImageBitmap(this.previewBitmap);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Makes a picked folder the custom destination. It updates that row's title in the shared
     * options array, refreshes the dialog list, and stores both the index and the path. A null
     * path changes nothing. savePathText is only set once page 1 has been inflated.
     */
    public void setSavePath(String path) {
        if (path != null) {
            savePathText.setText(path);

            saveToIndex = saveOptions.length - 2;
            saveOptions[saveToIndex].title = path;
            saveToDialog.refresh();

            PreferenceHelper.putInt(context, "PRE_KEY_SETTING_SAVE_TO", saveOptions.length - 2);
            PreferenceHelper.putString(context, "PRE_KEY_SETTING_SAVE_CUSTOM_FOLDER", path);
        }
    }

    public int[] getResourceIds(Context context, int key) {
        // Reads each element of the array resource as a resource reference, so an element that is
        // not a reference yields 0. recycle returns the TypedArray to the system, so it must not
        // be read afterwards.
        TypedArray array = context.getResources().obtainTypedArray(key);
        int[] result = new int[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return result;
    }

    // Returns null when the folder cannot be created
    public File getSaveDirectory() {
        File directory;

        // Rereads the preferences so the result follows what was last stored. Index 3 selects
        // customFolder; the listener and setSavePath never store the picker row's index 4, and any
        // index above 2 ends in the else branch.
        String customFolder = PreferenceHelper.getString(context, "PRE_KEY_SETTING_SAVE_CUSTOM_FOLDER", StoragePaths.appDir);
        saveToIndex = PreferenceHelper.getInt(context, "PRE_KEY_SETTING_SAVE_TO", 0);

        if (saveToIndex == 0) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else if (saveToIndex == 1) {
            // DIRECTORY_DOCUMENTS exists only from KitKat, so older systems get a folder named by
            // the documents string under the external storage root.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                directory = new File(Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.documents));
            } else {
                directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            }
        } else if (saveToIndex == 2) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            directory = new File(customFolder);
        }

        boolean made = false;
        // An existing path counts as success without further checks. If mkdirs fails or throws,
        // the result is null, so callers must handle a null directory.
        if (!directory.exists()) {
            try {
                made = directory.mkdirs();
            } catch (Exception e) {
                made = false;
            }
        } else {
            made = true;
        }

        return made ? directory : null;
    }

    public int getQualityValue() {
        // Rereads the stored index, default 1, and maps it through qualityValues to the real value
        // behind the shown label.
        qualityIndex = PreferenceHelper.getInt(context, "PRE_KEY_SETTING_QUALITY", 1);
        return qualityValues[qualityIndex];
    }

    public ExportSize getSelectedSize() {
        // Needs sizeOptions to be filled, because the default key comes from its first option. A
        // stored key that matches no current option, such as a size the image is too small for,
        // also returns the first option.
        selectedSizeKey = PreferenceHelper.getInt(context, "PRE_KEY_SETTING_SIZE", sizeOptions.get(0).labelResId);
        for (int i = 0; i < sizeOptions.size(); i++)
            if (selectedSizeKey == sizeOptions.get(i).labelResId) {
                return sizeOptions.get(i);
            }

        return sizeOptions.get(0);
    }
}
