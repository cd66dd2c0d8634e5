/*
 * Shared playback state: audio and video buffers, current position, mute flag, and the decoder and
 * AudioTrack once created. Only position is volatile, so its latest value is visible across
 * threads.
 */
package com.elvovia.ad.internal.movie.partialcache;

import android.media.AudioTrack;

import com.elvovia.ad.internal.movie.partialcache.audio.AudioBuffer;
import com.elvovia.ad.internal.movie.partialcache.video.VideoBuffer;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;

public class PlaybackState {
    public final AudioBuffer audioBuffer;
    public final VideoBuffer videoBuffer;
    // milliseconds
    public volatile long position;
    public boolean muted;
    /**
     * Null until VideoController.setSurface creates it from the video buffer's format.
     */
    public VideoDecoder videoDecoder;
    public AudioTrack audioPlayer;

    public PlaybackState(AudioBuffer audioBuffer, VideoBuffer videoBuffer) {
        this.audioBuffer = audioBuffer;
        this.videoBuffer = videoBuffer;
    }
}
