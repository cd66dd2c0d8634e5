/*
 * Runnable that calls the player's listener onPause, so the call can be posted.
 */
package com.elvovia.ad.internal.movie;

public class PauseNotifier implements Runnable {
    public final MoviePlayer player;

    public PauseNotifier(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onPause();
    }
}
