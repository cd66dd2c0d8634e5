/*
 * Runnable that passes the player's playbackState to a ThreadCallback when run, so the callback
 * sees the field's value at run time, not at construction.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.handler.ThreadCallback;

public class CallbackTask implements Runnable {
    public final MoviePlayer player;
    public final ThreadCallback callback;

    public CallbackTask(MoviePlayer player, ThreadCallback callback) {
        this.player = player;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.call(player.playbackState);
    }
}
