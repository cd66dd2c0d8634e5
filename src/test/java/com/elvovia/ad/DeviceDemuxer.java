/*
 * Robolectric shadow of MediaExtractor that serves a fixed two-track stream from the file given to
 * setDataSource. Samples are read in order through a sample cursor (next) and a byte cursor
 * (offset), which only advance() moves, together. Tests gate reading through the static available
 * count: readSampleData blocks until makeAvailable raises it past the current sample.
 */
package com.elvovia.ad;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device's demuxer, which Robolectric lacks: it reads a one-second movie from the cached file,
 * a video frame every 100 ms (track 1, 100 bytes) and 50 ms of 4 kHz mono sound (track 0, 400
 * bytes), in time order. Samples from {@link #available} on wait, as on a slow source.
 */
@Implements(MediaExtractor.class)
public class DeviceDemuxer {
    /**
     * Thirty samples make ten groups of one video and two audio samples, so ten frames over one
     * second.
     */
    public static final int COUNT = 30;
    /**
     * Shared by all instances: reading sample n waits while n >= available; Integer.MAX_VALUE
     * means never wait.
     */
    public static volatile int available = Integer.MAX_VALUE;
    private byte[] data;
    private int next;
    private int offset;

    /**
     * Samples 0, 3, 6 and so on are video on track 1; samples 1, 2, 4, 5 and so on are audio on
     * track 0.
     */
    public static int track(int sample) {
        return sample % 3 == 0 ? 1 : 0;
    }

    public static int size(int sample) {
        return track(sample) == 1 ? 100 : 400;
    }

    public static byte[] movie() {
        // Ten groups of 100 + 2 × 400 bytes give 9000 bytes, the sum of size over all 30 samples,
        // so the offsets end exactly at the end of the data.
        byte[] movie = new byte[COUNT / 3 * (100 + 800)];
        for (int i = 0; i < movie.length; i++) {
            movie[i] = (byte) i;
        }
        return movie;
    }

    /**
     * notifyAll wakes any reader blocked in readSampleData so that it checks its sample against
     * the new count.
     */
    public static synchronized void makeAvailable(int count) {
        available = count;
        DeviceDemuxer.class.notifyAll();
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        data = Files.readAllBytes(Paths.get(path));
    }

    @Implementation
    protected int getTrackCount() {
        return 2;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return index == 0 ? MediaFormat.createAudioFormat("audio/mp4a-latm", 4000, 1)
                : MediaFormat.createVideoFormat("video/avc", 320, 180);
    }

    @Implementation
    protected void selectTrack(int index) {
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return next < COUNT ? track(next) : -1;
    }

    @Implementation
    protected long getSampleTime() {
        // Sample 5 is in group 1 (100 ms) and 5 % 3 == 2 adds 50 ms, so it gives 150000 µs.
        return (next / 3 * 100 + (next % 3 == 2 ? 50 : 0)) * 1000L;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int bufferOffset) throws InterruptedException {
        synchronized (DeviceDemuxer.class) {
            // The loop checks again after each wake, so a reader goes on only once its sample is
            // below available.
            while (next >= available) {
                DeviceDemuxer.class.wait();
            }
        }
        buffer.position(bufferOffset);
        // Reads at the current offset without moving it, so reading twice before advance gives the
        // same bytes.
        buffer.put(data, offset, size(next));
        return size(next);
    }

    @Implementation
    protected boolean advance() {
        offset += size(next++);
        // Gives false after sample 29; getSampleTrackIndex then gives -1.
        return next < COUNT;
    }

    @Implementation
    protected void release() {
    }
}
