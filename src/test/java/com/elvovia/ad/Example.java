/*
 * Runs the SDK end to end once under Robolectric: a local HTTP server serves the movie and records
 * every request, an AdController collects BeaconEvents, and a MoviePlayer on its own HandlerThread
 * plays the cached movie through DeviceDemuxer. The test waits for the prepared player to pause,
 * starts it and, while Await advances the clock and idles the main looper, feeds the playback
 * position to the beacon scheduler until the movie completes. It then waits for the requests and
 * events to arrive and prints the movie state, the beacons, the requests and the OMID calls; only
 * the waits can fail it.
 */
package com.elvovia.ad;

import android.graphics.SurfaceTexture;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.SdkContext;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdData;
import com.elvovia.ad.internal.ad.AdEvent;
import com.elvovia.ad.internal.ad.beacon.AdBeacon;
import com.elvovia.ad.internal.ad.beacon.AdBeaconEntry;
import com.elvovia.ad.internal.ad.beacon.BeaconDef;
import com.elvovia.ad.internal.ad.beacon.BeaconEvent;
import com.elvovia.ad.internal.ad.beacon.BeaconOrigin;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.ad.beacon.TriggerType;
import com.elvovia.ad.internal.ad.third_party.Verification;
import com.elvovia.ad.internal.ad.third_party.VerificationType;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.BeaconConfig;
import com.elvovia.ad.internal.beacon.BeaconHost;
import com.elvovia.ad.internal.beacon.BeaconScheduler;
import com.elvovia.ad.internal.beacon.Beacons;
import com.elvovia.ad.internal.context.AppContext;
import com.elvovia.ad.internal.context.ContextInfo;
import com.elvovia.ad.internal.http.movcache.MovieCacheRequest;
import com.elvovia.ad.internal.movie.MovieListener;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.SurfaceManager;
import com.elvovia.ad.internal.omid.OmidSession;
import com.elvovia.ad.internal.view.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.OmidStandIn;
import standin.StandInServer;

/**
 * The README's example: the app's part, run once under Robolectric. It is not in the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDemuxer.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Each request's URI is recorded in server.requests, which the wait below counts.
        StandInServer server = new StandInServer();
        server.files.put("/movie.mp4", DeviceDemuxer.movie());
        SdkContext sdk = new SdkContext(Files.createTempDirectory("cache").toFile(),
                new ContextInfo("example-app"), new BeaconConfig("example-slot"),
                new BeaconHost(server.url("/beacon")));

        OmidStandIn omid = new OmidStandIn();
        // Two beacon definitions plus one entry that sends the complete beacon to the /track URL;
        // the printing loop below names scheduler beacons 0 and 1 impression and viewable
        // impression.
        Ad ad = new Ad(CreativeType.MOVIE, 1000, new AdEvent(server.url("/impression")),
                new BeaconDef(new AdBeacon(BeaconOrigin.REAL, TriggerType.SUCCESSION, 0, 0.0),
                        BeaconType.IMPRESSION),
                new BeaconDef(new AdBeacon(BeaconOrigin.MOVIE, TriggerType.SUCCESSION, 500, 0.5),
                        BeaconType.VIMP),
                List.of(),
                List.of(new AdBeaconEntry(Beacons.completeBeacon, server.url("/track?event=complete"))));
        AppContext appContext = new AppContext(ad, new AdData(null, null), new OmidSession(
                new Verification(VerificationType.viewable), omid, omid, sdk.errorReporter));
        // The lists filled by callbacks and read by the polling loops are CopyOnWriteArrayLists,
        // so a read during a write does not throw ConcurrentModificationException.
        List<BeaconEvent> events = new CopyOnWriteArrayList<>();
        AdController controller = new AdController(sdk, appContext, events::add);

        // The player does its work on this thread's looper, not on the main looper that Await
        // idles.
        HandlerThread playerThread = new HandlerThread("player");
        playerThread.start();
        PlayerView view = new PlayerView(RuntimeEnvironment.getApplication());
        SurfaceManager surfaceManager = new SurfaceManager(view);
        List<String> movieEvents = new CopyOnWriteArrayList<>();
        MoviePlayer player = new MoviePlayer(new MovieListener.Events() {
            public void onPause() {
                movieEvents.add("pause");
            }

            public void onResume() {
                movieEvents.add("resume");
            }

            public void onComplete() {
                movieEvents.add("complete");
            }

            public void onError(AdError error) {
                movieEvents.add(error.toErrorInfo());
            }
        }, sdk.cacheStore, appContext, new MovieCacheRequest(server.url("/movie.mp4"), "movie.mp4"),
                view, surfaceManager, playerThread.getLooper(), sdk.errorReporter);
        // the device's part: the TextureView gets its surface
        surfaceManager.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        player.prepare();
        // Step 0: the clock stays still and only the main looper is idled until preparation
        // reaches PAUSE.
        Await.until(0, () -> player.state == MoviePlayer.State.PAUSE);
        player.start();
        // Each round moves the clock 15 ms and passes the player position and the new uptime to
        // the scheduler, with 1.0 as the third argument, so the beacons are checked as playback
        // goes on.
        Await.until(15, () -> {
            controller.beaconScheduler.update(
                    player.playbackState.position, SystemClock.uptimeMillis(), 1.0);
            return movieEvents.contains("complete");
        });
        // Requests may arrive after completion, so this waits for five requests and two events
        // before printing.
        Await.until(0, () -> server.requests.size() == 5 && events.size() == 2);

        System.out.println("Movie: " + player.state + " at " + player.playbackState.position
                + " ms, events " + movieEvents);
        System.out.println("BeaconEvents to the app: " + events);
        BeaconScheduler scheduler = controller.beaconScheduler;
        // Map.of throws on duplicate keys, so these six beacons must all differ by equals.
        Map<AdBeacon, String> names = Map.of(Beacons.startBeacon, "start", Beacons.halfBeacon, "half",
                Beacons.completeBeacon, "complete", scheduler.quarterBeacon, "first quartile",
                scheduler.midBeacon, "midpoint", scheduler.threeQuarterBeacon, "third quartile");
        System.out.println("Beacons:");
        for (int i = 0; i < scheduler.beacons.size(); i++) {
            Beacon beacon = scheduler.beacons.get(i);
            // A beacon that is not in the map is printed as null.
            String name = i == 0 ? "impression" : i == 1 ? "viewable impression" : names.get(beacon.beacon);
            System.out.println("  " + name + (beacon.fired ? ": fired" : ": not fired"));
        }
        System.out.println("Requests to the stand-in server:");
        for (String request : server.requests) {
            System.out.println("  " + request);
        }
        System.out.println("OMID calls: " + omid.calls);
        // Stopping the server frees its port and threads.
        server.stop();
    }
}
