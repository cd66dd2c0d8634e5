/*
 * Decodes the movie's audio with MediaCodec and writes the PCM to an AudioTrack held in the shared
 * PlaybackState, with the starter posted on the given looper. prepare picks a state from the mute
 * flag and whether the buffer has audio. When sound is on, it opens the decoder and track and
 * posts starter, which renders the sound due now, starts the track and reports ready. render
 * either feeds chunks through the codec into the track without blocking, or, with sound off, drops
 * chunks already due. pause and reset cancel a pending starter; reset also releases the codec and
 * track and returns to an INIT state chosen by the mute flag.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.movie.partialcache.MediaChunk;
import com.elvovia.ad.internal.movie.partialcache.PlaybackState;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;

import java.util.Arrays;

// android's MediaCodec decoding the sound into an AudioTrack
public class AudioController {
    // ENABLED means the sound is on
    public enum State {
        /**
         * Set by prepare when sound is on but the buffer has no audio data.
         */
        NO_AUDIO,
        /**
         * Set when open throws. From here prepare only reports ready.
         */
        ERROR,
        INIT_ENABLED,
        PREPARING_ENABLED,
        PLAYING_ENABLED,
        /**
         * starter treats this state like PREPARING_ENABLED but does not call onAudioPlayerReady.
         */
        PREPARING_UNMUTE,
        INIT_DISABLED,
        PLAYING_DISABLED,
    }

    public interface Listener {
        void onAudioPlayerReady();

        void onError(AdError error);
    }

    public final Handler handler;
    public final PlaybackState playbackState;
    public final Listener listener;
    public State state;
    public MediaCodec decoder;
    /**
     * Reused by every dequeueOutputBuffer call in render.
     */
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    // plays the track with the sound at the current position written
    public final Runnable starter = new Runnable() {
        @Override
        public void run() {
            // The starter acts only in a PREPARING state, so one that runs after the state has
            // moved on does nothing. preparing is captured before the state becomes
            // PLAYING_ENABLED, so ready is reported only for a prepare.
            if (state == State.PREPARING_ENABLED || state == State.PREPARING_UNMUTE) {
                boolean preparing = state == State.PREPARING_ENABLED;
                // Writes the sound for the current position before play, so the track has data
                // when it starts.
                render(playbackState, playbackState.position);
                playbackState.audioPlayer.play();
                state = State.PLAYING_ENABLED;
                if (preparing) {
                    listener.onAudioPlayerReady();
                }
            }
        }
    };

    public AudioController(Looper looper, PlaybackState playbackState, Listener listener) {
        this.handler = new Handler(looper);
        this.playbackState = playbackState;
        this.listener = listener;
        this.state = playbackState.muted ? State.INIT_DISABLED : State.INIT_ENABLED;
    }

    /**
     * With sound on and audio present, the state becomes PREPARING_ENABLED and ready comes later
     * from starter; if open fails, onError is called instead of ready. With sound on and no audio,
     * the state becomes NO_AUDIO. Muted, INIT_DISABLED becomes PLAYING_DISABLED. In every other
     * state, ready is reported at once.
     */
    public void prepare(PlaybackState playbackState) {
        switch (state) {
            case INIT_ENABLED:
            case PREPARING_ENABLED:
            case PLAYING_ENABLED:
            case PREPARING_UNMUTE:
                if (playbackState.audioBuffer.hasData) {
                    state = State.PREPARING_ENABLED;
                    if (open(playbackState)) {
                        handler.post(starter);
                    }
                    return;
                }
                state = State.NO_AUDIO;
                break;
            case INIT_DISABLED:
                state = State.PLAYING_DISABLED;
                break;
            default:
                break;
        }
        listener.onAudioPlayerReady();
    }

    /**
     * The state is left unchanged, so the posted starter plays only if the state is
     * PREPARING_ENABLED or PREPARING_UNMUTE when it runs.
     */
    public void unmute(PlaybackState playbackState) {
        if (open(playbackState)) {
            handler.post(starter);
        }
    }

    /**
     * The decoder and track are created only when absent, so repeated calls reuse them. The track
     * is 16-bit PCM, mono for one channel and stereo otherwise, with a buffer of getMinBufferSize.
     * Any exception sets ERROR, reports PARTIAL_CACHE_MOVIE_PLAYER_ERROR_AUDIO_PLAYER and returns
     * false.
     */
    public boolean open(PlaybackState playbackState) {
        try {
            MediaFormat format = playbackState.audioBuffer.format;
            if (decoder == null) {
                decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                decoder.configure(format, null, null, 0);
                decoder.start();
            }
            if (playbackState.audioPlayer == null) {
                int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                        ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                int encoding = AudioFormat.ENCODING_PCM_16BIT;
                playbackState.audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channels,
                        encoding, AudioTrack.getMinBufferSize(rate, channels, encoding),
                        AudioTrack.MODE_STREAM);
            }
            return true;
        } catch (Exception e) {
            state = State.ERROR;
            listener.onError(new AdError(
                    AdErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_AUDIO_PLAYER, null, e, null));
            return false;
        }
    }

    // decodes the sound due at the position while the sound is on, and drops it while it is off
    public void render(PlaybackState playbackState, long position) {
        AudioBuffer buffer = playbackState.audioBuffer;
        if (state != State.PREPARING_ENABLED && state != State.PLAYING_ENABLED
                && state != State.PREPARING_UNMUTE) {
            // With sound off, chunks at or before the position are dropped without decoding. At
            // position 1000, chunks at 960, 980 and 1010 leave only 1010. Decoded sound is cleared
            // too.
            while (!buffer.chunks.isEmpty() && buffer.chunks.peekFirst().timestamp <= position) {
                buffer.chunks.pollFirst();
            }
            buffer.pendingChunks.clear();
            return;
        }
        VideoDecoder.queue(decoder, buffer.chunks, position);
        int index;
        // Drains every output that is ready now. Other negative indexes are skipped, and
        // presentation times go from microseconds to milliseconds.
        while ((index = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index >= 0) {
                byte[] sound = new byte[info.size];
                decoder.getOutputBuffer(index).get(sound);
                decoder.releaseOutputBuffer(index, false);
                buffer.pendingChunks.addLast(
                        new MediaChunk(info.presentationTimeUs / 1000, false, sound));
            }
        }
        // the track takes what fits without blocking; the rest waits for the next frame
        while (!buffer.pendingChunks.isEmpty()) {
            MediaChunk chunk = buffer.pendingChunks.pollFirst();
            int written = playbackState.audioPlayer.write(
                    chunk.data, 0, chunk.data.length, AudioTrack.WRITE_NON_BLOCKING);
            // On a short write, the unwritten tail goes back to the front with the same timestamp:
            // 1024 of 4096 bytes written requeues 3072. A negative result counts as zero, so the
            // whole chunk is kept.
            if (written < chunk.data.length) {
                buffer.pendingChunks.addFirst(new MediaChunk(chunk.timestamp, false,
                        Arrays.copyOfRange(chunk.data, Math.max(written, 0),
                                chunk.data.length)));
                return;
            }
        }
    }

    /**
     * Keeps the state as it is, so a later starter or render continues from it.
     */
    public void pause(PlaybackState playbackState) {
        handler.removeCallbacks(starter);
        if (state == State.PLAYING_ENABLED) {
            playbackState.audioPlayer.pause();
        }
    }

    /**
     * Safe to call with no decoder or track; after it, prepare or unmute open fresh ones.
     */
    public void reset(PlaybackState playbackState) {
        handler.removeCallbacks(starter);
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        if (playbackState.audioPlayer != null) {
            playbackState.audioPlayer.release();
            playbackState.audioPlayer = null;
        }
        state = playbackState.muted ? State.INIT_DISABLED : State.INIT_ENABLED;
    }
}
