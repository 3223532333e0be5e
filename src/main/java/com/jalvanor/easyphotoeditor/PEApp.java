/*
 * At startup, stores the application context and a new BitmapCache in static fields for app-wide
 * use, and empties the cache directory left over from earlier runs.
 */
package com.jalvanor.easyphotoeditor;

import android.app.Application;
import android.content.Context;

import com.jalvanor.easyphotoeditor.framework.data.cache.BitmapCache;

import java.io.File;

public class PEApp extends Application {

	public static Context appContext;
	public static BitmapCache dataStore;

	/**
	 * Deletes children depth-first. Because && short-circuits, the first failed child stops the
	 * remaining deletions, and the method then returns false without deleting dir itself.
	 */
	public static boolean deleteRecursively(File dir) {
		if (dir.isDirectory()) {
			boolean success = true;
			for (File child : dir.listFiles()) {
				success = success && deleteRecursively(child);
			}

			if (!success) {
				return false;
			}
		}
		return dir.delete();
	}

	public File getCacheFolder() {
		File folder = getCacheDir();
		// Returns null only when the folder is missing and cannot be created, and clearCache then
		// does nothing.
		return (!folder.exists() && !folder.mkdirs()) ? null : folder;
	}

	public void clearCache() {
		File folder = getCacheFolder();
		if (folder != null) {
			File[] children = folder.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PEApp.appContext = getApplicationContext();
		this.clearCache();
		PEApp.dataStore = new BitmapCache(getBaseContext());
	}
}
