package com.elvovia.ad.internal.movie;

// on the player thread: the player stops in ERROR, then the error is told
public class ErrorTask implements Runnable {
    public final MoviePlayer player;
    public final ErrorNotification notification;

    public ErrorTask(MoviePlayer player, ErrorNotification notification) {
        this.player = player;
        this.notification = notification;
    }

    @Override
    public void run() {
        player.state = MoviePlayer.State.ERROR;
        player.stallToken = null;
        player.stopFrameTimer();
        player.errorReporter.report(notification.error.toErrorInfo());
        player.mainHandler.post(notification);
    }
}
