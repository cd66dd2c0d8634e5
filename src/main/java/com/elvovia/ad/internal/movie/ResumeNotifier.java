/*
 * Runnable that calls the player's listener onResume, so the call can be posted.
 */
package com.elvovia.ad.internal.movie;

public class ResumeNotifier implements Runnable {
    public final MoviePlayer player;

    public ResumeNotifier(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onResume();
    }
}
