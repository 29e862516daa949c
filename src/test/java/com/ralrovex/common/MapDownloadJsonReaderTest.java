/*
 * Checks MapDownloadJsonReader against JSON map lists. Rows become AreaCatalog.Area objects, one
 * wrongly typed field makes the whole list null, and the areas can be written to
 * MapDownloadDatabase. A second test serves lists through a WebStandIn and reads the rows the
 * download screen shows under two list names.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;
import stubs.web.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class MapDownloadJsonReaderTest {

    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsAListIntoRowsAndRefusesAMalformedOne() throws IOException {
        // The first row has a null md5 and an unknown nested note object, and the second lacks
        // versionInfo; both still read.
        List<AreaCatalog.Area> areas = MapDownloadJsonReader.readMapList(json("[{\"baseFilename\":\"area1300\",\"versionInfo\":\"01.11.2024\","
                + "\"md5\":null,\"versionNumber\":241101,\"areaNumber\":1300,\"fileSize\":5000,\"note\":{\"x\":[1]}},"
                + "{\"baseFilename\":\"area203\",\"md5\":\"0cc175b9c0f1b6a831c399e269772661\",\"versionNumber\":241102,\"areaNumber\":203,\"fileSize\":7}]"));
        assertEquals(2, areas.size());
        AreaCatalog.Area aviamaps = areas.get(0);
        // getDate gives the file name built from baseFilename, an underscore, versionNumber and
        // .bin.
        assertEquals("area1300_241101.bin", aviamaps.getDate());
        assertEquals("01.11.2024", aviamaps.getGroup());
        assertEquals(1300, aviamaps.getHeight());
        assertEquals(5000, aviamaps.getOffset());
        assertNull(aviamaps.getChecksum());
        // The two rows land under different paths: area 1300 under live/aviamaps and area 203
        // under live/snowmobile.
        assertEquals("live/aviamaps", aviamaps.getChecksum2());
        assertEquals("0cc175b9c0f1b6a831c399e269772661", areas.get(1).getChecksum());
        assertEquals("live/snowmobile", areas.get(1).getChecksum2());

        // a row without md5 goes into both tables
        MapDownloadDatabase db = RalrovexApplication.getDownloadDatabase();
        assertTrue(db.insertMapInfo(aviamaps));
        db.insertDownload(aviamaps, "/maps");
        assertEquals(241101, db.getMapInfo(1300).getVersion());
        assertEquals(MapDownloadDatabase.DownloadStatus.Started, db.getDownloadedMaps(1300).get(0).status);

        // A string where versionNumber needs a number fails the whole list, not just that row.
        assertNull(MapDownloadJsonReader.readMapList(json("[{\"baseFilename\":\"area1300\",\"versionNumber\":\"new\"}]")));
    }

    @Test
    public void liveListFillsTheMapsTableSoTheAviamapsAndSnowmobileListsShowRows() throws Exception {
        WebStandIn web = WebStandIn.start();
        Host host = new Host();
        try {
            // no row before the list has any
            assertEquals(List.of(), DownloadActivityTest.rows(DownloadActivityTest.open(host, "aviamaps")));

            web.list("area1300", 241101, "area1300_241101.bin", 5000000, "01.11.2024", 1300, null);
            web.list("area1400", 241101, "area1400_241101.bin", 3000000, "01.11.2024", 1400, null);
            web.list("area203", 241102, "area203_241102.bin", 2000000, "02.11.2024", 203, "0cc175b9c0f1b6a831c399e269772661");
            DownloadActivity shown = DownloadActivityTest.open(host, "aviamaps");
            String hillshade = shown.getString(R.string.hillshade) + ": " + shown.getString(R.string.download);
            // Sizes show in MB of 1048576 bytes, to one decimal: 5000000 bytes is 4.77, shown as
            // 4.8. Only area 1300 appears in this list.
            assertEquals(List.of(hillshade + " (4.8 MB)"), DownloadActivityTest.rows(shown));

            // Here area 1400's 3000000 bytes is 2.86, shown as 2.9 under hillshade, and area 203's
            // 2000000 bytes is 1.91, shown as 1.9 under road graph.
            assertEquals(List.of(hillshade + " (2.9 MB)", shown.getString(R.string.roadGraph) + ": "
                    + shown.getString(R.string.download) + " (1.9 MB)"), DownloadActivityTest.rows(DownloadActivityTest.open(host, "snowmobile")));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the host or the web
            // server running for the next test.
            host.stop();
            web.stop();
        }
    }
}
