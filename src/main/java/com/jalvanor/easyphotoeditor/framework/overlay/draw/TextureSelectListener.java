/*
 * Callback that receives the drawable id of a texture the user picked.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.draw;

public interface TextureSelectListener {
    public void onTextureSelected(int textureId);
}
