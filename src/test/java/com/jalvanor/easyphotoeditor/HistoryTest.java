/*
 * Checks the edit history through MainActivity: undo and redo of a turn and a tone step,
 * rebuilding an evicted step, when the back button asks before leaving, ImageNative's crop and
 * blend on quads of corners, and the bitmap cache's disk copy. Pictures are TestSupport quarters
 * of red, green, blue and yellow, compared as quarterColours strings read top-left, top-right,
 * bottom-left, bottom-right; rotateRight and press drive the tools and wait between steps.
 */
package com.jalvanor.easyphotoeditor;

import static com.jalvanor.easyphotoeditor.TestSupport.quarterColours;
import static com.jalvanor.easyphotoeditor.TestSupport.shownBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.SeekBar;

import com.jalvanor.easyphotoeditor.framework.common_widget.CustomImageView;
import com.jalvanor.easyphotoeditor.framework.crop.TransformImageView;
import com.jalvanor.easyphotoeditor.framework.data.cache.BitmapCache;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static MainActivity openEditor() throws Exception {
        MainActivity activity = TestSupport.startEditor().get();
        // 80x40, wider than tall, so the quarter turn makes it 40x80.
        File file = TestSupport.writeJpeg(TestSupport.quarters(80, 40), "wide.jpg", ExifInterface.ORIENTATION_NORMAL);
        TestSupport.openPicture(activity, file);
        return activity;
    }

    /** Crop tool: +90° and OK, once the crop frame is up and the turn has ended. */
    private static void rotateRight(MainActivity activity) {
        activity.findViewById(R.id.btAdjust).performClick();
        CustomImageView imageView = activity.findViewById(R.id.customImageView);
        final View frame = imageView.getCropOverlayView();
        final TransformImageView image = imageView.getImageView();
        TestSupport.waitUntil(() -> frame.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.rotate_button_right).performClick();
        // Done is pressed only once the animated turn is within 0.01 of 90 degrees.
        TestSupport.waitUntil(() -> Math.abs(image.imageState.getRotation() - 90) < 0.01f);
        activity.findViewById(R.id.adjust_done).performClick();
    }

    private static void assertButtons(MainActivity activity, boolean undo, boolean redo) {
        // The messages name the button when a check fails.
        assertEquals("undo", undo, activity.findViewById(R.id.btUndo).isEnabled());
        assertEquals("redo", redo, activity.findViewById(R.id.btRedo).isEnabled());
    }

    private static void press(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Waits after every press so the next check sees the tool's result.
        TestSupport.waitForIdle(activity);
    }

    @Test
    public void undoAndRedoShowEachStepAndReplayAnEvictedOne() throws Exception {
        final MainActivity activity = openEditor();
        // Kept for identity checks: undo must show the very same bitmap objects.
        Bitmap imported = shownBitmap(activity);

        rotateRight(activity);
        Bitmap turned = shownBitmap(activity);
        // Clockwise quarter turn of RGBY: bottom-left B to the top-left, R to the top-right, Y to
        // the bottom-left, G to the bottom-right.
        assertEquals("BRYG", quarterColours(turned));
        press(activity, R.id.btTone);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(90);
        press(activity, R.id.bt_done);
        Bitmap toned = shownBitmap(activity);
        assertEquals(3, TestSupport.history().getStepCount());
        // (10,20) lies in the blue top-left quarter of the 40x80 turned picture, so red above 64
        // comes from the tone step.
        assertTrue("brighter", Color.red(toned.getPixel(10, 20)) > 64);
        // At the newest of three steps: undo on, redo off.
        assertButtons(activity, true, false);

        press(activity, R.id.btUndo);
        // Undo shows the cached bitmap of the turned step itself.
        assertSame(turned, shownBitmap(activity));
        assertButtons(activity, true, true);
        press(activity, R.id.btUndo);
        assertSame(imported, shownBitmap(activity));
        // At the import there is nothing left to undo.
        assertButtons(activity, false, true);
        // Only that step is on screen: above the wide picture no view left from the tone tool shows.
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // A quarter of the way down the screen, above the wide picture, only the image view's
        // background colour may show.
        assertEquals(ContextCompat.getColor(activity, R.color.imageViewBackground), screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 4));

        // The turned step leaves memory; redo rebuilds it from the import by replaying the crop.
        PEApp.dataStore.removeBitmap("1");
        press(activity, R.id.btRedo);
        // The replay runs in the background, so wait until a new bitmap replaces the import.
        TestSupport.waitUntil(() -> shownBitmap(activity) != imported);
        Bitmap replayed = shownBitmap(activity);
        // A rebuilt bitmap, not the evicted one, yet with the same size and colours.
        assertNotSame(turned, replayed);
        assertEquals(turned.getWidth(), replayed.getWidth());
        assertEquals(turned.getHeight(), replayed.getHeight());
        assertEquals("BRYG", quarterColours(replayed));
        // Redo stays on because the tone step is still ahead.
        assertButtons(activity, true, true);
    }

    @Test
    public void backLeavesToolThenAsksOnlyWhenThereAreEdits() throws Exception {
        MainActivity activity = openEditor();
        press(activity, R.id.btAdjust);
        // The first back only leaves the crop tool, with no dialog.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main_control).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.crop_control).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        // With no edits, the second back finishes the activity without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        MainActivity edited = openEditor();
        rotateRight(edited);
        // With a step recorded, back asks first and the activity keeps running.
        edited.onBackPressed();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(edited.isFinishing());
        // Confirming lets the activity finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(edited::isFinishing);
    }

    /** A 40x20 picture of coloured quarters cut and pasted by quads, as the crop and overlay steps do. */
    @Test
    public void nativeCropAndBlendPlacePixelsByTheirCorners() {
        ImageNative imageNative = new ImageNative();
        Bitmap source = TestSupport.quarters(40, 20);

        // Corners are x,y pairs in 0..1 of the source, taken as the output's top-left, top-right,
        // bottom-right and bottom-left; this quad is the all-green top-right quarter, cut to
        // 10x10.
        Bitmap topRight = imageNative.cropBitmap(source, new float[]{0.5f, 0, 1, 0, 1, 0.5f, 0.5f, 0.5f}, 10, 10, false);
        assertEquals("GGGG", quarterColours(topRight));
        // With false the source is kept.
        assertFalse(source.isRecycled());
        // The output's top-left comes from the source's bottom-left (0,1), top-right from
        // top-left, bottom-right from top-right, bottom-left from bottom-right: a clockwise turn
        // into 20x40, so BRYG.
        Bitmap turned = imageNative.cropBitmap(source, new float[]{0, 1, 0, 0, 1, 0, 1, 1}, 20, 40, true);
        assertEquals(20, turned.getWidth());
        assertEquals("BRYG", quarterColours(turned));
        // With true the source is recycled.
        assertTrue(source.isRecycled());

        Bitmap base = TestSupport.quarters(40, 40);
        Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // Blend corners span -1 to 1 over the base with y downward; (0,-1) to (1,0) is its
        // top-right quarter, which the white square covers.
        assertEquals("RWBY", quarterColours(imageNative.blendBitmap(base, white, new float[]{0, -1, 1, -1, 1, 0, 0, 0}, false)));
        // With false the base itself is left unchanged.
        assertEquals("RGBY", quarterColours(base));
        Bitmap overlay = TestSupport.quarters(4, 4);
        // The overlay's top-left goes to the base's top-right, top-right to bottom-right and so on
        // round, so its RGBY lands turned a quarter clockwise over the whole base: BRYG.
        assertEquals("BRYG", quarterColours(imageNative.blendBitmap(base, overlay, new float[]{1, -1, 1, 1, -1, 1, -1, -1}, true)));
        // With true the base is recycled but the overlay is not.
        assertTrue(base.isRecycled());
        assertFalse(overlay.isRecycled());
    }

    /** The app's cache: removing a bitmap drops only its memory copy, which a load reads back from disk. */
    @Test
    public void cacheRemoveKeepsTheDiskCopyForLoad() {
        // A cache used as soon as it is made waits for its disk level to open.
        BitmapCache fresh = new BitmapCache(PEApp.appContext);
        Bitmap first = TestSupport.quarters(8, 8);
        fresh.putBitmap("first", first);
        // The memory level hands back the same object.
        assertSame(first, fresh.getBitmap("first"));

        final boolean[] open = {false};
        // The test waits until the data store's loaded listener fires before using the store.
        PEApp.dataStore.setOnBitmapLoadedListener(bitmap -> open[0] = true);
        TestSupport.waitUntil(() -> open[0]);
        Bitmap bitmap = TestSupport.quarters(8, 8);
        PEApp.dataStore.putBitmap("step", bitmap);
        assertSame(bitmap, PEApp.dataStore.getBitmap("step"));

        PEApp.dataStore.removeBitmap("step");
        // After removal the memory level has no copy.
        assertNull(PEApp.dataStore.getBitmap("step"));
        final Bitmap[] loaded = new Bitmap[1];
        PEApp.dataStore.loadBitmapAsync("step", result -> loaded[0] = result);
        TestSupport.waitUntil(() -> loaded[0] != null);
        // The disk copy loads back with equal pixels.
        assertTrue(bitmap.sameAs(loaded[0]));
    }
}
