/*
 * Tests the ortho picture cache: its per-level lists, which keep the most recently used entries
 * and drop the oldest, and its background thread, which loads the file the index finds for a
 * requested tile. The cache is built over a file index of the app's data directory. Its
 * onEntryLoaded hook only queues each loaded entry, so a test can wait on it. start must come
 * before enqueueLoads, and stop ends the thread, which logs its exit.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OrthoPictureCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final TileGrid grid = RalrovexApplication.orthoTileGrid;
    private final OrthoPictureFileIndex index = new OrthoPictureFileIndex(context, grid);
    /**
     * A blocking queue, because entries are added by the cache's load thread and taken by the test
     * thread.
     */
    private final BlockingQueue<OrthoPictureCache.TileEntry> loaded = new LinkedBlockingQueue<OrthoPictureCache.TileEntry>();

    /** The map hands loaded pictures to its renderer; here they are only collected. */
    private final OrthoPictureCache cache = new OrthoPictureCache(index) {
        @Override
        protected void onEntryLoaded(OrthoPictureCache.TileEntry entry) {
            loaded.add(entry);
        }
    };

    private OrthoPictureCache.TileEntry entry(int i) {
        // Entry i gets a level-4 key and a 1024 by 1024 picture whose file name holds area 10i,
        // for example 102 when i is 2.
        long key = TileGrid.makeKey(i, 4);
        return OrthoPictureCache.TileEntry.create("/ortho/10" + i + "_2.ecw", key, 1024, 1024, grid.tileRect(key, 1024));
    }

    @Test
    public void keepsTheMostRecentlyUsedEntriesAndDropsTheOldestPastItsSize() {
        // a level-4 list holds 4 entries while level 32 is in demand
        OrthoPictureCache.TileEntry[] e = new OrthoPictureCache.TileEntry[5];
        for (int i = 0; i < 5; i++) {
            e[i] = entry(i);
        }
        // The keys are copied out before any eviction, because a dropped entry's key is reset to
        // 0.
        long[] keys = new long[5];
        for (int i = 0; i < 4; i++) {
            keys[i] = e[i].getKey();
            cache.insertEntry(e[i], false);
        }
        keys[4] = e[4].getKey();
        // using the oldest one (at the front) and the second one makes them the newest
        cache.insertEntry(e[0], false);
        assertSame(e[1], cache.findEntry(keys[1]));
        cache.addEntry(e[4]);

        assertNull(cache.findEntry(keys[2]));
        assertEquals(0L, e[2].getKey());
        for (int i : new int[] { 0, 1, 3, 4 }) {
            assertSame(e[i], cache.findEntry(keys[i]));
        }
        // After the drop, the level-4 list holds its limit of four.
        assertEquals(4, cache.listForLevel(4).size());
    }

    @Test
    public void theLoadThreadLoadsTheFileOfARequestedTileAndStopEndsIt() throws Exception {
        File dir = new File(GeoUtils.dataDirPath(context), "ortho");
        dir.mkdirs();
        File file = new File(dir, "101_2.ecw");
        try (RandomAccessFile r = new RandomAccessFile(file, "rw")) {
            // Area 101's newest release file is given a length of 81920 bytes so that loadIndex
            // lists it.
            r.setLength(81920);
        }
        index.loadIndex();

        cache.start();
        // The level-8 tile containing the plane point 1000000, 6980000 lies over area 101. It is
        // queued with an empty second list and level 8.
        long key = grid.tileKeyAt(8, 1000000, 6980000);
        PriorityQueue<TileGrid.Tile> queue = new PriorityQueue<TileGrid.Tile>();
        queue.add(new TileGrid.Tile(key, grid.tileRect(key, 1024)));
        cache.enqueueLoads(queue, new ArrayList<TileGrid.Tile>(), 8);
        // Waits up to ten seconds for the load thread to report the entry. The entry must point at
        // the written file and be found in the cache.
        OrthoPictureCache.TileEntry entry = loaded.poll(10, TimeUnit.SECONDS);
        assertNotNull(entry);
        assertEquals(file.getAbsolutePath(), entry.path);
        assertSame(entry, cache.findEntry(key));

        cache.stop();
        // stop must not leave the calling thread interrupted. The thread's exit is then found by
        // polling the log tag for up to about five seconds.
        assertFalse(Thread.currentThread().isInterrupted());
        boolean ended = false;
        for (int i = 0; i < 100 && !ended; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ralrovex")) {
                ended |= item.msg.contains("THREAD EXIT");
            }
            Thread.sleep(50);
        }
        assertTrue(ended);
    }
}
