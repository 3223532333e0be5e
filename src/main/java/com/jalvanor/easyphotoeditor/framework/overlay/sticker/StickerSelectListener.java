/*
 * Callback that receives the resource id of a tapped sticker.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.sticker;

public interface StickerSelectListener {
    public void onStickerSelected(int stickerId);
}
