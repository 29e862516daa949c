/*
 * Holds one immutable GPS fix: position, altitude, speed, satellite count, vertical accuracy, a
 * GPS timestamp and the local wall-clock time the object was built. Every constructor chains down
 * to the eight-argument one, and each shorter form stamps localTime with
 * System.currentTimeMillis(). Validity checks only latitude and longitude against strict ranges,
 * and getSafeLatitude falls back to 90 for a fix that fails that check.
 */
package com.ralrovex.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Models a geographical location.
 */
public final class GeoLocation {

    /**
     * Locale.US fixes the decimal separator to a dot whatever the device locale, and the pattern
     * prints at most seven fraction digits, so 60.123456789 becomes "60.1234568".
     */
    static final DecimalFormat coordinateFormat = new DecimalFormat("0.#######",
            new DecimalFormatSymbols(Locale.US));

    private final double latitude;
    private final double longitude;
    private final double altitude;
    //GPS time
    private final long gpsTime;
    private final double speed;
    private final int satelliteCount;
    //System.currentTimeMillis()
    private final long localTime;
    private final double verticalAccuracy;


    /**
     * Latitude 1111 is outside the valid range, so a default instance always reports isValid() ==
     * false and getSafeLatitude() returns 90.
     */
    public GeoLocation() {
        this(1111, 0, 0, 0, 0, 0, 0);
    }

    public double getSafeLatitude() {
        if (this.isValid()) {
            return latitude;
        } else {
            return 90;
        }
    }

    public GeoLocation(double latitude, double longitude) {
        this(latitude, longitude, 0, 0, 0, 0, 0);
    }

    public GeoLocation(double latitude, double longitude, double altitude, long gpsTime,
                       double speed, int satCount,
                       double verticalAccuracy) {
        // localTime is taken from the clock at construction, not from the GPS time passed in.
        this(latitude, longitude, altitude, gpsTime, speed, satCount, verticalAccuracy,
                System.currentTimeMillis());
    }

    public GeoLocation(double latitude, double longitude, double altitude, long gpsTime,
                       double speed, int satCount,
                       double verticalAccuracy, long localTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.gpsTime = gpsTime;
        this.speed = speed;
        this.satelliteCount = satCount;
        this.localTime = localTime;
        this.verticalAccuracy = verticalAccuracy;
    }

    public static boolean isValidCoordinate(double latitude, double longitude) {
        // The bounds are strict, so latitude exactly 90 or -90 and longitude exactly 180 or -180
        // count as invalid.
        return -90 < latitude && latitude < 90 && -180 < longitude && longitude < 180;
    }

    public int getSatelliteCount() {
        return this.satelliteCount;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return this.speed;
    }

    public long  getGpsTime() {
        return this.gpsTime;
    }

    public boolean isValid() {
        return isValidCoordinate(this.latitude, this.longitude);
    }

    /**
     * Goes through the seven-argument constructor, so the copy gets a fresh localTime rather than
     * this one's; e.g. gpsTime 1000 with offset 500 gives 1500.
     */
    public GeoLocation withGpsTimeOffset(long gpsTimeOffset) {
        return new GeoLocation(this.latitude, this.longitude, this.altitude, this.gpsTime + gpsTimeOffset,
                this.speed, this.satelliteCount, this.verticalAccuracy);
    }
}
