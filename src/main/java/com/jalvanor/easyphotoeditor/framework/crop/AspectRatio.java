/*
 * Holds a named, typed width and height pair for the crop ratio list. getRatio divides width by
 * height and returns 0 when either is zero, so 4 by 3 gives about 1.333.
 */
package com.jalvanor.easyphotoeditor.framework.crop;

public class AspectRatio {
    private String name;
    private int type;
    private float width;
    private float height;

    public AspectRatio(String name, int type, float width, float height) {
        this.name = name;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setSize(final float width, final float height) {
        this.width = width;
        this.height = height;
    }

    public float getRatio() {
        if (width != 0 && height != 0) {
            return width / height;
        }
        return 0;
    }

    public int getType() {
        return type;
    }
}
