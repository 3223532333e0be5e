/*
 * Describes one save-destination row: a titleResId above 0 is shown instead of title, and an
 * iconResId of 0 hides the icon.
 */
package com.jalvanor.easyphotoeditor.save;

public class SaveToOption {
    public int titleResId = 0;
    public int iconResId = 0;
    public String title = "";

    public SaveToOption(int titleResId, int iconResId) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public SaveToOption(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }
}
