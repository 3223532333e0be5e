/*
 * Drives the editor under Robolectric through each way of opening a picture and checks what comes
 * out: the picture shown in the view, its size and quarter colours, how many steps the history
 * holds, and whether Undo and Redo are enabled. Pictures come from the in-app open helper, a
 * gallery intent that carries a time stamp, and the Open button with its failure and
 * storage-permission paths. The last test goes through all eight EXIF orientations, then asks the
 * history to rebuild the current picture and compares that result with what the loader showed. The
 * tests share state through TestSupport's history and PEApp.dataStore.
 */
package com.jalvanor.easyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvanor.easyphotoeditor.framework.loader.ImageLoader;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class OpenPictureTest {

    @Test
    public void openedPictureShowsUprightAsTheOnlyStep() throws Exception {
        MainActivity activity = TestSupport.startEditor().get();
        // An 80 x 40 picture tagged as turned 90 degrees has to come out as 40 x 80, so width and
        // height swap as the assertions below expect.
        File file = TestSupport.writeJpeg(TestSupport.quarters(80, 40), "turned.jpg", ExifInterface.ORIENTATION_ROTATE_90);

        TestSupport.openPicture(activity, file);

        Bitmap shown = TestSupport.shownBitmap(activity);
        assertEquals(40, shown.getWidth());
        assertEquals(80, shown.getHeight());
        assertEquals("BRYG", TestSupport.quarterColours(shown));
        // Opening a picture is the single import step, so there is nothing to undo or redo yet.
        assertEquals(1, TestSupport.history().getStepCount());
        assertFalse(activity.findViewById(R.id.btUndo).isEnabled());
        assertFalse(activity.findViewById(R.id.btRedo).isEnabled());
    }

    @Test
    public void galleryIntentOpensOnlyWithAFreshStamp() throws Exception {
        TestSupport.startEditor();
        Uri uri = Uri.fromFile(TestSupport.writeJpeg(TestSupport.quarters(40, 40), "sent.jpg", ExifInterface.ORIENTATION_NORMAL));

        // This stamp is 5 s in the past, outside the editor's window, so the intent is ignored:
        // nothing is shown and the history stays empty.
        MainActivity stale = openFromGallery(uri, System.currentTimeMillis() - 5000);
        assertNull(TestSupport.shownBitmap(stale));
        assertEquals(0, TestSupport.history().getStepCount());

        // The editor honours stamps up to 2 s either side of its check in onCreate; one second
        // ahead leaves a slow start of the activity (inflating its views) room to fit.
        MainActivity fresh = openFromGallery(uri, System.currentTimeMillis() + 1000);
        assertEquals("RGBY", TestSupport.quarterColours(TestSupport.shownBitmap(fresh)));
        assertEquals(1, TestSupport.history().getStepCount());
    }

    /**
     * Builds the intent as a gallery app would send it; setup() runs the activity through create,
     * start and resume, and waitForIdle lets the load finish before the caller asserts.
     */
    private static MainActivity openFromGallery(Uri uri, long stamp) {
        Intent intent = new Intent(MainActivity.INTENT_ACTION_OPEN_FROM_GALLERY)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.INTENT_EXTRA_GALLERY_URI, uri.toString())
                .putExtra(MainActivity.INTENT_EXTRA_TIME, stamp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.waitForIdle(activity);
        return activity;
    }

    @Test
    public void openErrorPathsTellWhyOrAskForAccessFirst() throws Exception {
        MainActivity activity = TestSupport.startEditor().get();
        // The file has a .jpg name but holds plain text, so decoding fails and the editor shows a
        // toast.
        File notAPicture = new File(activity.getExternalFilesDir(null), "notes.jpg");
        try (FileWriter writer = new FileWriter(notAPicture)) {
            writer.write("not a picture");
        }
        TestSupport.openPicture(activity, notAPicture);
        assertEquals("Can not load the image!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btOpen).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The picker result is RESULT_OK but carries an empty Intent with no data URI, so the
        // editor cannot find a picture. Neither failed load adds a history step.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.toast_cannot_retrieve_selected_image), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.history().getStepCount());

        // Without storage access Open asks for it first, and the picker follows the grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btOpen).performClick();
        // With the permission denied, the first thing Open starts is the permission request, not
        // the picker.
        assertEquals(MainActivity.REQUEST_STORAGE_READ_ACCESS_PERMISSION, shadow.getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The test grants the permission and then hands the result to the activity itself, the way
        // the system would after its dialog.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_STORAGE_READ_ACCESS_PERMISSION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Each EXIF orientation of the same stored picture: the loader's bitmap and the import
     * replayed from the history (downsampled, as the picture is larger than the screen) are upright.
     */
    @Test
    public void allEightExifOrientationsOpenAndReplayUpright() throws Exception {
        MainActivity activity = TestSupport.startEditor().get();
        // Expected quarter-colour codes, indexed by orientation minus one.
        String[] upright = {"RGBY", "GRYB", "YBGR", "BYRG", "RBGY", "BRYG", "YGBR", "GYRB"};
        final Bitmap[] replayed = new Bitmap[1];
        // Receives the bitmap that requestCurrentBitmap posts on the main looper as message.obj.
        Handler replayHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                replayed[0] = (Bitmap) message.obj;
            }
        };
        for (int orientation = 1; orientation <= 8; orientation++) {
            // Each pass writes a 600 x 300 source. Orientations 5 to 8 swap the axes, so the shown
            // picture is taller than it is wide exactly when orientation >= 5, as checked below.
            File file = TestSupport.writeJpeg(TestSupport.quarters(600, 300), "exif" + orientation + ".jpg", orientation);
            TestSupport.openPicture(activity, file);
            Bitmap shown = TestSupport.shownBitmap(activity);
            String name = "orientation " + orientation;
            assertEquals(name, upright[orientation - 1], TestSupport.quarterColours(shown));
            assertEquals(name, orientation >= 5, shown.getHeight() > shown.getWidth());
            // The source is larger than the screen, so the loader scales it down until its longest
            // side fits within the loader's maximum.
            assertTrue(name, Math.max(shown.getWidth(), shown.getHeight()) <= ImageLoader.getMaxImageSize(activity));

            // Drops the data store's bitmap under "0" before asking the history, so the check
            // below sees a replay of the import rather than a kept bitmap.
            PEApp.dataStore.removeBitmap("0");
            // Cleared so that the wait below cannot pass on the previous orientation's bitmap.
            replayed[0] = null;
            TestSupport.history().requestCurrentBitmap(new ImageNative(), replayHandler);
            TestSupport.waitUntil(() -> replayed[0] != null);
            assertEquals(name, upright[orientation - 1], TestSupport.quarterColours(replayed[0]));
            // The replayed import must be downsampled to the same size as the loader's picture.
            assertEquals(name, shown.getWidth(), replayed[0].getWidth());
            assertEquals(name, shown.getHeight(), replayed[0].getHeight());
        }
    }
}
