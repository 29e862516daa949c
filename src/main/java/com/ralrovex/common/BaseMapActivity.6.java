package com.ralrovex.common;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.KeyEvent;
import com.ralrovex.common.AreaCatalog.Area;
import com.ralrovex.common.MapDownloadJsonReader.MapDownloadTask;
import com.ralrovex.common.MapUtils.PlanePoint;
import com.ralrovex.common.MapView.MapState;
import com.ralrovex.common.PoiDatabaseHelper.Poi;
import com.ralrovex.common.PoiDatabaseHelper.PoiPoint;
import com.ralrovex.common.PoiDatabaseHelper.PoiType;
import com.ralrovex.common.UserPoiDatabase.AltitudeData;
import com.ralrovex.common.UserPoiDatabase.CollectionInfo;
import com.ralrovex.common.UserPoiDatabase.Geometry;
import com.ralrovex.common.UserPoiDatabase.GeometryType;
import com.ralrovex.common.UserPoiDatabase.LatLonData;
import com.ralrovex.common.UserPoiDatabase.PointsBlob;
import com.ralrovex.common.UserPoiDatabase.TimeDiffData;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class BaseMapActivity extends Activity implements GpsListener, MainControl, RalrovexDownloadService.DownloadListener {

	public UserPoiDatabase dataManager;

	protected LocationFix gpsSource;

	protected int pendingCount = 0;

	/**
	 * altitude is volatile, so a write from one thread is seen by reads on others.
	 */
	protected volatile double altitude = 1150;

	protected MapState mapPosition = new MapState(998848, 6980270.0, 1150, 0f);

	protected GpsSource gpsSource2 = GpsSource.GPSSourceReal;

	protected MultisampleMode multisampleMode = MultisampleMode.MultisampleOff;

	protected MapFontSize fontSize = MapFontSize.MapFontSizeNormal;

	protected MapMode mapMode = null;

	protected boolean showDownloadAreaData = true;

	protected boolean showDataBorders = false;

	protected int poiDatabaseUpdatedVersion = 0;

	public int mapsSupported = 0;

	public short gpsTrackId = -1;

	public short downloadId = -1;

	public String lastMessage = "";

	protected MapView mapView2;

	MapController mapController;

	public enum MapMode {
		MapModeNotDefined(-1),
		MapModeNormal(0),
		MapModeNight(1),
		MapModeCity(2),
		MapModeSea(3),
		MapModeTerrain(4);

		private final int value;

		MapMode(int value) {
			this.value = value;
		}

		public static MapMode fromValue(int value) {
			switch (value) {
				case -1:
					return MapModeNotDefined;
				case 0:
					return MapModeNotDefined;
				case 1:
					return MapModeNight;
				case 2:
					return MapModeCity;
				case 3:
					return MapModeSea;
				case 4:
					return MapModeTerrain;
				// Values outside -1 to 4 return null.
				default:
					return null;
			}
		}

		public int getValue() {
			return value;
		}
	};

	public enum MenuItem2 {
		MENU_ADD_POINT(0),
		MENU_CALC_SEA(1),
		MENU_CALC_ROAD_FASTEST(2),
		MENU_CALC_LINE(3),
		MENU_CALC_SNOWMOBILE(4),
		MENU_SEND_FEEDBACK(5),
		MENU_SAVE_GPS_LOCATION(6),
		MENU_SAVE_LOCATION(7),
		MENU_CALC_ROAD_SHORTEST(8),
		MENU_REMOVE_POINT(9),
		MENU_COMPLETE_AS_AREA(10),
		MENU_CLOSE_GPS(11),
		MENU_CLOSE_TRACKING(12),
		MENU_SEND_EMERGENCY(13),
		MENU_END_EMERGENCY(14),
		MENU_TRACKING_SHOW_ALL(15),
		MENU_TRACKING_SHOW_ACTIVE_ONLY(16),
		MENU_OPEN_TRACKING(17),
		MENU_GROUPS(18),
		MENU_CHANGE_LORA_HEARTBEAT(19),
		MENU_CREATE_GROUP(20),
		MENU_JOIN_GROUP(21),
		MENU_LEAVE_GROUP(22),
		MENU_INFO(23),
		MENU_LOCATION_FREQ(24),
		MENU_SHOW_TRACE(25),
		MENU_CALL_OWNER(26),
		MENU_COPY_TO_PASTEBOARD(27),
		MENU_REQUEST_LOCATION_1TIME(28),
		MENU_SEARCH_FROM_GROUP(29),
		MENU_SHOW_LASA(30),
		MENU_HIDE_LASA(31);

		public final int value;

		MenuItem2(int value) {
			this.value = value;
		}

		/**
		 * Values 0 to 31 map to the constant with that value. Anything else returns null, so
		 * callers must handle a null result.
		 */
		public static MenuItem2 fromValue(int value) {
			switch (value) {
				case 0:
					return MENU_ADD_POINT;
				case 1:
					return MENU_CALC_SEA;
				case 2:
					return MENU_CALC_ROAD_FASTEST;
				case 3:
					return MENU_CALC_LINE;
				case 4:
					return MENU_CALC_SNOWMOBILE;
				case 5:
					return MENU_SEND_FEEDBACK;
				case 6:
					return MENU_SAVE_GPS_LOCATION;
				case 7:
					return MENU_SAVE_LOCATION;
				case 8:
					return MENU_CALC_ROAD_SHORTEST;
				case 9:
					return MENU_REMOVE_POINT;
				case 10:
					return MENU_COMPLETE_AS_AREA;
				case 11:
					return MENU_CLOSE_GPS;
				case 12:
					return MENU_CLOSE_TRACKING;
				case 13:
					return MENU_SEND_EMERGENCY;
				case 14:
					return MENU_END_EMERGENCY;
				case 15:
					return MENU_TRACKING_SHOW_ALL;
				case 16:
					return MENU_TRACKING_SHOW_ACTIVE_ONLY;
				case 17:
					return MENU_OPEN_TRACKING;
				case 18:
					return MENU_GROUPS;
				case 19:
					return MENU_CHANGE_LORA_HEARTBEAT;
				case 20:
					return MENU_CREATE_GROUP;
				case 21:
					return MENU_JOIN_GROUP;
				case 22:
					return MENU_LEAVE_GROUP;
				case 23:
					return MENU_INFO;
				case 24:
					return MENU_LOCATION_FREQ;
				case 25:
					return MENU_SHOW_TRACE;
				case 26:
					return MENU_CALL_OWNER;
				case 27:
					return MENU_COPY_TO_PASTEBOARD;
				case 28:
					return MENU_REQUEST_LOCATION_1TIME;
				case 29:
					return MENU_SEARCH_FROM_GROUP;
				case 30:
					return MENU_SHOW_LASA;
				case 31:
					return MENU_HIDE_LASA;
			}
			return null;
		}

	};

	private class InitTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				dataManager = new UserPoiDatabase(BaseMapActivity.this);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			hideProgress();
			// checkPoiDatabaseUpdate runs only if the UserPoiDatabase was constructed. On failure,
			// dataManager keeps its previous value.
			if (result) {
				checkPoiDatabaseUpdate();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected void onCancelled(Boolean result) {
			hideProgress();
		}
	}

	private class AddItemTask extends AsyncTask<Void, Void, GeometryLoadTask.GeometryResult> {

		String name;
		Date time;
		RoutePath route;
		int relZoom;
		GeometryType type;
		double centerLat;
		double centerLon;

		public AddItemTask(String name, Date time, RoutePath route, int relZoom, GeometryType type, double centerLat, double centerLon) {
			this.name = name;
			this.time = time;
			this.route = route;
			this.relZoom = relZoom;
			this.type = type;
			this.centerLat = centerLat;
			this.centerLon = centerLon;
		}

		@Override
		protected GeometryLoadTask.GeometryResult doInBackground(Void... params) {
			LatLonData points = route.buildLineGeometry();
			double distance;
			// Polygons are stored with non-negative signed area, so a negative ring is reversed in
			// place. For polygons, distance holds the absolute area; for other types, it holds the
			// path length.
			if (type == GeometryType.Polygon) {
				double area = route.computeSignedArea();
				if (area < 0)
					MapUtils.reverseDoubleRing(points.buffer);
				distance = Math.abs(area);
			} else
				distance = route.getTotalLength();

			long geometryId = dataManager.saveGeometryWithBlobs(name, centerLat, centerLon, type, time, time, distance, "OTHER", relZoom, relZoom, points, null, null, "", true);
			// A negative id means the save failed. The task then returns null and nothing is
			// drawn.
			if (geometryId > -1)
				return GeometryLoadTask.loadById(geometryId, dataManager);

			return null;
		}

		@Override
		protected void onCancelled(GeometryLoadTask.GeometryResult result) {
			hideProgress();
		}

		@Override
		protected void onPostExecute(GeometryLoadTask.GeometryResult result) {
			if (result != null) {
				Geometry geom = result.geometry;
				PlanePoint planePoint = MapUtils.toFinnishCoords(geom.lat, geom.lon);
				mapView2.loadNativeTexture(1000L, geom.id, 14, geom.type, (float) planePoint.x, (float) planePoint.y, geom.name, geom.color, geom.colorBorder, result.indices, result.points);
			}

			hideProgress();
			// These fields are cleared so the finished task stops holding the route and its data.
			time = null;
			route = null;
			name = null;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}
	}

	public static class RecordListener extends MapDownloadTask {

		public void onResult(List<Area> result) {
			// A null result inserts nothing.
			if (result != null) {
				// Each area is inserted separately, in list order.
				MapDownloadDatabase dbManager = RalrovexApplication.getComponents();
				for (Area info : result) {
					dbManager.insertMapInfo(info);
				}
			}
		}

	}

	public class ImportTask extends AsyncTask<Void, Void, Boolean> {

		MainControl main;

		public ImportTask(MainControl main) {
			this.main = main;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			PoiDatabaseHelper pdbManager = null;
			try {
				ArrayList<Poi> pois = new ArrayList<>();
				ArrayList<ArrayList<PoiPoint>> points = new ArrayList<>();
				pdbManager = new PoiDatabaseHelper(BaseMapActivity.this);
				pois = pdbManager.getPois();
				// points stays index-aligned with pois. Types without stored track points get an
				// empty list so that the indexes still match.
				for (int i = 0; i < pois.size(); i++) {
					Poi poi = pois.get(i);
					ArrayList<PoiPoint> poiPoints = new ArrayList<>();
					if (poi.type == PoiDatabaseHelper.PoiType.Route || poi.type == PoiDatabaseHelper.PoiType.Area || poi.type == PoiDatabaseHelper.PoiType.Track)
						poiPoints = pdbManager.getTrackPoints(poi.id);
					points.add(poiPoints);
				}
				importItems(pois, points);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (pdbManager != null)
					pdbManager.close();
			}
			return false;
		}

		private void importItems(ArrayList<Poi> pois, ArrayList<ArrayList<PoiPoint>> points) {
			for (int i = 0; i < pois.size(); i++) {
				Poi poi = pois.get(i);
				ArrayList<PoiPoint> poiPoints = points.get(i);

				if (poi.type == PoiType.Point) {
					main.getMap().addGeometry(poi.description, poi.x, poi.y, GeometryType.fromOtherType(poi.type), poi.startTime, poi.endTime, poi.distance, "OTHER", poi.color, poi.color, "");
				} else if (poi.type == PoiType.Route || poi.type == PoiType.Area) {
					// Add first point if area is not closed
					if (poi.type == PoiType.Area) {
						// Areas need at least one point. An empty list throws here, doInBackground
						// reports failure, and the version is not saved.
						PoiPoint first = poiPoints.get(0);
						PoiPoint last = poiPoints.get(poiPoints.size() - 1);
						// The ring is closed by appending the first point, before the area is
						// computed, so that the closing edge is included.
						if (first.x != last.x || first.y != last.y)
							poiPoints.add(first);
					}
					LatLonData latLon = new LatLonData(poiPoints.size());
					boolean reverse = false;
					// Compute signed area
					if (poi.type == PoiType.Area) {
						double area = MapUtils.signedAreaOfRing(poiPoints);
						// A negative signed area means the points are copied in reverse, so every
						// stored area has the same orientation as in AddItemTask.
						if (area < 0)
							reverse = true;
						poi.distance = (float) Math.abs(area);
					}
					if (reverse) {
						for (int j = poiPoints.size() - 1; j >= 0; j--) {
							PoiPoint point = poiPoints.get(j);
							latLon.add(point.x, point.y);
						}
					} else {
						for (int j = 0; j < poiPoints.size(); j++) {
							PoiPoint point = poiPoints.get(j);
							latLon.add(point.x, point.y);
						}
					}
					// An area without a valid ring is stored as a route
					if (poi.type == PoiType.Area) {
						if (!MapUtils.isValidRing(latLon.buffer)) {
							poi.type = PoiType.Route;
							// Once demoted to a route, distance becomes the path length instead of
							// an area.
							poi.distance = (float) latLon.length();
						}
					}
					main.getMap().addGeometryWithBlobs(poi.description, poi.x, poi.y, GeometryType.fromOtherType(poi.type), poi.startTime, poi.endTime, poi.distance, "OTHER", poi.color, poi.color, latLon, null, null, "");
				} else if (poi.type == PoiType.Track) {
					LatLonData latLon = new LatLonData(poiPoints.size());
					AltitudeData altitudeData = new AltitudeData(poiPoints.size());
					TimeDiffData timeDiffs = new TimeDiffData(poiPoints.size());
					// Each track point adds one lat/lon pair, one altitude and one time diff,
					// which keeps the three buffers aligned by index.
					for (int j = 0; j < poiPoints.size(); j++) {
						PoiPoint point = poiPoints.get(j);
						latLon.buffer.put(point.x);
						latLon.buffer.put(point.y);
						// Put altitude and timestamps
						altitudeData.buffer.put(point.altitude);
						timeDiffs.buffer.put(point.timeDiff);
					}
					main.getMap().addGeometryWithBlobs(poi.description, poi.x, poi.y, GeometryType.fromOtherType(poi.type), poi.startTime, poi.endTime, poi.distance, "OTHER", poi.color, poi.color, latLon, altitudeData, timeDiffs, "");
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The imported version is recorded and saved only after a successful import.
				poiDatabaseUpdatedVersion = pendingCount;
				saveSettings();
			}
			// The reference to main is dropped so the finished task does not keep the control
			// alive.
			main = null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled(Boolean result) {
			main = null;
		}
	}

	public static class GeometryLoadTask extends AsyncTask<Void, Void, Boolean> {

		MainControl host;

		public GeometryLoadTask(MainControl host) {
			this.host = host;
		}

		public static GeometryResult loadById(long id, UserPoiDatabase dManager) {
			Geometry geom = dManager.getGeometry(id);
			if (geom != null)
				return buildGeometry(geom, dManager);

			return null;
		}

		public static GeometryResult buildGeometry(Geometry geom, UserPoiDatabase dManager) {
			int[] indices = new int[0];
			float[] points = new float[0];
			// Point geometries carry no blobs and return empty arrays. Their position comes from
			// geom.lat/lon.
			if (geom.type != GeometryType.Point) {
				ArrayList<PointsBlob> pointsBlobs = dManager.getPoints(geom.id);
				int totalRingCount = 0;
				int count = 0;
				indices = new int[pointsBlobs.size()];
				// indices receives one point count per blob, and points is a flat x,y array sized
				// to twice their sum. For example, blobs of 5 and 3 points give indices {5, 3} and
				// 16 floats.
				for (PointsBlob blob : pointsBlobs) {
					totalRingCount += blob.pointCount;
					indices[count++] = blob.pointCount;
				}
				points = new float[totalRingCount * 2];
				count = 0;
				for (PointsBlob blob : pointsBlobs) {
					// Assumes each blob's buffer holds exactly pointCount lat/lon pairs. If the
					// capacity were larger, the writes would run past the end of points.
					for (int i = 0; i < blob.latlonBuffer.capacity() / 2; i++) {
						PlanePoint planePoint = MapUtils.toFinnishCoords(blob.latlonBuffer.get(i * 2), blob.latlonBuffer.get(i * 2 + 1));
						points[count++] = (float) planePoint.x;
						points[count++] = (float) planePoint.y;
					}
				}
			}
			return new GeometryResult(geom, indices, points);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return loadAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		protected boolean loadAll() {
			// Keying by id removes geometries that appear both as POIs and inside collections, or
			// in several collections. The last one put wins.
			HashMap<Long, Geometry> uniqueItems = new HashMap<>();
			ArrayList<Geometry> items = host.getMap().getPois(true);
			for (Geometry geom : items) {
				uniqueItems.put(geom.id, geom);
			}
			ArrayList<CollectionInfo> collections = host.getMap().getCollections(true);
			for (CollectionInfo col : collections) {
				items = host.getMap().getGeometriesInCollection(col.id);
				for (Geometry geom : items) {
					uniqueItems.put(geom.id, geom);
				}
			}
			// Create results
			final ArrayList<GeometryResult> results = new ArrayList<>();
			// Conversion runs on this background thread. The UI runnable only hands the prebuilt
			// arrays over.
			for (Geometry geom : uniqueItems.values()) {
				GeometryResult result = buildGeometry(geom, host.getMap());
				if (result != null)
					results.add(result);
			}
			// The host field is cleared when the task ends, so the runnable keeps its own reference
			final MainControl main = host;
			main.runOnUi(new Runnable() {

				@Override
				public void run() {
					// Everything under layer 1000 is cleared before resubmitting, so the full
					// reload replaces old items instead of stacking on them.
					CApiBridge.removeItem(1000L);
					for (GeometryResult result : results) {
						Geometry geom = result.geometry;
						PlanePoint planePoint = MapUtils.toFinnishCoords(geom.lat, geom.lon);
						byte[] strBytes = MapUtils.encodeCp1252(result.geometry.name);
						CApiBridge.submitPoints(1000L, result.geometry.id, 14, result.geometry.type.getCode(), (float) planePoint.x, (float) planePoint.y, strBytes, result.geometry.color, result.geometry.colorBorder, result.indices, result.points);
					}
					CApiBridge.flushCache();
					main.clearRoute();
				}
			});
			return false;
		}

		@Override
		protected void onCancelled(Boolean result) {
			host = null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			host = null;
		}

		@Override
		protected void onPreExecute() {
		}

		public static class GeometryResult {

			public final Geometry geometry;
			public final int[] indices;
			public final float[] points;

			public GeometryResult(Geometry geometry, int[] indices, float[] points) {
				this.geometry = geometry;
				this.indices = indices;
				this.points = points;
			}

		}
	}

	public class VolumeKeyHandler {
		private long lastTime = 0;
		private int stepCount = 0;

		/**
		 * Detects four alternating volume down/up key presses, each within 800 ms of the previous one.
		 * @param keyCode the key code of the event
		 * @param eventAction the action of the event
		 * @return whether such a sequence was just completed (true) or not (false)
		 */
		public boolean handleVolumeKey(int keyCode, int eventAction) {
			// stepCount's sign records the last key (negative after volume down, positive after
			// volume up), and its magnitude counts the alternating presses so far. For example,
			// down, up, down, up within 800 ms each gives -1, 2, -3, 4, which completes the
			// sequence.
			if (eventAction == KeyEvent.ACTION_DOWN &&
					(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
				long now = System.currentTimeMillis();
				long timeDiff = now - lastTime;
				// A first press or a gap over 800 ms starts a new sequence at magnitude 1,
				// whichever key it was.
				if ((stepCount == 0) || (timeDiff > 800)) {
					lastTime = 0;
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						lastTime = now;
						stepCount = -1;
					} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						lastTime = now;
						stepCount = 1;
					}
				} else if (timeDiff <= 800) {
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && stepCount > 0) {
						// An up-run followed by down: 2 becomes -3.
						stepCount = -(stepCount + 1);
						lastTime = now;
					} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && stepCount < 0) {
						stepCount = -(stepCount - 1);
						lastTime = now;
					} else {
						stepCount = 0;
						lastTime = 0;
					}
					if (Math.abs(stepCount) == 4) {
						// There were 4 volume up/down keypresses consecutively within 800ms!
						stepCount = 0;
						lastTime = 0;
						return  true;
					}
				} else {
					stepCount = 0;
					lastTime = 0;
				}
			}
			return false;
		}
	}

}
