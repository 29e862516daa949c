/*
 * Drives RalrovexDownloadService against the WebStandIn server. Each test tells the server which
 * archive to hold, queues an area and runs the main looper until the service reports no work. The
 * outcome is read from several places: the file in the map folder, the chunk requests the server
 * logged, the row in the download database, and the area ids that reached a DownloadReceiver. The
 * server is started before the Host and stopped after it.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;
import stubs.web.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class RalrovexDownloadServiceTest {

    /** Runs the main looper until done, for at most 30 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Downloads run on the service's executor and post back to the main looper, so each pass
        // idles the looper and sleeps 10 ms. The last idle runs anything posted after done turned
        // true, and the assert fails the test after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebStandIn web;
    private Host host;
    private String dir;
    private RalrovexDownloadService service;
    /**
     * Area ids from the receiver's download events, in arrival order; a test that downloads one
     * area expects exactly one entry.
     */
    private final List<Integer> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        web = WebStandIn.start();
        // the device's internal map folder, with room for the downloads, and its download service
        host = new Host();
        dir = GeoUtils.dataDirPath(host.app);
        service = host.service(RalrovexDownloadService.class);
        // The receiver is registered on the application context, so every download event the
        // service broadcasts during the test lands in broadcasts.
        new DownloadReceiver(RalrovexApplication.getAppContext()) {
            @Override
            public void onDownloadEvent(int areaId, int dataType) {
                broadcasts.add(areaId);
            }
        }.register();
    }

    @After
    public void tearDown() {
        host.stop();
        web.stop();
    }

    /** An aviamaps release of the live list, as the MAPS table gives it back. */
    private static AreaCatalog.Area liveArea(long size) {
        // A MAPS-table record for area 1300 dated 241101; the caller's size lets each test choose
        // one chunk, two chunks, or a mismatch with what the server holds.
        AreaCatalog.AreaRecord area = new AreaCatalog.AreaRecord();
        area.area = "area1300";
        area.areaId = 1300;
        area.dateCode = 241101;
        area.date = "01.11.2024";
        area.size = size;
        area.checksum = null;
        return area;
    }

    private MapDownloadDatabase.DownloadStatus status(AreaCatalog.Area area) {
        // Reads the first downloaded-map row for the area's getHeight() key; each test makes one
        // row per area, so index 0 is the one just queued.
        return RalrovexApplication.getDownloadDatabase().getDownloadedMaps(area.getHeight()).get(0).status;
    }

    private void download(AreaCatalog.Area area) throws InterruptedException {
        service.queueDownload(area, dir);
        // Returns only once the queue is empty and the last task has finished, so the asserts that
        // follow see the final state.
        waitFor(() -> !service.hasWork());
    }

    @Test
    public void downloadsTheSmallestCatalogAreaIntoTheMapFolder() throws Exception {
        AreaCatalog.Area smallest = null;
        for (ArrayList<ArrayList<AreaCatalog.Area>> catalog : List.of(AreaCatalog.getAreaGroupsFour(),
                AreaCatalog.getAllReleases(), AreaCatalog.getArea1200Maps(), AreaCatalog.getAltReleases())) {
            for (ArrayList<AreaCatalog.Area> row : catalog) {
                // Takes the first area of every row of the four catalogs and keeps the one with
                // the least getOffset(), so the test fetches as little as possible.
                if (smallest == null || row.get(0).getOffset() < smallest.getOffset()) smallest = row.get(0);
            }
        }
        web.hold(smallest.getCode(), smallest.getVersion(), smallest.getDate(), smallest.getOffset());

        download(smallest);

        assertEquals(smallest.getOffset(), new File(dir, smallest.getDate()).length());
        assertEquals(List.of(smallest.getHeight()), broadcasts);
        String chunk = smallest.getCode() + "_" + smallest.getVersion();
        // An area this small fits in one chunk, so exactly one request is expected, for part .0 on
        // the maps host.
        assertEquals(List.of("https://maps.tileserver.example/maps/241016/" + chunk + "/" + chunk + ".0"), web.chunkRequests());
    }

    @Test
    public void chunkAnsweredWithAnErrorIsFetchedAgainAndTheLiveMapEndsComplete() throws Exception {
        // CHUNK + 1000 bytes needs two chunks, and the server fails the next request for chunk 1.
        // Three requests are therefore expected: chunk 0, the failed chunk 1 on the live host, and
        // its retry on the backup host.
        AreaCatalog.Area area = liveArea(WebStandIn.CHUNK + 1000L);
        web.hold("area1300", 241101, area.getDate(), area.getOffset());
        web.failNextChunk("area1300", 241101, 1);

        download(area);

        List<String> requests = web.chunkRequests();
        assertEquals(3, requests.size());
        assertTrue(requests.get(1).startsWith("https://livemaps.tileserver.example/maps/live/aviamaps/"));
        assertTrue(requests.get(2).startsWith("https://mapsbackup.tileserver.example/maps/live/aviamaps/"));
        assertTrue(requests.get(2).endsWith("area1300_241101.1"));
        assertEquals(area.getOffset(), new File(dir, area.getDate()).length());
        assertEquals(MapDownloadDatabase.DownloadStatus.Complete, status(area));
        assertEquals(List.of(1300), broadcasts);
    }

    @Test
    public void fileAlreadyCompleteOnDiskEndsCompleteWithoutAFetch() throws Exception {
        AreaCatalog.Area area = liveArea(5000);
        // The database row and a full-length file exist before queueing, so the service must find
        // the download already done and fetch nothing.
        RalrovexApplication.getDownloadDatabase().insertDownload(area, dir);
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, area.getDate()), "rw")) {
            file.setLength(area.getOffset());
        }
        List<Double> progress = new ArrayList<>();
        // Records the progress at every listener call; the loop below accepts only values of 0 and
        // up, or -1.
        service.addListener((type, category) -> progress.add(service.getCurrentProgress()));

        download(area);

        assertEquals(MapDownloadDatabase.DownloadStatus.Complete, status(area));
        assertTrue(web.chunkRequests().isEmpty());
        assertTrue(progress.contains(100.0));
        for (double p : progress) assertTrue("progress " + p, p >= 0 || p == -1);
    }

    @Test
    public void cancellingRemovesAQueuedDownloadAndOneNotYetStarted() throws Exception {
        AreaCatalog.Area first = liveArea(5000);
        AreaCatalog.AreaRecord second = (AreaCatalog.AreaRecord) liveArea(5000);
        second.area = "area1400";
        second.areaId = 1400;
        web.hold("area1300", 241101, first.getDate(), 5000);
        web.hold("area1400", 241101, second.getDate(), 5000);
        // the service's one download thread is busy, so the first task waits to start
        CountDownLatch busy = new CountDownLatch(1);
        // This task blocks the executor until the latch is released, so both queued downloads wait
        // and neither has started when it is cancelled.
        service.executor.submit(() -> { busy.await(); return null; });

        service.queueDownload(first, dir);
        service.queueDownload(second, dir);
        assertTrue(service.isMapQueued(second));
        service.cancelDownload(second);
        assertFalse(service.isMapQueued(second));
        // The first download is cancelled while it still waits behind the blocking task, before
        // busy is released.
        service.cancelDownload(first);
        busy.countDown();
        waitFor(() -> !service.hasWork());

        assertTrue(web.chunkRequests().isEmpty());
        assertFalse(new File(dir, second.getDate()).exists());
    }

    @Test
    public void chunkThatLeavesNoProperFileEndsTheDownloadUnfinished() throws Exception {
        // a chunk that makes the file longer than the catalog's size
        AreaCatalog.Area area = liveArea(5000);
        // The server holds 5100 bytes against the catalog's 5000, so the file comes out too long
        // and the row stays Started rather than Complete.
        web.hold("area1300", 241101, area.getDate(), 5100);
        download(area);
        assertEquals(MapDownloadDatabase.DownloadStatus.Started, status(area));

        // a chunk whose entry is another file: the map file never grows
        AreaCatalog.AreaRecord other = (AreaCatalog.AreaRecord) liveArea(5000);
        other.areaId = 1400;
        other.area = "area1400";
        // The entry is named other.bin instead of the area's date file, so the map file never
        // grows. Only one request is made, a failure toast is shown and the row stays Started.
        web.hold("area1400", 241101, "other.bin", 5000);
        download(other);
        assertEquals(1, web.chunkRequests().stream().filter(r -> r.contains("area1400")).count());
        assertEquals(RalrovexApplication.getAppContext().getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(MapDownloadDatabase.DownloadStatus.Started, status(other));
    }
}
