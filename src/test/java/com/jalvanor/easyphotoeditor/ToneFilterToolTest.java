package com.jalvanor.easyphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalvanor.easyphotoeditor.framework.common_widget.CustomImageView;
import com.jalvanor.easyphotoeditor.framework.data.EditStep;
import com.jalvanor.easyphotoeditor.framework.data.operations.AdjustImageOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.FilterOperation;
import com.jalvanor.easyphotoeditor.framework.filter.FilterList;
import com.jalvanor.easyphotoeditor.framework.gpu_filter.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The tone tool (btTone) and the filter tool (btFilters), walked from the editor's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ToneFilterToolTest {

    // The picture: left half (200, 100, 50), right half (50, 100, 200), split at x = 80.
    private static final int X = 79, Y = 40;

    private MainActivity activity;
    private CustomImageView image;
    private Bitmap picture;
    private View tone, filters;
    private ViewGroup buttons;
    private SeekBar slider;
    private RecyclerView list;

    @Test
    public void toneJobRecordsWhatThePreviewShowsAndReplaysIt() {
        open();
        press(R.id.btTone);
        GPUImageView preview = image.getGPUImageView();
        int shownBefore = shown(preview, 40, 40);

        buttons.getChildAt(0).performClick(); // brightness up
        tap(slider, 0.9f);
        int brighter = shown(preview, 40, 40);
        assertTrue(Color.red(brighter) > Color.red(shownBefore));
        buttons.getChildAt(6).performClick(); // saturation down
        tap(slider, 0.1f);
        int shownAfter = shown(preview, 40, 40);
        assertTrue(Color.red(shownAfter) < Color.red(brighter) && Color.blue(shownAfter) > Color.blue(brighter));

        tone.findViewById(R.id.bt_done).performClick();
        Bitmap done = image.getBitmap();
        assertClose(shownAfter, done.getPixel(40, 40));
        assertEquals(2, TestSupport.history().getStepCount());
        assertTrue(last().getOperation() instanceof AdjustImageOperation);
        assertTrue(activity.findViewById(R.id.layout_main_control).isShown());
        assertEquals(activity.getColor(R.color.imageViewBackground), onScreenBesidePicture());
        // The slider moved right after Done works on the next session's values, not the step's.
        slider.setProgress(90);

        // Moving a slider in a later, cancelled session leaves the recorded step as it was.
        press(R.id.btTone);
        buttons.getChildAt(0).performClick();
        tap(slider, 0.1f);
        tone.findViewById(R.id.bt_cancel).performClick();
        assertSame(done, image.getBitmap());
        assertEquals(2, TestSupport.history().getStepCount());
        assertUndoRedoReplays(done);
    }

    @Test
    public void eachToneFilterIsNeutralAtItsMiddleAndMovesAKnownPixelAtItsEnds() {
        open();
        press(R.id.btTone);
        GPUImageView preview = image.getGPUImageView();
        // Per button, in the panel's order: the sign of the red, green and blue change at 0 and at
        // 100 (0: not looked at). The pixel is left of the split, so sharpen sees a bluer neighbour.
        int[][][] moves = {
                {{-1, -1, -1}, {1, 1, 1}},    // brightness
                {{-1, 1, 1}, {1, -1, -1}},    // contrast: towards, away from mid grey
                {{-1, 0, 1}, {1, 0, -1}},     // sharpen: towards, away from the neighbours
                {{-1, -1, -1}, {1, 1, 1}},    // exposure
                {{-1, 1, 1}, {-1, 1, 1}},     // hue: -180 and 180 both turn orange to blue-green
                {{-1, 0, 1}, {1, 0, -1}},     // white balance: cooler, warmer
                {{-1, 1, 1}, {1, -1, -1}},    // saturation: towards grey, away from it
        };
        for (int i = 0; i < moves.length; i++) {
            buttons.getChildAt(i).performClick();
            for (int end = 0; end < 2; end++) {
                slider.setProgress(end * 100);
                assertMoves("button " + i + " at " + end * 100, moves[i][end], preview.getResultBitmap().getPixel(X, Y));
            }
            slider.setProgress(50);
            assertSamePixels(picture, preview.getResultBitmap());
        }
    }

    @Test
    public void filterJobRecordsWhatThePreviewShowsAndReplaysIt() {
        open();
        press(R.id.btFilters);
        TestSupport.waitUntil(() -> list.getChildCount() > 0 && thumbnail(list, 0) != null);
        assertEquals(FilterList.filters.length, list.getAdapter().getItemCount());
        for (int i = 0; i < FilterList.filters.length; i++) {
            assertNotNull(PEApp.dataStore.getBitmap("filter_preview_" + i));
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            assertSame(PEApp.dataStore.getBitmap("filter_preview_" + list.getChildAdapterPosition(list.getChildAt(i))), thumbnail(list, i));
        }
        View preview = image.getGLImageView();
        int shownBefore = shown(preview, 40, 40);

        list.getChildAt(0).performClick(); // mono
        int full = shown(preview, 40, 40);
        assertNotEquals(shownBefore, full);
        TestSupport.waitUntil(() -> list.getChildAt(0).isSelected());
        tap(filters.findViewById(R.id.seekBar), 0.5f);
        int half = shown(preview, 40, 40);
        assertTrue(Color.red(half) > Color.red(full) && Color.red(half) < Color.red(shownBefore));

        filters.findViewById(R.id.bt_done).performClick();
        Bitmap done = image.getBitmap();
        assertClose(half, done.getPixel(40, 40));
        assertEquals(2, TestSupport.history().getStepCount());
        assertTrue(last().getOperation() instanceof FilterOperation);
        assertUndoRedoReplays(done);
    }

    @Test
    public void filterAtIntensityZeroLeavesThePicture() {
        open();
        View preview = image.getGLImageView();
        press(R.id.btFilters);
        list.getChildAt(2).performClick(); // vivid, which changes a picture again each time
        filters.findViewById(R.id.bt_done).performClick();
        Bitmap filtered = image.getBitmap();
        assertNotEquals(picture.getPixel(40, 40), filtered.getPixel(40, 40));

        // Opened again, the tool shows the new picture as it is, with no filter picked, and Done
        // records no change.
        press(R.id.btFilters);
        assertClose(filtered.getPixel(40, 40), shown(preview, 40, 40));
        assertFalse(list.getChildAt(0).isSelected());
        filters.findViewById(R.id.bt_done).performClick();
        assertSamePixels(filtered, image.getBitmap());

        // A filter picked, then its intensity taken down to 0.
        press(R.id.btFilters);
        list.getChildAt(3).performClick();
        tap(filters.findViewById(R.id.seekBar), 0f);
        assertClose(filtered.getPixel(40, 40), shown(preview, 40, 40));
        filters.findViewById(R.id.bt_done).performClick();
        assertSamePixels(filtered, image.getBitmap());
        assertEquals(4, TestSupport.history().getStepCount());
    }

    @Test
    public void filterCancelAndBackLeaveThePictureAndHistory() {
        open();
        Bitmap before = image.getBitmap();
        for (int way = 0; way < 2; way++) {
            press(R.id.btFilters);
            list.getChildAt(1).performClick();
            if (way == 0) {
                filters.findViewById(R.id.bt_cancel).performClick();
            } else {
                activity.onBackPressed();
            }
            assertSame(before, image.getBitmap());
            assertEquals(1, TestSupport.history().getStepCount());
            assertTrue(activity.findViewById(R.id.layout_main_control).isShown());
            assertEquals(activity.getColor(R.color.imageViewBackground), onScreenBesidePicture());
        }
        press(R.id.btFilters);
        assertFalse(list.getChildAt(1).isSelected());
        assertClose(before.getPixel(40, 40), shown(image.getGLImageView(), 40, 40));
    }

    private void open() {
        Bitmap halves = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.rgb(200, 100, 50));
        Canvas right = new Canvas(halves);
        right.clipRect(80, 0, 160, 80);
        right.drawColor(Color.rgb(50, 100, 200));
        activity = TestSupport.startEditor().get();
        try {
            TestSupport.openPicture(activity, TestSupport.writeJpeg(halves, "halves.jpg", ExifInterface.ORIENTATION_NORMAL));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        image = activity.findViewById(R.id.customImageView);
        picture = image.getBitmap();
        tone = activity.findViewById(R.id.adjust_control);
        buttons = tone.findViewById(R.id.toneButtonContainer);
        slider = tone.findViewById(R.id.seekBar);
        filters = activity.findViewById(R.id.filter_control);
        list = filters.findViewById(R.id.recyclerView);
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        TestSupport.waitForIdle(activity);
    }

    /** Undo shows the picture before the step; redo, with the step's bitmap gone from the cache, replays it. */
    private void assertUndoRedoReplays(final Bitmap done) {
        press(R.id.btUndo);
        TestSupport.waitUntil(() -> image.getBitmap() != done);
        assertSamePixels(picture, image.getBitmap());
        // What the editor drops when it closes: every step's bitmap but the current one.
        TestSupport.history().clearCaches();
        press(R.id.btRedo);
        TestSupport.waitUntil(() -> image.getBitmap() != picture);
        assertNotSame(done, image.getBitmap());
        assertSamePixels(done, image.getBitmap());
    }

    /** The bitmap the list's child shows; null while the thumbnails are being made. */
    private static Bitmap thumbnail(RecyclerView list, int child) {
        Drawable shown = ((ImageView) list.getChildAt(child).findViewById(R.id.filter_view_image)).getDrawable();
        return shown == null ? null : ((BitmapDrawable) shown).getBitmap();
    }

    /** A tap on the slider at the fraction of its track. */
    private static void tap(View slider, float fraction) {
        float x = slider.getPaddingLeft() + fraction * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        float y = slider.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The colour the view shows at the picture's point (x, y), the picture fitted and centred in it. */
    private int shown(View view, int x, int y) {
        float scale = Math.min((float) view.getWidth() / picture.getWidth(), (float) view.getHeight() / picture.getHeight());
        return TestSupport.render(view).getPixel(
                (int) ((view.getWidth() - picture.getWidth() * scale) / 2 + (x + 0.5f) * scale),
                (int) ((view.getHeight() - picture.getHeight() * scale) / 2 + (y + 0.5f) * scale));
    }

    /** The editor's image area at its left edge, mid-height: the shown picture's margin. */
    private int onScreenBesidePicture() {
        return TestSupport.render(image).getPixel(2, image.getHeight() / 2);
    }

    private void assertMoves(String what, int[] signs, int after) {
        int before = picture.getPixel(X, Y);
        int[] change = {Color.red(after) - Color.red(before), Color.green(after) - Color.green(before), Color.blue(after) - Color.blue(before)};
        for (int c = 0; c < 3; c++) {
            if (signs[c] != 0) {
                assertEquals(what + ", channel " + c, signs[c], Integer.signum(change[c]));
            }
        }
    }

    private static void assertSamePixels(Bitmap expected, Bitmap actual) {
        int[] want = new int[expected.getWidth() * expected.getHeight()];
        int[] got = new int[actual.getWidth() * actual.getHeight()];
        expected.getPixels(want, 0, expected.getWidth(), 0, 0, expected.getWidth(), expected.getHeight());
        actual.getPixels(got, 0, actual.getWidth(), 0, 0, actual.getWidth(), actual.getHeight());
        assertArrayEquals(want, got);
    }

    private static void assertClose(int expected, int actual) {
        int most = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(
                Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), most <= 2);
    }

    private static EditStep last() {
        List<EditStep> steps = TestSupport.steps();
        return steps.get(steps.size() - 1);
    }
}
