package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.prisaza.dm.android.engine.Engine;

/**
 * A texture view that shows the engine's surface texture and forwards
 * attach, detach and size changes to the engine.
 */
class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "sdk::GLTextureView";

    public GLTextureView(Context context ) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Detaching pauses the shared engine; reattaching resumes it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, hashCode() + " onDetachedFromWindow");

        Engine.getInstance().pause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, hashCode() + " onAttachedToWindow");

        // Only one texture view renders the single engine surface at a time; the helper remembers
        // which one.
        // A held view that is attached again goes straight on to the setup below.
        if(GLTextureViewHelper.getInstance().getTextureView() != null && GLTextureViewHelper.getInstance().getTextureView() != this)
        {
            //hier ist tatsächlich eine andere view noch am rendern
            MapView otherParent = (MapView) GLTextureViewHelper.getInstance().getTextureView().getParent();
            // If the current holder has no parent or shares this view's parent, nothing is done
            // and the engine is not resumed here.
            if(otherParent == null || otherParent == this.getParent())
            {
                return;
            }
            // The other map view gives up its texture view before this one takes the shared
            // surface.
            otherParent.removeGLTextureView();
            // clear the stored texture view

            GLTextureViewHelper.getInstance().setTextureView(null);
        }

        setSurfaceTextureListener(this);
        SurfaceTexture tex = Engine.getInstance().getSurfaceTexture();
        if (tex != null) {
            // Reusing the engine's existing SurfaceTexture keeps the GL surface alive across view
            // changes.
            setSurfaceTexture(tex);
        }
        GLTextureViewHelper.getInstance().setTextureView(this);

        Engine.getInstance().resume();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.i(TAG, "onSurfaceTextureAvailable: " + width + " " + height);

        Engine.getInstance().resize(width, height);

        SurfaceTexture tex = Engine.getInstance().getSurfaceTexture();
        if (tex != null) {
            setSurfaceTexture(tex);
        }
        GLTextureViewHelper.getInstance().setTextureView(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.i(TAG, "onSurfaceTextureSizeChanged: " + width + " " + height);
        Engine.getInstance().resize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false keeps the SurfaceTexture from being released by the view, because the
        // engine owns and reuses it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
