package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.AdError;

public interface MovieListener {
    int getPositionSeconds();

    void prepare();

    void start();

    void pause();

    void resume();

    void setMuted(boolean muted);

    void release();

    // what the player tells the code that shows the ad, on the main thread
    interface Events {
        void onPause();

        void onResume();

        void onComplete();

        void onError(AdError error);
    }
}
