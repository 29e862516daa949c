package com.ralrovex.common;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class MapBaseActivity extends Activity implements MapListener, MapHost, RalrovexDownloadService.DownloadListener {

	public static GeoUtils.PlanePoint defaultLocation = new GeoUtils.PlanePoint(0.0D, 0.0D);

	private static int instanceCount = 0;

	protected MapOverlayView mapOverlay;
	protected MapRenderer mapView2;
	ScaleGestureDetector scaleGestureDetector;
	Dialog dialog;
	protected LocationFix gpsSource;
	GeomagneticField geomagneticField;
	protected RalrovexGPSService gpsService;

	private long currentTrackId = -1;
	protected int pendingCount = 0;

	protected volatile double altitude = 1150D;
	protected MapRenderer.MapState mapPosition = new MapRenderer.MapState(998848.0D, 6980270.0D, 1150.0D, 0.0F);
	protected GpsSource gpsSource2 = GpsSource.GPSSourceReal;
	protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;
	protected MapMode mapMode2 = mapMode = MapMode.MapModeNormal;
	protected boolean showPropertyData = false;
	protected boolean isLoaded = false;
	protected boolean showMGRSGrid = false;
	protected String feedbackName = "";
	public int mapsSupported = 0;
	boolean adModeEnabled = false;
	protected volatile Toggle.State toggleState = Toggle.State.Off;
	private MapHost.GpsState gpsStatus = MapHost.GpsState.NoGPS;
	long lastTickTime = 0L;
	protected DialogQueue dialogManager = new DialogQueue();
	int filterIndex = 0;
	/**
	 * Empty box: each minimum starts above its maximum, so the first expansion replaces both.
	 */
	double[] boundingBox = new double[] {1.0E8D, 1.0E8D, -1.0E8D, -1.0E8D };
	int renderRequests = 0;
	protected long lastEventTime = -1;
	double scaleFactor = 1.0D;

	public class RoutePath implements RouteTask.RouteListener {
		boolean isFirstPoint = true;
		public ArrayList<GeoUtils.PlanePoint> points = new ArrayList<>();
		public LinkedList<RouteSegment> segments = new LinkedList<>();
		final float lineWidth;
		float[] pathBuffer;
		private final long routeId;
		double lastDistance;

		RoutePath(long routeId, float lineWidth) {
			this.routeId = routeId;
			this.lineWidth = lineWidth;
		}

		/**
		 * Removing an inner point merges two legs. The segment before it then spans a new pair of
		 * points and is reset.
		 */
		public void removeSegment(int index) {
			if (index == 0) {
				this.points.remove(0);
				this.segments.remove(0);
			} else if (index == this.points.size() - 1) {
				this.points.remove(this.points.size() - 1);
				this.segments.remove(this.segments.size() - 1);
				// Guards get() on an emptied list.
				if (points.size() > 0)
					segments.get(segments.size() - 1).reset();
			} else {
				this.points.remove(index);
				this.segments.remove(index);
				this.segments.get(index - 1).reset();
			}
			updateRenderer();
		}

		public void reset() {
			isFirstPoint = true;
			points = new ArrayList<>();
			segments = new LinkedList<>();
			// Clearing the renderer's copy runs on the render thread, and only once the renderer
			// is ready.
			if (mapView2.isReady())
				mapView2.queueEvent(new Runnable() {
					@Override
					public void run() {
						float[] coordinates = new float[] {};
						int[] x = new int[] {};
						int[] y = new int[] {};
						boolean polygons = false;
						TrackRenderer.loadTracks(routeId, x, y, coordinates, polygons);
						float[] screenCoordinates = new float[] { };
						TrackRenderer.setColors(routeId, pathBuffer, new float[] { }, screenCoordinates, GeoUtils.rgbColor(255, 0, 0));
						mapView2.requestRender();
					}
				});
		}

		public void resetSegment(int index) {
			segments.get(index).reset();
			updateRenderer();
		}

		/**
		 * The new point goes after the segment's start. The new segment is inserted before the old
		 * one, so the old one now runs from the new point and is reset for rebuilding. A
		 * segmentIndex of -1 leaves the route unchanged.
		 */
		public void insertPoint(NearestPointResult closest) {
			if (closest.segmentIndex > -1) {
				RouteSegment segment = this.segments.get(closest.segmentIndex);
				GeoUtils.PlanePoint nearestPoint = new GeoUtils.PlanePoint(closest.nearestPoint[0], closest.nearestPoint[1]);
				this.points.add(closest.segmentIndex + 1, nearestPoint);
				this.segments.add(closest.segmentIndex, new RouteSegment(routeId));
				segment.reset();
				updateRenderer();
			}
		}

		public void rewindToStart() {
			// Passes the first point's coordinates to addPoint.
			addPoint(this.points.get(0).x, this.points.get(0).y);
		}

		public class NearestPointResult {
			public final double[] nearestPoint;
			public final int segmentIndex;
			public final int edgeIndex;
			public final double pointDistance;
			public final int pointIndex;

			/**
			 * Finds the route point nearest to location, within threshold. On a miss every index
			 * is -1 and pointDistance is -1. With fewer than two points the indices are -1,
			 * nearestPoint stays 0,0 and pointDistance stays 1.0E8.
			 */
			public NearestPointResult(GeoUtils.PlanePoint location, double threshold) {
				double[] nearestPoint = new double[2];
				int size = RoutePath.this.points.size();
				double ShortestDistance = 1.0E8D;
				int segmentIndex;
				int edgeIndex;
				int pointIndex;
				if (size > 1) {
					double[] tmp = new double[2];
					Iterator<RouteSegment> iterator = RoutePath.this.segments.iterator();
					ShortestDistance = 1.0E8D;
					int segmentIndex2 = 0;
					segmentIndex = -1;
					edgeIndex = -1;
					pointIndex = -1;
					while (iterator.hasNext()) {
						RouteSegment next = iterator.next();
						// Segment i joins points i and i+1, so scanning stops once no point i+1
						// exists.
						if (RoutePath.this.points.size() - 2 < segmentIndex2)
							break;
						if (RouteType.Drawn != next.drawMode) {
							// For a routed segment, also check the gap from point i to the first
							// routed coordinate, and on the next check, from the last routed
							// coordinate to point i+1.
							double calculateDistance = GeoUtils.distanceToSegment(location, RoutePath.this.points.get(segmentIndex2).x, RoutePath.this.points.get(segmentIndex2).y, next.coords[0], next.coords[1], tmp);
							if (calculateDistance < ShortestDistance) {
								System.arraycopy(tmp, 0, nearestPoint, 0, 2);
								ShortestDistance = calculateDistance;
								segmentIndex = segmentIndex2;
								pointIndex = segmentIndex;
								edgeIndex = 0;
							}
							double calculateDistance2 = GeoUtils.distanceToSegment(location, next.coords[next.coords.length - 2], next.coords[next.coords.length - 1], RoutePath.this.points.get(segmentIndex2 + 1).x, RoutePath.this.points.get(segmentIndex2 + 1).y, tmp);
							if (calculateDistance2 < ShortestDistance) {
								System.arraycopy(tmp, 0, nearestPoint, 0, 2);
								ShortestDistance = calculateDistance2;
								segmentIndex = segmentIndex2;
								pointIndex = segmentIndex;
								edgeIndex = 0;
							}
							// Long routed segments are scanned point by point only if one of their bounding boxes is near enough
							boolean scanCoords = true;
							// The per-box test only runs when nothing within threshold has been
							// found yet and the segment has more than 20 coordinate pairs. Each
							// box takes four ints.
							if (ShortestDistance > threshold && next.coords.length / 2 > 20) {
								scanCoords = false;
								for (int index3 = 0; index3 < next.boundingBoxes.length / 4 - 1; index3++) {
									if (GeoUtils.distanceToRect(location, next.boundingBoxes[index3 * 4], next.boundingBoxes[index3 * 4 + 1], next.boundingBoxes[index3 * 4 + 2], next.boundingBoxes[index3 * 4 + 3]) < threshold) {
										scanCoords = true;
										break;
									}
								}
							}
							if (scanCoords) {
								// edgeIndex is the pair index where the nearest edge starts. For
								// example, 5 pairs give edges 0 to 3.
								for (int i2 = 0; i2 < next.coords.length / 2 - 1; i2++) {
									double calculateDistance3 = GeoUtils.distanceToSegment(location, next.coords[i2 * 2], next.coords[i2 * 2 + 1], next.coords[i2 * 2 + 2], next.coords[i2 * 2 + 3], tmp);
									if (calculateDistance3 < ShortestDistance) {
										System.arraycopy(tmp, 0, nearestPoint, 0, 2);
										ShortestDistance = calculateDistance3;
										segmentIndex = segmentIndex2;
										pointIndex = segmentIndex;
										edgeIndex = i2;
									}
								}
							}
						} else {
							double calculateDistance = GeoUtils.distanceToSegmentPoints(location, RoutePath.this.points.get(segmentIndex2), RoutePath.this.points.get(segmentIndex2 + 1), tmp);
							if (calculateDistance < ShortestDistance) {
								System.arraycopy(tmp, 0, nearestPoint, 0, 2);
								ShortestDistance = calculateDistance;
								segmentIndex = segmentIndex2;
								pointIndex = segmentIndex;
								edgeIndex = 0;
							}
						}
						segmentIndex2 = segmentIndex2 + 1;
					}
					// Written as a negated less-than so that a distance equal to threshold, or
					// NaN, counts as a miss.
					if (!(ShortestDistance < threshold)) {
						nearestPoint = new double[2];
						ShortestDistance = -1.0D;
						edgeIndex = -1;
						pointIndex = -1;
						segmentIndex = -1;
					}
				} else {
					edgeIndex = -1;
					pointIndex = -1;
					segmentIndex = -1;
				}
				this.nearestPoint = nearestPoint;
				this.segmentIndex = segmentIndex;
				this.edgeIndex = edgeIndex;
				this.pointDistance = ShortestDistance;
				this.pointIndex = pointIndex;
			}
		}

		class RouteSegment {
			public ArrayList<RouteTask.RoutePoint> instructions;
			public float[] coords;
			public int[] boundingBoxes;
			public float[] screenCoords = new float[0];
			public RouteType drawMode = RouteType.Drawn;
			public WeakReference<RouteTask> pendingTask = new WeakReference<>(null);
			public double originX = 0;
			public double originY = 0;
			public int color = GeoUtils.argbPack(0, 0, 228, 220);
			private final long routeSegmentId;
			public int index;

			RouteSegment(long routeSegmentId) {
				this.routeSegmentId = routeSegmentId;
				// The counter is static, so indices are unique across all routes, not only within
				// this one.
				index = instanceCount++;
			}

			/**
			 * Flattens to x,y pairs, so 3 points give 6 floats.
			 */
			private void updateCoords(ArrayList<GeoUtils.PlanePointF> screencoords) {
				screenCoords = new float[screencoords.size() * 2];
				for (int i = 0; i < screencoords.size(); i++) {
					screenCoords[i * 2] = screencoords.get(i).x;
					screenCoords[i * 2 + 1] = screencoords.get(i).y;
				}
			}

			public void reset() {
				this.screenCoords = new float[0];
				instructions = null;
				coords = null;
				boundingBoxes = null;
				drawMode = RouteType.Drawn;
				originX = 0;
				originY = 0;
				color = GeoUtils.argbPack(0, 0, 228, 220);
				// The task is weakly held and may already be gone. Only a live one is cancelled.
				RouteTask pending = pendingTask.get();
				if (pending != null) {
					pending.cancel(true);
					pendingTask.clear();
				}
			}

			public void update(RouteType drawMode, float[] coords, int[] boundingBoxes, double originX, double originY, ArrayList<RouteTask.RoutePoint> instructions, ArrayList<GeoUtils.PlanePointF> screencoords) {
				this.coords = coords;
				this.boundingBoxes = boundingBoxes;
				this.originX = originX;
				this.originY = originY;
				this.drawMode = drawMode;
				this.updateCoords(screencoords);
				this.instructions = instructions;
				switch (drawMode) {
					case Drawn:
						this.color = GeoUtils.argbPack(0, 0, 228, 200);
						break;
					case Shortest:
						this.color = GeoUtils.argbPack(0, 125, 228, 200);
						break;
					case Fastest:
						this.color = GeoUtils.argbPack(125, 0, 228, 200);
						break;
					case Saved:
						this.color = GeoUtils.argbPack(0, 0, 228, 200);
						break;
					case Sea:
						this.color = GeoUtils.argbPack(255, 60, 147, 200);
						break;
					case Snowmobile:
						this.color = GeoUtils.argbPack(0, 125, 228, 200);
						break;
					default:
						break;
				}
				// A result has arrived, so this segment no longer tracks a pending task.
				pendingTask.clear();
			}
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

		RouteType(int value) {
			this.value = value;
		}
	}

	class MapTouchListener implements TouchGestureDetector.OnDoubleTapListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			long old_curr = MapBaseActivity.this.currentTrackId;
			MapBaseActivity.this.currentTrackId = -1;
			GeoUtils.PlanePointF planexy = MapBaseActivity.this.screenToPoint(e);

			if ((gpsStatus != MapHost.GpsState.NoGPS) && isWithinRadius(planexy.x, planexy.y, 30f, defaultLocation)) {
				double currsc = MapBaseActivity.this.mapPosition.scale;
				// Below scale 4.1 this zooms in fourfold, so 2.0 becomes 0.5. Otherwise it goes
				// straight to 4.0.
				double scale = GeoUtils.clampScale(currsc < 4.1 ? currsc / 4.0 : 4.0);
				requestGpsState(MapHost.GpsState.Tracking);
				MapBaseActivity.this.mapView2.animateTo(1000L, scale, MapBaseActivity.this.mapPosition.rotation, defaultLocation.x, defaultLocation.y, 1.0f);
			} else if (0 < MapBaseActivity.this.renderRequests) {
				double[] bboxCorners = GeoUtils.newBounds();
				long trackid_nearest = MapBaseActivity.this.findNearestPoint(planexy.x, planexy.y, true, bboxCorners);

				if (-1 < trackid_nearest) {
					MapBaseActivity.this.flyToPoint(trackid_nearest);
				} else if (-1 < MapBaseActivity.this.findNearestPoint(planexy.x, planexy.y, false, bboxCorners)) {
					requestGpsState(MapHost.GpsState.Inactive);
					GeoUtils.PlanePoint zoomCenter = GeoUtils.centerOf(bboxCorners);
					double currx = bboxCorners[2] - bboxCorners[0];
					double curry = bboxCorners[3] - bboxCorners[1];
					DisplayMetrics dm = MapBaseActivity.this.mapView2.getMetrics();
					int pw = dm.widthPixels;
					int pxh = dm.heightPixels;
					// Takes the larger scale for both screen orientations so the box fits into 75%
					// of either side. For example, a 1500-wide box on a 1000x2000 px screen gives
					// 1500/750 = 2.
					double xscale = Math.max(currx / ((double) pw * 0.75D),
							Math.max(curry / ((double) pxh * 0.75D), Math.max(currx / ((double) pxh * 0.75D), curry / ((double) pw * 0.75D))));
					double currsc = MapBaseActivity.this.mapPosition.scale;
					// If the map is already zoomed in at least as far as the fit scale, zoom in
					// four times further instead.
					double scale = GeoUtils.clampScale(currsc <= xscale ? currsc / 4.0 : xscale);
					requestGpsState(MapHost.GpsState.Inactive);
					MapBaseActivity.this.mapView2.animateTo(1000L, scale, MapBaseActivity.this.mapPosition.rotation, zoomCenter.x, zoomCenter.y, 0.0F);
				} else {
					// A single render request leaves a wider margin (0.5) than several (0.85).
					double scaleMult = (MapBaseActivity.this.renderRequests == 1) ? 0.5D : 0.85D;
					if (MapBaseActivity.this.updateEmergencyStatus()) {
						GeoUtils.resetBounds(bboxCorners);
						for (Protocol.EmergencyMessage device : MapBaseActivity.this.gpsService.getMessageStore().getMessages()) {
							GeoUtils.expandBounds(GeoUtils.toFinnishCoords(device.position.getLatitude(), device.position.getLongitude()), bboxCorners);
						}
					} else {
						bboxCorners[0] = MapBaseActivity.this.boundingBox[0];
						bboxCorners[1] = MapBaseActivity.this.boundingBox[1];
						bboxCorners[2] = MapBaseActivity.this.boundingBox[2];
						bboxCorners[3] = MapBaseActivity.this.boundingBox[3];
					}
					// Own position is always inside the framed area, whichever bounds were used.
					GeoUtils.expandBounds(MapBaseActivity.this.gpsSource.position, bboxCorners);
					double currx = bboxCorners[2] - bboxCorners[0];
					double curry = bboxCorners[3] - bboxCorners[1];
					double centerx = (bboxCorners[2] + bboxCorners[0]) / 2.0D;
					double centery = (bboxCorners[3] + bboxCorners[1]) / 2.0D;
					DisplayMetrics dm = MapBaseActivity.this.mapView2.getMetrics();
					int pw = dm.widthPixels;
					int pxh = dm.heightPixels;
					double xscale4 = GeoUtils.clampScale(Math.max(currx / ((double) pw * scaleMult),
							Math.max(curry / ((double) pxh * scaleMult), Math.max(currx / ((double) pxh * scaleMult), curry / (scaleMult * (double) pw)))));
					requestGpsState(MapHost.GpsState.Inactive);
					MapBaseActivity.this.mapView2.animateTo(1000L, xscale4, MapBaseActivity.this.mapPosition.rotation, centerx, centery, 0.0F);
				}
			}

			// Markers are redrawn only when the selected track changed during this tap.
			if (old_curr != MapBaseActivity.this.currentTrackId)
				MapBaseActivity.this.refreshDeviceMarkers();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			GeoUtils.PlanePointF planexy = MapBaseActivity.this.screenToPoint(e);
			MapBaseActivity.this.mapOverlay.handleTap(planexy.x, planexy.y);
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
	}

	public class CompassSensorListener implements SensorEventListener {
		float azimuth;
		private SensorManager sensorManager = null;
		private float offset = 0;
		double heading = 0;
		boolean isListening = false;

		CompassSensorListener() {
			sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		}

		void resumeListening() {
			if (isListening) {
				// Unregistering first keeps one registration when this is called repeatedly.
				// Nothing happens until start() has set isListening.
				sensorManager.unregisterListener(this);
				sensorManager.registerListener(
						this,
						sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
						SensorManager.SENSOR_DELAY_UI);
			}
		}

		void stopListening() {
			if (isListening) {
				sensorManager.unregisterListener(this);
			}
		}

		void start() {
			isListening = true;
			this.resumeListening();
		}

		void stop() {
			// Must run before the flag is cleared, because stopListening checks it.
			this.stopListening();
			isListening = false;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() != Sensor.TYPE_ORIENTATION)
				return;

			// Changes of 1 degree or less are ignored. A wrap from 359.5 to 0.2 still counts,
			// because the raw difference is 359.3.
			if (Math.abs(azimuth - event.values[0]) > 1d) {
				// azimuth keeps the raw reading; declination and offset go only into heading.
				double azimuth_hourly = azimuth = event.values[0];

				if (geomagneticField != null)
					azimuth_hourly += geomagneticField.getDeclination();

				heading = GeoUtils.normalizeDegrees(offset + azimuth_hourly);

				// The compass bearing is applied only while the location fix is not fresh.
				if (gpsSource != null && !gpsSource.isFresh()) {
					gpsSource.setBearing((float)heading);
					updateOwnLocation(gpsSource);
					clearRoute();
				}
			}
		}

		public double getHeading() {
			return heading;
		}

		public void setOffset(float diff) {
			offset = diff;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	}

	public class ProgressCallback extends RepeatTimer {
		protected ProgressCallback() {}

		@Override
		public void onExpired(final int action) {
			// The timer fires off the UI thread. The action is dropped if the activity is
			// finishing or destroyed by the time it runs.
			MapBaseActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!(MapBaseActivity.this.isDestroyed() || MapBaseActivity.this.isFinishing()))
						MapBaseActivity.this.onMenuAction(action);
				}
			});
		}
	}
}
