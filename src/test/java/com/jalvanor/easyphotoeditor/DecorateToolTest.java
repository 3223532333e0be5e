/*
 * Drives the decorate tool of MainActivity under Robolectric on a 400x300 picture of four coloured
 * quarters. Touches go through the window's callback at view-local points, and the main looper is
 * idled after each tap so posted work is done before the next check. The tests place a sticker,
 * text and a stroke, then check where Done blends them into the picture by mapping view points
 * through the inverse of the image matrix, and check the history step, the delete gesture, the
 * draw panel's undo and redo, and the colour picker dialog. Helpers find views by type or by the
 * pager page in view.
 */
package com.jalvanor.easyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvanor.easyphotoeditor.framework.common_widget.CustomImageView;
import com.jalvanor.easyphotoeditor.framework.data.EditHistory;
import com.jalvanor.easyphotoeditor.framework.data.operations.OverlayOperation;
import com.jalvanor.easyphotoeditor.framework.overlay.OverlayView;
import com.jalvanor.easyphotoeditor.framework.overlay.TextOverlayItem;
import com.jalvanor.easyphotoeditor.framework.overlay.color_list.ColorSelectView;
import com.jalvanor.easyphotoeditor.framework.overlay.color_picker.ColorChooseView;
import com.jalvanor.easyphotoeditor.framework.overlay.draw.DrawControlView;
import com.jalvanor.easyphotoeditor.framework.overlay.draw.TextureGridView;
import com.jalvanor.easyphotoeditor.framework.overlay.text.TextFormatView;
import com.jalvanor.easyphotoeditor.framework.overlay.text.TextStyleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The decorate tool (Decorate on the main bar): stickers, text and drawings placed over the picture
 * and blended into it on Done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DecorateToolTest {

    /**
     * The colour the text's letters are expected to show after the fill picks; insideOf looks for
     * it in the rendered overlay.
     */
    private static final int PURPLE = 0xffa703d0;
    /**
     * The colour a stroke takes when no colour has been chosen; both tests that draw expect it.
     */
    private static final int PEN_GREEN = 0xff8bc34a;

    /**
     * Set by openDecorate at the start of each test; bar is the tool's control panel whose buttons
     * each step presses.
     */
    private MainActivity activity;
    private CustomImageView imageView;
    private OverlayView overlay;
    private View bar;

    @Test
    public void stickerTextAndStrokeAreBlendedWhereTheyWerePlacedAsAReplayableStep() throws Exception {
        openDecorate();
        click(bar, R.id.btSticker);
        RecyclerView tabs = activity.findViewById(R.id.recyclerViewCategory);
        // Second category tab; its stickers are on the ViewPager page now in view.
        tabs.getChildAt(1).performClick();
        final RecyclerView stickers = shownGrid(activity.findViewById(R.id.viewPagerDetail));
        // Sticker images arrive after the grid shows, so the tap waits until the first cell has a
        // drawable.
        TestSupport.waitUntil(() -> ((ImageView) stickers.getChildAt(0)).getDrawable() != null);
        stickers.getChildAt(0).performClick();
        // New items start at the middle of the picture.
        float[] corners = overlay.getCornerPoints();
        // Corner points come as x,y pairs; x of the first two corners and y of the first and third
        // give the item's middle.
        float middleX = (corners[0] + corners[2]) / 2;
        float middleY = (corners[1] + corners[5]) / 2;
        // A straight sideways drag moves it as well as a slanted one.
        drag(activity.getWindow(), overlay, middleX, middleY, middleX - 50, middleY);
        // Corner 0's x moved by the full 50 px of the drag, within half a pixel.
        assertEquals(corners[0] - 50, overlay.getCornerPoints()[0], 0.5f);
        // Leaves the sticker's middle at (90,300), the point checked on the blended picture later.
        drag(activity.getWindow(), overlay, middleX - 50, middleY, 90, 300);
        click(bar, R.id.btBack);

        click(bar, R.id.btText);
        long time = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each lifted 30 ms after its press, on the text item that btText
        // put in the middle.
        for (int i = 0; i < 2; i++) {
            send(activity.getWindow(), overlay, MotionEvent.ACTION_DOWN, middleX, middleY, time + 100 * i, time + 100 * i);
            send(activity.getWindow(), overlay, MotionEvent.ACTION_UP, middleX, middleY, time + 100 * i, time + 100 * i + 30);
        }
        idle();
        // The latest dialog is the text input opened by the taps.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputText)).setText("Hi");
        ((android.app.AlertDialog) input).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(bar, R.id.btFormat);
        // Reached by type because its buttons share ids such as btBack with the bar and the style
        // panel.
        click(find(bar, TextFormatView.class), R.id.btBold);
        click(find(bar, TextFormatView.class), R.id.btBack);
        click(bar, R.id.btStyle);
        View style = find(bar, TextStyleView.class);
        RecyclerView fills = shownGrid(style.findViewById(R.id.viewPager));
        // A second tap before the grid is laid out again is taken too.
        fills.getChildAt(3).performClick();
        fills.getChildAt(7).performClick();
        // Index 1, since the sticker added first is index 0.
        TextOverlayItem text = (TextOverlayItem) overlay.getOverlayObjectList().get(1);
        assertEquals("Hi", text.getText());
        assertTrue(text.isBold());
        click(style, R.id.btBack);
        click(bar, R.id.btBack);

        click(bar, R.id.btDraw);
        // The stroke runs from (220,320) to (330,340), so its middle (275,330) is checked for
        // PEN_GREEN later.
        drag(activity.getWindow(), imageView.getDrawCanvasView(), 220, 320, 330, 340);
        click(find(bar, DrawControlView.class), R.id.btDone);
        click(bar, R.id.btBack);

        // What the overlay shows at each place must land on the same place of the picture.
        Bitmap layer = TestSupport.render(overlay);
        Matrix toPicture = new Matrix();
        // Inverting the matrix that draws the picture turns a view point into the picture pixel
        // beneath it.
        imageView.getImageView().imageState.getMatrix().invert(toPicture);
        click(bar, R.id.btDone);
        Bitmap picture = imageView.getBitmap();
        // A pixel of the sticker drawable itself, expected at the point the sticker was dragged
        // to.
        int sticker = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_typo_1).getPixel(32, 32);
        assertColor(sticker, pixelAt(picture, toPicture, 90, 300));
        assertColor(PEN_GREEN, pixelAt(picture, toPicture, 275, 330));
        // The first purple pixel whose neighbours two pixels away are purple too, so it lies
        // inside a letter and not on a blended edge.
        int[] glyph = insideOf(layer, PURPLE);
        assertColor(PURPLE, pixelAt(picture, toPicture, glyph[0], glyph[1]));
        // A point away from all three items keeps the picture's own colour.
        assertColor(Color.GREEN, pixelAt(picture, toPicture, 300, 130));

        EditHistory history = TestSupport.history();
        // The import plus one step holding all three items.
        assertEquals(2, history.getStepCount());
        assertTrue(TestSupport.steps().get(1).getOperation() instanceof OverlayOperation);
        // Undo, drop the cached bitmaps as leaving the editor does, then Redo replays the step
        // with the overlay read back from disk.
        activity.findViewById(R.id.btUndo).performClick();
        // Bitmaps are compared by identity, so the wait ends when undo puts a different bitmap on
        // screen.
        TestSupport.waitUntil(() -> imageView.getBitmap() != picture);
        final Bitmap original = imageView.getBitmap();
        // Leaves only the disk copies, so Redo cannot take the blended bitmap from memory.
        history.clearCaches();
        activity.findViewById(R.id.btRedo).performClick();
        TestSupport.waitUntil(() -> imageView.getBitmap() != original);
        // sameAs compares pixels: the replayed step must equal the first blend exactly.
        assertTrue(picture.sameAs(imageView.getBitmap()));
    }

    @Test
    public void deleteHandleRemovesTheItemOnlyWhenReleasedOnIt() throws Exception {
        openDecorate();
        click(bar, R.id.btText);
        // The text item is the only item; presses land on its corner 0.
        float[] corners = overlay.getCornerPoints();
        long time = SystemClock.uptimeMillis();
        send(activity.getWindow(), overlay, MotionEvent.ACTION_DOWN, corners[0], corners[1], time, time);
        // Released 100 px away in x and y, so the item must survive.
        send(activity.getWindow(), overlay, MotionEvent.ACTION_UP, corners[0] + 100, corners[1] + 100, time, time + 50);
        idle();
        assertEquals(1, overlay.getOverlayObjectList().size());

        // A new gesture 1000 ms later, pressed and released on corner 0, which removes the item.
        send(activity.getWindow(), overlay, MotionEvent.ACTION_DOWN, corners[0], corners[1], time + 1000, time + 1000);
        send(activity.getWindow(), overlay, MotionEvent.ACTION_UP, corners[0], corners[1], time + 1000, time + 1050);
        idle();
        assertTrue(overlay.getOverlayObjectList().isEmpty());
        // With the last item gone, the bar returns to its main controls.
        assertTrue(bar.findViewById(R.id.mainControl).isShown());

        click(bar, R.id.btDone);
        // Done with an empty overlay adds no step.
        assertEquals(1, TestSupport.history().getStepCount());
    }

    @Test
    public void drawPanelUndoAndRedoFollowTheStrokes() throws Exception {
        openDecorate();
        click(bar, R.id.btDraw);
        View canvas = imageView.getDrawCanvasView();
        View draw = find(bar, DrawControlView.class);
        View undo = draw.findViewById(R.id.btUndo);
        View redo = draw.findViewById(R.id.btRedo);
        // Nothing drawn yet, so nothing to undo.
        assertFalse(undo.isEnabled());
        drag(activity.getWindow(), canvas, 60, 150, 150, 170);
        drag(activity.getWindow(), canvas, 200, 300, 300, 320);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Undo goes back to the pen, and so do its buttons.
        click(draw, R.id.btEraser);
        click(draw, R.id.btUndo);
        assertTrue(draw.findViewById(R.id.btPen).isSelected());
        assertFalse(draw.findViewById(R.id.btEraser).isSelected());
        // (105,160) is the middle of the first stroke from (60,150) to (150,170) and stays drawn;
        // (250,310), the middle of the second, is transparent after undo.
        assertColor(PEN_GREEN, TestSupport.render(canvas).getPixel(105, 160));
        assertEquals(0, Color.alpha(TestSupport.render(canvas).getPixel(250, 310)));
        assertTrue(redo.isEnabled());
        click(draw, R.id.btRedo);
        assertColor(PEN_GREEN, TestSupport.render(canvas).getPixel(250, 310));
        // One undo then one redo leave nothing to redo.
        assertFalse(redo.isEnabled());

        click(draw, R.id.btUndo);
        click(draw, R.id.btUndo);
        assertFalse(undo.isEnabled());
        drag(activity.getWindow(), canvas, 60, 300, 150, 320);
        // A new stroke drops the redo entries, so the undone strokes cannot return.
        assertFalse(redo.isEnabled());
        assertEquals(0, Color.alpha(TestSupport.render(canvas).getPixel(105, 160)));

        // Of two quick taps on the pen's textures, the second one stays chosen.
        click(draw, R.id.btPen);
        click(draw, R.id.tabTexture);
        RecyclerView textures = find(draw, TextureGridView.class).findViewById(R.id.recycler_view);
        // Two taps with no idle between them.
        textures.getChildAt(0).performClick();
        textures.getChildAt(1).performClick();
        idle();
        assertTrue(textures.getChildAt(1).isSelected() && !textures.getChildAt(0).isSelected());
    }

    @Test
    public void colourPickerOkReportsItsColourToTheGrid() throws Exception {
        openDecorate();
        click(bar, R.id.btText);
        click(bar, R.id.btStyle);
        // The fill colours: the palette, then the chooser that opens the picker.
        RecyclerView grid = shownGrid(find(bar, TextStyleView.class).findViewById(R.id.viewPager));
        // The only item: the text that btText added.
        TextOverlayItem text = (TextOverlayItem) overlay.getOverlayObjectList().get(0);
        int before = text.getFillColor();

        // The chooser cell, tapped to open the picker dialog.
        grid.getChildAt(11).performClick();
        // 0.95 of the wheel's width, near its right side.
        Dialog dialog = pickOnWheel(0.95f);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel leaves the fill colour as it was.
        assertEquals(before, text.getFillColor());

        grid.getChildAt(11).performClick();
        dialog = pickOnWheel(0.95f);
        // The colour in the picker's new-colour preview; since it is not white, the OK check
        // proves an actual change.
        int shown = TestSupport.render(dialog.findViewById(R.id.previewNewColor)).getPixel(20, 16);
        assertNotEquals(Color.WHITE, shown);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK gives the text that colour, turns its fill on, and shows and selects the colour in
        // the chooser cell.
        assertEquals(shown, text.getFillColor());
        assertTrue(text.isFillColorEnabled());
        View cell = grid.getChildAt(11);
        assertEquals(shown, ((ColorSelectView) cell).getColor());
        assertTrue(cell.isSelected());
    }

    /** Starts the editor on a picture of four quarters and opens the decorate tool. */
    private void openDecorate() throws Exception {
        activity = TestSupport.startEditor().get();
        // 1 is ExifInterface.ORIENTATION_NORMAL, the value the other tests pass by name.
        TestSupport.openPicture(activity, TestSupport.writeJpeg(TestSupport.quarters(400, 300), "quarters.jpg", 1));
        activity.findViewById(R.id.btDecoration).performClick();
        // Lets the decorate tool's views appear before they are looked up.
        idle();
        imageView = activity.findViewById(R.id.customImageView);
        overlay = imageView.getOverlayView();
        bar = activity.findViewById(R.id.overlay_control);
    }

    /** Touches the wheel of the open colour picker at this fraction of its width, halfway down. */
    private Dialog pickOnWheel(float across) {
        // Lets the picker dialog show before it is fetched.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View wheel = ((ColorChooseView) find(dialog.getWindow().getDecorView(), ColorChooseView.class)).findViewById(R.id.colorWheel);
        long time = SystemClock.uptimeMillis();
        // Press and release at the same point 30 ms apart make a tap; with a 200 px wheel it lands
        // at x 190.
        send(dialog.getWindow(), wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * across, wheel.getHeight() / 2f, time, time);
        send(dialog.getWindow(), wheel, MotionEvent.ACTION_UP, wheel.getWidth() * across, wheel.getHeight() / 2f, time, time + 30);
        idle();
        return dialog;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so work posted by clicks and touches is done
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The grid on the ViewPager's page now in view. */
    private static RecyclerView shownGrid(ViewPager pager) {
        // Lets the pager lay out its pages before their positions are read.
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is in view: with 360 px
            // pages and scrollX 360 that is the second page.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.recycler_view);
            }
        }
        // Fails the test when no page lines up with the scroll offset.
        throw new AssertionError("no page in view");
    }

    /**
     * Depth-first search in child order that returns the root itself when it matches, else the
     * first matching descendant, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put down on the view at (x0, y0), moved in steps to (x1, y1) and lifted. */
    private static void drag(Window window, View view, float x0, float y0, float x1, float y1) {
        long time = SystemClock.uptimeMillis();
        send(window, view, MotionEvent.ACTION_DOWN, x0, y0, time, time);
        // Four moves at quarter steps, 20 ms apart: from x 60 to 150 they pass 82.5, 105, 127.5
        // and 150.
        for (int i = 1; i <= 4; i++) {
            send(window, view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, time, time + 20 * i);
        }
        send(window, view, MotionEvent.ACTION_UP, x1, y1, time, time + 100);
        idle();
    }

    /** Sends a touch at the view's own coordinates through its window, as the screen would. */
    private static void send(Window window, View view, int action, float x, float y, long down, long time) {
        int[] at = new int[2];
        // The view's place in its window turns view-local points into window points.
        view.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(down, time, action, at[0] + x, at[1] + y, 0);
        // Dispatching through the window callback routes the touch down the whole view tree, as a
        // real touch would.
        window.getCallback().dispatchTouchEvent(event);
        // The event is recycled right after its dispatch finishes.
        event.recycle();
    }

    /** The picture's pixel under the view point (x, y). */
    private static int pixelAt(Bitmap picture, Matrix toPicture, float x, float y) {
        float[] point = {x, y};
        toPicture.mapPoints(point);
        // The mapped point is rounded to the nearest pixel: 12.4 reads pixel 12, 12.5 reads 13.
        return picture.getPixel(Math.round(point[0]), Math.round(point[1]));
    }

    /** A pixel of the colour whose neighbours two pixels away share it. */
    private static int[] insideOf(Bitmap bitmap, int color) {
        // Rows top to bottom, pixels left to right, keeping 2 px from every border so the
        // neighbours exist.
        for (int y = 2; y < bitmap.getHeight() - 2; y++) {
            for (int x = 2; x < bitmap.getWidth() - 2; x++) {
                if (bitmap.getPixel(x, y) == color && bitmap.getPixel(x - 2, y) == color && bitmap.getPixel(x + 2, y) == color
                        && bitmap.getPixel(x, y - 2) == color && bitmap.getPixel(x, y + 2) == color) {
                    return new int[]{x, y};
                }
            }
        }
        // Fails when the colour has no such area.
        throw new AssertionError("no area of " + Integer.toHexString(color));
    }

    private static void assertColor(int expected, int actual) {
        // Sum of the red, green and blue differences, alpha ignored; 9 off in each channel (27)
        // passes, 10 off (30) fails.
        int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue("expected " + Integer.toHexString(expected) + " but was " + Integer.toHexString(actual), off < 30);
    }
}
