/*
 * Plays a partially cached movie as a state machine, moving audio and video chunks from the
 * loader's media cache into local buffers and handing decoding and audio output to two
 * controllers. Most public calls and loader or controller callbacks post a CallbackTask to the
 * player handler, so the state changes they make happen on the player looper. The usual path is
 * prepare to WAITING_METADATA, then onMetadataLoaded requests a surface for the first frame,
 * onSurfaceCreated renders it, and onVideoReady parks in PAUSE. From there start walks through
 * REQUESTING_SURFACE_FOR_PLAYING, VIDEO_PREPARING and AUDIO_PREPARING to PLAYING, where the frame
 * ticker drives onFrame until completion or a stall. A stall ends through onChunkLoaded once both
 * buffers cover stallRecoveryMargin, or in an error once the stall deadline passes.
 */
package com.elvovia.ad.internal.movie;

import android.animation.TimeAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.ad.AdConfig;
import com.elvovia.ad.internal.ad.AdTiming;
import com.elvovia.ad.internal.cache.CacheStore;
import com.elvovia.ad.internal.context.AppContext;
import com.elvovia.ad.internal.handler.ThreadCallback;
import com.elvovia.ad.internal.http.movcache.MovieCacheRequest;
import com.elvovia.ad.internal.movie.partialcache.ChunkLoader;
import com.elvovia.ad.internal.movie.partialcache.FrameTicker;
import com.elvovia.ad.internal.movie.partialcache.MediaCache;
import com.elvovia.ad.internal.movie.partialcache.MediaChunk;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheLoader;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheLoaderImpl;
import com.elvovia.ad.internal.movie.partialcache.PlaybackState;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioBuffer;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioController;
import com.elvovia.ad.internal.movie.partialcache.video.VideoBuffer;
import com.elvovia.ad.internal.movie.partialcache.video.VideoController;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;
import com.elvovia.ad.internal.view.PlayerView;
import com.elvovia.ad.internal.view.PlayerViewTask;

import java.util.ArrayDeque;

/**
 * Implements the listener interfaces of its own loader, ticker, surface manager and controllers,
 * so each of them reports back to this one object.
 */
public class MoviePlayer
        implements MovieListener,
        PartialCacheLoader.Listener,
        FrameTicker.Listener,
        SurfaceManager.Listener,
        VideoController.Listener,
        AudioController.Listener {

    /**
     * The REQUESTING_SURFACE_FOR_* states tell onSurfaceCreated what the surface is for. STALL and
     * STALL_PAUSE mirror PLAYING and PAUSE while data is missing, so start and pause during a
     * stall keep waiting for chunks.
     */
    public enum State {
        INIT,
        WAITING_METADATA,
        REQUESTING_SURFACE_FOR_FIRST_FRAME,
        FIRST_FRAME_RENDERING,
        PAUSE,
        REQUESTING_SURFACE_FOR_PLAYING,
        VIDEO_PREPARING,
        AUDIO_PREPARING,
        PLAYING,
        COMPLETE,
        STALL,
        STALL_PAUSE,
        ERROR,
    }

    // a separate tag for each instance
    public final String tag = MoviePlayer.class.getName() + System.identityHashCode(this);

    /**
     * Its onComplete is posted to the main handler when onFrame reaches the end.
     */
    public final MovieListener.Events listener;
    public final CacheStore cache;
    public final PlayerView view;
    public final SurfaceManager surfaceManager;
    /**
     * Several methods cast this to PartialCacheLoaderImpl to reach its mediaCache and its stop
     * method.
     */
    public final PartialCacheLoader partialCacheLoader;
    public final FrameTicker frameTicker;
    public final AudioBuffer audioBuffer;
    public final VideoBuffer videoBuffer;
    /**
     * Shared with both controllers and passed to the posted callbacks; it holds the position in
     * milliseconds, the decoder, the audio player and the muted flag.
     */
    public final PlaybackState playbackState;
    public final AudioController audioController;
    public final VideoController videoController;
    public final AdConfig adConfig;
    public final ErrorReporter errorReporter;

    // Our main thread handler
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // handler running on the player looper
    public final Handler playerHandler;

    /**
     * Posted callbacks change it on the player looper, while resume, onSurfaceCreated and onFrame
     * change it directly without posting.
     */
    public State state = State.INIT;

    /**
     * How far past the current position both buffers must be filled before leaving a stall.
     */
    public final long stallRecoveryMargin;
    /**
     * Token of the pending stall timeout checks; null while no stall timer runs.
     */
    public Object stallToken = null;
    // the uptime after which we give up.
    public long stallDeadline;

    /**
     * Initializes the view and the surface manager at once. Both controllers run on the player
     * looper and share one PlaybackState that wraps the same buffers fillBuffers fills.
     */
    public MoviePlayer(
            MovieListener.Events listener, CacheStore cache,
            AppContext appContext, MovieCacheRequest movieCacheRequest,
            PlayerView view, SurfaceManager surfaceManager,
            Looper playerLooper, ErrorReporter errorReporter
    ) {
        this.playerHandler = new Handler(playerLooper);
        this.listener = listener;
        this.cache = cache;
        // Worked example: timing with seconds = 3 gives a margin of 3000 ms.
        this.stallRecoveryMargin = getStallRecoveryMargin(appContext.adData.timing);
        this.adConfig = appContext.adData.config;
        this.view = view;
        this.view.init();
        this.surfaceManager = surfaceManager;
        this.surfaceManager.init(this, this.playerHandler);
        this.partialCacheLoader = new PartialCacheLoaderImpl(
                errorReporter, cache, appContext, movieCacheRequest, this,
                playerLooper
        );
        this.frameTicker = new FrameTicker(this);
        this.audioBuffer = new AudioBuffer();
        this.videoBuffer = new VideoBuffer();
        this.playbackState = new PlaybackState(this.audioBuffer, this.videoBuffer);
        this.audioController = new AudioController(this.playerHandler.getLooper(), this.playbackState, this);
        this.videoController = new VideoController(this.playerHandler.getLooper(), this.playbackState, this);

        this.errorReporter = errorReporter;
    }

    /**
     * Converts seconds to milliseconds and falls back to 2000 ms when the ad has no timing; for
     * example, 5 seconds gives 5000.
     */
    public static long getStallRecoveryMargin(AdTiming adTiming) {
        if (adTiming == null)
            return 2 * 1000L;
        else
            return adTiming.seconds * 1000L;
    }

    @Override
    public int getPositionSeconds() {
        // Integer division truncates, so a position of 2999 ms reports 2.
        return (int)(playbackState.position / 1000);
    }

    /**
     * request a surface to start playback
     */
    @Override
    public void start() {
        // Only PAUSE and STALL_PAUSE react. A paused stall returns to STALL and restarts the
        // timeout that pause cancelled. A plain pause requests a surface, and playback continues
        // in onSurfaceCreated.
        ThreadCallback c = new ThreadCallback() {
            @Override
            public void call(Object o) {
                if (MoviePlayer.this.state == State.STALL_PAUSE) {
                    MoviePlayer.this.state = State.STALL;
                    startStallTimer();
                } else if (MoviePlayer.this.state == State.PAUSE) {
                    MoviePlayer.this.state = State.REQUESTING_SURFACE_FOR_PLAYING;
                    MoviePlayer.this.surfaceManager.requestSurface();
                }
                // other states are ignored
            }
        };
        playerHandler.post(new CallbackTask(this, c));
    }

    /**
     * go back to requesting a surface from the current playback state.
     */
    @Override
    public void resume() {
        // Runs on the caller's thread without posting. The playing states fall back to
        // REQUESTING_SURFACE_FOR_PLAYING with the ticker stopped, the view hidden and audio
        // paused, and first-frame rendering falls back to its request state. Both then wait for
        // the next onSurfaceCreated.
        switch (state) {
            case VIDEO_PREPARING:
            case AUDIO_PREPARING:
            case PLAYING: {
                state = State.REQUESTING_SURFACE_FOR_PLAYING;
                stopFrameTimer();
                // hide the current player view
                view.hide();
                // pause the audio player
                audioController.pause(this.playbackState);
                break;
            }
            case FIRST_FRAME_RENDERING:
                state = State.REQUESTING_SURFACE_FOR_FIRST_FRAME;
                break;
            // Any other state returns here, so the video controller is not paused.
            default:
                return;
        }
        videoController.pause(playbackState);
    }

    /**
     * pause the playback. a stall turns into STALL_PAUSE.
     */
    @Override
    public void pause() {
        // Notifies the main thread and moves the playing states to PAUSE with ticker, view, audio
        // and video stopped. A stall becomes STALL_PAUSE and its timeout is cancelled, so a paused
        // stall never times out. Chunks can still move it to PAUSE through resumeFromStall. The
        // other states are left unchanged.
        ThreadCallback c = new ThreadCallback() {
            @Override
            public void call(Object o) {
                PlaybackState state = (PlaybackState) o;
                switch (MoviePlayer.this.state) {
                    case REQUESTING_SURFACE_FOR_PLAYING:
                    case VIDEO_PREPARING:
                    case AUDIO_PREPARING:
                    case PLAYING: {
                        MoviePlayer.this.mainHandler.post(new PauseNotifier(MoviePlayer.this));
                        MoviePlayer.this.state = State.PAUSE;
                        MoviePlayer.this.stopFrameTimer();
                        MoviePlayer.this.view.hide();
                        MoviePlayer.this.audioController.pause(state);
                        MoviePlayer.this.videoController.pause(state);
                        break;
                    }
                    case STALL: {
                        MoviePlayer.this.mainHandler.post(new PauseNotifier(MoviePlayer.this));
                        MoviePlayer.this.state = State.STALL_PAUSE;
                        if (MoviePlayer.this.stallToken != null) {
                            playerHandler.removeCallbacksAndMessages(MoviePlayer.this.stallToken);
                            MoviePlayer.this.stallToken = null;
                        }
                        break;
                    }
                }
            }
        };

        playerHandler.post(new CallbackTask(this, c));
    }

    /**
     * Polls every 500 ms while a stall timer runs. Each poll is posted with stallToken as its
     * token, so removeCallbacksAndMessages(stallToken) cancels the pending poll. For example, with
     * a deadline 8000 ms after the stall began, the first poll after 8000 ms posts the timeout
     * error at the front of the queue and schedules no further poll.
     */
    public final void checkStallTimeout() {
        // no stall timer is running if stallToken == null
        if (stallToken != null) {
            if (SystemClock.uptimeMillis() > stallDeadline) {
                final AdError error = new AdError(AdErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT);
                final ErrorNotification notification = new ErrorNotification(this, error);
                playerHandler.postAtFrontOfQueue(new ErrorTask(this, notification));
            } else {
                playerHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        checkStallTimeout();
                    }
                }, stallToken, SystemClock.uptimeMillis() + 500L);
            }
        }
    }

    /**
     * the frame ticker has stopped.
     */
    public void onFrameTimerStopped() {
        // Only clears the ticker's ticking flag; the animator is stopped by stopFrameTimer.
        frameTicker.ticking = false;
    }

    /**
     * the audio player is ready.
     */
    public void onAudioPlayerReady() {
        // Only acts in AUDIO_PREPARING. It restarts the ticker from the saved position with
        // elapsed reset to zero, so after a pause the timeline continues rather than starting
        // over. A fresh TimeAnimator is created each time because stopFrameTimer discards the old
        // one.
        ThreadCallback c = new ThreadCallback() {
            @Override
            public void call(Object o) {
                PlaybackState state = (PlaybackState) o;
                if (MoviePlayer.this.state == State.AUDIO_PREPARING) {
                    MoviePlayer.this.state = State.PLAYING;
                    FrameTicker ticker = frameTicker;
                    ticker.basePosition = state.position;
                    ticker.elapsed = 0L;
                    ticker.active = true;
                    ticker.animator = new TimeAnimator();
                    ticker.animator.setTimeListener(ticker);
                    ticker.animator.start();
                    MoviePlayer.this.view.show();
                }
                // other states are ignored
            }
        };
        playerHandler.post(new CallbackTask(MoviePlayer.this, c));
    }

    /**
     * Does nothing when no animator exists, so the many callers can call it in any state.
     */
    public final void stopFrameTimer() {
        TimeAnimator animator = frameTicker.animator;
        if (animator != null) {
            animator.end();
            frameTicker.animator = null;
        }
    }

    @Override
    public void prepare() {
        ThreadCallback c = new ThreadCallback() {
            @Override
            public void call(Object o) {
                // Only INIT starts the loader. Moving to WAITING_METADATA makes repeated prepare
                // calls no-ops.
                if (MoviePlayer.this.state == State.INIT) {
                    MoviePlayer.this.partialCacheLoader.prepare();
                    MoviePlayer.this.state = State.WAITING_METADATA;
                }
            }
        };
        playerHandler.post(new CallbackTask(this, c));
    }

    @Override
    public void release() {
        // Returns everything to INIT and then posts a new prepare, which reloads because the state
        // is INIT again. A failure during cleanup posts a RELEASE_FAILED error at the front of the
        // queue, but prepare is still called.
        ThreadCallback c = new ThreadCallback() {
            @Override
            public void call(Object o) {
                PlaybackState playbackState = (PlaybackState) o;
                try {
                    playbackState.position = 0L;
                    // The null token removes every pending callback on the player handler,
                    // including stall polls and posted tasks that have not run yet.
                    playerHandler.removeCallbacksAndMessages(null);
                    MoviePlayer.this.stallToken = null;
                    MoviePlayer.this.state = State.INIT;
                    MoviePlayer.this.stopFrameTimer();
                    MoviePlayer.this.audioController.reset(playbackState);
                    VideoDecoder decoder = playbackState.videoDecoder;
                    if (decoder != null) {
                        decoder.release();
                        playbackState.videoDecoder = null;
                    }
                    ((PartialCacheLoaderImpl) partialCacheLoader).stop();
                    audioBuffer.chunks.clear();
                    audioBuffer.pendingChunks.clear();
                    audioBuffer.ended = false;
                    audioBuffer.endTime = 0L;
                    // The audio buffer's fields are reset one by one, while the video buffer is
                    // cleared with a single call.
                    videoBuffer.clear();
                } catch (Throwable e) {
                    final AdError error = new AdError(AdErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_RELEASE_FAILED, null, e, null);
                    final ErrorNotification notification = new ErrorNotification(MoviePlayer.this, error);
                    playerHandler.postAtFrontOfQueue(new ErrorTask(MoviePlayer.this, notification));
                }

                // prepare again, also after an error
                MoviePlayer.this.prepare();
            }
        };

        playerHandler.post(new CallbackTask(this, c));
    }

    /**
     * Moves chunks from the media cache queues into the local buffers until each covers position
     * or its queue runs dry, audio first and then video. It returns true only when both are
     * covered. Before the cache reaches RECEIVED_METADATA nothing is taken, so the result depends
     * only on what is already buffered.
     */
    public final boolean fillBuffers(long position) {
        // let's fill the buffers: audio first, then video
        boolean hasEnoughAudio;
        while (true) {
            if (audioBuffer.isBuffered(position)) {
                hasEnoughAudio = true;
                break;
            }
            MediaCache mediaCache = ((PartialCacheLoaderImpl) partialCacheLoader).mediaCache;
            MediaChunk chunk;
            if (mediaCache.state != MediaCache.State.RECEIVED_METADATA) {
                chunk = null;
            } else {
                boolean needsMore;
                // Only the poll and the size check happen under audioLock; loadMore is called
                // after the lock is released.
                synchronized (mediaCache.audioLock) {
                    ArrayDeque<MediaChunk> chunks = mediaCache.audioChunks;
                    if (!chunks.isEmpty()) {
                        chunk = chunks.pollFirst();
                    } else {
                        chunk = null;
                    }
                    // Asks for more once fewer than 3 chunks remain. For example, 3 queued, one
                    // taken, 2 left triggers loadMore, and it triggers again on every later pass.
                    needsMore = chunks.size() < 3;
                }
                if (needsMore) {
                    ((ChunkLoader) mediaCache.loader).loadMore();
                }
            }
            if (chunk == null) {
                hasEnoughAudio = false;
                break;
            }
            audioBuffer.chunks.addLast(chunk);
            // endTime is the timestamp of the newest appended chunk, the value the coverage checks
            // compare against.
            audioBuffer.endTime = chunk.timestamp;
            if (chunk.isLast) {
                audioBuffer.ended = true;
            }
        }

        boolean hasEnoughVideo;
        while (true) {
            // A buffer that holds its last chunk counts as covering any position. Otherwise
            // endTime must reach it, for example endTime 3000 against position 4000 keeps pulling.
            if (videoBuffer.ended || videoBuffer.endTime >= position) {
                hasEnoughVideo = true;
                break;
            }
            MediaCache mediaCache = ((PartialCacheLoaderImpl) partialCacheLoader).mediaCache;
            MediaChunk chunk;
            if (mediaCache.state != MediaCache.State.RECEIVED_METADATA) {
                chunk = null;
            } else {
                boolean needsMore;
                synchronized (mediaCache.videoLock) {
                    ArrayDeque<MediaChunk> chunks = mediaCache.videoChunks;
                    if (!chunks.isEmpty()) {
                        chunk = chunks.pollFirst();
                    } else {
                        chunk = null;
                    }
                    needsMore = chunks.size() < 3;
                }
                if (needsMore) {
                    ((ChunkLoader) mediaCache.loader).loadMore();
                }
            }
            if (chunk == null) {
                hasEnoughVideo = false;
                break;
            }
            videoBuffer.chunks.addLast(chunk);
            videoBuffer.endTime = chunk.timestamp;
            if (chunk.isLast) {
                videoBuffer.ended = true;
            }
        }
        // The video loop runs even when audio came up short, so video still fills while audio
        // waits.
        return hasEnoughAudio && hasEnoughVideo;
    }

    /**
     * Needs a configured stallTimeoutMillis and no running timer, so a repeated stall keeps its
     * original deadline. For example, 8000 ms at uptime 100000 gives a deadline of 108000. The
     * direct call schedules the first poll.
     */
    public final void startStallTimer() {
        if (adConfig != null && adConfig.stallTimeoutMillis != null && stallToken == null) {
            stallToken = new Object();
            stallDeadline = SystemClock.uptimeMillis() + adConfig.stallTimeoutMillis;
            checkStallTimeout();
        }
    }

    /**
     * Requires coverage up to position plus margin. For example, at 10000 ms with a 2000 ms
     * margin, both buffers must reach 12000. On success the timer is cancelled. STALL requests a
     * surface to resume playing, and STALL_PAUSE becomes PAUSE. Without enough data the player
     * stays stalled until the next onChunkLoaded.
     */
    public static void resumeFromStall(MoviePlayer player, PlaybackState playbackState) {
        // see if both buffers are filled up to stallRecoveryMargin past the current position.
        final boolean hasEnoughData = player.fillBuffers(playbackState.position + player.stallRecoveryMargin);
        if (hasEnoughData) {
            if (player.stallToken != null) {
                player.playerHandler.removeCallbacksAndMessages(player.stallToken);
                player.stallToken = null;
            }
            if (player.state == State.STALL) {
                player.state = State.REQUESTING_SURFACE_FOR_PLAYING;
                player.surfaceManager.requestSurface();
                player.view.uiHandler.post(new PlayerViewTask(player.view));
                player.mainHandler.post(new ResumeNotifier(player));
            } else if (player.state == State.STALL_PAUSE) {
                player.state = State.PAUSE;
                player.view.uiHandler.post(new PlayerViewTask(player.view));
                player.mainHandler.post(new ResumeNotifier(player));
            }
        }
    }

    // true once a buffer has received its last chunk and the position is past its end.
    public static boolean hasReachedEnd(MoviePlayer player, long position) {
        // Audio counts only when the movie has an audio format, and either finished track ends
        // playback. For example, video ended at 30000 and position 30016 gives true.
        return        (player.audioBuffer.hasData && player.audioBuffer.ended &&
                position > player.audioBuffer.endTime) ||
                (player.videoBuffer.ended &&
                        position > player.videoBuffer.endTime);
    }

    /**
     * Only checks the buffers and never pulls chunks; fillBuffers does that.
     */
    public static boolean isBufferedUntil(MoviePlayer player, long position) {
        return player.audioBuffer.isBuffered(position) &&
                (player.videoBuffer.ended || position <= player.videoBuffer.endTime);
    }

    @Override
    public void onReady() {
        // nothing to do
    }

    @Override
    public void onSurfaceCreated(Surface surface) {
        // The same surface goes to the video controller in both cases; the state decides whether
        // this is the first frame or the start of playing.
        switch (state) {
            case REQUESTING_SURFACE_FOR_FIRST_FRAME:
                videoController.setSurface(playbackState, surface);
                this.state = State.FIRST_FRAME_RENDERING;
                break;
            case REQUESTING_SURFACE_FOR_PLAYING:
                videoController.setSurface(playbackState, surface);
                state = State.VIDEO_PREPARING;
                break;
            default:
                // a surface was not requested in this state
                return;
        }
    }

    /**
     * the loader has the metadata: render the first frame.
     */
    @Override
    public void onMetadataLoaded() {
        // Only WAITING_METADATA reacts. hasData follows the presence of an audio format, so
        // hasReachedEnd ignores audio for a silent movie. fillBuffers(0) preloads the opening
        // chunks before the first-frame surface is requested, and its result is not used.
        ThreadCallback c = new ThreadCallback() {
            @Override
            public void call(Object o) {
                if (MoviePlayer.this.state == State.WAITING_METADATA) {
                    MediaCache mediaCache = ((PartialCacheLoaderImpl) partialCacheLoader).mediaCache;
                    audioBuffer.format = mediaCache.audioFormat;
                    audioBuffer.hasData = mediaCache.audioFormat != null;
                    videoBuffer.format = mediaCache.videoFormat;
                    fillBuffers(0L);
                    MoviePlayer.this.state = State.REQUESTING_SURFACE_FOR_FIRST_FRAME;
                    MoviePlayer.this.surfaceManager.requestSurface();
                }
            }
        };
        playerHandler.post(new CallbackTask(this, c));
    }

    @Override
    public void onChunkLoaded() {
        // Only stalled states react, so each new chunk retries recovery while playing needs no
        // help.
        ThreadCallback c = new ThreadCallback() {
            @Override
            public void call(Object o) {
                if (MoviePlayer.this.state == State.STALL || MoviePlayer.this.state == State.STALL_PAUSE) {
                    resumeFromStall(MoviePlayer.this, (PlaybackState) o);
                }
            }
        };
        playerHandler.post(new CallbackTask(this, c));
    }

    /**
     * the frame at the current position is on the surface.
     */
    @Override
    public void onVideoReady() {
        // The first frame parks the player in PAUSE to wait for start. During playing preparation
        // it moves on to preparing audio, whose readiness arrives through onAudioPlayerReady.
        ThreadCallback c = new ThreadCallback() {
            @Override
            public void call(Object o) {
                if (MoviePlayer.this.state == State.FIRST_FRAME_RENDERING) {
                    MoviePlayer.this.state = State.PAUSE;
                } else if (MoviePlayer.this.state == State.VIDEO_PREPARING) {
                    MoviePlayer.this.state = State.AUDIO_PREPARING;
                    MoviePlayer.this.audioController.prepare((PlaybackState) o);
                }
            }
        };
        playerHandler.post(new CallbackTask(this, c));
    }

    /**
     * a frame of the frame ticker, on the player looper.
     */
    @Override
    public void onFrame(long position) {
        // Called directly by the ticker and ignored outside PLAYING, because a tick can arrive
        // after the state has already changed.
        if (state != State.PLAYING) {
            return;
        }
        playbackState.position = position;
        // Tops up the buffers before rendering, so the decoder and the audio controller see chunks
        // up to this position when they exist.
        fillBuffers(position);
        playbackState.videoDecoder.render(videoBuffer.chunks, position);
        audioController.render(playbackState, position);
        // The end check comes before the stall check, so a finished track completes playback
        // instead of stalling.
        if (hasReachedEnd(this, position)) {
            state = State.COMPLETE;
            stopFrameTimer();
            audioController.pause(playbackState);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete();
                }
            });
        } else if (!isBufferedUntil(this, position)) {
            // Only audio and the ticker stop; the video controller is not paused. Recovery comes
            // through onChunkLoaded or ends at the stall deadline.
            state = State.STALL;
            stopFrameTimer();
            audioController.pause(playbackState);
            startStallTimer();
        }
    }

    @Override
    public void onError(AdError error) {
        // Unlike the stall timeout and release failures, this error is queued behind pending tasks
        // rather than posted at the front.
        playerHandler.post(new ErrorTask(this, new ErrorNotification(this, error)));
    }

    @Override
    public void setMuted(final boolean muted) {
        // Ignored in ERROR or when the flag is unchanged. audioController.listener is this player,
        // passed in the constructor, so the casts below call back into this instance.
        ThreadCallback c = new ThreadCallback() {
            @Override
            public void call(Object o) {
                PlaybackState playbackState = (PlaybackState) o;
                if (MoviePlayer.this.state == State.ERROR) {
                    return;
                }
                if (playbackState.muted == muted) {
                    return;
                }
                playbackState.muted = muted;
                if (!muted) {
                    switch (audioController.state) {
                        // Before playback only the controller state flips; the audio player is not
                        // touched.
                        case INIT_DISABLED:
                            audioController.state = AudioController.State.INIT_ENABLED;
                            break;
                        // Playing silently, unmuting starts a separate unmute preparation.
                        case PLAYING_DISABLED:
                            audioController.state = AudioController.State.PREPARING_UNMUTE;
                            audioController.unmute(playbackState);
                            break;
                        // nothing to do for the other states
                        default:
                            break;
                    }
                } else {
                    switch (audioController.state) {
                        case INIT_ENABLED:
                            audioController.state = AudioController.State.INIT_DISABLED;
                            break;
                        // Muting mid-preparation abandons audio and calls onAudioPlayerReady
                        // directly, so AUDIO_PREPARING still reaches PLAYING without waiting for
                        // the audio player.
                        case PREPARING_ENABLED:
                            audioController.state = AudioController.State.PLAYING_DISABLED;
                            ((MoviePlayer) audioController.listener).onFrameTimerStopped();
                            playbackState.audioPlayer.stop();
                            ((MoviePlayer) audioController.listener).onAudioPlayerReady();
                            break;
                        // Playback continues with the audio player stopped, and the controller
                        // stays in PLAYING_DISABLED.
                        case PLAYING_ENABLED:
                            audioController.state = AudioController.State.PLAYING_DISABLED;
                            ((MoviePlayer) audioController.listener).onFrameTimerStopped();
                            playbackState.audioPlayer.stop();
                            break;
                        // An unmute still in progress is cancelled, and audio returns to the
                        // silent playing state.
                        case PREPARING_UNMUTE:
                            audioController.state = AudioController.State.PLAYING_DISABLED;
                            playbackState.audioPlayer.stop();
                            break;
                        // nothing to do for the other states
                        default:
                            break;
                    }
                }
            }
        };

        playerHandler.post(new CallbackTask(this, c));
    }
}
