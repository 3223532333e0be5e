package com.jalvanor.easyphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.jalvanor.easyphotoeditor.framework.common_widget.CustomImageView;
import com.jalvanor.easyphotoeditor.framework.data.EditHistory;
import com.jalvanor.easyphotoeditor.framework.data.EditStep;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: pictures made on the spot, the editor, waiting for its workers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A picture of four coloured quarters: red top-left, green top-right, blue bottom-left, yellow bottom-right. */
    public static Bitmap quarters(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            float left = (i % 2) * width / 2f;
            float top = (i / 2) * height / 2f;
            canvas.drawRect(left, top, left + width / 2f, top + height / 2f, paint);
        }
        return bitmap;
    }

    /** Writes the bitmap as a JPEG with the given EXIF orientation (ExifInterface.ORIENTATION_*). */
    public static File writeJpeg(Bitmap bitmap, String name, int exifOrientation) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file;
    }

    /** Starts the editor as the launcher does, with storage access granted. */
    public static ActivityController<MainActivity> startEditor() {
        resetHistory();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Presses Open and answers the picker with the file, then waits for the editor to show it. */
    public static void openPicture(MainActivity activity, File file) {
        activity.findViewById(R.id.btOpen).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitForIdle(activity);
    }

    /** Idles the main looper while worker threads finish, until the loading view is gone. */
    public static void waitForIdle(final Activity activity) {
        final View loading = activity.findViewById(R.id.progressLoading);
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return loading.getVisibility() != View.VISIBLE;
            }
        });
    }

    /** Idles the main looper in short steps until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting");
    }

    /** The history is one per process; each test's application gets a new one, as a new process would. */
    private static void resetHistory() {
        try {
            java.lang.reflect.Field instance = EditHistory.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static EditHistory history() {
        return EditHistory.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The colours of the quarters (top-left, top-right, bottom-left, bottom-right) as letters:
     * R, G, B, Y for TestSupport.quarters' colours, K and W for black and white.
     */
    public static String quarterColours(Bitmap bitmap) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int pixel = bitmap.getPixel((1 + i % 2 * 2) * bitmap.getWidth() / 4, (1 + i / 2 * 2) * bitmap.getHeight() / 4);
            int index = (Color.red(pixel) > 127 ? 1 : 0) + (Color.green(pixel) > 127 ? 2 : 0) + (Color.blue(pixel) > 127 ? 4 : 0);
            letters.append("KRGYBMCW".charAt(index));
        }
        return letters.toString();
    }

    public static Bitmap shownBitmap(Activity activity) {
        return ((CustomImageView) activity.findViewById(R.id.customImageView)).getBitmap();
    }

    /** The history's steps, which it keeps to itself. */
    @SuppressWarnings("unchecked")
    public static List<EditStep> steps() {
        try {
            java.lang.reflect.Field steps = EditHistory.class.getDeclaredField("steps");
            steps.setAccessible(true);
            return (List<EditStep>) steps.get(history());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the view shows, drawn into a new bitmap of its size. */
    public static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
