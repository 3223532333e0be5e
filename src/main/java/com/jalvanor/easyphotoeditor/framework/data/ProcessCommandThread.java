/*
 * Runs the edit chain from step 0 through lastIndex on a dedicated looper thread, one operation
 * per message: each message's obj is taken as the previous operation's output and fed to the next
 * operation together with this thread's handler. Import steps decode at decodeWidth by
 * decodeHeight, and each started step sends a what 0 progress text to the result handler. After
 * the last step, an extra resize pass runs when the size differs from the target, and only then is
 * the finished bitmap sent with what 1 and the looper quit. startProcessing starts the thread,
 * waits in getHandler for the handler built in onLooperPrepared, then sends the empty message that
 * begins the chain.
 */
package com.jalvanor.easyphotoeditor.framework.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jalvanor.easyphotoeditor.PEApp;
import com.jalvanor.easyphotoeditor.framework.data.operations.ImageOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.ImportOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.OverlayOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.ResizeOperation;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Applies every step up to lastIndex one after another, reporting progress
 * to the result handler, then resizes to the target size if needed.
 */
public class ProcessCommandThread extends HandlerThread {

    /**
     * Starts at -1 so the first, empty message advances to step 0; it reaches lastIndex + 2 when a
     * resize pass runs.
     */
    private int currentIndex = -1;
    /**
     * Index of the final step to apply, taken from the history's current index; steps after it in
     * the list are not applied.
     */
    private int lastIndex = 0;
    /**
     * Used only to resolve operation titles for the progress text.
     */
    private Context context;
    private ArrayList<EditStep> steps;
    private WeakReference<Handler> resultHandlerRef;
    private ImageNative nativeImage;
    private Handler handler;
    private final Object lock = new Object();
    /**
     * Size handed to import steps when decoding.
     */
    private int decodeWidth, decodeHeight;
    /**
     * Size the result must have; a mismatch triggers one resize pass.
     */
    private int targetWidth, targetHeight;

    public ProcessCommandThread(Context context, ArrayList<EditStep> steps, int lastIndex, Handler resultHandler, ImageNative nativeImage, int decodeWidth, int decodeHeight, int targetWidth, int targetHeight) {
        super("ProcessCommandThread");
        this.context = context;
        this.steps = steps;
        this.lastIndex = lastIndex;
        resultHandlerRef = new WeakReference<Handler>(resultHandler);
        this.nativeImage = nativeImage;
        this.decodeWidth = decodeWidth;
        this.decodeHeight = decodeHeight;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * Waits on lock until the looper thread publishes handler; if interrupted, the wait ends and
     * null may be returned.
     */
    public Handler getHandler() {
        try {
            synchronized (lock) {
                while (handler == null) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return handler;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (lock) {
            handler = new Handler(getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    Bitmap bitmap = (Bitmap) msg.obj;

                    // Clean up overlay bitmap from the step that just completed
                    if (currentIndex > 0 && currentIndex <= lastIndex) {
                        ImageOperation completedOp = steps.get(currentIndex).operation;
                        if (completedOp instanceof OverlayOperation) {
                            PEApp.dataStore.removeBitmap(((OverlayOperation) completedOp).overlayPath);
                        }
                    }

                    currentIndex++;
                    if (currentIndex <= lastIndex) {
                        ImageOperation operation = steps.get(currentIndex).operation;
                        if (operation instanceof ImportOperation) {
                            ImportOperation importOperation = (ImportOperation) operation;
                            importOperation.decodeScaled(nativeImage, handler, decodeWidth, decodeHeight);
                        } else {
                            operation.apply(nativeImage, bitmap, handler, true);
                        }
                        if (resultHandlerRef != null && resultHandlerRef.get() != null) {
                            Message resultMsg = resultHandlerRef.get().obtainMessage();
                            resultMsg.what = 0;
                            // With lastIndex 4, starting step 0 sends "1/5" plus two spaces and
                            // the operation title.
                            resultMsg.obj = (currentIndex + 1) + "/" + (lastIndex + 1)
                                    + "  " + context.getString(operation.getTitleResId());
                            resultHandlerRef.get().sendMessage(resultMsg);
                        }
                    } else if (currentIndex == lastIndex + 1 && (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight)) {
                        ResizeOperation resizeOperation = new ResizeOperation(targetWidth, targetHeight);
                        resizeOperation.apply(nativeImage, bitmap, handler, true);
                        if (resultHandlerRef != null && resultHandlerRef.get() != null) {
                            Message resultMsg = resultHandlerRef.get().obtainMessage();
                            resultMsg.what = 0;
                            resultMsg.obj = context.getString(resizeOperation.getTitleResId());
                            resultHandlerRef.get().sendMessage(resultMsg);
                        }
                    } else {
                        if (resultHandlerRef != null && resultHandlerRef.get() != null) {
                            Message resultMsg = resultHandlerRef.get().obtainMessage();
                            resultMsg.what = 1;
                            resultMsg.obj = bitmap;
                            resultHandlerRef.get().sendMessage(resultMsg);
                        }
                        // After this no further message is handled, so the resize result or the
                        // final bitmap is the last message processed.
                        getLooper().quit();
                    }
                }
            };
            lock.notifyAll();
        }
    }

}
