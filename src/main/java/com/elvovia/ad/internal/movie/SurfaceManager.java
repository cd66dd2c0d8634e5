/*
 * Listens to the PlayerView's TextureView, wraps each new SurfaceTexture in a Surface and posts it
 * to the listener on the given handler. init must run first, since it sets the listener and
 * handler that handOn uses. requestSurface re-sends the current surface, and if there is none the
 * next onSurfaceTextureAvailable delivers one.
 */
package com.elvovia.ad.internal.movie;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

import com.elvovia.ad.internal.view.PlayerView;

// hands on the surface of the PlayerView's TextureView, on the listener's handler
public class SurfaceManager implements TextureView.SurfaceTextureListener {
    public interface Listener {
        void onReady();

        void onSurfaceCreated(Surface surface);
    }

    public final PlayerView view;
    public Listener listener;
    public Handler handler;
    // null while the view has no surface
    public volatile Surface surface;

    public SurfaceManager(PlayerView view) {
        this.view = view;
    }

    public void init(Listener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
        view.textureView.setSurfaceTextureListener(this);
        // onReady runs at once on the caller's thread, not through the handler.
        listener.onReady();
    }

    // without a surface now, the surface is handed on once the view has one
    public void requestSurface() {
        // Read once into a local because onSurfaceTextureDestroyed can clear the volatile field
        // between the check and the use.
        Surface surface = this.surface;
        if (surface != null) {
            handOn(surface);
        }
    }

    public void handOn(final Surface surface) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSurfaceCreated(surface);
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        handOn(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surface = null;
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
