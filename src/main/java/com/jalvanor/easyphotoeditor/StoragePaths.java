package com.jalvanor.easyphotoeditor;

import android.os.Environment;

import java.io.File;

/**
 * Application wide storage path
 */

public class StoragePaths {

    //application folder on the external storage
    public static final String appDir = Environment.getExternalStorageDirectory() + File.separator + "EasyPhotoEditor";
    //folder for temporary file saving
    public static final String tmpDir = Environment.getExternalStorageDirectory() + File.separator + ".tmp";

}
