/*
 * Checks TileGrid's tile arithmetic on the application's grid. tileKeyAt packs a zoom and a tile
 * index into one long, keyY and keyX read them back, and tileRect turns a key into its square in
 * plane coordinates. The index is the column plus the row times the tiles in a row at that zoom,
 * with floor rounding below the origin. The tests also check how Tiles order and how tilesIn walks
 * and filters the tiles under a view.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

import org.junit.Test;

public class TileGridTest {

    // The application's grid: 1000 m tiles from (20000, 6000000), 1728 by 2016 of them.
    private final TileGrid grid = new TileGrid(1000, 20000, 8016000, 1700000, 2000000, 32);

    private static void assertBox(int minX, int minY, int maxX, int maxY, GeoUtils.BoundingBox b) {
        assertEquals(minX, b.minX());
        assertEquals(minY, b.minY());
        assertEquals(maxX, b.maxX());
        assertEquals(maxY, b.maxY());
    }

    @Test
    public void tileKeyFindsTheTileUnderAPointAndTileRectGivesItBack() {
        // zoom 4: 4000 m tiles, 432 in a row; the map's default centre is column 244, row 245
        long key = grid.tileKeyAt(4, 998848, 6980270);
        assertEquals(4, TileGrid.keyY(key));
        assertEquals(244 + 245 * 432, TileGrid.keyX(key));
        assertBox(996000, 6980000, 1000000, 6984000, grid.tileRect(key, 1000));
    }

    @Test
    public void pointsWestAndSouthOfTheOriginGetTheirOwnTile() {
        // 1 km west of the origin is column -1, and the key keeps its zoom
        long west = grid.tileKeyAt(1, 19000, 6000500);
        assertEquals(1, TileGrid.keyY(west));
        assertEquals(-1, TileGrid.keyX(west));
        assertBox(19000, 6000000, 20000, 6001000, grid.tileRect(west, 1000));
        // half a km south of the origin is row -1 (column 2 of 864 at zoom 2), not a tile of row 0
        long south = grid.tileKeyAt(2, 25500, 5999500);
        assertEquals(2, TileGrid.keyY(south));
        assertEquals(2 - 864, TileGrid.keyX(south));
    }

    @Test
    public void tilesOrderByIndexThenZoomInBothDirections() {
        TileGrid.Tile a = new TileGrid.Tile(TileGrid.makeKey(5, 1), null);
        TileGrid.Tile b = new TileGrid.Tile(TileGrid.makeKey(5, 2), null);
        TileGrid.Tile c = new TileGrid.Tile(TileGrid.makeKey(3, 8), null);
        assertEquals(-1, a.compareTo(b));
        assertEquals(1, b.compareTo(a));
        assertEquals(0, a.compareTo(new TileGrid.Tile(TileGrid.makeKey(5, 1), null)));

        PriorityQueue<TileGrid.Tile> queue = new PriorityQueue<>();
        queue.add(b);
        queue.add(a);
        queue.add(c);
        // makeKey's first argument is the index: c has index 3 and comes first, while a and b
        // share index 5, so a with the lower zoom comes before b.
        assertEquals(c, queue.poll());
        assertEquals(a, queue.poll());
        assertEquals(b, queue.poll());
    }

    @Test
    public void tilesInWalksRowsFromTheTopAndKeepsOnlyTilesInARotatedView() {
        // The box covers columns 0 to 2 of rows 1 and 2 at zoom 1, so each index is row * 1728 +
        // column, with the top row first.
        GeoUtils.VisibleArea area = new GeoUtils.VisibleArea(new GeoUtils.BoundingBox(20500, 6001500, 22500, 6002500));
        // row 2 then row 1, each left to right
        assertEquals(List.of(3456, 3457, 3458, 1728, 1729, 1730), indexes(grid.tilesIn(1, area)));

        // A diamond over 3 by 3 tiles reaches into the middle column and row only: the four
        // corner tiles are left out.
        GeoUtils.VisibleArea diamond = new GeoUtils.VisibleArea(new GeoUtils.BoundingBox(20600, 6000600, 22400, 6002400),
                new GeoUtils.PlanePoint(21500, 6002400), new GeoUtils.PlanePoint(22400, 6001500),
                new GeoUtils.PlanePoint(20600, 6001500), new GeoUtils.PlanePoint(21500, 6000600), 45);
        assertEquals(List.of(3457, 1728, 1729, 1730, 1), indexes(grid.tilesIn(1, diamond)));

        // A large view is cut short at 64 tiles.
        GeoUtils.VisibleArea large = new GeoUtils.VisibleArea(new GeoUtils.BoundingBox(20000, 6000000, 120000, 6100000));
        // The box spans 100 by 100 tiles, far over the limit.
        assertEquals(64, grid.tilesIn(1, large).size());
    }

    private static List<Integer> indexes(List<TileGrid.Tile> tiles) {
        List<Integer> result = new ArrayList<>();
        for (TileGrid.Tile t : tiles)
            result.add(TileGrid.keyX(t.key));
        return result;
    }
}
