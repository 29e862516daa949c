/*
 * Runs the device's positioning as a bound, sticky Android service: it takes real GPS and network
 * fixes or a simulated walk or flight, picks which fix to pass on, records tracks, sends positions
 * and emergency state through a CommsClient session, and keeps a foreground notification. Fixes
 * flow from GpsLocationSource through ProxyLocationSource, which filters or replaces them, into
 * gpsFixListener, then onGpsFix or onNetworkFix, and on to the attached GpsListener, the session
 * and TrackRecorder. Three per-purpose delays in timerDelays are merged into one update rate, and
 * zero stops tracking. onCreate must create gpsProxy and networkTimer before
 * TrackRecorder.restore, since restore reschedules updates.
 */
package com.ralrovex.common;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import app.safari.ClientMode;
import app.safari.CommsClient;
import app.safari.Connection;
import app.safari.EmergencyKind;
import app.safari.EmergencyMessage;
import app.safari.GroupInfoMessage;
import app.safari.LoadOption;
import app.safari.MessageCodec;
import app.safari.Priority;
import app.safari.ResourceType;
import app.safari.SafariProtocol;

import com.ralrovex.common.GpsListener.FixQuality;
import com.ralrovex.common.GpsListener.GpsEvent;
import com.ralrovex.common.MapControlsView.RecordingState;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;

public class RalrovexGPSService extends Service {
    /**
     * Set by onCreate and cleared by onDestroy; isRunning reports whether it is non-null, and
     * onCreate returns early when it already is.
     */
    private static RalrovexGPSService instance;
    private ProxyLocationSource gpsProxy;
    /**
     * Seeded in onCreate from the sticky battery intent and then kept current by the power connect
     * and disconnect receivers; while true, scheduleUpdates uses a 1000 ms update rate.
     */
    private boolean powerConnected = false;
    LocationManager locationManager;
    NetworkFixTimer networkTimer;
    ShutdownTimer shutdownTimer;
    PowerConnectReceiver powerConnectReceiver;
    PowerDisconnectReceiver powerDisconnectReceiver;
    ScreenOffReceiver screenOffReceiver;
    Handler handler;
    TrackRecorder trackRecorder;
    MmlFeedbackQueue feedbackQueue;
    /**
     * Created on first use by getSession with the account info held at that moment; read it
     * through getSession, never directly, except where null must be checked.
     */
    private CommsClient session = null;

    /**
     * Placeholder with an empty key and role -1 until onCreate calls loadAccountInfo, which
     * replaces it with the stored values.
     */
    private AccountInfo accountInfo = new AccountInfo(GeoUtils.ByteKey20.empty(), "", (short)-1, false);
    private ForwardingListener serviceListener = new ForwardingListener();
    /**
     * Current fix quality; setFixStatus is the only path that also informs the proxy and the
     * listener, while restoreLastFix and the field initializer write it directly.
     */
    FixQuality fixStatus = FixQuality.Undefined;

    /**
     * Each constant's value indexes timerDelays, so the values must stay 0, 1 and 2 to fit the
     * three-slot array.
     */
    public enum TimerType {
        UI(0),
        Recording(1),
        EasyTracker(2);

        private final int value;
        private TimerType(int value) { this.value = value; }

        public int getValue() {
            return value;
        }
    }

    /**
     * Requested update delay in milliseconds per TimerType, where zero means that purpose needs no
     * updates; minimumDelay picks the smallest positive one.
     */
    private long[] timerDelays = {0, 0, 0};

    private final IBinder binder = new LocalBinder();
    /**
     * Same id for startForeground and the fallback notify, so every update replaces the one
     * notification.
     */
    private int NOTIFICATION = 343223414;

    /**
     * Handed to bound clients by onBind so that in-process callers reach this service object
     * directly.
     */
    public class LocalBinder extends Binder {
        RalrovexGPSService getService() {
            return RalrovexGPSService.this;
        }
    }

    /**
     * Network fixes arrive as onOpen and GPS fixes as onUpdate. onClose, which is raised whenever
     * the last GPS fix is read, re-applies the timers. onLost tells that the GPS lost its fix.
     */
    private ResultCallback gpsFixListener = new ResultCallback() {
        @Override
        public void onOpen(LocationFix location) {
            onNetworkFix(location);
        }

        @Override
        public void onClose() {
            refreshTimers();
        }

        @Override
        public void onUpdate(LocationFix location) {
            onGpsFix(location);
        }

        @Override
        public void onLost() {
            // Dropping GPSFix restarts the network fallback and lets network fixes through.
            if (fixStatus == FixQuality.GPSFix)
                setFixStatus(FixQuality.NoFix);
        }
    };

    /** The last fix passed on, which a network fix must beat. */
    private LocationFix bestFix = null;

    /**
     * A GPS fix always wins: it sets GPSFix, which stops the network fallback, becomes bestFix
     * without comparison, is passed on and is recorded on the track.
     */
    public void onGpsFix(LocationFix networkLoc) {
        setFixStatus(FixQuality.GPSFix);
        bestFix = networkLoc;
        notifyLocation(networkLoc);
        trackRecorder.record(networkLoc);
    }

    /**
     * Network fixes are dropped while a GPS fix is held; otherwise one must beat bestFix under
     * isBetterLocation before it becomes the new best, sets NetworkFix and is passed on. Network
     * fixes are not recorded on the track.
     */
    public void onNetworkFix(LocationFix networkLoc) {
        if (fixStatus == FixQuality.GPSFix) {
            return;
        }
        // A null fix skips the comparison; with no bestFix the comparison gets null and accepts
        // the new reading.
        if (null != networkLoc && !isBetterLocation(networkLoc.source, null == bestFix ? null : bestFix.source)) {
            return;
        }
        bestFix = networkLoc;
        setFixStatus(FixQuality.NetworkFix);
        notifyLocation(networkLoc);
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    private boolean isBetterLocation(SensorReading location, SensorReading currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTimestamp() - currentBestLocation.getTimestamp();
        // Readings more than 120000 apart on the getTimestamp scale are decided by age alone;
        // inside that window accuracy and provider decide.
        boolean isSignificantlyNewer = timeDelta > 120000;
        boolean isSignificantlyOlder = timeDelta < -120000;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }

        // Compares getAccuracy() values truncated to int. A lower value on the new reading counts
        // as more accurate, and more than 200 higher counts as significantly less accurate. For
        // example, 350.9 against 100.2 gives 250.
        int altAccuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = altAccuracyDelta > 0;
        boolean isMoreAccurate = altAccuracyDelta < 0;
        boolean isSignificantlyLessAccurate = altAccuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = sameString(location.getLabel(),
                currentBestLocation.getLabel());

        // Order of tests: more accurate wins outright; newer and no less accurate wins; newer and
        // at most 200 worse wins only from the same label. Example: 30000 newer, accuracy 40
        // against 25 gives delta 15, so it wins only when both labels match.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Null-aware equality: two nulls match, and a null never matches a non-null.
     */
    private boolean sameString(String label, String label1) {
        if (null == label)
            return null == label1;
        return label.equals(label1);
    }

    /**
     * Called by refreshLocation on the first start after gpsProxy.start; it resets the fix state
     * and shows a stored fix if it is recent.
     */
    private void restoreLastFix() {
        // Forcing Undefined first makes the next setFixStatus see a change, so NoFix is applied
        // even when it was already set; that starts the network fallback and tells the listener.
        fixStatus = FixQuality.Undefined;
        setFixStatus(FixQuality.NoFix);
        try {
            // The result is not used here; the call registers the GPS status listener, triggers
            // onClose when GPS is enabled, and stores the fix in the proxy so getSimulatedFix can
            // return it.
            gpsProxy.getCurrentFix();
            if (gpsProxy.isGpsEnabled()) {
                refreshTimers();
                LocationFix fix = gpsProxy.getSimulatedFix();
                if (null != fix) {
                    // Age in whole seconds by integer division; for example a fix stamped 59999 ms
                    // ago gives 59 and is shown, while 60000 ms gives 60 and is not.
                    long stampDifference = (System.currentTimeMillis() - fix.source.getTimestamp())/1000;

                    if (stampDifference < 60)
                        notifyLocation(fix);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies the UI timer with its current delay, so scheduleUpdates recomputes the rate, for
     * example after power state changes.
     */
    private void refreshTimers() {
        scheduleUpdates(TimerType.UI, timerDelays[TimerType.UI.getValue()]);
    }

    /**
     * Every fix passed on tells the listener and also attempts a throttled send through
     * trySendLocation.
     */
    private void notifyLocation(LocationFix location) {
        notifyListener(GpsEvent.EGPSLocationChanged);
        trySendLocation(location);
    }

    /**
     * All listener events go through this null check, so events raised with no attached listener
     * are dropped.
     */
    private void notifyListener(GpsEvent event) {
        if (null != externalListener)
            externalListener.dispatchEvent(event);
    }

    /**
     * Reads the identity from the service_settings preferences; a stored empty hwId string maps to
     * the empty key, and a missing role defaults to -1.
     */
    private void loadAccountInfo() {
        SharedPreferences credentials = getSharedPreferences("service_settings", MODE_PRIVATE);
        String hwIdStr = credentials.getString("hwId", "");
        GeoUtils.ByteKey20 hwId = hwIdStr.isEmpty() ? GeoUtils.ByteKey20.empty() : GeoUtils.ByteKey20.fromHex(hwIdStr);
        short role = (short)credentials.getInt("role", -1);
        accountInfo = new AccountInfo(hwId, credentials.getString("nickname", ""),
                role, credentials.getBoolean("loggedInFromUI", false));
        // A device without an id (a new install, or one that a failed join wiped) makes its own.
        if (hwId.isEmptyKey()) {
            // The 20 random bytes are read into the same key object that accountInfo holds, so
            // saving afterwards persists the new id.
            byte[] id = new byte[20];
            new SecureRandom().nextBytes(id);
            hwId.readFrom(ByteBuffer.wrap(id));
            saveAccountInfo();
        }
    }

    /**
     * Mutable holder for device identity, nickname, role and whether login came from the UI;
     * saveAccountInfo writes all four fields.
     */
    public static class AccountInfo {
        public GeoUtils.ByteKey20 hwId;
        public String nickname;
        public short role;
        public boolean loggedIn;

        public AccountInfo(GeoUtils.ByteKey20 hwId, String nickname, short role, boolean loggedIn) {
            this.hwId = GeoUtils.ByteKey20.empty();
            this.hwId = hwId;
            this.nickname = nickname;
            this.role = role;
            this.loggedIn = loggedIn;
        }
    }
    /**
     * Flight simulator inputs kept in the fly_settings preferences; speed and heading are stored
     * as floats, so they lose precision on a round trip.
     */
    public static class FlySettings  {
        public double speed;
        public double heading;
        public int bankAngle;

        public FlySettings(double speed, double heading, int bankAngle) {
            this.speed = speed;
            this.heading = heading;
            this.bankAngle = bankAngle;
        }

        /**
         * Missing keys load as zero speed, heading and bank angle.
         */
        public static FlySettings load(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("fly_settings", MODE_PRIVATE);
            return new FlySettings(prefs.getFloat("speed", 0.0f), prefs.getFloat("heading", 0),
                    prefs.getInt("bankAngle", 0));
        }

        public void save(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences("fly_settings", MODE_PRIVATE).edit();
            editor.putInt("bankAngle", bankAngle);
            editor.putFloat("speed", (float)speed);
            editor.putFloat("heading", (float)heading);
            // commit writes synchronously, so the values are on disk when save returns.
            editor.commit();
        }
    }

    public static class WalkSettings  {
        public double speed;
        public double heading;

        public WalkSettings(double speed, double heading) {
            this.speed = speed;
            this.heading = heading;
        }

        public static WalkSettings load(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("walk_settings", MODE_PRIVATE);
            return new WalkSettings(prefs.getFloat("speed", 0.0f), prefs.getFloat("heading", 0));
        }

        public void save(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences("walk_settings", MODE_PRIVATE).edit();
            editor.putFloat("speed", (float)speed);
            editor.putFloat("heading", (float)heading);
            editor.commit();
        }
    }

    /**
     * Start time, plane reference point and GPS mode, stored in simu_settings; a time of -1 and
     * the RealGPS mode are the defaults.
     */
    public static class SimulationSettings {
        public long time = -1;
        public double refX = 0;
        public double refY = 0;

        public enum GpsType {
            RealGPS(0),
            SimuWalking(1),
            SimuFlying(2);

            private final int code;

            private GpsType(int code) {
                this.code = code;
            }

            /**
             * Codes other than 0, 1 and 2 map to null rather than to a default.
             */
            public static GpsType fromCode(int code) {
                switch(code) {
                    case 0: return RealGPS;
                    case 1: return SimuWalking;
                    case 2: return SimuFlying;
                    default: return null;
                }
            }

            public int getCode() {
                return this.code;
            }
        }

        public GpsType gpsType = GpsType.RealGPS;

        public SimulationSettings(long time, double refX, double refY, GpsType gpsType) {
            this.time = time;
            this.refX = refX;
            this.refY = refY;
            this.gpsType = gpsType;
        }

        /**
         * refX and refY are stored as floats, so the reference point is reloaded at float
         * precision.
         */
        public static SimulationSettings load(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("simu_settings", MODE_PRIVATE);
            return new SimulationSettings(prefs.getLong("time", -1), prefs.getFloat("refx", 0),
                    prefs.getFloat("refy", 0), GpsType.fromCode(prefs.getInt("gpsType", GpsType.RealGPS.getCode())));
        }

        public void save(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences("simu_settings", MODE_PRIVATE).edit();
            editor.putLong("time", this.time);
            editor.putFloat("refx", (float)this.refX);
            editor.putFloat("refy", (float)this.refY);
            editor.putInt("gpsType", this.gpsType.getCode());
            editor.commit();
        }
    }

    /**
     * Builds an emergency through the session from the given coordinates, titled with the
     * localized emergency title and a local display stamp, holds it with alert off and refreshes
     * the notification.
     */
    private void sendEmergency(int typeId, GeoUtils.PlanePoint geoPoint, GeoUtils.PlanePoint planeCoords, EmergencyKind type) {
        Log.d("RalrovexGPSService", " sendEmergency");
        GeoUtils.formatCoordinate(geoPoint.x);
        GeoUtils.formatCoordinate(geoPoint.y);
        String formatted = getString(R.string.emergency_title) + " - " + GeoUtils.localDisplayStamp();
        setEmergency(new EmergencyEvent(getSession().buildEmergencyFromLocation(formatted, new GeoLocation(geoPoint.x, geoPoint.y),
                type), false));
        updateNotification();
    }

    /**
     * Wraps LocationManager for the real GPS provider and owns a network-provider fallback; fix
     * and status events reach the single ResultCallback set by setListener.
     */
    static class GpsLocationSource implements LocationListener, GpsStatus.Listener {
        public boolean gpsEnabled = false;
        private final ResultCallback noopListener = new ResultCallback() {
            @Override
            public void onOpen(LocationFix location) {

            }

            @Override
            public void onLost() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onUpdate(LocationFix location) {

            }
        };
        /**
         * Never null: setListener swaps in the do-nothing callback instead, so callbacks can be
         * invoked without checks.
         */
        private ResultCallback fixListener = noopListener;

        protected LocationManager locationManager;
        NetworkLocationSource networkSource = new NetworkLocationSource();
        /**
         * Holds the registered GnssStatus callback so unregisterGpsListener can remove it on newer
         * platforms.
         */
        private Object gnssCallback = null;

        public GpsLocationSource(LocationManager locationManger) {
            locationManager = locationManger;
        }


        /**
         * Before Android N the legacy GpsStatus listener is used; from N on a GnssStatus callback
         * is registered, and both end in onGpsStatusChanged with GPS_EVENT_STOPPED.
         */
        private void registerGpsListener() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                try {
                    locationManager.addGpsStatusListener(this);
                }
                catch (Exception e) {

                }
            }
            else {
                GnssStatus.Callback gnssListener = new GnssStatus.Callback() {
                    @Override
                    public void onStopped() {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        // No satellite used in a fix means the fix is lost.
                        for (int i = 0; i < status.getSatelliteCount(); ++i) {
                            if (status.usedInFix(i))
                                return;
                        }
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
                    }
                };
                locationManager.registerGnssStatusCallback(gnssListener);
                gnssCallback = gnssListener;
            }
        }
        private void unregisterGpsListener() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locationManager.removeGpsStatusListener(this);
            }
            else {
                locationManager.unregisterGnssStatusCallback((GnssStatus.Callback)gnssCallback);
                gnssCallback = null;
            }
        }

        /**
         * Registers the status listener, records whether GPS is enabled and, when it is, signals
         * onClose and returns the last known GPS location converted by LocationFix.fromLocation;
         * disabled GPS or any exception gives null.
         */
        public LocationFix getLastFix() {
            try {
                registerGpsListener();
                gpsEnabled = isGpsEnabled();
                if (gpsEnabled) {
                    // Signalled before the last known location is read; the service's callback
                    // re-applies its timers here.
                    fixListener.onClose();

                    Location lastGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    return LocationFix.fromLocation(lastGps);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onGpsStatusChanged(int event) {
            // Only the stopped event matters; it is treated as loss of fix.
            if (event == GpsStatus.GPS_EVENT_STOPPED)
                onFixStatus(FixQuality.NoFix);
        }

        /**
         * Stops the network fallback first, then GPS updates and the status listener.
         */
        public void stop() {
            networkSource.stopNetwork();
            if (null != locationManager) {
                locationManager.removeUpdates(this);
                unregisterGpsListener();
            }
        }

        /**
         * Passing null restores the do-nothing callback.
         */
        public void setListener(ResultCallback newListener) {
            if (null == newListener) { // can't have null listener!
                fixListener = noopListener;
            }
            else {
                this.fixListener = newListener;
            }
        }

        /**
         * GPSFix stops the network fallback; NoFix starts it and reports onLost. Other qualities
         * change nothing here.
         */
        public void onFixStatus(FixQuality mode) {
            switch (mode) {
                case GPSFix:
                    networkSource.stopNetwork();
                    break;
                case NoFix:
                    networkSource.startNetwork();
                    fixListener.onLost();
                    break;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Any GPS provider status other than AVAILABLE counts as loss of fix.
            if (provider.equals(LocationManager.GPS_PROVIDER) && status != LocationProvider.AVAILABLE) {
                onFixStatus(FixQuality.NoFix);
            }
        }

        public void startNetworkFallback() {
            networkSource.startNetwork();
        }

        public boolean isGpsEnabled() {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        public void resume() {
        }

        /**
         * timeout is the minimum time between updates in milliseconds and 1 is the minimum
         * distance in metres passed to requestLocationUpdates.
         */
        public void startUpdates(long timeout) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeout,
                    1, this);
        }

        /**
         * Network-provider listener that forwards each network fix through onOpen;
         * networkRequested guards against registering twice.
         */
        class NetworkLocationSource implements LocationListener {
            LocationFix lastNetworkFix;
            boolean networkRequested = false;

            public void startNetwork () {
                // Starts only once until stopNetwork, and only when the network provider is
                // enabled; it asks for updates every 1000 ms or 1 metre.
                if (!networkRequested && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,
                            1, this);

                    // The last known network location, when there is one, is delivered at once so
                    // a position is available before the first update.
                    lastNetworkFix = LocationFix.fromLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                    networkRequested = true;
                    if (null != lastNetworkFix) {
                        fixListener.onOpen(lastNetworkFix);
                    }
                }
            }

            public void stopNetwork() {
                if (!networkRequested)
                    return;
                networkRequested = false;
                if (null != locationManager) {
                    locationManager.removeUpdates(this);
                }
            }

            @Override
            public void onLocationChanged(Location networkLocation) {
                lastNetworkFix = LocationFix.fromLocation(networkLocation);
                // Speed from network fixes is forced to zero.
                lastNetworkFix.speed = 0;
                fixListener.onOpen(lastNetworkFix);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        }


        @Override
        public void onLocationChanged(Location location) {
            // Real GPS updates arrive through onUpdate, which the service treats as a GPS fix.
            fixListener.onUpdate(LocationFix.fromLocation(location));
        }

        @Override
        public void onProviderDisabled(String arg0) {
        }

        @Override
        public void onProviderEnabled(String arg0) {
        }

    }

    /**
     * Sits between GpsLocationSource and the service: with RealGPS it forwards real fixes, and
     * with a simulation mode it suppresses them and computes positions from a WalkSimulator or
     * FlySimulator instead.
     */
    static class ProxyLocationSource implements ResultCallback {
        final ResultCallback listener;
        private final GpsLocationSource gpsSource;
        private SimulationSettings gpsSettings = new SimulationSettings(-1, 0, 0, SimulationSettings.GpsType.RealGPS);
        private ItemLookup simulator;
        private final Context context;
        LocationFix lastFix;

        /**
         * Straight-line walk from a plane reference point at constant speed and heading.
         */
        static class WalkSimulator implements ItemLookup {
            GeoUtils.PlanePoint reference;
            long startTime;
            GeoUtils.PlanePoint position;
            LocationFix.SyntheticLocation lastFix;

            double heading;
            double speed;

            public WalkSimulator(GeoUtils.PlanePoint start, long startTime) {

                // speed is still zero here, so the first position computed is the start point
                // itself.
                setReference(start, startTime);
                this.heading = 0;
                this.speed = 0;
            }

            /**
             * Rebases the path: the new start point and time make positionAt compute zero elapsed
             * time, so the position equals the reference.
             */
            private void setReference(GeoUtils.PlanePoint start, long startTime) {
                reference = start;
                this.startTime = startTime;

                positionAt(startTime);
            }

            @Override
            public LocationFix.SyntheticLocation positionAt(long time) {
                // The position is the reference moved by elapsed seconds × speed along the grid
                // course. For example, speed 1.5 for 10000 ms moves 15 units.
                long elapsedTime = time - startTime;

                double distance = elapsedTime/1000.0*speed;

                // The reference is converted to geographic form to find grid convergence, which is
                // subtracted so the heading is turned into a course in plane coordinates.
                GeoUtils.PlanePoint geo = GeoUtils.fromFinnishCoords(reference.x, reference.y);
                double convergence = GeoUtils.gridConvergenceDefault(geo.x, geo.y);
                GeoUtils.PlanePoint direction = GeoUtils.directionVector(heading - convergence);

                position = new GeoUtils.PlanePoint(reference.x + direction.x*distance,
                        reference.y + direction.y*distance);

                GeoUtils.PlanePoint p = GeoUtils.fromFinnishCoords(position.x, position.y);

                lastFix = new LocationFix.SyntheticLocation(p.x, p.y, (float)speed, true, (float)heading, System.currentTimeMillis(), 1.0f,
                        -1.0,  "RALROVEX_SIMULATED_GPS_POSITION", position.x, position.y);
                return lastFix;
            }

            /**
             * Rebases on the last computed position and its wall-clock time before the new speed
             * and heading apply, so the path continues from where it is.
             */
            public void setParams(double speed, double heading) {
                setReference(position, lastFix.time);
                this.speed = speed;
                this.heading = heading;
            }
        }

        /**
         * Flight simulator that flies straight, or when banked, along a circle whose radius comes
         * from speed and bank angle.
         */
        static class FlySimulator implements ItemLookup {
            GeoUtils.PlanePoint reference;
            long startTime;
            GeoUtils.PlanePoint position;
            LocationFix.SyntheticLocation lastFix;

            double heading;
            double speed;
            int bankAngle;

            public FlySimulator(GeoUtils.PlanePoint start, long startTime) {
                Log.d("Ralrovex", "FlySimu()");
                this.heading = 0;
                this.speed = 0;
                this.bankAngle = 0;
                setReference(start, startTime);
            }

            private void setReference(GeoUtils.PlanePoint start, long startTime) {
                Log.d("Ralrovex", "FlySimu: setRef:(" + start.x + ", " + start.y + ") at time:" + startTime);
                reference = start;
                this.startTime = startTime;

                positionAt(startTime);
            }

            @Override
            public LocationFix.SyntheticLocation positionAt(long time) {
                long elapsedTime = time - startTime;

                double distance = elapsedTime/1000.0*speed;
                Log.d("Ralrovex","simulate elapsedTime:" + elapsedTime + " distance traveled:" + distance + " ref loc:(" + reference.x + "," + reference.y + ") heading:" + heading);

                GeoUtils.PlanePoint geo = GeoUtils.fromFinnishCoords(reference.x, reference.y);
                double convergence = GeoUtils.gridConvergenceDefault(geo.x, geo.y);
                double newHeading = heading;

                // Three cases: under 0.00001 of travel (including negative elapsed time) stays at
                // the reference; a nonzero bank angle, since bankAngle is an int, follows a turn
                // circle; otherwise a straight line like WalkSimulator.
                if (distance < 0.00001) {
                    position = new GeoUtils.PlanePoint(reference.x, reference.y);
                }
                else if (Math.abs(bankAngle) > 0.5){
                    // calculate the radius of the turn
                    double turnRadius = Math.abs(turnRadius(speed, bankAngle));

                    // The turn circle center lies turnRadius to the side of the course, right or
                    // left by the sign of bankAngle.
                    double courseAngle = heading - convergence;
                    // calculate the location of the turn circle center
                    GeoUtils.PlanePoint direction = GeoUtils.directionVector(Math.signum(bankAngle)*90.0f + courseAngle);
                    GeoUtils.PlanePoint normal = new GeoUtils.PlanePoint(turnRadius*direction.x,
                            turnRadius*direction.y);
                    GeoUtils.PlanePoint turnCircleCenter = new GeoUtils.PlanePoint(reference.x + normal.x, reference.y + normal.y);
                    // find new position on turning circle
                    double arcMeasure = distance/turnRadius; // radians
                    GeoUtils.PlanePoint rotation = new GeoUtils.PlanePoint(-direction.x, -direction.y);

                    // Angle of the reference point as seen from the circle center, opposite to the
                    // side direction used to place the center.
                    double startAngle = courseAngle - Math.signum(bankAngle)*90.0f;
                    // Travel along the arc is distance over radius in radians, converted to
                    // degrees and turned in the bank direction. Example: 500 units on a radius of
                    // about 441.5 gives about 1.1325 rad, or about 64.9 degrees.
                    double newAngleDegrees = GeoUtils.normalizeDegrees(Math.signum(bankAngle)*Math.toDegrees(arcMeasure) + startAngle);
                    GeoUtils.PlanePoint newPositionOnUnitCircle = GeoUtils.directionVector(newAngleDegrees);
                    position = new GeoUtils.PlanePoint(turnCircleCenter.x + newPositionOnUnitCircle.x*turnRadius,
                            turnCircleCenter.y + newPositionOnUnitCircle.y*turnRadius);

                    // The new heading is the tangent of the circle at the new point, plus
                    // convergence to leave plane coordinates.
                    newHeading = GeoUtils.normalizeDegrees(newAngleDegrees + convergence + Math.signum(bankAngle)*90.0f);
                    Log.d("Ralrovex","radius:" + turnRadius + " arcMeasure:" + arcMeasure + " currentAngle:" + startAngle + " newAngleDegrees:" + newAngleDegrees);
                }
                else {
                    GeoUtils.PlanePoint direction = GeoUtils.directionVector(heading - convergence);
                    position = new GeoUtils.PlanePoint(reference.x + direction.x*distance,
                            reference.y + direction.y*distance);
                }

                GeoUtils.PlanePoint p = GeoUtils.fromFinnishCoords(position.x, position.y);
                lastFix = new LocationFix.SyntheticLocation(p.x, p.y, (float)speed, true,
                        (float)newHeading, System.currentTimeMillis(), 1.0f,
                        -1.0,  "RALROVEX_SIMULATED_FLY_GPS_POSITION", position.x, position.y);

                Log.d("Ralrovex","simulate at:" + time  + " new loc:(" + position.x + "," + position.y + ") heading:" + newHeading);
                return lastFix;
            }

            /**
             * Unlike WalkSimulator, the new values are set before rebasing; with zero elapsed time
             * this is harmless, since the position stays at the reference.
             */
            public void setParams(double speed, double heading, int bankAngle) {
                Log.d("Ralrovex","FlySimu: setParams:" + speed  + " " + heading + " " + bankAngle);

                this.speed = speed;
                this.heading = heading;
                this.bankAngle = bankAngle;
                setReference(position, lastFix.time);
            }

            /**
             * Turn radius is speed squared over tan(bank) times 9.806. Example: 50 at a 30 degree
             * bank gives 2500 / (0.5774 × 9.806), about 441.5; the sign follows the bank
             * direction.
             */
            public double turnRadius(double velocityMS, int bankAngleDegrees) {
                return velocityMS*velocityMS/(Math.tan(Math.toRadians(bankAngleDegrees))*9.806);
            }

            /**
             * The heading from the last computed fix, which during a turn differs from the heading
             * set by setParams.
             */
            public double getHeading() {
                return lastFix.bearing;
            }
        }

        /**
         * Registers itself as the GPS source's listener, so every real fix passes through the mode
         * checks below before reaching fixListener.
         */
        public ProxyLocationSource(Context context, LocationManager manager, ResultCallback fixListener) {
            this.context = context;
            gpsSource = new GpsLocationSource(manager);
            gpsSource.setListener(this);
            listener = fixListener;
        }

        /**
         * Always starts the network fallback, then reloads the saved mode; a simulation mode
         * rebuilds the simulator and restarts it from the saved walk or fly settings.
         */
        public void start() {

            gpsSource.startNetworkFallback();
            gpsSettings = SimulationSettings.load(context);

            if (gpsSettings.gpsType == SimulationSettings.GpsType.SimuWalking) {
                applySimulation(gpsSettings);

                WalkSettings settings = WalkSettings.load(context);

                startWalk(settings.speed, settings.heading);
            }
            else if (gpsSettings.gpsType == SimulationSettings.GpsType.SimuFlying) {
                applySimulation(gpsSettings);
                // decode settings
                FlySettings flySettings = FlySettings.load(context);
                startFlight(flySettings.speed, flySettings.heading, flySettings.bankAngle);
            }
        }

        /**
         * Real fixes are stored and forwarded only in RealGPS mode.
         */
        @Override
        public void onUpdate(LocationFix location) {
            if (SimulationSettings.GpsType.RealGPS == gpsSettings.gpsType) {
                setFix(location);

                listener.onUpdate(location);
            }
        }

        private void setFix(LocationFix location) {
            lastFix = location;
        }

        @Override
        public void onOpen(LocationFix location) {
            if (SimulationSettings.GpsType.RealGPS == gpsSettings.gpsType) {
                setFix(location);
                listener.onOpen(location);
            }
        }



        /**
         * Forwarded in every mode so that the service re-applies its timers.
         */
        @Override
        public void onClose() {
            listener.onClose();
        }

        @Override
        public void onLost() {
            if (SimulationSettings.GpsType.RealGPS == gpsSettings.gpsType)
                listener.onLost();
        }

        /**
         * In a simulation mode the position is computed for the current time and stored; otherwise
         * the last stored real fix is returned, which may be null.
         */
        public LocationFix getSimulatedFix() {
            if (SimulationSettings.GpsType.RealGPS != gpsSettings.gpsType) {
                LocationFix.SyntheticLocation location = simulator.positionAt(System.currentTimeMillis());
                setFix(LocationFix.fromSample(location));
            }
            return lastFix;
        }

        /**
         * Reads the last known GPS fix, which also fires onClose when GPS is enabled, then
         * replaces it with a simulated fix in simulation modes; a null result leaves lastFix
         * unchanged.
         */
        public LocationFix getCurrentFix() {
            LocationFix fix = gpsSource.getLastFix();
            if (SimulationSettings.GpsType.RealGPS != gpsSettings.gpsType) {
                fix = LocationFix.fromSample(simulator.positionAt(System.currentTimeMillis()));
            }
            if (null != fix) {
                setFix(fix);
            }

            return fix;
        }

        public boolean isGpsEnabled() {
            return gpsSource.isGpsEnabled();
        }

        public boolean isSimulated() {
            return gpsSettings.gpsType != SimulationSettings.GpsType.RealGPS;
        }

        public void startGps() {
            gpsSource.resume();
        }

        public void stopGps() {
            gpsSource.stop();
        }

        public void requestUpdates(long timeout) {
            gpsSource.startUpdates(timeout);
        }

        public void saveFlySettings(double speed, double heading, int bankAngle) {
            FlySettings settings = new FlySettings(speed, heading, bankAngle);
            settings.save(context);
        }

        public void saveWalkSettings(double speed, double heading) {
            WalkSettings settings = new WalkSettings(speed, heading);
            settings.save(context);
        }

        public void onFixStatus(FixQuality mode) {
            gpsSource.onFixStatus(mode);
        }

        /**
         * Replaces the mode and, for a simulation mode, builds a new simulator at the given
         * reference and time and applies the saved speed and heading; RealGPS keeps the old
         * simulator object.
         */
        public void applySimulation(SimulationSettings settings) {
            gpsSettings = settings;
            if (settings.gpsType == SimulationSettings.GpsType.SimuWalking) {
                WalkSimulator simulator = new WalkSimulator(new GeoUtils.PlanePoint(settings.refX,
                        settings.refY), settings.time);

                this.simulator = simulator;

                WalkSettings walkSettings = WalkSettings.load(context);

                simulator.setParams(walkSettings.speed, walkSettings.heading);
            }
            else if (settings.gpsType == SimulationSettings.GpsType.SimuFlying) {
                FlySimulator flySimulator = new FlySimulator(new GeoUtils.PlanePoint(settings.refX,
                        settings.refY), settings.time);
                this.simulator = flySimulator;

                FlySettings flySettings = FlySettings.load(context);
                flySimulator.setParams(flySettings.speed, flySettings.heading, flySettings.bankAngle);
            }
        }

        /**
         * Called on each network timer tick; in a simulation mode the computed fix is pushed as a
         * GPS update, and in RealGPS mode it only returns the last real fix.
         */
        public LocationFix simulateFix() {
            Log.d("Ralrovex", "ProxyGPS simulate");
            LocationFix fix = getSimulatedFix();

            // don't update if we have a real position
            if (SimulationSettings.GpsType.RealGPS != gpsSettings.gpsType)
                listener.onUpdate(fix);
            return fix;
        }

        /**
         * Requires a FlySimulator, which applySimulation creates in SimuFlying mode. The settings
         * are saved, and the current position becomes the new reference in gpsSettings, which is
         * kept in memory only.
         */
        public void startFlight(double speed, double heading, int bankAngle) {
            saveFlySettings(speed, heading, bankAngle);
            long now = System.currentTimeMillis();

            // The position is computed with the old parameters before the new ones are set, so the
            // change takes effect from the current point.
            LocationFix.SyntheticLocation location = simulator.positionAt(now);
            // use the current aircraft position as the new simulation reference
            gpsSettings = new SimulationSettings(location.getTimestamp(), location.planeX,
                    location.planeY, SimulationSettings.GpsType.SimuFlying);

            // update sim params
            FlySimulator flySimulator = (FlySimulator)simulator;

            flySimulator.setParams(speed, heading, bankAngle);
        }

        /**
         * Keeps the heading currently flown, taken from the last computed fix, while changing
         * speed and bank angle.
         */
        public void setFlyHeading(double speed, int bankAngle) {
            FlySimulator flySimulator = (FlySimulator) simulator;
            startFlight(speed, flySimulator.getHeading(), bankAngle);
        }

        /**
         * Requires a WalkSimulator, which applySimulation creates in SimuWalking mode; otherwise
         * it mirrors startFlight.
         */
        public void startWalk(double speed, double heading) {
            saveWalkSettings(speed, heading);
            long now = System.currentTimeMillis();

            LocationFix.SyntheticLocation location = simulator.positionAt(now);
            // use the current walking position as the new simulation reference
            gpsSettings = new SimulationSettings(location.getTimestamp(), location.planeX,
                    location.planeY, SimulationSettings.GpsType.SimuWalking);

            WalkSimulator walkSimulator = (WalkSimulator)simulator;
            // update sim params

            walkSimulator.setParams(speed, heading);
        }

    }

    /**
     * The single attached UI listener, set by setListener and cleared by detachListener; while it
     * is null the service may schedule its own shutdown.
     */
    private GpsListener externalListener = null;

    /**
     * Stores the result of the session's connect as the logged-in flag and persists it.
     */
    public boolean pairDevice(String userName, int isMobile) {
        accountInfo.loggedIn = getSession().connect(userName, isMobile);
        saveAccountInfo();
        return accountInfo.loggedIn;
    }

    public void unpairDevice() {
        getSession().logout();
        accountInfo.loggedIn = false;
        saveAccountInfo();
    }

    /**
     * Only the first group's visible flag is checked; with no groups the answer is false.
     */
    public boolean hasPendingEmergency() {
        ArrayList<GroupInfoMessage> groups = getSession().copyGroupInfos();
        if (groups.size() > 0) {
            return groups.get(0).visible;
        }
        return false;
    }

    /**
     * Session listener that adds service-side handling, then forwards each event to the attached
     * listener when there is one.
     */
    private class ForwardingListener implements GpsListener {
        @Override
        public void dispatchEvent(GpsEvent event) {
            if (null != externalListener)
                externalListener.dispatchEvent(event);
        }

        @Override
        public void connect(ResourceType group, GeoUtils.PointCellId id, LoadOption option) {
            if (null != externalListener)
                externalListener.connect(group, id, option);
        }

        /**
         * The session's requested interval in seconds becomes the EasyTracker delay in
         * milliseconds; zero stops that purpose.
         */
        @Override
        public void setInterval(int seconds) {
            scheduleUpdates(TimerType.EasyTracker, seconds * 1000);
        }


        @Override
        public void onEmergencyMessage(EmergencyMessage mode) {
            if (mode.senderId == getSession().getCurrentUserId()) {
                // Only messages that this user sent are considered. With no emergency held,
                // anything but End is taken. With one held, only a higher level replaces it, or
                // clears it when the message is End. Equal or lower levels are ignored.
                if (getEmergency() == null) {
                    if (Priority.End != mode.priority)
                        setEmergency(new EmergencyEvent(mode, true));
                }
                else if (mode.level > getEmergency().event.level) {
                    if (Priority.End == mode.priority)
                        setEmergency(null);
                    else
                        setEmergency(new EmergencyEvent(mode, true));
                }
                else {
                    Log.d("RalrovexGPSService", "onEmergencyEvent ignore = true");
                }
            }

            // Every emergency message is forwarded, whoever sent it; only the held emergency
            // depends on the sender.
            if (null != externalListener)
                externalListener.onEmergencyMessage(mode);
            updateNotification();
        }

        @Override
        public void onPairingUpdate() {
            if (null != externalListener)
                externalListener.onPairingUpdate();
        }

        @Override
        public double getCompassHeading() {
            if (null != externalListener)
                return externalListener.getCompassHeading();
            return -1;
        }

        /**
         * Starts the EasyTracker timer on login, restores session state and resends any held
         * emergency when pairing ends, and on failures or logout disconnects, clears groups and
         * stops the EasyTracker timer.
         */
        @Override
        public void setConnectionState(ConnectionState state) {
            switch (state) {
                case PairingStartedCreate:
                case PairingStartedJoin:
                case ConnectionError:
                case Online:
                    break;
                // Updates every 1000 ms while logged in.
                case LoggedIn:
                    scheduleUpdates(TimerType.EasyTracker, 1000);
                    getSession().clearGroups();
                    break;
                // Re-announces Interactive or Passive mode and, after a pairing, sends again the
                // emergency held locally.
                case PairingEnded:
                    saveAccountInfo();
                    updateSessionState();
                    if (getEmergency() != null)
                    {
                        getSession().sendEmergency(getEmergency().event);
                    }
                    break;
                case LogInFailedProtocolVersion:
                case LogInFailed:
                case ConnectFailed:
                    // When the client reports JoinFailed, the hwId is wiped and saved, so
                    // loadAccountInfo generates a fresh one on the next start.
                    if (getSession().getState() == CommsClient.ClientState.JoinFailed)
                    {
                        accountInfo.hwId = GeoUtils.ByteKey20.empty();
                        saveAccountInfo();
                    }
                    // fall-through
                case LoggedOut:
                case ProtocolError:
                    getSession().disconnect();
                    getSession().clearGroups();
                    // fall-through
                default:
                    scheduleUpdates(TimerType.EasyTracker, 0);
                    break;
            }

            if (null != externalListener)
                externalListener.setConnectionState(state);
            updateNotification();
        }
    }

    private EmergencyEvent emergency = null;

    /**
     * Held emergency; alert is true for messages received from the session and false for ones
     * built locally.
     */
    public static class EmergencyEvent {
        public final EmergencyMessage event;
        public final boolean alert;
        public EmergencyEvent(EmergencyMessage event, boolean alert) {
            // The held message is a fresh MessageCodec.EmergencyMessage filled by copyFrom from
            // the given one.
            MessageCodec.EmergencyMessage m = new MessageCodec.EmergencyMessage();
            m.copyFrom(event);
            this.event = m;
            this.alert = alert;
        }
    }

    @Override
    public void onCreate() {
        if (RalrovexGPSService.isRunning())
            return;
        // Passing a null receiver returns the sticky battery intent without registering;
        // EXTRA_PLUGGED above zero means some power source is plugged in.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        powerConnected = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0;


        instance = this;
        handler = new Handler();
        createNotificationChannel();

        locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        loadAccountInfo();
        // gpsProxy must exist before the timers and the track recorder, since their callbacks and
        // restore reach it through scheduleUpdates.
        gpsProxy = new ProxyLocationSource(this, locationManager, gpsFixListener);
        gpsProxy.startGps();

        shutdownTimer = new ShutdownTimer(this);
        powerConnectReceiver = new PowerConnectReceiver(this);
        screenOffReceiver = new ScreenOffReceiver(this);
        powerDisconnectReceiver = new PowerDisconnectReceiver(this);
        networkTimer = new NetworkFixTimer(this);

        // restore may call setState, which runs scheduleUpdates and updateNotification, so
        // networkTimer, shutdownTimer and gpsProxy are created first.
        trackRecorder = new TrackRecorder(this);
        trackRecorder.restore();

        // When the feedback queue runs empty, the service checks whether it can schedule its
        // shutdown.
        feedbackQueue = new MmlFeedbackQueue(this) {
            @Override
            public void onQueueEmpty() {
                stopIfIdle();
            }
        };
        // Starts sending the saved feedback reports. When the queue empties, stopIfIdle may
        // schedule the shutdown.
        feedbackQueue.processNext();
    }


    /**
     * One-shot alarm that stops tracking and, when no client is bound, stops the service 60
     * seconds after schedule.
     */
    public class ShutdownTimer {
        Context context;
        AlarmManager alarmManager;
        PendingIntent shutdownIntent;

        public ShutdownTimer(Context ctx2) {
            context = ctx2;
            // From Android 13 on, the receiver is registered as not exported, so only this app's
            // broadcasts reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(shutdownReceiver, new IntentFilter("gps_shutdown_timer_messsage"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(shutdownReceiver, new IntentFilter("gps_shutdown_timer_messsage"));
            }

            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        }
        public void cancel() {
            if (null != shutdownIntent) {
                alarmManager.cancel(shutdownIntent);
                shutdownIntent = null;
            }
        }
        public void close() {
            cancel();
            context.unregisterReceiver(shutdownReceiver);
        }
        private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onShutdownTimer();
            }
        };

        /**
         * stopTracking keeps GPS running while recording or the session is active; the service
         * itself stops only when no client is bound.
         */
        public void onShutdownTimer() {
            stopTracking();
            // check if service is connected
            if (!bound) {
                Log.d("MapitreGPSService", "messageReceived stopSelf");
                RalrovexGPSService.this.stopSelf();
            }
        }

        /**
         * A new schedule cancels the previous alarm, so the delay restarts from now.
         */
        public void schedule() {
            cancel();
            Intent intent = new Intent("gps_shutdown_timer_messsage");
            shutdownIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // ELAPSED_REALTIME_WAKEUP counts time spent in sleep and wakes the device when it
            // fires.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, shutdownIntent);
        }
    };



    /**
     * Alarm-driven tick that produces a fix, real or simulated, and tries to send it to the
     * session.
     */
    public class NetworkFixTimer extends ExactAlarmReceiver {
        public NetworkFixTimer(Context context) {
            super(context, "gps_network_timer_message");
        }

        @Override
        protected boolean onTick() {
            LocationFix fix = gpsProxy.simulateFix();
            // Returns true when nothing was sent (not connected, no fix, or throttled by
            // trySendLocation) and false after a send, which has already restarted the timer.
            if (getSession().getConnectionState() != Connection.ConnectionState.Connected
             || null == fix || !trySendLocation(fix)) {
                return true;
            }
            return false;
        }
    }

    private static String channelId = "CHANNEL_ID1";

    private void createNotificationChannel() {
        // This is only required on Android Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            // Low importance keeps the ongoing notification silent on channel-based platforms.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * One notification at a time, chosen in order: an active emergency with its coordinates, an
     * active session, recording On, GPS started; with none of these the foreground state ends.
     */
    private void updateNotification() {
        if (null != getEmergency() && Priority.End != getEmergency().event.priority) {
            showNotification("N " + GeoUtils.formatCoordinate(getEmergency().event.location.getSafeLatitude()) +
                            "  E " + GeoUtils.formatCoordinate(getEmergency().event.location.getLongitude()),
                    getText(R.string.emergency_active));
        } else if (getSession().isActive()) {
            showNotification(getText(R.string.app_name), getText(R.string.tracker_active));
        } else if (trackRecorder.getState() == RecordingState.On) {
            showNotification(getText(R.string.app_name), getText(R.string.recording_active));
        } else if (isStarted()) {
            showNotification(getText(R.string.app_name), getText(R.string.gps_active));
        }
        else
            stopForegroundNotification();
    }

    /**
     * Stores the delay for one purpose, then applies the smallest positive delay across all
     * purposes, or stops tracking and the network timer when all are zero.
     */
    private void scheduleUpdates(TimerType type, long millis) {
        timerDelays[type.getValue()] = millis;

        // Example: UI 1000, Recording 0 and EasyTracker 30000 give 1000; all three at zero give 0.
        long reallyMinDelay = minimumDelay();
        if (0 == reallyMinDelay) {
            stopTracking();
            networkTimer.cancelAlarm();
        } else {
            // With power connected the rate is replaced by 1000 ms whatever the requested delay.
            if (isPowerConnected())
                reallyMinDelay = 1000;
            // Also cancels the shutdown timer and starts GPS on the first call, before the update
            // rate is applied.
            refreshLocation();

            gpsProxy.requestUpdates(reallyMinDelay);
            networkTimer.start(reallyMinDelay);
        }
    }

    /**
     * Returns the smallest positive entry, or 0 when every entry is zero. Example: {0, 1000, 500}
     * takes 0, then 1000, then 500.
     */
    private long minimumDelay() {
        long reallyMinDelay = 0;
        for (int i = 0; i < timerDelays.length; ++i) {
            if (0 != reallyMinDelay) {
                if (0 < timerDelays[i] && timerDelays[i] < reallyMinDelay) {
                    reallyMinDelay = timerDelays[i];
                }
            }
            else {
                reallyMinDelay = timerDelays[i];
            }
        }
        return reallyMinDelay;
    }

    /**
     * Tapping opens the app's RalrovexActivity. The notification is ongoing, silent and not
     * auto-cancelled.
     */
    protected void showNotification(CharSequence message, CharSequence messageTitle) {
        Intent intent2 = new Intent().setClassName(this.getPackageName(), this.getPackageName() + ".RalrovexActivity");
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        // The request code is the current time truncated to int, so each call usually gets a
        // distinct PendingIntent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this,
                                        (int)System.currentTimeMillis(),
                               intent2,
                               PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(message)
                .setContentText(messageTitle)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setLights(Color.RED, 500, 500)
                .setWhen(0L)
                .setAutoCancel(false)
                .setSound(null)
                ;
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // If entering the foreground fails, the same notification is posted as an ordinary one; a
        // failure there is ignored.
        try {
            startForeground(NOTIFICATION, builder.build());
        } catch (Exception e) {
            try {
                NotificationManagerCompat.from(this).notify(NOTIFICATION, builder.build());
            }
            catch (Exception el) {
            }
        }
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    /**
     * Teardown mirrors onCreate; every receiver registered there is unregistered here, and
     * clearing instance lets a later onCreate run again.
     */
    @Override
    public void onDestroy() {
        stopTracking();
        if (isStarted())
            gpsProxy.stopGps();
        powerConnectReceiver.unregister();
        powerDisconnectReceiver.unregister();
        screenOffReceiver.unregister();
        feedbackQueue.shutdown();
        stopForegroundNotification();
        shutdownTimer.close();
        networkTimer.unregister();
        getSession().disconnect();
        instance = null;
    }

    /**
     * bound drives ShutdownTimer, which stops the service only when no client is bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return binder;
    }

    /** true while a client is bound to the service */
    protected boolean bound = false;

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    /**
     * Returning true makes Android call onRebind when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return true;
    }

    /**
     * The first call creates the SafariProtocol and attaches the forwarding listener, so all
     * session events pass through ForwardingListener.
     */
    public CommsClient getSession() {
        if (null == session) {
            session = new SafariProtocol(this, accountInfo.hwId,accountInfo.nickname, accountInfo.role);
            getSession().setListener(serviceListener);
        }
        return session;
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // A null intent means the system restarted the sticky service. In that case the service
        // reconnects if it was paired and logged in, processes pending feedback reports, and
        // otherwise stops unless recording is on. Non-null intents change nothing here.
        if (null == startIntent) {
            boolean autoPaired = false;
            if (!accountInfo.hwId.isEmptyKey() && accountInfo.loggedIn) {
                getSession().connect(GeoUtils.readStringResource(this), GeoUtils.readIntResource(this));
                autoPaired = true;
            }
            if (feedbackQueue.hasPending()) {
                feedbackQueue.processNext();
                autoPaired = true;
            }
            if (trackRecorder.getState() != RecordingState.On && !autoPaired) {
                // stop if not active
                post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf();
                        }
                    });
            }
        }

        return START_STICKY;
    }

    /**
     * Active means recording On, an existing session that reports active, or pending feedback
     * reports; a session is never created just to check.
     */
    protected boolean isActive() {
        return trackRecorder.getState() == RecordingState.On || (null != session && getSession().isActive()) || feedbackQueue.hasPending();
    }

    private boolean isStarted() {
        return started;
    }

    /**
     * The first call starts the proxy and restores the last fix; later calls re-announce the
     * current fix status, location and the track or trace when a fix exists.
     */
    private void refreshLocation() {
        cancelShutdownTimer();
        if (!isStarted()) {
            started = true;

            gpsProxy.start();

            restoreLastFix();
        }
        else if (null != gpsProxy.getSimulatedFix()) { // show last fix data
            notifyListener(GpsEvent.EGPSLocationFixStatusChanged);
            notifyListener(GpsEvent.EGPSLocationChanged);
            if (trackRecorder.getState() == RecordingState.On || trackRecorder.getState() == RecordingState.Pause)
                notifyListener(GpsEvent.EGPSTrackUpdated);
            else
                notifyListener(GpsEvent.EGPSTraceUpdated);
        }
        updateNotification();
    }

    private void cancelShutdownTimer() {
        shutdownTimer.cancel();
    }

    private void stopTracking() {
        // GPS is kept while recording is On or the session is active. Any other state, including
        // Pause, counts as not recording here; only the trace kept while Off is cleared, and a
        // paused track stays.
        if (trackRecorder.getState() != RecordingState.On && !getSession().isActive()) {
            started = false;
            setFixStatus(FixQuality.Undefined);
            gpsProxy.stopGps();
            if (trackRecorder.getState() == RecordingState.Off)
                trackRecorder.clear();
        }
        updateNotification();
    }

    public static boolean isRunning() {
        return null != instance;
    }

    /**
     * Throttle: sends only when at least the timer delay minus 200 ms has passed since the
     * session's timestamp. Example: delay 5000 and 4850 ms elapsed gives 4850 ≥ 4800, so it sends
     * and restarts the timer.
     */
    private boolean trySendLocation(LocationFix location) {
        if ((System.currentTimeMillis() - getSession().getTimeStamp()) >= networkTimer.getDelay() - 200) {
            getSession().sendLocationFix(location);
            networkTimer.restart();
            return true;
        }

        return false;
    }


    /**
     * Keeps the recording state and the drawn path: tracePoints holds points loaded from storage
     * as flat x,y floats, and trackPoints holds newer points in memory.
     */
    class TrackRecorder {
        float[] tracePoints = new float[]{};
        LinkedList<GeoUtils.PlanePointF> trackPoints = new LinkedList<>();
        float trackLength = 0;
        private RecordingState recordingState = RecordingState.Off;

        TrackSaveDatabase traceStore;
        public TrackRecorder(Context context) {
            traceStore = new TrackSaveDatabase(context);
        }

        /**
         * Each point is stored first; once more than 300 sit in memory, the list is dropped and
         * the stored points reload into tracePoints with the length recomputed, else the new
         * segment's length is added.
         */
        private void appendTrackPoint(LocationFix point) {
            traceStore.addPoint(point.source, point.getTime());
            if (trackPoints.size() > 300) {
                trackPoints = new LinkedList<>();
                trackLength = 0;
                tracePoints = traceStore.getPointsAsFloats();
                trackLength = computeLength(tracePoints);
            } else if (trackPoints.size() > 0) {
                GeoUtils.PlanePointF lastPoint = trackPoints.peekLast();
                trackLength += GeoUtils.distanceBetween(lastPoint.x, lastPoint.y, point.position.x, point.position.y);
            }

            trackPoints.addLast(new GeoUtils.PlanePointF((float)point.position.x, (float)point.position.y));
            notifyListener(GpsEvent.EGPSTrackUpdated);
        }

        /**
         * While recording is Off, a rolling trace of at most 100 points is kept, newest first.
         */
        private void prependTracePoint(LocationFix point) {
            trackPoints.addFirst(new GeoUtils.PlanePointF((float)point.position.x, (float)point.position.y));

            if (trackPoints.size() > 100) {
                trackPoints.removeLast();
            }
            notifyListener(GpsEvent.EGPSTraceUpdated);
        }

        /**
         * Sums segment lengths over consecutive x,y pairs. Example: 6 floats are 3 points, so the
         * loop adds 2 segments.
         */
        private float computeLength(float[] coords) {
            float dist = 0;
            if (coords.length > 1) {
                for (int i = 1; i < coords.length/2; ++i) {
                    dist += GeoUtils.distanceBetween(coords[2*(i - 1)], coords[2*(i - 1) + 1], coords[2*(i)], coords[2*i + 1]);
                }
            }
            return dist;
        }

        public void record(LocationFix point) {
            if (getState() == RecordingState.Off) {
                prependTracePoint(point);
            }
            else if (getState() == RecordingState.On) {
                appendTrackPoint(point);
            }
        }

        /**
         * Result is tracePoints followed by trackPoints in list order, as flat x,y floats.
         */
        public float[] getTrackCoordinates() {
            float[] points = new float[tracePoints.length + (trackPoints.size()*2)];
            System.arraycopy(tracePoints, 0, points, 0, tracePoints.length);
            int idx = tracePoints.length/2;
            for (GeoUtils.PlanePointF point : trackPoints) {
                points[2*idx] = point.x;
                points[2*idx + 1] = point.y;
                ++idx;
            }
            return points;
        }

        /**
         * Reloads the saved state; a recording that was not Off gets its stored points back and
         * the last one seeds trackPoints, so the next append measures from it.
         */
        public void restore() {
            setState(traceStore.readState());
            trackLength = 0;
            tracePoints = new float[0];
            trackPoints = new LinkedList<>();
            if (getState() != RecordingState.Off) {
                tracePoints = traceStore.getPointsAsFloats();
                if (tracePoints.length > 0) {
                    trackLength = computeLength(tracePoints);
                    trackPoints.add(new GeoUtils.PlanePointF(tracePoints[tracePoints.length - 2], tracePoints[tracePoints.length - 1]));
                    notifyListener(GpsEvent.EGPSTrackUpdated);
                }
            }
        }

        public void clear() {
            trackLength = 0;
            trackPoints = new LinkedList<>();
            tracePoints = new float[0];
            traceStore.reset();
            notifyListener(GpsEvent.EGPSTraceCleared);
        }

        /**
         * Saves the state and sets the Recording delay: 1000 ms while On, zero for Off and Pause.
         */
        public void setState(RecordingState recordingState) {
            this.recordingState = recordingState;
            traceStore.saveState(recordingState);

            switch (recordingState) {
                case Off:
                    scheduleUpdates(TimerType.Recording, 0);
                    break;
                case Pause:
                    scheduleUpdates(TimerType.Recording, 0);
                    break;
                case On:
                    scheduleUpdates(TimerType.Recording, 1000);
                    break;
            }

            updateNotification();
        }

        public AbstractList<TrackSaveDatabase.TrackPoint> getTracePoints() {
            return traceStore.getPoints();
        }

        public RecordingState getState() {
            return recordingState;
        }

        public float getTrackLength() {
            return trackLength;
        }
    }

    /**
     * True from the first refreshLocation until stopTracking stops GPS; it decides whether GPS
     * must be started again.
     */
    boolean started = false;

    /**
     * Acts only on a change; the field is written before the proxy is told, so a NoFix that loops
     * back through onLost finds no GPSFix and does not recurse.
     */
    private void setFixStatus(FixQuality fix) {
        if (fixStatus != fix) {
            fixStatus = fix;
            gpsProxy.onFixStatus(fix);
            notifyListener(GpsEvent.EGPSLocationFixStatusChanged);
        }
    }

    /**
     * Schedules the delayed shutdown only when no listener is attached and nothing is active.
     */
    private void stopIfIdle() {
        if (null == externalListener && !isActive())
            shutdownTimer.schedule();
    }

    /**
     * Attaching a listener announces Interactive mode and asks for updates every 1000 ms for the
     * UI.
     */
    public void setListener(GpsListener listener) {
        externalListener = listener;
        updateSessionState();
        scheduleUpdates(TimerType.UI,1000);
    }

    /**
     * Interactive when a listener is attached, Passive otherwise; in Interactive mode the current
     * fix, if any, is sent first.
     */
    private void updateSessionState() {
        ClientMode outputMode = ClientMode.Passive;
        if (null != externalListener) {
            outputMode = ClientMode.Interactive;
            LocationFix fix = gpsProxy.getSimulatedFix();
            if (null != fix) {
                getSession().sendLocationFix(fix);
            }
        }
        getSession().sendActivityStatus(outputMode);
    }

    public void detachListener() {
        // Must be cleared before updateSessionState, which announces Passive only without a
        // listener, and before stopIfIdle, which only schedules a shutdown when no listener is
        // attached.
        externalListener = null;
        updateSessionState();
        scheduleUpdates(TimerType.UI,0);
        stopIfIdle();

        updateNotification();
    }

    /**
     * The geographic point is also converted with GeoUtils.toFinnishCoords before sendEmergency
     * builds the emergency.
     */
    public void sendEmergencyMessage(int typeId, GeoUtils.PlanePoint geoLocation, EmergencyKind type) {
        sendEmergency(typeId, geoLocation, GeoUtils.toFinnishCoords(geoLocation.x, geoLocation.y), type);
    }

    /**
     * Sets the group addressed by a new SegmentCellId to visible; stopSos hides it the same way.
     */
    public void startSos() {
        getSession().setGroupVisible(new GeoUtils.SegmentCellId(), true);
    }

    public void stopSos() {
        getSession().setGroupVisible(new GeoUtils.SegmentCellId(), false);
    }

    /**
     * The previous track is cleared before recording starts, so each recording begins empty.
     */
    public void startRecording() {
        trackRecorder.clear();
        trackRecorder.setState(RecordingState.On);
    }

    /**
     * State is set to Off before clearing, so the stored state is Off when the points are reset.
     */
    public void stopRecording() {
        trackRecorder.setState(RecordingState.Off);
        trackRecorder.clear();
    }

    public void pauseRecording() {
        trackRecorder.setState(RecordingState.Pause);
    }

    public void resumeRecording() {
        trackRecorder.setState(RecordingState.On);
    }

    /**
     * hwId is stored through its toString form, which loadAccountInfo reads back with fromHex.
     */
    private void saveAccountInfo() {
        SharedPreferences.Editor editor = getSharedPreferences("service_settings", MODE_PRIVATE).edit();
        editor.putString("hwId" , accountInfo.hwId.toString());
        editor.putString("nickname", accountInfo.nickname);
        editor.putInt("role", accountInfo.role);
        editor.putBoolean("loggedInFromUI", accountInfo.loggedIn);
        editor.commit();
    }

    /**
     * When the session is fully connected, the new nickname and role are sent; otherwise the
     * SafariProtocol is reconfigured with the new identity. Either way the info is saved.
     */
    public void setAccountInfo(AccountInfo info) {
        Log.d("Ralrovex", "setAccountInfo hwId:" + info.hwId);
        accountInfo = info;

        if (getSession().isFullyConnected()) {
            getSession().sendUserInfo(accountInfo.nickname, accountInfo.role);
        }
        else {
            ((SafariProtocol) getSession()).configure(accountInfo.hwId, accountInfo.nickname, accountInfo.role);
        }
        saveAccountInfo();
    }

    /**
     * Writes static fields of LocationFix, so the offsets are shared by every LocationFix.
     */
    public void setReferencePoint(double latitude, double longitude) {
        LocationFix.offsetLatitude = latitude;
        LocationFix.offsetLongitude = longitude;

    }

    /**
     * The settings are saved before they are applied, so start reloads the same mode later.
     */
    public void startSimulation(SimulationSettings.GpsType gpsType, long time, double refX, double refY) {
        SimulationSettings settings = new SimulationSettings(time, refX, refY, gpsType);
        settings.save(this);
        gpsProxy.applySimulation(settings);
    }

    public AbstractList<TrackSaveDatabase.TrackPoint> getTrackPoints() {
        return trackRecorder.getTracePoints();
    }

    public GpsListener.FixQuality getFixStatus() {
        return fixStatus;
    }
    public RecordingState getRecordingState() {
        return trackRecorder.getState();
    }

    public float[] getTrackCoordinates() {
        return trackRecorder.getTrackCoordinates();
    }

    public float getTrackLength() {
        return trackRecorder.getTrackLength();
    }

    public boolean isSimulated() {
        return gpsProxy.isSimulated();
    }

    /**
     * Reports false and asks the listener to show the settings alert when GPS is off; an exception
     * also gives false.
     */
    public boolean checkGpsEnabled() {
        boolean enabled = false;
        try {
            enabled = gpsProxy.isGpsEnabled();
            if (!enabled) {
                notifyListener(GpsEvent.EGPSShowSettingsAlert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * Changes speed and bank angle of a running flight while keeping its current heading; requires
     * SimuFlying mode.
     */
    public void setFlySpeed(double speed, int bankAngle) {
        gpsProxy.setFlyHeading(speed, bankAngle);
    }

    /**
     * Restarts the walk from its current position; requires SimuWalking mode.
     */
    public void setWalkSpeed(double speed, double heading) {
        gpsProxy.startWalk(speed, heading);
    }

    /**
     * Queued reports are sent by feedbackQueue, which calls stopIfIdle when it runs empty.
     */
    public void sendFeedback(GeoUtils.FeedbackReport callback) {
        feedbackQueue.enqueue(callback);
    }

    public void setFlySettings(double speed, double heading, int bankAngle) {
        gpsProxy.saveFlySettings(speed, heading, bankAngle);
    }

    public void setWalkSettings(double speed, double heading) {
        gpsProxy.saveWalkSettings(speed, heading);
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * Runs the task later on the handler created in onCreate.
     */
    private void post(Runnable updateScanThread) {
        handler.post(updateScanThread);
    }

    private void setEmergency(EmergencyEvent emergency) {
        this.emergency = emergency;
    }

    public EmergencyEvent getEmergency() {
        return emergency;
    }

    /**
     * In a simulation mode this computes a fresh simulated position; otherwise it returns the last
     * stored real fix, which can be null.
     */
    public LocationFix getLastFix() {
        return gpsProxy.getSimulatedFix();
    }

    public void endEmergency() {
        Log.d("RalrovexGPSService", "endEmergency");

        // With no emergency, or one without a positive start time, it is just cleared. Otherwise
        // it is replaced by a session-built one at the next level with alert off; the session
        // sends that End notice when connected.
        if (null == getEmergency() || getEmergency().event.startTime <= 0) {
            setEmergency(null);
        } else {
            setEmergency(new EmergencyEvent(getSession().buildEmergency(getEmergency().event.startTime, getEmergency().event.level+1), false));
        }
        updateNotification();
    }

    /**
     * Reflects the last power broadcast, or the battery state read in onCreate.
     */
    boolean isPowerConnected() {
        return powerConnected;
    }

    /**
     * Registers itself on construction; on connect it sets the power flag and re-applies the
     * timers so the 1000 ms rate takes effect.
     */
    public class PowerConnectReceiver extends BroadcastReceiver {
        Context context;

        public void unregister() {
            context.unregisterReceiver(this);
        }

        public PowerConnectReceiver(Context ctx) {
            context = ctx;
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_POWER_CONNECTED.equalsIgnoreCase(intent.getAction())) {
                powerConnected = true;
                refreshTimers();
            }
        }
    };

    /**
     * Registers itself on construction and refreshes the notification each time the screen turns
     * off.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        Context context;

        public void unregister() {
            context.unregisterReceiver(this);
        }

        public ScreenOffReceiver(Context ctx) {
            context = ctx;
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction())) {
                updateNotification();
            }
        }
    };

    /**
     * Registers itself on construction; on disconnect it clears the power flag and re-applies the
     * timers, so the requested delays apply again.
     */
    public class PowerDisconnectReceiver extends BroadcastReceiver {
        Context context;

        public void unregister() {
            context.unregisterReceiver(this);
        }

        public PowerDisconnectReceiver(Context ctx) {
            context = ctx;
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED)) {
                powerConnected = false;
                refreshTimers();
            }
        }
    };

}
