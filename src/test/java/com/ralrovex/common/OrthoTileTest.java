/*
 * Tests the ortho tile catalogue. getTiles reads the shipped index files and gives one tile per
 * area, its newest release, and getTilesForArea gives all of an area's tiles, newest first.
 * TileIndexReader.readTiles parses a JSON array of tile records and is checked here on its own
 * input.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrthoTileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theShippedIndexGivesTheNewestTileOfEachAreaAndAllTilesOfAnArea() {
        // ortho241022.json holds areas 101-104 at level 2, ortho2210.json 101-105 at level 1
        List<OrthoTile> tiles = OrthoTile.getTiles(context);
        assertEquals(5, tiles.size());
        for (OrthoTile t : tiles) {
            // Area 105 appears only in the level-1 index, so its newest tile is level 1; every
            // other area's is level 2.
            assertEquals(t.areaCode == 105 ? 1 : 2, t.level);
        }

        List<OrthoTile> area = OrthoTile.getTilesForArea(context, 101);
        assertEquals(2, area.size());
        OrthoTile newest = area.get(0);
        assertEquals(2, newest.level);
        assertEquals(2024, newest.getId());
        assertEquals(1, area.get(1).level);
        // getDate returns the file name and getOffset the size, the same name and size that the
        // file index tests write for this area.
        assertEquals("101_2.ecw", newest.getDate());
        assertEquals(81920, newest.getOffset());
        assertEquals(AreaCatalog.Area.Projection.Ortho, newest.getProjection());
        // the area under the map's starting point
        assertTrue(GeoUtils.boundsContainBox(newest.bounds, new GeoUtils.BoundingBox(998848, 6980270, 998848, 6980270)));
        // An unknown area gives null, not an empty list.
        assertNull(OrthoTile.getTilesForArea(context, 999));
    }

    @Test
    public void readTilesLeavesOutIncompleteTilesAndSortsNorthToSouth() throws Exception {
        String json = "["
                + "{\"VERSIO\":1,\"FILENAME\":\"7_3.ecw\",\"X_MIN\":0,\"Y_MIN\":0,\"X_MAX\":8000,\"Y_MAX\":8000,"
                + "\"WIDTH_PIXELS\":10,\"HEIGHT_PIXELS\":10,\"FILESIZE\":100},"
                + "{\"VERSIO\":1,\"FILENAME\":\"8_3.ecw\",\"X_MIN\":0,\"Y_MIN\":8000,\"X_MAX\":8000,\"Y_MAX\":16000},"
                + "{\"VERSIO\":1,\"FILENAME\":\"9_3.ecw\",\"X_MIN\":0,\"Y_MIN\":16000,\"X_MAX\":8000,\"Y_MAX\":24000,"
                + "\"WIDTH_PIXELS\":10,\"HEIGHT_PIXELS\":10,\"FILESIZE\":100,\"EXTRA\":[1,2]}"
                + "]";
        List<OrthoTile> tiles = OrthoTile.TileIndexReader.readTiles(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        // The 8_3 record lacks the pixel sizes and the file size, so it is left out, while the
        // unknown EXTRA key does not stop parsing. The remaining tiles are sorted by descending Y,
        // so 9 at Y_MIN 16000 comes before 7 at 0.
        assertEquals(2, tiles.size());
        assertEquals(9, tiles.get(0).areaCode);
        assertEquals(7, tiles.get(1).areaCode);
    }
}
