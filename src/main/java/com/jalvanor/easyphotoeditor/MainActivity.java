/*
 * Runs the editor screen: it loads a picked or forwarded image, shows it in a CustomImageView, and
 * switches the bottom area between the main toolbar (mode 0) and one panel each for crop, adjust,
 * filter and overlay through showControl. Each panel reports back through a listener, and its
 * onDone or onApply pushes the operation and bitmap onto the shared EditHistory and returns to
 * mode 0. Undo, redo and the return from saving ask the history for the current bitmap, passing
 * mainHandler, which displays whatever Bitmap arrives as a message. The busy flag links
 * mainHandler and progressHandler so the spinner only appears on a slow request. onCreate must
 * create the handlers, history and nativeImage before initViews, because the panels are handed
 * nativeImage there.
 */
package com.jalvanor.easyphotoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvanor.easyphotoeditor.util.Logger;
import com.jalvanor.easyphotoeditor.util.PermissionHelper;
import com.jalvanor.easyphotoeditor.framework.loader.ImageInfo;
import com.jalvanor.easyphotoeditor.framework.loader.ImageLoader;
import com.jalvanor.easyphotoeditor.framework.loader.LoadCallback;
import com.jalvanor.easyphotoeditor.framework.adjust.AdjustControlView;
import com.jalvanor.easyphotoeditor.framework.common_widget.CustomImageView;
import com.jalvanor.easyphotoeditor.framework.crop.CropMainControlView;
import com.jalvanor.easyphotoeditor.framework.crop.TransformImageView;
import com.jalvanor.easyphotoeditor.framework.data.EditHistory;
import com.jalvanor.easyphotoeditor.framework.data.operations.AdjustImageOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.CropOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.FilterOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.ImageOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.ImportOperation;
import com.jalvanor.easyphotoeditor.framework.data.operations.OverlayOperation;
import com.jalvanor.easyphotoeditor.framework.filter.FilterControlView;
import com.jalvanor.easyphotoeditor.framework.nativejni.ImageNative;
import com.jalvanor.easyphotoeditor.framework.overlay.OverlayMainControlView;
import com.jalvanor.easyphotoeditor.save.SaveActivity;

import java.io.File;

import org.wysaid.view.ImageGLSurfaceView;

public class MainActivity extends AppCompatActivity {

    //Image
    private CustomImageView imageView;
    /**
     * Inner transform view of imageView; its rotation is reset whenever a panel closes, and crop
     * also resets its zoom.
     */
    private TransformImageView transformImageView;
    private ImageGLSurfaceView glImageView;
    private ImageNative nativeImage;
    private EditHistory editHistory;
    private int maxImageSize;
    /**
     * Set only by showControl and read by onBackPressed and passBackToActiveControl to decide
     * where the back key goes.
     */
    private int currentMode = 0;
	/**
	 * True from an undo, redo or restore request until mainHandler receives the bitmap;
	 * progressHandler checks it so the spinner is shown only if the request is still pending.
	 */
	private boolean busy = false;

    //Control
    private ViewGroup controlContainer;
    private View topControlContainer;


	private Handler mainHandler;
	private Handler progressHandler;

    /**
     * Built once on the first confirmExit call and reused after that.
     */
    private AlertDialog exitDialog = null;

	// control layout
	private View loadingView;
    private View mainControlLayout;

    //Tool bar
    private View adjustButton;
    private View toneButton;
    private View filterButton;
    private View decorationButton;
	private View undoButton;
	private View redoButton;
	private ImageView undoIcon;
	private ImageView redoIcon;

    //sub-control view
    private CropMainControlView cropControl;
    private AdjustControlView adjustControl;
    private FilterControlView filterControl;
    private OverlayMainControlView overlayControl;

	/**
	 * Decodes the uri via ImageLoader within maxImageSize in both directions, using one fixed
	 * cache file as the temp target, so each load overwrites the previous one. On success the
	 * history restarts with an ImportOperation as its only step, so undo becomes disabled; on
	 * failure only a toast is shown and the history stays as it was.
	 */
	private void loadImage(Uri uri) {

        loadingView.setVisibility(View.VISIBLE);
        final File tmpFile = new File(getCacheDir(), "TmpBitmap.jpg");
		ImageLoader.loadBitmap(this,
				uri,
				Uri.fromFile(tmpFile),
				maxImageSize, maxImageSize,
				new LoadCallback() {
					@Override
					public void onBitmapLoaded(
							Bitmap bmp,
							ImageInfo info,
							String sourceUri,
							String tempPath,
							int inSampleSize,
							int rotateDegree) {
						Logger.log("CustomImageView: onBitmapLoaded : width", bmp.getWidth(), "height", bmp.getHeight());

						// Records the source size from info and the decoded bitmap size
						// separately; they differ when the loader downsampled the image.
						ImportOperation importOperation = new ImportOperation(tmpFile, info.width, info.height, bmp.getWidth(), bmp.getHeight());

						// Reset before the push so a new image starts a fresh history; without it,
						// undo could step back into the previous image's edits.
						editHistory.reset();
						editHistory.pushStep(importOperation, bmp);

                        imageView.setImageBitmap(bmp);

			            if (loadingView.getVisibility() != View.GONE)
				            loadingView.setVisibility(View.GONE);

						updateUndoRedo();
					}

					@Override
					public void onFailure(Exception ex) {
						Logger.log("CustomImageView: Load bitmap failed!" + ex.toString());
						Toast.makeText(MainActivity.this, "Can not load the image!", Toast.LENGTH_SHORT).show();

						if (loadingView.getVisibility() != View.GONE)
							loadingView.setVisibility(View.GONE);
					}
				});
	}

    /**
     * Shared accept path for overlay, adjust and filter results; returnToControls goes through
     * showControl, which also refreshes the undo and redo buttons.
     */
    private void applyEdit(ImageOperation imageOperation, Bitmap bitmap) {
        editHistory.pushStep(imageOperation, bitmap);
        imageView.setImageBitmap(bitmap);
        returnToControls();
    }

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            final int viewId = v.getId();
            if (viewId == R.id.btOpen) {
                openGallery();
            } else if (viewId == R.id.btSave) {
                // Leaves panel mode first, then finishes, so this instance ends; a relaunch
                // carrying INTENT_ACTION_BACK_FROM_SAVE_ACTIVITY is handled in onCreate by
                // re-requesting the current bitmap from history.
                showControl(0);
                Intent intent = new Intent(MainActivity.this, SaveActivity.class);
                startActivity(intent);
                finish();
            } else if (viewId == R.id.btUndo) {
	            // undo returns false when there is nothing to undo, and then no bitmap is
	            // requested. The 500 ms delay means a result arriving sooner never shows the
	            // spinner.
	            if (editHistory.undo()) {
                    busy = true;
		            progressHandler.sendEmptyMessageDelayed(0, 500);
                    editHistory.requestCurrentBitmap( nativeImage, mainHandler);
	            }
				// Runs whether or not the history moved, so the buttons always match the history
				// position.
				updateUndoRedo();
            } else if (viewId == R.id.btRedo) {
	            if (editHistory.redo()) {
		            busy = true;
		            progressHandler.sendEmptyMessageDelayed(0, 500);
		            editHistory.requestCurrentBitmap(nativeImage, mainHandler);
	            }
				updateUndoRedo();
            }
        }
    };

    /**
     * Maps toolbar buttons to modes: btAdjust opens mode 1 (crop), btTone mode 2 (adjust),
     * btFilters mode 3 and btDecoration mode 4.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();

            if (viewId == R.id.btAdjust) {
                showControl(1);
            } else if (viewId == R.id.btTone) {
                showControl(2);
            } else if (viewId == R.id.btFilters) {
                showControl(3);
            } else if (viewId == R.id.btDecoration) {
                showControl(4);
            }
        }
    };

    /**
     * On API 16 and up without read permission, it asks for it and onRequestPermissionsResult
     * calls this method again once granted. Otherwise it opens a chooser for any image type, and
     * the pick arrives in onActivityResult under REQUEST_SELECT_IMAGE_IN_ALBUM.
     */
    private void openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    MainActivity.REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)),
                    MainActivity.REQUEST_SELECT_IMAGE_IN_ALBUM);
        }
    }

    /**
     * Common cancel and finish path for every panel: back to the main toolbar with the image
     * rotation undone.
     */
    private void returnToControls() {
        showControl(0);
        transformImageView.resetRotation();
    }

    // mode: 0 main controls, 1 crop, 2 adjust, 3 filter, 4 overlay
    private void showControl(int mode) {

        //hide all the control layouts

	    currentMode = mode;
	    // The image view is switched to the new mode before any panel is shown.
	    imageView.setState(mode);

        // Hides every child of the container, so the branch below leaves only the panel for this
        // mode visible.
        int children = controlContainer.getChildCount();
        for (int i = 0; i < children; i++) {
            controlContainer.getChildAt(i).setVisibility(View.GONE);
        }

        //bring in the current control
        topControlContainer.setVisibility(View.GONE);

        // A mode outside 0 to 4 leaves every panel and the top container hidden.
        if (mode == 0) {
            topControlContainer.setVisibility(View.VISIBLE);
            mainControlLayout.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
	        // Crop, adjust and overlay are reset on each entry so no state carries over from an
	        // earlier visit; filter is not reset but gets the bitmap on screen now.
	        cropControl.resetState();
            cropControl.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
	        adjustControl.resetAll();
            adjustControl.setVisibility(View.VISIBLE);
        } else if (mode == 3) {
            filterControl.setVisibility(View.VISIBLE);
            filterControl.setBitmap(imageView.getBitmap());
        } else if (mode == 4) {
            overlayControl.reset();
            overlayControl.setVisibility(View.VISIBLE);
        }
	    // Each mode switch refreshes undo and redo, which also covers the accept paths that end in
	    // returnToControls.
	    updateUndoRedo();
    }

	/**
	 * setContentView must come first, since every lookup below reads the new layout. The listener
	 * fields are already set when the activity is constructed, and nativeImage was created in
	 * onCreate just before this call.
	 */
	private void initViews() {

        setContentView(R.layout.activity_main);

		View openButton = findViewById(R.id.btOpen);
		View saveButton = findViewById(R.id.btSave);
		undoButton = findViewById(R.id.btUndo);
		redoButton = findViewById(R.id.btRedo);
		undoIcon = (ImageView) findViewById(R.id.ivUndo);
		redoIcon = (ImageView) findViewById(R.id.ivRedo);

		openButton.setOnClickListener(toolbarClickListener);
		saveButton.setOnClickListener(toolbarClickListener);
		undoButton.setOnClickListener(toolbarClickListener);
		redoButton.setOnClickListener(toolbarClickListener);

        imageView = (CustomImageView) findViewById(R.id.customImageView);
        transformImageView = imageView.getImageView();
	    glImageView = imageView.getGLImageView();

	    loadingView = findViewById(R.id.progressLoading);

        controlContainer = (ViewGroup) findViewById(R.id.layout_control_container);
        adjustButton = findViewById(R.id.btAdjust);
        toneButton = findViewById(R.id.btTone);
        filterButton = findViewById(R.id.btFilters);
        decorationButton = findViewById(R.id.btDecoration);

        adjustButton.setOnClickListener(controlClickListener);
        toneButton.setOnClickListener(controlClickListener);
        filterButton.setOnClickListener(controlClickListener);
        decorationButton.setOnClickListener(controlClickListener);

        //control views
	    cropControl = (CropMainControlView) findViewById(R.id.crop_control);
        cropControl.setListener(cropListener);
        cropControl.setValues(this, imageView, nativeImage);

	    adjustControl = (AdjustControlView) findViewById(R.id.adjust_control);
	    adjustControl.setGPUImageView(imageView.getGPUImageView(), nativeImage);
	    adjustControl.setListener(adjustListener);

        filterControl = (FilterControlView) findViewById(R.id.filter_control);
        filterControl.setGLSurfaceView(imageView.getGLImageView());
        filterControl.setListener(filterListener);

        overlayControl = (OverlayMainControlView) findViewById(R.id.overlay_control);
        overlayControl.setControlListener(overlayListener);
        // The overlay panel gets the overlay layer, the image view itself and the transform view's
        // imageState, all of which it shares with the image view.
        overlayControl.setup(this, imageView.getOverlayView(), imageView, imageView.getImageView().imageState, nativeImage);
        mainControlLayout = findViewById(R.id.layout_main_control);
        topControlContainer = findViewById(R.id.layout_top_control_container);

	    // Connects the native image to the GL surface that filterControl was also given above.
	    nativeImage.setSurfaceView(glImageView);
	}

    /**
     * The quit button calls super.onBackPressed directly, skipping this class's override, which
     * would otherwise just open the dialog again. Cancel has no listener, so it only closes the
     * dialog.
     */
    public void confirmExit() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exit_app);
            builder.setMessage(R.string.all_progress_will_be_lost);
            builder.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            exitDialog = builder.create();
        }

        exitDialog.show();
    }

	/**
	 * Undo is disabled and dimmed at the start of history and redo at its end; with a single
	 * import step both are disabled.
	 */
	public void updateUndoRedo() {
		if (editHistory.isAtStart()) {
			undoButton.setEnabled(false);
			undoIcon.setImageResource(R.drawable.ic_undo_dim_shadow);
		} else {
			undoButton.setEnabled(true);
			undoIcon.setImageResource(R.drawable.ic_undo_shadow);
		}

		if (editHistory.isAtEnd()) {

			redoButton.setEnabled(false);
			redoIcon.setImageResource(R.drawable.ic_redo_dim_shadow);
		} else {
			redoButton.setEnabled(true);
			redoIcon.setImageResource(R.drawable.ic_redo_shadow);
		}
	}

    //===========================

    //When the back button pressed, pass the event to the
    //corresponding control
    public boolean passBackToActiveControl () {
        // A true result means the panel consumed the back press itself. Adjust (mode 2) and any
        // other mode return false, so onBackPressed falls back to the main toolbar. For filter,
        // the result of reset decides this.
        if (currentMode == 4) {
            return overlayControl.handleBack();
        } else if (currentMode == 3) {
            return filterControl.reset();
        } else if (currentMode == 1) {
            return cropControl.onBackPressed();
        }
        return false;
    }

    //when the overlay layer performed some action
    private OverlayMainControlView.ControlListener overlayListener = new OverlayMainControlView.ControlListener()
    {
        @Override
        public void onApply (OverlayOperation overlayOperation, Bitmap bm)
        {
            applyEdit (overlayOperation, bm);
        }

        @Override
        public void onCancel()
        {
            returnToControls();
        }
    };

    //when the crop layer performed some action
    private CropMainControlView.OnCropActionListener cropListener = new CropMainControlView.OnCropActionListener()
    {
        // Does the same as applyEdit, and also resets the zoom on the transform view; the bitmap
        // is shown before it is pushed.
        @Override
        public void onDone (CropOperation cropOperation, Bitmap bm)
        {
            imageView.setImageBitmap(bm);
            imageView.getImageView().resetZoom();
	        editHistory.pushStep(cropOperation, bm);
            returnToControls();
        }

        @Override
        public void onCancel ()
        {
            returnToControls();
        }
    };

    //when the adjust layer performed some action
    private AdjustControlView.AdjustListener adjustListener = new AdjustControlView.AdjustListener()
    {
        @Override
        public void onDone (AdjustImageOperation adjustOperation, Bitmap bm)
        {
            applyEdit (adjustOperation, bm);
        }

        @Override
        public void onCancel ()
        {
            returnToControls();
        }
    };

    //when the filter layer performed some action
    private FilterControlView.FilterListener filterListener = new FilterControlView.FilterListener()
    {
        @Override
        public void onDone (FilterOperation filterOperation, Bitmap bm)
        {
            applyEdit (filterOperation, bm);
        }

        @Override
        public void onCancel ()
        {
            returnToControls();
        }
    };

    //===========================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful image pick is handled; cancelled results and other request codes are
        // ignored. A result with no data uri shows a toast.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_IMAGE_IN_ALBUM) {
            Uri uri = data.getData();
            if (uri != null) {
	            loadImage(uri);
            } else {
	            Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // With a panel open, back goes to that panel first. In mode 0, two or more steps means at
        // least one edit on top of the import, so the user is asked before quitting; with 0 or 1
        // step the activity closes at once.
        if (currentMode != 0) {
            //a control layer is visible
            if (!passBackToActiveControl())
            {
                showControl (0);
                transformImageView.resetRotation();
            }
        } else if (editHistory.getStepCount() >= 2) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionHelper.register(this);

        PermissionHelper.checkPermissions(this);

		// Displays the Bitmap in any message's obj, clears busy and hides the spinner, whether or
		// not progressHandler showed it.
		mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message inputMessage) {
				super.handleMessage(inputMessage);
				Bitmap bm = (Bitmap)inputMessage.obj;
				imageView.setImageBitmap(bm);
				busy = false;
				if (loadingView.getVisibility() != View.GONE)
					loadingView.setVisibility(View.GONE);
			}
		};

		// Created in onCreate, so Looper.myLooper is the main looper here. Messages are only
		// checked against busy: a late message after the bitmap has arrived does nothing.
		progressHandler = new Handler(Looper.myLooper()) {
			public void handleMessage(Message msg) {
				if (busy)
					loadingView.setVisibility(View.VISIBLE);
			}
		};

		maxImageSize = ImageLoader.getMaxImageSize(this);
		// The history comes from getInstance with the application context instead of being created
		// per activity, and onDestroy clears its caches.
		editHistory = EditHistory.getInstance(getApplicationContext());
		nativeImage = new ImageNative();

        initViews();

        showControl(0);

        Intent intent = getIntent();
        // A gallery launch is honored only if its timestamp is within 2000 ms of now in either
        // direction and the uri is non-empty. For example, 1500 ms old loads, 3000 ms old is
        // ignored. The intent is then emptied even if it was stale, so later getIntent calls do
        // not see it again.
        if (intent != null && INTENT_ACTION_OPEN_FROM_GALLERY.equals(intent.getAction())) {
            String uriString = intent.getStringExtra(INTENT_EXTRA_GALLERY_URI);
            long lastTime = intent.getLongExtra(INTENT_EXTRA_TIME, 0);
            long delta = Math.abs(System.currentTimeMillis() - lastTime);
            if (delta < 2000 && uriString != null && uriString.length() > 0) {
	            loadImage(Uri.parse(uriString));
            }
            intent.replaceExtras(new Bundle());
            intent.setAction("");
            intent.setData(null);
            intent.setFlags(0);
        }

	    // Runs once the GL surface exists, because the restored bitmap needs it. The same 2000 ms
	    // window as above applies. The spinner message is sent without delay, since a restore
	    // always waits.
	    glImageView.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
		    @Override
		    public void surfaceCreated () {
			    Intent intent = getIntent();
			    if (intent != null && INTENT_ACTION_BACK_FROM_SAVE_ACTIVITY.equals(intent.getAction()))
			    {
				    long lastTime = intent.getLongExtra(INTENT_EXTRA_TIME, 0);
				    long delta = Math.abs(System.currentTimeMillis() - lastTime);
				    if (delta < 2000)
				    {
					    //came back from save, need to restore the transforms
					    glImageView.setVisibility(View.VISIBLE);
					    busy = true;
					    progressHandler.sendEmptyMessage(0);
					    editHistory.requestCurrentBitmap(nativeImage, mainHandler);
				    }
			    }
		    }
	    });

    }

	@Override
	protected void onDestroy() {
        // Closing a showing dialog here keeps the window from outliving the activity.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
		imageView.clearDrawing();
		editHistory.clearCaches();
		super.onDestroy();
		Logger.log("MainActivity: onDestroy");
	}

	@Override
	public void onPause() {
		// Paired with resumeGL in onResume.
		imageView.pauseGL();
		super.onPause();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		//The requestCode will correspond the number argument inside the requestPermission function call
		switch (requestCode) {
			case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
				// grantResults may be empty if the request was interrupted, so the length is
				// checked before reading it; the gallery reopens only when access was granted.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openGallery();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageView.resumeGL();
	}



    //================intent constants===============
    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    /**
     * Private because only openGallery and onActivityResult use it.
     */
    private static final int REQUEST_SELECT_IMAGE_IN_ALBUM = 1;

    /**
     * Holds a System.currentTimeMillis timestamp; both launch paths in onCreate compare it with
     * now and accept only a difference under 2000 ms.
     */
    public static final String INTENT_EXTRA_TIME = "INTENT_EXTRA_TIME";
    public static final String INTENT_EXTRA_GALLERY_URI = "INTENT_EXTRA_GALLERY_URI";

    public static final String INTENT_ACTION_OPEN_FROM_GALLERY = "INTENT_ACTION_OPEN_FROM_GALLERY";
    public static final String INTENT_ACTION_BACK_FROM_SAVE_ACTIVITY = "INTENT_ACTION_BACK_FROM_SAVE_ACTIVITY";

}
