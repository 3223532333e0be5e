/*
 * Rebuilds a bitmap one operation per message on its own looper thread: each message's obj is
 * taken as the output of the previous operation, cached under that step's index, and the next
 * operation is started with this thread's handler. The replay runs from startIndex to endIndex. It
 * ends by posting the final bitmap with what 1 to the result handler and quitting the looper.
 * getHandler blocks until onLooperPrepared has built the handler, so a caller such as loadBitmapAt
 * starts the thread before asking for it and sending the first, empty message.
 */
package com.jalvanor.easyphotoeditor.framework.data;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jalvanor.easyphotoeditor.PEApp;
import com.jalvanor.easyphotoeditor.framework.data.operations.ImageOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.ImportOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.OverlayOperation;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;
import com.jalvanor.easyphotoeditor.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Regenerates the bitmap of a history step by replaying the operations
 * after the nearest cached step, caching each intermediate result.
 */
public class BitmapGenerateThread extends HandlerThread {

    private final Object lock = new Object();
    /**
     * The same list instance the caller passed in; steps are read from it by index during the
     * replay.
     */
    private ArrayList<EditStep> steps;
    /**
     * Index of the step whose result the next message brings; it starts at startIndex, which is -1
     * when no earlier step is cached.
     */
    private int currentIndex;
    /**
     * Held weakly: if the result handler is gone, the final bitmap is not delivered, but the
     * looper still quits.
     */
    private WeakReference<Handler> resultHandlerRef;
    private ImageNative nativeImage;
    private Handler handler;
    private int startIndex;
    private int endIndex;

    public BitmapGenerateThread(String name, ArrayList<EditStep> steps, Handler resultHandler, ImageNative nativeImage, int startIndex, int endIndex) {
        super(name);
        this.steps = steps;
        resultHandlerRef = new WeakReference<Handler>(resultHandler);
        this.nativeImage = nativeImage;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        currentIndex = this.startIndex;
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
                    // With startIndex -1 there is nothing to read or cache, so the first message
                    // goes straight to step 0 with a null bitmap.
                    if (currentIndex >= 0) {
                        if (currentIndex == startIndex) {
                            // First pass: start from the cached bitmap of the start step.
                            bitmap = PEApp.dataStore.getBitmap(String.valueOf(currentIndex));
                        } else {
                            // The bitmap produced by the previous step goes into the cache.
                            PEApp.dataStore.putBitmap(String.valueOf(currentIndex), bitmap);
                        }
                        // Once the step's result is cached, its overlay bitmap is removed from the
                        // store.
                        ImageOperation operation = steps.get(currentIndex).operation;
                        if (operation instanceof OverlayOperation) {
                            PEApp.dataStore.removeBitmap(((OverlayOperation) operation).overlayPath);
                        }
                    }
                    // Trace with startIndex 2 and endIndex 4: message 1 loads key "2" and runs
                    // step 3, message 2 caches "3" and runs step 4, and message 3 caches "4",
                    // passes endIndex and reports.
                    currentIndex++;
                    Logger.log("GenBitmapThread current state= ", currentIndex);
                    if (currentIndex <= endIndex) {
                        ImageOperation operation = steps.get(currentIndex).operation;
                        if (operation instanceof ImportOperation) {
                            ImportOperation importOperation = (ImportOperation) operation;
                            // Import steps decode with their own maxWidth and maxHeight instead of
                            // working on the incoming bitmap.
                            importOperation.decodeScaled(nativeImage, handler, importOperation.maxWidth, importOperation.maxHeight);
                        } else {
                            operation.apply(nativeImage, bitmap, handler, false);
                        }
                    } else {
                        if (resultHandlerRef != null && resultHandlerRef.get() != null) {
                            Message resultMsg = resultHandlerRef.get().obtainMessage();
                            resultMsg.what = 1;
                            resultMsg.obj = bitmap;
                            resultHandlerRef.get().sendMessage(resultMsg);
                        }
                        // Quitting ends the thread, so no later message to this handler is
                        // processed.
                        getLooper().quit();
                    }
                }
            };
            lock.notifyAll();
        }
    }
}
