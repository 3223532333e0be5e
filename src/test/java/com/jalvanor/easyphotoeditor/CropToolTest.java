/*
 * Drives the crop tool through MainActivity on a 400x300 JPEG of four coloured quarters, pressing
 * its buttons and sending touches straight to the CustomImageView. Each test starts from the
 * picture that openPicture loads, then checks the shown bitmap, the bounds of the crop frame and
 * of the image, and the EditHistory steps that Done records, including the replay of an evicted
 * crop step and the export size it sets. Colours are compared as TestSupport.quarterColours
 * strings, read top-left, top-right, bottom-left, bottom-right.
 */
package com.jalvanor.easyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanor.easyphotoeditor.framework.common_widget.CustomImageView;
import com.jalvanor.easyphotoeditor.framework.crop.CropOverlayView;
import com.jalvanor.easyphotoeditor.framework.crop.TransformImageView;
import com.jalvanor.easyphotoeditor.framework.data.EditHistory;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;
import com.jalvanor.easyphotoeditor.save.ExportSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** The crop tool (Crop button, mode 1) on a picture of four quarters: red, green / blue, yellow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CropToolTest {

    /**
     * Set anew before each test by openPicture; overlay is the crop frame and image the picture it
     * moves and turns, both taken from imageView.
     */
    private MainActivity activity;
    private CustomImageView imageView;
    private CropOverlayView overlay;
    private TransformImageView image;

    @Before
    public void openPicture() throws Exception {
        activity = TestSupport.startEditor().get();
        // Wider than tall, so picking 1:1 has to change the frame's shape.
        TestSupport.openPicture(activity,
                TestSupport.writeJpeg(TestSupport.quarters(400, 300), "quarters.jpg", ExifInterface.ORIENTATION_NORMAL));
        imageView = activity.findViewById(R.id.customImageView);
        overlay = imageView.getCropOverlayView();
        image = imageView.getImageView();
    }

    @Test
    public void squareTurnedMirroredCropIsShownAndReplayed() {
        openCrop();
        pickSquare();
        activity.findViewById(R.id.rotate_button_right).performClick();
        // The turn is animated, so the flip waits until the angle is within 0.001 of 90 degrees.
        TestSupport.waitUntil(() -> Math.abs(image.imageState.getRotation() - 90) < 0.001);
        press(R.id.adjust_flip_horizontal);
        press(R.id.adjust_done);
        TestSupport.waitUntil(() -> activity.findViewById(R.id.layout_main_control).isShown());

        // Mirrored left-right (green, red / yellow, blue), then turned a quarter clockwise.
        Bitmap shown = imageView.getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
        // Trace from RGBY: mirroring gives G R / Y B; a clockwise quarter turn brings the
        // bottom-left Y to the top-left, G to the top-right, B to the bottom-left and R to the
        // bottom-right, so YGBR.
        assertEquals("YGBR", TestSupport.quarterColours(shown));
        EditHistory history = TestSupport.history();
        // Two steps: the imported picture and the single step that Done added for ratio, turn and
        // flip together.
        assertEquals(2, history.getStepCount());

        final AtomicReference<Bitmap> replayed = new AtomicReference<>();
        // Dropping the current step's bitmap makes requestCurrentBitmap build it again from the
        // step before; the result arrives as msg.obj through the main-looper handler.
        history.evictCurrent();
        history.requestCurrentBitmap(new ImageNative(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replayed.set((Bitmap) msg.obj);
            }
        });
        TestSupport.waitUntil(() -> replayed.get() != null);
        // The step works its size out anew, so it may round a pixel apart from the shown crop.
        assertEquals(shown.getWidth(), replayed.get().getWidth(), 1);
        assertEquals("YGBR", TestSupport.quarterColours(replayed.get()));
        // Only a CropOperation step changes the size the picture is saved at.
        ExportSize saved = history.createSaveState(400, 300);
        // 400x300 is the imported size; the saved size must follow the replayed crop instead.
        assertEquals(replayed.get().getWidth(), saved.width);
        assertEquals(replayed.get().getHeight(), saved.height);
    }

    @Test
    public void frameTakesOnlyItsEdgesAndKeepsTheRatioInsideTheImage() {
        openCrop();
        pickSquare();
        // Copied so the later comparisons use the frame as it was before any drag.
        RectF frame = new RectF(overlay.overlayState.getBounds());

        // A drag starting well above the frame moves the image, not the frame.
        drag(frame.centerX(), frame.top - 3 * overlay.tolerance, frame.centerX() + 40, frame.top - 2 * overlay.tolerance);
        assertEquals(frame, overlay.overlayState.getBounds());

        // The next drag, on the top-left corner, pulled far out: square, within the crop area.
        drag(frame.left, frame.top, frame.left - 300, frame.top - 200);
        final RectF dragged = new RectF(overlay.overlayState.getBounds());
        assertTrue(dragged.width() > frame.width());
        assertEquals(dragged.width(), dragged.height(), 0.01);
        // Dragging the top-left corner moves it while the opposite corner, bottom-right, stays
        // where it was.
        assertEquals(frame.right, dragged.right, 0.01);
        assertEquals(frame.bottom, dragged.bottom, 0.01);
        // Even though the finger went 300 px left and 200 px up, the grown frame still fits within
        // image.cropRect.
        assertTrue(image.cropRect.contains(dragged));
        // The image is brought to cover the grown frame.
        TestSupport.waitUntil(() -> covers(image.imageState.getBounds(), dragged));
    }

    @Test
    public void flipButtonsMirrorAsLabelledAndCancelRestoresThem() {
        openCrop();
        press(R.id.adjust_flip_vertical);
        press(R.id.adjust_flip_horizontal);
        // Each button set its own flag, so both are on.
        assertTrue(image.flippedHorizontally && image.flippedVertically);
        press(R.id.adjust_cancel);
        assertFalse(image.flippedHorizontally || image.flippedVertically);
        assertTrue(activity.findViewById(R.id.layout_main_control).isShown());
        // Cancel records no step: only the import remains.
        assertEquals(1, TestSupport.history().getStepCount());

        openCrop();
        press(R.id.adjust_flip_horizontal);
        press(R.id.adjust_done);
        // A horizontal flip alone swaps left and right: RGBY becomes GRYB.
        assertEquals("GRYB", TestSupport.quarterColours(imageView.getBitmap()));
    }

    private void openCrop() {
        activity.findViewById(R.id.btAdjust).performClick();
        // The crop frame shows some time after the tap, so later steps wait for it.
        TestSupport.waitUntil(() -> overlay.getVisibility() == View.VISIBLE);
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        // The condition holds from the start, so this wait ends at its first check and adds only
        // what waitUntil runs before checking.
        TestSupport.waitUntil(() -> true);
    }

    /** Opens the ratio picker and taps 1:1, its third item. */
    private void pickSquare() {
        activity.findViewById(R.id.adjust_ratio_container).performClick();
        final RecyclerView list = find(activity.findViewById(R.id.crop_control));
        // The picker's list is laid out after the tap, so the third holder exists only once this
        // wait ends.
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
    }

    /**
     * Depth-first search in child order that returns the first RecyclerView, the view itself
     * included, or null when there is none; it reaches the ratio list inside crop_control without
     * that list's id.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** One finger pressed at (x0, y0), moved to (x1, y1) and lifted, then the animations run out. */
    private void drag(float x0, float y0, float x1, float y1) {
        // All events share one down time and come 50 ms apart, in imageView's own coordinates; the
        // single midpoint move splits the path, e.g. (100,50) to (60,30) passes through (80,40).
        long time = SystemClock.uptimeMillis();
        imageView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        TestSupport.waitUntil(() -> true);
    }

    /**
     * True when outer covers inner with half a pixel of slack on each side: outer.left 10.3
     * against inner.left 10 passes, 10.6 does not.
     */
    private static boolean covers(RectF outer, RectF inner) {
        return outer.left <= inner.left + 0.5f && outer.top <= inner.top + 0.5f
                && outer.right >= inner.right - 0.5f && outer.bottom >= inner.bottom - 0.5f;
    }
}
