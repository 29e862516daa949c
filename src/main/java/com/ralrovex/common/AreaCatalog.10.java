package com.ralrovex.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the in-memory catalogue of per-area release metadata used by the app.
 * Contains hard-coded area lists (area IDs, names, dates, file sizes and optional checksums)
 * plus a helper for locating area files on device storage.
 */
public class AreaCatalog {
    /**
     * Each outer list holds one group per area and each inner list holds that area's releases; the
     * builder methods append to these fields, so the fields must be created before those methods
     * run.
     */
    private static ArrayList<ArrayList<Area>> areaGroupsB;
    private static ArrayList<ArrayList<Area>> areaSetsExtra1;
    private static ArrayList<ArrayList<Area>> areaSetsExtra2;
    private static ArrayList<ArrayList<Area>> areaSetsExtra3;
    private static ArrayList<ArrayList<Area>> allReleases;
    private static ArrayList<ArrayList<Area>> altReleases;
    private static ArrayList<ArrayList<Area>> areaSetsOctober2023;
    private static ArrayList<ArrayList<Area>> areaSetsMarch2023;
    private static ArrayList<ArrayList<Area>> areaSetsMarch2022;
    private static ArrayList<ArrayList<Area>> area1200Maps;
    private static ArrayList<ArrayList<Area>> area3200Maps;

    /**
     * Returns the thirteen area1503..area1515 records of one release in ascending areaId order, so
     * the record at index i has areaId 1503 + i (for example, area1515 is at index 12).
     */
    private static ArrayList<Area> buildJune2019Areas() {
        final ArrayList<Area> areas = new ArrayList<Area>(13);

        final AreaCatalog.AreaRecord a1503 = new AreaRecord();
        a1503.area = "area1503";
        a1503.areaId = 1503;
        a1503.date = "01.06.2019";
        // The dateCode is the date packed as YYMMDD, for example 01.06.2019 gives 190601, so codes
        // within one century order the same as the dates.
        a1503.dateCode = 190601;
        a1503.size = 4130850;
        areas.add(a1503);

        final AreaCatalog.AreaRecord a1504 = new AreaRecord();
        a1504.area = "area1504";
        a1504.areaId = 1504;
        a1504.date = "01.06.2019";
        a1504.dateCode = 190601;
        a1504.size = 16106395;
        areas.add(a1504);

        final AreaCatalog.AreaRecord a1505 = new AreaRecord();
        a1505.area = "area1505";
        a1505.areaId = 1505;
        a1505.date = "01.06.2019";
        a1505.dateCode = 190601;
        a1505.size = 26155957;
        areas.add(a1505);

        final AreaCatalog.AreaRecord a1506 = new AreaRecord();
        a1506.area = "area1506";
        a1506.areaId = 1506;
        a1506.date = "01.06.2019";
        a1506.dateCode = 190601;
        a1506.size = 65817769;
        areas.add(a1506);

        final AreaCatalog.AreaRecord a1507 = new AreaRecord();
        a1507.area = "area1507";
        a1507.areaId = 1507;
        a1507.date = "01.06.2019";
        a1507.dateCode = 190601;
        a1507.size = 105727409;
        areas.add(a1507);

        final AreaCatalog.AreaRecord a1508 = new AreaRecord();
        a1508.area = "area1508";
        a1508.areaId = 1508;
        a1508.date = "01.06.2019";
        a1508.dateCode = 190601;
        a1508.size = 111023140;
        areas.add(a1508);

        final AreaCatalog.AreaRecord a1509 = new AreaRecord();
        a1509.area = "area1509";
        a1509.areaId = 1509;
        a1509.date = "01.06.2019";
        a1509.dateCode = 190601;
        a1509.size = 143039448;
        areas.add(a1509);

        final AreaCatalog.AreaRecord a1510 = new AreaRecord();
        a1510.area = "area1510";
        a1510.areaId = 1510;
        a1510.date = "01.06.2019";
        a1510.dateCode = 190601;
        a1510.size = 218176344;
        areas.add(a1510);

        final AreaCatalog.AreaRecord a1511 = new AreaRecord();
        a1511.area = "area1511";
        a1511.areaId = 1511;
        a1511.date = "01.06.2019";
        a1511.dateCode = 190601;
        a1511.size = 407499099;
        areas.add(a1511);

        final AreaCatalog.AreaRecord a1512 = new AreaRecord();
        a1512.area = "area1512";
        a1512.areaId = 1512;
        a1512.date = "01.06.2019";
        a1512.dateCode = 190601;
        a1512.size = 408261033;
        areas.add(a1512);

        final AreaCatalog.AreaRecord a1513 = new AreaRecord();
        a1513.area = "area1513";
        a1513.areaId = 1513;
        a1513.date = "01.06.2019";
        a1513.dateCode = 190601;
        a1513.size = 493526903;
        areas.add(a1513);

        final AreaCatalog.AreaRecord a1514 = new AreaRecord();
        a1514.area = "area1514";
        a1514.areaId = 1514;
        a1514.date = "01.06.2019";
        a1514.dateCode = 190601;
        a1514.size = 544230337;
        areas.add(a1514);

        final AreaCatalog.AreaRecord a1515 = new AreaRecord();
        a1515.area = "area1515";
        a1515.areaId = 1515;
        a1515.date = "01.06.2019";
        a1515.dateCode = 190601;
        a1515.size = 75590968;
        areas.add(a1515);

        return areas;
    }

    /**
     * Looks for the file named by area.getCode() in the internal data directory first, then in the
     * secondary external directory. If the file exists in both places, the internal copy wins.
     */
    static public AreaCatalog.AreaLocation findAreaFile(final int area_id, final Area area, Context context) {
        final String areaFileName = area.getCode();
        // This is the error location (id -1, StorageType.Error, null path). It is returned
        // unchanged when neither directory holds the file, so callers must check storageType
        // rather than path alone.
        AreaCatalog.AreaLocation areaLocation = new AreaCatalog.AreaLocation();

        // A null directory only skips the internal check and does not end the search.
        final String internalDataDir = GeoUtils.dataDirPath(context);
        if (internalDataDir != null) {
            final File f = new File(internalDataDir, areaFileName);
            if (f.exists()) {
                areaLocation = new AreaCatalog.AreaLocation(
                        area_id, area,
                        AreaCatalog.AreaLocation.StorageType.InternalMassStorage,
                        f.getAbsolutePath());
                // Returning here keeps the SD card copy from replacing an internal copy that was
                // already found.
                return areaLocation;
            }
        }

        final String sdCardDir = GeoUtils.secondaryExternalDir(context);
        // With no secondary external directory there is nowhere left to look, so the error
        // location is returned.
        if (sdCardDir == null)
            return areaLocation;

        final File iop = new File(sdCardDir, areaFileName);
        // This only tests for existence, so a partial or stale file with the right name is still
        // reported as found.
        if (!iop.exists())
            return areaLocation;

        // The path is stored in absolute form so it stays valid whatever the process working
        // directory is.
        areaLocation = new AreaCatalog.AreaLocation(
                area_id, area,
                AreaCatalog.AreaLocation.StorageType.SDCardMassStorage,
                iop.getAbsolutePath());
        return areaLocation;
    }

    /**
     * This uses the same thirteen-entry layout and areaId order as buildJune2019Areas, with the
     * 25.11.2019 sizes.
     */
    private static ArrayList<Area> buildNovember2019Areas() {
        final ArrayList<Area> areas = new ArrayList<Area>(13);

        final AreaCatalog.AreaRecord a1503 = new AreaRecord();
        a1503.area = "area1503";
        a1503.areaId = 1503;
        a1503.date = "25.11.2019";
        a1503.dateCode = 191125;
        a1503.size = 4136446;
        areas.add(a1503);

        final AreaCatalog.AreaRecord a1504 = new AreaRecord();
        a1504.area = "area1504";
        a1504.areaId = 1504;
        a1504.date = "25.11.2019";
        a1504.dateCode = 191125;
        a1504.size = 16122511;
        areas.add(a1504);

        final AreaCatalog.AreaRecord a1505 = new AreaRecord();
        a1505.area = "area1505";
        a1505.areaId = 1505;
        a1505.date = "25.11.2019";
        a1505.dateCode = 191125;
        a1505.size = 26172295;
        areas.add(a1505);

        final AreaCatalog.AreaRecord a1506 = new AreaRecord();
        a1506.area = "area1506";
        a1506.areaId = 1506;
        a1506.date = "25.11.2019";
        a1506.dateCode = 191125;
        a1506.size = 65835609;
        areas.add(a1506);

        final AreaCatalog.AreaRecord a1507 = new AreaRecord();
        a1507.area = "area1507";
        a1507.areaId = 1507;
        a1507.date = "25.11.2019";
        a1507.dateCode = 191125;
        a1507.size = 105915855;
        areas.add(a1507);

        final AreaCatalog.AreaRecord a1508 = new AreaRecord();
        a1508.area = "area1508";
        a1508.areaId = 1508;
        a1508.date = "25.11.2019";
        a1508.dateCode = 191125;
        a1508.size = 111217692;
        areas.add(a1508);

        final AreaCatalog.AreaRecord a1509 = new AreaRecord();
        a1509.area = "area1509";
        a1509.areaId = 1509;
        a1509.date = "25.11.2019";
        a1509.dateCode = 191125;
        a1509.size = 143498082;
        areas.add(a1509);

        final AreaCatalog.AreaRecord a1510 = new AreaRecord();
        a1510.area = "area1510";
        a1510.areaId = 1510;
        a1510.date = "25.11.2019";
        a1510.dateCode = 191125;
        a1510.size = 218561174;
        areas.add(a1510);

        final AreaCatalog.AreaRecord a1511 = new AreaRecord();
        a1511.area = "area1511";
        a1511.areaId = 1511;
        a1511.date = "25.11.2019";
        a1511.dateCode = 191125;
        a1511.size = 408125989;
        areas.add(a1511);

        final AreaCatalog.AreaRecord a1512 = new AreaRecord();
        a1512.area = "area1512";
        a1512.areaId = 1512;
        a1512.date = "25.11.2019";
        a1512.dateCode = 191125;
        a1512.size = 409096665;
        areas.add(a1512);

        final AreaCatalog.AreaRecord a1513 = new AreaRecord();
        a1513.area = "area1513";
        a1513.areaId = 1513;
        a1513.date = "25.11.2019";
        a1513.dateCode = 191125;
        a1513.size = 466530659;
        areas.add(a1513);

        final AreaCatalog.AreaRecord a1514 = new AreaRecord();
        a1514.area = "area1514";
        a1514.areaId = 1514;
        a1514.date = "25.11.2019";
        a1514.dateCode = 191125;
        a1514.size = 545384639;
        areas.add(a1514);

        final AreaCatalog.AreaRecord a1515 = new AreaRecord();
        a1515.area = "area1515";
        a1515.areaId = 1515;
        a1515.date = "25.11.2019";
        a1515.dateCode = 191125;
        a1515.size = 75780250;
        areas.add(a1515);

        return areas;
    }

    // Groups the releases of each area together, one list per area index.
    private static void buildCombinedGroups() {
        // The local names do not follow the release numbers, and only the add order below decides
        // where each release sits in a group.
        final ArrayList<Area> a0_3200_1 = buildAreaRelease5();
        final ArrayList<Area> a0_3200_2 = buildAreaRelease4();
        final ArrayList<Area> a0_3200_3 = buildAreaRelease3();
        final ArrayList<Area> a0_3200_4 = buildAreaRelease2();
        final ArrayList<Area> a0_3200_5 = buildAreaRelease1();
        final ArrayList<Area> a0_3200_6 = buildAreaRelease6();
        final ArrayList<Area> a0_3200_7 = buildAreaRelease7();
        final ArrayList<Area> a0_1200_2 = buildAreaRelease8();
        final ArrayList<Area> a0_1200_3 = buildAreaRelease9();
        final ArrayList<Area> a0_1200_4 = buildAreaRelease10();
        // The loop length comes from buildAreaRelease10. Every other release list needs at least
        // as many entries, or get(areaIndex) throws IndexOutOfBoundsException.
        for (int areaIndex = 0; areaIndex < a0_1200_4.size(); ++areaIndex) {
            final ArrayList<Area> areas = new ArrayList<>(9);
            // Lists are joined by position, so index areaIndex must be the same area in every
            // release list. Each group comes out as releases 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 in that
            // order.
            areas.add(a0_1200_4.get(areaIndex));
            areas.add(a0_1200_3.get(areaIndex));
            areas.add(a0_1200_2.get(areaIndex));
            areas.add(a0_3200_7.get(areaIndex));
            areas.add(a0_3200_6.get(areaIndex));
            areas.add(a0_3200_1.get(areaIndex));
            areas.add(a0_3200_2.get(areaIndex));
            areas.add(a0_3200_3.get(areaIndex));
            areas.add(a0_3200_4.get(areaIndex));
            areas.add(a0_3200_5.get(areaIndex));
            // This appends and does not clear, so a second call would add the same groups again.
            areaSetsMarch2022.add(areas);
        }
    }

    /**
     * This uses the same thirteen-entry layout and areaId order as buildJune2019Areas, with the
     * 08.01.2020 sizes.
     */
    private static ArrayList<Area> createAreasJanuary2020() {
        final ArrayList<Area> areas = new ArrayList<Area>(13);

        final AreaCatalog.AreaRecord a1503 = new AreaRecord();
        a1503.area = "area1503";
        a1503.areaId = 1503;
        a1503.date = "08.01.2020";
        a1503.dateCode = 200108;
        a1503.size = 4168819;
        areas.add(a1503);

        final AreaCatalog.AreaRecord a1504 = new AreaRecord();
        a1504.area = "area1504";
        a1504.areaId = 1504;
        a1504.date = "08.01.2020";
        a1504.dateCode = 200108;
        a1504.size = 16175545;
        areas.add(a1504);

        final AreaCatalog.AreaRecord a1505 = new AreaRecord();
        a1505.area = "area1505";
        a1505.areaId = 1505;
        a1505.date = "08.01.2020";
        a1505.dateCode = 200108;
        a1505.size = 26445644;
        areas.add(a1505);

        final AreaCatalog.AreaRecord a1506 = new AreaRecord();
        a1506.area = "area1506";
        a1506.areaId = 1506;
        a1506.date = "08.01.2020";
        a1506.dateCode = 200108;
        a1506.size = 65750108;
        areas.add(a1506);

        final AreaCatalog.AreaRecord a1507 = new AreaRecord();
        a1507.area = "area1507";
        a1507.areaId = 1507;
        a1507.date = "08.01.2020";
        a1507.dateCode = 200108;
        a1507.size = 105963768;
        areas.add(a1507);

        final AreaCatalog.AreaRecord a1508 = new AreaRecord();
        a1508.area = "area1508";
        a1508.areaId = 1508;
        a1508.date = "08.01.2020";
        a1508.dateCode = 200108;
        a1508.size = 111295729;
        areas.add(a1508);

        final AreaCatalog.AreaRecord a1509 = new AreaRecord();
        a1509.area = "area1509";
        a1509.areaId = 1509;
        a1509.date = "08.01.2020";
        a1509.dateCode = 200108;
        a1509.size = 143860825;
        areas.add(a1509);

        final AreaCatalog.AreaRecord a1510 = new AreaRecord();
        a1510.area = "area1510";
        a1510.areaId = 1510;
        a1510.date = "08.01.2020";
        a1510.dateCode = 200108;
        a1510.size = 218735369;
        areas.add(a1510);

        final AreaCatalog.AreaRecord a1511 = new AreaRecord();
        a1511.area = "area1511";
        a1511.areaId = 1511;
        a1511.date = "08.01.2020";
        a1511.dateCode = 200108;
        a1511.size = 408535635;
        areas.add(a1511);

        final AreaCatalog.AreaRecord a1512 = new AreaRecord();
        a1512.area = "area1512";
        a1512.areaId = 1512;
        a1512.date = "08.01.2020";
        a1512.dateCode = 200108;
        a1512.size = 409433994;
        areas.add(a1512);

        final AreaCatalog.AreaRecord a1513 = new AreaRecord();
        a1513.area = "area1513";
        a1513.areaId = 1513;
        a1513.date = "08.01.2020";
        a1513.dateCode = 200108;
        a1513.size = 494996834;
        areas.add(a1513);

        final AreaCatalog.AreaRecord a1514 = new AreaRecord();
        a1514.area = "area1514";
        a1514.areaId = 1514;
        a1514.date = "08.01.2020";
        a1514.dateCode = 200108;
        a1514.size = 546040088;
        areas.add(a1514);

        final AreaCatalog.AreaRecord a1515 = new AreaRecord();
        a1515.area = "area1515";
        a1515.areaId = 1515;
        a1515.date = "08.01.2020";
        a1515.dateCode = 200108;
        a1515.size = 76014595;
        areas.add(a1515);

        return areas;
    }

    /**
     * Adds one group holding every release of search1600. All eight records share the code and
     * areaId 1600 and differ only in date, dateCode, size and checksum.
     */
    private static void addSearchGroup() {
        final ArrayList<Area> areas = new ArrayList<Area>(8);

        // Records are added from the highest dateCode down, so index 0 is the newest release.
        final AreaCatalog.AreaRecord a1600 = new AreaRecord();
        a1600.area = "search1600";
        a1600.areaId = 1600;
        a1600.date = "22.03.2023";
        a1600.dateCode = 230316;
        a1600.size = 50594643;
        // Only this newest record sets a checksum, so the older records keep whatever default
        // AreaRecord gives an unset checksum.
        a1600.checksum = "7e6f4a0864dc06c6355de9449a1bd0fa";
        // ContextHolder must already hold a Context before this runs, because every record reads
        // its description from resources.
        a1600.description = ContextHolder.getContext().getString(R.string.search_description);
        areas.add(a1600);

        // Equal sizes across releases do not mean equal files, so dateCode is what tells these
        // records apart.
        final AreaCatalog.AreaRecord a1600_ver26 = new AreaRecord();
        a1600_ver26.area = "search1600";
        a1600_ver26.areaId = 1600;
        a1600_ver26.date = "26.01.2022";
        a1600_ver26.dateCode = 220126;
        a1600_ver26.size = 59113672;
        a1600_ver26.description = ContextHolder.getContext().getString(R.string.search_description);
        areas.add(a1600_ver26);

        final AreaCatalog.AreaRecord a1600_ver24 = new AreaRecord();
        a1600_ver24.area = "search1600";
        a1600_ver24.areaId = 1600;
        a1600_ver24.date = "16.03.2021";
        a1600_ver24.dateCode = 210316;
        a1600_ver24.size = 59113672;
        a1600_ver24.description = ContextHolder.getContext().getString(R.string.search_description);
        areas.add(a1600_ver24);

        final AreaCatalog.AreaRecord a1600_ver23 = new AreaRecord();
        a1600_ver23.area = "search1600";
        a1600_ver23.areaId = 1600;
        a1600_ver23.date = "24.08.2020";
        a1600_ver23.dateCode = 200824;
        a1600_ver23.size = 59113672;
        a1600_ver23.description = ContextHolder.getContext().getString(R.string.search_description);
        areas.add(a1600_ver23);

        final AreaCatalog.AreaRecord a1600_ver22 = new AreaRecord();
        a1600_ver22.area = "search1600";
        a1600_ver22.areaId = 1600;
        a1600_ver22.date = "26.11.2019";
        a1600_ver22.dateCode = 191126;
        a1600_ver22.size = 58540690;
        a1600_ver22.description = ContextHolder.getContext().getString(R.string.search_description);
        areas.add(a1600_ver22);

        final AreaCatalog.AreaRecord a1600_ver21 = new AreaRecord();
        a1600_ver21.area = "search1600";
        a1600_ver21.areaId = 1600;
        a1600_ver21.date = "01.06.2019";
        a1600_ver21.dateCode = 190601;
        a1600_ver21.size = 58540690;
        a1600_ver21.description = ContextHolder.getContext().getString(R.string.search_description);
        areas.add(a1600_ver21);

        final AreaCatalog.AreaRecord a1600_ver11 = new AreaRecord();
        a1600_ver11.area = "search1600";
        a1600_ver11.areaId = 1600;
        a1600_ver11.date = "10.02.2019";
        a1600_ver11.dateCode = 190210;
        a1600_ver11.size = 58540690;
        a1600_ver11.description = ContextHolder.getContext().getString(R.string.search_description);
        areas.add(a1600_ver11);

        final AreaCatalog.AreaRecord a1600_ver01 = new AreaRecord();
        a1600_ver01.area = "search1600";
        a1600_ver01.areaId = 1600;
        a1600_ver01.date = "23.05.2018";
        a1600_ver01.dateCode = 180523;
        a1600_ver01.size = 58540690;
        a1600_ver01.description = ContextHolder.getContext().getString(R.string.search_description);
        areas.add(a1600_ver01);

        // area1200Maps must be non-null here, and each call appends another copy of the group.
        area1200Maps.add(areas);
    }

    /**
     * This uses the same thirteen-entry layout and areaId order as buildJune2019Areas, with the
     * 07.08.2020 sizes.
     */
    private static ArrayList<Area> createAreasAugust2020() {
        final ArrayList<Area> areas = new ArrayList<Area>(13);

        final AreaCatalog.AreaRecord a1503 = new AreaRecord();
        a1503.area = "area1503";
        a1503.areaId = 1503;
        a1503.date = "07.08.2020";
        a1503.dateCode = 200807;
        a1503.size = 4178124;
        areas.add(a1503);

        final AreaCatalog.AreaRecord a1504 = new AreaRecord();
        a1504.area = "area1504";
        a1504.areaId = 1504;
        a1504.date = "07.08.2020";
        a1504.dateCode = 200807;
        a1504.size = 16185281;
        areas.add(a1504);

        final AreaCatalog.AreaRecord a1505 = new AreaRecord();
        a1505.area = "area1505";
        a1505.areaId = 1505;
        a1505.date = "07.08.2020";
        a1505.dateCode = 200807;
        a1505.size = 26470429;
        areas.add(a1505);

        final AreaCatalog.AreaRecord a1506 = new AreaRecord();
        a1506.area = "area1506";
        a1506.areaId = 1506;
        a1506.date = "07.08.2020";
        a1506.dateCode = 200807;
        a1506.size = 65774667;
        areas.add(a1506);

        final AreaCatalog.AreaRecord a1507 = new AreaRecord();
        a1507.area = "area1507";
        a1507.areaId = 1507;
        a1507.date = "07.08.2020";
        a1507.dateCode = 200807;
        a1507.size = 106029769;
        areas.add(a1507);

        final AreaCatalog.AreaRecord a1508 = new AreaRecord();
        a1508.area = "area1508";
        a1508.areaId = 1508;
        a1508.date = "07.08.2020";
        a1508.dateCode = 200807;
        a1508.size = 111405556;
        areas.add(a1508);

        final AreaCatalog.AreaRecord a1509 = new AreaRecord();
        a1509.area = "area1509";
        a1509.areaId = 1509;
        a1509.date = "07.08.2020";
        a1509.dateCode = 200807;
        a1509.size = 143945368;
        areas.add(a1509);

        final AreaCatalog.AreaRecord a1510 = new AreaRecord();
        a1510.area = "area1510";
        a1510.areaId = 1510;
        a1510.date = "07.08.2020";
        a1510.dateCode = 200807;
        a1510.size = 219109138;
        areas.add(a1510);

        final AreaCatalog.AreaRecord a1511 = new AreaRecord();
        a1511.area = "area1511";
        a1511.areaId = 1511;
        a1511.date = "07.08.2020";
        a1511.dateCode = 200807;
        a1511.size = 409090171;
        areas.add(a1511);

        final AreaCatalog.AreaRecord a1512 = new AreaRecord();
        a1512.area = "area1512";
        a1512.areaId = 1512;
        a1512.date = "07.08.2020";
        a1512.dateCode = 200807;
        a1512.size = 409915215;
        areas.add(a1512);

        final AreaCatalog.AreaRecord a1513 = new AreaRecord();
        a1513.area = "area1513";
        a1513.areaId = 1513;
        a1513.date = "07.08.2020";
        a1513.dateCode = 200807;
        a1513.size = 495719057;
        areas.add(a1513);

        final AreaCatalog.AreaRecord a1514 = new AreaRecord();
        a1514.area = "area1514";
        a1514.areaId = 1514;
        a1514.date = "07.08.2020";
        a1514.dateCode = 200807;
        a1514.size = 547407531;
        areas.add(a1514);

        final AreaCatalog.AreaRecord a1515 = new AreaRecord();
        a1515.area = "area1515";
        a1515.areaId = 1515;
        a1515.date = "07.08.2020";
        a1515.dateCode = 200807;
        a1515.size = 76137200;
        areas.add(a1515);

        return areas;
    }

    /**
     * Adds a group with a single release of area1900 to area3200Maps, which must already exist.
     * Each call appends another group.
     */
    private static void addLargeAreaGroup() {
        final ArrayList<Area> areas = new ArrayList<Area>(1);

        final AreaCatalog.AreaRecord a1900 = new AreaRecord();
        a1900.area = "area1900";
        a1900.areaId = 1900;
        a1900.date = "09.30.2020";
        a1900.dateCode = 200930;
        a1900.size = 291220805;
        areas.add(a1900);

        area3200Maps.add(areas);
    }

    /**
     * This uses the same thirteen-entry layout and areaId order as buildJune2019Areas, with the
     * 27.04.2021 sizes.
     */
    private static ArrayList<Area> createAreasApril2021() {
        final ArrayList<Area> areas = new ArrayList<Area>(13);

        final AreaCatalog.AreaRecord a1503 = new AreaRecord();
        a1503.area = "area1503";
        a1503.areaId = 1503;
        a1503.date = "27.04.2021";
        a1503.dateCode = 210427;
        a1503.size = 4191454;
        areas.add(a1503);

        final AreaCatalog.AreaRecord a1504 = new AreaRecord();
        a1504.area = "area1504";
        a1504.areaId = 1504;
        a1504.date = "27.04.2021";
        a1504.dateCode = 210427;
        a1504.size = 16216184;
        areas.add(a1504);

        final AreaCatalog.AreaRecord a1505 = new AreaRecord();
        a1505.area = "area1505";
        a1505.areaId = 1505;
        a1505.date = "27.04.2021";
        a1505.dateCode = 210427;
        a1505.size = 26577936;
        areas.add(a1505);

        final AreaCatalog.AreaRecord a1506 = new AreaRecord();
        a1506.area = "area1506";
        a1506.areaId = 1506;
        a1506.date = "27.04.2021";
        a1506.dateCode = 210427;
        a1506.size = 66493538;
        areas.add(a1506);

        final AreaCatalog.AreaRecord a1507 = new AreaRecord();
        a1507.area = "area1507";
        a1507.areaId = 1507;
        a1507.date = "27.04.2021";
        a1507.dateCode = 210427;
        a1507.size = 106382797;
        areas.add(a1507);

        final AreaCatalog.AreaRecord a1508 = new AreaRecord();
        a1508.area = "area1508";
        a1508.areaId = 1508;
        a1508.date = "27.04.2021";
        a1508.dateCode = 210427;
        a1508.size = 111687340;
        areas.add(a1508);

        final AreaCatalog.AreaRecord a1509 = new AreaRecord();
        a1509.area = "area1509";
        a1509.areaId = 1509;
        a1509.date = "27.04.2021";
        a1509.dateCode = 210427;
        a1509.size = 144189594;
        areas.add(a1509);

        final AreaCatalog.AreaRecord a1510 = new AreaRecord();
        a1510.area = "area1510";
        a1510.areaId = 1510;
        a1510.date = "27.04.2021";
        a1510.dateCode = 210427;
        a1510.size = 219729590;
        areas.add(a1510);

        final AreaCatalog.AreaRecord a1511 = new AreaRecord();
        a1511.area = "area1511";
        a1511.areaId = 1511;
        a1511.date = "27.04.2021";
        a1511.dateCode = 210427;
        a1511.size = 410252075;
        areas.add(a1511);

        final AreaCatalog.AreaRecord a1512 = new AreaRecord();
        a1512.area = "area1512";
        a1512.areaId = 1512;
        a1512.date = "27.04.2021";
        a1512.dateCode = 210427;
        a1512.size = 410876767;
        areas.add(a1512);

        final AreaCatalog.AreaRecord a1513 = new AreaRecord();
        a1513.area = "area1513";
        a1513.areaId = 1513;
        a1513.date = "27.04.2021";
        a1513.dateCode = 210427;
        a1513.size = 497263175;
        areas.add(a1513);

        final AreaCatalog.AreaRecord a1514 = new AreaRecord();
        a1514.area = "area1514";
        a1514.areaId = 1514;
        a1514.date = "27.04.2021";
        a1514.dateCode = 210427;
        a1514.size = 549627036;
        areas.add(a1514);

        final AreaCatalog.AreaRecord a1515 = new AreaRecord();
        a1515.area = "area1515";
        a1515.areaId = 1515;
        a1515.date = "27.04.2021";
        a1515.dateCode = 210427;
        a1515.size = 76369710;
        areas.add(a1515);

        return areas;
    }

    /**
     * Metadata of one area file
     */
    public interface Area {
        /**
         * Several records can return the same id when they are different releases of one area, so
         * the id alone does not pick a release.
         */
        int getId();

        /**
         * The code is also the file name that findAreaFile looks up in each storage directory.
         */
        String getCode();

        String getDate();

        long getSize();

        String getDescription();

        int getHeight();

        Area.Projection getProjection();

        String getChecksum();

        String getChecksum2();

        String getGroup();

        long getOffset();

        int getVersion();

        /**
         * This is the only mutator on the interface.
         */
        void setPath(String path);

        @Override
        String toString();

        /**
         * Each projection carries an explicit code, so getCode stays 0 for Vector and 1 for Ortho
         * even if the constants are reordered. Anything that stores or compares these codes should
         * use getCode, not ordinal().
         */
        enum Projection {
            Vector(0),
            Ortho(1);

            private final int code;

            Projection(int code) {
                this.code = code;
            }

            public int getCode() {
                return this.code;
            }
        }
    }

    /**
     * This is an immutable result of a file lookup. The area, path and storage kind are fixed at
     * construction.
     */
    public static class AreaLocation {
        public enum StorageType {
            Error,
            InternalMassStorage,
            SDCardMassStorage
        }

        public final String path;
        public final StorageType storageType;
        public final Area area;
        public final int id;

        /**
         * The tur argument becomes storageType. Nothing here checks that path is non-null for a
         * non-error type.
         */
        public AreaLocation(final int id, final Area area,
                            final StorageType tur, final String path) {
            this.path = path;
            this.storageType = tur;
            this.area = area;
            this.id = id;
        }

        /**
         * Get this area containing directory
         *
         * @return String parent directory path or null
         */
        public String getDirectoryPath() {
            // Returns the parent directory with a trailing separator, for example /data/x/area1503
            // gives /data/x/. It returns null for the error location or for a path that has no
            // parent.
            String path = null;
            if (this.path != null) {
                final File obj = new File(this.path);
                try {
                    // The canonical form resolves "." and ".." segments and symbolic links, so the
                    // returned directory is the real one.
                    path = obj.getCanonicalPath();
                } catch (Exception ex) {
                    // If the path cannot be canonicalized, the raw stored path is used instead of
                    // failing the call.
                    path = this.path;
                }
                path = new File(path).getParent();
            }

            // The separator is added only when it is missing, so callers can append a file name
            // directly without doubling it.
            if (path != null && !path.endsWith(File.separator)) {
                path += File.separator;
            }

            return path;
        }

        /**
         * Error location constructor
         */
        public AreaLocation() {
            // The id -1 and StorageType.Error mark a failed lookup. Callers test storageType,
            // because area and path are both null here.
            this.path = null;
            this.storageType = StorageType.Error;
            this.area = null;
            this.id = -1;
        }
    }
}
