/*
 * Default grid colors as ARGB ints; the adapter treats the last of the 12 as the chooser cell.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_list;

public class ColorPalette {
    public static int[] colors = new int[]{
            0xfff44336,0xffff9800,0xffffeb3b,0xff8bc34a,0xff61c4b7,
            0xff03a9f4,0xff0338d0,0xffa703d0,0xffff6faa,0xff252525,
            0xffffffff,0xffffffff
    };
}
