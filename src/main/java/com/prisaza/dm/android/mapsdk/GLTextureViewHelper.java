package com.prisaza.dm.android.mapsdk;

/**
 * A helper class to hold a reference to the textureview
 */
class GLTextureViewHelper {
    /**
     * A process-wide singleton holding the one texture view currently showing the engine surface.
     */
    private static final GLTextureViewHelper INSTANCE = new GLTextureViewHelper();
    private GLTextureView textureView = null;

    private GLTextureViewHelper() {}

    static GLTextureViewHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the texture view
     * @param textureView the textureview
     */
    void setTextureView(GLTextureView textureView) {
        this.textureView = textureView;
    }

    /**
     * Returns the texture view (or null if it doesnt exist)
     * @return the texture view
     */
    GLTextureView getTextureView() {
        // Returns null when no view is registered, or after another view's attach cleared it.
        return textureView;
    }
}
