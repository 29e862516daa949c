package com.ralrovex.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of square tiles over plane coordinates. A key packs the zoom into the high 32 bits and a
 * row-major tile index into the low 32.
 */
public class TileGrid {

    public final int left;
    public final int top;
    public final int originX;
    /**
     * Y coordinate of bottom-left corner of initial tile
     */
    public final int originY;

    public final int width;
    public final int height;

    public final int tileSpan;

    public TileGrid(int mSetTileSpan, int mSetLeft, int mSetTop,
                    int mSetWidth, int mSetHeight, int mSetTileSize) {

        // Size in tile units, rounded up by one tile. For example, with span 10, size 100 and
        // width 2500: 2500/1000 = 2, plus 1, times 100 gives 300.
        width = ((mSetWidth / (mSetTileSpan * mSetTileSize)) + 1) * mSetTileSize;
        height = ((mSetHeight / (mSetTileSpan * mSetTileSize)) + 1) * mSetTileSize;

        left = mSetLeft;
        originX = mSetLeft;
        top = mSetTop;

        // The grid grows downward from top. Height 300, span 10 and top 5000 give originY 2000.
        originY = mSetTop - height * mSetTileSpan;

        tileSpan = mSetTileSpan;
    }


    /**
     * Inverse of tileKeyAt. zoom must be at least 1 and no more than width, or a division throws.
     * Above zoom 1, tileSize is trimmed to a multiple of tileSpan: 1024 with span 10 gives 1020,
     * so the side is 1020*zoom.
     */
    public GeoUtils.BoundingBox tileRect(long mapKey, int tileSize) {
        int y = keyY(mapKey);
        int x = keyX(mapKey);
        int s;
        if (y > 1)
            s = tileSize - tileSize % tileSpan;
        else
            s = tileSize;
        int rowLen = width / y;
        int xx = x / rowLen;
        int useX = (x - (xx * rowLen)) * tileSpan * y;
        int useY = xx * tileSpan * y;
        return new GeoUtils.BoundingBox(originX + useX, originY + useY,
                originX + useX + s * y, originY + useY + s * y);
    }

    /**
     * Determine the map tile key that contains the given coordinates for given
     * zoom level
     *
     * @param zoom zoom level
     * @param x    x coordinate
     * @param y    y coordinate
     * @return map key for given coordinates
     */
    public long tileKeyAt(int zoom, int x, int y) {
        // A tile side is tileSpan*zoom units. For example, with span 10, zoom 2 and width 300,
        // offset (45, 30) is column 2, row 1, and rows hold 150 tiles, so the index is 152. Offsets
        // below the origin round down, so (-5, 30) is column -1.
        return makeKey(Math.floorDiv(x - originX, tileSpan * zoom) + (Math.floorDiv(y - originY, tileSpan * zoom) * (width / zoom)), zoom);
    }

    /**
     * Walks tiles from the top row down and left to right, starting at the tile under the area's
     * top-left corner. It stops after 64 tiles, so large areas come back cut short. At least one
     * tile is always examined.
     */
    public List<Tile> tilesIn(int zoom, GeoUtils.VisibleArea area) {

        ArrayList<Tile> ret = new ArrayList<>(64);

        GeoUtils.BoundingBox mRect = area.bounds;
        long mStartTileKey = tileKeyAt(zoom, mRect.minX(), mRect.maxY());

        GeoUtils.BoundingBox s = tileRect(mStartTileKey, 1000);
        GeoUtils.BoundingBox e = tileRect(tileKeyAt(zoom, mRect.maxX(), mRect.minY()), 1000);

        int minX = s.minX();
        int maxX = e.maxX();

        int maxY = s.maxY();
        int minY = e.minY();

        int dx = (maxX - minX) / (tileSpan * zoom);
        int dy = (maxY - minY) / (tileSpan * zoom);

        int ty = maxY;
        do {
            int tx = minX;
            do {
                boolean f;

                GeoUtils.BoundingBox mTileRect = new GeoUtils.BoundingBox(tx,
                        ty - tileSpan * zoom, tx + tileSpan * zoom, ty);
                // only add tiles within actual drawing area
                f = area.rotation == 0.0F || mTileRect.intersectsQuad(area.firstCorner, area.secondCorner,
                        area.thirdCorner, area.fourthCorner);

                if (f) {
                    long key = tileKeyAt(zoom, tx, ty - tileSpan * zoom);
                    GeoUtils.BoundingBox mTileRectForKey = tileRect(key, 1024);
                    Tile mTile = new Tile(key, mTileRectForKey);
                    ret.add(mTile);
                }
                tx += tileSpan * zoom;
            }
            while (tx < mRect.maxX() && ret.size() < 64);

            ty -= tileSpan * zoom;
        }
        while (ty > mRect.minY() && ret.size() < 64);
        return ret;
    }


    public static class Tile implements Comparable<Tile> {

        public Tile(long key, GeoUtils.BoundingBox mTileRectForKey) {
            bounds = mTileRectForKey;
            this.key = key;
            // sortKey is the tile index alone, so ordering ignores the zoom.
            sortKey = (int) key;
        }

        public final GeoUtils.BoundingBox bounds;
        public final long key;
        public long sortKey;

        @Override
        public int compareTo(Tile another) {
            // Returns 0 only when both key and sortKey match, in line with equals. Equal indexes
            // of different zooms are ordered by key, that is by zoom.
            if (key == another.key && another.sortKey == sortKey)
                return 0;
            if (sortKey == another.sortKey)
                return key > another.key ? 1 : -1;

            return sortKey > another.sortKey ? 1 : -1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Tile)) {
                return false;
            }

            Tile other = (Tile) o;
            if (key != other.key || sortKey != other.sortKey) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return (int) (key + sortKey);
        }

    }

    /**
     * Calculate a map key from tile index and zoom level.
     *
     * @param x tile index
     * @param y zoom level
     * @return map key for tile index and zoom level
     */
    public static long makeKey(int x, int y) {
        return (((long) y) << 32) + (x & 0xFFFFFFFFL);
    }

    /**
     * @param key map key
     * @return tile index of map key
     */
    public static int keyX(long key) {
        return (int) key;
    }

    /**
     * @param key map key
     * @return zoom level of map key
     */
    public static int keyY(long key) {
        return (int) (key >> 32);
    }

}
