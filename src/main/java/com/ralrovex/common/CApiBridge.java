package com.ralrovex.common;

import com.ralrovex.jni.CApi;
import com.ralrovex.jni.TVAddressItem;

import java.util.ArrayList;

/**
 * The app's way into the native map engine: each method forwards to the CApi native of the same
 * signature. The constants are the numbers the engine knows the address types, route zones and
 * modes, geometry kinds and map layers by.
 */
public class CApiBridge {

    // Address types: the first three are street addresses with a county.
    public static final int pendingCount = 0;
    public static final int stateOne = 1;
    public static final int stateTwo = 2;
    public static final int stateThree = 3;
    public static final int stateFour = 4;

    // Route zones: road, sea, snowmobile tracks.
    public static final int roadZone = 0;
    public static final int seaZone = 1;
    public static final int snowmobileZone = 2;

    // Route modes: shortest and fastest; 0 is the engine's default.
    public static final int shortestMode = 1;
    public static final int fastestMode = 2;

    // Geometry kinds, as GpxModel.GeometryType codes them.
    public static final int poiType = 0;
    public static final int routeType = 1;
    public static final int areaType = 3;

    // Map layers switched on by showLayer and off by hideLayer.
    public static final int smallGameLayer = 1;
    public static final int gameDataLayer = 2;
    public static final int snowmobileRoutesLayer = 3;
    public static final int mgrsGridLayer = 4;
    public static final int propertyDataLayer = 5;
    public static final int aviamapsAreasLayer = 6;
    public static final int aviamapsBordersLayer = 7;
    public static final int fieldDataLayer = 8;
    public static final int areaFillLayer = 9;
    public static final int priorityLow = 10;

    // Address search
    public static ArrayList<TVAddressItem> searchAddresses(int type, byte[] name, int number, byte[] extra) {
        return CApi.aa(type, name, number, extra);
    }

    public static ArrayList<TVAddressItem> searchAddressesById(int type, byte[] name, int number, int countyNumber) {
        return CApi.ab(type, name, number, countyNumber);
    }

    public static byte[] readCountyName(int type, int countyNumber) {
        return CApi.w(type, countyNumber);
    }

    // Routing
    public static boolean hasRoutingData(int zone) {
        return CApi.aaj(zone);
    }

    public static int[] findRouteLegs(int zone, int mode, double x0, double y0, double x1, double y1, int options, int vehicleOptions, float maxHeight) {
        return CApi.as(zone, mode, x0, y0, x1, y1, options, vehicleOptions, maxHeight);
    }

    public static float[] computeLegPoints(int zone, int legA, int legB, int[] indices, double[] distance, byte[] properties) {
        return CApi.at(zone, legA, legB, indices, distance, properties);
    }

    // Layers
    public static boolean showLayer(int layer) {
        return CApi.aas(layer);
    }

    public static boolean hideLayer(int layer) {
        return CApi.ax(layer);
    }

    // Engine life cycle and frames
    public static void destroy() {
        CApi.aab();
    }

    public static void resume() {
        CApi.aae();
    }

    public static void clearAll() {
        CApi.aah();
    }

    public static void init() {
        CApi.aj();
    }

    public static void reset() {
        CApi.am();
    }

    public static void pauseEngine() {
        CApi.ap();
    }

    public static void resetEngine() {
        CApi.bd();
    }

    public static void stopEngine() {
        CApi.bk();
    }

    public static void startEngine() {
        CApi.bq();
    }

    public static void shutdown() {
        CApi.c();
    }

    public static void flushCache() {
        CApi.k();
    }

    public static void finish() {
        CApi.n();
    }

    // View, camera and style
    public static void setLevel(int tileSize) {
        CApi.ag(tileSize);
    }

    public static void setMode(int margin) {
        CApi.ai(margin);
    }

    public static void setThreshold(float radarAngle) {
        CApi.aac(radarAngle);
    }

    public static void setTextScale(float textScale) {
        CApi.ac(textScale);
    }

    public static void setTilt(float tilt) {
        CApi.aag(tilt);
    }

    public static void setViewportSize(int width, int height) {
        CApi.h(width, height);
    }

    public static void setFlag(int first, int second) {
        CApi.aad(first, second);
    }

    public static void setLocation(double x, double y, double scale, float rotation) {
        CApi.ak(x, y, scale, rotation);
    }

    public static void setSpot(double x, double y, float rotation, float scaleRate, float tilt, boolean animated) {
        CApi.l(x, y, rotation, scaleRate, tilt, animated);
    }

    public static void addMarker(double x, double y, float rotation, float tilt, boolean animated, float compassAngle) {
        CApi.al(x, y, rotation, tilt, animated, compassAngle);
    }

    public static void setNightColors(boolean night) {
        CApi.ad(night);
    }

    public static boolean hasFile(String layerName) {
        return CApi.e(layerName);
    }

    public static boolean setStyle(String styleName) {
        return CApi.g(styleName);
    }

    public static void writeBytes(byte[] rgba, int width, int height, int slot) {
        CApi.r(rgba, width, height, slot);
    }

    public static void loadData(byte[] rgba, int width, int height) {
        CApi.ao(rgba, width, height);
    }

    // Map objects
    public static void release(long id) {
        CApi.bf(id);
    }

    public static void removeItem(long layer) {
        CApi.bg(layer);
    }

    public static void closeHandle(long styleId) {
        CApi.bj(styleId);
    }

    public static void deleteRoute(long tileKey) {
        CApi.bo(tileKey);
    }

    public static void removeTrack(long tileKey) {
        CApi.q(tileKey);
    }

    public static boolean isInside(long tileKey, int min, int max, float level) {
        return CApi.be(tileKey, min, max, level);
    }

    // Boxes are spread where they stand, in their constructor order (minX, minY, maxX, maxY).
    public static boolean saveTrack(String path, long tileKey, int width, int height, GeoUtils.BoundingBox bounds) {
        return CApi.bh(path, tileKey, width, height, bounds.minX(), bounds.minY(), bounds.maxX(), bounds.maxY());
    }

    public static void addRegion(long id, GeoUtils.BoundingBox rect, int zInverse, int drawOrder, int parentId) {
        CApi.bi(id, rect.minX(), rect.minY(), rect.maxX(), rect.maxY(), zInverse, drawOrder, parentId);
    }

    public static void fillValues(long slot, float[] xy) {
        CApi.aar(slot, xy);
    }

    public static void loadSegment(long routeId, float[] xy) {
        CApi.s(routeId, xy);
    }

    public static void loadTracks(long routeId, int[] vertexCounts, int[] colors, float[] xy, boolean first) {
        CApi.av(routeId, vertexCounts, colors, xy, first);
    }

    public static void updateTracks(long routeId, int segment, int color, float[] xy, boolean first) {
        CApi.az(routeId, segment, color, xy, first);
    }

    public static void setColors(long routeId, float[] markers, float[] extra, float[] xy, int color) {
        CApi.aao(routeId, markers, extra, xy, color);
    }

    public static boolean checkedPoints(long id, float x, float y, byte[] name, int color, int kind, float[] coords) {
        return CApi.p(id, x, y, name, color, kind, coords);
    }

    public static void submitPoints(long layer, long id, int level, int type, float x, float y, byte[] name, int fill, int stroke, int[] indices, float[] coords) {
        CApi.bm(layer, id, level, type, x, y, name, fill, stroke, indices, coords);
    }

    public static void renderFrame(float[] coords, float[] angles, float[] alphas, int[] iconIds, int[] labels, byte[] labelText,
                                   float centerX, float centerY, byte[] trackingName, byte[] info) {
        CApi.aaa(coords, angles, alphas, iconIds, labels, labelText, centerX, centerY, trackingName, info);
    }
}
