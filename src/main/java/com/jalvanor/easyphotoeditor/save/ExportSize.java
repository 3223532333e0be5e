/*
 * Holds an export width and height, plus a Context and a label string resource for getDescription.
 * Only the four-argument constructor sets those last two.
 */
package com.jalvanor.easyphotoeditor.save;

import android.content.Context;

public class ExportSize {
    public int width, height;
    public Context context;
    public int labelResId;
    public ExportSize(int w, int h){
        width = w;
        height = h;
    }

    ExportSize(Context c, int labelId, int w, int h) {
        context = c;
        labelResId = labelId;
        width = w;
        height = h;
    }

    public String getDescription() {
        return context.getString(labelResId) + "\n("+width+" x "+height+" px)";
    }

    /**
     * Sets the longer side to bitmapMaxSize and derives the other side from the aspect ratio,
     * truncated. A square counts as the else branch. 0 leaves the size unchanged. Example:
     * 4000x3000 with 2000 gives 2000x1500.
     */
    public void fitToSide(int bitmapMaxSize) {
        if (bitmapMaxSize == 0) return;

        float aspectRatio = width / (float)height;
        if (width > height) {
            width = bitmapMaxSize;
            height = (int)(width / aspectRatio);
        } else {
            height = bitmapMaxSize;
            width = (int)(aspectRatio * height);
        }
    }
}
