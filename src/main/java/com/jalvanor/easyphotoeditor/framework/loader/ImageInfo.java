package com.jalvanor.easyphotoeditor.framework.loader;

/**
 * Full size of a loaded picture, before any downsampling, as it stands upright: for the EXIF
 * orientations that turn by 90 or 270 degrees width and height are those of the turned picture.
 * ImportOperation takes them as the size its downsampled replay and the save screen scale from.
 */
public class ImageInfo {
    public int width;
    public int height;

    public ImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
