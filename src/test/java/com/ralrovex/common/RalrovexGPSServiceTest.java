/*
 * Runs RalrovexGPSService under Robolectric as BaseMapActivity would. setUp grants location
 * permissions and turns on the GPS and network providers, bind starts and binds the service, and
 * tick moves the main looper's clock so timers and location callbacks run. Tests drive a walk
 * simulation, or feed locations and GNSS status through the shadow location manager, then read
 * fixes, recorded points, notifications and the feedback queue. restart destroys the service and
 * binds a fresh one, so anything seen afterwards must have been stored by the first instance.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ralrovex.common.GpsListener.FixQuality;
import com.ralrovex.common.MapControlsView.RecordingState;
import com.ralrovex.common.RalrovexGPSService.SimulationSettings.GpsType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import app.safari.EmergencyMessage;
import app.safari.LoadOption;
import app.safari.ResourceType;
import stubs.web.WebStandIn;

/**
 * The GPS service as the activity starts and binds it, with Robolectric's location manager.
 */
@RunWith(RobolectricTestRunner.class)
public class RalrovexGPSServiceTest {

    private Application app;
    private LocationManager locationManager;
    private ServiceController<RalrovexGPSService> controller;
    /**
     * Every event the service dispatched to listener, in order.
     */
    private final ArrayList<GpsListener.GpsEvent> events = new ArrayList<>();

    /** Stands in for the activity's side of the listener: it only keeps the events. */
    private final GpsListener listener = new GpsListener() {
        public void onPairingUpdate() { }
        public double getCompassHeading() { return -1; }
        public void onEmergencyMessage(EmergencyMessage message) { }
        public void setInterval(int time) { }
        public void setConnectionState(ConnectionState state) { }
        public void connect(ResourceType share, GeoUtils.PointCellId id, LoadOption merge) { }
        public void dispatchEvent(GpsEvent event) { events.add(event); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The battery intent is sticky, so a receiver registered for battery changes gets one at
        // once instead of nothing.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        if (RalrovexGPSService.isRunning())
            controller.destroy();
    }

    /** startService and bindService, as BaseMapActivity does; the service comes from the binder. */
    private RalrovexGPSService bind() {
        // create followed by startCommand(0, 1) is the startService half; onBind on the same
        // instance is the bindService half, and the LocalBinder hands back that instance.
        controller = Robolectric.buildService(RalrovexGPSService.class, new Intent()).create().startCommand(0, 1);
        return ((RalrovexGPSService.LocalBinder) controller.get().onBind(new Intent())).getService();
    }

    /** The system kills the service and it comes back. */
    private RalrovexGPSService restart() {
        controller.destroy();
        return bind();
    }

    private void tick(int seconds) {
        // idleFor advances the looper's clock by the given seconds and runs every message that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Walk simulation started as the activity starts it, from a point at 61.5 N 25 E. */
    private RalrovexGPSService walk(double speed, double heading) {
        RalrovexGPSService service = bind();
        // The simulator takes plane coordinates, so the start point is converted from latitude and
        // longitude first.
        GeoUtils.PlanePoint start = GeoUtils.toFinnishCoords(61.5, 25.0);
        service.setWalkSettings(0, 0);
        service.setFlySettings(0, 0, 0);
        service.startSimulation(GpsType.SimuWalking, System.currentTimeMillis(), start.x, start.y);
        service.setWalkSpeed(speed, heading);
        service.setListener(listener);
        return service;
    }

    private static Location location(String provider, double latitude, double longitude, float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static CharSequence text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void walkSimulationMovesAtTheSetSpeedAndHeading() throws Exception {
        RalrovexGPSService service = walk(50, 90);
        tick(1);
        assertTrue(events.contains(GpsListener.GpsEvent.EGPSLocationChanged));
        LocationFix first = service.getLastFix();
        // The sleep lets wall-clock time pass between the two fixes, since the simulation was
        // started from System.currentTimeMillis().
        Thread.sleep(400);
        tick(1);
        LocationFix second = service.getLastFix();

        assertEquals(61.5, first.source.getLatitude(), 0.01);
        assertEquals(25.0, first.source.getLongitude(), 0.01);
        float[] distanceAndBearing = new float[2];
        Location.distanceBetween(first.source.getLatitude(), first.source.getLongitude(),
                second.source.getLatitude(), second.source.getLongitude(), distanceAndBearing);
        double seconds = (second.source.getTimestamp() - first.source.getTimestamp()) / 1000.0;
        // The distance must equal speed times elapsed time within 2% plus 0.1 m; for example,
        // fixes 1.4 s apart at 50 m/s give 70 m, with 1.5 m allowed either way.
        assertEquals(50 * seconds, distanceAndBearing[0], 50 * seconds * 0.02 + 0.1);
        // A heading of 90 is due east, and distanceBetween's initial bearing must lie within 1
        // degree of it.
        assertEquals(90, distanceAndBearing[1], 1.0);
    }

    @Test
    public void pausedTrackSurvivesARestartAndStopHandsThePointsOver() {
        RalrovexGPSService service = walk(20, 0);
        service.startRecording();
        tick(3);
        service.pauseRecording();
        int recorded = service.getTrackPoints().size();
        // Three seconds of recording must give at least three points, and the count must then hold
        // through 3 s of pause.
        assertTrue(recorded >= 3);
        tick(3);
        assertEquals(recorded, service.getTrackPoints().size());

        // The new instance must bring back both the paused state and the same points, so both
        // outlive the service.
        service = restart();
        assertEquals(RecordingState.Pause, service.getRecordingState());
        assertEquals(recorded, service.getTrackPoints().size());

        service.setListener(listener);
        service.resumeRecording();
        tick(2);
        ArrayList<TrackSaveDatabase.TrackPoint> saved = new ArrayList<>(service.getTrackPoints());
        assertTrue(saved.size() > recorded);
        // At 20 m/s heading north for about five seconds the walk covers some 100 m, well inside
        // the 0.01 degree tolerance, so every point lies near the start.
        for (TrackSaveDatabase.TrackPoint point : saved) {
            assertEquals(61.5, point.latitude, 0.01);
            assertEquals(25.0, point.longitude, 0.01);
        }
        service.stopRecording();
        assertEquals(RecordingState.Off, service.getRecordingState());
        assertTrue(service.getTrackPoints().isEmpty());
    }

    @Test
    public void notificationShowsRecordingThenNothingOnceRecordingAndGpsStop() {
        RalrovexGPSService service = bind();
        service.setListener(listener);
        // While only GPS runs, the foreground notification says gps_active; starting a recording
        // swaps the text for recording_active.
        assertEquals(app.getText(R.string.gps_active), text(shadowOf(service).getLastForegroundNotification()));

        service.startRecording();
        assertEquals(app.getText(R.string.recording_active), text(shadowOf(service).getLastForegroundNotification()));

        service.stopRecording();
        service.detachListener();
        // Once recording has stopped and the listener is detached, the service is no longer in the
        // foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void networkFixIsTakenWhenTheGpsHasNone() {
        RalrovexGPSService service = bind();
        service.setListener(listener);
        assertEquals(FixQuality.NoFix, service.getFixStatus());

        // A 40 m network fix on its own gives NetworkFix; the GPS fix at 10 m that follows then
        // gives GPSFix.
        shadowOf(locationManager).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 61.5, 25.0, 40));
        tick(1);
        assertEquals(FixQuality.NetworkFix, service.getFixStatus());
        assertEquals(61.5, service.getLastFix().source.getLatitude(), 1e-6);
        assertEquals(25.0, service.getLastFix().source.getLongitude(), 1e-6);

        shadowOf(locationManager).simulateLocation(location(LocationManager.GPS_PROVIDER, 61.6, 25.1, 10));
        tick(1);
        assertEquals(FixQuality.GPSFix, service.getFixStatus());

        // The GPS sees no satellite in a fix any more: the network takes over again.
        shadowOf(locationManager).simulateGnssStatus(new GnssStatus.Builder().build());
        tick(1);
        assertEquals(FixQuality.NoFix, service.getFixStatus());
        Location later = location(LocationManager.NETWORK_PROVIDER, 61.7, 25.2, 10);
        // The time is moved one second ahead so that this fix is newer than every fix sent before
        // it.
        later.setTime(later.getTime() + 1000);
        shadowOf(locationManager).simulateLocation(later);
        tick(1);
        assertEquals(FixQuality.NetworkFix, service.getFixStatus());
        assertEquals(61.7, service.getLastFix().source.getLatitude(), 1e-6);
    }

    /** Runs the main looper until the feedback queue's upload has finished. */
    private static void awaitUpload(RalrovexGPSService service) throws InterruptedException {
        // Polls at most 300 times, 100 ms apart, so for up to 30 s, until the queue has no upload
        // task.
        for (int i = 0; i < 300 && service.feedbackQueue.task != null; ++i) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void feedbackQueueKeepsAReportAcrossARestartAndDropsItOnceSent() throws Exception {
        RalrovexGPSService service = bind();
        GeoUtils.FeedbackReport report = new GeoUtils.FeedbackReport();
        report.sentTime = new Date();
        report.name = "Road missing";
        report.description = "A new road north of the lake";
        report.position = GeoUtils.toFinnishCoords(61.5, 25.0);
        // The report goes into the feedback queue, whose upload is a task that needs the looper
        // idled to finish.
        service.sendFeedback(report);
        // Nothing answers at the feedback address yet: the report waits for a retry.
        awaitUpload(service);
        assertTrue(service.feedbackQueue.hasPending());

        WebStandIn web = WebStandIn.start();
        try {
            // Only the restarted service can reach the server, so it has to find the report the
            // first instance kept and send it.
            service = restart();
            awaitUpload(service);
            assertEquals(1, web.feedbackReports().size());
            assertTrue(web.feedbackReports().get(0).contains("Road missing"));
            assertFalse(service.feedbackQueue.hasPending());
            FeedbackStore store = new FeedbackStore(app);
            // After a successful send the stored copy is gone too, so a later restart would not
            // send the report again.
            assertTrue(store.loadReports().isEmpty());
            store.close();
        } finally {
            web.stop();
        }
    }
}
