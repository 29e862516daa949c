package com.ralrovex.common;
import android.app.Activity;
import android.graphics.Rect;
import android.hardware.GeomagneticField;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public abstract class MapBaseActivity extends Activity implements MapListener, MapHost, RalrovexDownloadService.DownloadListener {

    public static GeoUtils.PlanePoint defaultLocation = new GeoUtils.PlanePoint(0, 0);

    protected int pendingCount = 0;
    protected MainView mapView;
    protected MapRenderer mapView2;
    protected volatile double altitude = 1150;
    protected MapRenderer.MapState mapPosition = new MapRenderer.MapState(998848.0, 6980270.0, 1150, 0);
    protected GpsSource gpsSource2 = GpsSource.GPSSourceReal;
    protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;
    protected MapFontSize fontSize = MapFontSize.MapFontSizeNormal;
    protected MapMode mapMode2 = MapMode.MapModeNormal;
    protected boolean automaticNightMode = false;
    protected CogTimeOption orientationMode = CogTimeOption.Zero;
    protected float bearing2 = 0.0f;
    protected float height = 0.0f;
    protected boolean showCompass = true;
    protected boolean showDownloadAreaData = true;
    protected boolean showSnowmobileRoutes = false;
    protected boolean showAviamapsDataBorders = false;
    protected String feedbackName = "";
    protected String feedbackEmail = "";
    public int mapsSupported = 0;
    protected volatile MainView.LockState recordingState = MainView.LockState.Off;
    protected LocationFix gpsSource;
    ScaleGestureDetector scaleDetector;
    GeomagneticField geomagneticField;
    RoutePath clock;
    int filterIndex = 0;
    protected MapMode mapMode = MapMode.MapModeNormal;
    private long lastLocationUpdate = 0;
    private boolean gpsAlertShown = false;
    private GestureHandler gestureHandler = new GestureHandler();

    public enum RouteType {
        Drawn(0),
        Shortest(1),
        Fastest(2),
        Saved(3),
        Sea(4),
        Snowmobile(5);

        private final int value;

        RouteType(int value) {
            this.value = value;
        }
    }

    public class ScrollGestureListener implements TouchGestureDetector.OnGestureListener {

        float lastX = 0.0f, lastY;
        Rect visibleRect = new Rect();

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll without a start event is consumed without moving the map.
            if (e1 == null) return true;

            // only recalculate bounds if pointer moved
            if (lastX != e1.getRawX() || lastY != e1.getRawY()) {
                lastX = e1.getRawX();
                lastY = e1.getRawY();
                mapView2.getLocalVisibleRect(visibleRect);
            }

            // rotate according to map rotation
            double cosRot = Math.cos(Math.toRadians(mapPosition.rotation));
            double sinRot = Math.sin(Math.toRadians(mapPosition.rotation));
            // Screen deltas are rotated into map axes by the map rotation, then multiplied by
            // getLatitude() to turn pixels into map units. The result for x is held in dY and the
            // result for y in dX.
            float dY = (float) ((distanceX * cosRot - distanceY * sinRot) * getLatitude());
            float dX = (float) ((distanceY * cosRot + distanceX * sinRot) * getLatitude());

            double newX = GeoUtils.clampEasting(mapPosition.x + dY);
            // The vertical delta is subtracted, because screen y grows downward while northing
            // grows upward.
            double newY = GeoUtils.clampNorthing(mapPosition.y - dX);

            if (MainView.LockState.Off == recordingState) {
                //check if target is outside central region
                float dx = 0;
                float dy = 0;
                if(getCurrentTrackId()>-1) {
                    setLastGpsTime(-1);
                } else {
                    // Offset from defaultLocation, converted to pixels by dividing by scale. With
                    // an active track, dx and dy stay 0, so GPS is never turned off here.
                    dx = (float) (Math.abs(newX - defaultLocation.x) / mapPosition.scale);
                    dy = (float) (Math.abs(newY - defaultLocation.y) / mapPosition.scale);
                }


                // A pan beyond a quarter of the view releases GPS following. On a 1080 px wide
                // view the limit is 270 px.
                if (dx > visibleRect.width() / 4 || dy > visibleRect.height() / 4) {
                    // turn gps off
                    requestGpsState(GpsState.Inactive);
                }
            }
            // Every scroll resets tilt to 1.0.
            mapPosition.tilt = 1.0f;
            updateViewport(newX, newY, mapPosition.scale, mapPosition.rotation);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }


    /**
     * Points and segments grow in lockstep: addPoint appends one of each. Segment k joins points k
     * and k+1, so the last segment never has an end point, and loops stop once their counter
     * passes points.size() - 2.
     */
    public class RoutePath implements RouteTask.RouteListener {
        public ArrayList<GeoUtils.PlanePoint> points = new ArrayList<>();
        public LinkedList<RouteSegment> segments = new LinkedList<>();
        final float lineWidth = 10.0f;
        final private long routeId;
        boolean isFirstPoint = true;
        double lastDistance;
        /**
         * Four triangles in local units. The first two form a lineWidth square centred on the
         * origin. The last two form a trapezoid from y = 11 (half-width lineWidth / 3) to y = 40
         * (half-width lineWidth).
         */
        float[] pathBuffer = new float[]{
                -lineWidth / 2, +lineWidth / 2,
                +lineWidth / 2, +lineWidth / 2,
                -lineWidth / 2, -lineWidth / 2,

                -lineWidth / 2, -lineWidth / 2,
                +lineWidth / 2, +lineWidth / 2,
                +lineWidth / 2, -lineWidth / 2,

                -lineWidth / 3, 11.0f,
                -lineWidth, 4 * lineWidth,
                +lineWidth, 4 * lineWidth,

                -lineWidth / 3, 11.0f,
                +lineWidth, 4 * lineWidth,
                +lineWidth / 3, 11.0f};

        RoutePath(long newRouteId) {
            routeId = newRouteId;
            // Hit radius for vertex picking, 30 dp in pixels.
            lastDistance = GeoUtils.dpToPx(MapBaseActivity.this, 30.0f);
        }

        public void updateRenderer() {

            int indices[] = {0};
            int colors[] = {GeoUtils.argbPack(228, 0, 0, 200)};
            float[] listBuffer;
            double totalPath = getTotalLength();

            double area = getMeasuredArea();
            mapView.setMapPosition(totalPath, area);
            // A single point is sent as one vertex with the default colour.
            if (points.size() == 0) {
                listBuffer = new float[]{};
            } else if (points.size() == 1) {
                listBuffer = new float[]{(float) points.get(0).x, (float) points.get(0).y};
                indices[0] = 1;
            } else {
                // Each used segment contributes its start and end points (4 floats) plus any
                // routed coords. Its index entry is the vertex count, coords.length / 2 + 2. With
                // 3 points, only segments 0 and 1 are emitted, giving 2 index and colour entries.
                // Shared points are repeated in both adjacent segments.
                int listLength = 0;
                int segmentIndex = 0;
                indices = new int[points.size() - 1];
                colors = new int[points.size() - 1];
                for (RouteSegment seg : segments) {
                    if (points.size() - 2 < segmentIndex) break;
                    if (RouteType.Drawn != seg.drawMode) {
                        listLength += seg.coords.length;
                        indices[segmentIndex] = seg.coords.length / 2;
                    }
                    colors[segmentIndex] = seg.color;
                    listLength += 4;
                    indices[segmentIndex] += 2;
                    ++segmentIndex;
                }

                listBuffer = new float[listLength];
                segmentIndex=0;
                int startIndex = 0;
                for (RouteSegment routeSegment : segments) {
                    if (points.size() - 2 < startIndex) break;
                    listBuffer[segmentIndex++] = (float) points.get(startIndex).x;
                    listBuffer[segmentIndex++] = (float) points.get(startIndex).y;
                    if (RouteType.Drawn != routeSegment.drawMode) {
                        System.arraycopy(routeSegment.coords, 0, listBuffer, segmentIndex, routeSegment.coords.length);
                        segmentIndex += routeSegment.coords.length;
                    }
                    listBuffer[segmentIndex++] = (float) points.get(++startIndex).x;
                    listBuffer[segmentIndex++] = (float) points.get(startIndex).y;
                }
            }
            final float[] lineVertex = listBuffer;
            final int[] lineIndex = indices;
            final int[] lineColor = colors;
            final float[] vertex = buildVertexArray();

            // Native calls run on the renderer thread through queueEvent, so the arrays are
            // captured in finals first. If the renderer is not ready, nothing is queued for this
            // update.
            if (mapView2.isReady()) {
                mapView2.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        EcwNative.loadTracks(routeId, lineIndex, lineColor, lineVertex, isFirstPoint);
                        EcwNative.setColors(routeId, pathBuffer, new float[]{}, vertex, GeoUtils.rgbColor(255, 0, 0));
                        mapView2.requestRender();
                    }
                });
            }
        }

        /**
         * Re-uploads only the two segments touching point index: index - 1 ends there and index
         * starts there. A single point falls back to a full rebuild.
         */
        public void refreshSegment(final int index) {
            if (points.size() == 1) {
                updateRenderer();
                return;
            }

            double totalPath = getTotalLength();
            final double area = getMeasuredArea();

            mapView.setMapPosition(totalPath, area);

            int leftSegmentColor = GeoUtils.argbPack(228, 0, 0, 200);
            int rightSegmentColor = GeoUtils.argbPack(228, 0, 0, 200);
            float[] leftSegment = null;
            float[] rightSegment = null;
            // set color for previous and next segment as well
            if (index > 0) {
                leftSegmentColor = segments.get(index - 1).color;
                leftSegment = getSegmentVertices(index - 1);
            }
            // The last point has no outgoing segment.
            if (index < points.size() - 1) {
                rightSegmentColor = segments.get(index).color;
                rightSegment = getSegmentVertices(index);
            }

            final float[] leftVertex_final = leftSegment;
            final int leftSegmentColor_final = leftSegmentColor;
            final float[] rightVertex_final = rightSegment;
            final int rightSegmentColor_final = rightSegmentColor;

            if (mapView2.isReady()) {
                final float[] vertex = buildVertexArray();
                mapView2.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (leftVertex_final != null)
                            EcwNative.updateTracks(routeId, index - 1, leftSegmentColor_final, leftVertex_final, true);
                        if (rightVertex_final != null)
                            EcwNative.updateTracks(routeId, index, rightSegmentColor_final, rightVertex_final, true);
                        EcwNative.setColors(routeId, pathBuffer, new float[]{}, vertex, GeoUtils.rgbColor(255, 0, 0));
                        mapView2.requestRender();
                    }
                });
            }
        }


        @Override
        public void onRouteReady(RouteType type, int index, float[] newValues, int[] breakpoints, double length, double gain, ArrayList<GeoUtils.PlanePointF> screenPoints, ArrayList<RouteTask.RoutePoint> routePath) {
            // Every segment with a matching index is updated, and the renderer is rebuilt after
            // each match.
            for (RouteSegment segment : segments) {
                if (segment.index == index) {
                    segment.update(type, newValues, breakpoints, length, gain, routePath, screenPoints);
                    updateRenderer();
                }
            }
        }

        @Override
        public void onRouteFailed(int index) {
            for (RouteSegment segment : segments) {
                if (segment.index == index) {
                    segment.reset();
                    updateRenderer();
                }
            }
        }

        public void addPointAt(float screenX, float screenY) {
            GeoUtils.PlanePoint pointAt = screenToGeo(screenX, screenY);
            addPoint(pointAt.x, pointAt.y);
        }

        public void addPoint(double x, double y) {
            GeoUtils.PlanePoint destination = new GeoUtils.PlanePoint(x, y);
            points.add(destination);
            segments.add(new RouteSegment(routeId));
            updateRenderer();
        }

        public double getArea() {
            return Math.abs(computeSignedArea());
        }

        /**
         * Shoelace formula. j starts at the last index, so the first term pairs the last vertex
         * with the first and closes the polygon. The sign follows the winding: the square
         * (0,0),(1,0),(1,1),(0,1) gives -2/2 = -1. Fewer than three points give 0 or a degenerate
         * value.
         */
        public double computeSignedArea() {
            double actualArea = 0;
            int j = points.size() - 1;

            for (int i = 0; i < points.size(); i++) {
                actualArea += (points.get(j).x + points.get(i).x) * (points.get(j).y - points.get(i).y);
                j = i; //j is previous vertex to i
            }
            actualArea = actualArea / 2;
            return actualArea;
        }

        /**
         * Cancels any task still pending for this segment before starting a new one. Grey marks
         * the segment as pending until onRouteReady or onRouteFailed. Requires index + 1 <
         * points.size().
         */
        public void computeFastestSegment(int index, float maxDistance) {
            RouteTask abortTask = segments.get(index).pendingTask.get();
            if (abortTask != null)
                abortTask.cancel(true);
            segments.get(index).color = GeoUtils.argbPack(140, 140, 140, 200);
            // The task gets the segment's own index field, not its list position. Results are
            // matched back by that field.
            segments.get(index).pendingTask = new WeakReference<RouteTask>(new RouteTask(EcwNative.lastState, segments.get(index).index, RouteType.Fastest, this, 0, 0, maxDistance));
            RouteTask task = segments.get(index).pendingTask.get();
            task.execute(points.get(index).x, points.get(index).y, points.get(index + 1).x, points.get(index + 1).y);
            updateRenderer();
        }

        /**
         * A routed segment is measured as start point to its first coord, plus its stored latitude
         * value, plus last coord to end point. A segment without coords counts as a straight line.
         */
        public double getTotalLength() {
            double result = 0;
            if (points.size() > 1) {
                int k = 0;
                for (RouteSegment routeSegment : segments) {
                    if (points.size() - 2 < k) break;
                    if (routeSegment.coords != null) {
                        result += GeoUtils.distanceBetween(points.get(k).x, points.get(k).y, routeSegment.coords[0], routeSegment.coords[1]);
                        result += routeSegment.latitude;
                        result += GeoUtils.distanceBetween(points.get(k + 1).x, points.get(k + 1).y, routeSegment.coords[routeSegment.coords.length - 2], routeSegment.coords[routeSegment.coords.length - 1]);
                    } else {
                        result += GeoUtils.distanceBetween(points.get(k).x, points.get(k).y, points.get(k + 1).x, points.get(k + 1).y);
                    }
                    k++;
                }
            }
            return result;
        }

        public void computeSeaSegment(int index, float phi, float theta) {
            RouteTask abortTask = segments.get(index).pendingTask.get();
            if (abortTask != null)
                abortTask.cancel(true);
            segments.get(index).color = GeoUtils.argbPack(255, 20, 147, 220);
            // bearing2 and height are passed as integer tenths, e.g. 12.3 becomes 123.
            segments.get(index).pendingTask = new WeakReference<RouteTask>(new RouteTask(EcwNative.firstMode, segments.get(index).index, RouteType.Sea, this, (int) (bearing2 * 10), (int) (height * 10), -600.0f));
            RouteTask task = segments.get(index).pendingTask.get();
            task.execute(points.get(index).x, points.get(index).y, points.get(index + 1).x, points.get(index + 1).y);
            updateRenderer();
        }

        public void computeShortestSegment(int index, float maxDistance) {
            RouteTask abortTask = segments.get(index).pendingTask.get();
            if (abortTask != null)
                abortTask.cancel(true);
            segments.get(index).color = GeoUtils.argbPack(140, 140, 140, 200);
            segments.get(index).pendingTask = new WeakReference<RouteTask>(new RouteTask(EcwNative.lastState, segments.get(index).index, RouteType.Shortest, this, 0, 0, maxDistance));
            RouteTask task = segments.get(index).pendingTask.get();
            task.execute(points.get(index).x, points.get(index).y, points.get(index + 1).x, points.get(index + 1).y);
            updateRenderer();
        }

        /**
         * Returns false for fewer than three points and for any routed segment, so routed geometry
         * is never tested. Adjacent edges share a vertex, so each edge is only tested against
         * edges starting at i + 2 or later.
         */
        boolean hasNoSelfIntersections() {
            int listSize = points.size();
            if (listSize < 3) return false;

            // removing last point if it's the same as the first
            if (points.get(0).equals(points.get(points.size() - 1))) listSize--;

            for (int i = 0; i < segments.size() - 1; i++) {
                if (segments.get(i).drawMode != RouteType.Drawn)
                    return false;

                GeoUtils.PlanePoint start = points.get(i);
                GeoUtils.PlanePoint end = points.get(i + 1);

                // test segments after the current
                for (int j = i + 2; j < listSize - 1; j++) {
                    if (GeoUtils.segmentsCross(start, end, points.get(j), points.get(j + 1)))
                        return false;
                }
            }

            return true;
        }

        public void computeSnowmobileSegment(int index, float maxDistance) {
            RouteTask abortTask = segments.get(index).pendingTask.get();
            if (abortTask != null)
                abortTask.cancel(true);
            segments.get(index).color = GeoUtils.argbPack(255, 20, 147, 220);
            segments.get(index).pendingTask = new WeakReference<RouteTask>(new RouteTask(EcwNative.lastMode, segments.get(index).index, RouteType.Snowmobile, this, 0, 0, maxDistance));
            RouteTask task = segments.get(index).pendingTask.get();
            task.execute(points.get(index).x, points.get(index).y, points.get(index + 1).x, points.get(index + 1).y);
            updateRenderer();
        }

        public float[] buildVertexArray() {
            int vertexCount = 0;

            for (RouteSegment r : segments)
                vertexCount += r.screenCoords.length;

            float[] vertex = new float[vertexCount];
            int position = 0;
            for (RouteSegment r : segments) {
                System.arraycopy(r.screenCoords, 0, vertex, position, r.screenCoords.length);
                position += r.screenCoords.length;
            }
            return vertex;
        }

        /** Enclosed area of the path if it forms a simple polygon, otherwise -1 */
        public double getMeasuredArea() {
            if (hasNoSelfIntersections())
                return getArea();
            return -1.0;
        }

        /**
         * Needs index + 1 < points.size(). The last point has no end point, and refreshSegment
         * only calls with lower indices.
         */
        public float[] getSegmentVertices(int index) {
            float[] lineVertex = null;

            if (index < points.size()) {
                RouteSegment seg = segments.get(index);
                int segmentSize = 0;
                if (RouteType.Drawn != seg.drawMode)
                    segmentSize += seg.coords.length;
                segmentSize += 4;
                lineVertex = new float[segmentSize];
                int i = 0;
                lineVertex[i++] = (float) points.get(index).x;
                lineVertex[i++] = (float) points.get(index).y;
                if (RouteType.Drawn != seg.drawMode) {
                    System.arraycopy(seg.coords, 0, lineVertex, i, seg.coords.length);
                    i += seg.coords.length;
                }
                lineVertex[i++] = (float) points.get(index + 1).x;
                lineVertex[i++] = (float) points.get(index + 1).y;
            }
            return lineVertex;
        }

        /**
         * The size is counted as the first point, plus each segment's coords, plus its end point.
         * Each planar point goes through inverseFinnishInPlace before being stored. Returns null
         * when there are no points.
         */
        public GpxModel.OverlayList buildLineGeometry() {
            int listSize = 1;
            int k = 0;
            if (points.size() > 0) {
                for (RouteSegment routeSegment : segments) {
                    if (points.size() - 2 < k) break;
                    if (routeSegment.coords != null)
                        listSize += routeSegment.coords.length / 2;
                    listSize += 1;
                    k++;

                }

                int i = 0;
                GpxModel.OverlayList geometry = new GpxModel.OverlayList(listSize);
                double[] projection = new double[2];

                projection[0] = points.get(0).x;
                projection[1] = points.get(0).y;
                GeoUtils.inverseFinnishInPlace(projection, 0);
                geometry.buffer.put(projection);

                for (RouteSegment routeSegment : segments) {
                    if (points.size() - 2 < i) break;
                    if (RouteType.Drawn != routeSegment.drawMode) {
                        for (int j = 0; j < routeSegment.coords.length / 2; j++) {
                            projection[0] = routeSegment.coords[2 * j];
                            projection[1] = routeSegment.coords[2 * j + 1];
                            GeoUtils.inverseFinnishInPlace(projection, 0);
                            geometry.buffer.put(projection);
                        }
                    }
                    projection[0] = points.get(i + 1).x;
                    projection[1] = points.get(i + 1).y;
                    i++;
                    GeoUtils.inverseFinnishInPlace(projection, 0);
                    geometry.buffer.put(projection);
                }
                return geometry;
            }

            return null;
        }

        public boolean isClosed() {
            // The point lookups below are only reached with at least three points, because
            // hasNoSelfIntersections returns false below that.
            if (hasNoSelfIntersections())
                return points.get(0).equals(points.get(points.size() - 1));

            return false;
        }

        public NearestPointResult getPointAt(float screenX, float screenY) {
            GeoUtils.PlanePoint endPoint = screenToGeo(screenX, screenY);
            // Threshold in map units: lastDistance pixels times getLatitude().
            double minimum = lastDistance * getLatitude();
            return new NearestPointResult(endPoint, minimum);
        }

        /**
         * Returns -1 unless a vertex lies within lastDistance pixels. Map distances are divided by
         * getLatitude() to get pixels. The scan runs from the end with a strict comparison, so on
         * ties the highest index wins, e.g. the closing copy of the first point.
         */
        public int findClosestVertex(float screenX, float screenY) {
            int closest = -1;
            double minimum = lastDistance;
            if (points.size() > 0) {
                GeoUtils.PlanePoint endPoint = screenToGeo(screenX, screenY);
                for (int i = points.size() - 1; i > -1; i--) {
                    GeoUtils.PlanePoint current = points.get(i);

                    double distance = Math.abs(current.x - endPoint.x) / getLatitude();
                    double sq = distance * distance;
                    distance = Math.abs(current.y - endPoint.y) / getLatitude();

                    distance = Math.sqrt(sq + distance * distance);

                    if (distance < minimum) {
                        closest = i;
                        minimum = distance;
                    }
                }
            }
            return closest;
        }

        /**
         * Both segments touching the moved point lose their routed geometry. Point 0 has no
         * incoming segment.
         */
        public void movePoint(int index, double dX, double dY) {
            if (index > 0)
                segments.get(index - 1).reset();
            segments.get(index).reset();

            points.get(index).x += dX;
            points.get(index).y += dY;
            refreshSegment(index);
        }
    }

}
