/*
 * Keeps a built-in catalog of map area files, one record per release of an area with its expected
 * byte size and version, and checks files on the device against it. Builder methods each return
 * one release list for a family of areas; combine methods zip those lists by index into one row
 * per area, highest dateCode first, and synchronized getters build each row set once into a static
 * field and return shallow copies. findAreas maps a key to its row; matchAreas, matchLatestAreas
 * and collectFileNames compare scanned files by version and exact size; checkFileSize,
 * findAreaFile and buildTileUrls inspect, locate or fetch one release.
 */
package com.ralrovex.common;

import android.content.Context;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, the nested types included, so the class is used without instances. Its
 * state lives in static cache fields that synchronized getters fill. A static synchronized method
 * locks on AreaCatalog.class, so all those getters share one lock, and a slow first build in one
 * getter makes callers of every other getter wait until it finishes.
 */
public class AreaCatalog {

    /**
     * Cache behind getAltReleases. It stays null until the first call, which sets it to an empty
     * list and then lets buildGraphGroup append one row holding every graph200 release, highest
     * dateCode first.
     */
    private static ArrayList<ArrayList<Area>> areaGroupsOne;
    /**
     * Cache behind getAreaGroupsTwo. After combineIntoB it holds thirteen rows, one per area from
     * area1003 to area1015 in that order, each row listing that area's releases highest dateCode
     * first. findAreas depends on this order when it maps area1003 to row 0.
     */
    private static ArrayList<ArrayList<Area>> areaGroupsTwo;
    /**
     * Cache behind getCatalog, filled by combineIntoC with seventeen rows for area2004 to
     * area2020. Row i belongs to area (2004 + i), which is the rebase that findAreas subtracts.
     */
    private static ArrayList<ArrayList<Area>> areaGroupsThree;
    /**
     * Cache behind getAreaGroupsFour, filled by combineIntoD with seventeen rows for area3001 to
     * area3017, each holding nine releases.
     */
    private static ArrayList<ArrayList<Area>> areaGroupsFour;
    private static ArrayList<ArrayList<Area>> areaGroupsFive;
    private static ArrayList<ArrayList<Area>> areaGroupsSix;
    private static ArrayList<ArrayList<Area>> areaGroupsSeven;
    private static ArrayList<ArrayList<Area>> areaGroupsEight;
    /**
     * Cache behind getAllReleases. createArea2200Set appends its single row with every release of
     * area2200, so findAreas reads it at index 0.
     */
    private static ArrayList<ArrayList<Area>> allReleases;
    private static ArrayList<ArrayList<Area>> areaGroupsTen;
    private static ArrayList<ArrayList<Area>> areaGroupsEleven;
    private static ArrayList<ArrayList<Area>> areaGroupsTwelve;
    private static ArrayList<ArrayList<Area>> areaGroupsThirteen;
    private static ArrayList<ArrayList<Area>> areaGroupsFourteen;
    private static ArrayList<ArrayList<Area>> areaGroupsFifteen;

    // One row per area, joining that area's entry from every release set.
    private static void combineIntoB() {
        // Each of these fourteen builders returns a new list of the same thirteen areas, area1003
        // to area1015, in ascending areaId order. The loop below pairs them purely by index, so a
        // builder that reordered, dropped or added an area would mix releases of different areas
        // into one row, and a shorter list would make get(i) throw while the cache is still being
        // filled.
        ArrayList<Area> areasOlder = buildAreaNov2019List();
        ArrayList<Area> areasPresent = buildArea2019List();
        ArrayList<Area> set2019Feb = createArea1003FebSet();
        ArrayList<Area> set2018Jul = createArea1003JulySet();
        ArrayList<Area> set2018May = createArea1003MaySet();
        ArrayList<Area> areas2020Mar = buildArea2020List();

        ArrayList<Area> set2021Mar = buildSet2021Mar();
        ArrayList<Area> set2022Jan = buildSet2022Jan();
        ArrayList<Area> set2022Mar = buildSet2022Mar();
        ArrayList<Area> set2023Mar = buildSet2023Mar();

        // buildSetPartial keeps all thirteen slots, but only the area1012 and area1013 slots are
        // full records. The others keep the default size of -1, which addIfNonEmpty later uses to
        // leave them out of their rows.
        ArrayList<Area> set2020Nov = buildSetPartial();
        ArrayList<Area> set2023Oct = buildSet2023Oct();
        ArrayList<Area> recent2019Jun = buildRecentAreasJune();
        ArrayList<Area> recent2018Oct = buildRecentAreasOctober();

        // The bound comes from recent2018Oct alone. It holds thirteen records, so this makes
        // thirteen rows, and every other list is read with the same index without a bound check of
        // its own.
        for ( int i = 0; i < recent2018Oct.size(); i++ ) {
            // The capacity of 8 is only an initial size hint. ArrayList grows as needed, and each
            // row ends up with thirteen or fourteen entries.
            ArrayList<Area> array = new ArrayList<Area>(8);

            // Entries are added in descending dateCode order, so index 0 of every row is the
            // highest release and the last index the lowest. findMountPoint returns the first
            // release whose file exists, and matchAreas treats index 0 differently, so both depend
            // on this order being kept when a new release list is inserted here.
            array.add( recent2018Oct.get(i) );
            array.add( recent2019Jun.get(i) );
            array.add( set2023Oct.get(i) );
            // This is the only conditional add. Rows 9 and 10, for area1012 and area1013, gain a
            // fourteenth entry here, while the other eleven rows skip it. From this point on the
            // same release sits one index further along in those two rows, so a release must be
            // found by its version rather than by a fixed position.
            addIfNonEmpty( array, set2020Nov.get(i) );
            array.add( set2023Mar.get(i) );

            array.add( set2022Mar.get(i) );
            array.add( set2022Jan.get(i) );
            array.add( set2021Mar.get(i) );

            array.add( areas2020Mar.get(i) );
            array.add( areasOlder.get(i) );
            array.add( areasPresent.get(i) );

            array.add( set2019Feb.get(i) );
            array.add( set2018Jul.get(i) );
            array.add( set2018May.get(i) );

            // Appends to the static field directly, so this must run only after getAreaGroupsTwo
            // has set the field to an empty list. With the field still null the add throws
            // NullPointerException, and a second run would append thirteen duplicate rows.
            areaGroupsTwo.add( array );
        }
    }

    // One row per area, joining that area's entry from every release set.
    private static void combineIntoC() {
        // Each of these eleven builders returns seventeen records for area2004 to area2020 in
        // ascending areaId order, and the loop below joins them by index. The order of these calls
        // has no effect, since the builders share no state; only the add order inside the loop
        // decides each row's layout.
        ArrayList<Area> set2019Nov = buildNov2019Release();
        ArrayList<Area> set2019Jun = buildJune2019Release();
        ArrayList<Area> set2019Feb = buildFeb2019Release();
        ArrayList<Area> set2018May = buildMay2018Release();
        ArrayList<Area>   set2017Nov = buildNov2017Release();

        ArrayList<Area> set2020Aug = buildAug2020Release();
        ArrayList<Area> set2021Mar = buildMarch2021Areas();
        ArrayList<Area> set2022Jan = buildJanuary2022Areas();
        ArrayList<Area> set2022Mar = buildMarch2022Areas();
        ArrayList<Area> set2023Mar = buildSet2023Mar2();
        ArrayList<Area> set2023Oct = buildSet2023Oct2();

        // The bound is taken from set2023Oct. All eleven lists have seventeen entries, which gives
        // seventeen rows. Row i is area (2004 + i); for example row 6 is area2010, exactly what
        // findAreas computes as 2010 - 2004.
        for ( int i = 0; i < set2023Oct.size(); i++ ) {
            // Nine is just the starting capacity; each row holds eleven entries once the loop body
            // has finished.
            ArrayList<Area> array = new ArrayList<Area>(9);

            // The highest release goes first and the rest follow in descending dateCode order,
            // down to the list from buildNov2017Release at index 10.
            array.add( set2023Oct.get(i) );
            array.add( set2023Mar.get(i) );

            array.add( set2022Mar.get(i) );
            array.add( set2022Jan.get(i) );
            array.add( set2021Mar.get(i) );
            array.add( set2020Aug.get(i) );

            array.add( set2019Nov.get(i) );
            array.add( set2019Jun.get(i) );
            array.add( set2019Feb.get(i) );

            array.add( set2018May.get(i) );
            array.add( set2017Nov.get(i) );

            // Like combineIntoB, this appends to the static field and so relies on getCatalog
            // having created it first. Running it a second time would append seventeen more rows
            // after the first set.
            areaGroupsThree.add( array );
        }
    }

    // One row per area, joining that area's entry from every release set.
    private static void combineIntoD() {
        // These nine builders are called in the reverse of the order in which the loop adds them.
        // That has no effect on the result, because each one returns an independent new list. Each
        // list holds seventeen records, area3001 to area3017, in ascending areaId order.
        ArrayList<Area> sixthSet = buildGroupFourSixthSet();
        ArrayList<Area> seventhSet = buildGroupFourSeventhSet();
        ArrayList<Area> eighthSet = buildGroupFourEighthSet();
        ArrayList<Area> ninthSet = buildGroupFourNinthSet();
        ArrayList<Area> fifthSet = buildGroupFourFifthSet();
        ArrayList<Area> fourthSet = buildGroupFourFourthSet();
        ArrayList<Area> thirdSet = buildGroupFourThirdSet();
        ArrayList<Area> secondSet = buildGroupFourSecondSet();
        ArrayList<Area> firstSet = buildGroupFourFirstSet();

        // The bound is firstSet's seventeen entries. Row i is area (3001 + i), matching the rebase
        // findAreas uses, so area3017 lands in row 16 and area3018 finds no row at all.
        for ( int i = 0; i < firstSet.size(); i++ ) {
            // Initial capacity only; nine entries are added to each row.
            ArrayList<Area> array = new ArrayList<Area>(7);

            // firstSet carries the highest dateCode and ninthSet the lowest, so each row runs from
            // highest to lowest, the same order the other combine methods use.
            array.add( firstSet.get(i) );
            array.add( secondSet.get(i) );
            array.add( thirdSet.get(i) );
            array.add( fourthSet.get(i) );
            array.add( fifthSet.get(i) );
            array.add( sixthSet.get(i) );
            array.add( seventhSet.get(i) );
            array.add( eighthSet.get(i) );
            array.add( ninthSet.get(i) );

            // Appends to the field that getAreaGroupsFour has just created; with the field still
            // null this add would throw NullPointerException.
            areaGroupsFour.add( array );
        }
    }

    /**
     * Returns a new list of thirteen records for area1003 to area1015 that share one dateCode.
     * None of them sets a checksum, so getChecksum returns the field default, an empty string.
     * combineIntoB places this list at the end of each row, as the lowest release.
     */
    private static ArrayList<Area> createArea1003MaySet() {
        ArrayList<Area> array = new ArrayList<Area>(13);

        AreaRecord map1003 = new AreaRecord();
        map1003.area = "area1003";
        map1003.areaId = 1003;
        map1003.date = "23.05.2018";
        map1003.dateCode = 180523;
        // The size field is what getOffset reports and what file lengths are compared with, byte
        // for byte. Here area1003 is 135702531, one byte less than its value in
        // createArea1003JulySet, so an exact length alone can tell the two releases apart, though
        // the matchers also require the version to agree.
        map1003.size = 135702531L;
        array.add( map1003 );

        AreaRecord map1004 = new AreaRecord();
        map1004.area = "area1004";
        map1004.areaId = 1004;
        map1004.date = "23.05.2018";
        map1004.dateCode = 180523;
        map1004.size = 335060737L;
        array.add( map1004 );

        AreaRecord map1005 = new AreaRecord();
        map1005.area = "area1005";
        map1005.areaId = 1005;
        map1005.date = "23.05.2018";
        map1005.dateCode = 180523;
        map1005.size = 480331462L; 
        array.add( map1005 );

        AreaRecord map1006 = new AreaRecord();
        map1006.area = "area1006";
        map1006.areaId = 1006;

map1006.date = "23.05.2018";
map1006.dateCode = 180523;
map1006.size = 466660782L; 
        array.add( map1006 );

        AreaRecord map1007 = new AreaRecord();
        map1007.area = "area1007";
        map1007.areaId = 1007;

        map1007.date = "23.05.2018";
        map1007.dateCode = 180523;
        map1007.size = 600235014L; 
        array.add( map1007 );

        AreaRecord map1008 = new AreaRecord();
        map1008.area = "area1008";
        map1008.areaId = 1008;

        map1008.date = "23.05.2018";
        map1008.dateCode = 180523;
        map1008.size = 535062508L; 
        array.add( map1008 );

        AreaRecord map1009 = new AreaRecord();
        map1009.area = "area1009";
        map1009.areaId = 1009;

        map1009.date = "23.05.2018";
        map1009.dateCode = 180523;
        map1009.size = 521167673L; 
        array.add( map1009 );

        AreaRecord map1010 = new AreaRecord();
        map1010.area = "area1010";
        map1010.areaId = 1010;

        map1010.date = "23.05.2018";
        map1010.dateCode = 180523;
        map1010.size = 754593493L; 
        array.add( map1010 );

        AreaRecord map1011 = new AreaRecord();
        map1011.area = "area1011";
        map1011.areaId = 1011;

        map1011.date = "23.05.2018";
        map1011.dateCode = 180523;
        map1011.size = 1045195255L; 
        array.add( map1011 );

        AreaRecord map1012 = new AreaRecord();
        map1012.area = "area1012";
        map1012.areaId = 1012;

        map1012.date = "23.05.2018";
        map1012.dateCode = 180523;
        map1012.size = 1038377778L; 
        array.add( map1012 );

        AreaRecord map1013 = new AreaRecord();
        map1013.area = "area1013";
        map1013.areaId = 1013;

        map1013.date = "23.05.2018";
        map1013.dateCode = 180523;
        map1013.size = 1105310094L; 
        array.add( map1013 );

        AreaRecord map1014 = new AreaRecord();
        map1014.area = "area1014";
        map1014.areaId = 1014;

        map1014.date = "23.05.2018";
        map1014.dateCode = 180523;
        map1014.size = 1000648506L; 
        array.add( map1014 );

        AreaRecord map1015 = new AreaRecord();
        map1015.area = "area1015";
        map1015.areaId = 1015;

        map1015.date = "23.05.2018";
        map1015.dateCode = 180523;
        map1015.size = 214855976L; 
        array.add( map1015 );

        return array;
    }
            
    /**
     * Same thirteen areas in the same order as createArea1003MaySet, but with a higher dateCode;
     * combineIntoB adds it just before the May list. Sizes differ from May by small amounts, for
     * example area1007 is 600235015 here against 600235014, so the size check in the matchers must
     * stay exact.
     */
    private static ArrayList<Area> createArea1003JulySet() {
        ArrayList<Area> array = new ArrayList<Area>(13);

        AreaRecord map1003 = new AreaRecord();
        map1003.area = "area1003";
        map1003.areaId = 1003;
        map1003.date = "08.07.2018";
        map1003.dateCode = 180708;
        map1003.size = 135702532L;
        array.add( map1003 );

        AreaRecord map1004 = new AreaRecord();
        map1004.area = "area1004";
        map1004.areaId = 1004;
        map1004.date = "08.07.2018";
        map1004.dateCode = 180708;
        map1004.size = 335060290L;
        array.add( map1004 );

        AreaRecord map1005 = new AreaRecord();
        map1005.area = "area1005";
        map1005.areaId = 1005;
        map1005.date = "08.07.2018";
        map1005.dateCode = 180708;
        map1005.size = 480330305L; 
        array.add( map1005 );

        AreaRecord map1006 = new AreaRecord();
        map1006.area = "area1006";
        map1006.areaId = 1006;
map1006.date = "08.07.2018";
map1006.dateCode = 180708;
map1006.size = 466660267L; 
        array.add( map1006 );

        AreaRecord map1007 = new AreaRecord();
        map1007.area = "area1007";
        map1007.areaId = 1007;

        map1007.date = "08.07.2018";
        map1007.dateCode = 180708;
        map1007.size = 600235015L; 
        array.add( map1007 );

        AreaRecord map1008 = new AreaRecord();
        map1008.area = "area1008";
        map1008.areaId = 1008;

        map1008.date = "08.07.2018";
        map1008.dateCode = 180708;
        map1008.size = 535062509L; 
        array.add( map1008 );

        AreaRecord map1009 = new AreaRecord();
        map1009.area = "area1009";
        map1009.areaId = 1009;

        map1009.date = "08.07.2018";
        map1009.dateCode = 180708;
        map1009.size = 521167546L; 
        array.add( map1009 );

        AreaRecord map1010 = new AreaRecord();
        map1010.area = "area1010";
        map1010.areaId = 1010;

        map1010.date = "08.07.2018";
        map1010.dateCode = 180708;
        map1010.size = 754593495L; 
        array.add( map1010 );

        AreaRecord map1011 = new AreaRecord();
        map1011.area = "area1011";
        map1011.areaId = 1011;

        map1011.date = "08.07.2018";
        map1011.dateCode = 180708;
        map1011.size = 1045323210L; 
        array.add( map1011 );

        AreaRecord map1012 = new AreaRecord();
        map1012.area = "area1012";
        map1012.areaId = 1012;

        map1012.date = "08.07.2018";
        map1012.dateCode = 180708;
        map1012.size = 1039090018L; 
        array.add( map1012 );

        AreaRecord map1013 = new AreaRecord();
        map1013.area = "area1013";
        map1013.areaId = 1013;

        map1013.date = "08.07.2018";
        map1013.dateCode = 180708;
        map1013.size = 1105871031L; 
        array.add( map1013 );

        AreaRecord map1014 = new AreaRecord();
        map1014.area = "area1014";
        map1014.areaId = 1014;

        map1014.date = "08.07.2018";
        map1014.dateCode = 180708;
        map1014.size = 1000655299L; 
        array.add( map1014 );

        AreaRecord map1015 = new AreaRecord();
        map1015.area = "area1015";
        map1015.areaId = 1015;

        map1015.date = "08.07.2018";
        map1015.dateCode = 180708;
        map1015.size = 214855977L; 
        array.add( map1015 );

        return array;
    }
            
    /**
     * Thirteen records for area1003 to area1015, all with one dateCode and no checksums.
     * combineIntoB stores this list as set2019Feb, third from the end of each row, between
     * areasPresent and the July list.
     */
    private static ArrayList<Area> createArea1003FebSet() {
        ArrayList<Area> array = new ArrayList<Area>(13);

        AreaRecord map1003 = new AreaRecord();
        map1003.area = "area1003";
        map1003.areaId = 1003;
        map1003.date = "20.02.2019";
        map1003.dateCode = 190219;
        map1003.size = 144087517L;
        array.add( map1003 );

        AreaRecord map1004 = new AreaRecord();
        map1004.area = "area1004";
        map1004.areaId = 1004;
        map1004.date = "20.02.2019";
        map1004.dateCode = 190219;
        map1004.size = 358916029L;
        array.add( map1004 );

        AreaRecord map1005 = new AreaRecord();
        map1005.area = "area1005";
        map1005.areaId = 1005;
        map1005.date = "20.02.2019";
        map1005.dateCode = 190219;
        map1005.size = 535581746L; 
        array.add( map1005 );

        AreaRecord map1006 = new AreaRecord();
        map1006.area = "area1006";
        map1006.areaId = 1006;
map1006.date = "20.02.2019";
map1006.dateCode = 190219;
map1006.size = 526127226L; 
        array.add( map1006 );

        AreaRecord map1007 = new AreaRecord();
        map1007.area = "area1007";
        map1007.areaId = 1007;

        map1007.date = "20.02.2019";
        map1007.dateCode = 190219;
        map1007.size = 660213670L; 
        array.add( map1007 );

        AreaRecord map1008 = new AreaRecord();
        map1008.area = "area1008";
        map1008.areaId = 1008;

        map1008.date = "20.02.2019";
        map1008.dateCode = 190219;
        map1008.size = 585022874L; 
        array.add( map1008 );

        AreaRecord map1009 = new AreaRecord();
        map1009.area = "area1009";
        map1009.areaId = 1009;

        map1009.date = "20.02.2019";
        map1009.dateCode = 190219;
        map1009.size = 582906173L; 
        array.add( map1009 );

        AreaRecord map1010 = new AreaRecord();
        map1010.area = "area1010";
        map1010.areaId = 1010;

        map1010.date = "20.02.2019";
        map1010.dateCode = 190219;
        map1010.size = 848779009L; 
        array.add( map1010 );

        AreaRecord map1011 = new AreaRecord();
        map1011.area = "area1011";
        map1011.areaId = 1011;

        map1011.date = "20.02.2019";
        map1011.dateCode = 190219;
        map1011.size = 1182848315L; 
        array.add( map1011 );

        AreaRecord map1012 = new AreaRecord();
        map1012.area = "area1012";
        map1012.areaId = 1012;

        map1012.date = "20.02.2019";
        map1012.dateCode = 190219;
        map1012.size = 1187362988L; 
        array.add( map1012 );

        AreaRecord map1013 = new AreaRecord();
        map1013.area = "area1013";
        map1013.areaId = 1013;

        map1013.date = "20.02.2019";
        map1013.dateCode = 190219;
        map1013.size = 1247638642L; 
        array.add( map1013 );

        AreaRecord map1014 = new AreaRecord();
        map1014.area = "area1014";
        map1014.areaId = 1014;

        map1014.date = "20.02.2019";
        map1014.dateCode = 190219;
        map1014.size = 1090466686L; 
        array.add( map1014 );

        AreaRecord map1015 = new AreaRecord();
        map1015.area = "area1015";
        map1015.areaId = 1015;

        map1015.date = "20.02.2019";
        map1015.dateCode = 190219;
        map1015.size = 232038162L; 
        array.add( map1015 );

        return array;
    }
            
    /**
     * Read-only view of one release of one area file, plus setPath. How AreaRecord fills each
     * method matters more than the names: getDate gives the file name, getOffset the expected byte
     * size, getVersion the dateCode, getHeight the area number, getGroup the display date string
     * and getSize a separate extent field.
     */
    public interface Area
    {
         /**
          * AreaRecord returns 0 here. Among the methods shown, only the Ortho branch of
          * buildTileUrls puts this value into a path.
          */
         int getId();
         String getCode();
         String getDate();
         long getSize();
         /**
          * Expected length in bytes of the finished file. checkFileSize, matchAreas,
          * matchLatestAreas and addIfNonEmpty all compare against this value rather than against
          * getSize.
          */
         long getOffset();
         String getChecksum();
         String getDescription();
         /**
          * Null or a path segment. buildTileUrls uses null to pick its first server root with a
          * fixed segment; any other value selects the second root and is itself the segment.
          */
         String getChecksum2();
         String getGroup();
         /**
          * The matchers compare this for equality with a scanned file's versionNumber and also use
          * it to rank releases of the same area, the higher number winning.
          */
         int getVersion();
         /**
          * AreaRecord stores the argument in its description field, not in any path field, so a
          * later getDescription returns it.
          */
         void setPath( String path );
         /**
          * Key that matchAreas and matchLatestAreas use to group releases of one area; AreaRecord
          * returns the numeric areaId.
          */
         int getHeight();

         @Override
         String toString();

        /**
         * Selects the URL layout in buildTileUrls. Each constant carries a fixed number that
         * getCode exposes.
         */
        public enum Projection { Vector(0), Ortho(1);

        private final int i;

        private Projection(final int i) {
            this.i = i;
        }

        /**
         * Returns 0 for Vector and 1 for Ortho, fixed by the constructor argument.
         */
        public int getCode() {
            return i;
        }
    };
        /**
         * AreaRecord always answers Vector, so records built in this class always take the maps
         * branch of buildTileUrls.
         */
        Projection getProjection();
    }

    /**
     * Builds the single row for area2200 and appends it to allReleases, so findAreas reaches it at
     * index 2200 - 2200 = 0. The row has twelve releases in descending dateCode order, and only
     * the four highest carry a checksum. This must run only after getAllReleases has created the
     * field.
     */
    private static void createArea2200Set() {
        // Nine is only the starting capacity; twelve records are added.
        ArrayList<Area> array = new ArrayList<Area>(9);

        AreaRecord area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "20.10.2024";
        area2200.dateCode = 241020;
        area2200.size = 248616940L;
        area2200.checksum = "41e430a15d44fea7a53f788390df0dbc";
        array.add( area2200 );

        // Reusing the variable is fine because each new AreaRecord() is a separate object, and the
        // list already holds the reference to the one before.
        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "02.06.2024";
        area2200.dateCode = 240601;
        area2200.size = 243590622L;
        area2200.checksum = "66ee7eabcfb2d7e07ff2922e0ee7f082";
        array.add( area2200 );

        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "03.10.2023";
        area2200.dateCode = 231003;
        area2200.size = 243589750L;
        area2200.checksum = "ebc00271235244791b503415d8e434a5";
        array.add( area2200 );

        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "16.03.2023";
        area2200.dateCode = 230315;
        area2200.size = 242246942L;
        area2200.checksum = "8fe05fa5623a52037aef13bf7a9dbedd";
        array.add( area2200 );

        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "01.03.2022";
        area2200.dateCode = 220301;
        area2200.size = 240481115L;
        // From here on no checksum is set, so getChecksum returns an empty string for these eight
        // older releases.
        array.add( area2200 );

        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "25.01.2022";
        area2200.dateCode = 220125;
        area2200.size = 240482036L;
        array.add( area2200);

        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "29.04.2021";
        area2200.dateCode = 210429;
        area2200.size = 238739663L;
        array.add( area2200 );

        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "07.08.2020";
        area2200.dateCode = 200807;
        area2200.size = 242856773L;
        array.add( area2200 );

        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "25.11.2019";
        area2200.dateCode = 191125;
        area2200.size = 236163264L;
        array.add( area2200 );

        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "01.06.2019";
        area2200.dateCode = 190601;
        area2200.size = 231086118L;
        array.add( area2200 );

        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "19.02.2019";
        area2200.dateCode = 190219;
        area2200.size = 239096194L;
        array.add( area2200 );

        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "23.05.2018";
        area2200.dateCode = 180523;
        area2200.size = 239433103L;
        array.add( area2200 );

        // Appending is the only step that publishes the row; findAreas and the matchers see
        // nothing of it until getAllReleases returns.
        allReleases.add( array );
    }
            
    /**
     * Returns the list with the highest dateCode for area1503 to area1515. buildCombinedRows takes
     * this list's size as its loop bound and puts its entries first in every row. Every record
     * here that reaches the list carries a checksum.
     */
    private static ArrayList<Area> createArea1503Set() {
        ArrayList<Area> array = new ArrayList<Area>(13);

        AreaRecord area1503 = new AreaRecord();
        area1503.area = "area1503";
        area1503.areaId = 1503;

        area1503.date = "17.10.2024";
        area1503.dateCode = 241016;
        area1503.size = 4252356L;
        area1503.checksum = "440e40c3c33fa1febe2f8652ebf151ef";
        array.add( area1503 );

        AreaRecord area1504 = new AreaRecord();
        area1504.area = "area1504";
        area1504.areaId = 1504;

        area1504.date = "17.10.2024";
        area1504.dateCode = 241016;
        area1504.size = 16519645L;
        area1504.checksum = "e4f40fb44e5393e55e3c294a9e62392f";
        array.add( area1504 );

        AreaRecord area1505 = new AreaRecord();
        area1505.area = "area1505";
        area1505.areaId = 1505;

        area1505.date = "17.10.2024";
        area1505.dateCode = 241016;
        area1505.size = 27319243L;
        area1505.checksum = "00ef87b5c84424eb75f0b4d2e58e43af";
        array.add( area1505 );

        AreaRecord area1506 = new AreaRecord();
        area1506.area = "area1506";
        area1506.areaId = 1506;

        area1506.date = "17.10.2024";
        area1506.dateCode = 241016;
        area1506.size = 67680793L;
        area1506.checksum = "fa1f869f262a97bb0a9d0c92808a893f";
        array.add( area1506 );

        AreaRecord area1507 = new AreaRecord();
        area1507.area = "area1507";
        area1507.areaId = 1507;

        area1507.date = "17.10.2024";
        area1507.dateCode = 241016;
        area1507.size = 109281330L;
        area1507.checksum = "ac0267f225ddc9028902515d3cf0eeab";
        array.add( area1507 );

        AreaRecord area1508 = new AreaRecord();
        area1508.area = "area1508";
        area1508.areaId = 1508;

        area1508.date = "17.10.2024";
        area1508.dateCode = 241016;
        area1508.size = 113414350L;
        area1508.checksum = "768759c8f0de2769316cc2fec1ca7af0";
        array.add( area1508 );

        AreaRecord area1509 = new AreaRecord();
        area1509.area = "area1509";
        area1509.areaId = 1509;

        area1509.date = "17.10.2024";
        area1509.dateCode = 241016;
        area1509.size = 145433308L;
        area1509.checksum = "63ea769b6a7281044280a576e1f906c6";
        array.add( area1509 );

        AreaRecord area1510 = new AreaRecord();
        area1510.area = "area1510";
        area1510.areaId = 1510;

        area1510.date = "17.10.2024";
        area1510.dateCode = 241016;
        area1510.size = 224559162L;
        area1510.checksum = "24353c9d9d6597814dc54616dbcd1397";
        array.add( area1510 );

        AreaRecord area1511 = new AreaRecord();
        area1511.area = "area1511";
        area1511.areaId = 1511;

        area1511.date = "17.10.2024";
        area1511.dateCode = 241016;
        area1511.size = 415804097L;
        area1511.checksum = "452d91f5560bd1272a217b0caf9487c8";
        array.add( area1511 );

        AreaRecord area1512 = new AreaRecord();
        area1512.area = "area1512";
        area1512.areaId = 1512;

        area1512.date = "17.10.2024";
        area1512.dateCode = 241016;
        area1512.size = 414538937L;
        area1512.checksum = "6c8dd45891703f5751f15fae3d065e7a";
        array.add( area1512 );

        AreaRecord area1513 = new AreaRecord();
        area1513.area = "area1513";
        area1513.areaId = 1513;

        area1513.date = "17.10.2024";
        area1513.dateCode = 241016;
        area1513.size = 503971491L;
        area1513.checksum = "59bb74f1900e6dd3dde0072072a63aff";
        array.add( area1513 );

        AreaRecord area1514 = new AreaRecord();
        area1514.area = "area1514";
        area1514.areaId = 1514;

        area1514.date = "17.10.2024";
        area1514.dateCode = 241016;
        area1514.size = 557754582L;
        area1514.checksum = "3062e2fbfc8b6e2616f4672acce835df";
        array.add( area1514 );

        AreaRecord area1515 = new AreaRecord();
        area1515.area = "area1515";
        area1515.areaId = 1515;

        area1515.date = "17.10.2024";
        area1515.dateCode = 241016;
        area1515.size = 77969948L;
        area1515.checksum = "49c18bde70e9811f73319a07aa7d4de3";
        array.add( area1515 );

        AreaRecord area1516 = new AreaRecord();

        return array;
    }

    /**
     * Cache behind getAreaSets2023Mar. buildSearch3000List fills it with one row of search3000
     * releases, which findAreas reads for the key search3000.
     */
    static private ArrayList<ArrayList<Area>> areaSetsMarch2023;
    /**
     * Cache behind getAreaSets2023Oct, holding one row of search2000 releases added by
     * buildSearch2000List.
     */
    static private ArrayList<ArrayList<Area>> areaSetsOctober2023;
    /**
     * Cache behind getAreaSets2022, holding one row of search1000 releases added by
     * buildSearch1000List.
     */
    static private ArrayList<ArrayList<Area>> areaSetsMarch2022;

    /**
     * Fills the search1000 row with twelve releases, highest dateCode first, and appends it as the
     * only row of areaSetsMarch2022, which findAreas reads at index 0. Each record reads its
     * description through RalrovexApplication.getAppContext(), so that must return a Context
     * before getAreaSets2022 is first called.
     */
    static private void buildSearch1000List() {
        ArrayList<Area> list = new ArrayList<>(8);

        AreaRecord rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "17.10.2024";
        // An int literal widened to the long size field; every search1000 size here is far below
        // the int limit of 2147483647.
        rec.size = 166416205;
        rec.checksum = "79a397605e61d5b27e8b825021d2ac2c";
        // The same resource string is looked up once per record, so all twelve records carry
        // identical description text.
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 241017;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "02.06.2024";
        rec.size = 166219548;
        rec.checksum = "560b1b40cd5b73f06edfd14233d1b4b7";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 240602;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "03.10.2023";
        rec.size = 165831192;
        rec.checksum = "c67b149e49bcf363c01c4c9b7aa02ef6";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 231003;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "22.03.2023";
        rec.size = 165331015;
        rec.checksum = "fea068814e36e2307d008e30128136bb";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 230316;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "01.03.2022";
        // The four highest releases carry checksums; from this record on getChecksum returns an
        // empty string.
        rec.size = 164694810;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 220301;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "26.01.2022";
        rec.size = 164478322;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 220126;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "16.03.2021";
        rec.size = 163755132;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 210316;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "08.08.2020";
        rec.size = 162971840;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 200808;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "26.11.2019";
        rec.size = 161899970;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 191126;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "01.06.2019";
        rec.size = 161239674;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "10.02.2019";
        rec.size = 161105489;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 190210;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search1000";
        rec.areaId = 1000;
        rec.date = "23.05.2018";
        rec.size = 160319395;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 180523;
        list.add(rec);

        // Appending here is the only write to the cache; getAreaSets2022 must have created the
        // field first or this throws NullPointerException.
        areaSetsMarch2022.add(list);
    }

    /**
     * Thirteen records for area1003 to area1015 with one dateCode and no checksums. combineIntoB
     * keeps them as areasPresent, fourth from the end of each row.
     */
    private static ArrayList<Area> buildArea2019List() {

        ArrayList<Area> list = new ArrayList<>(13);

        AreaRecord rec = new AreaRecord();
        rec.area = "area1003";
        rec.areaId = 1003;
        rec.date = "01.06.2019";
        rec.size = 147101906;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1004";
        rec.areaId = 1004;
        rec.date = "01.06.2019";
        rec.size = 374370676;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1005";
        rec.areaId = 1005;
        rec.date = "01.06.2019";
        rec.size = 546223591;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1006";
        rec.areaId = 1006;
        rec.date = "01.06.2019";
        rec.size = 529095587;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1007";
        rec.areaId = 1007;
        rec.date = "01.06.2019";
        rec.size = 664292017;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1008";
        rec.areaId = 1008;
        rec.date = "01.06.2019";
        rec.size = 589160443;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1009";
        rec.areaId = 1009;
        rec.date = "01.06.2019";
        rec.size = 587578604;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1010";
        rec.areaId = 1010;
        rec.date = "01.06.2019";
        rec.size = 853142896;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1011";
        rec.areaId = 1011;
        rec.date = "01.06.2019";
        rec.size = 1189871164;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1012";
        rec.areaId = 1012;
        rec.date = "01.06.2019";
        rec.size = 1196702917;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1013";
        rec.areaId = 1013;
        rec.date = "01.06.2019";
        rec.size = 1255180411;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1014";
        rec.areaId = 1014;
        rec.date = "01.06.2019";
        rec.size = 1095353373;
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1015";
        rec.areaId = 1015;
        rec.date = "01.06.2019";
        rec.size = 232566771;
        rec.dateCode = 190601;
        list.add(rec);

        return list;
    }

    /**
     * Builds the nine search3000 releases and appends them as the one row of areaSetsMarch2023,
     * the field that getAreaSets2023Mar creates; findAreas with the key search3000 reads row 0.
     * Only the two highest releases have checksums.
     */
    static private void buildSearch3000List() {
        ArrayList<Area> list = new ArrayList<>(6);

        AreaRecord rec = new AreaRecord();
        rec.area = "search3000";
        rec.areaId = 3000;
        rec.date = "03.10.2023";
        rec.size = 195102247;
        rec.checksum = "04d5c9e40a0cdfcfdc2590dafee30134";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 231003;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search3000";
        rec.areaId = 3000;
        rec.date = "22.03.2023";
        rec.size = 194233793;
        rec.checksum = "48d4d4576f19b02bc12f04117623e891";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 230316;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search3000";
        rec.areaId = 3000;
        rec.date = "10.03.2022";
        rec.size = 196179732;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 220310;
        // From the third release on no checksum is set, so getChecksum gives an empty string for
        // the seven older ones.
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search3000";
        rec.areaId = 3000;
        rec.date = "26.01.2022";
        rec.size = 196074581;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 220126;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search3000";
        rec.areaId = 3000;
        rec.date = "16.03.2021";
        rec.size = 194161896;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 210316;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search3000";
        rec.areaId = 3000;
        rec.date = "08.08.2020";
        rec.size = 192712690;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 200808;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search3000";
        rec.areaId = 3000;
        rec.date = "26.11.2019";
        rec.size = 186776040;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 191126;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search3000";
        rec.areaId = 3000;
        rec.date = "01.06.2019";
        rec.size = 178817638;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search3000";
        rec.areaId = 3000;
        rec.date = "10.02.2019";
        rec.size = 176977190;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 190210;
        list.add(rec);

        // Needs the field to be non-null already; getAreaSets2023Mar sets it right before calling
        // here.
        areaSetsMarch2023.add(list);
    }

    /**
     * Thirteen records for area1003 to area1015. In combineIntoB it becomes areasOlder, placed
     * between areas2020Mar and areasPresent, so that each row stays in descending dateCode order.
     */
    private static ArrayList<Area> buildAreaNov2019List() {

        ArrayList<Area> list = new ArrayList<>(13);

        AreaRecord rec = new AreaRecord();
        rec.area = "area1003";
        rec.areaId = 1003;
        rec.date = "25.11.2019";
        rec.size = 148968666;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1004";
        rec.areaId = 1004;
        rec.date = "25.11.2019";
        rec.size = 378440547;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1005";
        rec.areaId = 1005;
        rec.date = "25.11.2019";
        rec.size = 558782743;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1006";
        rec.areaId = 1006;
        rec.date = "25.11.2019";
        rec.size = 540672141;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1007";
        rec.areaId = 1007;
        rec.date = "25.11.2019";
        rec.size = 668808107;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1008";
        rec.areaId = 1008;
        rec.date = "25.11.2019";
        rec.size = 593130519;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1009";
        rec.areaId = 1009;
        rec.date = "25.11.2019";
        rec.size = 590952836;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1010";
        rec.areaId = 1010;
        rec.date = "25.11.2019";
        rec.size = 859024602;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1011";
        rec.areaId = 1011;
        rec.date = "25.11.2019";
        rec.size = 1201088523;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1012";
        rec.areaId = 1012;
        rec.date = "25.11.2019";
        rec.size = 1207634125;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1013";
        rec.areaId = 1013;
        rec.date = "25.11.2019";
        rec.size = 1268553695;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1014";
        rec.areaId = 1014;
        rec.date = "25.11.2019";
        rec.size = 1108156051;
        rec.dateCode = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1015";
        rec.areaId = 1015;
        rec.date = "25.11.2019";
        rec.size = 235050905;
        rec.dateCode = 191125;
        list.add(rec);

        return list;
    }

    /**
     * Ten search2000 releases, appended as the one row of areaSetsOctober2023. The two highest
     * share size 29641474 and one checksum, and the third has the same size too. Matching needs
     * the version as well, so a file of that length matches only the record whose dateCode equals
     * the file's versionNumber.
     */
    static private void buildSearch2000List() {
        ArrayList<Area> list = new ArrayList<>(8);

        AreaRecord rec = new AreaRecord();
        rec.area = "search2000";
        rec.areaId = 2000;
        rec.date = "03.10.2023";
        rec.size = 29641474;
        rec.checksum = "93e62c172daf86f523640c473595e7df";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 231003;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search2000";
        rec.areaId = 2000;
        rec.date = "22.03.2023";
        // Same size and checksum as the release above; only the dateCode tells the two records
        // apart in the matchers.
        rec.size = 29641474;
        rec.checksum = "93e62c172daf86f523640c473595e7df";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 230316;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search2000";
        rec.areaId = 2000;
        rec.date = "01.03.2022";
        rec.size = 29641474;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 220301;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search2000";
        rec.areaId = 2000;
        rec.date = "26.01.2022";
        rec.size = 29587881;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 220126;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search2000";
        rec.areaId = 2000;
        rec.date = "16.03.2021";
        rec.size = 29324821;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 210316;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search2000";
        rec.areaId = 2000;
        rec.date = "08.08.2020";
        rec.size = 29303478;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 200808;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search2000";
        rec.areaId = 2000;
        rec.date = "26.11.2019";
        rec.size = 29273283;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 191126;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search2000";
        rec.areaId = 2000;
        rec.date = "01.06.2019";
        rec.size = 29206527;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search2000";
        rec.areaId = 2000;
        rec.date = "10.02.2019";
        rec.size = 29076202;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 190210;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "search2000";
        rec.areaId = 2000;
        rec.date = "23.05.2018";
        rec.size = 29082616;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.dateCode = 180523;
        list.add(rec);

        // The row is added as a whole after all ten records exist, so a partial list is never
        // visible to findAreas.
        areaSetsOctober2023.add(list);
    }

    /**
     * Thirteen records for area1003 to area1015 without checksums. combineIntoB stores this list
     * as areas2020Mar, between set2021Mar and areasOlder in each row.
     */
    private static ArrayList<Area> buildArea2020List() {

        ArrayList<Area> list = new ArrayList<>(13);

        AreaRecord rec = new AreaRecord();
        rec.area = "area1003";
        rec.areaId = 1003;
        rec.date = "16.08.2020";
        rec.size = 155056801;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1004";
        rec.areaId = 1004;
        rec.date = "16.08.2020";
        rec.size = 394706649;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1005";
        rec.areaId = 1005;
        rec.date = "16.08.2020";
        rec.size = 580000839;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1006";
        rec.areaId = 1006;
        rec.date = "16.08.2020";
        rec.size = 573253224;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1007";
        rec.areaId = 1007;
        rec.date = "16.08.2020";
        rec.size = 692515107;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1008";
        rec.areaId = 1008;
        rec.date = "16.08.2020";
        rec.size = 614271125;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1009";
        rec.areaId = 1009;
        rec.date = "16.08.2020";
        rec.size = 607583796;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1010";
        rec.areaId = 1010;
        rec.date = "16.08.2020";
        rec.size = 870372114;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1011";
        rec.areaId = 1011;
        rec.date = "16.08.2020";
        rec.size = 1206327720;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1012";
        rec.areaId = 1012;
        rec.date = "16.08.2020";
        rec.size = 1214724050;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1013";
        rec.areaId = 1013;
        rec.date = "16.08.2020";
        rec.size = 1269078874;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1014";
        rec.areaId = 1014;
        rec.date = "16.08.2020";
        rec.size = 1106901835;
        rec.dateCode = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.area = "area1015";
        rec.areaId = 1015;
        rec.date = "16.08.2020";
        rec.size = 234186001;
        rec.dateCode = 200816;
        list.add(rec);

        return list;
    }

    /**
     * Concatenates the three name lists in a fixed order: search files, then the graph group, then
     * the map areas. Each part builds any catalog it needs on first use, so the first call can
     * take noticeably longer than later ones. Names are not de-duplicated here.
     */
    static public ArrayList<String> collectAllNames(MapFileIndex mapFileIndex) {
        ArrayList<String> nameList = new ArrayList<>();
        // Each helper returns a new list, so appending into nameList leaves the helpers' results
        // untouched.
        nameList.addAll(collectSearchNames(mapFileIndex));
        nameList.addAll(collectGroupNames(mapFileIndex));
        nameList.addAll(collectAreaNames(mapFileIndex));
        return nameList;
    }

    // Collects catalog entries of local files that are superseded by another matching entry
    public static List<GeoUtils.Pair<Area, String>>
    matchAreas(ArrayList<MapFileIndex.MapFileEntry> list) {
        // Collects every scanned file that is not the one to keep: releases superseded by a higher
        // matching version, plus size mismatches anywhere but index 0. Each pair holds the catalog
        // record and the scanned path.
        ArrayList<GeoUtils.Pair<Area, String>> diffs = new ArrayList<GeoUtils.Pair<Area, String>>();
        // Best fully matching release seen so far for each area number, keyed by getHeight. It
        // exists only to decide which pairs become superseded.
        HashMap<Integer, GeoUtils.Pair<Area, String>> byArea = new HashMap<Integer, GeoUtils.Pair<Area, String>>();
        for (MapFileIndex.MapFileEntry spec : list) {
            // findAreas returns an empty list for an unknown base name, so such a file adds
            // nothing to either collection.
            ArrayList<Area> arrayList = findAreas(spec.baseFilename);
            for (int i = 0; i < arrayList.size(); i++) {
                Area area = arrayList.get(i);
                // Only the record whose dateCode equals the file's versionNumber is compared
                // further; every other release in the row is skipped.
                if(area.getVersion() != spec.versionNumber) {
                    continue;
                }
                // A file whose length differs from the expected size by even one byte is taken as
                // not matching; for example a 100-byte file against area1003's 135702531.
                if (area.getOffset() != spec.fileSize) {
                    // Rows list releases highest first, so index 0 is the highest release. A size
                    // mismatch there is passed over without being reported; at any later index the
                    // pair goes into diffs.
                    if (i > 0) {
                        diffs.add(new GeoUtils.Pair<Area, String>(area, spec.path));
                    }
                    continue;
                }
                // Looks up what is already stored for this area number; null means this is the
                // first fully matching file for it.
                GeoUtils.Pair<Area, String> pp = byArea.get(area.getHeight());
                // For distinct versions the outcome does not depend on scan order. With matching
                // files for versions 5 and 7 of one area, if 5 comes first it is stored and then
                // displaced by 7 and reported; if 7 comes first, 5 is reported by the branch
                // below. Either way only version 5 ends up in diffs.
                if (pp == null || pp.first.getVersion() < area.getVersion()) {
                    // put returns the pair it replaced, or null when the area had none, so pp now
                    // holds the displaced lower release.
                    pp = byArea.put(area.getHeight(), new GeoUtils.Pair<Area, String>(area, spec.path));
                    if (pp != null) {
                        diffs.add(pp);
                    }
                } else if (pp.first.getVersion() > area.getVersion()) {
                    diffs.add(new GeoUtils.Pair<Area, String>(area, spec.path));
                }
            }
        }
        // The list holds pairs in the order they were found; nothing is removed or sorted.
        return diffs;
    }
    /**
     * Cache behind getCatalogK; addLargeAreaGroup appends its single row with the one area1900
     * record.
     */
    private static ArrayList<ArrayList<Area>> areaSetsExtra1;
    /**
     * Cache behind getCatalogM; addSearchGroup appends one row of search1600 releases.
     */
    private static ArrayList<ArrayList<Area>> areaSetsExtra2;

    /**
     * Keeps the thirteen-slot layout of the area1003 to area1015 lists so that combineIntoB can
     * read it by index, but only two slots are full records. The rest set only a code, so areaId
     * and dateCode stay 0 and size stays -1, and addIfNonEmpty drops them because -1 is not above
     * 0.
     */
    private static ArrayList<Area>
    buildSetPartial() {
        // Used only as the initial capacity; the thirteen adds below set the actual length.
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        AreaRecord areaRecord = new AreaRecord();
        // Code only: areaId 0, dateCode 0 and size -1 come from the field defaults, so this slot
        // never enters a row.
        areaRecord.area = "area1003";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1004";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1005";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1006";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1007";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1008";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1009";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1010";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1011";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        // This is index 9, the same index findAreas uses for area1012 (1012 - 1003 = 9), so this
        // record joins that area's row.
        areaRecord.area = "area1012";
        areaRecord.areaId = 1012;
        areaRecord.date = "26.04.2023";
        areaRecord.dateCode = 230425;
        areaRecord.size = 1223931865;
        areaRecord.checksum = "6fc1ff9c0c276f91b512b18cb0983225";
        vec.add(areaRecord);

        // Index 10, the slot of area1013; together with the one above these are the only two
        // records of this list that reach a row.
        areaRecord = new AreaRecord();
        areaRecord.area = "area1013";
        areaRecord.areaId = 1013;
        areaRecord.date = "26.04.2023";
        areaRecord.dateCode = 230425;
        areaRecord.size = 1269187827;
        areaRecord.checksum = "ca709b88b4b689b69fc062b4a99a7eb1";
        vec.add(areaRecord);

        // Back to placeholder slots; they exist only so that index 11 and index 12 still line up
        // with area1014 and area1015.
        areaRecord = new AreaRecord();
        areaRecord.area = "area1014";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1015";
        vec.add(areaRecord);

        return vec;
    }

    /**
     * Backs getFieldBaseSets, listFilesM and findAreas for the key search1600. Its one row holds
     * the search1600 releases.
     */
    public static synchronized ArrayList<ArrayList<Area>>
    getCatalogM() {
        // The field is set to an empty list before addSearchGroup runs. A nested call from the
        // same thread, which the reentrant lock allows, therefore sees it non-null and does not
        // fill again. If addSearchGroup throws, the field stays non-null, and later calls return
        // whatever was added without retrying.
        if (areaSetsExtra2 == null) {
            areaSetsExtra2 = new ArrayList<ArrayList<Area>>();
            addSearchGroup();
        }
        // The copy is shallow: the single inner row and its records are shared with the cache, so
        // changing them, setPath included, changes what later callers see.
        return new ArrayList<ArrayList<Area>>(areaSetsExtra2);
    }

    /**
     * Backs getMgrsAreaSets and listFilesK. Its one row holds a single area1900 record.
     */
    public static synchronized ArrayList<ArrayList<Area>>
    getCatalogK() {
        // Same lazy fill as getCatalogM: the field is assigned before addLargeAreaGroup runs, so
        // a throw leaves a non-null cache that is not filled again.
        if (areaSetsExtra1 == null) {
            areaSetsExtra1 = new ArrayList<ArrayList<Area>>();
            addLargeAreaGroup();
        }
        // Returns a new outer list each time; the inner row list is the cached one, not a copy.
        return new ArrayList<ArrayList<Area>>(areaSetsExtra1);
    }

    /**
     * Thirteen records for area1003 to area1015, each with a checksum. combineIntoB reads it as
     * set2023Oct, third in each row after the two lists built by buildRecentAreasOctober and
     * buildRecentAreasJune.
     */
    private static ArrayList<Area>
    buildSet2023Oct() {
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1003";
        areaRecord.areaId = 1003;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 160022009;
        // Every record in this list sets a checksum, so getChecksum returns a non-empty value for
        // all thirteen.
        areaRecord.checksum = "2ff309c5de54d848784b8aa56cec8493";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1004";
        areaRecord.areaId = 1004;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 412227403;
        areaRecord.checksum = "f9a4b0861a39212a7d433d5f5f9a6b51";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1005";
        areaRecord.areaId = 1005;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 589651290;
        areaRecord.checksum = "e8b78c930bf67ad44b98a48776fbd24a";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1006";
        areaRecord.areaId = 1006;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 597135216;
        areaRecord.checksum = "cf2ad0c09a4a576cfcfc0b97aff1d7b1";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1007";
        areaRecord.areaId = 1007;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 714115376;
        areaRecord.checksum = "4cfa908e5b3ee9b714b131de11d1d7fb";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1008";
        areaRecord.areaId = 1008;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 625564964;
        areaRecord.checksum = "ecb2de9a86811567f5176f8f2d251eb7";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1009";
        areaRecord.areaId = 1009;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 612201171;
        areaRecord.checksum = "cb56395f860da9ed9f817b9ee61464da";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1010";
        areaRecord.areaId = 1010;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 879392019;
        areaRecord.checksum = "51e89abd4ec34b01fe5ccb0682e35686";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1011";
        areaRecord.areaId = 1011;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 1222116875;
        areaRecord.checksum = "1e0dae548638ec70553d58c705020d58";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1012";
        areaRecord.areaId = 1012;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 1224712682;
        areaRecord.checksum = "9db48dd95be6da91329170b11480cf19";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1013";
        areaRecord.areaId = 1013;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 1272486968;
        areaRecord.checksum = "633002e9d02975c427c11831a230fd35";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1014";
        areaRecord.areaId = 1014;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 1109584340;
        areaRecord.checksum = "4cd6c389f553feed7533a0880f86a121";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1015";
        areaRecord.areaId = 1015;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 233619974;
        areaRecord.checksum = "eec0dba2e73715bca1cd360792bc8aaf";
        vec.add(areaRecord);

        return vec;
    }

    /**
     * Thirteen records for area1003 to area1015 with checksums. In combineIntoB it follows the
     * optional buildSetPartial entry, so it sits at index 3 in most rows and at index 4 in the
     * rows for area1012 and area1013.
     */
    private static ArrayList<Area>
    buildSet2023Mar() {
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1003";
        areaRecord.areaId = 1003;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 160285800;
        areaRecord.checksum = "ee25a7dba21435c182d529b2a6ea97be";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1004";
        areaRecord.areaId = 1004;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 412900768;
        areaRecord.checksum = "34e0cb899b23b9f02352e991896ee241";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1005";
        areaRecord.areaId = 1005;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 587812055;
        areaRecord.checksum = "a131fd89fc30601684df2b292b61608a";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1006";
        areaRecord.areaId = 1006;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 595764085;
        areaRecord.checksum = "c503966a297247dc96693fe513b0bd55";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1007";
        areaRecord.areaId = 1007;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 714739175;
        areaRecord.checksum = "1ae5e8794ec0a5147dfd891c11f4c5e6";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1008";
        areaRecord.areaId = 1008;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 626876330;
        areaRecord.checksum = "ed7da327143e3e2fde345809ae21649f";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1009";
        areaRecord.areaId = 1009;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 611977710;
        areaRecord.checksum = "08f1c140b7edae3094074527578063c3";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1010";
        areaRecord.areaId = 1010;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 878886732;
        areaRecord.checksum = "d377070e73157c07ead52add9ccd14f0";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1011";
        areaRecord.areaId = 1011;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 1220492490;
        areaRecord.checksum = "aaedf21f77f88e0e2c420ee3860e671d";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1012";
        areaRecord.areaId = 1012;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 1223764059;
        areaRecord.checksum = "3cb3dd2fefe956cd8ffea1b1d59b41d7";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1013";
        areaRecord.areaId = 1013;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 1266654879;
        areaRecord.checksum = "6a0538a4e86910baae48faf8ae91e7aa";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1014";
        areaRecord.areaId = 1014;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 1112219079;
        areaRecord.checksum = "c4007e65b60e5a395e8c297ddc8f2303";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1015";
        areaRecord.areaId = 1015;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 235033622;
        areaRecord.checksum = "0268bcaabd3843956928a3b3ef0b389d";
        vec.add(areaRecord);

        return vec;
    }


    /**
     * Thirteen records without checksums. combineIntoB adds it as set2022Jan, right after
     * set2022Mar, keeping the row in descending dateCode order.
     */
    private static ArrayList<Area>
    buildSet2022Jan() {
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1003";
        areaRecord.areaId = 1003;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 158945867;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1004";
        areaRecord.areaId = 1004;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 399857655;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1005";
        areaRecord.areaId = 1005;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 584853173;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1006";
        areaRecord.areaId = 1006;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 588544580;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1007";
        areaRecord.areaId = 1007;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 703445038;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1008";
        areaRecord.areaId = 1008;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 620454696;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1009";
        areaRecord.areaId = 1009;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 609313014;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1010";
        areaRecord.areaId = 1010;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 875494859;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1011";
        areaRecord.areaId = 1011;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 1213649681;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1012";
        areaRecord.areaId = 1012;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 1219829669;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1013";
        areaRecord.areaId = 1013;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 1270886584;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1014";
        areaRecord.areaId = 1014;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 1109532068;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1015";
        areaRecord.areaId = 1015;
        areaRecord.date = "25.01.2022";
        areaRecord.dateCode = 220125;
        areaRecord.size = 234670692;
        vec.add(areaRecord);

        return vec;
    }

    /**
     * Thirteen records for area1003 to area1015, each with a checksum. combineIntoB adds it as
     * set2022Mar, before set2022Jan.
     */
    private static ArrayList<Area>
    buildSet2022Mar() {
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1003";
        areaRecord.areaId = 1003;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 159720354;
        areaRecord.checksum = "9e279c47aaeef1e90bfe2709757064cf";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1004";
        areaRecord.areaId = 1004;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 400705232;
        areaRecord.checksum = "1cec6fdbbd75b5fb9ec9fd9ceee48cd7";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1005";
        areaRecord.areaId = 1005;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 585843678;
        areaRecord.checksum = "a3d67723c33dfe00b0d599487bc70c24";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1006";
        areaRecord.areaId = 1006;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 589707082;
        areaRecord.checksum = "80c2edd923cd3d365a3f63b207eec8f7";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1007";
        areaRecord.areaId = 1007;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 704407993;
        areaRecord.checksum = "8596803293bcf41e526b193aa12283f5";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1008";
        areaRecord.areaId = 1008;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 621978051;
        areaRecord.checksum = "9527bd5ba48d269a7efc2bfd04300cc0";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1009";
        areaRecord.areaId = 1009;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 609833007;
        areaRecord.checksum = "d1f6af3a733b3bf8998112dcb4619c94";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1010";
        areaRecord.areaId = 1010;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 876781960;
        areaRecord.checksum = "c4aae9b2cfa2ae85b9cbad6d8f25bdbd";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1011";
        areaRecord.areaId = 1011;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 1215433531;
        areaRecord.checksum = "f2763d38faf6c3d89b69df12376305f6";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1012";
        areaRecord.areaId = 1012;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 1220585468;
        areaRecord.checksum = "91f70cf41bc60f2e7191f9350198e3b2";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1013";
        areaRecord.areaId = 1013;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 1271287055;
        areaRecord.checksum = "0a3d116587cfeca4593568d5ba6ca6a3";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1014";
        areaRecord.areaId = 1014;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 1110272652;
        areaRecord.checksum = "b36d9112ce8cfda710f9e62cdcec7848";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1015";
        areaRecord.areaId = 1015;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 234917142;
        areaRecord.checksum = "f8fd9fa1264c7e9c5b336d70273f6905";
        vec.add(areaRecord);

        return vec;
    }


    /**
     * Thirteen records without checksums. combineIntoB adds it as set2021Mar, the last of the four
     * lists grouped together in the middle of each row, before areas2020Mar.
     */
    private static ArrayList<Area>
    buildSet2021Mar() {
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1003";
        areaRecord.areaId = 1003;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 155073057;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1004";
        areaRecord.areaId = 1004;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 397684130;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1005";
        areaRecord.areaId = 1005;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 580998046;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1006";
        areaRecord.areaId = 1006;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 581760976;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1007";
        areaRecord.areaId = 1007;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 696757024;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1008";
        areaRecord.areaId = 1008;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 617626147;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1009";
        areaRecord.areaId = 1009;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 608848947;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1010";
        areaRecord.areaId = 1010;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 872390417;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1011";
        areaRecord.areaId = 1011;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 1209539510;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1012";
        areaRecord.areaId = 1012;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 1217016918;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1013";
        areaRecord.areaId = 1013;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 1270544712;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1014";
        areaRecord.areaId = 1014;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 1108362304;
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1015";
        areaRecord.areaId = 1015;
        areaRecord.date = "16.03.2021";
        areaRecord.dateCode = 210316;
        areaRecord.size = 234411259;
        vec.add(areaRecord);

        return vec;
    }

    private static ArrayList<ArrayList<Area>> cachedAreaSets;
    /**
     * Cache behind getAreaSets1500, filled by buildCombinedRows with thirteen rows for area1503 to
     * area1515; findAreas subtracts 1503 to index it.
     */
    private static ArrayList<ArrayList<Area>> areaSets1500;
    /**
     * Cache behind getReleaseSets, filled by buildCombinedGroups with thirteen rows for area1603
     * to area1615.
     */
    private static ArrayList<ArrayList<Area>> releaseSets;

    /**
     * Thirteen records for area1003 to area1015, each with a checksum. combineIntoB puts this list
     * second in each row, right after buildRecentAreasOctober's list.
     */
    private static ArrayList<Area> buildRecentAreasJune() {

        ArrayList<Area> areaSet = new ArrayList<Area>(13);
        {
            // Each brace block declares its own r, so one record's variable is out of scope before
            // the next one is made and cannot be changed by mistake after it is added.
            AreaRecord r = new AreaRecord();
            r.area = "area1003";
            r.areaId = 1003;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 160011710;

            r.checksum = "77ef9d67dc0213ff2309a515a138a7eb";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1004";
            r.areaId = 1004;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 419019788;

            r.checksum = "292438ea2c61088d08c6c890f85b6827";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1005";
            r.areaId = 1005;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 594397056;

            r.checksum = "3f3a2033a1c6dc516d3c4326142dfafb";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1006";
            r.areaId = 1006;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 599956511;

            r.checksum = "00eae6224f300c2949a93f00c21741a2";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1007";
            r.areaId = 1007;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 729804931;

            r.checksum = "e62fd65eaa4cd86cd5217cad70577934";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1008";
            r.areaId = 1008;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 626251861;

            r.checksum = "28bc3a8e8f3e04c731d9f7dfcb62ae84";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1009";
            r.areaId = 1009;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 613000882;

            r.checksum = "99823c2d1da75933f017e963087787ed";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1010";
            r.areaId = 1010;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 879037800;

            r.checksum = "dd0f20ca9c196992e67ddd1fa7c9902a";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1011";
            r.areaId = 1011;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 1224504344;

            r.checksum = "1e7782b31ea8c582e442f2c343a4ff93";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1012";
            r.areaId = 1012;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 1228821924;

            r.checksum = "24e75a174d5bafed2a58ee65ed9b4c99";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1013";
            r.areaId = 1013;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 1275530547;

            r.checksum = "e30fa73c7c492a94aa0dfcfcb22b205f";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1014";
            r.areaId = 1014;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 1110556603;

            r.checksum = "ce669bd59632fcc5f45785d9af1515bd";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1015";
            r.areaId = 1015;
            r.date = "02.06.2024";
            r.dateCode = 240601;
            r.size = 234800823;

            r.checksum = "9e8381fdf15cd4f64a3e907cfc8cfc74";
            areaSet.add(r);
        }
        return areaSet;
    }

    /**
     * Builds the thirteen rows for area1603 to area1615 on the first call through
     * buildCombinedGroups. findAreas uses it with a rebase of 1603, and getFieldAreaSets and
     * getCatalogQ return it unchanged.
     */
    public static synchronized ArrayList<ArrayList<Area>> getReleaseSets() {

        if(releaseSets == null) {
            releaseSets = new ArrayList<ArrayList<Area>>();
            buildCombinedGroups();
        }

        // Shallow copy: callers may reorder or trim the outer list freely, but the rows and
        // records are the cached objects.
        return new ArrayList<ArrayList<Area>>(releaseSets);
    }

    /**
     * Thirteen records for area1003 to area1015 with checksums and the highest dateCode of that
     * family. combineIntoB takes this list's size as its loop bound and puts its entries at index
     * 0 of every row.
     */
    private static ArrayList<Area> buildRecentAreasOctober() {

        ArrayList<Area> areaSet = new ArrayList<Area>(13);
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1003";
            r.areaId = 1003;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 160012234;

            r.checksum = "01823ec24bc468fea2594ae827f505e3";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1004";
            r.areaId = 1004;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 419994312;

            r.checksum = "dbbcd0b539daeacaa14e3884f20d2e11";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1005";
            r.areaId = 1005;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 595434011;

            r.checksum = "a9b9b13613c0c26f75fefafec9665634";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1006";
            r.areaId = 1006;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 604142173;

            r.checksum = "ec5608b050a877e82c47b4bb8b9a968b";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1007";
            r.areaId = 1007;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 730536707;

            r.checksum = "c7a0f46bdb9c1f85ad5fcdc3bd1371a8";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1008";
            r.areaId = 1008;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 626294094;

            r.checksum = "4d91c2a90f2811c1d8fa56d6f5bbb35b";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1009";
            r.areaId = 1009;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 613819206;

            r.checksum = "551a464299952408aa0c9ae689f2fba0";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1010";
            r.areaId = 1010;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 879122106;

            r.checksum = "cc33e1fa53f95d5022fbc49a85d5939b";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1011";
            r.areaId = 1011;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 1226794826;

            r.checksum = "04de937735b3cf8a1af660e904bfac9a";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1012";
            r.areaId = 1012;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 1229855075;

            r.checksum = "725f529019f996efa911fc5510f4446f";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1013";
            r.areaId = 1013;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 1275175027;

            r.checksum = "09763c8e3ff73a4a377c42c8ae796af4";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1014";
            r.areaId = 1014;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 1110218295;

            r.checksum = "dc255d53448171cc9e7a60ed701df4fb";
            areaSet.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area1015";
            r.areaId = 1015;
            r.date = "17.10.2024";
            r.dateCode = 241016;
            r.size = 234820752;

            r.checksum = "5614f8ca0dcd9c5850455f59b092ae89";
            areaSet.add(r);
        }
        return areaSet;
    }

    // Resolves "areaNNNN", "searchNNNN" and "graphNNN" keys to their area list
    public static ArrayList<Area> findAreas(String key) {

        // This initial empty list is only a placeholder; each branch below replaces it with a
        // catalog before indexing into it.
        ArrayList<ArrayList<Area>> areaLists = new ArrayList<ArrayList<Area>>();

        try {
            // The prefixes are tested in this order and are case-sensitive, so Area1005 or a key
            // with a leading space falls through to the empty list. A null key is not caught:
            // startsWith on null throws NullPointerException.
            if(key.startsWith("area")) {
                // substring(4) drops the area prefix, so area1005 yields 1005. Integer.parseInt
                // also accepts a leading plus sign or zeros, so area01005 resolves to the same row
                // as area1005.
                int areaNo = Integer.parseInt(key.substring(4));

                // Both bounds are exclusive, so area1000 and area1100 skip this range. A valid
                // number without a row, such as area1001 (index -2), throws
                // IndexOutOfBoundsException, which the catch below turns into the empty list.
                if(areaNo > 1000 && areaNo < 1100) {
                    // The returned row is the cached inner list itself, since the getter's copy is
                    // shallow; a caller that edits it edits the catalog.
                    areaLists = getAreaGroupsTwo();

                    int rebase = 1003;
                    // The index is the area number minus the first number of its range, so
                    // "area1005" selects entry 2 and "area1003" entry 0. A number with no row in
                    // the list fetched above, such as "area1050", yields the empty list below.
                    return areaLists.get(areaNo - rebase);
                }
                // For example area1510 gives 1510 - 1503 = 7, the eighth of the thirteen rows.
                if(areaNo > 1500 && areaNo < 1600) {
                    areaLists = getAreaSets1500();

                    int rebase = 1503;
                    return areaLists.get(areaNo - rebase);
                }
                // area1615 gives 12, the last of thirteen rows; area1616 gives 13, which is past
                // the end and ends in the empty list.
                if(areaNo > 1600 && areaNo < 1700) {
                    areaLists = getReleaseSets();

                    int rebase = 1603;
                    return areaLists.get(areaNo - rebase);
                }
                // The rows start at area2004, so area2001 to area2003 give negative indexes and
                // resolve to the empty list.
                if(areaNo > 2000 && areaNo < 2100) {
                    areaLists = getCatalog();

                    int rebase = 2004;
                    return areaLists.get(areaNo - rebase);
                }
                // area3001 maps to row 0 and area3017 to row 16, the last of seventeen.
                if(areaNo > 3000 && areaNo < 3100) {
                    areaLists = getAreaGroupsFour();

                    int rebase = 3001;
                    return areaLists.get(areaNo - rebase);
                }
                // The three single-area families match one exact number each, and their catalogs
                // hold exactly one row, so the index is always 0.
                if(areaNo == 1200) {
                    areaLists = getArea1200Maps();

                    int rebase = 1200;
                    return areaLists.get(areaNo - rebase);
                }
                if(areaNo == 2200) {
                    areaLists = getAllReleases();

                    int rebase = 2200;
                    return areaLists.get(areaNo - rebase);
                }
                if(areaNo == 3200) {
                    areaLists = getArea3200Maps();

                    int rebase = 3200;
                    return areaLists.get(areaNo - rebase);
                }
            } else if(key.startsWith("search")) {

                // substring(6) strips the search prefix; each supported number selects a catalog
                // whose only row is returned.
                int areaNo = Integer.parseInt(key.substring(6));

                // Each search catalog holds a single row, so get(0) returns all releases of that
                // search file, highest dateCode first.
                if(areaNo == 1000) {
                    return getAreaSets2022().get(0);
                }
                if(areaNo == 1500) {
                    return getCatalogT().get(0);
                }
                if(areaNo == 1600) {
                    return getCatalogM().get(0);
                }
                if(areaNo == 2000) {
                    return getAreaSets2023Oct().get(0);
                }                    
                if(areaNo == 3000) {
                    return getAreaSets2023Mar().get(0);
                }
            } else if(key.startsWith("graph")) {

                // substring(5) strips the graph prefix; only graph200 is recognised.
                int areaNo = Integer.parseInt(key.substring(5));

                if(areaNo == 200) {
                    return getAltReleases().get(0);
                }
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            // a key without a valid number, or without a row for its number, yields the empty
            // list below
        }

        // A new empty list on every miss, so a caller may add to it without touching any cache.
        return new ArrayList<Area>();
    }

    /**
     * Seventeen records for area3001 to area3017 with the lowest dateCode of that family and no
     * checksums. combineIntoD adds this list last in each row.
     */
    private static ArrayList<Area> buildGroupFourNinthSet() {
        ArrayList<Area> areaSet2 = new ArrayList<Area>(17);
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3001";
            r.areaId = 3001;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            // area3001 and area3017 are well under one 16 MB block. For such files checkFileSize
            // can only report -1 for empty, -2 for complete or -3: a partial 100000-byte file of
            // area3001 is not a multiple of 16777216 and gives -3.
            r.size = 135543;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3002";
            r.areaId = 3002;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 205586194;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3003";
            r.areaId = 3003;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 583053558;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3004";
            r.areaId = 3004;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 617243218;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3005";
            r.areaId = 3005;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 414931866;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3006";
            r.areaId = 3006;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 221027539;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3007";
            r.areaId = 3007;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 289779595;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3008";
            r.areaId = 3008;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 266025157;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3009";
            r.areaId = 3009;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 395731658;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3010";
            r.areaId = 3010;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 481925028;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3011";
            r.areaId = 3011;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 811237838;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3012";
            r.areaId = 3012;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 822109414;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3013";
            r.areaId = 3013;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 1002698817;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3014";
            r.areaId = 3014;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 1083488219;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3015";
            r.areaId = 3015;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 959378393;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3016";
            r.areaId = 3016;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 316760582;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3017";
            r.areaId = 3017;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 91220;
            areaSet2.add(r);
        }
        return areaSet2;
    }

    /**
     * Builds the thirteen rows for area1503 to area1515 on the first call via buildCombinedRows.
     * findAreas uses a rebase of 1503, and getPropertyAreaSets and getCatalogF0 return the same
     * rows.
     */
    public static synchronized ArrayList<ArrayList<Area>> getAreaSets1500() {

        if(areaSets1500 == null) {
            areaSets1500 = new ArrayList<ArrayList<Area>>();
            buildCombinedRows();
        }

        return new ArrayList<ArrayList<Area>>(areaSets1500);
    }

    /**
     * Seventeen records for area3001 to area3017; combineIntoD places this list eighth in each
     * row, between the seventh and ninth sets.
     */
    private static ArrayList<Area> buildGroupFourEighthSet() {
        // This holds the same seventeen areas as buildGroupFourNinthSet with different sizes. No
        // checksum is assigned here either.
        ArrayList<Area> areaSet2 = new ArrayList<Area>(17);
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3001";
            r.areaId = 3001;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 135679;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3002";
            r.areaId = 3002;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 205821247;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3003";
            r.areaId = 3003;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 583354411;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3004";
            r.areaId = 3004;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 621777509;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3005";
            r.areaId = 3005;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 417091399;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3006";
            r.areaId = 3006;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 221366260;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3007";
            r.areaId = 3007;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 292110672;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3008";
            r.areaId = 3008;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 280399468;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3009";
            r.areaId = 3009;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 397029173;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3010";
            r.areaId = 3010;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 485684007;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3011";
            r.areaId = 3011;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 821309591;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3012";
            r.areaId = 3012;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 833100437;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3013";
            r.areaId = 3013;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 1004212302;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3014";
            r.areaId = 3014;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 1086686544;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3015";
            r.areaId = 3015;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 961346038;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3016";
            r.areaId = 3016;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 317125833;
            areaSet2.add(r);
        }
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3017";
            r.areaId = 3017;
            r.date = "07.06.2019";
            r.dateCode = 190607;
            r.size = 91355;
            areaSet2.add(r);
        }
        return areaSet2;
    }
    /**
     * Cache behind getCatalogT; buildSearchGroup appends one row of search1500 releases to it.
     */
    private static ArrayList<ArrayList<Area>> altReleases;

    /**
     * Seventeen records for area3001 to area3017 without checksums; combineIntoD adds them seventh
     * in each row.
     */
    private static ArrayList<Area> buildGroupFourSeventhSet() {
        ArrayList<Area> areas = new ArrayList<>(17);
        // One variable is reused for every record; each assignment of a new AreaRecord leaves the
        // previous object in the list untouched.
        AreaRecord ar = new AreaRecord();
        ar.area = "area3001";
        ar.areaId = 3001;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 133566;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3002";
        ar.areaId = 3002;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 206893172;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3003";
        ar.areaId = 3003;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 586784408;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3004";
        ar.areaId = 3004;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 636027253;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3005";
        ar.areaId = 3005;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 428624137;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3006";
        ar.areaId = 3006;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 223080751;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3007";
        ar.areaId = 3007;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 293749225;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3008";
        ar.areaId = 3008;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 290430780;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3009";
        ar.areaId = 3009;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 422831814;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3010";
        ar.areaId = 3010;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 490662546;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3011";
        ar.areaId = 3011;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 827112251;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3012";
        ar.areaId = 3012;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 846139161;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3013";
        ar.areaId = 3013;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 1016359877;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3014";
        ar.areaId = 3014;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 1095328191;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3015";
        ar.areaId = 3015;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 971956364;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3016";
        ar.areaId = 3016;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 320232960;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3017";
        ar.areaId = 3017;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 92642;
        areas.add(ar);
        return areas;
    }

    /**
     * Seventeen records for area3001 to area3017; combineIntoD adds them sixth in each row.
     */
    private static ArrayList<Area> buildGroupFourSixthSet() {
        // The capacity of 13 is smaller than the seventeen records added, which only costs one
        // internal resize.
        ArrayList<Area> areas = new ArrayList<>(13);
        AreaRecord ar = new AreaRecord();
        ar.area = "area3001";
        ar.areaId = 3001;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 140901;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3002";
        ar.areaId = 3002;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 207339059;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3003";
        ar.areaId = 3003;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 588066301;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3004";
        ar.areaId = 3004;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 636807385;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3005";
        ar.areaId = 3005;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 428834810;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3006";
        ar.areaId = 3006;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 223269102;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3007";
        ar.areaId = 3007;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 293855874;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3008";
        ar.areaId = 3008;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 290740529;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3009";
        ar.areaId = 3009;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 427295307;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3010";
        ar.areaId = 3010;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 525593547;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3011";
        ar.areaId = 3011;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 829662645;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3012";
        ar.areaId = 3012;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 878702590;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3013";
        ar.areaId = 3013;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 1017751726;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3014";
        ar.areaId = 3014;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 1097268630;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3015";
        ar.areaId = 3015;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 977008173;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3016";
        ar.areaId = 3016;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 324088611;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3017";
        ar.areaId = 3017;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 99921;
        areas.add(ar);

        return areas;
    }

    /**
     * Seventeen records for area3001 to area3017 without checksums; combineIntoD adds them fifth
     * in each row.
     */
    private static ArrayList<Area> buildGroupFourFifthSet() {
        ArrayList<Area> areas = new ArrayList<>(17);
        AreaRecord ar = new AreaRecord();
        ar.area = "area3001";
        ar.areaId = 3001;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 141288;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3002";
        ar.areaId = 3002;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 207374019;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3003";
        ar.areaId = 3003;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 591097441;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3004";
        ar.areaId = 3004;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 646433801;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3005";
        ar.areaId = 3005;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 433556818;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3006";
        ar.areaId = 3006;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 224923238;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3007";
        ar.areaId = 3007;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 294473550;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3008";
        ar.areaId = 3008;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 290872530;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3009";
        ar.areaId = 3009;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 427413295;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3010";
        ar.areaId = 3010;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 528152017;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3011";
        ar.areaId = 3011;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 837099377;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3012";
        ar.areaId = 3012;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 894211446;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3013";
        ar.areaId = 3013;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 1056128826;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3014";
        ar.areaId = 3014;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 1133698116;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3015";
        ar.areaId = 3015;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 1014815110;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3016";
        ar.areaId = 3016;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 324865573;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3017";
        ar.areaId = 3017;
        ar.date = "16.03.2021";
        ar.dateCode = 210316;
        ar.size = 100315;
        areas.add(ar);
        return areas;
    }

    /**
     * Seventeen records for area3001 to area3017 without checksums; combineIntoD adds them fourth
     * in each row.
     */
    private static ArrayList<Area> buildGroupFourFourthSet() {
        ArrayList<Area> areas = new ArrayList<>(17);
        AreaRecord ar = new AreaRecord();
        ar.area = "area3001";
        ar.areaId = 3001;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 141367;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3002";
        ar.areaId = 3002;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 214065462;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3003";
        ar.areaId = 3003;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 600389322;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3004";
        ar.areaId = 3004;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 668687380;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3005";
        ar.areaId = 3005;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 442620116;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3006";
        ar.areaId = 3006;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 226736999;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3007";
        ar.areaId = 3007;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 297964269;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3008";
        ar.areaId = 3008;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 293208347;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3009";
        ar.areaId = 3009;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 431252480;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3010";
        ar.areaId = 3010;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 545681604;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3011";
        ar.areaId = 3011;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 860347536;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3012";
        ar.areaId = 3012;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 909856972;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3013";
        ar.areaId = 3013;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 1105724343;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3014";
        ar.areaId = 3014;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 1184204037;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3015";
        ar.areaId = 3015;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 1059376939;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3016";
        ar.areaId = 3016;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 343071108;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3017";
        ar.areaId = 3017;
        ar.date = "25.01.2022";
        ar.dateCode = 220125;
        ar.size = 100394;
        areas.add(ar);
        return areas;
    }

    /**
     * Builds the search1500 row on the first call through buildSearchGroup. findAreas returns that
     * row for the key search1500, and getPropertyBaseSets and listFilesT use the same catalog.
     */
    public static synchronized ArrayList<ArrayList<Area>> getCatalogT() {
        if(altReleases == null) {
            altReleases = new ArrayList<>();
            buildSearchGroup();
        }
        return new ArrayList<>(altReleases);
    }

    /**
     * Seventeen records for area3001 to area3017 without checksums; combineIntoD adds them third
     * in each row.
     */
    private static ArrayList<Area> buildGroupFourThirdSet() {
        ArrayList<Area> areas = new ArrayList<>(17);
        AreaRecord ar = new AreaRecord();
        ar.area = "area3001";
        ar.areaId = 3001;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 141397;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3002";
        ar.areaId = 3002;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 214354035;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3003";
        ar.areaId = 3003;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 603091763;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3004";
        ar.areaId = 3004;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 672244546;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3005";
        ar.areaId = 3005;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 443820344;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3006";
        ar.areaId = 3006;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 228340762;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3007";
        ar.areaId = 3007;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 298578755;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3008";
        ar.areaId = 3008;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 293889494;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3009";
        ar.areaId = 3009;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 431897777;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3010";
        ar.areaId = 3010;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 547745876;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3011";
        ar.areaId = 3011;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 862580734;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3012";
        ar.areaId = 3012;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 913066385;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3013";
        ar.areaId = 3013;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 1110296061;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3014";
        ar.areaId = 3014;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 1194954497;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3015";
        ar.areaId = 3015;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 1076631690;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3016";
        ar.areaId = 3016;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 344337342;
        areas.add(ar);
        ar = new AreaRecord();
        ar.area = "area3017";
        ar.areaId = 3017;
        ar.date = "10.03.2022";
        ar.dateCode = 220310;
        ar.size = 100418;
        areas.add(ar);
        return areas;
    }

    /**
     * Builds the graph200 row on the first call through buildGraphGroup. findAreas returns that
     * row for the key graph200, and listFilesV scans it.
     */
    public static synchronized ArrayList<ArrayList<Area>> getAltReleases() {
        if(areaGroupsOne == null) {
            areaGroupsOne = new ArrayList<>();
            buildGraphGroup();
        }
        return new ArrayList<>(areaGroupsOne);
    }
	/**
	 * Cache behind getArea1200Maps; addArea1200Maps appends its one row of area1200 releases.
	 */
	private static ArrayList<ArrayList<Area>> area1200Maps;
	/**
	 * Cache behind getArea3200Maps; addArea3200Maps appends its one row of area3200 releases.
	 */
	private static ArrayList<ArrayList<Area>> area3200Maps;

	/**
	 * Seventeen records for area3001 to area3017, each with a checksum; combineIntoD adds them
	 * second in each row, after buildGroupFourFirstSet.
	 */
	private static ArrayList<Area> buildGroupFourSecondSet(){
		ArrayList<Area> releases = new ArrayList<>(17);
		// Declared once and reassigned before each record, so every add stores a different object.
		AreaRecord entry;

		entry = new AreaRecord();
		entry.area = "area3001";
		entry.areaId = 3001;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 141472L;
		entry.checksum = "7ab8737f49e1c77ec2bfc8f0d3e0854d";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3002";
		entry.areaId = 3002;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 214959274L;
		entry.checksum =  "6a03d95df068d4aadd3f530ac1725046";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3003";
		entry.areaId = 3003;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 604313102L;
		entry.checksum = "33789482a82d57be6133a21f7db0f779";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3004";
		entry.areaId = 3004;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 673131166L;
		entry.checksum = "909c1ea868f2d1599ea69e6cb182fa50";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3005";
		entry.areaId = 3005;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 442328427L;
		entry.checksum = "8b80fab79dce8b3d2ecee3efc3509251";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3006";
		entry.areaId = 3006;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 228333395L;
		entry.checksum = "f5f267c60994099581ab8fa7490b476b";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3007";
		entry.areaId = 3007;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 298637647L;
		entry.checksum = "a49a83bdf8f1381300b87ca525320dd8";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3008";
		entry.areaId = 3008;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 294243298L;
		entry.checksum = "1bacd95e6e79a9abe250bc4df7aa086d";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3009";
		entry.areaId = 3009;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 432219240L;
		entry.checksum =  "4cbf6ca6de8acb783226977d4e0841f6";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3010";
		entry.areaId = 3010;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 551090630L;
		entry.checksum = "1615cafd9a84c4be06f8b902ae947a90";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3011";
		entry.areaId = 3011;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 858032950L;
		entry.checksum =  "e584ca6f8957bf4870e8c66ec7c5b7b3";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3012";
		entry.areaId = 3012;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 904379249L;
		entry.checksum = "710e7e76514d9dac8db9f28cff3c7104";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3013";
		entry.areaId = 3013;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 1086320841L;
		entry.checksum = "3ec9a9c070c6b5270234f2fe52c23945";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3014";
		entry.areaId = 3014;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 1166414053L;
		entry.checksum = "012d2f5d5a4957a960550974eba899d6";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3015";
		entry.areaId = 3015;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 1045137464L;
		entry.checksum = "cfa558cd93ed92db3f1ac5fd40cb1e6f";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3016";
		entry.areaId = 3016;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 345259366L;
		entry.checksum =  "968f7aa7b91c39cc3f5e1bc8a6ac4061";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3017";
		entry.areaId = 3017;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 100492L;
		entry.checksum = "ac1a329b18d546cc70cf9e42da76e756";
		releases.add(entry);

		return releases;
	}

	/**
	 * Seventeen records for area3001 to area3017 with checksums and the highest dateCode of the
	 * family. combineIntoD uses this list's size as its loop bound and puts its entries first.
	 */
	private static ArrayList<Area> buildGroupFourFirstSet(){
		ArrayList<Area> releases = new ArrayList<>(17);
		AreaRecord entry;

		entry = new AreaRecord();
		entry.area = "area3001";
		entry.areaId = 3001;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 141494L;
		entry.checksum = "7515b592a64b11b5fcbb0255117935ed";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3002";
		entry.areaId = 3002;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 214382926L;
		entry.checksum =  "dea7676bc0671f82a995aba879150cc5";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3003";
		entry.areaId = 3003;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 603248627L;
		entry.checksum = "3135c781374c4b707788a12ceece5aad";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3004";
		entry.areaId = 3004;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 672392043L;
		entry.checksum = "f9219cedf71216fbb25d9c0c1e01e547";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3005";
		entry.areaId = 3005;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 442345821L;
		entry.checksum = "6ed755812867765259ddff4c56901f56";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3006";
		entry.areaId = 3006;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 228323136L;
		entry.checksum = "2d17a9c949c99f3285f9103328db2daf";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3007";
		entry.areaId = 3007;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 298612354L;
		entry.checksum = "d4ff2739105477537e2d1962a5a7a4a1";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3008";
		entry.areaId = 3008;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 293979820L;
		entry.checksum = "379b55c77d1a11f69c310c4a05d4b9f3";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3009";
		entry.areaId = 3009;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 432092834L;
		entry.checksum =  "7c9f2ec7a6f4a3f096abe3b3df491f37";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3010";
		entry.areaId = 3010;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 551135905L;
		entry.checksum = "a18e077f371a0e15bf2f8360702c1547";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3011";
		entry.areaId = 3011;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 858028511L;
		entry.checksum =  "5cf8aea38bc8d0f5483cb7af1ca0c4aa";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3012";
		entry.areaId = 3012;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 904351311L;
		entry.checksum = "74f4ffc6ce5ba595171fb3ac4ffdcc4f";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3013";
		entry.areaId = 3013;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 1086379488L;
		entry.checksum = "29020093666ddf5c7e394ede23fb3352";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3014";
		entry.areaId = 3014;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 1166418050L;
		entry.checksum = "5e0483f87c9318f4a9d19e9edb0ee2a4";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3015";
		entry.areaId = 3015;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 1045246686L;
		entry.checksum = "a0f79d7b8967ae178eb0a96f6a8f55f7";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3016";
		entry.areaId = 3016;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 345313810L;
		entry.checksum =  "232ccf44c6fc17e2588613f084a45d91";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3017";
		entry.areaId = 3017;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 100521L;
		entry.checksum = "a8a6ec67bf5876c4630ffd72f14a3151";
		releases.add(entry);

		return releases;
	}
	
	/**
	 * Seventeen records for area2004 to area2020 with the lowest dateCode of that family and no
	 * checksums. combineIntoC adds this list last, at index 10 of each row.
	 */
	private static ArrayList<Area> buildNov2017Release(){
		ArrayList<Area> releases = new ArrayList<>(17);
		AreaRecord entry;
		
		entry = new AreaRecord();
		entry.area = "area2004";
		entry.areaId = 2004;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 5852806L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2005";
		entry.areaId = 2005;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 106258800L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2006";
		entry.areaId = 2006;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 205055240L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2007";
		entry.areaId = 2007;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 241675113L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2008";
		entry.areaId = 2008;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 339696205L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2009";
		entry.areaId = 2009;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 273735343L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2010";
		entry.areaId = 2010;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 359736250L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2011";
		entry.areaId = 2011;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 351562214L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2012";
		entry.areaId = 2012;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 290704666L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2013";
		entry.areaId = 2013;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 294984028L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2014";
		entry.areaId = 2014;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 345695055L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2015";
		entry.areaId = 2015;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 515149111L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2016";
		entry.areaId = 2016;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 503076253L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2017";
		entry.areaId = 2017;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 483587074L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2018";
		entry.areaId = 2018;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 349923946L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2019";
		entry.areaId = 2019;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 220502974L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2020";
		entry.areaId = 2020;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 37119012L;
		releases.add(entry);

		return releases;
	}
		
	// Adds the area only when it has a positive offset
	private static void addIfNonEmpty(ArrayList<Area> areasList, Area area)
	{
		// Zero also counts as empty, so an area whose size is 0 is dropped just like the default
		// -1; only a size of at least one byte is kept.
		if (area.getOffset() > 0L){
			areasList.add(area);				
		}
	}
	

	/**
	 * Builds the area1200 row on the first call. findAreas reads it at index 0, and getSeaAreaSets
	 * and getCatalogZ return the same catalog.
	 */
	public static synchronized ArrayList<ArrayList<Area>> getArea1200Maps(){
		
		if(area1200Maps == null){
			area1200Maps = new ArrayList<ArrayList<AreaCatalog.Area>>();
			addArea1200Maps();
		}
		
		// The copy holds the same inner row object, so only changes to the outer list stay private
		// to the caller.
		ArrayList<ArrayList<Area>> result = new ArrayList<ArrayList<Area>>(area1200Maps);
		return result;
	}
	
	/**
	 * Builds the area3200 row on the first call; findAreas reads it at index 0, and
	 * getSeaNorwayAreaSets and getCatalogG0 return the same catalog.
	 */
	public static synchronized ArrayList<ArrayList<Area>> getArea3200Maps()
	{
		if (area3200Maps == null){
			area3200Maps = new ArrayList<ArrayList<AreaCatalog.Area>>();
			addArea3200Maps();
		}
		
		ArrayList<ArrayList<Area>> result = new ArrayList<ArrayList<Area>>(area3200Maps);
		return result;
	}
	
	/**
	 * Seventeen records for area2004 to area2020 without checksums; combineIntoC adds this list
	 * tenth in each row, just before the buildNov2017Release list.
	 */
	private static ArrayList<Area> buildMay2018Release(){
		ArrayList<Area> releases = new ArrayList<>(17);
		AreaRecord entry;
		
		entry = new AreaRecord();
		entry.area = "area2004";
		entry.areaId = 2004;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 5835860L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2005";
		entry.areaId = 2005;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 106251320L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2006";
		entry.areaId = 2006;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 205040648L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2007";
		entry.areaId = 2007;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 241690315L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2008";
		entry.areaId = 2008;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 339848545L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2009";
		entry.areaId = 2009;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 273803611L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2010";
		entry.areaId = 2010;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 359813880L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2011";
		entry.areaId = 2011;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 351642318L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2012";
		entry.areaId = 2012;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 290789178L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2013";
		entry.areaId = 2013;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 295160472L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2014";
		entry.areaId = 2014;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 345856309L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2015";
		entry.areaId = 2015;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 515578537L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2016";
		entry.areaId = 2016;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 503364561L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2017";
		entry.areaId = 2017;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 483907808L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2018";
		entry.areaId = 2018;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 349958162L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2019";
		entry.areaId = 2019;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 220804498L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2020";
		entry.areaId = 2020;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 37119272L;
		releases.add(entry);

		return releases;
	}
    private static ArrayList<ArrayList<Area>> areaGroupsFirst;
    private static ArrayList<ArrayList<Area>> areaGroupsSecond;
    private static ArrayList<ArrayList<Area>> areaGroupsThird;
    private static ArrayList<ArrayList<Area>> areaGroupsFourth;


    /**
     * Seventeen records for area2004 to area2020; combineIntoC adds them ninth in each row.
     */
    private static ArrayList<Area> buildFeb2019Release() {
        ArrayList<Area> list = new ArrayList<>(17);

        AreaRecord ar = new AreaRecord();
        ar.area = "area2004";
        ar.areaId = 2004;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 5888228;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2005";
        ar.areaId = 2005;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 107318607;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2006";
        ar.areaId = 2006;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 208098901;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2007";
        ar.areaId = 2007;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 243228417;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2008";
        ar.areaId = 2008;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 342175036;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2009";
        ar.areaId = 2009;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 275272486;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2010";
        ar.areaId = 2010;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 362524174;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2011";
        ar.areaId = 2011;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 354295586;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2012";
        ar.areaId = 2012;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 291419231;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2013";
        ar.areaId = 2013;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 296860087;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2014";
        ar.areaId = 2014;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 347948867;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2015";
        ar.areaId = 2015;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 517502522;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2016";
        ar.areaId = 2016;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 504193586;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2017";
        ar.areaId = 2017;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 486144992;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2018";
        ar.areaId = 2018;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 352231364;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2019";
        ar.areaId = 2019;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 216585599;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2020";
        ar.areaId = 2020;
        ar.date = "19.02.2019";
        ar.dateCode = 190219;
        ar.size = 34282035;
        list.add(ar);

        return list;
    }

    /**
     * @param area - area record witch info about area
     * @param path - full path to folder with file
     * @return the result of {@link #checkFileSize(Area, String)} for the area's file:
     * -1 in case file does not exist or empty, -2 if file size reaches the expected size,
     * -3 if bigger than expected or not a multiple of 16 MB,
     * otherwise the count of 16 MB blocks
     */
    public static int checkSheetFile(Area area, String path) {
        // The path is joined by plain string concatenation, so it must already end with a
        // separator. With path /data/maps/ and an area1005 record whose dateCode is 7, the file
        // checked is /data/maps/area1005_7.bin.
        return checkFileSize(area, path + area.getDate());
    }

    /**
     * @return a copy of the list of released area sets
     */
    public synchronized static ArrayList<ArrayList<Area>> getAllReleases() {
        // Assigned before createArea2200Set runs because that method appends to this field; with
        // the field null the append would throw.
        if(allReleases == null) {
            allReleases = new ArrayList<>();
            createArea2200Set();
        }

        return new ArrayList<>(allReleases);
    }

    /**
     * Seventeen records for area2004 to area2020; combineIntoC adds them eighth in each row.
     */
    private static ArrayList<Area> buildJune2019Release() {
        ArrayList<Area> list = new ArrayList<>(17);

        AreaRecord ar = new AreaRecord();
        ar.area = "area2004";
        ar.areaId = 2004;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 5888418;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2005";
        ar.areaId = 2005;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 107311370;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2006";
        ar.areaId = 2006;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 208104249;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2007";
        ar.areaId = 2007;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 243274769;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2008";
        ar.areaId = 2008;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 342368975;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2009";
        ar.areaId = 2009;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 275309913;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2010";
        ar.areaId = 2010;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 362654966;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2011";
        ar.areaId = 2011;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 354435638;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2012";
        ar.areaId = 2012;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 291534322;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2013";
        ar.areaId = 2013;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 296944211;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2014";
        ar.areaId = 2014;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 348021599;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2015";
        ar.areaId = 2015;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 518097917;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2016";
        ar.areaId = 2016;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 504753143;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2017";
        ar.areaId = 2017;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 487009374;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2018";
        ar.areaId = 2018;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 350175592;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2019";
        ar.areaId = 2019;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 219502472;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2020";
        ar.areaId = 2020;
        ar.date = "01.06.2019";
        ar.dateCode = 190601;
        ar.size = 34475763;
        list.add(ar);

        return list;
    }

    /**
     * Checks file size against the expected size and 16 MB block alignment
     * @param area - area data with all necessary info
     * @param fullPath - full path with area file
     * @return -1 - file does not exitst or is empty
     *         -2 - file size reaches the expected size
     *         -3 file is too big or not a multiple of 16 MB (can be corrupted)
     *         any positive numbers - count of 16 MB blocks inside file
     */
    public static int checkFileSize(Area area, String fullPath) {
        // No stream is opened; only the length is read, so this never holds a file handle.
        File file = new File(fullPath);
        // File.length returns 0 for a missing file as well as an empty one, which is why both
        // cases share the -1 result.
        long fileSize = file.length();

        // The checks run in order. Larger than expected gives -3; after that, greater or equal can
        // only mean an exact match, giving -2. Then 4096 * 4096 = 16777216, which fits in an int.
        // With area1011's expected 1045195255, a 1040187392-byte file is 62 × 16777216 and returns
        // 62, a 1040187393-byte file gives -3, and a 1045195255-byte file gives -2.
        if(fileSize == 0) return -1;
        else if (fileSize > area.getOffset()) return -3;
        else if(fileSize >= area.getOffset()) return -2;
        else if(fileSize % (4096 * 4096) != 0) return -3;
        else return (int)(fileSize / (4096 * 4096));  //16 MB blocks
    }

    /**
     * Seventeen records for area2004 to area2020; combineIntoC adds them seventh in each row.
     */
    private static ArrayList<Area> buildNov2019Release() {
        ArrayList<Area> list = new ArrayList<>(17);

        AreaRecord ar = new AreaRecord();
        ar.area = "area2004";
        ar.areaId = 2004;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 6025468;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2005";
        ar.areaId = 2005;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 109699996;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2006";
        ar.areaId = 2006;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 212329077;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2007";
        ar.areaId = 2007;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 248135987;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2008";
        ar.areaId = 2008;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 347869597;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2009";
        ar.areaId = 2009;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 280041221;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2010";
        ar.areaId = 2010;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 368140098;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2011";
        ar.areaId = 2011;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 359539606;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2012";
        ar.areaId = 2012;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 295885584;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2013";
        ar.areaId = 2013;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 300603689;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2014";
        ar.areaId = 2014;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 352318565;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2015";
        ar.areaId = 2015;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 524472685;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2016";
        ar.areaId = 2016;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 509572921;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2017";
        ar.areaId = 2017;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 491904384;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2018";
        ar.areaId = 2018;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 356877388;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2019";
        ar.areaId = 2019;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 222481512;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2020";
        ar.areaId = 2020;
        ar.date = "25.11.2019";
        ar.dateCode = 191125;
        ar.size = 34807537;
        list.add(ar);

        return list;
    }

    /**
     * Returns two URLs for one release file, a primary and a backup, each with the same path. The
     * formatZoom number becomes the file extension.
     */
    public static List<String> buildTileUrls(Area area, int formatZoom) {
        ArrayList<String> tiles = new ArrayList<>();

        // Compared with ==, which is correct for enum constants and also means a null projection
        // matches neither branch instead of throwing.
        if(area.getProjection() == Area.Projection.Vector) {
            String serverRootA = "https://maps.tileserver.example";
            String serverRootL = "https://livemaps.tileserver.example";
            // When getChecksum2 is null a fixed segment is used; otherwise its value is used. The
            // same null test below picks the server root, so both choices always agree.
            String date = area.getChecksum2() == null ? "241016" : area.getChecksum2();
            String serverRoot = "";

            // serverRoot starts empty but is always replaced here, because one of the two branches
            // always runs.
            if(area.getChecksum2() == null) {
                serverRoot = serverRootA;
            } else {
                serverRoot = serverRootL;
            }
            // For code area1005 with version 7 and formatZoom 3, the path is /maps/, the segment,
            // then /area1005_7/area1005_7.3.
            String mapItem = "/maps/" + date + "/" + area.getCode() + "_" + area.getVersion() +
                    "/" + area.getCode() + "_" + area.getVersion() + "." + formatZoom;

            // The primary URL goes first and the backup second, so a caller that tries the list in
            // order falls back to the backup.
            tiles.add(serverRoot + mapItem);
            tiles.add("https://mapsbackup.tileserver.example" + mapItem);

        } else if (area.getProjection() == Area.Projection.Ortho) {
            // The ortho path puts getId between the prefix and the file name; AreaRecord returns 0
            // there.
            String orthoItem = "/orthophotos/" + area.getId() + "/" + area.getCode() + "_" +
                                area.getVersion() + "/" + area.getCode() + "_" + area.getVersion()
                                + "." + formatZoom;
            tiles.add("https://ortho.tileserver.example" + orthoItem);
            tiles.add("https://mapsbackup.tileserver.example" + orthoItem);

        }

        // Empty when the projection is neither Vector nor Ortho.
        return tiles;
    }

    /**
     * Seventeen records for area2004 to area2020; combineIntoC adds them sixth in each row.
     */
    private static ArrayList<Area> buildAug2020Release() {
        ArrayList<Area> list = new ArrayList<>(13);

        AreaRecord ar = new AreaRecord();
        ar.area = "area2004";
        ar.areaId = 2004;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 6032895;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2005";
        ar.areaId = 2005;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 109720473;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2006";
        ar.areaId = 2006;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 212423802;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2007";
        ar.areaId = 2007;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 248217300;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2008";
        ar.areaId = 2008;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 348093946;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2009";
        ar.areaId = 2009;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 280394083;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2010";
        ar.areaId = 2010;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 368439671;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2011";
        ar.areaId = 2011;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 359864089;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2012";
        ar.areaId = 2012;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 296521159;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2013";
        ar.areaId = 2013;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 300827946;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2014";
        ar.areaId = 2014;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 352964204;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2015";
        ar.areaId = 2015;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 526527328;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2016";
        ar.areaId = 2016;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 511104517;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2017";
        ar.areaId = 2017;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 492733179;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2018";
        ar.areaId = 2018;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 357693217;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2019";
        ar.areaId = 2019;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 223369023;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area2020";
        ar.areaId = 2020;
        ar.date = "07.08.2020";
        ar.dateCode = 200807;
        ar.size = 35037504;
        list.add(ar);

        return list;
    }

    /**
     * Thirteen records for area1603 to area1615 with the lowest dateCode of that family.
     * buildCombinedGroups adds this list tenth and last in each row.
     */
    private static ArrayList<Area> buildAreaRelease1() {
        ArrayList<Area> list = new ArrayList<>(13);

        AreaRecord ar = new AreaRecord();
        ar.area = "area1603";
        ar.areaId = 1603;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 110582;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1604";
        ar.areaId = 1604;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 132720;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1605";
        ar.areaId = 1605;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 244646;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1606";
        ar.areaId = 1606;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 1367538;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1607";
        ar.areaId = 1607;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 2869799;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1608";
        ar.areaId = 1608;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 3920303;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1609";
        ar.areaId = 1609;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 7949981;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1610";
        ar.areaId = 1610;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 21913494;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1611";
        ar.areaId = 1611;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 39417934;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1612";
        ar.areaId = 1612;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 36094010;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1613";
        ar.areaId = 1613;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 43184310;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1614";
        ar.areaId = 1614;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 48918533;
        list.add(ar);

        ar = new AreaRecord();
        ar.area = "area1615";
        ar.areaId = 1615;
        ar.date = "23.05.2018";
        ar.dateCode = 180523;
        ar.size = 4701339;
        list.add(ar);

        return list;
    }

    /**
     * Returns a copy of the area groups, filling them on first use.
     */
    public static synchronized ArrayList<ArrayList<Area>> getAreaGroupsTwo() {
        // The method is static synchronized, so it locks on the class, and concurrent first calls
        // fill the cache only once. The field is assigned before filling, so if combineIntoB
        // throws, the field stays non-null and possibly partly filled. Later calls then return
        // that partial list and never retry the fill.
        if (areaGroupsTwo == null) {
            areaGroupsTwo = new ArrayList<ArrayList<Area>>();
            combineIntoB();
        }
        // A new outer list each call; callers can sort or trim it, but each row and record is
        // shared with the cache.
        return new ArrayList<ArrayList<Area>>(areaGroupsTwo);
    }

    /**
     * Returns a copy of the area groups, filling them on first use.
     */
    public static synchronized ArrayList<ArrayList<Area>> getAreaGroupsFour() {
        // Backs getTerrainNorwayAreaSets, getCatalogO and findAreas for area3001 to area3017; the
        // field is set before combineIntoD because combineIntoD appends to it.
        if (areaGroupsFour == null) {
            areaGroupsFour = new ArrayList<ArrayList<Area>>();
            combineIntoD();
        }
        return new ArrayList<ArrayList<Area>>(areaGroupsFour);
    }

    /**
     * Thirteen records for area1603 to area1615; buildCombinedGroups adds this list eighth in each
     * row.
     */
    private static ArrayList<Area> buildAreaRelease3()
    {
        ArrayList<Area> areaSet = new ArrayList<Area>(13);
        AreaRecord arec;

        arec = new AreaRecord();
        arec.area = "area1603";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1603;
        arec.size = 112248L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1604";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1604;
        arec.size = 134754L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1605";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1605;
        arec.size = 249568L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1606";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1606;
        arec.size = 1402179L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1607";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1607;
        arec.size = 2943529L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1608";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1608;
        arec.size = 4026489L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1609";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1609;
        arec.size = 8186995L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1610";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1610;
        arec.size = 22600732L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1611";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1611;
        arec.size = 40613622L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1612";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1612;
        arec.size = 37174224L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1613";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1613;
        arec.size = 44342699L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1614";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1614;
        arec.size = 50425841L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1615";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1615;
        arec.size = 4831925L;
        areaSet.add(arec);

        return areaSet;
    }

    /**
     * Seventeen records for area2004 to area2020 without checksums; combineIntoC adds them fourth
     * in each row, after the set2022Mar list.
     */
    private static ArrayList<Area> buildJanuary2022Areas()
    {
        ArrayList<Area> areaSet = new ArrayList<Area>(17);
        AreaRecord arec;

        arec = new AreaRecord();
        arec.area = "area2004";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2004;
        arec.size = 6034676L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2005";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2005;
        arec.size = 109717100L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2006";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2006;
        arec.size = 212629662L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2007";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2007;
        arec.size = 248419212L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2008";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2008;
        arec.size = 348612101L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2009";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2009;
        arec.size = 280968803L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2010";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2010;
        arec.size = 369312605L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2011";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2011;
        arec.size = 360555508L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2012";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2012;
        arec.size = 297446268L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2013";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2013;
        arec.size = 301576200L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2014";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2014;
        arec.size = 356513614L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2015";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2015;
        arec.size = 530428049L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2016";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2016;
        arec.size = 515372491L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2017";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2017;
        arec.size = 494689999L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2018";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2018;
        arec.size = 359416140L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2019";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2019;
        arec.size = 224751904L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2020";
        arec.date = "25.01.2022";
        arec.dateCode = 220125;
        arec.areaId = 2020;
        arec.size = 35484046L;
        areaSet.add(arec);

        return areaSet;
    }

    /**
     * Thirteen records for area1603 to area1615; buildCombinedGroups adds this list seventh in
     * each row.
     */
    private static ArrayList<Area> buildAreaRelease4()
    {
        ArrayList<Area> areaSet = new ArrayList<Area>(13);
        AreaRecord arec;

        arec = new AreaRecord();
        arec.area = "area1603";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1603;
        arec.size = 112546L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1604";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1604;
        arec.size = 135052L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1605";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1605;
        arec.size = 249866L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1606";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1606;
        arec.size = 1402477L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1607";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1607;
        arec.size = 2943827L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1608";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1608;
        arec.size = 4026787L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1609";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1609;
        arec.size = 8187293L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1610";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1610;
        arec.size = 22601030L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1611";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1611;
        arec.size = 40613920L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1612";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1612;
        arec.size = 37174522L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1613";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1613;
        arec.size = 44342997L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1614";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1614;
        arec.size = 50426139L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1615";
        arec.date = "25.11.2019";
        arec.dateCode = 191125;
        arec.areaId = 1615;
        arec.size = 4832223L;
        areaSet.add(arec);

        return areaSet;
    }

    /**
     * Seventeen records for area2004 to area2020 without checksums; combineIntoC adds them third
     * in each row.
     */
    private static ArrayList<Area> buildMarch2022Areas()
    {
        ArrayList<Area> areaSet = new ArrayList<Area>(17);
        AreaRecord arec;

        arec = new AreaRecord();
        arec.area = "area2004";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2004;
        arec.size = 6046523L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2005";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2005;
        arec.size = 109809744L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2006";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2006;
        arec.size = 212769597L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2007";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2007;
        arec.size = 248629834L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2008";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2008;
        arec.size = 349221568L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2009";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2009;
        arec.size = 281275330L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2010";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2010;
        arec.size = 369686613L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2011";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2011;
        arec.size = 361327359L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2012";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2012;
        arec.size = 298286674L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2013";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2013;
        arec.size = 302545841L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2014";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2014;
        arec.size = 357655319L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2015";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2015;
        arec.size = 532938333L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2016";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2016;
        arec.size = 518251092L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2017";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2017;
        arec.size = 496994260L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2018";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2018;
        arec.size = 360860268L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2019";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2019;
        arec.size = 226377000L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2020";
        arec.date = "01.03.2022";
        arec.dateCode = 220301;
        arec.areaId = 2020;
        arec.size = 35754729L;
        areaSet.add(arec);

        return areaSet;
    }

    /**
     * Thirteen records for area1603 to area1615; buildCombinedGroups adds this list ninth in each
     * row, before buildAreaRelease1.
     */
    private static ArrayList<Area> buildAreaRelease2()
    {
        ArrayList<Area> areaSet = new ArrayList<Area>(13);
        AreaRecord arec;

        arec = new AreaRecord();
        arec.area = "area1603";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1603;
        arec.size = 112110L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1604";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1604;
        arec.size = 134616L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1605";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1605;
        arec.size = 249437L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1606";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1606;
        arec.size = 1402041L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1607";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1607;
        arec.size = 2943391L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1608";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1608;
        arec.size = 4026358L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1609";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1609;
        arec.size = 8186864L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1610";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1610;
        arec.size = 22600594L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1611";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1611;
        arec.size = 40613484L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1612";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1612;
        arec.size = 37174093L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1613";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1613;
        arec.size = 44342561L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1614";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1614;
        arec.size = 50425703L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area1615";
        arec.date = "19.02.2019";
        arec.dateCode = 190219;
        arec.areaId = 1615;
        arec.size = 4831794L;
        areaSet.add(arec);

        return areaSet;
    }

    /**
     * Seventeen records for area2004 to area2020; combineIntoC adds them fifth in each row, before
     * the buildAug2020Release list.
     */
    private static ArrayList<Area> buildMarch2021Areas()
    {
        ArrayList<Area> areaSet = new ArrayList<Area>(17);
        AreaRecord arec;

        arec = new AreaRecord();
        arec.area = "area2004";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2004;
        arec.size = 6033287L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2005";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2005;
        arec.size = 109718166L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2006";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2006;
        arec.size = 212488688L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2007";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2007;
        arec.size = 248254952L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2008";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2008;
        arec.size = 348234372L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2009";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2009;
        arec.size = 280605749L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2010";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2010;
        arec.size = 368602355L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2011";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2011;
        arec.size = 360002439L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2012";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2012;
        arec.size = 296869662L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2013";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2013;
        arec.size = 301163286L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2014";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2014;
        arec.size = 354302822L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2015";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2015;
        arec.size = 527919890L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2016";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2016;
        arec.size = 513227911L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2017";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2017;
        arec.size = 493123709L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2018";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2018;
        arec.size = 358152647L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2019";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2019;
        arec.size = 223706300L;
        areaSet.add(arec);

        arec = new AreaRecord();
        arec.area = "area2020";
        arec.date = "16.03.2021";
        arec.dateCode = 210316;
        arec.areaId = 2020;
        arec.size = 35071130L;
        areaSet.add(arec);

        return areaSet;
    }

    private static ArrayList<ArrayList<Area>> areaSetsExtra3;

    /**
     * Creates list of existing areas as of March 2022.
     *
     * @return List of areas
     */
    private static ArrayList<Area> buildAreaRelease8() {
        // buildCombinedGroups adds this list third in each row, after the lists from
        // buildAreaRelease10 and buildAreaRelease9. None of its records sets a checksum.
        ArrayList<Area> recordList = new ArrayList<>(13);

        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1603";
        areaRecord.areaId = 1603;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 122747L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1604";
        areaRecord.areaId = 1604;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 145053L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1605";
        areaRecord.areaId = 1605;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 267145L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1606";
        areaRecord.areaId = 1606;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 1422860L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1607";
        areaRecord.areaId = 1607;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 2973440L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1608";
        areaRecord.areaId = 1608;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 4110278L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1609";
        areaRecord.areaId = 1609;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 8266142L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1610";
        areaRecord.areaId = 1610;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 22693940L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1611";
        areaRecord.areaId = 1611;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 40513187L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1612";
        areaRecord.areaId = 1612;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 37245163L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1613";
        areaRecord.areaId = 1613;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 44976822L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1614";
        areaRecord.areaId = 1614;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 50609280L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1615";
        areaRecord.areaId = 1615;
        areaRecord.date = "01.03.2022";
        areaRecord.dateCode = 220301;
        areaRecord.size = 4874393L;
        recordList.add(areaRecord);

        return recordList;
    }

    /**
     * Backs findAreas for the key search1000 and listFilesAreaSets2022; the field is set first
     * because buildSearch1000List appends to it.
     */
    synchronized public static ArrayList<ArrayList<Area>> getAreaSets2022() {
        if (areaSetsMarch2022 == null) {
            areaSetsMarch2022 = new ArrayList<>();

            buildSearch1000List();
        }

        return new ArrayList<>(areaSetsMarch2022);
    }

    /**
     * Creates list of existing areas as of March 2023.
     *
     * @return List of allAreas
     */
    private static ArrayList<Area> buildAreaRelease9() {
        // buildCombinedGroups adds this list second in each row. Every record here carries a
        // checksum.
        ArrayList<Area> recordList = new ArrayList<>(13);

        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1603";
        areaRecord.areaId = 1603;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 102538L;
        areaRecord.checksum = "0f36db2f60fa2017826e685168166f48";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1604";
        areaRecord.areaId = 1604;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 104828L;
        areaRecord.checksum = "c2d824b603d366fd0360fd7163062ec3";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1605";
        areaRecord.areaId = 1605;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 217283L;
        areaRecord.checksum = "96b69e46c7b482a44a973538956aabdc";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1606";
        areaRecord.areaId = 1606;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 1128471L;
        areaRecord.checksum = "510a2a714f55441245d646ac40e767ad";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1607";
        areaRecord.areaId = 1607;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 2349991L;
        areaRecord.checksum = "84ba58936bbc9b814c2304b269f48142";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1608";
        areaRecord.areaId = 1608;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 3282690L;
        areaRecord.checksum = "9ef2c3b395c5086b5ee5b026e1fcaa8e";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1609";
        areaRecord.areaId = 1609;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 7148340L;
        areaRecord.checksum = "8241da1582278773464e977830803fb2";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1610";
        areaRecord.areaId = 1610;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 20682550L;
        areaRecord.checksum = "18dd1c7bed2e7a13792dea8669bfa191";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1611";
        areaRecord.areaId = 1611;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 36391420L;
        areaRecord.checksum = "0bb4929307f750427e39de0fc56e6705";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1612";
        areaRecord.areaId = 1612;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 32518809L;
        areaRecord.checksum = "9038078617ee2ee43bee7d6d541537c0";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1613";
        areaRecord.areaId = 1613;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 40140289L;
        areaRecord.checksum = "8ba33206deec76e289ed41b5b148008a";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1614";
        areaRecord.areaId = 1614;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 47114227L;
        areaRecord.checksum = "a88e008ae685e17831bf4f6b83430440";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1615";
        areaRecord.areaId = 1615;
        areaRecord.date = "16.03.2023";
        areaRecord.dateCode = 230315;
        areaRecord.size = 4433460L;
        areaRecord.checksum = "b69a02567db58ac74bd549f7de22f391";
        recordList.add(areaRecord);

        return recordList;
    }

    /**
     * Backs findAreas for the key search3000 and listFilesAreaSets2023Mar; buildSearch3000List
     * appends the single row.
     */
    synchronized public static ArrayList<ArrayList<Area>> getAreaSets2023Mar() {
        if (areaSetsMarch2023 == null) {
            areaSetsMarch2023 = new ArrayList<>();

            buildSearch3000List();
        }

        return new ArrayList<>(areaSetsMarch2023);
    }


    /**
     * Creates list of existing areas as of October 2023.
     *
     * @return List of allAreas
     */
    private static ArrayList<Area> buildAreaRelease10() {
        // buildCombinedGroups takes this list's size as its loop bound and adds its records first,
        // so they are the highest releases for area1603 to area1615.
        ArrayList<Area> recordList = new ArrayList<>(13);

        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1603";
        areaRecord.areaId = 1603;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 102562L;
        areaRecord.checksum = "d6efd2ea9bc7be4b0ec36aaf53dca6db";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1604";
        areaRecord.areaId = 1604;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 104859L;
        areaRecord.checksum = "4af500cec92c8ed81bca55967af0abc8";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1605";
        areaRecord.areaId = 1605;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 217307L;
        areaRecord.checksum = "c18a1b72953e3679efcaa5542a9eb540";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1606";
        areaRecord.areaId = 1606;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 1128495L;
        areaRecord.checksum = "837c0a3219f12c8fde3347508e574cd6";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1607";
        areaRecord.areaId = 1607;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 2350022L;
        areaRecord.checksum = "bd2e29670bb5d801f110c0cd67490236";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1608";
        areaRecord.areaId = 1608;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 3282714L;
        areaRecord.checksum = "af75e024b3ec88cd0ca3e9766dca7124";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1609";
        areaRecord.areaId = 1609;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 7148364L;
        areaRecord.checksum = "4f8149a91132a1f498caa3f23e261e88";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1610";
        areaRecord.areaId = 1610;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 20682574L;
        areaRecord.checksum = "c4a060fd8f3a303e78a65904bf9bec53";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1611";
        areaRecord.areaId = 1611;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 36391451L;
        areaRecord.checksum = "13a31a9d7cb51833e5737c7ddedec72f";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1612";
        areaRecord.areaId = 1612;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 32518833L;
        areaRecord.checksum = "57fb5dc56b37af669e48512bf39b2ddd";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1613";
        areaRecord.areaId = 1613;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 40140313L;
        areaRecord.checksum = "f88b93c5f970e99f6704f72d87ad4336";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1614";
        areaRecord.areaId = 1614;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 47114258L;
        areaRecord.checksum = "0929fa94e93c151a05610780704bbd01";
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1615";
        areaRecord.areaId = 1615;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 4433484L;
        areaRecord.checksum = "2af6c65be30867649c30344d4804005f";
        recordList.add(areaRecord);

        return recordList;
    }

    /**
     * Backs findAreas for the key search2000 and listFilesAreaSets2023Oct; buildSearch2000List
     * appends the single row.
     */
    synchronized public static ArrayList<ArrayList<Area>> getAreaSets2023Oct() {
        if (areaSetsOctober2023 == null) {
            areaSetsOctober2023 = new ArrayList<>();

            buildSearch2000List();
        }

        return new ArrayList<>(areaSetsOctober2023);
    }

    /**
     * Reduces each area to its best fully matching local file and returns only the paths.
     */
    public static ArrayList<String> collectFileNames(ArrayList<ArrayList<Area>> areaSets, ArrayList<MapFileIndex.MapFileEntry> scannedAvailableAreas) {
        ArrayList<String> fileNames = new ArrayList<>();

        // At most one pair per area number survives, the one with the highest matching version.
        List<GeoUtils.Pair<Area, String>> latestAreas = matchLatestAreas(areaSets, scannedAvailableAreas);

        for (GeoUtils.Pair<Area, String> area : latestAreas) {
            // Only the path is kept; the matched record is dropped.
            fileNames.add(area.second);
        }

        // The order comes from a HashMap's values, which is unspecified, so callers must not rely
        // on it.
        return fileNames;
    }


    /**
     * Thirteen records for area1503 to area1515 with the lowest dateCode of that family and no
     * checksums; buildCombinedRows adds this list last in each row.
     */
    private static ArrayList<Area> createAreas2018() {

        ArrayList<Area> recordList = new ArrayList<>(13);

        AreaRecord areaRecord = new AreaRecord();

        areaRecord = new AreaRecord();
        areaRecord.area = "area1503";
        areaRecord.areaId = 1503;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;

        areaRecord.size = 4044449L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1504";
        areaRecord.areaId = 1504;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;

        areaRecord.size = 15891736L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1505";
        areaRecord.areaId = 1505;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;

        areaRecord.size = 25703820L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1506";
        areaRecord.areaId = 1506;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;

        areaRecord.size = 65076112L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1507";
        areaRecord.areaId = 1507;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;
        areaRecord.size = 104754066L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1508";
        areaRecord.areaId = 1508;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;
        areaRecord.size = 110212277L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1509";
        areaRecord.areaId = 1509;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;
        areaRecord.size = 141916315L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1510";
        areaRecord.areaId = 1510;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;
        areaRecord.size = 216531149L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1511";
        areaRecord.areaId = 1511;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;
        areaRecord.size = 405094878L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1512";
        areaRecord.areaId = 1512;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;
        areaRecord.size = 405883166L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1513";
        areaRecord.areaId = 1513;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;
        areaRecord.size = 490275774L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1514";
        areaRecord.areaId = 1514;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;
        areaRecord.size = 540659542L;
        recordList.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1515";
        areaRecord.areaId = 1515;
        areaRecord.date = "01.06.2018";
        areaRecord.dateCode = 180601;
        areaRecord.size = 74974993L;
        recordList.add(areaRecord);

        return recordList;
    }


    /**
     * Thirteen records for area1503 to area1515; buildCombinedRows adds this list second from last
     * in each row.
     */
    private static ArrayList<Area> createAreas2019() {

        ArrayList<Area> recordList2019 = new ArrayList<>(13);
        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1503";
        areaRecord.areaId = 1503;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 4124945L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1504";
        areaRecord.areaId = 1504;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 16103305L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1505";
        areaRecord.areaId = 1505;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 26149133L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1506";
        areaRecord.areaId = 1506;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 65798606L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1507";
        areaRecord.areaId = 1507;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 105732380L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1508";
        areaRecord.areaId = 1508;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 110969142L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1509";
        areaRecord.areaId = 1509;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 142890522L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1510";
        areaRecord.areaId = 1510;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 218029267L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1511";
        areaRecord.areaId = 1511;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 407367975L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1512";
        areaRecord.areaId = 1512;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 408143283L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1513";
        areaRecord.areaId = 1513;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 493141840L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1514";
        areaRecord.areaId = 1514;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 543918038L;
        recordList2019.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1515";
        areaRecord.areaId = 1515;
        areaRecord.date = "19.02.2019";
        areaRecord.dateCode = 190219;
        areaRecord.size = 75481638L;
        recordList2019.add(areaRecord);

        return recordList2019;
    }

    public static List<GeoUtils.Pair<Area, String>> matchLatestAreas(ArrayList<ArrayList<Area>> areaSets, ArrayList<MapFileIndex.MapFileEntry> specs) {
        // Keyed by height, keeps the highest-version matching area with its path
        HashMap<Integer, GeoUtils.Pair<Area, String>> latestAreas = new HashMap<>();

        // Each row is handled independently; only the shared map carries results from one row to
        // the next.
        for (ArrayList<Area> areaSet : areaSets) {
            // An empty row has no first element to name it, so it is skipped; the area1900 row and
            // all others built here hold at least one record.
            if (areaSet.isEmpty())
                continue;

            // Every record in a row shares its code, so the first one names the row, and this
            // assumes the row holds one area only.
            String setBaseName = areaSet.get(0).getCode();
            // Does scanned spec match this area?
            for (MapFileIndex.MapFileEntry spec : specs) {
                if (!setBaseName.equals(spec.baseFilename))
                    continue;

                // If so, match in sizes and versions with known areas
                for (int i=0; i<areaSet.size(); i++) {
                    Area area = areaSet.get(i);
                    // Both must agree exactly; a file with the right version but one byte short is
                    // ignored rather than reported.
                    if (area.getVersion() != spec.versionNumber || area.getOffset() != spec.fileSize)
                        continue;

                    // If highest version, save it as latest area
                    GeoUtils.Pair<Area, String> latestArea = latestAreas.get(area.getHeight());
                    // The strict comparison keeps the first of two matching files with equal
                    // versions. With matching files of versions 5 and 7 for one area, only the
                    // version 7 pair remains.
                    if (latestArea == null || latestArea.first.getVersion() < area.getVersion()) {
                        latestAreas.put(area.getHeight(), new GeoUtils.Pair<>(area, spec.path));
                    }
                }
            }
        }

        // The map's values are copied into a new list, so later changes to the map are not
        // visible.
        return new ArrayList<>(latestAreas.values());
    }

    /**
     * Walks the given row in order and stops at the first release whose file exists. Rows list
     * releases highest first, so it returns the highest release present on the device.
     */
    public static AreaLocation findMountPoint(ArrayList<Area> areas, Context context) {
        // Returns the first area whose file is found on some storage
        for (int i=0; i<areas.size(); i++) {
            // The list index is passed as the id, so the returned location records which position
            // in the row was found.
            AreaLocation location = findAreaFile(i, areas.get(i), context);

            if (location.storageType != AreaLocation.StorageType.Error)
                return location;
        }

        // An empty list or a list with no file found yields the error location with id -1 and a
        // null path.
        return new AreaLocation();
    }
    private static ArrayList<ArrayList<Area>> areaGroupsB;

    /**
     * Thirteen records for area1503 to area1515; buildCombinedRows adds this list eleventh in each
     * row.
     */
    private static ArrayList<Area> createAreasJune2019() {
        final ArrayList<Area> areas = new ArrayList<Area>(13);

        final AreaCatalog.AreaRecord a1503 = new AreaRecord();
        a1503.area = "area1503";
        a1503.areaId = 1503;
        a1503.date = "01.06.2019";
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
     * Looks for the file named by area.getDate() in the internal data directory first, then in the
     * secondary external directory. If the file exists in both places, the internal copy wins.
     */
    static public AreaCatalog.AreaLocation findAreaFile(final int area_id, final Area area, Context context) {
        // The file name comes from getDate, so for AreaRecord it is the code, an underscore, the
        // dateCode and .bin.
        final String areaFileName = area.getDate();
        AreaCatalog.AreaLocation areaLocation = new AreaCatalog.AreaLocation();

        // A null directory is skipped instead of passed to File, so a missing internal directory
        // just moves the search on to external storage.
        final String internalDataDir = GeoUtils.dataDirPath(context);
        if (internalDataDir != null) {
            final File f = new File(internalDataDir, areaFileName);
            if (f.exists()) {
                areaLocation = new AreaCatalog.AreaLocation(
                        area_id, area,
                        AreaCatalog.AreaLocation.StorageType.InternalMassStorage,
                        f.getAbsolutePath());
                return areaLocation;
            }
        }

        // If there is no secondary external directory, the error location created above is
        // returned unchanged.
        final String sdCardDir = GeoUtils.secondaryExternalDir(context);
        if (sdCardDir == null)
            return areaLocation;

        // exists is checked only on the plain file name in that directory; the size is not checked
        // here, which checkFileSize handles separately.
        final File iop = new File(sdCardDir, areaFileName);
        if (!iop.exists())
            return areaLocation;

        areaLocation = new AreaCatalog.AreaLocation(
                area_id, area,
                AreaCatalog.AreaLocation.StorageType.SDCardMassStorage,
                iop.getAbsolutePath());
        // A found file's absolute path is stored; AreaLocation.getDirectoryPath later derives its
        // parent directory from it.
        return areaLocation;
    }

    /**
     * This uses the same thirteen-entry layout and areaId order as createAreasJune2019, with the
     * 25.11.2019 sizes.
     */
    private static ArrayList<Area> createAreasNovember2019() {
        // buildCombinedRows adds this list tenth in each row, after the January 2020 list and
        // before the June 2019 list.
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
        // Despite the 3200 and 1200 in their names, these ten lists all hold area1603 to area1615,
        // thirteen records each in ascending areaId order.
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
        // The bound is taken from buildAreaRelease10's list; the other nine are read by the same
        // index, so all must stay at thirteen entries.
        for (int areaIndex = 0; areaIndex < a0_1200_4.size(); ++areaIndex) {
            // Nine is only a starting capacity; ten entries are added to each row.
            final ArrayList<Area> areas = new ArrayList<>(9);
            // Added in descending dateCode order, from buildAreaRelease10 down to
            // buildAreaRelease1, so index 0 holds the highest release.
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
            // Appends to the field getReleaseSets has just created; called with it null this add
            // would throw NullPointerException.
            releaseSets.add(areas);
        }
    }

    /**
     * This uses the same thirteen-entry layout and areaId order as createAreasJune2019, with the
     * 08.01.2020 sizes.
     */
    private static ArrayList<Area> createAreasJanuary2020() {
        // buildCombinedRows adds this list ninth in each row.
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

    private static void addSearchGroup() {
        // Eight releases of search1600, highest dateCode first, become the single row of
        // areaSetsExtra2.
        final ArrayList<Area> areas = new ArrayList<Area>(8);

        final AreaCatalog.AreaRecord a1600 = new AreaRecord();
        a1600.area = "search1600";
        a1600.areaId = 1600;
        a1600.date = "22.03.2023";
        a1600.dateCode = 230316;
        a1600.size = 50594643;
        a1600.checksum = "7e6f4a0864dc06c6355de9449a1bd0fa";
        // RalrovexApplication must already hold the app's Context before this runs, because every
        // record reads its description from resources.
        a1600.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        areas.add(a1600);

        // Several of these records share one size, for example 59113672 three times, so a file of
        // that length is told apart only by its versionNumber.
        final AreaCatalog.AreaRecord a1600_ver26 = new AreaRecord();
        a1600_ver26.area = "search1600";
        a1600_ver26.areaId = 1600;
        a1600_ver26.date = "26.01.2022";
        a1600_ver26.dateCode = 220126;
        a1600_ver26.size = 59113672;
        a1600_ver26.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        areas.add(a1600_ver26);

        final AreaCatalog.AreaRecord a1600_ver24 = new AreaRecord();
        a1600_ver24.area = "search1600";
        a1600_ver24.areaId = 1600;
        a1600_ver24.date = "16.03.2021";
        a1600_ver24.dateCode = 210316;
        a1600_ver24.size = 59113672;
        a1600_ver24.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        areas.add(a1600_ver24);

        final AreaCatalog.AreaRecord a1600_ver23 = new AreaRecord();
        a1600_ver23.area = "search1600";
        a1600_ver23.areaId = 1600;
        a1600_ver23.date = "24.08.2020";
        a1600_ver23.dateCode = 200824;
        a1600_ver23.size = 59113672;
        a1600_ver23.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        areas.add(a1600_ver23);

        final AreaCatalog.AreaRecord a1600_ver22 = new AreaRecord();
        a1600_ver22.area = "search1600";
        a1600_ver22.areaId = 1600;
        a1600_ver22.date = "26.11.2019";
        a1600_ver22.dateCode = 191126;
        a1600_ver22.size = 58540690;
        a1600_ver22.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        areas.add(a1600_ver22);

        final AreaCatalog.AreaRecord a1600_ver21 = new AreaRecord();
        a1600_ver21.area = "search1600";
        a1600_ver21.areaId = 1600;
        a1600_ver21.date = "01.06.2019";
        a1600_ver21.dateCode = 190601;
        a1600_ver21.size = 58540690;
        a1600_ver21.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        areas.add(a1600_ver21);

        final AreaCatalog.AreaRecord a1600_ver11 = new AreaRecord();
        a1600_ver11.area = "search1600";
        a1600_ver11.areaId = 1600;
        a1600_ver11.date = "10.02.2019";
        a1600_ver11.dateCode = 190210;
        a1600_ver11.size = 58540690;
        a1600_ver11.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        areas.add(a1600_ver11);

        final AreaCatalog.AreaRecord a1600_ver01 = new AreaRecord();
        a1600_ver01.area = "search1600";
        a1600_ver01.areaId = 1600;
        a1600_ver01.date = "23.05.2018";
        a1600_ver01.dateCode = 180523;
        a1600_ver01.size = 58540690;
        a1600_ver01.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        areas.add(a1600_ver01);

        // areaSetsExtra2 must be non-null here, and each call appends another copy of the group.
        areaSetsExtra2.add(areas);
    }

    /**
     * This uses the same thirteen-entry layout and areaId order as createAreasJune2019, with the
     * 07.08.2020 sizes.
     */
    private static ArrayList<Area> createAreasAugust2020() {
        // buildCombinedRows adds this list eighth in each row, after the April 2021 list.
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
     * Adds a group with a single release of area1900 to areaSetsExtra1, which must already exist.
     * Each call appends another group.
     */
    private static void addLargeAreaGroup() {
        // A single-entry row: findMountPoint or the matchers can only ever pick this one release.
        final ArrayList<Area> areas = new ArrayList<Area>(1);

        final AreaCatalog.AreaRecord a1900 = new AreaRecord();
        a1900.area = "area1900";
        a1900.areaId = 1900;
        a1900.date = "30.09.2020";
        a1900.dateCode = 200930;
        a1900.size = 291220805;
        // No checksum is set, so getChecksum returns an empty string for this record.
        areas.add(a1900);

        areaSetsExtra1.add(areas);
    }

    /**
     * This uses the same thirteen-entry layout and areaId order as createAreasJune2019, with the
     * 27.04.2021 sizes.
     */
    private static ArrayList<Area> createAreasApril2021() {
        // buildCombinedRows adds this list seventh in each row, after the list from
        // buildAreaSet2022Jan.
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
     * Result of looking for an area file on the device: which row index, which record, which
     * storage and which absolute path. All fields are final, so one instance never changes after
     * construction.
     */
    public static class AreaLocation {
        /**
         * Error marks not found; the other two values name where findAreaFile found the file.
         */
        public enum StorageType {
            Error,
            InternalMassStorage,
            SDCardMassStorage
        }

        /**
         * Absolute path of the found file, or null for the error location.
         */
        public final String path;
        /**
         * Callers check this against Error to decide whether the lookup succeeded, as
         * findMountPoint does.
         */
        public final StorageType storageType;
        /**
         * The record that was found, or null when nothing was found.
         */
        public final Area area;
        /**
         * Index of the record in the row searched by findMountPoint, or -1 for the error location.
         */
        public final int id;

        /**
         * The third parameter becomes storageType; nothing is validated, so a caller can pass any
         * combination.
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
            // Starts null so that an error location, whose path is null, returns null without
            // touching the file system.
            String path = null;
            if (this.path != null) {
                final File obj = new File(this.path);
                try {
                    // getCanonicalPath resolves symbolic links and relative parts; it can throw,
                    // which the catch below handles.
                    path = obj.getCanonicalPath();
                } catch (Exception ex) {
                    // On failure the stored path is used as it is, so a directory is still
                    // returned.
                    path = this.path;
                }
                // getParent returns null for a bare file name without a directory part, which then
                // passes through as null.
                path = new File(path).getParent();
            }

            // Appends a separator so callers can add a file name directly; for
            // /sdcard/maps/area1005_7.bin the result is /sdcard/maps/ with its trailing slash.
            if (path != null && !path.endsWith(File.separator)) {
                path += File.separator;
            }

            return path;
        }

        /**
         * Error location constructor
         */
        public AreaLocation() {
            // Every field takes its not-found value; storageType is Error, which is what
            // findMountPoint tests.
            this.path = null;
            this.storageType = StorageType.Error;
            this.area = null;
            this.id = -1;
        }
    }

    // Builds the catalog on first use and hands out a copy of it.
    public static synchronized ArrayList<ArrayList<AreaCatalog.Area>> getCatalog() {
        // Backs getTerrainSwedenAreaSets, getCatalogA0 and findAreas for area2004 to area2020.
        if (areaGroupsThree == null) {
            // The field is set before combineIntoC runs, so that call already sees a
            // non-null list. Later calls then skip the build.
            areaGroupsThree = new ArrayList<>();
            combineIntoC();
        }
        return new ArrayList<>(areaGroupsThree);
    }


    /**
     * Seventeen records for area2004 to area2020, each with a checksum; combineIntoC adds this
     * list second in each row.
     */
    private static ArrayList<Area> buildSet2023Mar2() {
        ArrayList<Area> cats = new ArrayList<>(17);
        AreaCatalog.AreaRecord grp = new AreaCatalog.AreaRecord();
        grp.area = "area2004";
        grp.areaId = 2004;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        // The lowercase l suffix makes the literal a long, exactly like L.
        grp.size = 6046380l;
        grp.checksum = "2d78d6666b69f4ade2ce405f54603055";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2005";
        grp.areaId = 2005;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 109810185l;
        grp.checksum = "e8788ef6e008375f4197166c841feb5e";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2006";
        grp.areaId = 2006;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 212789877l;
        grp.checksum = "6861cacd08fc90081ded8d45d05c5ca6";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2007";
        grp.areaId = 2007;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 248668941l;
        grp.checksum = "d42879586fac111cabec9df700dc7a30";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2008";
        grp.areaId = 2008;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 349329854l;
        grp.checksum = "c83f2f3cfe402e798382db016fa09414";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2009";
        grp.areaId = 2009;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 281328332l;
        grp.checksum = "2338666017f797f1b90a318b1b2bf7a5";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2010";
        grp.areaId = 2010;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 369767670l;
        grp.checksum = "4a05a9a7ad28f0bd6849de9328453803";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2011";
        grp.areaId = 2011;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 361465462l;
        grp.checksum = "e0071e263dc2a66eddca5cf039ee45b2";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2012";
        grp.areaId = 2012;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 298412227l;
        grp.checksum = "17f16f11713174bb3793c24afa6feb04";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2013";
        grp.areaId = 2013;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 302604375l;
        grp.checksum = "a0bfad0ca9d4718338363481914a1ebb";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2014";
        grp.areaId = 2014;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 357675843l;
        grp.checksum = "e0a874f4ea4e7aac23a8849b1f9fbb33";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2015";
        grp.areaId = 2015;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 532978530l;
        grp.checksum = "c5d97cf6b019a01ccaff304fdbfb6a20";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2016";
        grp.areaId = 2016;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 518268342l;
        grp.checksum = "8452ba3d73789273c6eb5c52d7bc818c";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2017";
        grp.areaId = 2017;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 497020312l;
        grp.checksum = "fa00eaa866559ca51badbf78adcd4a13";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2018";
        grp.areaId = 2018;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 360872010l;
        grp.checksum = "c8fadcc662f1d91b966d031e573b74de";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2019";
        grp.areaId = 2019;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 226381253l;
        grp.checksum = "da1c0fb5f0beca7784b597534cb308eb";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2020";
        grp.areaId = 2020;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 35757509l;
        grp.checksum = "ed75ed58fafbe6fe2b49c5e8397c673a";
        cats.add(grp);
        return cats;
    }

    /**
     * Thirteen records for area1603 to area1615 without checksums; buildCombinedGroups adds this
     * list sixth in each row.
     */
    private static ArrayList<Area> buildAreaRelease5() {
        ArrayList<Area> cats = new ArrayList<>(13);
        AreaCatalog.AreaRecord grp = new AreaCatalog.AreaRecord();
        grp.area = "area1603";
        grp.areaId = 1603;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 122249l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1604";
        grp.areaId = 1604;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 144555l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1605";
        grp.areaId = 1605;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 266647l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1606";
        grp.areaId = 1606;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 1422362l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1607";
        grp.areaId = 1607;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 2972942l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1608";
        grp.areaId = 1608;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 4109780l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1609";
        grp.areaId = 1609;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 8265619l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1610";
        grp.areaId = 1610;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 22693386l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1611";
        grp.areaId = 1611;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 40512602l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1612";
        grp.areaId = 1612;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 37244557l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1613";
        grp.areaId = 1613;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 44976265l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1614";
        grp.areaId = 1614;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 50608711l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1615";
        grp.areaId = 1615;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 4873830l;
        cats.add(grp);
        return cats;
    }

    /**
     * Seventeen records for area2004 to area2020 with checksums; combineIntoC uses this list's
     * size as its loop bound and puts these records first.
     */
    private static ArrayList<Area> buildSet2023Oct2() {
        ArrayList<Area> cats = new ArrayList<>(17);
        AreaCatalog.AreaRecord grp = new AreaCatalog.AreaRecord();
        grp.area = "area2004";
        grp.areaId = 2004;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 6029191l;
        grp.checksum = "8dce9e0ab4277a6f4afcef68e966ff76";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2005";
        grp.areaId = 2005;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 109568771l;
        grp.checksum = "b110377ab7c3f33a6fe7aba4559dd108";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2006";
        grp.areaId = 2006;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 212294259l;
        grp.checksum = "23e6a1a7f60f79f91f9161ad859473f2";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2007";
        grp.areaId = 2007;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 248210086l;
        grp.checksum = "73af4bcdd12498039975dbd189e5ea62";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2008";
        grp.areaId = 2008;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 348172248l;
        grp.checksum = "52e26f4c8a2050e77cf809f367972da7";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2009";
        grp.areaId = 2009;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 280465458l;
        grp.checksum = "118278f8508fa6d10b9cbe931cc5ab9b";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2010";
        grp.areaId = 2010;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 368767894l;
        grp.checksum = "7dd1eef49952935908643e43c932a053";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2011";
        grp.areaId = 2011;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 360284019l;
        grp.checksum = "acf385860c8d5777ef996e6d510d44ec";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2012";
        grp.areaId = 2012;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 297357681l;
        grp.checksum = "f3d747c336ec1cabb1f3eb1f2fb83401";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2013";
        grp.areaId = 2013;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 301556061l;
        grp.checksum = "e5bdb0708c7601dc13cc73e4bb4ce35e";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2014";
        grp.areaId = 2014;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 357054188l;
        grp.checksum = "bdbdc8ee6f489470899d6f790103ad7a";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2015";
        grp.areaId = 2015;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 532931926l;
        grp.checksum = "d7111d167dca6afbf597ffa36b10035a";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2016";
        grp.areaId = 2016;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 518293596l;
        grp.checksum = "df3e806877b31bb886a9751b558eb550";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2017";
        grp.areaId = 2017;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 497043256l;
        grp.checksum = "056c2c2d9321be8a42761ace304c41fd";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2018";
        grp.areaId = 2018;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 360889505l;
        grp.checksum = "a80f057f3af91d8acc1192796e3604b2";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2019";
        grp.areaId = 2019;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 226400049l;
        grp.checksum = "ac7f2c738f708a3c7dd134df88465c8c";
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area2020";
        grp.areaId = 2020;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 35763093l;
        grp.checksum = "36ec584dc4a619297551520ae9261b84";
        cats.add(grp);
        return cats;
    }

    /**
     * Same 13 ids as buildAreaRelease5 with dateCode 210316. Each size is about 390 to 400 larger,
     * e.g. area1603 goes from 122249 to 122641 (+392).
     */
    private static ArrayList<Area> buildAreaRelease6() {
        // buildCombinedGroups adds this list fifth in each row, after buildAreaRelease7.
        ArrayList<Area> cats = new ArrayList<>(13);
        AreaCatalog.AreaRecord grp = new AreaCatalog.AreaRecord();
        grp.area = "area1603";
        grp.areaId = 1603;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 122641l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1604";
        grp.areaId = 1604;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 144947l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1605";
        grp.areaId = 1605;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 267046l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1606";
        grp.areaId = 1606;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 1422754l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1607";
        grp.areaId = 1607;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 2973334l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1608";
        grp.areaId = 1608;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 4110172l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1609";
        grp.areaId = 1609;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 8266011l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1610";
        grp.areaId = 1610;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 22693777l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1611";
        grp.areaId = 1611;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 40512993l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1612";
        grp.areaId = 1612;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 37244956l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1613";
        grp.areaId = 1613;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 44976652l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1614";
        grp.areaId = 1614;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 50609102l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1615";
        grp.areaId = 1615;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 4874222l;
        cats.add(grp);

        return cats;
    }

    /**
     * Same 13 ids again with dateCode 220125, the highest of the three sets for these ids. Sizes
     * rise by about 76 to 83 over buildAreaRelease6, e.g. area1603 goes from 122641 to 122717
     * (+76).
     */
    private static ArrayList<Area> buildAreaRelease7() {
        // buildCombinedGroups adds this list fourth in each row, after the three lists that carry
        // checksums or the buildAreaRelease8 list.
        ArrayList<Area> cats = new ArrayList<>(13);
        AreaCatalog.AreaRecord grp = new AreaCatalog.AreaRecord();
        grp.area = "area1603";
        grp.areaId = 1603;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 122717l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1604";
        grp.areaId = 1604;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 145030l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1605";
        grp.areaId = 1605;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 267122l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1606";
        grp.areaId = 1606;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 1422830l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1607";
        grp.areaId = 1607;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 2973410l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1608";
        grp.areaId = 1608;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 4110255l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1609";
        grp.areaId = 1609;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 8266087l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1610";
        grp.areaId = 1610;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 22693853l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1611";
        grp.areaId = 1611;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 40513076l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1612";
        grp.areaId = 1612;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 37245032l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1613";
        grp.areaId = 1613;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 44976728l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1614";
        grp.areaId = 1614;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 50609178l;
        cats.add(grp);
        grp = new AreaCatalog.AreaRecord();
        grp.area = "area1615";
        grp.areaId = 1615;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 4874305l;
        cats.add(grp);

        return cats;
    }

    // Combines the per-release area lists into one row per area.
    private static void buildCombinedRows() {
        // Thirteen lists, all for area1503 to area1515 in ascending areaId order, joined by index
        // into thirteen rows.
        ArrayList<Area> sApr = createAreasApril2021();
        ArrayList<Area> sAug = createAreasAugust2020();
        ArrayList<Area> sJan2 = createAreasJanuary2020();
        ArrayList<Area> sNov = createAreasNovember2019();
        ArrayList<Area> sJun = createAreasJune2019();
        ArrayList<Area> s19 = createAreas2019();
        ArrayList<Area> s18 = createAreas2018();
        ArrayList<Area> sJan = buildAreaSet2022Jan();
        ArrayList<Area> sMar22 = buildAreaSet2022Mar();
        ArrayList<Area> sMar23 = buildAreaSet2023Mar();
        ArrayList<Area> sMaps23 = newArea1503Maps2023();
        ArrayList<Area> sMaps24 = newArea1503Maps2024();
        ArrayList<Area> s1504Set = createArea1503Set();

        // The bound is taken from createArea1503Set's list, thirteen records long.
        for (int i = 0; i < s1504Set.size(); i++) {
            // Nine is just an initial capacity; thirteen entries are added.
            ArrayList<Area> addTogether = new ArrayList<>(9);
            // Added in descending dateCode order, so createArea1503Set's record is index 0 and
            // createAreas2018's is index 12.
            addTogether.add(s1504Set.get(i));
            addTogether.add(sMaps24.get(i));
            addTogether.add(sMaps23.get(i));
            addTogether.add(sMar23.get(i));
            addTogether.add(sMar22.get(i));
            addTogether.add(sJan.get(i));
            addTogether.add(sApr.get(i));
            addTogether.add(sAug.get(i));
            addTogether.add(sJan2.get(i));
            addTogether.add(sNov.get(i));
            addTogether.add(sJun.get(i));
            addTogether.add(s19.get(i));
            addTogether.add(s18.get(i));
            // Appends to the field that getAreaSets1500 has just created; a second run would
            // duplicate every row.
            areaSets1500.add(addTogether);

        }
    }

    /**
     * Thirteen records for area1503 to area1515 without checksums; buildCombinedRows adds them
     * sixth in each row.
     */
    private static ArrayList<Area> buildAreaSet2022Jan() {
        ArrayList<Area> result = new ArrayList<>(13);
        AreaRecord a = new AreaRecord();
        a.area = "area1503";
        a.areaId = 1503;
        a.date = "25.01.2022";
        a.dateCode = 220125;
        a.size = 4191528;
        result.add(a);
        AreaRecord b = new AreaRecord();
        b.area = "area1504";
        b.areaId = 1504;
        b.date = "25.01.2022";
        b.dateCode = 220125;
        b.size = 16216258;
        result.add(b);
        AreaRecord d = new AreaRecord();
        d.area = "area1505";
        d.areaId = 1505;
        d.date = "25.01.2022";
        d.dateCode = 220125;
        d.size = 26578017;
        result.add(d);
        AreaRecord e = new AreaRecord();
        e.area = "area1506";
        e.areaId = 1506;
        e.date = "25.01.2022";
        e.dateCode = 220125;
        e.size = 66506391;
        result.add(e);
        AreaRecord f = new AreaRecord();
        f.area = "area1507";
        f.areaId = 1507;
        f.date = "25.01.2022";
        f.dateCode = 220125;
        f.size = 106958881;
        result.add(f);
        AreaRecord g = new AreaRecord();
        g.area = "area1508";
        g.areaId = 1508;
        g.date = "25.01.2022";
        g.dateCode = 220125;
        g.size = 112030486;
        result.add(g);
        AreaRecord h = new AreaRecord();
        h.area = "area1509";
        h.areaId = 1509;
        h.date = "25.01.2022";
        h.dateCode = 220125;
        h.size = 144260508;
        result.add(h);
        AreaRecord i = new AreaRecord();
        i.area = "area1510";
        i.areaId = 1510;
        i.date = "25.01.2022";
        i.dateCode = 220125;
        i.size = 221195128;
        result.add(i);
        AreaRecord j = new AreaRecord();
        j.area = "area1511";
        j.areaId = 1511;
        j.date = "25.01.2022";
        j.dateCode = 220125;
        j.size = 411627306;
        result.add(j);
        AreaRecord k = new AreaRecord();
        k.area = "area1512";
        k.areaId = 1512;
        k.date = "25.01.2022";
        k.dateCode = 220125;
        k.size = 411018609;
        result.add(k);
        AreaRecord l = new AreaRecord();
        l.area = "area1513";
        l.areaId = 1513;
        l.date = "25.01.2022";
        l.dateCode = 220125;
        l.size = 477284539;
        result.add(l);
        AreaRecord m = new AreaRecord();
        m.area = "area1514";
        m.areaId = 1514;
        m.date = "25.01.2022";
        m.dateCode = 220125;
        m.size = 551482507;
        result.add(m);
        AreaRecord n = new AreaRecord();
        n.area = "area1515";
        n.areaId = 1515;
        n.date = "25.01.2022";
        n.dateCode = 220125;
        n.size = 76640934;
        result.add(n);
        return result;
    }

    /**
     * Thirteen search1500 releases, highest dateCode first, become the single row of altReleases,
     * which getCatalogT creates before calling here.
     */
    private static void buildSearchGroup() {
        ArrayList<Area> large = new ArrayList<>(8);
        AreaRecord a = new AreaRecord();
        a.area = "search1500";
        a.areaId = 1500;
        a.date = "17.10.2024";
        a.dateCode = 241017;
        a.size = 182652242;
        a.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        a.checksum = "1d99fa3515e9d840625942dae84306ae";
        // Only the four highest releases carry a checksum; from the fifth on getChecksum returns
        // an empty string.
        large.add(a);
        AreaRecord b = new AreaRecord();
        b.area = "search1500";
        b.areaId = 1500;
        b.date = "02.06.2024";
        b.dateCode = 240602;
        b.size = 182402647;
        b.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        b.checksum = "42098565b999e8cb0d226d300cf0f14f";
        large.add(b);
        AreaRecord c = new AreaRecord();
        c.area = "search1500";
        c.areaId = 1500;
        c.date = "03.10.2023";
        c.dateCode = 231003;
        c.size = 182168066;
        c.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        c.checksum = "b85b46d39634df0d0fa41df2b0791d41";
        large.add(c);
        AreaRecord d = new AreaRecord();
        d.area = "search1500";
        d.areaId = 1500;
        d.date = "22.03.2023";
        d.dateCode = 230316;
        d.size = 181934164;
        d.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        d.checksum = "2a336495a2b2307ea1b2e2e037d97a5a";
        large.add(d);
        AreaRecord e = new AreaRecord();
        e.area = "search1500";
        e.areaId = 1500;
        e.date = "01.03.2022";
        e.dateCode = 220301;
        e.size = 181339948;
        e.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        large.add(e);
        AreaRecord f = new AreaRecord();
        f.area = "search1500";
        f.areaId = 1500;
        f.date = "26.01.2022";
        f.dateCode = 220126;
        f.size = 179709452;
        f.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        large.add(f);
        AreaRecord g = new AreaRecord();
        g.area = "search1500";
        g.areaId = 1500;
        g.date = "28.04.2021";
        g.dateCode = 210428;
        g.size = 180826686;
        g.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        large.add(g);
        AreaRecord h = new AreaRecord();
        h.area = "search1500";
        h.areaId = 1500;
        h.date = "08.08.2020";
        h.dateCode = 200808;
        h.size = 180388033;
        h.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        large.add(h);
        AreaRecord i = new AreaRecord();
        i.area = "search1500";
        i.areaId = 1500;
        i.date = "08.01.2020";
        i.dateCode = 200108;
        i.size = 180198534;
        i.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        large.add(i);
        AreaRecord j = new AreaRecord();
        j.area = "search1500";
        j.areaId = 1500;
        j.date = "26.11.2019";
        j.dateCode = 191126;
        j.size = 177877734;
        j.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        large.add(j);
        AreaRecord k = new AreaRecord();
        k.area = "search1500";
        k.areaId = 1500;
        k.date = "01.06.2019";
        k.dateCode = 190601;
        k.size = 179722112;
        k.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        large.add(k);
        AreaRecord l = new AreaRecord();
        l.area = "search1500";
        l.areaId = 1500;
        l.date = "10.02.2019";
        l.dateCode = 190210;
        l.size = 179654268;
        l.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        large.add(l);
        AreaRecord m = new AreaRecord();
        m.area = "search1500";
        m.areaId = 1500;
        m.date = "23.05.2018";
        m.dateCode = 180523;
        m.size = 179249045;
        m.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        large.add(m);
        // Appending needs the field to exist; getCatalogT assigns it just before this call.
        altReleases.add(large);
    }

    /**
     * Thirteen records for area1503 to area1515 without checksums; buildCombinedRows adds them
     * fifth in each row.
     */
    private static ArrayList<Area> buildAreaSet2022Mar() {
        ArrayList<Area> result = new ArrayList<>(13);
        AreaRecord a = new AreaRecord();
        a.area = "area1503";
        a.areaId = 1503;
        a.date = "01.03.2022";
        a.dateCode = 220301;
        a.size = 4222988;
        result.add(a);
        AreaRecord b = new AreaRecord();
        b.area = "area1504";
        b.areaId = 1504;
        b.date = "01.03.2022";
        b.dateCode = 220301;
        b.size = 16304160;
        result.add(b);
        AreaRecord d = new AreaRecord();
        d.area = "area1505";
        d.areaId = 1505;
        d.date = "01.03.2022";
        d.dateCode = 220301;
        d.size = 26838322;
        result.add(d);
        AreaRecord e = new AreaRecord();
        e.area = "area1506";
        e.areaId = 1506;
        e.date = "01.03.2022";
        e.dateCode = 220301;
        e.size = 67047961;
        result.add(e);
        AreaRecord f = new AreaRecord();
        f.area = "area1507";
        f.areaId = 1507;
        f.date = "01.03.2022";
        f.dateCode = 220301;
        f.size = 107238137;
        result.add(f);
        AreaRecord g = new AreaRecord();
        g.area = "area1508";
        g.areaId = 1508;
        g.date = "01.03.2022";
        g.dateCode = 220301;
        g.size = 112076158;
        result.add(g);
        AreaRecord h = new AreaRecord();
        h.area = "area1509";
        h.areaId = 1509;
        h.date = "01.03.2022";
        h.dateCode = 220301;
        h.size = 144286549;
        result.add(h);
        AreaRecord i = new AreaRecord();
        i.area = "area1510";
        i.areaId = 1510;
        i.date = "01.03.2022";
        i.dateCode = 220301;
        i.size = 221250252;
        result.add(i);
        AreaRecord j = new AreaRecord();
        j.area = "area1511";
        j.areaId = 1511;
        j.date = "01.03.2022";
        j.dateCode = 220301;
        j.size = 411640587;
        result.add(j);
        AreaRecord k = new AreaRecord();
        k.area = "area1512";
        k.areaId = 1512;
        k.date = "01.03.2022";
        k.dateCode = 220301;
        k.size = 411098866;
        result.add(k);
        AreaRecord l = new AreaRecord();
        l.area = "area1513";
        l.areaId = 1513;
        l.date = "01.03.2022";
        l.dateCode = 220301;
        l.size = 498830882;
        result.add(l);
        AreaRecord m = new AreaRecord();
        m.area = "area1514";
        m.areaId = 1514;
        m.date = "01.03.2022";
        m.dateCode = 220301;
        m.size = 551585860;
        result.add(m);
        AreaRecord n = new AreaRecord();
        n.area = "area1515";
        n.areaId = 1515;
        n.date = "01.03.2022";
        n.dateCode = 220301;
        n.size = 76720860;
        result.add(n);
        return result;
    }

    /**
     * Fifteen graph200 releases, highest dateCode first, become the single row of areaGroupsOne.
     * Only the three highest read a description from resources, so getDescription returns an empty
     * string for the other twelve.
     */
    private static void buildGraphGroup() {
        ArrayList<Area> large = new ArrayList<>(12);
        AreaRecord a = new AreaRecord();
        a.area = "graph200";
        a.areaId = 200;
        a.date = "21.10.2024";
        a.dateCode = 241021;
        a.size = 626476334;
        a.description = RalrovexApplication.getAppContext().getString(R.string.graph_description);
        large.add(a);
        AreaRecord b = new AreaRecord();
        b.area = "graph200";
        b.areaId = 200;
        b.date = "03.06.2024";
        b.dateCode = 240603;
        b.size = 626282082;
        b.description = RalrovexApplication.getAppContext().getString(R.string.graph_description);
        large.add(b);
        AreaRecord c = new AreaRecord();
        c.area = "graph200";
        c.areaId = 200;
        c.date = "03.10.2023";
        c.dateCode = 231003;
        c.size = 625772328;
        c.description = RalrovexApplication.getAppContext().getString(R.string.graph_description);
        large.add(c);
        AreaRecord d = new AreaRecord();
        d.area = "graph200";
        d.areaId = 200;
        d.date = "26.03.2023";
        d.dateCode = 230316;
        d.size = 625658442;
        // The only graph200 record with a checksum; it also sets no description.
        d.checksum = "afb46fb8804cf4941aff56c58b63e6da";
        large.add(d);
        AreaRecord e = new AreaRecord();
        e.area = "graph200";
        e.areaId = 200;
        e.date = "01.03.2022";
        e.dateCode = 220301;
        e.size = 691140068;
        large.add(e);
        AreaRecord f = new AreaRecord();
        f.area = "graph200";
        f.areaId = 200;
        f.date = "26.01.2022";
        f.dateCode = 220126;
        f.size = 688248440;
        large.add(f);
        AreaRecord g = new AreaRecord();
        g.area = "graph200";
        g.areaId = 200;
        g.date = "20.03.2021";
        g.dateCode = 210320;
        g.size = 651251216;
        large.add(g);
        AreaRecord h = new AreaRecord();
        h.area = "graph200";
        h.areaId = 200;
        h.date = "13.08.2020";
        h.dateCode = 200813;
        h.size = 605448352;
        large.add(h);
        AreaRecord i = new AreaRecord();
        i.area = "graph200";
        i.areaId = 200;
        i.date = "25.11.2019";
        i.dateCode = 191125;
        i.size = 604778838;
        large.add(i);
        AreaRecord j = new AreaRecord();
        j.area = "graph200";
        j.areaId = 200;
        j.date = "01.06.2019";
        j.dateCode = 190601;
        j.size = 600811752;
        large.add(j);
        AreaRecord k = new AreaRecord();
        k.area = "graph200";
        k.areaId = 200;
        k.date = "11.03.2019";
        k.dateCode = 190311;
        k.size = 542071382;
        large.add(k);
        AreaRecord l = new AreaRecord();
        l.area = "graph200";
        l.areaId = 200;
        // From here on no date string is set, so getGroup returns an empty string for the four
        // lowest releases; getDate still builds a file name from the code and dateCode.
        l.dateCode = 180605;
        l.size = 410988010;
        large.add(l);
        AreaRecord m = new AreaRecord();
        m.area = "graph200";
        m.areaId = 200;
        m.dateCode = 180523;
        m.size = 376553758;
        large.add(m);
        AreaRecord n = new AreaRecord();
        n.area = "graph200";
        n.areaId = 200;
        n.dateCode = 180430;
        n.size = 375628304;
        large.add(n);
        AreaRecord o = new AreaRecord();
        o.area = "graph200";
        o.areaId = 200;
        o.dateCode = 180201;
        o.size = 375628288;
        large.add(o);
        // Appends to the field getAltReleases has just created.
        areaGroupsOne.add(large);
    }


    /**
     * Thirteen records for area1503 to area1515 with checksums; buildCombinedRows adds them fourth
     * in each row.
     */
    private static ArrayList<Area> buildAreaSet2023Mar() {
        ArrayList<Area> result = new ArrayList<>(13);
        AreaRecord a = new AreaRecord();
        a.area = "area1503";
        a.areaId = 1503;
        a.date = "16.03.2023";
        a.dateCode = 230315;
        a.size = 4230335;
        a.checksum = "d66c39e527bc91c9f3a9f74a4e2a6601";
        result.add(a);
        AreaRecord b = new AreaRecord();
        b.area = "area1504";
        b.areaId = 1504;
        b.date = "16.03.2023";
        b.dateCode = 230315;
        b.size = 16372209;
        b.checksum = "182a8ffd2ae8f6c48f815bca1e6a685a";
        result.add(b);
        AreaRecord d = new AreaRecord();
        d.area = "area1505";
        d.areaId = 1505;
        d.date = "16.03.2023";
        d.dateCode = 230315;
        d.size = 26873275;
        d.checksum = "7b0ea9d120eddcc22e22e310c21db5be";
        result.add(d);
        AreaRecord e = new AreaRecord();
        e.area = "area1506";
        e.areaId = 1506;
        e.date = "16.03.2023";
        e.dateCode = 230315;
        e.size = 67567418;
        e.checksum = "99d16a09d9521438ec03d5cb8f895887";
        result.add(e);
        AreaRecord f = new AreaRecord();
        f.area = "area1507";
        f.areaId = 1507;
        f.date = "16.03.2023";

        f.dateCode = 230315;
        f.size = 108091018;
        f.checksum = "2ac7665b9e92c958675ccde52445d993";
        result.add(f);
        AreaRecord g = new AreaRecord();
        g.area = "area1508";
        g.areaId = 1508;
        g.date = "16.03.2023";
        g.dateCode = 230315;
        g.size = 112677010;
        g.checksum = "7edc999966314ea07b6ecbd69c83d429";
        result.add(g);
        AreaRecord h = new AreaRecord();
        h.area = "area1509";
        h.areaId = 1509;
        h.date = "16.03.2023";
        h.dateCode = 230315;
        h.size = 144734796;
        h.checksum = "b4fbb974eff4cc03bb44a65ca9f09423";
        result.add(h);
        AreaRecord i = new AreaRecord();
        i.area = "area1510";
        i.areaId = 1510;
        i.date = "16.03.2023";
        i.dateCode = 230315;
        i.size = 223431697;
        i.checksum = "f64065472617485521e11406a4f7779c";
        result.add(i);
        AreaRecord j = new AreaRecord();
        j.area = "area1511";
        j.areaId = 1511;
        j.date = "16.03.2023";
        j.dateCode = 230315;
        j.size = 413576927;
        j.checksum = "6d659b2ca8b3377252aa35febba601d0";
        result.add(j);
        AreaRecord k = new AreaRecord();
        k.area = "area1512";
        k.areaId = 1512;
        k.date = "16.03.2023";
        k.dateCode = 230315;
        k.size = 412410015;
        k.checksum = "b8ea25cea7be5beaa7400a36efd1c6d7";
        result.add(k);
        AreaRecord l = new AreaRecord();
        l.area = "area1513";
        l.areaId = 1513;
        l.date = "16.03.2023";
        l.dateCode = 230315;
        l.size = 500910954;
        l.checksum = "c8a1ca9cc54642d480e30cead18e7f8c";
        result.add(l);
        AreaRecord m = new AreaRecord();
        m.area = "area1514";
        m.areaId = 1514;
        m.date = "16.03.2023";
        m.dateCode = 230315;
        m.size = 554110264;
        m.checksum = "d1dd357b58653de2dfbe0f05d1012fb7";
        result.add(m);
        AreaRecord n = new AreaRecord();
        n.area = "area1515";
        n.areaId = 1515;
        n.date = "16.03.2023";
        n.dateCode = 230315;
        n.size = 77297824;
        n.checksum = "f7224177217e66e6d09c1a33da815ca7";
        result.add(n);
        return result;
    }

    /**
     * Twelve area1200 releases, highest dateCode first, become the single row of area1200Maps. The
     * five highest carry checksums.
     */
    private static void addArea1200Maps() {
        ArrayList<Area> areaSet1200 = new ArrayList<>(8);

        // Actual
        AreaRecord actualRecord = new AreaRecord();
        actualRecord.area = "area1200";
        actualRecord.areaId = 1200;
        actualRecord.date = "17.10.2024";
        actualRecord.dateCode = 241016;
        actualRecord.size = 342028737;
        actualRecord.checksum = "676043f41ca1c882dc193af1d5f4bfdf";
        areaSet1200.add(actualRecord);

        AreaRecord preActualRecord = new AreaRecord();
        preActualRecord.area = "area1200";
        preActualRecord.areaId = 1200;
        preActualRecord.date = "02.06.2024";
        preActualRecord.dateCode = 240601;
        preActualRecord.size = 341353025;
        preActualRecord.checksum = "87e6e2233397a70cde38157835444691";
        areaSet1200.add(preActualRecord);

        // 03.10.2023
        AreaRecord records2023Oct = new AreaRecord();
        records2023Oct.area = "area1200";
        records2023Oct.areaId = 1200;
        records2023Oct.date = "03.10.2023";
        records2023Oct.dateCode = 231003;
        records2023Oct.size = 335731081;
        records2023Oct.checksum = "c6a5f8405d6ab000745380e0a15831a8";
        areaSet1200.add(records2023Oct);

        // March 2023
        AreaRecord records2023Mar = new AreaRecord();
        records2023Mar.area = "area1200";
        records2023Mar.areaId = 1200;
        records2023Mar.date = "16.03.2023";
        records2023Mar.dateCode = 230315;
        records2023Mar.size = 334922086;
        records2023Mar.checksum = "b6cb3265eadd66614bbf1d6e0581ccaa";
        areaSet1200.add(records2023Mar);

        // March 2022
        AreaRecord records2022Mar = new AreaRecord();
        records2022Mar.area = "area1200";
        records2022Mar.areaId = 1200;
        records2022Mar.date = "01.03.2022";
        records2022Mar.dateCode = 220301;
        records2022Mar.checksum = "4cc7bbf65790e9f9bc4cc0e68769d5b5";
        records2022Mar.size = 332084639;
        areaSet1200.add(records2022Mar);

        // January 2022
        AreaRecord records2022Jan = new AreaRecord();
        records2022Jan.area = "area1200";
        records2022Jan.areaId = 1200;
        records2022Jan.date = "25.01.2022";
        records2022Jan.dateCode = 220125;
        records2022Jan.size = 332031605;
        areaSet1200.add(records2022Jan);

        // April 2021
        AreaRecord records2021 = new AreaRecord();
        records2021.area = "area1200";
        records2021.areaId = 1200;
        records2021.date = "29.04.2021";
        records2021.dateCode = 210429;
        records2021.size = 330546401;
        areaSet1200.add(records2021);

        // August 2020
        AreaRecord records2020Aug = new AreaRecord();
        records2020Aug.area = "area1200";
        records2020Aug.areaId = 1200;
        records2020Aug.date = "28.08.2020";
        records2020Aug.dateCode = 200828;
        records2020Aug.size = 330076153;
        areaSet1200.add(records2020Aug);

        AreaRecord records2019Nov = new AreaRecord();
        records2019Nov.area = "area1200";
        records2019Nov.areaId = 1200;
        records2019Nov.date = "25.11.2019";
        records2019Nov.dateCode = 191125;
        records2019Nov.size = 317482894;
        areaSet1200.add(records2019Nov);

        AreaRecord records2019Jun = new AreaRecord();
        records2019Jun.area = "area1200";
        records2019Jun.areaId = 1200;
        records2019Jun.date = "01.06.2019";
        records2019Jun.dateCode = 190601;
        records2019Jun.size = 316434178;
        areaSet1200.add(records2019Jun);

        AreaRecord records2019Mar = new AreaRecord();
        records2019Mar.area = "area1200";
        records2019Mar.areaId = 1200;
        records2019Mar.date = "01.03.2019";
        records2019Mar.dateCode = 190301;
        records2019Mar.size = 309615127;
        areaSet1200.add(records2019Mar);

        AreaRecord records2018 = new AreaRecord();
        records2018.area = "area1200";
        records2018.areaId = 1200;
        records2018.date = "23.05.2018";
        records2018.dateCode = 180523;
        records2018.size = 310604414;
        areaSet1200.add(records2018);

        // Appends to the field getArea1200Maps has just created; it is the only row, so findAreas
        // reads index 0.
        area1200Maps.add(areaSet1200);
    }

    /**
     * Builds and returns a new list rather than appending to a field, so the caller decides which
     * catalog holds it. It has one record for each area id from 1503 to 1515, all with dateCode
     * 231003. Each record's area string and areaId must stay in step, because getDate uses the
     * string and getHeight uses the number.
     */
    private static ArrayList<Area> newArea1503Maps2023() {
        // buildCombinedRows adds this list third in each row, after newArea1503Maps2024's list.
        ArrayList<Area> areaSet1503 = new ArrayList<>(13);

        AreaRecord records1 = new AreaRecord();
        records1.area = "area1503";
        records1.areaId = 1503;
        records1.date = "03.10.2023";
        records1.dateCode = 231003;
        records1.size = 4235241;
        records1.checksum = "e6b0695a0ba15c6c5eac1e4e33495062";
        areaSet1503.add(records1);
        AreaRecord records2 = new AreaRecord();
        records2.area = "area1504";
        records2.areaId = 1504;
        records2.date = "03.10.2023";
        records2.dateCode = 231003;
        records2.size = 16388595;
        records2.checksum = "704af5737ef5199a0624e325ae6f460f";
        areaSet1503.add(records2);
        AreaRecord records3 = new AreaRecord();
        records3.area = "area1505";
        records3.areaId = 1505;
        records3.date = "03.10.2023";
        records3.dateCode = 231003;
        records3.size = 26909048;
        records3.checksum = "428b28361f32ce7c0136c58b18f67b21";
        areaSet1503.add(records3);
        AreaRecord records4 = new AreaRecord();
        records4.area = "area1506";
        records4.areaId = 1506;
        records4.date = "03.10.2023";
        records4.dateCode = 231003;
        records4.size = 67649248;
        records4.checksum = "4d3b70b0b5af5cb753167988e7a32db0";
        areaSet1503.add(records4);
        AreaRecord records5 = new AreaRecord();
        records5.area = "area1507";
        records5.areaId = 1507;
        records5.date = "03.10.2023";
        records5.dateCode = 231003;
        records5.size = 108545882;
        records5.checksum = "70e36d3af1c8f3da918de2f1df376a97";
        areaSet1503.add(records5);
        AreaRecord records6 = new AreaRecord();
        records6.area = "area1508";
        records6.areaId = 1508;
        records6.date = "03.10.2023";
        records6.dateCode = 231003;
        records6.size = 112853044;
        records6.checksum = "2a6b566a7fd8641e33780d0155ba03ab";
        areaSet1503.add(records6);
        AreaRecord records7 = new AreaRecord();
        records7.area = "area1509";
        records7.areaId = 1509;
        records7.date = "03.10.2023";
        records7.dateCode = 231003;
        records7.size = 144922041;
        records7.checksum = "f4b84f1899c6caa1b3b9e562fa1d7119";
        areaSet1503.add(records7);
        AreaRecord records8 = new AreaRecord();
        records8.area = "area1510";
        records8.areaId = 1510;
        records8.date = "03.10.2023";
        records8.dateCode = 231003;
        records8.size = 224098921;
        records8.checksum = "ecd2d0d1824f7881fd07edcd300c7688";
        areaSet1503.add(records8);
        AreaRecord records9 = new AreaRecord();
        records9.area = "area1511";
        records9.areaId = 1511;
        records9.date = "03.10.2023";
        records9.dateCode = 231003;
        records9.size = 414253059;
        records9.checksum = "b79e8d3d66921df9f9b6fdc3611da4b1";
        areaSet1503.add(records9);
        AreaRecord records10 = new AreaRecord();
        records10.area = "area1512";
        records10.areaId = 1512;
        records10.date = "03.10.2023";
        records10.dateCode = 231003;
        records10.size = 413105722;
        records10.checksum = "29628c8bbed92eeb34a042ac0905c523";
        areaSet1503.add(records10);
        AreaRecord records11 = new AreaRecord();
        records11.area = "area1513";
        records11.areaId = 1513;
        records11.date = "03.10.2023";
        records11.dateCode = 231003;
        records11.size = 501980502;
        records11.checksum = "186e98e633170724f57b58f702383468";
        areaSet1503.add(records11);
        AreaRecord records12 = new AreaRecord();
        records12.area = "area1514";
        records12.areaId = 1514;
        records12.date = "03.10.2023";
        records12.dateCode = 231003;
        records12.size = 555330594;
        records12.checksum = "ac3a21fcb0c89d0be966cba26a82c2b3";
        areaSet1503.add(records12);
        AreaRecord records13 = new AreaRecord();
        records13.area = "area1515";
        records13.areaId = 1515;
        records13.date = "03.10.2023";
        records13.dateCode = 231003;
        records13.size = 77620532;
        records13.checksum = "b542a4648e69cb732f5a82cec9f9a72b";
        areaSet1503.add(records13);
        return areaSet1503;
    }

    /**
     * Nine area3200 releases, highest dateCode first, become the single row of area3200Maps; only
     * the two highest carry checksums.
     */
    private static void addArea3200Maps() {
        ArrayList<Area> areaSet3200 = new ArrayList<>(7);

        // October 2023
        AreaRecord parentRecord2023Oct = new AreaRecord();
        parentRecord2023Oct.area = "area3200";
        parentRecord2023Oct.areaId = 3200;
        parentRecord2023Oct.date = "03.10.2023";
        parentRecord2023Oct.dateCode = 231003;
        // 1980109082 fits in an int, whose maximum is 2147483647, so this literal compiles without
        // an L; a size above that limit would need the long suffix.
        parentRecord2023Oct.size = 1980109082;
        parentRecord2023Oct.checksum = "3046bc68717ee9ebd3bc126ef562e0b5";
        areaSet3200.add(parentRecord2023Oct);

        // March 2023
        AreaRecord parentRecord2023Mar = new AreaRecord();
        parentRecord2023Mar.area = "area3200";
        parentRecord2023Mar.areaId = 3200;
        parentRecord2023Mar.date = "16.03.2023";
        parentRecord2023Mar.dateCode = 230315;
        parentRecord2023Mar.size = 1980109057;
        parentRecord2023Mar.checksum = "e97d1f1dd9ab4348dd5dd7ca45fcc2b6";
        areaSet3200.add(parentRecord2023Mar);

        // March 2022
        AreaRecord parentRecord202233 = new AreaRecord();
        parentRecord202233.area = "area3200";
        parentRecord202233.areaId = 3200;
        parentRecord202233.date = "01.03.2022";
        parentRecord202233.dateCode = 220301;
        parentRecord202233.size = 1942689179;
        areaSet3200.add(parentRecord202233);

        // January 2022
        AreaRecord parentRecord2022 = new AreaRecord();
        parentRecord2022.area = "area3200";
        parentRecord2022.areaId = 3200;
        parentRecord2022.date = "25.01.2022";
        parentRecord2022.dateCode = 220125;
        parentRecord2022.size = 1935823726;
        areaSet3200.add(parentRecord2022);

        // March 2021
        AreaRecord parentRecord2021 = new AreaRecord();
        parentRecord2021.area = "area3200";
        parentRecord2021.areaId = 3200;
        parentRecord2021.date = "16.03.2021";
        parentRecord2021.dateCode = 210316;
        parentRecord2021.size = 1795786770;
        areaSet3200.add(parentRecord2021);

        // 07.08.2020
        AreaRecord parentRecord2020 = new AreaRecord();
        parentRecord2020.area = "area3200";
        parentRecord2020.areaId = 3200;
        parentRecord2020.date = "07.08.2020";
        parentRecord2020.dateCode = 200807;
        parentRecord2020.size = 1732690669;
        areaSet3200.add(parentRecord2020);

        // November 2019
        AreaRecord actualRecord = new AreaRecord();
        actualRecord.area = "area3200";
        actualRecord.areaId = 3200;
        actualRecord.date = "25.11.2019";
        actualRecord.dateCode = 191125;
        actualRecord.size = 1612142843;
        areaSet3200.add(actualRecord);

        // June 2019
        AreaRecord parentRecord2019 = new AreaRecord();
        parentRecord2019.area = "area3200";
        parentRecord2019.areaId = 3200;
        parentRecord2019.date = "01.06.2019";
        parentRecord2019.dateCode = 190601;
        parentRecord2019.size = 1613934145;
        areaSet3200.add(parentRecord2019);

        // 19.02.2019
        AreaRecord parentRecord201902 = new AreaRecord();
        parentRecord201902.area = "area3200";
        parentRecord201902.areaId = 3200;
        parentRecord201902.date = "19.02.2019";
        parentRecord201902.dateCode = 190219;
        parentRecord201902.size = 1613922190;
        areaSet3200.add(parentRecord201902);

        // Appends to the field getArea3200Maps has just created.
        area3200Maps.add(areaSet3200);
    }

    /**
     * Thirteen records for area1503 to area1515 with checksums; buildCombinedRows adds them second
     * in each row.
     */
    private static ArrayList<Area> newArea1503Maps2024() {
        ArrayList<Area> areaSet1503 = new ArrayList<>(13);

        AreaRecord actualRecord1503 = new AreaRecord();
        actualRecord1503.area = "area1503";
        actualRecord1503.areaId = 1503;
        actualRecord1503.date = "02.06.2024";
        actualRecord1503.dateCode = 240601;
        actualRecord1503.size = 4243060L;
        actualRecord1503.checksum = "efae1a142dfac719b9dcb0c2475d3c1a";
        areaSet1503.add(actualRecord1503);

        AreaRecord actualRecord1504 = new AreaRecord();
        actualRecord1504.area = "area1504";
        actualRecord1504.areaId = 1504;
        actualRecord1504.date = "02.06.2024";
        actualRecord1504.dateCode = 240601;
        actualRecord1504.size = 16500850L;
        actualRecord1504.checksum = "2a8fd069ec6638a81b69036840dcd4f1";
        areaSet1503.add(actualRecord1504);

        AreaRecord actualRecord1505 = new AreaRecord();
        actualRecord1505.area = "area1505";
        actualRecord1505.areaId = 1505;
        actualRecord1505.date = "02.06.2024";
        actualRecord1505.dateCode = 240601;
        actualRecord1505.size = 27294957L;
        actualRecord1505.checksum = "c032913552caa9d64b1e9ff8c05ed7e1";
        areaSet1503.add(actualRecord1505);

        AreaRecord actualRecord1506 = new AreaRecord();
        actualRecord1506.area = "area1506";
        actualRecord1506.areaId = 1506;
        actualRecord1506.date = "02.06.2024";
        actualRecord1506.dateCode = 240601;
        actualRecord1506.size = 67595709L;
        actualRecord1506.checksum = "cc02678fe30bf8d36c28a88cb1fe5fcc";
        areaSet1503.add(actualRecord1506);

        AreaRecord actualRecord1507 = new AreaRecord();
        actualRecord1507.area = "area1507";
        actualRecord1507.areaId = 1507;
        actualRecord1507.date = "02.06.2024";
        actualRecord1507.dateCode = 240601;
        actualRecord1507.size = 109130611L;
        actualRecord1507.checksum = "17f89aa6c6418cb266c8436bb70afdca";
        areaSet1503.add(actualRecord1507);

        AreaRecord actualRecord1508 = new AreaRecord();
        actualRecord1508.area = "area1508";
        actualRecord1508.areaId = 1508;
        actualRecord1508.date = "02.06.2024";
        actualRecord1508.dateCode = 240601;
        actualRecord1508.size = 113176744L;
        actualRecord1508.checksum = "95549b60a840340f67c018c2b5bfa78d";
        areaSet1503.add(actualRecord1508);

        AreaRecord actualRecord1509 = new AreaRecord();
        actualRecord1509.area = "area1509";
        actualRecord1509.areaId = 1509;
        actualRecord1509.date = "02.06.2024";
        actualRecord1509.dateCode = 240601;
        actualRecord1509.size = 145183954L;
        actualRecord1509.checksum = "f49f5d9a03550ea65c1155b38b9531a5";
        areaSet1503.add(actualRecord1509);

        AreaRecord actualRecord1510 = new AreaRecord();
        actualRecord1510.area = "area1510";
        actualRecord1510.areaId = 1510;
        actualRecord1510.date = "02.06.2024";
        actualRecord1510.dateCode = 240601;
        actualRecord1510.size = 224281904L;
        actualRecord1510.checksum = "582cadf1b0319909953bfb0e6c047754";
        areaSet1503.add(actualRecord1510);

        AreaRecord actualRecord1511 = new AreaRecord();
        actualRecord1511.area = "area1511";
        actualRecord1511.areaId = 1511;
        actualRecord1511.date = "02.06.2024";
        actualRecord1511.dateCode = 240601;
        actualRecord1511.size = 415122744L;
        actualRecord1511.checksum = "9288111d870908d7bcf1907e92e71d82";
        areaSet1503.add(actualRecord1511);

        AreaRecord actualRecord1512 = new AreaRecord();
        actualRecord1512.area = "area1512";
        actualRecord1512.areaId = 1512;
        actualRecord1512.date = "02.06.2024";
        actualRecord1512.dateCode = 240601;
        actualRecord1512.size = 413892803L;
        actualRecord1512.checksum = "872328375aaf72ad2b2b4ecaeab855b8";
        areaSet1503.add(actualRecord1512);

        AreaRecord actualRecord1513 = new AreaRecord();
        actualRecord1513.area = "area1513";
        actualRecord1513.areaId = 1513;
        actualRecord1513.date = "02.06.2024";
        actualRecord1513.dateCode = 240601;
        actualRecord1513.size = 503143521L;
        actualRecord1513.checksum = "a03867252f480af31628588856a3e52e";
        areaSet1503.add(actualRecord1513);

        AreaRecord actualRecord1514 = new AreaRecord();
        actualRecord1514.area = "area1514";
        actualRecord1514.areaId = 1514;
        actualRecord1514.date = "02.06.2024";
        actualRecord1514.dateCode = 240601;
        actualRecord1514.size = 556713551L;
        actualRecord1514.checksum = "10b8849e966544f65211db37eef896a3";
        areaSet1503.add(actualRecord1514);

        AreaRecord actualRecord1515 = new AreaRecord();
        actualRecord1515.area = "area1515";
        actualRecord1515.areaId = 1515;
        actualRecord1515.date = "02.06.2024";
        actualRecord1515.dateCode = 240601;
        actualRecord1515.size = 77833378L;
        actualRecord1515.checksum = "227a32d1d0cf624e55fbba12be5f853e";
        areaSet1503.add(actualRecord1515);

        return areaSet1503;
    }

    /**
     * Paths of the best matching local area1900 files; builds the catalog on first use.
     */
    public static ArrayList<String> listFilesK(MapFileIndex index) {
        return collectFileNames(getCatalogK(), index.getFiles());
    }

    /**
     * Paths of the best matching local search1600 files, using the catalog from getCatalogM.
     */
    public static ArrayList<String> listFilesM(MapFileIndex index) {
        return collectFileNames(getCatalogM(), index.getFiles());
    }

    /**
     * Scans the files against the area3001 to area3017 rows from getAreaGroupsFour.
     */
    public static ArrayList<String> listFilesO(MapFileIndex index) {
        return collectFileNames(getCatalogO(), index.getFiles());
    }

    /**
     * Scans against the area1603 to area1615 rows from getReleaseSets.
     */
    public static ArrayList<String> listFilesQ(MapFileIndex index) {
        return collectFileNames(getCatalogQ(), index.getFiles());
    }

    /**
     * Scans against the search1500 row.
     */
    public static ArrayList<String> listFilesT(MapFileIndex index) {
        return collectFileNames(getCatalogT(), index.getFiles());
    }

    /**
     * Scans against the graph200 row returned by getAltReleases.
     */
    public static ArrayList<String> listFilesV(MapFileIndex index) {
        return collectFileNames(getAltReleases(), index.getFiles());
    }

    /**
     * Scans against the area1200 row.
     */
    public static ArrayList<String> listFilesZ(MapFileIndex index) {
        return collectFileNames(getCatalogZ(), index.getFiles());
    }

    /**
     * Scans against the area2004 to area2020 rows from getCatalog.
     */
    public static ArrayList<String> listFilesA0(MapFileIndex index) {
        return collectFileNames(getCatalogA0(), index.getFiles());
    }

    /**
     * Scans against the area2200 row from getAllReleases.
     */
    public static ArrayList<String> listFilesB0(MapFileIndex index) {
        return collectFileNames(getAllReleases(), index.getFiles());
    }

    /**
     * Scans against the area1503 to area1515 rows from getAreaSets1500.
     */
    public static ArrayList<String> listFilesF0(MapFileIndex index) {
        return collectFileNames(getCatalogF0(), index.getFiles());
    }

    /**
     * Scans against the area3200 row.
     */
    public static ArrayList<String> listFilesG0(MapFileIndex index) {
        return collectFileNames(getCatalogG0(), index.getFiles());
    }

    /**
     * Scans against the area1003 to area1015 rows from getAreaGroupsTwo.
     */
    public static ArrayList<String> listFilesH0(MapFileIndex index) {
        return collectFileNames(getCatalogH0(), index.getFiles());
    }

    /**
     * Scans against the search1000 row.
     */
    public static ArrayList<String> listFilesAreaSets2022(MapFileIndex index) {
        return collectFileNames(getAreaSets2022(), index.getFiles());
    }

    /**
     * Scans against the search3000 row.
     */
    public static ArrayList<String> listFilesAreaSets2023Mar(MapFileIndex index) {
        return collectFileNames(getAreaSets2023Mar(), index.getFiles());
    }

    /**
     * Scans against the search2000 row.
     */
    public static ArrayList<String> listFilesAreaSets2023Oct(MapFileIndex index) {
        return collectFileNames(getAreaSets2023Oct(), index.getFiles());
    }

    // The three name lists that collectAllNames joins: the search files, the graph group and the
    // map areas.
    static ArrayList<String> collectSearchNames(MapFileIndex index) {
        // The list from listFilesT is new, so the other four are appended to it in place:
        // search1500, search1600, search1000, search3000, search2000.
        ArrayList<String> names = listFilesT(index);
        names.addAll(listFilesM(index));
        names.addAll(listFilesAreaSets2022(index));
        names.addAll(listFilesAreaSets2023Mar(index));
        names.addAll(listFilesAreaSets2023Oct(index));
        return names;
    }

    /**
     * Only the graph200 catalog belongs to this group.
     */
    static ArrayList<String> collectGroupNames(MapFileIndex index) {
        return listFilesV(index);
    }

    /**
     * Nine catalogs in a fixed order; together with the two helpers above, each of the fifteen
     * cached catalogs built here is scanned exactly once.
     */
    static ArrayList<String> collectAreaNames(MapFileIndex index) {
        ArrayList<String> names = listFilesK(index);
        names.addAll(listFilesO(index));
        names.addAll(listFilesQ(index));
        names.addAll(listFilesZ(index));
        names.addAll(listFilesA0(index));
        names.addAll(listFilesB0(index));
        names.addAll(listFilesF0(index));
        names.addAll(listFilesG0(index));
        names.addAll(listFilesH0(index));
        return names;
    }

    /*
     * The catalogs under the names that DownloadActivity and FileIntegrityChecker use. The region
     * digits tell the family: 1xxx Finland, 2xxx Sweden, 3xxx Norway; x200 sea, x000 and x0nn
     * terrain with their search file, 1500 property, 1600 field, 1900 MGRS.
     */
    public static ArrayList<ArrayList<Area>> getPropertyAreaSets() {
        // Both this and getCatalogF0 return getAreaSets1500, so each call makes its own outer copy
        // of the same cached rows.
        return getAreaSets1500();
    }

    public static ArrayList<ArrayList<Area>> getPropertyBaseSets() {
        // Same catalog as getCatalogT: the single search1500 row.
        return getCatalogT();
    }

    public static ArrayList<ArrayList<Area>> getFieldAreaSets() {
        // Same catalog as getCatalogQ: the area1603 to area1615 rows.
        return getReleaseSets();
    }

    public static ArrayList<ArrayList<Area>> getFieldBaseSets() {
        // Same catalog as getCatalogM: the single search1600 row.
        return getCatalogM();
    }

    public static ArrayList<ArrayList<Area>> getSeaAreaSets() {
        // Same catalog as getCatalogZ: the single area1200 row.
        return getArea1200Maps();
    }

    public static ArrayList<ArrayList<Area>> getTerrainAreaSets() {
        // Same catalog as getCatalogH0: the area1003 to area1015 rows.
        return getAreaGroupsTwo();
    }

    public static ArrayList<ArrayList<Area>> getSeaNorwayAreaSets() {
        // Same catalog as getCatalogG0: the single area3200 row.
        return getArea3200Maps();
    }

    public static ArrayList<ArrayList<Area>> getTerrainSwedenAreaSets() {
        // Same catalog as getCatalogA0: the area2004 to area2020 rows.
        return getCatalog();
    }

    public static ArrayList<ArrayList<Area>> getTerrainNorwayAreaSets() {
        // Same catalog as getCatalogO: the area3001 to area3017 rows.
        return getAreaGroupsFour();
    }

    public static ArrayList<ArrayList<Area>> getMgrsAreaSets() {
        // Same catalog as getCatalogK: the single area1900 row.
        return getCatalogK();
    }

    /**
     * listFilesF0 uses this to scan the area1503 to area1515 rows.
     */
    public static ArrayList<ArrayList<Area>> getCatalogF0() {
        return getAreaSets1500();
    }

    /**
     * listFilesQ uses this to scan the area1603 to area1615 rows.
     */
    public static ArrayList<ArrayList<Area>> getCatalogQ() {
        return getReleaseSets();
    }

    /**
     * listFilesZ uses this to scan the area1200 row.
     */
    public static ArrayList<ArrayList<Area>> getCatalogZ() {
        return getArea1200Maps();
    }

    /**
     * listFilesH0 uses this to scan the area1003 to area1015 rows.
     */
    public static ArrayList<ArrayList<Area>> getCatalogH0() {
        return getAreaGroupsTwo();
    }

    /**
     * listFilesG0 uses this to scan the area3200 row.
     */
    public static ArrayList<ArrayList<Area>> getCatalogG0() {
        return getArea3200Maps();
    }

    /**
     * listFilesA0 uses this to scan the area2004 to area2020 rows.
     */
    public static ArrayList<ArrayList<Area>> getCatalogA0() {
        return getCatalog();
    }

    /**
     * listFilesO uses this to scan the area3001 to area3017 rows.
     */
    public static ArrayList<ArrayList<Area>> getCatalogO() {
        return getAreaGroupsFour();
    }

    /**
     * Mutable record behind every Area built in this class. Builders fill its public fields
     * directly, and the getters map those fields onto the interface, often under names that do not
     * match, so check the mapping before using a getter.
     */
    public static class AreaRecord implements Area {
        /**
         * Base name such as area1005. getCode returns it, getDate builds the file name from it,
         * and matchLatestAreas compares the first record of each row with a scanned file's
         * baseFilename.
         */
        public String area;
        /**
         * Area number; getHeight returns it and the matchers key their maps by it. It stays 0 when
         * unset, as in most slots of buildSetPartial.
         */
        public int areaId;
        /**
         * Version number: getVersion returns it, the matchers compare it with a scanned file's
         * versionNumber, and getDate puts it into the file name.
         */
        public int dateCode;
        /**
         * Display date string returned by getGroup; the four lowest graph200 releases keep this
         * empty default.
         */
        public String date = "";
        /**
         * Expected file length in bytes, returned by getOffset. -1 means unknown; addIfNonEmpty
         * treats it as empty, and no real file length can equal it.
         */
        public long size = -1L;
        /**
         * Text returned by getDescription and overwritten by setPath; only the search and graph
         * records fill it from resources.
         */
        public String description = "";
        /**
         * Returned by getChecksum; it stays empty unless a builder sets it.
         */
        public String checksum = "";
        /**
         * Returned by getSize; none of the builders here assign it, so getSize gives -1 for their
         * records.
         */
        public long extent = -1L;

        @Override
        public String getCode() {
            // Returns the base name, not a numeric code.
            return area;
        }

        @Override
        public int getVersion() {
            // The dateCode doubles as the version, so a higher dateCode ranks higher in the
            // matchers.
            return dateCode;
        }

        @Override
        public int getHeight() {
            // The area number, used as the grouping key despite the method's name.
            return areaId;
        }

        @Override
        public int getId() {
            // Always 0 for these records.
            return 0;
        }

        @Override
        public String getDate() {
            // The file name on disk: the code, an underscore, the dateCode and .bin. With a
            // dateCode of 7, area1005 gives area1005_7.bin; a null area field would make the name
            // start with null.
            return area + "_" + dateCode + ".bin";
        }

        @Override
        public String getGroup() {
            // Returns the display date string, empty for records that set none.
            return date;
        }

        @Override
        public long getSize() {
            // Returns extent, not size; getOffset is the one that returns the expected byte count.
            return extent;
        }

        @Override
        public long getOffset() {
            // Returns the expected file size in bytes, the value every size check in this class
            // uses.
            return size;
        }

        @Override
        public String getChecksum() {
            // An empty string means no checksum was set for this release.
            return checksum;
        }

        @Override
        public String getDescription() {
            // Empty unless a builder or setPath filled it.
            return description;
        }

        @Override
        public Projection getProjection() {
            // Every AreaRecord is Vector, so buildTileUrls never takes the Ortho branch for it.
            return Projection.Vector;
        }

        @Override
        public String getChecksum2() {

            // Case 1400 has no return of its own and falls through to the case below, so both ids
            // get the same segment. None of the area numbers built in this class match any case,
            // so every record here returns null.
            switch (areaId) {
                case 1300: return "live/aviamaps";
                case 1400:
                case 203: return "live/snowmobile";
                default: return null;
            }
        }

        @Override
        public void setPath(String description) {
            // The parameter is named description and is stored there; there is no separate path
            // field.
            this.description = description;
        }

        @Override
        public String toString() {
            // Produces, for example, area1005 ver:7 area:1005 for a record with dateCode 7 and
            // areaId 1005.
            return getCode() + (" ver:" + getVersion()) + (" area:" + getHeight());
        }
    }
}
