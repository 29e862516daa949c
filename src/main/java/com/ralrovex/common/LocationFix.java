/*
 * Wraps one position reading, either an Android Location or a SyntheticLocation, behind the
 * SensorReading interface. From it the class derives a plane position, a grid declination and a
 * bearing taken relative to that declination. The static factories return null for null input and
 * otherwise call the matching private constructor. Each constructor stamps the fix with the
 * current clock, so isFresh measures age from construction rather than from the reading's own
 * timestamp. Each constructor also sets the bearing only when the reading is already fresh at that
 * moment.
 */
package com.ralrovex.common;

import android.location.Location;
import android.location.LocationManager;

/*
 * LocationFix data object holds a recent GPS or synthetic position
 * together with its grid position, declination and bearing.
 */
public class LocationFix {

	/**
	 * Holds the construction time in milliseconds, not the reading's timestamp; isFresh compares
	 * the clock against this value.
	 */
	public long time = 0;
	public final GeoUtils.PlanePoint position;
	public float speed = 0;
	public boolean isGps = false;
	public final SensorReading source;
	/**
	 * Stays 0 unless the fix was fresh when built or setBearing is called later.
	 */
	private float bearing = 0;
	private float bearingDelta = 0;
	private final float declination;
	/**
	 * Shared by every fix built from a platform Location and added to its latitude and longitude;
	 * synthetic readings are never shifted.
	 */
	public static double offsetLatitude;
	public static double offsetLongitude;

	/**
	 * Marks every synthetic fix as GPS whatever its provider string. time and declination are
	 * assigned before the isFresh and setBearing calls, which read them.
	 */
	private LocationFix(SyntheticLocation l) {
		source = l;
		time = System.currentTimeMillis();
		position = GeoUtils.toFinnishCoords(l.getLatitude(), l.getLongitude());
		speed = (float)l.getSpeed();
		isGps = true;
		declination = GeoUtils.gridConvergenceDefault(l.getLatitude(), l.getLongitude());
		bearing = 0;
		if (isFresh()) setBearing(l.getBearing());
	}

	public boolean isFresh()
	{
		long t = System.currentTimeMillis() - this.getTime();
		// Fresh means the source has a bearing, the speed is above 0.4 and the fix is under 3000
		// ms old, so a speed of 0.3 is never fresh.
		return source.isValid() && source.getSpeed() > 0.4f && t < 3000;
	}

	/**
	 * Stores the raw bearing and its difference from the declination, passed through
	 * GeoUtils.normalizeDegrees; a bearing of 10 with a declination of 2 passes in 8.
	 */
	public void setBearing(float bearing)
	{
		this.bearing = bearing;
		bearingDelta = (float)GeoUtils.normalizeDegrees(bearing - this.declination);
	}

	private LocationFix(Location location) {
		// PlatformLocation copies the Location, so the static offsets shift only this copy.
		source = new PlatformLocation(location);
		((PlatformLocation)source).setLatitude(source.getLatitude() + offsetLatitude);
		((PlatformLocation)source).setLongitude(source.getLongitude() + offsetLongitude);
		time = System.currentTimeMillis();
		// Position and declination are computed after the shift, so both include the static
		// offsets.
		position = GeoUtils.toFinnishCoords(source.getLatitude(), source.getLongitude());
		speed = (float)source.getSpeed();
		// A null provider gives false here, since equalsIgnoreCase returns false for null.
		isGps = LocationManager.GPS_PROVIDER.equalsIgnoreCase(source.getLabel());
		declination = GeoUtils.gridConvergenceDefault(source.getLatitude(), source.getLongitude());
		bearing = 0;
		if (isFresh()) setBearing(source.getBearing());
    }

	/**
	 * Package-private factory; null yields null instead of a fix.
	 */
	static LocationFix fromLocation(Location l)
	{
		if (l == null) return null;
		return new LocationFix(l);
	}

	static LocationFix fromSample(SyntheticLocation l)
	{
		if (l == null) return null;
		return new LocationFix(l);
	}

	public float getBearing() {
		return bearing;
	}

	public float getBearingDelta() {
		return bearingDelta;
	}

	public float getDeclination() {
		return declination;
	}

	public long getTime() {
		return time;
	}

	/**
	 * A simulated position; planeX and planeY hold its plane x and y.
	 */
	public static class SyntheticLocation implements SensorReading {
		final double latitude;
		final double longitude;
		final float speed;
		/**
		 * Reported through isValid, so a sample without a bearing is never fresh.
		 */
		final boolean hasBearing;
		final float bearing;
		final long time;
		final float accuracy;
		final double altitude;
		final String provider;
		/**
		 * Stored beside the geographic coordinates; LocationFix computes its position from
		 * latitude and longitude only.
		 */
		public final double planeX;
		public final double planeY;

		public SyntheticLocation(double latitude, double longitude,
				float speed, boolean hasBearing, float bearing, long time,
				float accuracy, double altitude, String provider, double planeX, double planeY)
		{
			this.latitude = latitude;
			this.longitude = longitude;
			this.speed = speed;
			this.hasBearing = hasBearing;
			this.bearing = bearing;
			this.time = time;
			this.accuracy = accuracy;
			this.altitude = altitude;
			this.provider = provider;
			this.planeX = planeX; 
			this.planeY = planeY;
		}

		@Override
		public boolean isValid() {
			return hasBearing;
		}

		@Override
		public double getSpeed() {
			return speed;
		}

		@Override
		public String getLabel() {
			return provider;
		}

		@Override
		public float getAccuracy() {
			return accuracy;
		}

		@Override
		public double getLatitude() {
			return latitude;
		}

		@Override
		public double getLongitude() {
			return longitude;
		}

		@Override
		public long getTimestamp() {
			return time;
		}

		@Override
		public float getBearing() {
			return bearing;
		}

		@Override
		public float getAltitude() {
			// Altitude is held as a double and narrowed to float for the interface.
			return (float)altitude;
		}

	}

	/**
	 * The same readings over a copy of the platform Location.
	 */
	public static class PlatformLocation implements SensorReading {
	    /**
	     * Changed only through setLatitude and setLongitude, which LocationFix uses to apply the
	     * static offsets.
	     */
	    final Location location;

	    public PlatformLocation(Location location) {
		this.location = new Location(location);
	    }

	    @Override
	    public boolean isValid() {
		return location.hasBearing();
	    }

	    @Override
	    public double getSpeed() {
		return location.getSpeed();
	    }

	    @Override
	    public String getLabel() {
		return location.getProvider();
	    }

	    @Override
	    public float getAccuracy() {
		return location.getAccuracy();
	    }

	    @Override
	    public double getLatitude() {
		return location.getLatitude();
	    }

	    @Override
	    public double getLongitude() {
		return location.getLongitude();
	    }

	    @Override
	    public long getTimestamp() {
		return location.getTime();
	    }

	    @Override
	    public float getBearing() {
		return location.getBearing();
	    }

	    @Override
	    public float getAltitude() {
		return (float)location.getAltitude();
	    }

	    public void setLatitude(double latitude) {
		location.setLatitude(latitude);
	    }

	    public void setLongitude(double longitude) {
		location.setLongitude(longitude);
	    }
	}
}
