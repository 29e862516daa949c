/*
 * Exercises the map download screen inside a Robolectric-run Host. Each test prepares map files in
 * the app's data directory, either by size alone or with real content, or serves them from a
 * WebStandIn. It then opens the screen for a catalog name and reads back the row texts, the
 * file-check dialog or the map file index. The static helpers open and rows drive the screen
 * through a scripted host command and collect each list child's statusText; check runs the menu's
 * file check and waits for its final message. Every test gets a fresh Host in setUp, which
 * tearDown stops again.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.host.Host;
import stubs.web.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Another app opens the download screen of a catalog. */
    static DownloadActivity open(Host host, String maps) {
        host.play("open:DownloadActivity maps=" + maps);
        // The cast holds only while the open command leaves the download screen on top; any other
        // activity there throws ClassCastException.
        return (DownloadActivity) host.activity;
    }

    /** The status texts of the screen's rows, top down. */
    static List<String> rows(DownloadActivity activity) {
        LinearLayout list = activity.findViewById(R.id.downloadList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's text has the form name, colon, space, status, and the tests compare that
            // text whole.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.statusText)).getText().toString());
        }
        return texts;
    }

    private static void sparseFile(String dir, AreaCatalog.Area area, long length) throws Exception {
        // Only the length is set and no bytes are written, so these files stand for areas by size
        // alone; the file name is the area's date, the same name the map index reports later.
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, area.getDate()), "rw")) {
            file.setLength(length);
        }
    }

    @Test
    public void listsTheCatalogAreasWithTheirStatus() throws Exception {
        String dir = GeoUtils.dataDirPath(host.app);
        // Copying into a new list lets the 2023 March set be put in front without changing the
        // list that getAreaGroupsFour returned, so the expected rows follow the screen's order.
        ArrayList<ArrayList<AreaCatalog.Area>> catalog = new ArrayList<>(AreaCatalog.getAreaGroupsFour());
        catalog.add(0, AreaCatalog.getAreaSets2023Mar().get(0));
        // row 1 downloaded, the first row over 16 MiB partly, row 3 in an older release
        int partial = 2;
        while (catalog.get(partial).get(0).getOffset() <= 16777216) partial++;
        sparseFile(dir, catalog.get(1).get(0), catalog.get(1).get(0).getOffset());
        // partial is the first row from index 2 on whose newest area is larger than 16 MiB, so
        // this file is a true prefix of it; the search throws IndexOutOfBoundsException if no such
        // row exists.
        sparseFile(dir, catalog.get(partial).get(0), 16777216);
        // The second entry of row 3 is an older release of that area, given its full size.
        sparseFile(dir, catalog.get(3).get(1), catalog.get(3).get(1).getOffset());

        DownloadActivity activity = open(host, "terrain_no");

        List<String> expected = new ArrayList<>();
        for (int i = 0; i < catalog.size(); i++) {
            AreaCatalog.Area area = catalog.get(i).get(0);
            // An area without a description is named by its height: a height of 1234 gives
            // "NO-34".
            String name = area.getDescription().isEmpty() ? "NO-" + area.getHeight() % 100 : area.getDescription();
            String status = activity.getString(R.string.download) + " (" + GeoUtils.formatMegabytes(area.getOffset()) + ")";
            if (i == 1) status = activity.getString(R.string.statusInternalStorage);
            // The int cast truncates the percent: 16777216 bytes of a 20971520-byte area give
            // exactly 80, and of a 25000000-byte area give 67.
            if (i == partial) status = activity.getString(R.string.statusPartial) + " " + (int) (16777216 * 100.0 / area.getOffset()) + "%";
            if (i == 3) status = activity.getString(R.string.statusDownloadedMount);
            expected.add(name + ": " + status);
        }
        // Pins the first row's name to the search_description text, so the inserted 2023 March set
        // is known to lead the list.
        assertEquals(activity.getString(R.string.search_description) + ": ", expected.get(0).substring(0, expected.get(0).indexOf(':') + 2));
        assertEquals(expected, rows(activity));

        // an unknown list gives an empty screen
        assertEquals(List.of(), rows(open(host, "unknown")));
    }

    @Test
    public void fileCheckFromTheMenuTellsAGoodFileFromABadOne() throws Exception {
        String dir = GeoUtils.dataDirPath(host.app);
        // Across every catalog, the newest area that has a checksum and the smallest offset is
        // chosen, which keeps the file written below small; if no catalog has one, area stays null
        // and the next step fails with a NullPointerException.
        AreaCatalog.AreaRecord area = null;
        for (ArrayList<ArrayList<AreaCatalog.Area>> catalog : List.of(AreaCatalog.getCatalogO(), AreaCatalog.getCatalogQ(),
                AreaCatalog.getCatalogZ(), AreaCatalog.getCatalogA0(), AreaCatalog.getCatalogF0(), AreaCatalog.getCatalogG0(),
                AreaCatalog.getCatalogH0(), AreaCatalog.getCatalogK(), AreaCatalog.getAllReleases(), AreaCatalog.getAltReleases())) {
            for (ArrayList<AreaCatalog.Area> row : catalog) {
                AreaCatalog.Area newest = row.get(0);
                if (!newest.getChecksum().isEmpty() && (area == null || newest.getOffset() < area.getOffset())) {
                    // The cast reaches the checksum field, which the test overwrites and later
                    // restores.
                    area = (AreaCatalog.AreaRecord) newest;
                }
            }
        }
        File file = new File(dir, area.getDate());
        // The whole area is built in memory, with its offset narrowed to int, so the chosen area
        // must stay below 2 GiB.
        byte[] content = new byte[(int) area.getOffset()];
        // Every byte is set from its index, so the content is the same on each run and one byte
        // can be changed on purpose later.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i % 251);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // the catalog's checksum is taken as this file's, as no file with the published one is at hand
        String published = area.checksum;
        // The checksum now matches this exact content, so a changed byte makes the check fail; the
        // finally block restores the catalog value even when an assertion fails.
        area.checksum = GeoUtils.Md5Hasher.md5Hex(file.getPath());
        try {
            DownloadActivity activity = open(host, "terrain_no");
            assertEquals("Kaikki aineistot ovat kunnossa.", check(activity));

            // Raising one byte in the middle changes the file's MD5, so the same screen's next
            // check must name this area by its code as damaged.
            content[content.length / 2]++;
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            assertTrue(check(activity).startsWith("Aineisto \"" + area.getCode() + "\" on vioittunut."));
        } finally {
            area.checksum = published;
        }
    }

    @Test
    public void anAreaOfTheCatalogThatAnotherAppOpensDownloadsWhereTheMapFilesAreFound() throws Exception {
        AreaCatalog.Area area = AreaCatalog.getFieldAreaSets().get(0).get(0);
        WebStandIn web = WebStandIn.start();
        try {
            web.hold(area.getCode(), area.getVersion(), area.getDate(), area.getOffset());
            DownloadActivity activity = open(host, "field");
            // the field catalog's first area is the screen's second row
            String row = rows(activity).get(1);
            // The row is tapped before the download button; the wait ends once the service has no
            // more work, and settle lets the screen redraw its rows.
            host.play("tap:" + row);
            host.play("tap:" + activity.getString(R.string.download));
            RalrovexDownloadServiceTest.waitFor(() -> !host.service(RalrovexDownloadService.class).hasWork());
            host.settle();
            // The row keeps its name and now shows the internal storage status.
            assertEquals(row.substring(0, row.indexOf(':') + 2) + activity.getString(R.string.statusInternalStorage), rows(activity).get(1));
            new File(GeoUtils.dataDirPath(host.app), "area_draft.bin").createNewFile(); // no version: skipped
            // A new index is built and reloaded after the draft file exists, and its listing must
            // still put the downloaded area, stored under its date, first.
            MapFileIndex index = new MapFileIndex(host.app);
            index.reload();
            assertEquals(new File(GeoUtils.dataDirPath(host.app), area.getDate()).getPath(), index.getFiles().get(0).path);
        } finally {
            web.stop();
        }
    }

    /** Runs the file check from the download menu and gives the message it ends with. */
    private static String check(DownloadActivity activity) throws InterruptedException {
        // The menu item is clicked through the activity's shadow, and the dialog it opens is
        // fetched as the latest alert dialog.
        shadowOf(activity).clickMenuItem(R.id.checkFiles);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Polls until the message starts with neither interim text, so the message returned is the
        // check's final result.
        RalrovexDownloadServiceTest.waitFor(() -> !shadowOf(dialog).getMessage().toString().startsWith("Tarkastetaan")
                && !shadowOf(dialog).getMessage().toString().startsWith("Ei tarkistettavia"));
        return shadowOf(dialog).getMessage().toString();
    }
}
