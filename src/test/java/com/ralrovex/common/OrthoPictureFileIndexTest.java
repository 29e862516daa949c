/*
 * Tests the ortho file index over files written to the ortho folder of the app's data directory.
 * write makes each file with a chosen length and no content, because the index judges a file by
 * its name's area and release number and by its length. One test checks which files loadIndex
 * lists and which ones deleteBrokenFiles removes. The other runs an update through the download
 * service against the WebStandIn server and reloads the index to see the newer file take the older
 * one's place.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;
import stubs.web.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class OrthoPictureFileIndexTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File write(String name, long size) throws Exception {
        File dir = new File(GeoUtils.dataDirPath(context), "ortho");
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // setLength gives the file its size without writing any data.
            r.setLength(size);
        }
        return f;
    }

    @Test
    public void loadIndexListsTheOrthoFilesOnDiskAndSetsAsideBrokenOnes() throws Exception {
        File newest = write("101_2.ecw", 81920);      // area 101, newest release, whole
        File older = write("101_1.ecw", 65536);       // area 101, older release, whole
        File badOld = write("102_1.ecw", 100);        // older release of 102, wrong size
        File partial = write("103_2.ecw", 16384);     // newest release of 103, still downloading
        File only = write("105_1.ecw", 49152);        // area 105's only release
        write("notes.txt", 10);
        write("101_copy.ecw", 10);                    // not a release number: skipped

        OrthoPictureFileIndex index = new OrthoPictureFileIndex(context, RalrovexApplication.orthoTileGrid);
        // Only the newest complete release of each area is listed, which gives two paths. 101_2
        // wins over 101_1, 102 has only a wrong-sized older file, 103's newest release is
        // incomplete, and 105's only release counts.
        assertTrue(index.loadIndex());
        Set<String> paths = new HashSet<String>();
        for (OrthoPictureFile f : index.getFiles()) {
            paths.add(f.path);
        }
        assertEquals(2, paths.size());
        assertTrue(paths.contains(newest.getAbsolutePath()));
        assertTrue(paths.contains(only.getAbsolutePath()));
        List<OrthoPictureFile> area = index.getFilesForArea(101);
        assertEquals(1, area.size());
        // For an area's newest release, tile and firstTileOfArea are the same object.
        assertSame(area.get(0).tile, area.get(0).firstTileOfArea);

        // the renderer's 8 km tile over area 101 finds its file; the one over 104 finds none
        TileGrid grid = RalrovexApplication.orthoTileGrid;
        // findFile maps a level-8 tile key at 1024 pixels to the listed file that covers it, or to
        // null where no file is listed.
        assertEquals(newest.getAbsolutePath(), index.findFile(grid.tileKeyAt(8, 1000000, 6980000), 1024).path);
        assertNull(index.findFile(grid.tileKeyAt(8, 1008000, 6988000), 1024));

        // Older releases and wrong-sized files are deleted. Area 103's incomplete newest release
        // and the listed file are kept.
        index.deleteBrokenFiles();
        assertFalse(older.exists());
        assertFalse(badOld.exists());
        assertTrue(partial.exists());
        assertTrue(newest.exists());

        // deleting an area's file takes it out of the index and off the disk
        index.removeFile(area.get(0).tile);
        assertFalse(newest.exists());
        assertTrue(index.getFilesForArea(101).isEmpty());
    }

    @Test
    public void anOrthoUpdateDownloadedThroughTheServiceTakesTheOlderFilesPlace() throws Exception {
        WebStandIn web = WebStandIn.start();
        Host host = new Host();
        try {
            List<OrthoTile> tiles = OrthoTile.getTilesForArea(context, 102);
            // The older tile's getDate() is used as the file name and its getOffset() as the
            // length, so the index lists the file as area 102's.
            File old = write(tiles.get(1).getDate(), tiles.get(1).getOffset());
            OrthoTile newest = tiles.get(0);
            // The web server is given the newest tile's values to serve.
            web.hold(newest.getCode(), newest.getVersion(), newest.getDate(), newest.getOffset());
            RalrovexDownloadService service = host.service(RalrovexDownloadService.class);
            OrthoPictureFileIndex index = new OrthoPictureFileIndex(context, RalrovexApplication.orthoTileGrid);
            index.loadIndex();
            OrthoPictureFile file = index.getFilesForArea(102).get(0);
            assertSame(tiles.get(1), file.tile);

            // what the panel's Update does for an area with an older file
            service.queueUpdate(file.firstTileOfArea, file.tile, file.path);
            RalrovexDownloadServiceTest.waitFor(() -> !service.hasWork());

            // The older file is gone. After reloading, the area's file is the newest tile at its
            // full length, fetched in a single chunk request.
            assertFalse(old.exists());
            index.loadIndex();
            file = index.getFilesForArea(102).get(0);
            assertSame(newest, file.tile);
            assertEquals(newest.getOffset(), new File(file.path).length());
            assertEquals(List.of("https://ortho.tileserver.example/orthophotos/2024/102_2/102_2.0"), web.chunkRequests());
        } finally {
            host.stop();
            web.stop();
        }
    }
}
