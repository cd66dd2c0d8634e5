/*
 * Robolectric tests that drive a controller's BeaconScheduler through update calls, then check
 * what reaches StandInServer, the listener's events, the OmidStandIn calls and the error log.
 * setUp builds an SdkContext in a temporary folder with app id app-1, slot slot-1 and a beacon
 * host on the server. It also builds a controller for a one-second movie ad, and tearDown stops
 * the server. One test checks the scheduler's beacon set, another the requests and events of a
 * full play, and others measurement start per verification type, error logging, and succession
 * timing.
 */
package com.elvovia.ad;

import static com.elvovia.ad.internal.ad.beacon.BeaconOrigin.MOVIE;
import static com.elvovia.ad.internal.ad.beacon.BeaconOrigin.REAL;
import static com.elvovia.ad.internal.ad.beacon.TriggerType.SUCCESSION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.SdkContext;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdData;
import com.elvovia.ad.internal.ad.AdEvent;
import com.elvovia.ad.internal.ad.beacon.AdBeacon;
import com.elvovia.ad.internal.ad.beacon.AdBeaconEntry;
import com.elvovia.ad.internal.ad.beacon.BeaconDef;
import com.elvovia.ad.internal.ad.beacon.BeaconEvent;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.ad.third_party.Verification;
import com.elvovia.ad.internal.ad.third_party.VerificationType;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.BeaconConfig;
import com.elvovia.ad.internal.beacon.BeaconHost;
import com.elvovia.ad.internal.beacon.BeaconScheduler;
import com.elvovia.ad.internal.beacon.Beacons;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.context.AppContext;
import com.elvovia.ad.internal.context.ContextInfo;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.omid.OmidSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.OmidStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private SdkContext sdk;
    private final OmidStandIn omid = new OmidStandIn();
    /**
     * A thread-safe list, because events::add is the controller's listener and the test reads the
     * list while waiting.
     */
    private final List<BeaconEvent> events = new CopyOnWriteArrayList<>();
    private AdController controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        sdk = new SdkContext(folder.getRoot(), new ContextInfo("app-1"), new BeaconConfig("slot-1"),
                new BeaconHost(server.url("/beacon")));
        sdk.cacheStore.setEntry(new CacheEntry(new MediaConfig(false)));
        controller = controller(VerificationType.onePixel, omid);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // a one-second movie ad whose viewable impression needs half of it visible for 500 ms of movie
    private AdController controller(VerificationType type, OmidStandIn omid) {
        // A MOVIE ad of 1000 ms with impression URL /impression. It has an impression def (REAL,
        // SUCCESSION, 0, 0.0), a viewable def (MOVIE, SUCCESSION, 500, 0.5), completeBeacon as an
        // extra VIMP, and a /track entry at midMovieBeacon(1000).
        Ad ad = new Ad(CreativeType.MOVIE, 1000, new AdEvent(server.url("/impression")),
                new BeaconDef(new AdBeacon(REAL, SUCCESSION, 0, 0.0), BeaconType.IMPRESSION),
                new BeaconDef(new AdBeacon(MOVIE, SUCCESSION, 500, 0.5), BeaconType.VIMP),
                List.of(new BeaconDef(Beacons.completeBeacon, BeaconType.VIMP)),
                List.of(new AdBeaconEntry(Beacons.midMovieBeacon(1000), server.url("/track"))));
        OmidSession session = new OmidSession(new Verification(type), omid, omid, sdk.errorReporter);
        return new AdController(sdk, new AppContext(ad, new AdData(null, null), session), events::add);
    }

    /**
     * A linear search by AdBeacon.equals, which compares origin, triggerType, millis and ratio. It
     * throws AssertionError naming the beacon when nothing matches.
     */
    private static Beacon find(BeaconScheduler scheduler, AdBeacon beacon) {
        for (Beacon b : scheduler.beacons) {
            if (b.beacon.equals(beacon)) {
                return b;
            }
        }
        throw new AssertionError(beacon);
    }

    /**
     * Skips the first two entries and requires the rest to be six distinct beacons. completeBeacon
     * from the ad's list and midMovieBeacon from its tracking entry must each appear only once.
     */
    @Test
    public void schedulerHoldsEachBeaconOnce() {
        BeaconScheduler scheduler = controller.beaconScheduler;
        Set<AdBeacon> playTime = new HashSet<>();
        for (Beacon beacon : scheduler.beacons.subList(2, scheduler.beacons.size())) {
            playTime.add(beacon.beacon);
        }
        assertEquals(6, scheduler.beacons.size() - 2);
        assertEquals(Set.of(Beacons.startBeacon, Beacons.halfBeacon, Beacons.completeBeacon,
                Beacons.quarterMovieBeacon(1000), Beacons.midMovieBeacon(1000),
                Beacons.threeQuarterMovieBeacon(1000)), playTime);
        assertEquals(Beacons.midMovieBeacon(1000), scheduler.midBeacon);
    }

    /**
     * Updates at 0, 250, 500, 750 and 1000, all at ratio 1.0. The five requests are three beacon
     * URLs plus /impression and /track. The viewable URL shows position 500 and ratio 0.5, which
     * is 500/1000, and the commas are encoded as %2C.
     */
    @Test
    public void beaconsFireAsTheMoviePlaysAndShows() throws Exception {
        for (long position = 0; position <= 1000; position += 250) {
            controller.beaconScheduler.update(position, 0, 1.0);
        }
        Await.until(0, () -> server.requests.size() == 5 && events.size() == 2);
        assertEquals(List.of(BeaconEvent.IMPRESSION, BeaconEvent.VIEWABLE_IMPRESSION), events);
        assertTrue(server.requests.containsAll(List.of(
                "/beacon?app=app-1&slot=slot-1&type=IMPRESSION&sound=false&position=0&duration=1000"
                        + "&ratio=0.0&beacon=REAL%2CSUCCESSION%2C0%2C0.0",
                "/impression",
                "/beacon?app=app-1&slot=slot-1&type=VIMP&sound=false&position=500&duration=1000"
                        + "&ratio=0.5&beacon=MOVIE%2CSUCCESSION%2C500%2C0.5",
                "/beacon?app=app-1&slot=slot-1&type=VIMP&sound=false&position=0&duration=1000"
                        + "&ratio=0.0&beacon=REAL%2CSUCCESSION%2C0%2C1.0",
                "/track")));
        assertEquals(1, sdk.impressionTracker.impressionCount);
        assertEquals(List.of("start", "firstQuartile", "midpoint", "thirdQuartile"), omid.calls);
    }

    /**
     * Pairs the VerificationType at index i with ratios 0.0, 0.5 and 1.0. An update at the
     * previous ratio must not start OMID; one at ratio i must give exactly "start". For i = 2, 0.5
     * gives nothing and 1.0 gives start.
     */
    @Test
    public void measurementStartsWithTheBeaconOfTheVerificationType() {
        double[] ratios = {0.0, 0.5, 1.0};
        for (int i = 0; i < ratios.length; i++) {
            OmidStandIn omid = new OmidStandIn();
            BeaconScheduler scheduler = controller(VerificationType.values()[i], omid).beaconScheduler;
            if (i > 0) {
                scheduler.update(0, 0, ratios[i - 1]);
                assertEquals(List.of(), omid.calls);
            }
            scheduler.update(0, 0, ratios[i]);
            assertEquals(List.of("start"), omid.calls);
        }
    }

    /**
     * Updates the errored controller at 0 and 1000, and updates a fresh controller whose context
     * was cleared by hand at 0. Together these must log all four codes.
     */
    @Test
    public void errorPathsReportTheirCodes() throws Exception {
        controller.handleError(new AdError(AdErrorCode.PARTIAL_CACHE_LOADER_DOWNLOAD_FAILED), 0);
        controller.beaconScheduler.update(0, 0, 1.0);
        controller.beaconScheduler.update(1000, 0, 1.0);
        AdController unloaded = controller(VerificationType.onePixel, omid);
        unloaded.loadedContext.set(null);
        unloaded.beaconScheduler.update(0, 0, 0.0);
        // handleError was never called on this controller, so ERROR here must come from the update
        // alone.
        assertEquals(FiveAdState.ERROR, unloaded.state);

        StringBuilder log = new StringBuilder();
        // One message per line, so contains finds each code name anywhere in the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ErrorReporter.TAG)) {
            log.append(item.msg).append('\n');
        }
        for (AdErrorCode code : List.of(AdErrorCode.AD_CONTROLLER_UNEXPECTED_STATE_ON_IMPRESSION,
                AdErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_VIEWABLE_IMPRESSION,
                AdErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_PLAY_TIME_BEACON,
                AdErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_IMPRESSION)) {
            assertTrue(code + " in " + log, log.toString().contains(code.name()));
        }
        // Both controllers share omid and events, so neither may have produced an event or an OMID
        // call.
        Await.until(0, () -> true);
        assertEquals(List.of(), events);
        assertEquals(List.of(), omid.calls);
    }

    /**
     * 0 and 249 at 1.0 leave the quarter unfired; 250 reaches it. At 0.4 the viewable beacon,
     * which needs 0.5, is disarmed. It re-arms at 300, so 700 gives 400 ms. resetSuccession zeroes
     * that. From 750, 1249 gives 499, under 500, and 1250 fires.
     */
    @Test
    public void successionNeedsContinuousVisibilityOnTheMovieClockAndResetDisarms() {
        BeaconScheduler scheduler = controller.beaconScheduler;
        Beacon quarter = find(scheduler, scheduler.quarterBeacon);
        Beacon viewable = scheduler.beacons.get(1);
        scheduler.update(0, 0, 1.0);
        scheduler.update(249, 0, 1.0);
        assertFalse(quarter.fired);
        // the quarter is reached; the viewable run breaks
        scheduler.update(250, 0, 0.4);
        assertTrue(quarter.fired);
        assertFalse(viewable.armed);
        scheduler.update(300, 0, 0.6);
        scheduler.update(700, 0, 0.6);
        assertEquals(400, viewable.accumulatedTime);
        assertFalse(viewable.fired);
        scheduler.resetSuccession();
        assertFalse(viewable.armed);
        assertEquals(0, viewable.accumulatedTime);
        scheduler.update(750, 0, 0.6);
        scheduler.update(1249, 0, 0.6);
        assertFalse(viewable.fired);
        scheduler.update(1250, 0, 0.6);
        assertTrue(viewable.fired);
    }
}
