/*
 * Tests MoviePlayer on the cached movie that DeviceDemuxer serves. setUp prepares each player to
 * PAUSE with the Choreographer paused, so frames come only as Await.until moves the clock.
 * Listener callbacks are recorded as strings in events (errors by code name), which the tests
 * poll. The static DeviceDemuxer.available gate outlives each test, so it is reset before and
 * after. Lowering it makes the player stall. tearDown releases the player thread's Choreographer
 * and joins that thread, so the next test starts with a new one.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Choreographer;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.SdkContext;
import com.elvovia.ad.internal.ad.AdConfig;
import com.elvovia.ad.internal.ad.AdData;
import com.elvovia.ad.internal.ad.AdTiming;
import com.elvovia.ad.internal.beacon.BeaconConfig;
import com.elvovia.ad.internal.beacon.BeaconHost;
import com.elvovia.ad.internal.context.AppContext;
import com.elvovia.ad.internal.context.ContextInfo;
import com.elvovia.ad.internal.http.movcache.MovieCacheRequest;
import com.elvovia.ad.internal.movie.MovieListener;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.MoviePlayer.State;
import com.elvovia.ad.internal.movie.SurfaceManager;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioController;
import com.elvovia.ad.internal.view.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDemuxer.class)
public class MoviePlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private HandlerThread playerThread;
    private SurfaceManager surfaceManager;
    private MoviePlayer player;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // frames come as the test moves the clock
        ShadowChoreographer.setPaused(true);
        // A test that ended early may have left the static gate low.
        DeviceDemuxer.makeAvailable(Integer.MAX_VALUE);
        server = new StandInServer();
        server.files.put("/movie.mp4", DeviceDemuxer.movie());
        SdkContext sdk = new SdkContext(folder.getRoot(), new ContextInfo("app"),
                new BeaconConfig("slot"), new BeaconHost(server.url("/beacon")));
        // No ad and no OMID session; the timing and config values are passed as given.
        AppContext appContext = new AppContext(null, new AdData(new AdTiming(1), new AdConfig(2000L)), null);
        playerThread = new HandlerThread("player");
        playerThread.start();
        PlayerView view = new PlayerView(RuntimeEnvironment.getApplication());
        surfaceManager = new SurfaceManager(view);
        player = new MoviePlayer(new MovieListener.Events() {
            public void onPause() {
                events.add("pause");
            }

            public void onResume() {
                events.add("resume");
            }

            public void onComplete() {
                events.add("complete");
            }

            public void onError(AdError error) {
                events.add(error.code.name());
            }
        }, sdk.cacheStore, appContext, new MovieCacheRequest(server.url("/movie.mp4"), "movie"),
                view, surfaceManager, playerThread.getLooper(), sdk.errorReporter);
        // the device's compositor gives the TextureView its surface
        surfaceManager.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // Fetches the movie from the server and caches it before the player reaches PAUSE.
        player.prepare();
        Await.until(0, () -> player.state == State.PAUSE);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Raising the gate wakes a player thread blocked in readSampleData, so the thread can quit
        // and join returns.
        DeviceDemuxer.makeAvailable(Integer.MAX_VALUE);
        server.stop();
        // only one frame clock can follow the paused choreographer: drop this one's
        new Handler(playerThread.getLooper()).post(Choreographer::releaseInstance);
        // quitSafely still handles messages already due, including the posted release, before the
        // looper ends.
        playerThread.quitSafely();
        playerThread.join();
    }

    private void startPlaying() throws InterruptedException {
        player.start();
        Await.until(0, () -> player.state == State.PLAYING);
    }

    private void playToComplete() throws InterruptedException {
        Await.until(15, () -> events.contains("complete"));
        assertEquals(State.COMPLETE, player.state);
        // The last frame is at 900 ms, so a finished movie has passed it.
        assertTrue(player.playbackState.position > 900);
    }

    @Test
    public void playsTheCachedMovieToCompleteAndReleasesToItsFirstFrame() throws Exception {
        assertEquals(0, player.playbackState.position);
        assertTrue(player.playbackState.videoDecoder != null);
        startPlaying();
        playToComplete();
        // Release leaves the player paused back at position 0, ready to play again.
        player.release();
        Await.until(0, () -> player.state == State.PAUSE);
        assertEquals(0, player.playbackState.position);
        // fetched once, then read from the cache
        assertEquals(List.of("/movie.mp4"), server.requests);
    }

    @Test
    public void pausesStartsAgainAndResumesOnceTheViewHasASurface() throws Exception {
        startPlaying();
        Await.until(15, () -> player.playbackState.position > 200);
        player.pause();
        Await.until(0, () -> events.contains("pause"));
        assertEquals(State.PAUSE, player.state);
        long position = player.playbackState.position;
        Await.until(15, () -> true);
        startPlaying();
        // Starting again after a pause keeps the position where it stopped.
        assertEquals(position, player.playbackState.position);
        // Resume waits in REQUESTING_SURFACE_FOR_PLAYING until the view gets a surface, and the
        // surface given next moves the player on to PLAYING.
        player.resume();
        assertEquals(State.REQUESTING_SURFACE_FOR_PLAYING, player.state);
        surfaceManager.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        Await.until(0, () -> player.state == State.PLAYING);
        playToComplete();
    }

    @Test
    public void muteStopsTheSoundAndUnmuteBringsItBack() throws Exception {
        startPlaying();
        player.setMuted(true);
        // Muting stops the audio track while video goes on, as the PLAYING check below shows.
        Await.until(0, () -> player.audioController.state == AudioController.State.PLAYING_DISABLED);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, player.playbackState.audioPlayer.getPlayState());
        Await.until(15, () -> player.playbackState.position > 300);
        assertEquals(State.PLAYING, player.state);
        player.setMuted(false);
        Await.until(0, () -> player.audioController.state == AudioController.State.PLAYING_ENABLED);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.playbackState.audioPlayer.getPlayState());
        playToComplete();
    }

    private void playUntilTheBuffersRunDry() throws InterruptedException {
        // Samples 0 to 11 are readable: frames up to 300 ms and sound up to 400 ms, after which
        // reading blocks and the player stalls.
        DeviceDemuxer.makeAvailable(12);
        startPlaying();
        Await.until(15, () -> player.state == State.STALL);
    }

    @Test
    public void stallsWhenTheBuffersRunDryAndPlaysOnWhenChunksArrive() throws Exception {
        playUntilTheBuffersRunDry();
        // Raising the gate lets the blocked read go on, and the player reports resume.
        DeviceDemuxer.makeAvailable(Integer.MAX_VALUE);
        Await.until(0, () -> events.contains("resume"));
        playToComplete();
        // without a timing, two seconds must be buffered
        assertEquals(2000, MoviePlayer.getStallRecoveryMargin(null));
    }

    @Test
    public void stallEndsInErrorAfterTheStallTimeout() throws Exception {
        playUntilTheBuffersRunDry();
        // 100 ms steps reach the stall timeout within Await's 3000 rounds, since the position does
        // not move during a stall.
        Await.until(100, () -> player.state == State.ERROR);
        Await.until(0, () -> events.contains(
                AdErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT.name()));
    }

    @Test
    public void stallAfterAReleaseTimesOutToo() throws Exception {
        playUntilTheBuffersRunDry();
        // Releasing during a stall sends the player back to WAITING_METADATA while the read is
        // still blocked.
        player.release();
        Await.until(0, () -> player.state == State.WAITING_METADATA);
        // Sixteen samples reach the frame at 500 ms, enough to get back to PAUSE but not to the
        // end, so playback stalls again and times out.
        DeviceDemuxer.makeAvailable(16);
        Await.until(0, () -> player.state == State.PAUSE);
        startPlaying();
        Await.until(15, () -> player.state == State.STALL);
        Await.until(100, () -> player.state == State.ERROR);
    }
}
