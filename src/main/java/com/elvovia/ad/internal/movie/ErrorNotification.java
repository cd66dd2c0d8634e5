/*
 * Runnable that hands one fixed AdError to the player's listener; ErrorTask posts it to the main
 * handler after logging the error.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.AdError;

// tells the error on the main thread
public class ErrorNotification implements Runnable {
    public final MoviePlayer player;
    public final AdError error;

    public ErrorNotification(MoviePlayer player, AdError error) {
        this.player = player;
        this.error = error;
    }

    @Override
    public void run() {
        player.listener.onError(error);
    }
}
