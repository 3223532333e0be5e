package com.jalvanor.easyphotoeditor.util;

/**
 * Easing curves for the crop animators.
 */
public class Easing {

    /**
     * Cubic ease-out: the value moves fast at first and slows down towards the end. Returns b at
     * t = 0 and b + c at t = d.
     *
     * @param t time elapsed, from 0 to d
     * @param b start value
     * @param c total change
     * @param d duration
     */
    public static float ease(float t, float b, float c, float d) {
        float p = t / d - 1;
        return c * (p * p * p + 1) + b;
    }
}
