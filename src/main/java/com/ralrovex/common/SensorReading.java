/*
 * Read-only view of one location fix: validity, position, altitude, speed, bearing, accuracy,
 * timestamp and a label.
 */
package com.ralrovex.common;

public interface SensorReading {
	public boolean isValid();
  public double getSpeed();
  public String getLabel();
  public float getAccuracy();
  public double getLatitude();
  public double getLongitude();
  public long getTimestamp();
  public float getAltitude();
  public float getBearing();
}
