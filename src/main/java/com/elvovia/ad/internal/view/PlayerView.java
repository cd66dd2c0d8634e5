package com.elvovia.ad.internal.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;

// the view that the movie plays on; show and hide may be called from any thread
public class PlayerView extends FrameLayout {
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public TextureView textureView;
    public volatile boolean visible;

    public PlayerView(Context context) {
        super(context);
    }

    public void init() {
        textureView = new TextureView(getContext());
        addView(textureView);
    }

    public void show() {
        visible = true;
        uiHandler.post(new PlayerViewTask(this));
    }

    public void hide() {
        visible = false;
        uiHandler.post(new PlayerViewTask(this));
    }
}
