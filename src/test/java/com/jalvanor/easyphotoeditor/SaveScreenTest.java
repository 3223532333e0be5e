/*
 * Exercises the save screen that the editor opens: the offered export sizes, quality, the folder
 * list and a third-party folder picker, sharing to other apps, failed saves, and going back to the
 * editor. Each test edits a picture in a real MainActivity and builds SaveActivity from the intent
 * the editor started. Small helpers press buttons, pick rows out of dialogs and recycler lists,
 * and idle or wait on the main looper so that asynchronous work finishes before each assertion.
 * Saved results are checked by decoding the files or URIs and comparing colours at a few sample
 * points.
 */
package com.jalvanor.easyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvanor.easyphotoeditor.framework.common_widget.CustomImageView;
import com.jalvanor.easyphotoeditor.save.SaveActivity;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The save screen: export sizes, quality, folders, the file picker, sharing and the way back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = SaveScreenTest.ShadowMemoryInfo.class)
public class SaveScreenTest {

    /**
     * Robolectric leaves Debug.getMemoryInfo a no-op, so every figure reads 0 and the save screen
     * would offer 0 x 0 px; these are the figures (kB) of a phone with an image app open.
     */
    @Implements(Debug.class)
    public static class ShadowMemoryInfo extends ShadowDebug {
        /**
         * Fills in fixed figures instead of zeros. 18 * 1024 kB is 18 MB, and the four figures add
         * up to 170 MB.
         */
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            info.dalvikPrivateDirty = 18 * 1024;
            info.nativePrivateDirty = 42 * 1024;
            info.otherPrivateClean = 26 * 1024;
            info.otherSharedClean = 84 * 1024;
        }
    }

    @Test
    public void savesEditedPictureAtChosenSizeQualityAndFolder() throws Exception {
        // The history count goes 1 after the import, then 2 after the crop, 3 after the tone
        // change, 4 after the filter and 5 after the sticker, which is what each wait below counts
        // on.
        MainActivity main = editor(1200, 900);
        cropToSquare(main);
        main.findViewById(R.id.btTone).performClick();
        ((SeekBar) main.findViewById(R.id.adjust_control).findViewById(R.id.seekBar)).setProgress(80);
        main.findViewById(R.id.adjust_control).findViewById(R.id.bt_done).performClick();
        waitForSteps(3);
        filterMono(main);
        main.findViewById(R.id.btDecoration).performClick();
        main.findViewById(R.id.btSticker).performClick();
        idle();
        // Taps the first sticker in the visible sticker list.
        tapRow(shown((ViewGroup) main.findViewById(R.id.viewPagerDetail), RecyclerView.class), 0);
        // The sticker's panel goes back to the main bar, which deselects it and shows Done.
        main.findViewById(R.id.overlay_control).findViewById(R.id.btBack).performClick();
        main.findViewById(R.id.overlay_control).findViewById(R.id.btDone).performClick();
        waitForSteps(5);
        // Copied now so that it can be compared with the saved file later.
        Bitmap edited = shownPicture(main);

        SaveActivity save = openSaveScreen(main);
        Bitmap preview = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.imageViewPreview)).getDrawable()).getBitmap();
        assertEquals(preview.getWidth(), preview.getHeight());
        assertNotNull(((ImageView) save.findViewById(R.id.imageViewBackground)).getDrawable());
        // The 1200 x 900 picture cropped to 1:1 is 900 x 900, so full size is offered together
        // with one smaller choice.
        assertEquals(Arrays.asList("Full size\n(900 x 900 px)", "Small\n(800 x 800 px)"), listed(save, R.id.btSize));

        choose(save, R.id.btQuality, "Low (60)");
        choose(save, R.id.btSize, "Small");
        chooseSaveTo(save, "Documents");
        // Open File from the success dialog starts a viewer on the saved file. Its data URI is
        // decoded below.
        File saved = pressSave(save, R.id.btOpenFile);

        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), saved.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(13, firstLuminanceQuantizer(saved)); // libjpeg's table at quality 60
        // Small means 800 x 800, and the colour check below tolerates JPEG loss and the scaling.
        Bitmap picture = decode(save, shadowOf(save).getNextStartedActivity().getData()); // as Open shows it
        assertEquals(800, picture.getWidth());
        assertEquals(800, picture.getHeight());
        assertLooksLike(edited, picture);
    }

    @Test
    public void sharingHandsTheSavedPictureToEachApp() throws Exception {
        // No size is chosen here, so the shared picture keeps the full 1200 x 900 of the untouched
        // import.
        SaveActivity save = openSaveScreen(editor(1200, 900));
        int[] buttons = {R.id.btMore, R.id.btInstagram, R.id.btPinterest, R.id.btFacebook};
        // More targets no package, so the chooser lists every app; each other button sets its
        // app's package on the send intent.
        String[] packages = {null, "com.instagram.android", "com.pinterest", "com.facebook.katana"};
        final ShadowActivity shadow = shadowOf(save);
        for (int i = 0; i < buttons.length; i++) {
            shadow.clearNextStartedActivities();
            save.findViewById(buttons[i]).performClick();
            // Sharing saves first and starts the chooser afterwards, so the test waits for a
            // started activity instead of reading it right away.
            TestSupport.waitUntil(() -> shadow.peekNextStartedActivity() != null);
            Intent chooser = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertEquals(packages[i], send.getPackage());
            Bitmap shared = decode(save, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(1200, shared.getWidth());
            assertEquals(900, shared.getHeight());
            // Save stays enabled after each share, so the next button in the loop works on the
            // same screen.
            assertTrue(save.findViewById(R.id.btSave).isEnabled());
        }
    }

    @Test
    public void backReturnsToEditorWhichReplaysTheHistory() throws Exception {
        MainActivity main = editor(1200, 900);
        filterMono(main);
        Bitmap edited = shownPicture(main);
        SaveActivity save = openSaveScreen(main);
        // Step "1" is the filter's result. The picture shown after going back therefore has to
        // come from replaying the history.
        assertNull(PEApp.dataStore.getBitmap("1")); // the save screen let the edited picture go

        save.findViewById(R.id.btBack).performClick();
        assertTrue(save.isFinishing());
        Intent back = shadowOf(save).getNextStartedActivity();
        assertEquals(MainActivity.INTENT_ACTION_BACK_FROM_SAVE_ACTIVITY, back.getAction());
        // The back intent carries a stamp taken less than 1 s earlier, well inside the editor's
        // window.
        assertTrue(System.currentTimeMillis() - back.getLongExtra(MainActivity.INTENT_EXTRA_TIME, 0) < 1000);
        // Builds the editor only up to resume and leaves out visible(), so that the stamp can be
        // renewed before the image view attaches.
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class, back)
                .create().start().postCreate(null).resume();
        // Robolectric takes about the app's 2 s window to build the editor, where a phone takes
        // a frame or two, so the stamp is renewed just before the image view attaches.
        editor.get().getIntent().putExtra(MainActivity.INTENT_EXTRA_TIME, System.currentTimeMillis());
        final MainActivity again = editor.visible().get();
        // The picture appears asynchronously once the history has been replayed.
        TestSupport.waitUntil(() -> ((CustomImageView) again.findViewById(R.id.customImageView)).getBitmap() != null);
        assertLooksLike(edited, shownPicture(again));
    }

    @Test
    public void sizeOptionsFollowTextureLimitAndCurrentCrop() throws Exception {
        // 2400 x 1200 fits memory but not the 2048 px texture; a crop that was undone does not count
        MainActivity main = editor(2400, 1200);
        cropToSquare(main);
        main.findViewById(R.id.btUndo).performClick();
        TestSupport.waitForIdle(main);
        assertEquals(Arrays.asList("Large\n(2048 x 1024 px)", "Medium\n(1280 x 640 px)", "Small\n(800 x 400 px)"),
                listed(openSaveScreen(main), R.id.btSize));

        main = editor(2400, 1200);
        cropToSquare(main);
        // With the crop kept, the square picture gets a square list.
        assertEquals(Arrays.asList("Largest possible\n(1024 x 1024 px)", "Small\n(800 x 800 px)"),
                listed(openSaveScreen(main), R.id.btSize));
    }

    @Test
    public void saveToFoldersAndTheFolderPickedWithThePicker() throws Exception {
        SaveActivity save = openSaveScreen(editor(1200, 900));
        TextView saveTo = save.findViewById(R.id.tvSavePathValue);
        chooseSaveTo(save, "Download");
        assertEquals("Download", saveTo.getText().toString());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                pressSave(save, R.id.btClose).getParentFile());

        // The picker starts in the custom folder, where the user goes into Holidays and presses OK
        File holidays = new File(StoragePaths.appDir, "Holidays");
        // mkdirs returns false if the folder already exists, so this also shows that it is new.
        assertTrue(holidays.mkdirs());
        chooseSaveTo(save, "Select a folder…");
        ShadowActivity.IntentForResult request = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(111, request.requestCode);
        final Activity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        // Retried until the picker's list is laid out: shown can return null and clickRow returns
        // false until a row shows "Holidays".
        TestSupport.waitUntil(() -> clickRow(shown((ViewGroup) picker.findViewById(android.R.id.content), RecyclerView.class), "Holidays"));
        final TextView pickerFolder = picker.findViewById(com.nononsenseapps.filepicker.R.id.nnf_current_dir);
        // Waits until the picker has moved into the folder before pressing OK, so that OK returns
        // Holidays and not its parent.
        TestSupport.waitUntil(() -> pickerFolder.getText().toString().endsWith("/Holidays"));
        picker.findViewById(com.nononsenseapps.filepicker.R.id.nnf_button_ok).performClick();
        // Hands the picker's result back to the save screen under the same request.
        shadowOf(save).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The save screen shows the canonical path, so the expected value is made canonical too.
        assertEquals(holidays.getCanonicalPath(), saveTo.getText().toString());
        assertEquals(holidays.getCanonicalFile(), pressSave(save, R.id.btClose).getParentFile());

        // A cancelled picker keeps the folder; a folder that is now a file, and one that cannot be
        // made again (its parent is now a file), fail with a toast
        chooseSaveTo(save, "Select a folder…");
        // A cancelled result with no data leaves the chosen folder as it was.
        shadowOf(save).receiveResult(shadowOf(save).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(holidays.getCanonicalPath(), saveTo.getText().toString());
        // Empties the folder so that delete can remove it in the next step.
        for (File file : holidays.listFiles()) {
            assertTrue(file.delete());
        }
        // The chosen path is now a plain file, so saving into it has to fail.
        assertTrue(holidays.delete() && holidays.createNewFile());
        assertSaveFails(save);
        // Holidays is gone and its parent is now a file, so the folder cannot be made again and
        // saving fails again.
        assertTrue(holidays.delete() && holidays.getParentFile().delete() && holidays.getParentFile().createNewFile());
        assertSaveFails(save);
        // The failed save did not bring the folder back.
        assertFalse(holidays.exists());
    }

    /** Presses Save, which fails with a toast, shows no saved file and gives the screen back. */
    private static void assertSaveFails(SaveActivity save) {
        // Counts the toasts first so that the wait below looks for a new toast and not an old one.
        int toasts = ShadowToast.shownToastCount();
        save.findViewById(R.id.btSave).performClick();
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Can not access to file system. Save image failed!", ShadowToast.getTextOfLatestToast());
        // After the failure no dialog stays open, the progress view is hidden and Save can be
        // pressed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(save.findViewById(R.id.progress_container).isShown());
        assertTrue(save.findViewById(R.id.btSave).isEnabled());
    }

    /**
     * Opens a fresh upright picture split into colour quarters; the history then holds one step.
     */
    private static MainActivity editor(int width, int height) throws Exception {
        MainActivity main = TestSupport.startEditor().get();
        TestSupport.openPicture(main, TestSupport.writeJpeg(TestSupport.quarters(width, height), "photo.jpg",
                ExifInterface.ORIENTATION_NORMAL));
        return main;
    }

    /** Crop tool: ratio 1:1, Done. */
    private static void cropToSquare(MainActivity main) {
        // Takes the current count so that the wait works whatever step the crop follows.
        int steps = TestSupport.history().getStepCount();
        main.findViewById(R.id.btAdjust).performClick();
        main.findViewById(R.id.adjust_ratio_container).performClick();
        idle();
        // Row 2 of the visible ratio list.
        tapRow(shown((ViewGroup) main.findViewById(R.id.crop_control), RecyclerView.class), 2); // 1:1
        main.findViewById(R.id.adjust_done).performClick();
        waitForSteps(steps + 1);
    }

    /** Filter tool: the first filter (mono), Done. */
    private static void filterMono(MainActivity main) {
        int steps = TestSupport.history().getStepCount();
        main.findViewById(R.id.btFilters).performClick();
        idle();
        tapRow((ViewGroup) main.findViewById(R.id.filter_control).findViewById(R.id.recyclerView), 0);
        main.findViewById(R.id.filter_control).findViewById(R.id.bt_done).performClick();
        waitForSteps(steps + 1);
    }

    private static Bitmap shownPicture(MainActivity main) {
        // A copy, so that later changes to the view's bitmap leave the reference picture as it is.
        return ((CustomImageView) main.findViewById(R.id.customImageView)).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * The editor's Save starts SaveActivity, which is built here from that started intent.
     */
    private static SaveActivity openSaveScreen(MainActivity main) {
        main.findViewById(R.id.btSave).performClick();
        final SaveActivity save = Robolectric.buildActivity(SaveActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The size value is filled in once the save screen has prepared its picture, so the test
        // waits for that text.
        TestSupport.waitUntil(() -> ((TextView) save.findViewById(R.id.tvSizeValue)).length() > 0);
        return save;
    }

    /** The rows of the settings dialog behind the button. */
    private static List<String> listed(SaveActivity save, int buttonId) {
        // The list of the dialog that the button opens.
        AdapterView<?> list = settingsList(save, buttonId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i).toString());
        }
        // Dismissed so that the next dialog is again the latest one.
        ShadowDialog.getLatestDialog().dismiss();
        return rows;
    }

    /**
     * Clicks the first row whose text starts with rowStart, for example "Small" matching
     * "Small\n(800 x 800 px)". Fails if no row matches.
     */
    private static void choose(SaveActivity save, int buttonId, String rowStart) {
        AdapterView<?> list = settingsList(save, buttonId);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(rowStart)) {
                // The child at i is passed as the row view, which assumes every row is laid out as
                // a child.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + rowStart);
    }

    private static AdapterView<?> settingsList(SaveActivity save, int buttonId) {
        save.findViewById(buttonId).performClick();
        idle();
        // Idling first lets the dialog show before it is looked up as the latest one.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Opens the folder list and clicks the row with exactly that title; it fails if the row is not
     * shown.
     */
    private static void chooseSaveTo(SaveActivity save, String title) {
        save.findViewById(R.id.btSavePath).performClick();
        idle();
        assertTrue(clickRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), title));
    }

    /** Clicks the row of the list whose text is the title; false when no row shows it yet. */
    private static boolean clickRow(RecyclerView list, String title) {
        // A null list counts as no match. Only rows that are laid out as children are compared.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.text1);
            if (text.getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
                return true;
            }
        }
        return false;
    }

    /** Presses Save, reads the path from the success dialog and leaves it by the given button. */
    private static File pressSave(SaveActivity save, int dialogButton) {
        save.findViewById(R.id.btSave).performClick();
        // The save finishes only after the click returns, so the test waits until the success
        // dialog shows its path view.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvFilePath) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the absolute path of the written file.
        File saved = new File(((TextView) dialog.findViewById(R.id.tvFilePath)).getText().toString());
        dialog.findViewById(dialogButton).performClick();
        // Checks that the file really exists, whichever button closed the dialog.
        assertTrue(saved.isFile());
        return saved;
    }

    /**
     * Goes through the content resolver, so both file and content URIs can be read.
     */
    private static Bitmap decode(Activity activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The first entry of the first quantization table (DQT) of a baseline JPEG. */
    private static int firstLuminanceQuantizer(File jpeg) throws Exception {
        try (InputStream in = new FileInputStream(jpeg)) {
            byte[] bytes = new byte[(int) jpeg.length()];
            // Reads the whole file in one call and asserts that every byte arrived.
            assertEquals(bytes.length, in.read(bytes));
            // A DQT segment is the marker 0xFF 0xDB, then two length bytes, then one byte of
            // precision and table number. The first table value therefore sits at i + 5, and the
            // loop bound keeps that index inside the array.
            for (int i = 0; i + 5 < bytes.length; i++) {
                if ((bytes[i] & 0xff) == 0xff && (bytes[i + 1] & 0xff) == 0xdb) {
                    return bytes[i + 5] & 0xff;
                }
            }
        }
        throw new AssertionError("no DQT");
    }

    /** Same colours, within JPEG's loss, at the quarters' middles and at the centre. */
    private static void assertLooksLike(Bitmap expected, Bitmap actual) {
        // Points are fractions of each bitmap's size, so pictures of different sizes can be
        // compared. At 0.25 of an 800 px width, for example, x is 200.
        float[][] points = {{0.25f, 0.25f}, {0.75f, 0.25f}, {0.25f, 0.75f}, {0.75f, 0.75f}, {0.5f, 0.5f}};
        for (float[] p : points) {
            int e = expected.getPixel((int) (p[0] * expected.getWidth()), (int) (p[1] * expected.getHeight()));
            int a = actual.getPixel((int) (p[0] * actual.getWidth()), (int) (p[1] * actual.getHeight()));
            String where = Arrays.toString(p) + " " + Integer.toHexString(e) + " vs " + Integer.toHexString(a);
            // Each channel may differ by at most 15 out of 255 to allow for JPEG loss and scaling.
            assertTrue(where, Math.abs(Color.red(e) - Color.red(a)) < 16);
            assertTrue(where, Math.abs(Color.green(e) - Color.green(a)) < 16);
            assertTrue(where, Math.abs(Color.blue(e) - Color.blue(a)) < 16);
        }
    }

    /**
     * Idles before the tap so the rows exist, and after it so that the click's effects have run.
     */
    private static void tapRow(ViewGroup list, int index) {
        idle();
        list.getChildAt(index).performClick();
        idle();
    }

    /** The first shown view of the type under the root. */
    private static <T extends View> T shown(ViewGroup root, Class<T> type) {
        // Searches depth-first in child order and returns the first visible match, or null if
        // there is none.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // isShown also requires every ancestor to be visible, which skips hidden pages and
            // panels.
            if (type.isInstance(child) && child.isShown()) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = shown((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for an exact count, so an extra or missing step keeps waiting.
     */
    private static void waitForSteps(final int count) {
        TestSupport.waitUntil(() -> TestSupport.history().getStepCount() == count);
    }

    private static void idle() {
        // Runs all tasks queued on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
