package com.elvovia.ad.internal.view;

// on the UI thread: shows the movie or hides it, as the view was last told
public class PlayerViewTask implements Runnable {
    public final PlayerView view;

    public PlayerViewTask(PlayerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // a hidden TextureView keeps its surface
        view.textureView.setAlpha(view.visible ? 1f : 0f);
    }
}
