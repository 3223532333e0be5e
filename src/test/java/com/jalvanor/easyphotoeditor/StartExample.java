package com.jalvanor.easyphotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Example start of the app in Robolectric (see README): launches the editor as the launcher would,
 * opens the picture named by -Dpicture through the app's own gallery intent, and writes a PNG of
 * the whole window to target/. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        String picture = System.getProperty("picture");
        if (picture != null && picture.length() > 0) {
            // As a gallery app would send it: the editor honours the request for 2 s after its stamp.
            Intent intent = new Intent(MainActivity.INTENT_ACTION_OPEN_FROM_GALLERY)
                    .setClass(activity, MainActivity.class)
                    .putExtra(MainActivity.INTENT_EXTRA_GALLERY_URI, Uri.fromFile(new File(picture)).toString())
                    .putExtra(MainActivity.INTENT_EXTRA_TIME, System.currentTimeMillis());
            activity.finish();
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        }
        TestSupport.waitForIdle(activity);

        Bitmap shot = TestSupport.render(activity.getWindow().getDecorView());
        File out = new File("target", "start.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Window written to " + out);
    }
}
