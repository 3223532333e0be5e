package com.jalvanor.easyphotoeditor.framework.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.jalvanor.easyphotoeditor.PEApp;
import com.jalvanor.easyphotoeditor.framework.data.cache.BitmapCache;
import com.jalvanor.easyphotoeditor.framework.data.operations.CropOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.ImageOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.OverlayOperation;
import com.jalvanor.easyphotoeditor.framework.filter.FilterList;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;
import com.jalvanor.easyphotoeditor.save.ExportSize;

import java.util.ArrayList;

/**
 * Manages the edit command history with undo/redo support.
 * The bitmap of each step is cached under its index.
 */
public class EditHistory {

    ArrayList<EditStep> steps = new ArrayList<EditStep>();
    int currentIndex = -1;
    /**
     * The shared cache also holds filter previews under "filter_preview_<i>" and overlays under
     * their overlayPath.
     */
    BitmapCache cache = PEApp.dataStore;

    private static EditHistory instance = null;

    private EditHistory(Context context) {
    }

    /**
     * The context is not kept. The first call creates the shared instance; later calls return it.
     */
    public static EditHistory getInstance(Context context) {
        if (instance == null)
            instance = new EditHistory(context);
        return instance;
    }

    /**
     * Truncate the branch after the current index before appending a new step,
     * removing the cache entries of the discarded steps.
     */
    private void discardAfterCurrent() {
        // When currentIndex is -1, nothing is discarded, even if steps exist.
        if (currentIndex >= 0 && currentIndex < steps.size()) {
            // Drop cached bitmaps for the steps we are about to discard
            for (int i = currentIndex + 1; i < steps.size(); i++) {
                // Index keys are reused by the next push, so stale bitmaps must go before a new
                // step takes the same index.
                cache.removeBitmap(String.valueOf(i));
                if (steps.get(i).operation instanceof OverlayOperation) {
                    cache.removeBitmap(((OverlayOperation) steps.get(i).operation).overlayPath);
                }
            }
            // Truncates in place, so running threads holding this list see the shorter list.
            steps.subList(currentIndex + 1, steps.size()).clear();
        }
    }

    public EditStep getFirstStep() {
        return steps.size() > 0 ? steps.get(0) : null;
    }

    /**
     * Create the state for saving: applies the crop operations up to the current step.
     */
    public ExportSize createSaveState(int initialWidth, int initialHeight) {
        ExportSize state = new ExportSize(initialWidth, initialHeight);
        // Only crops change the output size. They are applied in history order up to and including
        // the current step.
        for (int index = 0; index <= currentIndex; index++) {
            ImageOperation operation = steps.get(index).operation;
            if (operation instanceof CropOperation)
                ((CropOperation) operation).adjustSize(state);
        }
        return state;
    }

    /**
     * Load bitmap at the given index. If not in cache, generate it by applying
     * operations in a background thread.
     */
    public void loadBitmapAt(int index, ImageNative nativeImage, Handler resultHandler) {
        Bitmap bitmap = cache.getBitmap(String.valueOf(index));
        if (bitmap == null) {
            // Finds the nearest earlier cached step to replay from. -1 means replay from step 0.
            int startIndex = -1;
            for (int i = index - 1; i >= 0; i--) {
                if (cache.getBitmap(String.valueOf(i)) != null) {
                    startIndex = i;
                    break;
                }
            }
            BitmapGenerateThread thread = new BitmapGenerateThread("GenBitmapThread", steps, resultHandler, nativeImage, startIndex, index);
            thread.start();
            // getHandler() blocks this caller until the worker's looper is ready.
            thread.getHandler().sendEmptyMessage(0);
        } else {
            // A cache hit sends what 0, while the worker thread sends what 1 for the same kind of
            // result.
            Message msg = resultHandler.obtainMessage();
            msg.obj = bitmap;
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * Process all commands from start up to currentIndex.
     */
    public void startProcessing(Context context, ImageNative nativeImage, Handler resultHandler, int decodeWidth, int decodeHeight, int targetWidth, int targetHeight) {
        ProcessCommandThread thread = new ProcessCommandThread(context, steps, currentIndex, resultHandler, nativeImage, decodeWidth, decodeHeight, targetWidth, targetHeight);
        thread.start();
        thread.getHandler().sendEmptyMessage(0);
    }

    /**
     * Push a new processing step, dropping the steps after currentIndex.
     */
    public void pushStep(ImageOperation operation, Bitmap newBitmap) {
        // Discard everything after currentIndex, then append at currentIndex+1
        discardAfterCurrent();
        // The new step takes index currentIndex + 1, and its bitmap is cached under that index.
        currentIndex = currentIndex + 1;
        String key = String.valueOf(currentIndex);
        cache.putBitmap(key, newBitmap);
        EditStep step = new EditStep(operation, key);
        steps.add(step);
    }

    /**
     * Deliver the bitmap of the current step to the handler, or null if there is none.
     */
    public void requestCurrentBitmap(ImageNative nativeImage, Handler resultHandler) {
        if (currentIndex < 0 || steps.size() <= 0) {
            Message msg = resultHandler.obtainMessage();
            msg.obj = null;
            resultHandler.sendMessage(msg);
        } else {
            loadBitmapAt(currentIndex, nativeImage, resultHandler);
        }
    }

    /**
     * Number of recorded steps (always >= 0).
     */
    public int getStepCount() {
        return steps.size();
    }

    /**
     * Remove every cached step bitmap except the current one, the filter
     * previews and the overlay bitmaps.
     */
    public void clearCaches(){
        for (int index = 0; index < steps.size(); index++){
            // The current step's bitmap is kept here. reset() evicts it separately.
            if (index != currentIndex)
                cache.removeBitmap(String.valueOf(index));
        }
        for (int i=0; i<FilterList.filters.length; i++){
            cache.removeBitmap("filter_preview_"+String.valueOf(i));
        }
        for (int idx = 0; idx < steps.size(); idx++){
            if (steps.get(idx).operation instanceof OverlayOperation)
                cache.removeBitmap(((OverlayOperation) steps.get(idx).operation).overlayPath);
        }
    }

    /**
     * Remove the current step's bitmap from the cache.
     */
    public void evictCurrent() {
        if (currentIndex >= 0) {
            cache.removeBitmap(String.valueOf(currentIndex));
        }
    }

    /**
     * Undo last operation.
     */
    public boolean undo() {
        // Stops at 0, so the first step can never be undone.
        if (currentIndex > 0) {
            --currentIndex;
            return true;
        }
        return false;
    }

    /**
     * Redo last undone operation.
     */
    public boolean redo() {
        if (currentIndex < steps.size() - 1) {
            ++currentIndex;
            return true;
        }
        return false;
    }

    /**
     * True if user cannot undo further (at original image).
     */
    public boolean isAtStart() {
        // False while the history is empty, because currentIndex is then -1.
        return currentIndex == 0;
    }

    /**
     * True if user cannot redo further (at the last step).
     */
    public boolean isAtEnd() {
        return steps.size() > 0 && currentIndex == steps.size() - 1;
    }

    /**
     * Reset history and release cached bitmaps.
     */
    public void reset() {
        clearCaches();
        // Must run before currentIndex is cleared, because it reads the current index.
        evictCurrent();
        currentIndex = -1;
        steps.clear();
    }

}
