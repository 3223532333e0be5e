package com.jalvanor.easyphotoeditor.framework.data;

import com.jalvanor.easyphotoeditor.framework.data.operations.ImageOperation;

/**
 * A history entry: an operation and the cache key of its resulting bitmap.
 */
public class EditStep {
    /**
     * Steps are read directly from this field by EditHistory and the worker threads.
     */
    ImageOperation operation;
    /**
     * Set by pushStep to the step's cache key, which is its index as a string.
     */
    String cacheKey;

    public EditStep(ImageOperation operation, String cacheKey) {
        this.operation = operation;
        this.cacheKey = cacheKey;
    }

    public ImageOperation getOperation() {
        return operation;
    }
}
