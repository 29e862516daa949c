package com.ralrovex.common;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MotionEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class MapBaseActivity extends Activity implements GpsListener, MainControl, RalrovexDownloadService.DownloadListener {


    private static int instanceCount = 0;
    long lastUpdate = 0L;

    protected int pendingCount = 0;

    protected com.ralrovex.common.MapControlsView mapView;
    protected com.ralrovex.common.MapView mapView2;
    RouteCallback routeCallback;
    protected com.ralrovex.common.LocationFix gpsSource;
    SensorEventHandler sensorEventHandler;
    public int mapsSupported = 0;
    protected com.ralrovex.common.MapView.MapState mapPosition = new MapView.MapState(998848.0, 6980270.0, 1150.0, 0.0F);


    /**
     * Long-press plants a map point and lifting the finger ends a selection; both pass on the
     * current recording state.
     */
    class MapGestureListener2 extends ScrollGestureListener {


        @Override
        public void onLongPress(MotionEvent e) {
            onMapTouch(e, recordingState);
        }


        @Override
        public void onUp(MotionEvent e) {
            onSelectionTouch(e, recordingState);
        }


        @Override
        public boolean onScrollInLongPress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll can arrive without its starting event; it is consumed and ignored rather
            // than passed on with a null start.
            if (e1 == null) {
                return true;
            }
            return onFlingGesture(e1, e2, distanceX, distanceY);
        }
    }


    public enum MapFontSize {
        MapFontSizeNotDefined(-1),
        MapFontSizeNormal(0),
        MapFontSizeLarge(1),
        MapFontSizeHuge(2);


        private final int value;


        private MapFontSize(int value) {
            this.value = value;
        }


        /**
         * Values outside -1..2 give null, so callers must check before using the result.
         */
        public static MapFontSize fromValue(int value) {
            switch (value) {
                case -1:
                    return MapFontSizeNotDefined;
                case 0:
                    return MapFontSizeNormal;
                case 1:
                    return MapFontSizeLarge;
                case 2:
                    return MapFontSizeHuge;
                default:
                    return null;
            }
        }


        public int getValue() {
            return value;
        }
    }


    public enum CogTimeOption {

        NotDefined(-1),

        Zero(0),

        Half(30),

        One(60),

        Two(120),

        Three(180),

        Six(360),

        Fiftheen(900),


        Thirty(1800);


        private final int value;


        private CogTimeOption(int value) {
            this.value = value;
        }


        /**
         * Any value not in the table falls back to Zero, not NotDefined, so unexpected stored
         * values never yield null.
         */
        public static CogTimeOption fromValue(int value) {
            switch (value) {
                case -1:
                    return NotDefined;
                case 0:
                    return Zero;
                case 30:
                    return Half;
                case 60:
                    return One;
                case 120:
                    return Two;
                case 180:
                    return Three;
                case 360:
                    return Six;
                case 900:
                    return Fiftheen;
                case 1800:
                    return Thirty;
                default:
                    return Zero;
            }

        }


        public int getValue() {
            return value;
        }
    }


    public class ProgressCallback extends CountdownTimers {


        protected ProgressCallback() {
            super();
        }


        /**
         * Timers may expire off the UI thread. The menu action is posted there and dropped once
         * the activity is finishing or destroyed.
         */
        @Override
        public void onExpired(final int itemId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed() && !isFinishing()) {
                        onMenuAction(itemId);
                    }
                }
            });
        }

    }


    public enum RouteType {
        Drawn(0),
        Shortest(1),
        Fastest(2),
        Saved(3),
        Sea(4),
        Snowmobile(5);
        private final int value;


        private RouteType(int value) {
            this.value = value;
        }
    }


    protected long getCurrentTrackId() {
        return currentTrackId;
    }

    private long currentTrackId = -1L;
    public UserPoiDatabase dataManager;
    protected MapMode mapMode;
    /**
     * Chained assignment: mapMode and mapMode2 both start as MapModeNormal.
     */
    protected MapMode mapMode2 = mapMode = MapMode.MapModeNormal;
    private GpsState gpsStatus = GpsState.NoGPS;
    protected volatile double altitude = 1150.0;
    double scaleFactor = 1.0;
    protected float bearing2 = 0.0F;
    protected float height = 0.0F;
    protected boolean automaticNightMode = false;
    protected GpsSource gpsSourceMode = GpsSource.GPSSourceReal;
    protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;
    protected MapFontSize mapFontSize = MapFontSize.MapFontSizeNormal;

    @Override
    public boolean isAreaDownloaded(long routeId) {


        return flyToPoint(routeId);
    }


    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public double getDistance() {
        return mapPosition.y;
    }


    Dialog dialog;


    public class RoutePlanner implements com.ralrovex.common.RouteTask.RouteListener {


        RoutePlanner(long routeId, com.ralrovex.common.GeoUtils.PlanePoint start, com.ralrovex.common.GeoUtils.PlanePoint end) {

            this.routeId = routeId;
            this.start = start;
            this.end = end;
            this.data = new RouteData(routeId);
        }


        private final long routeId;


        com.ralrovex.common.GeoUtils.PlanePoint start;
        com.ralrovex.common.GeoUtils.PlanePoint end;
        RouteData data;
        public RouteState routeState = null;


        @Override
        public void onRouteFailed(int index) {
            if (data != null && data.index == index) {
                data.clearData();
                refreshRoute();
                mapView.setInfoText(getString(StringIds.routeFailed), true);
            }
        }

        @Override
        public void onRouteReady(RouteType type, int index, float[] points, int[] indices, double originX, double originY, ArrayList<com.ralrovex.common.GeoUtils.PlanePointF> info, ArrayList<com.ralrovex.common.RouteTask.RoutePoint> weight) {
            if (data != null && data.index == index) {
                this.data.setData(type, points, indices, originX, originY, weight, info);
                refreshRoute();
            }
        }


        /**
         * Each plan method cancels any task still running and starts a new one under the same
         * data.index. The grey colour marks the route as being computed until setData picks the
         * colour for its type. A cog of -600 means no heading is known.
         */
        public void planFastest(float cog) {

            // The task is held only weakly, so get() may return null even if it was never
            // cancelled.
            com.ralrovex.common.RouteTask task = data.pendingTask.get();
            if (task != null) {
                task.cancel(true);
            }
            data.color = com.ralrovex.common.GeoUtils.argbPack(140, 140, 140, 200);
            data.pendingTask = new WeakReference<com.ralrovex.common.RouteTask>(new com.ralrovex.common.RouteTask(com.ralrovex.common.EcwNative.lastState, data.index, RouteType.Fastest, this, 0, 0, cog));
            data.pendingTask.get().execute(start.x, start.y, end.x, end.y);
            refreshRoute();
        }


        public void planSea(int height, int bearing) {

            com.ralrovex.common.RouteTask task = data.pendingTask.get();
            if (task != null) {
                task.cancel(true);
            }
            data.color = com.ralrovex.common.GeoUtils.argbPack(255, 20, 147, 220);
            // Sea routes take the two scaled integers, not a cog; -600 again stands for no
            // heading.
            data.pendingTask = new WeakReference<com.ralrovex.common.RouteTask>(new com.ralrovex.common.RouteTask(com.ralrovex.common.EcwNative.firstMode, data.index, RouteType.Sea, this, height, bearing, -600.0F));
            data.pendingTask.get().execute(start.x, start.y, end.x, end.y);
            refreshRoute();
        }


        public void planShortest(float cog) {

            com.ralrovex.common.RouteTask task = data.pendingTask.get();
            if (task != null) {
                task.cancel(true);
            }
            data.color = com.ralrovex.common.GeoUtils.argbPack(140, 140, 140, 200);
            data.pendingTask = new WeakReference<com.ralrovex.common.RouteTask>(new com.ralrovex.common.RouteTask(com.ralrovex.common.EcwNative.lastState, data.index, RouteType.Shortest, this, 0, 0, cog));
            data.pendingTask.get().execute(start.x, start.y, end.x, end.y);
            refreshRoute();
        }


        public void planSnowmobile(float cog) {

            com.ralrovex.common.RouteTask task = data.pendingTask.get();
            if (task != null) {
                task.cancel(true);
            }
            data.color = com.ralrovex.common.GeoUtils.argbPack(255, 20, 147, 220);
            data.pendingTask = new WeakReference<com.ralrovex.common.RouteTask>(new com.ralrovex.common.RouteTask(com.ralrovex.common.EcwNative.lastMode, data.index, RouteType.Snowmobile, this, 0, 0, cog));
            data.pendingTask.get().execute(start.x, start.y, end.x, end.y);
            refreshRoute();
        }


        /**
         * Returns a copy of the route's points, empty if no points are loaded.
         */
        public float[] getRoutePoints() {

            float[] result = new float[0];
            if (data != null) {
                result = new float[data.pathPoints.length];
            }
            if (data != null) {
                System.arraycopy(data.pathPoints, 0, result, 0, data.pathPoints.length);
            }
            return result;
        }


        float[] sourcePoints = new float[]{
                -5, 5,
                5, 5,
                -5, -5,
                -5, -5,
                5, 5,
                5, -5,
                -3.3333333f, 11,
                -10, 40,
                10, 40,

                -3.3333333f, 11,
                10, 40,
                3.3333333f, 11,
        };

        final float spacing = 10;


        /**
         * Removes the route from the display.
         */
        public void clear() {

            // Nulling data first makes route callbacks that arrive late fail their data != null
            // check, so a cleared route is not redrawn.
            data = null;

            if (mapView2.isReady()) {

                // Native route buffers are only touched on the render thread. Loading an empty
                // segment removes the drawn line.
                mapView2.queueEvent(new Runnable() {
                    @Override
                    public void run() {

                        float[] dash = new float[0];
                        EcwNative.loadSegment(routeId, dash);
                        float[] routePoints = new float[0];
                        EcwNative.setColors(routeId, sourcePoints, new float[0], routePoints, com.ralrovex.common.GeoUtils.rgbColor(255, 0, 0));
                        mapView2.requestRender();
                    }
                });
            }
        }


        /**
         * setRoute cancels the pending task (via clearData) before replacing start and end. Drawn
         * and Saved routes are not planned, only redrawn as given.
         */
        public void setRoute(com.ralrovex.common.GeoUtils.PlanePoint startPoint, com.ralrovex.common.GeoUtils.PlanePoint endPoint, float cog, RouteType type) {

            this.routeState = new RouteState(endPoint, type);
            data.clearData();

            start = startPoint;
            end = endPoint;
            if (RouteType.Fastest == type) {
                planFastest(-600.0F);
            } else if (RouteType.Shortest == type) {
                planShortest(-600.0F);
            } else if (RouteType.Sea == type) {
                // Both values are scaled by 10 and truncated, e.g. 2.35 becomes 23.
                planSea((int) (bearing2 * 10.0F), (int) (height * 10.0F));
            } else if (RouteType.Snowmobile == type) {
                planSnowmobile(-600.0F);
            } else {
                refreshRoute();
            }

        }


        /**
         * Requires setRoute to have created routeState.
         */
        public boolean updateLocation(com.ralrovex.common.LocationFix location) {
            boolean moved = routeState.updateSnap(location);
            refreshRoute();
            return moved;
        }


        class RouteData {

            private final long routeId;
            public int index;

            RouteData(long routeId) {

                this.routeId = routeId;
                // The static counter gives every RouteData a distinct index across all planners;
                // callbacks carrying another index are discarded.
                this.index = instanceCount++;
            }


            public int color = com.ralrovex.common.GeoUtils.argbPack(0, 0, 228, 220);

            public float[] pathPoints = new float[0];
            public RouteType routeType = RouteType.Drawn;


            // Task currently computing the route
            public WeakReference<com.ralrovex.common.RouteTask> pendingTask = new WeakReference<com.ralrovex.common.RouteTask>(null);
            public ArrayList<com.ralrovex.common.RouteTask.RoutePoint> segments;


            public double originX = 0.0;
            public double originY = 0.0;


            public float[] points;


            public int[] indices;


            /**
             * Stores the given points as a flat x, y array.
             */
            private void setPoints(ArrayList<com.ralrovex.common.GeoUtils.PlanePointF> points) {

                this.pathPoints = new float[points.size() * 2];
                for (int i = 0; i < points.size(); i++) {
                    this.pathPoints[i * 2] = points.get(i).x;
                    this.pathPoints[i * 2 + 1] = points.get(i).y;
                }
            }


            /**
             * Resets to the same state as a freshly built Drawn route and cancels any running
             * task, so its result cannot overwrite the cleared data.
             */
            public void clearData() {

                segments = null;
                pathPoints = new float[0];

                points = null;
                indices = null;
                routeType = RouteType.Drawn;

                originX = 0.0;
                originY = 0.0;
                color = com.ralrovex.common.GeoUtils.argbPack(0, 0, 228, 220);

                com.ralrovex.common.RouteTask task = pendingTask.get();
                if (task != null) {
                    task.cancel(true);
                    pendingTask.clear();
                }
            }


            public void setData(RouteType type, float[] points, int[] indices, double originX, double originY, ArrayList<com.ralrovex.common.RouteTask.RoutePoint> segments, ArrayList<com.ralrovex.common.GeoUtils.PlanePointF> pathPoints) {

                this.points = points;
                this.indices = indices;
                this.originX = originX;
                this.originY = originY;
                routeType = type;
                setPoints(pathPoints);
                this.segments = segments;

                // Snowmobile has no case and keeps the colour chosen when planning started.
                switch (type) {
                    case Drawn:
                        color = com.ralrovex.common.GeoUtils.argbPack(0, 0, 228, 200);
                        break;
                    case Shortest:
                        color = com.ralrovex.common.GeoUtils.argbPack(0, 125, 228, 200);
                        break;
                    case Fastest:
                        color = com.ralrovex.common.GeoUtils.argbPack(125, 0, 228, 200);
                        break;
                    case Saved:
                        color = com.ralrovex.common.GeoUtils.argbPack(0, 0, 228, 200);
                        break;
                    case Sea:
                        color = com.ralrovex.common.GeoUtils.argbPack(255, 60, 147, 200);
                        break;
                    default:
                        break;
                }

                // The task has delivered its result, so the reference is dropped; clearData will
                // then find nothing to cancel.
                pendingTask.clear();
            }
        }


        public class RouteState {
            /**
             * 51 is just over the 50 threshold, so the first updateSnap after a reset always
             * checks the route.
             */
            private int pendingDistance = 51;
            public RouteState(com.ralrovex.common.GeoUtils.PlanePoint endPoint, RouteType type) {
                this.type = type;
                reset(endPoint);
            }

            public void reset(com.ralrovex.common.GeoUtils.PlanePoint lastPoint) {
                this.pendingDistance = 51;
                this.lastPosition = null;
                this.lastPoint = lastPoint;
                this.snap = new RouteSnapResult();

            }

            public final RouteType type;

            private com.ralrovex.common.LocationFix lastPosition = null;

            public RouteSnapResult snap = new RouteSnapResult();
            private com.ralrovex.common.GeoUtils.PlanePoint lastPoint;


            /**
             * Snaps the location to the route and replans once it is off the route.
             * Returns true when the start point was moved to the location.
             */
            public boolean updateSnap(com.ralrovex.common.LocationFix loc) {
                // A drawn route is a straight line, so the start simply follows the location and
                // it is always reported as moved.
                if (RouteType.Drawn == type) {
                    start = loc.position;
                    return true;
                } else {
                    int newDistance;
                    if (lastPosition == null) {
                        newDistance = 51;
                    } else {
                        newDistance = (int) com.ralrovex.common.GeoUtils.distanceBetween(loc.position.x, loc.position.y, lastPosition.position.x, lastPosition.position.y);
                    }

                    snap = new RouteSnapResult(loc.position, 50.0);


                    // If you have moved a certain distance repeat the request.
                    if (newDistance + pendingDistance > 50) {

                        lastPosition = loc;

                        // distance is -1 when no route point lies within 50, so in practice this
                        // branch means off the route. Replanning starts from the location, and
                        // pendingDistance 0 means the next check needs a full 50 of movement.
                        if (snap.distance < 0.0 || snap.distance > 50.0) {
                            pendingDistance = 0;
                            start = loc.position;
                            float cog = -600.0F;
                            // Only a fresh fix supplies a heading; otherwise the -600 no-heading
                            // value is used.
                            if (loc.isFresh()) {
                                cog = loc.getBearing();
                            }
                            if (RouteType.Fastest == routeState.type) {
                                planFastest(cog);
                            } else if (RouteType.Shortest == routeState.type) {
                                planShortest(cog);
                            } else if (RouteType.Sea == routeState.type) {
                                planSea((int) (bearing2 * 10.0F), (int) (height * 10.0F));
                            } else if (RouteType.Snowmobile == routeState.type) {
                                planSnowmobile(cog);
                            } else {
                                planFastest(cog);
                            }
                            return true;
                        } else {
                            pendingDistance = (int) snap.distance;
                        }

                    }
                }
                return false;
            }

        }


        public class RouteSnapResult {

            public final double[] snapPoint;

            public final double[] point;
            public final int segmentIndex;

            public final double distance;

            public final double routeDistance;
            public final double travelTime;


            /**
             * distance -1 and segmentIndex -1 mean no snap; refreshRoute then draws the whole
             * route from its start.
             */
            public RouteSnapResult() {

                this.snapPoint = new double[2];

                this.point = new double[2];
                this.segmentIndex = -1;
                this.distance = -1.0;
                this.routeDistance = 0.0;
                this.travelTime = 0.0;
            }


            /**
             * Snaps the point to the current route if it lies within the given distance.
             */
            public RouteSnapResult(com.ralrovex.common.GeoUtils.PlanePoint point, final double withinDistance) {

                double[] snapPoint = new double[2];

                this.point = new double[]{point.x, point.y};


                int segmentIndex = -1;

                // Large sentinel so the first real segment distance always wins.
                double distance = 100000000;
                double routeDistance = 0;
                double travelTime = 0;


                if (data != null) {
                    double[] outp = new double[2];

                    if (RouteType.Drawn != data.routeType) {
                        double routeDistance2 = 0;
                        double travelTime2 = 0;
                        // data.points holds x, y pairs; with n points there are n-1 segments. With
                        // fewer than two points the loop does not run, and the sentinel distance
                        // leads to the no-snap reset below.
                        for (int j = 0; j < data.points.length / 2 - 1; j++) {
                            double distance2 = com.ralrovex.common.GeoUtils.distanceToSegment(point, data.points[j * 2], data.points[j * 2 + 1], data.points[j * 2 + 2], data.points[j * 2 + 3], outp);
                            // Length is added before the comparison, so routeDistance for the
                            // closest segment includes that whole segment, i.e. it runs to the
                            // segment's end point.
                            routeDistance2 += com.ralrovex.common.GeoUtils.distanceBetween(data.points[j * 2], data.points[j * 2 + 1], data.points[j * 2 + 2], data.points[j * 2 + 3]);
                            if (distance2 < distance) {
                                System.arraycopy(outp, 0, snapPoint, 0, 2);
                                distance = distance2;
                                segmentIndex = j;
                                routeDistance = routeDistance2;
                            }
                        }
                        if (distance <= withinDistance) {
                            double traversed = 0;
                            // Time accumulates segment by segment, each distance divided by its
                            // speed converted with kmhToMs; the segment that crosses routeDistance
                            // contributes only its partial length. Example: speed 36 converts to
                            // 10, so 1000 of distance adds 100.
                            for (com.ralrovex.common.RouteTask.RoutePoint f : data.segments) {
                                if ((traversed + f.distance < routeDistance)) {
                                    double ms = com.ralrovex.common.GeoUtils.kmhToMs(f.speed);
                                    travelTime2 += f.distance / ms;
                                    traversed += f.distance;
                                } else {
                                    double ms = com.ralrovex.common.GeoUtils.kmhToMs(f.speed);
                                    travelTime2 += (routeDistance - traversed) / ms;
                                    break;
                                }
                            }
                            travelTime = travelTime2;
                        }
                    } else {

                        // A drawn route is the single segment start-end, so a snap on it is always
                        // segment 0.
                        distance = com.ralrovex.common.GeoUtils.distanceToSegmentPoints(point, start, end, outp);
                        if (distance < 100000000) {
                            System.arraycopy(outp, 0, snapPoint, 0, 2);
                            segmentIndex = 0;
                        } else {
                            distance = 100000000;
                            segmentIndex = -1;
                        }
                    }

                    // Anything outside the limit is reported exactly like the default no-snap
                    // result.
                    if (distance > withinDistance) {
                        snapPoint = new double[2];
                        distance = -1;
                        segmentIndex = -1;
                        travelTime = 0;
                        routeDistance = 0;
                    }
                }
                this.snapPoint = snapPoint;
                this.segmentIndex = segmentIndex;
                this.distance = distance;
                this.routeDistance = routeDistance;
                this.travelTime = travelTime;
            }
        }


        /**
         * Redraws the route from the current position to the end point and updates the info text.
         */
        public void refreshRoute() {

            // Requires data and routeState to be set, so it must not run after clear(). The
            // defaults are the straight line from start to end at 250 km/h.
            double[] startPoint = new double[]{start.x, start.y};

            double distance = com.ralrovex.common.GeoUtils.distanceBetween(start.x, start.y, end.x, end.y);
            // 250 km/h
            double time = distance / com.ralrovex.common.GeoUtils.kmhToMs(250.0);

            RouteSnapResult r = routeState.snap;
            int startIndex = 0;
            // A snap on segment 0 keeps the whole route. Otherwise drawing starts at the snap
            // point, followed by the points after that segment.
            if (r.segmentIndex > 0) {
                startPoint = r.snapPoint;
                startIndex = r.segmentIndex + 1;
            }


            com.ralrovex.common.GeoUtils.argbPack(228, 0, 0, 200);
            int segmentLength = 0;
            int[] indices = new int[1];
            if (RouteType.Drawn != data.routeType) {
                // The remaining values are originX and originY minus what the snap has covered,
                // e.g. 12000 - 4500 = 7500.
                distance = data.originX - r.routeDistance;
                time = data.originY - r.travelTime;
                segmentLength = data.points.length - startIndex * 2;
                indices[0] = data.points.length / 2 - startIndex;
            }
            int color = data.color;


            // Room for the leading start or snap point and the trailing end point. Example: 10
            // route points (20 floats) with startIndex 4 copy 12 floats, giving 16 in total.
            segmentLength += 4;
            indices[0] += 2;
            float[] result = new float[segmentLength];
            result[0] = (float) startPoint[0];
            result[1] = (float) startPoint[1];

            int index = 2;
            if (RouteType.Drawn != data.routeType) {
                System.arraycopy(data.points, startIndex * 2, result, index, data.points.length - startIndex * 2);
                index += data.points.length - startIndex * 2;
            }
            result[index++] = (float) end.x;
            result[index++] = (float) end.y;

            // The copy is taken on this thread so the render thread gets a stable array.
            final float[] routePoints = getRoutePoints();
            if (mapView2.isReady()) {
                final float[] pathPoints = result;
                mapView2.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        com.ralrovex.common.EcwNative.loadSegment(routeId, pathPoints);
                        com.ralrovex.common.EcwNative.setColors(routeId, sourcePoints, new float[0], routePoints, com.ralrovex.common.GeoUtils.rgbColor(255, 0, 0));
                        mapView2.requestRender();
                    }
                });
            }

            String point = "";
            if (routePoints.length > 0) {
                // routePoints holds x, y pairs, so the count is half its length.
                point = getResources().getQuantityString(PluralIds.routePoints, routePoints.length / 2, (routePoints.length / 2));

            }
            mapView.setInfoText(com.ralrovex.common.GeoUtils.formatDistanceMetric(distance) + " " + com.ralrovex.common.GeoUtils.formatHoursMinutes((long) time) + " " + point, routePoints.length > 0);
        }

    }


    protected RoutePlanner activeDialog = null;


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return updateMenuChecks(menu);
    }


    int maxSamples = 50;

    @Override
    public void zoomIn() {
        mapView2.queueEvent(new Runnable() {
            @Override
            public void run() {
                com.ralrovex.common.EcwNative.release(-1L);
                mapView2.requestRender();
            }
        });
    }

    void zoomIn2() {
        // Capped at 5.0: from 1.0 one step reaches the cap, and later calls leave it there.
        scaleFactor = Math.min(5.0, scaleFactor * 5.0);
    }


    @Override
    public com.ralrovex.common.LocationFix getLastLocation() {
        return gpsSource;
    }


    @Override
    public void clearOverlays() {

    }


    public boolean isRescueOrganisation() {
        return Protocol.Feature.RescueOrganisation.includes(mapsSupported);
    }


    @Override
    public void reload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        });
    }


    protected abstract void setCompassVisible(boolean visible);


    abstract protected void refreshMap2();


    protected abstract void handleTouch(MotionEvent evt);

    public MainControl.GpsState getGpsStatus() {
        return gpsStatus;
    }


    public boolean isSimulation() {
        return Protocol.Feature.Simu.includes(mapsSupported);
    }


    protected boolean showSnowmobileRoutes = false;

    protected boolean showAviamapsDataBorders = false;

    protected boolean isLoaded = false;

    int filterIndex = 0;
    String lastMessage = "";


    protected abstract boolean isRecording();


    protected abstract void loadSettings(SharedPreferences sharedPref);


    /**
     * The unchecked cast lets any Throwable, checked ones included, be thrown without a throws
     * clause. The RuntimeException return type lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
