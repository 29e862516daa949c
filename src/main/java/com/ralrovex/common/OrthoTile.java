/*
 * Loads the ortho-tile catalogue from two bundled JSON asset files into static, lazily built lists
 * and presents each tile as an AreaCatalog.Area. TileIndexReader streams each file with
 * JsonReader, turns each object into an OrthoTile or null, drops the nulls and sorts the rest.
 * buildTileIndex runs once, grouping all tiles by area code and keeping the first tile of each
 * area as the list that getTiles and loadTiles return. Tiles are equal when their level and area
 * code match.
 */
package com.ralrovex.common;

import android.content.Context;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class OrthoTile implements AreaCatalog.Area {
  
    public static class TileIndexReader {

      /**
       * Construct a list of tiles from a stream containing JSON.
       */
  
      public static List<OrthoTile> readTiles(InputStream in) throws IOException {
        List<OrthoTile> messages = new ArrayList<OrthoTile>();
        // readTileArray's result replaces the empty list; closing the JsonReader in finally also
        // closes the stream, even when parsing fails.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
          messages = readTileArray(reader);
        } finally {
          reader.close();
        }
        return messages;
      }
  
      /**
       * Construct a single tile from json object
       */
  
      public static OrthoTile readTile(JsonReader reader) throws IOException {
        // Each field starts at a sentinel. Version, both file-name parts, pixel size and file size
        // must all be found or null is returned, while missing coordinates just stay 0.
        int version = -1;
        double x_max = 0, y_max = 0, x_min = 0, y_min = 0;
        int width = -1;
        int height = -1;
        long size = -1;
        int areaCode = -1;
        int level = -1;
  
        reader.beginObject();
        while (reader.hasNext()) {
          String enode = reader.nextName();
          if (enode.equals("VERSIO")) {
            version = reader.nextInt();
          } else if (enode.equals("FILENAME")) {
            // A name such as 123_8.ecw gives area code 123 and level 8. Any other number of _ or .
            // parts leaves them -1, and a non-numeric part throws NumberFormatException.
            String[] data = reader.nextString().split("_");
            if (data.length == 2) {
              areaCode = Integer.parseInt(data[0]);
              data = data[1].split("\\.");
              if (data.length == 2)
                level = Integer.parseInt(data[0]);
            }
          } else if (enode.equals("X_MAX")) {
            x_max = reader.nextDouble();
          } else if (enode.equals("Y_MAX")) {
            y_max = reader.nextDouble();
          } else if (enode.equals("X_MIN")) {
            x_min = reader.nextDouble();
          } else if (enode.equals("Y_MIN")) {
            y_min = reader.nextDouble();
          } else if (enode.equals("FILESIZE")) {
            size = reader.nextInt();
          } else if (enode.equals("WIDTH_PIXELS")) {
            width = reader.nextInt();
          } else if (enode.equals("HEIGHT_PIXELS")) {
            height = reader.nextInt();
          } else {
            // Unknown keys are skipped whole, so extra fields in the JSON have no effect.
            reader.skipValue();
          }
        }
        reader.endObject();
        
        if ((areaCode != -1) &&
            (version != -1) &&
            (level != -1) &&
            (width != -1) &&
            (height != -1) &&
            (size != -1)) {
          // bounds truncates the coordinates to int; iBounds rounds them with
          // GeoUtils.roundToSecond first.
          GeoUtils.BoundingBox bounds = 
              new GeoUtils.BoundingBox(
                  (int)x_min,
                  (int)y_min,
                  (int)x_max,
                  (int)y_max);
          GeoUtils.BoundingBox iBounds =
              new GeoUtils.BoundingBox( 
                  (int) GeoUtils.roundToSecond((long) x_min),
                  (int) GeoUtils.roundToSecond((long) y_min),
                  (int) GeoUtils.roundToSecond((long) x_max),
                  (int) GeoUtils.roundToSecond((long) y_max) );
          
          // The VERSIO value becomes the tile's priority, which getId later returns.
          return new OrthoTile(version, level, areaCode, x_min, y_min, x_max, y_max, width, height, size, bounds, iBounds);
        }
        
        // Missing attributes
        return null;
      }
  
      /**
       * Construct list of tile from json array
       */
  
      public static List<OrthoTile> readTileArray(JsonReader reader) throws IOException {
        List<OrthoTile> messages = new ArrayList<OrthoTile>();
  
        reader.beginArray();
        while (reader.hasNext()) {
          messages.add(readTile(reader));
        }
        reader.endArray();
        // readTile gives null for an object that lacks a field; such tiles are left out.
        messages.removeAll(Collections.singleton(null));
  
        // Orders tiles by integerBounds: larger maxY first, then smaller minX. For example, maxY
        // 10 comes before maxY 5, and with equal maxY, minX 2 comes before minX 7.
        Collections.sort(messages, new Comparator<OrthoTile>() {
  
          @Override
          public int compare(OrthoTile t1, OrthoTile t2) {
            if (t1.integerBounds.maxY() > t2.integerBounds.maxY())
              return -1;
            if (t1.integerBounds.maxY() < t2.integerBounds.maxY())
              return 1;
            if (t1.integerBounds.minX() < t2.integerBounds.minX())
              return -1;
            if (t1.integerBounds.minX() > t2.integerBounds.minX())
              return 1;
            // Ambiguous case -> whatever
            return 0;
          }
        });
        return messages;
      }
    }
  
  /**
   * Holds the VERSIO value.
   */
  public final int priority;
  public final int level;
  public final int areaCode;
  
  public final double minX;
  public final double maxX;
  public final double minY;
  public final double maxY;
  
  public final GeoUtils.BoundingBox bounds;
  /**
   * The rounded bounds, used by the sort in readTileArray.
   */
  public final GeoUtils.BoundingBox integerBounds;
  
  public final int pixelWidth;
  public final int pixelHeight;
  public final long fileSize;

  public OrthoTile(int priority, int level, int areaCode, double minX, double minY, double maxX, double maxY, int width, int height, long size, GeoUtils.BoundingBox bounds, GeoUtils.BoundingBox iBounds) {
    this.priority = priority;
    this.level = level;
    this.areaCode = areaCode;
    this.maxX = maxX;
    this.maxY = maxY;
    this.minX = minX;
    this.minY = minY;
    this.pixelWidth = width;
    this.pixelHeight = height;
    this.fileSize = size;
    this.bounds = bounds;
    this.integerBounds = iBounds;
  }
  
  /**
   * Same list as getTiles: one tile per area code.
   */
  public static List<OrthoTile> loadTiles(Context context) {
    getTiles(context);
    return tiles;
  }
  
  
  /**
   * Both are filled once by buildTileIndex: tiles holds the first tile of each area, and
   * tilesByArea holds every tile grouped by area code.
   */
  private static List<OrthoTile> tiles;
  private static HashMap<Integer,ArrayList<OrthoTile>> tilesByArea;
  
  public static List<OrthoTile> getTiles(Context context) {
    if (tiles == null) {
      buildTileIndex(context);
    }
    return tiles;
  }
  
  /**
   * Reads the first asset, then the second, so an area's list keeps file order and the first tile
   * met for an area is the one put in all. Any IOException leaves both results empty, and because
   * tilesByArea is then non-null, the files are not read again.
   */
  private static HashMap<Integer,ArrayList<OrthoTile>> buildTileIndex(Context context) {
    if (tilesByArea == null) {
      HashMap<Integer,ArrayList<OrthoTile>> index = new HashMap<Integer,ArrayList<OrthoTile>>();
      List<OrthoTile> all = new ArrayList<OrthoTile>();
      try {
        ArrayList<List<OrthoTile>> files = new ArrayList<List<OrthoTile>>();
        InputStream stream = context.getAssets().open("ortho241022.json");
        List<OrthoTile> tiles = TileIndexReader.readTiles(stream);
        stream.close();
        files.add(tiles);
        stream = context.getAssets().open("ortho2210.json");
        tiles = TileIndexReader.readTiles(stream);
        stream.close();
        files.add(tiles);
        for (List<OrthoTile> list : files) {
          for (OrthoTile t : list) {
            ArrayList<OrthoTile> areaTiles = index.get(new Integer(t.areaCode));
            if (areaTiles == null) {
              areaTiles = new ArrayList<OrthoTile>();
              index.put(new Integer(t.areaCode), areaTiles);
              // First in list -> use to return all 
              all.add(t);
            }
            areaTiles.add(t);
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
        all = new ArrayList<OrthoTile>();
        index = new HashMap<Integer,ArrayList<OrthoTile>>();
      }
      tilesByArea = index;
      tiles = all;
    }
    return tilesByArea;
  }
  
  /**
   * Returns null for an area code that has no tiles.
   */
  public static List<OrthoTile> getTilesForArea(Context context, int areaCode) {
    HashMap<Integer,ArrayList<OrthoTile>> index = OrthoTile.buildTileIndex(context);
    return index.get(new Integer(areaCode));
  }
  
  @Override
  public String getGroup() {
    return "";
  }
  
  @Override
  public String getCode() {
    return "" + areaCode;
  }
  
  /**
   * The level is reported as the version.
   */
  @Override
  public int getVersion() {
    return level;
  }
  
  /**
   * Reports the area code, not a pixel height.
   */
  @Override
  public int getHeight() {
    return areaCode;
  }
  
  /**
   * Always -1; no size is given here.
   */
  @Override
  public long getSize() {
    return -1;
  }
  
  /**
   * Carries the file size read from FILESIZE.
   */
  @Override
  public long getOffset() {
    return fileSize;
  }
  
  /**
   * Builds a file name from area code and level, for example 123_8.ecw.
   */
  @Override
  public String getDate() {
    return getCode() + "_" + getVersion() + ".ecw";
  }
  
  @Override
  public Projection getProjection() {
    return AreaCatalog.Area.Projection.Ortho;
  }

  @Override
  public String getChecksum() {
    return "";
  }
  
  @Override
  public String getChecksum2() {
    return null;
  }

  @Override
  public String getDescription() {
    return "";
  }
  
  /**
   * Returns the priority, which is the VERSIO value.
   */
  @Override
  public int getId() {
    return priority;
  }
  
  @Override
  public void setPath(String path) {
    // ignored
  }
  
  /**
   * Two tiles are equal when level and area code match, whatever their bounds or version. hashCode
   * combines the same two fields: area 123 with level 8 gives 3821.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof OrthoTile) {
      OrthoTile other = (OrthoTile)obj;
      if (other.level == level && other.areaCode == areaCode)
        return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return areaCode * 31 + level;
  }

}
