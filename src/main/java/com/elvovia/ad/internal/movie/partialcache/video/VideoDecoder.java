/*
 * Creates, configures and starts a MediaCodec for the format's MIME type, bound to a surface;
 * render feeds due chunks as input, then releases each available output buffer to the surface.
 * Neither step waits, since both dequeue calls use a timeout of 0.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.elvovia.ad.internal.movie.partialcache.MediaChunk;

import java.io.IOException;
import java.util.ArrayDeque;

// android's MediaCodec, rendering to a surface
public class VideoDecoder {
    public final MediaCodec codec;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public VideoDecoder(MediaFormat format, Surface surface) throws IOException {
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, surface, null, 0);
        codec.start();
    }

    // queues the chunks due at the position, as far as the codec has input buffers
    public static void queue(MediaCodec codec, ArrayDeque<MediaChunk> chunks, long position) {
        // Stops at the first chunk later than position, so chunks must be in timestamp order.
        while (!chunks.isEmpty() && chunks.peekFirst().timestamp <= position) {
            int index = codec.dequeueInputBuffer(0);
            // With no free input buffer, the remaining chunks stay queued for the next call.
            if (index < 0) {
                return;
            }
            MediaChunk chunk = chunks.pollFirst();
            codec.getInputBuffer(index).put(chunk.data);
            // Chunk timestamps are milliseconds and the codec takes microseconds, e.g. 1500 ms
            // becomes 1500000; the last chunk marks end of stream.
            codec.queueInputBuffer(index, 0, chunk.data.length, chunk.timestamp * 1000,
                    chunk.isLast ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
    }

    // decodes the chunks due at the position and renders their frames
    public void render(ArrayDeque<MediaChunk> chunks, long position) {
        queue(codec, chunks, position);
        int index;
        // Loops until the codec has no output right now; other negative codes, such as format or
        // buffer changes, are skipped.
        while ((index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index >= 0) {
                // true renders the frame to the surface.
                codec.releaseOutputBuffer(index, true);
            }
        }
    }

    public void release() {
        codec.release();
    }
}
