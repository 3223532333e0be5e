/*
 * Reads scale and rotation angle out of an Android Matrix by copying its nine values into one
 * shared static array. Scale is the length of the first column, so values 0.6 and 0.8 give 1.
 */
package com.jalvanor.easyphotoeditor.framework.crop;

import android.graphics.Matrix;

public class MatrixUtils {
    public static float[] matrixValues = new float[9];

    public static float getScale(Matrix m) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(m, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(m, Matrix.MSKEW_Y), 2));
    }

    public static float getMatrixValue(Matrix m, int valIndex) {
        m.getValues(matrixValues);
        return matrixValues[valIndex];
    }

    public static float getRotation(Matrix m) {
        return (float) -(Math.atan2(getMatrixValue(m, Matrix.MSKEW_X), getMatrixValue(m, Matrix.MSCALE_X)) * (180 / Math.PI));
    }
}
