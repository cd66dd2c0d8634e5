/*
 * Runs video decoder work on a handler for the given looper: setSurface creates the decoder on the
 * first call or redirects its output, renders frames due at the current position, then reports
 * ready or an error to the listener. pause drops any posted work not yet started.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.movie.partialcache.PlaybackState;

public class VideoController {
    public interface Listener {
        // the frame at the current position is on the surface
        void onVideoReady();

        void onError(AdError error);
    }

    public final Handler handler;
    public final Listener listener;

    public VideoController(Looper looper, PlaybackState playbackState, Listener listener) {
        this.handler = new Handler(looper);
        this.listener = listener;
    }

    public void setSurface(final PlaybackState state, final Surface surface) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first surface builds the decoder from the buffer's format; later ones
                    // only swap the codec's output surface, keeping its decoding state.
                    if (state.videoDecoder == null) {
                        state.videoDecoder = new VideoDecoder(state.videoBuffer.format, surface);
                    } else {
                        state.videoDecoder.codec.setOutputSurface(surface);
                    }
                    // Renders every chunk whose timestamp is at or before state.position.
                    state.videoDecoder.render(state.videoBuffer.chunks, state.position);
                } catch (Exception e) {
                    // Any exception from codec creation, the surface swap or rendering becomes a
                    // decoder error, and onVideoReady is skipped.
                    listener.onError(new AdError(
                            AdErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_VIDEO_DECODER, null, e, null));
                    return;
                }
                listener.onVideoReady();
            }
        });
    }

    // drops a pending rendering
    public void pause(PlaybackState state) {
        // A null token removes every callback and message of this handler, including posted
        // setSurface runs; one already running is not stopped.
        handler.removeCallbacksAndMessages(null);
    }
}
