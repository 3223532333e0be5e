package com.jalvanor.easyphotoeditor.framework.gpu_filter;

/**
 * How the image is turned when it is rendered.
 */
public enum FilterType {
    /**
     * Not turned.
     */
    NORMAL
}
