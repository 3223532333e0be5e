/*
 * Shows a preview of the edited picture over a blurred copy, works out how large an export memory
 * and the GL texture limit allow, and then renders, writes and shares the result. onCreate wires
 * the handlers. When the data store reports a loaded bitmap, editHistory posts the current picture
 * to blurHandler, which builds the preview and blur and then calls calculateMaxBitmapSize to fill
 * the size options. A button click stores its id in mSelectedActionId and calls renderAndSave. The
 * rendered bitmap arrives at progressTextHandler, which calls saveBitmap; SaveBitmapTask writes
 * the JPEG, and saveResultHandler acts on the file for the stored id.
 */
package com.jalvanor.easyphotoeditor.save;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalvanor.easyphotoeditor.MainActivity;
import com.jalvanor.easyphotoeditor.PEApp;
import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.framework.data.EditHistory;
import com.jalvanor.easyphotoeditor.framework.data.cache.BitmapCache;
import com.jalvanor.easyphotoeditor.framework.data.operations.ImportOperation;
import com.jalvanor.easyphotoeditor.framework.gl.GlUtils;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;
import com.jalvanor.easyphotoeditor.util.Logger;
import com.jalvanor.easyphotoeditor.util.PermissionHelper;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

public class SaveActivity extends AppCompatActivity {

    /**
     * Id of the button whose save or share is running, or View.NO_ID while idle.
     * setProgressVisible, saveResultHandler and onDestroy all read it, so it must be set before
     * renderAndSave starts.
     */
    private int mSelectedActionId = View.NO_ID;
    private ViewPager viewPager;
    private SaveSettingsPagerAdapter pagerAdapter;
    private ImageView pagerIndicatorImage;
    private ImageView pagerIndicatorSetting;
    private View saveButton;
    private View facebookButton;
    private View instagramButton;
    private View pinterestButton;
    private View moreButton;
    private ProgressBar progressSave, progressFacebook, progressInstagram, progressPinterest,
            progressMore;
    private SaveSuccessDialog saveSuccessDialog;
    /**
     * scanMedia runs after a gallery save only while this is 0.
     */
    private int mediaScanDisabled = 0;
    private View progressContainer;
    private TextView progressText;
    /**
     * Last full-size rendered export, kept so that repeating an action at the same size skips
     * rendering. renderAndSave recycles it when the size changes.
     */
    private Bitmap mExportBitmap = null;
    private EditHistory editHistory;
    private ImageNative imageNative;
    private Handler progressTextHandler;
    private Handler blurHandler;
    /**
     * Size of the render held in mExportBitmap. It is compared by width and height only, not by
     * label.
     */
    private ExportSize lastExportSize = null;
    private Handler saveResultHandler;
    private Handler progressVisibilityHandler;
    /**
     * Upper bound from calculateMaxBitmapSize, passed to startProcessing as the max bitmap size
     * alongside the chosen export size.
     */
    private int mMaxBitmapWidth, mMaxBitmapHeight;

    /**
     * Before KitKat, broadcasts ACTION_MEDIA_MOUNTED for the whole external storage root. From
     * KitKat on, it scans just the one path with the application context, and the completion
     * callback does nothing.
     */
    public static void scanMedia(Context context, String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory()))
            );
        } else {
            String[] files = new String[1];
            files[0] = path;
            MediaScannerConnection.scanFile(context.getApplicationContext(), files, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String scannedPath, Uri uri) {

                }
            });
        }
    }

    /**
     * Names are unique only to the second, e.g. EasyPhotoEditor_ddMMyyyy_HHmmss.jpg, in the
     * default locale.
     */
    public void saveBitmap(Bitmap bitmap) {
        String prefix = "EasyPhotoEditor_";
        String filename = prefix + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());

        File saveDirectory;
        // A gallery save goes to the folder chosen on the settings page. Every share action writes
        // to the cache directory instead, and that file is handed out through FileProvider or a
        // file URI in saveResultHandler.
        if (mSelectedActionId == R.id.btSave) {
            saveDirectory = pagerAdapter.getSaveDirectory();
        } else {
            saveDirectory = getSaveDirectory();
        }

        if (saveDirectory == null) {
            // No file: saveResultHandler tells of the failure and gives the screen back.
            saveResultHandler.sendEmptyMessage(0);
        } else {
            String path = saveDirectory.getAbsolutePath() + File.separator + filename + ".jpg";
            File outputFile = new File(path);
            // JPEG quality comes from the settings page and goes straight to Bitmap.compress.
            int quality = pagerAdapter.getQualityValue();
            // The write runs off the main thread. Its outcome always comes back through
            // saveResultHandler, as a File or null.
            new SaveBitmapTask(bitmap, quality, outputFile, saveResultHandler)
                    .execute();
        }

    }

    /**
     * Toggles only the five save and share buttons; back and setting stay usable. renderAndSave
     * disables them and saveResultHandler re-enables them, so a second action cannot start while
     * one is in flight.
     */
    public void setActionsEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
        instagramButton.setEnabled(enabled);
        pinterestButton.setEnabled(enabled);
        moreButton.setEnabled(enabled);
    }

    /**
     * Hides every spinner first, so at most the one for mSelectedActionId is shown. With
     * View.NO_ID, none is shown.
     */
    public void setProgressVisible(boolean visible) {

        progressSave.setVisibility(View.GONE);
        progressMore.setVisibility(View.GONE);
        progressFacebook.setVisibility(View.GONE);
        progressInstagram.setVisibility(View.GONE);
        progressPinterest.setVisibility(View.GONE);

        if (visible) {
            if (mSelectedActionId == R.id.btSave) {
                progressSave.setVisibility(View.VISIBLE);
            } else if (mSelectedActionId == R.id.btMore) {
                progressMore.setVisibility(View.VISIBLE);
            } else if (mSelectedActionId == R.id.btFacebook) {
                progressFacebook.setVisibility(View.VISIBLE);
            } else if (mSelectedActionId == R.id.btInstagram) {
                progressInstagram.setVisibility(View.VISIBLE);
            } else if (mSelectedActionId == R.id.btPinterest) {
                progressPinterest.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds the largest export that fits the Java heap, an estimate of native memory and the GL
     * texture limit, in that order, each step only shrinking the size. It then hands the result to
     * the pager adapter. It needs editHistory's first step and pagerAdapter, so it runs from
     * blurHandler after the preview exists.
     */
    public void calculateMaxBitmapSize() {

        // max memory for java with heap size
        Runtime runtime = Runtime.getRuntime();

        // max memory for native with heap size
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Debug.MemoryInfo reports kilobytes; multiplying by 1024 gives bytes.
        int nativeHeapMemory = (int)(memoryInfo.getTotalPrivateDirty() * 1024.0f);
        // calculate with system memory
        Logger.log("Memory native getTotalPrivateDirty = " + nativeHeapMemory / 1024.0f / 1024.0f);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Logger.log("Memory native getTotalPrivateClean = " + memoryInfo.getTotalPrivateClean() / 1024.0f);
            Logger.log("Memory native getTotalSharedClean = " + memoryInfo.getTotalSharedClean() / 1024.0f);
            // From KitKat on, the estimate is replaced by private clean plus shared clean memory,
            // also in bytes. 90% of it is then taken as the native budget.
            nativeHeapMemory = (int)(memoryInfo.getTotalPrivateClean() * 1024.0f +
                    memoryInfo.getTotalSharedClean() * 1024.0f);
        }

        // 10% for other memory
        int nativeHeapMemoryAvailable = (int) (nativeHeapMemory * 0.9);
        Logger.log("Memory maxNativeMemory = " + nativeHeapMemoryAvailable / 1024.0f / 1024.0f);

        int ramAvailable = (int) (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory());
        Logger.log("Memory ramAvailable = " + ramAvailable / 1024.0f / 1024.0f);

        // memoryClass: The approximate per-application memory class of the current device.
        // This gives you an idea of how hard a memory limit you should try to stay within in your application.
        // adb shell getprop dalvik.vm.heapgrowthlimit
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes. The Java budget is the smaller of this and
        // runtime.maxMemory, both in bytes.
        int memoryClass = activityManager.getMemoryClass() * 1024 * 1024;

        Logger.log("Memory memoryClass:" + memoryClass / 1024.0f / 1024.0f);

        int javaHeapMemoryAvailable = (int) runtime.maxMemory();
        if (javaHeapMemoryAvailable > memoryClass)
            javaHeapMemoryAvailable = memoryClass;
        // Original dimensions come from the first history step; the cast requires that step's
        // operation to be an ImportOperation.
        ImportOperation importOperation = (ImportOperation) editHistory.getFirstStep().getOperation();
        // max data in argb8888 -> 4 bytes/ pixel
        int totalPixel = importOperation.height * importOperation.width;
        // ARGB_8888 uses 4 bytes per pixel, so 4000x3000 needs 48,000,000 bytes.
        int originalBitmapSize = totalPixel * 4;
        double shrinkFactor;

        if(originalBitmapSize <= javaHeapMemoryAvailable) {
            mMaxBitmapWidth = importOperation.width;
            mMaxBitmapHeight = importOperation.height;
        }else {
            // The square root of the byte ratio scales each side, so the area shrinks by the full
            // ratio and the aspect is kept. Example: 48,000,000 bytes against a 33,554,432-byte
            // heap gives a ratio of 1.43 and a side factor of 1.196, so 4000x3000 becomes
            // 3344x2508.
            shrinkFactor = (float) originalBitmapSize / javaHeapMemoryAvailable;
            shrinkFactor = Math.sqrt(shrinkFactor);
            mMaxBitmapWidth = (int) (importOperation.width / shrinkFactor);
            mMaxBitmapHeight = (int) (importOperation.height / shrinkFactor);
        }

        Logger.log("Memory check bitmap size  mMaxBitmapWidth", mMaxBitmapWidth
                , "mMaxBitmapHeight", mMaxBitmapHeight);

        // check create bitmap failed do not match our calculate
        boolean maybeOutOfMemoryError = true;
        int countTry = 0;
        // Probes the candidate by really allocating and recycling a bitmap of that size. After
        // each OutOfMemoryError both sides drop to 90%, e.g. 3344x2508 to 3009x2257, until an
        // allocation succeeds. countTry counts the attempts.
        while (maybeOutOfMemoryError) {
            countTry++;
            try {
                Bitmap bitmap = Bitmap.createBitmap(mMaxBitmapWidth, mMaxBitmapHeight, Bitmap.Config.ARGB_8888);
                maybeOutOfMemoryError = false;
                bitmap.recycle();
            } catch (OutOfMemoryError oom) {
                maybeOutOfMemoryError = true;
                // resize bitmap 90%
                mMaxBitmapWidth= (int)(mMaxBitmapWidth * 0.9);
                mMaxBitmapHeight = (int)(mMaxBitmapHeight * 0.9);
                Logger.log("Memory check bitmap size : OutOfMemoryError Error : resize : mMaxBitmapWidth"
                        , mMaxBitmapWidth
                        , "mMaxBitmapHeight", mMaxBitmapHeight);
            }
        }

        // Bytes of the size that could be allocated. If at least one attempt failed, only 80% of
        // it is kept as a margin.
        int maxJavaBitmapMemory = mMaxBitmapWidth * mMaxBitmapHeight * 4;
        // double check with over created before bitmap
        if(countTry > 1) {
            maxJavaBitmapMemory = (int) (maxJavaBitmapMemory * 0.8);
        }

        Logger.log("Memory maxJavaBitmapMemory = " + maxJavaBitmapMemory / 1024.0f / 1024.0f);

        // The overall budget is the lower of the native estimate and the Java figure.
        int maxBitmapMemory = nativeHeapMemoryAvailable;
        if(maxBitmapMemory > maxJavaBitmapMemory) {
            maxBitmapMemory = maxJavaBitmapMemory;
        }

        Logger.log("Memory maxBitmapMemory = " + maxBitmapMemory / 1024.0f / 1024.0f);

        // If the current size exceeds that budget, the size is recomputed from the original
        // dimensions with the same square-root rule, not from the probed size.
        if (maxBitmapMemory < mMaxBitmapWidth * mMaxBitmapHeight * 4) {
            shrinkFactor = (float) originalBitmapSize / maxBitmapMemory;
            shrinkFactor = Math.sqrt(shrinkFactor);
            mMaxBitmapWidth = (int) (importOperation.width / shrinkFactor);
            mMaxBitmapHeight = (int) (importOperation.height / shrinkFactor);

        }

        Logger.log("Memory maxBitmapMemory mMaxBitmapWidth: ", mMaxBitmapWidth
                , "mMaxBitmapHeight", mMaxBitmapHeight);

        // get texture size
        int maxTextureSize = Math.min(GlUtils.getMaxTextureSize(), 4000);
        Logger.log("Memory maxTextureSize: " + maxTextureSize);

        if(mMaxBitmapWidth > maxTextureSize || mMaxBitmapHeight > maxTextureSize) {
            float ratio = Math.min((float) maxTextureSize / mMaxBitmapWidth, (float) maxTextureSize / mMaxBitmapHeight);
            mMaxBitmapWidth = (int) (mMaxBitmapWidth * ratio);
            mMaxBitmapHeight = (int) (mMaxBitmapHeight * ratio);
        }

        Logger.log("Memory mMaxBitmapWidth: ", mMaxBitmapWidth
                , "mMaxBitmapHeight", mMaxBitmapHeight);

        // True only when none of the steps above reduced the imported size.
        boolean isOriginalSize = mMaxBitmapWidth == importOperation.width
                && mMaxBitmapHeight == importOperation.height;
        // editHistory receives the limits and returns the ExportSize that the adapter offers as
        // the fitted option; its width and height are the base for the other choices.
        ExportSize fitSize = editHistory.createSaveState(mMaxBitmapWidth, mMaxBitmapHeight);
        // The fixed sizes are measured against the picture as cropped, the one that is exported.
        pagerAdapter.updateSizeOptions(fitSize.width
                , fitSize.height
                , fitSize
                , isOriginalSize);
    }

    /**
     * When a rendered bitmap exists and the selected size matches the last one exactly, the file
     * is written again without rendering. Otherwise any old bitmap is freed, the progress overlay
     * is shown and editHistory renders anew; the finished bitmap reaches progressTextHandler.
     */
    public void renderAndSave() {
        ExportSize size = pagerAdapter.getSelectedSize();

        if(mExportBitmap != null && lastExportSize != null) {
            if(lastExportSize.width == size.width && lastExportSize.height == size.height) {
                // The spinner shows only if the write outlasts 500 ms. If saveResultHandler
                // finishes first, it resets mSelectedActionId, so this delayed message makes
                // setProgressVisible show nothing.
                progressVisibilityHandler.sendEmptyMessageDelayed(1, 500);
                saveBitmap(mExportBitmap);
            } else {
                // Frees the old full-size bitmap before rendering, so two are not held at once.
                mExportBitmap.recycle();
                mExportBitmap = null;
                progressContainer.setVisibility(View.VISIBLE);
                editHistory.startProcessing(getApplicationContext(), imageNative, progressTextHandler,
                        mMaxBitmapWidth, mMaxBitmapHeight, // max bitmap size
                        size.width, size.height); // save bitmap size
            }
        } else {
            progressContainer.setVisibility(View.VISIBLE);
            editHistory.startProcessing(getApplicationContext(), imageNative, progressTextHandler,
                    mMaxBitmapWidth, mMaxBitmapHeight, // max bitmap size
                    size.width, size.height); // save bitmap size
        }

        // The size is recorded when the render starts, not when it finishes.
        lastExportSize = size;
        setActionsEnabled(false);
    }

    /**
     * Uses the app cache directory and creates it if absent. It returns null only when it can
     * neither find nor create it, which saveBitmap reports as a failed save.
     */
    public File getSaveDirectory() {
        File saveDirectory = this.getCacheDir();

        if (saveDirectory.exists())
            return saveDirectory;
        if (saveDirectory.mkdirs())
            return saveDirectory;

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 111 sets the save path from the folder of the returned URI. Any
        // non-OK result clears it to null.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                pagerAdapter.setSavePath(Utils.getFileForUri(uri).getPath());
            } else {
                pagerAdapter.setSavePath(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns to MainActivity with a fixed action and a timestamp extra, then finishes this
        // activity.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("INTENT_ACTION_BACK_FROM_SAVE_ACTIVITY");
        intent.putExtra("INTENT_EXTRA_TIME", System.currentTimeMillis());
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EditHistory is shared through getInstance; its caches are cleared on entering this
        // screen.
        editHistory = EditHistory.getInstance(getApplicationContext());
        editHistory.clearCaches();

        PermissionHelper.requestPermissions(this);
        PermissionHelper.checkPermissions(this);

        setContentView(R.layout.activity_save_layout);
        ImageGLSurfaceView imageGLSurfaceView = (ImageGLSurfaceView) findViewById(R.id.imageGLSurfaceView);
        // ImageNative wraps the GL surface view, and editHistory uses it for both the preview and
        // the export render.
        imageNative = new ImageNative(imageGLSurfaceView);
        TextView tvSave = (TextView) findViewById(R.id.tvSave);

        // The title uses a font from the assets, with a hair space on each side of the text.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Motion Picture.ttf");
        tvSave.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        String hairSpace = getString(R.string.hair_space);
        tvSave.setText(hairSpace + getString(R.string.save_and_share) + hairSpace);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        pagerAdapter = new SaveSettingsPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        pagerIndicatorImage = (ImageView) findViewById(R.id.pagerIndicatorImage);
        pagerIndicatorSetting = (ImageView) findViewById(R.id.pagerIndicatorSetting);

        View backButton = findViewById(R.id.btBack);
        View settingButton = findViewById(R.id.btSetting);
        saveButton = findViewById(R.id.btSave);
        facebookButton = findViewById(R.id.btFacebook);
        instagramButton = findViewById(R.id.btInstagram);
        pinterestButton = findViewById(R.id.btPinterest);
        moreButton = findViewById(R.id.btMore);

        backButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        instagramButton.setOnClickListener(clickListener);
        pinterestButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        progressSave = (ProgressBar) findViewById(R.id.progressSave);
        progressFacebook = (ProgressBar) findViewById(R.id.progressFacebook);
        progressInstagram = (ProgressBar) findViewById(R.id.progressInstagram);
        progressPinterest = (ProgressBar) findViewById(R.id.progressPinterest);
        progressMore = (ProgressBar) findViewById(R.id.progressMore);

        progressContainer = findViewById(R.id.progress_container);
        progressText = (TextView) findViewById(R.id.progress_text);
        saveSuccessDialog = new SaveSuccessDialog(this);

        // The listener reads blurHandler when it fires, not when it is registered, so the handler
        // assigned below is the one used.
        PEApp.dataStore.setOnBitmapLoadedListener(new BitmapCache.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                editHistory.requestCurrentBitmap(imageNative, blurHandler);
            }
        });

        // Receives the current edited picture on the main thread. It fits the picture to the
        // screen as the preview, builds the blurred background, and only then sizes the export.
        // This order lets the memory probe run after the preview work has freed what it can.
        blurHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap bitmapImage = (Bitmap) msg.obj;

                // padding parent view
                float paddingParentX = getResources().getDimension(R.dimen.save_activity_image_view_with_padding);
                float paddingParentY = getResources().getDimension(R.dimen.save_activity_image_view_height_padding);
                WindowManager wm = getWindowManager();
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Space for the preview is the display size minus the padding dimensions.
                float screenWidth = size.x - paddingParentX;
                float screenHeight = size.y - paddingParentY;
                int bitmapWidth = bitmapImage.getWidth();
                int bitmapHeight = bitmapImage.getHeight();
                // The smaller axis scale makes the picture fit both ways. Example: a 1000x1600
                // area and a 4000x3000 picture give min(0.25, 0.53) = 0.25, so 1000x750.
                float scale = Math.min(screenWidth / bitmapWidth
                        , screenHeight / bitmapHeight);

                int scaledWidth = (int) (bitmapWidth * scale);
                int scaledHeight = (int) (bitmapHeight * scale);

                Logger.log("SaveActivity bitmap preview  scaledWidth", scaledWidth
                        , "scaledHeight", scaledHeight);

                Logger.log("SaveActivity bitmap preview  bitmapWidth", bitmapWidth
                        , "bitmapHeight", bitmapHeight);

                Logger.log("SaveActivity bitmap preview  screenWidth", screenWidth
                        , "screenHeight", screenHeight);

                // scale the preview down to fit the screen unless it already fits
                if (!(bitmapWidth < screenWidth && bitmapHeight < screenHeight)) {
                    Bitmap bitmap = Bitmap.createScaledBitmap(bitmapImage
                            , scaledWidth
                            , scaledHeight
                            , false);
                    editHistory.evictCurrent();
                    bitmapImage.recycle();
                    bitmapImage = bitmap;
                }
                Logger.log("SaveActivity scaledBitmap preview  bitmapWidth", bitmapImage.getWidth()
                        , "bitmapHeight", bitmapImage.getHeight());

                pagerAdapter.setPreviewBitmap(bitmapImage);

                // The blur source is half the fitted size, e.g. 1000x750 gives 500x375.
                int downScaledBitmapWidth = (int) (scaledWidth / 2.0f);
                int downScaledBitmapHeight = (int) (scaledHeight / 2.0f);

                // blurred background
                Bitmap bitmapBlur;
                // If the preview is already smaller than that half size on both sides, it is
                // filtered directly into a new bitmap. Otherwise a half-size copy is made and
                // filtered with the write-back call, and that copy is the result.
                if (bitmapImage.getWidth() < downScaledBitmapWidth
                        && bitmapImage.getHeight() < downScaledBitmapHeight) {
                    bitmapBlur = CGENativeLibrary.filterImage_MultipleEffects(bitmapImage
                            , "#unpack @blur lerp 0.75 @adjust exposure -0.3"
                            , 1.0f);
                } else {
                    bitmapBlur = Bitmap.createScaledBitmap(bitmapImage
                            , downScaledBitmapWidth
                            , downScaledBitmapHeight
                            , false);
                    CGENativeLibrary.filterImage_MultipleEffectsWriteBack(bitmapBlur
                            , "#unpack @blur lerp 0.75 @adjust exposure -0.3"
                            , 1.0f);
                }
                ImageView imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);
                imageViewBackground.setImageBitmap(bitmapBlur);

                // The blur is kept in the data store. Glide's memory cache is cleared and a GC is
                // requested right before calculateMaxBitmapSize, so the memory probe sees that
                // space as free.
                PEApp.dataStore.putBitmap("bitmap_key_save_blur_bitmap", bitmapBlur);
                Glide.get(SaveActivity.this).clearMemory();
                Runtime.getRuntime().gc();
                System.gc();
                // calculate size for memory restriction
                calculateMaxBitmapSize();
            }
        };

        // what 0 carries progress text. Any other what carries the finished export bitmap, which
        // is kept in mExportBitmap for reuse and written at once.
        progressTextHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message != null) {
                    if (message.what == 0) { // progress text
                        progressText.setText((String) message.obj);
                    } else {
                        progressText.setText(R.string.saving_bitmap);
                        // get bitmap and save;
                        mExportBitmap = (Bitmap) message.obj;
                        saveBitmap(mExportBitmap);
                    }
                }
            }
        };

        // Handles the finished file according to mSelectedActionId, or tells of a failed save when
        // there is none. It then hides all progress, re-enables the actions and resets the id.
        saveResultHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                // obj is the File from SaveBitmapTask, or null when the directory or the write
                // failed.
                File lastSavedFile = (File) message.obj;

                // No file means nothing was written, so there is nothing to show or share.
                if (lastSavedFile == null) {
                    Toast.makeText(getApplicationContext(),
                            "Can not access to file system. Save image failed!",
                            Toast.LENGTH_SHORT).show();
                } else if (mSelectedActionId == R.id.btSave) {
                    // callback - show dialog here
                    saveSuccessDialog.showSavedPath(lastSavedFile.getPath());
                    // Scan to make image available in Gallery (add it to MediaProvider's database)
                    if (mediaScanDisabled == 0) {
                        scanMedia(SaveActivity.this, lastSavedFile.getAbsolutePath());
                    }
                } else if (mSelectedActionId == R.id.btMore) {
                    // The generic share passes a content URI for the provider authority. The read
                    // grant lets the chosen app open a file in the cache directory.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM
                            , FileProvider.getUriForFile(SaveActivity.this
                                    , "com.jalvanor.easyphotoeditor.provider"
                                    , lastSavedFile));
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent
                            , getApplication().getResources().getString(R.string.share)));
                } else if (mSelectedActionId == R.id.btFacebook) {
                    // The Facebook dialog gets a plain file URI, unlike the other shares, which
                    // use FileProvider.
                    SharePhoto sharePhoto = new SharePhoto.Builder().setImageUrl(Uri.fromFile(lastSavedFile)).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
                    new ShareDialog(SaveActivity.this).show(content, ShareDialog.Mode.AUTOMATIC);
                } else if (mSelectedActionId == R.id.btInstagram) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uriImage = FileProvider.getUriForFile(SaveActivity.this
                            , "com.jalvanor.easyphotoeditor.provider"
                            , lastSavedFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriImage);
                    // setPackage limits the send intent to that one app; the chooser still wraps
                    // it.
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(Intent.createChooser(shareIntent
                            , getApplication().getResources().getString(R.string.share)));
                } else if (mSelectedActionId == R.id.btPinterest) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Uri uriImage = FileProvider.getUriForFile(SaveActivity.this
                            , "com.jalvanor.easyphotoeditor.provider"
                            , lastSavedFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriImage);
                    shareIntent.setPackage("com.pinterest");
                    startActivity(Intent.createChooser(shareIntent
                            , getApplication().getResources().getString(R.string.share)));
                }
                // Hides the overlay that renderAndSave shows before a new render.
                if (progressContainer.getVisibility() != View.GONE) {
                    progressContainer.setVisibility(View.GONE);
                }

                // Runs for success and failure alike, so the screen is always given back.
                setProgressVisible(false);
                setActionsEnabled(true);
                // Reset to View.NO_ID so setProgressVisible shows nothing until the next action is
                // chosen.
                mSelectedActionId = View.NO_ID;
            }
        };

        // Shows the spinner of whichever action mSelectedActionId names when the message arrives.
        progressVisibilityHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                // just set progress visibility
                setProgressVisible(true);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the bitmap kept for reuse by renderAndSave, unless a save that may still be
        // writing it has not finished.
        if (mExportBitmap != null && mSelectedActionId == View.NO_ID) {
            mExportBitmap.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Page 0 is the image page and any other is the settings page; the two indicators swap their
     * drawables to match.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                pagerIndicatorImage.setImageDrawable(AppCompatResources.getDrawable(SaveActivity.this
                        , R.drawable.indicator));
                pagerIndicatorSetting.setImageDrawable(AppCompatResources.getDrawable(SaveActivity.this
                        , R.drawable.indicator_unselected));
            } else {
                pagerIndicatorImage.setImageDrawable(AppCompatResources.getDrawable(SaveActivity.this
                        , R.drawable.indicator_unselected));
                pagerIndicatorSetting.setImageDrawable(AppCompatResources.getDrawable(SaveActivity.this
                        , R.drawable.indicator));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Each share or save button records its id before renderAndSave, because the progress and result
     * handlers branch on mSelectedActionId.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.btBack) {
                SaveActivity.this.onBackPressed();
            } else if (id == R.id.btSetting) {
                // change to setting view
                viewPager.setCurrentItem(1);
            } else if (id == R.id.btSave) {
                // save and share to gallery
                mSelectedActionId = id;
                renderAndSave(); // load max margin to bitmapSave and save bitmap when done
            } else if (id == R.id.btFacebook) {
                // save and share to facebook
                mSelectedActionId = id;
                renderAndSave(); // load max margin to bitmapSave and save bitmap when done
            } else if (id == R.id.btInstagram) {
                // save and share to instagram
                mSelectedActionId = id;
                renderAndSave(); // load max margin to bitmapSave and save bitmap when done

            } else if (id == R.id.btPinterest) {
                // save and share to pinterest
                mSelectedActionId = id;
                renderAndSave(); // load max margin to bitmapSave and save bitmap when done

            } else if (id == R.id.btMore) {
                // share to others
                mSelectedActionId = id;
                renderAndSave(); // load max margin to bitmapSave and save bitmap when done

            }
        }
    };

    /**
     * Writes the bitmap as JPEG off the main thread, then posts the output file to the handler,
     * or null when it could not be written. The handler is held weakly so the task does not keep
     * it alive.
     */
    private class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak, so a handler that has been collected simply receives no result.
         */
        private WeakReference<Handler> handlerRef;
        Bitmap bitmap;
        int quality;
        File outputFile;

        SaveBitmapTask(Bitmap bitmap, int quality, File outputFile
                , Handler responseHandler) {
            this.bitmap = bitmap;
            this.quality = quality;
            this.outputFile = outputFile;
            this.handlerRef = new WeakReference<>(responseHandler);
        }

        /**
         * Any FileNotFoundException or IOException clears outputFile, so the handler gets null
         * rather than a partly written file.
         */
        @Override
        protected Void doInBackground(Void... params) {
            FileOutputStream out;
            try {
                out = new FileOutputStream(outputFile);
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, this.quality, out);
                out.close();
            } catch (FileNotFoundException e) {
                Logger.log("File not found:" + e.getMessage());
                outputFile = null;
            } catch (IOException e) {
                Logger.log("Error accessing file:" + e.getMessage());
                outputFile = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            deliverResult(dummy);
        }

        /**
         * Runs on the main thread through onPostExecute. msg.what is 1, and saveResultHandler
         * reads only obj.
         */
        protected void deliverResult(Void dummy) {
            if (handlerRef != null && handlerRef.get() != null) {
                Message msg = handlerRef.get().obtainMessage();
                msg.what = 1;
                msg.obj = outputFile; // null when the file could not be written

                handlerRef.get().sendMessage(msg);
            }
        }

    }


}
