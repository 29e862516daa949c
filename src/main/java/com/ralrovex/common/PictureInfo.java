/*
 * Plain mutable record with public fields, whose text fields default to empty strings; it has no
 * methods, so callers fill and read the fields directly.
 */
package com.ralrovex.common;

public class PictureInfo {
  public String name = "";
  public String description = "";
  public boolean visible;
  public int offsetX;
  public int offsetY;
  public int left;
  public int top;
  public int right;
  public int bottom;
  // An address search result row (AddressAdapter).
  public int type;
  public int countyNumber;
  public String countyName = "";
  public int streetNumber;
  public int x;
  public int y;
  public boolean fullMatch;
  public int priority;
  
  
}
