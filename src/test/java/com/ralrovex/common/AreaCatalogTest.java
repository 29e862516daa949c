package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AreaCatalogTest.App.class)
public class AreaCatalogTest {

    /** The catalog reads its descriptions through RalrovexApplication. */
    public static class App extends RalrovexApplication {
        @Override
        protected void readSettings(SharedPreferences settings) {
        }

        @Override
        protected void onVersionChanged(int oldVersion, int appVersion) {
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private static final long BLOCK = 4096 * 4096;

    /** Checks one row as DownloadActivity shows it: one area, its newest release at entry 0. */
    private static void assertRow(String list, String code, ArrayList<AreaCatalog.Area> row) {
        assertEquals(list, code, row.get(0).getCode());
        for (AreaCatalog.Area area : row) {
            assertEquals(list, code, area.getCode());
            assertTrue(list + " " + area, area.getVersion() <= row.get(0).getVersion());
        }
    }

    @Test
    public void everyDownloadListShowsItsAreasNewestFirst() {
        // The lists of DownloadActivity, by its "maps" extra, with the area code of their first row
        Map<String, ArrayList<ArrayList<AreaCatalog.Area>>> lists = new LinkedHashMap<>();
        Map<String, String> firstCode = new LinkedHashMap<>();
        lists.put("property", AreaCatalog.getPropertyAreaSets()); firstCode.put("property", "area1503");
        lists.put("property base", AreaCatalog.getPropertyBaseSets()); firstCode.put("property base", "search1500");
        lists.put("field", AreaCatalog.getFieldAreaSets()); firstCode.put("field", "area1603");
        lists.put("field base", AreaCatalog.getFieldBaseSets()); firstCode.put("field base", "search1600");
        lists.put("sea", AreaCatalog.getSeaAreaSets()); firstCode.put("sea", "area1200");
        lists.put("terrain", AreaCatalog.getTerrainAreaSets()); firstCode.put("terrain", "area1003");
        lists.put("terrain base", AreaCatalog.getAreaSets2022()); firstCode.put("terrain base", "search1000");
        lists.put("roadgraph", AreaCatalog.getAltReleases()); firstCode.put("roadgraph", "graph200");
        lists.put("sea_se", AreaCatalog.getAllReleases()); firstCode.put("sea_se", "area2200");
        lists.put("sea_no", AreaCatalog.getSeaNorwayAreaSets()); firstCode.put("sea_no", "area3200");
        lists.put("terrain_se", AreaCatalog.getTerrainSwedenAreaSets()); firstCode.put("terrain_se", "area2004");
        lists.put("terrain_se base", AreaCatalog.getAreaSets2023Oct()); firstCode.put("terrain_se base", "search2000");
        lists.put("terrain_no", AreaCatalog.getTerrainNorwayAreaSets()); firstCode.put("terrain_no", "area3001");
        lists.put("terrain_no base", AreaCatalog.getAreaSets2023Mar()); firstCode.put("terrain_no base", "search3000");
        lists.put("mgrs", AreaCatalog.getMgrsAreaSets()); firstCode.put("mgrs", "area1900");

        for (String list : lists.keySet()) {
            ArrayList<ArrayList<AreaCatalog.Area>> rows = lists.get(list);
            String code = firstCode.get(list);
            int number = Integer.parseInt(code.replaceAll("\\D", ""));
            // rows follow the area numbers: area1503 at 0, area1504 at 1, ...
            for (int i = 0; i < rows.size(); i++) {
                assertRow(list, code.replaceAll("\\d", "") + (number + i), rows.get(i));
            }
        }
        assertEquals(13, lists.get("property").size());
        assertEquals(17, lists.get("terrain_no").size());
        // the 1012 row holds the 26.04.2023 partial release that the other rows lack
        assertEquals(14, lists.get("terrain").get(9).size());
        assertEquals(13, lists.get("terrain").get(8).size());
        assertEquals(context.getString(R.string.graph_description), lists.get("roadgraph").get(0).get(0).getDescription());
    }

    @Test
    public void findAreasAnswersKnownNumbersAndNothingOutsideTheFamilies() {
        assertRow("area1005", "area1005", AreaCatalog.findAreas("area1005"));
        assertRow("area3017", "area3017", AreaCatalog.findAreas("area3017"));
        assertRow("search1600", "search1600", AreaCatalog.findAreas("search1600"));
        assertTrue(AreaCatalog.findAreas("area1050").isEmpty());
        assertTrue(AreaCatalog.findAreas("area2001").isEmpty());
        assertTrue(AreaCatalog.findAreas("area9999").isEmpty());
        assertTrue(AreaCatalog.findAreas("areaX").isEmpty());
    }

    @Test
    public void checkFileSizeTellsAbsentPartialCompleteAndBadFiles() throws Exception {
        AreaCatalog.AreaRecord area = new AreaCatalog.AreaRecord();
        area.area = "area1003";
        area.dateCode = 241016;
        area.size = 3 * BLOCK + 5;
        File file = new File(context.getCacheDir(), area.getDate());
        assertEquals(-1, AreaCatalog.checkFileSize(area, file.getPath()));
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(2 * BLOCK);
            assertEquals(2, AreaCatalog.checkFileSize(area, file.getPath()));
            out.setLength(area.size);
            assertEquals(-2, AreaCatalog.checkFileSize(area, file.getPath()));
            out.setLength(area.size + 1);
            assertEquals(-3, AreaCatalog.checkFileSize(area, file.getPath()));
            out.setLength(BLOCK + 100);
            assertEquals(-3, AreaCatalog.checkFileSize(area, file.getPath()));
        }
    }

    @Test
    public void findAreaFileFindsTheFileTheDownloadServiceWrites() throws Exception {
        ArrayList<AreaCatalog.Area> row = AreaCatalog.findAreas("area1005");
        AreaCatalog.Area older = row.get(1);
        String dir = GeoUtils.dataDirPath(context);
        new File(dir).mkdirs();
        assertEquals(AreaCatalog.AreaLocation.StorageType.Error,
                AreaCatalog.findAreaFile(0, older, context).storageType);

        // the service saves an area's chunks as directory + getDate()
        assertTrue(new File(dir + File.separator + older.getDate()).createNewFile());
        AreaCatalog.AreaLocation location = AreaCatalog.findAreaFile(1, older, context);
        assertEquals(AreaCatalog.AreaLocation.StorageType.InternalMassStorage, location.storageType);
        assertEquals(new File(dir).getCanonicalPath() + File.separator, location.getDirectoryPath());
        // the row's mount point is the release found on disk, not the newest one
        AreaCatalog.AreaLocation mount = AreaCatalog.findMountPoint(row, context);
        assertEquals(1, mount.id);
        assertEquals(older.getVersion(), mount.area.getVersion());
    }
}
