package com.ralrovex.common;
import java.util.ArrayList;

/**
 * Static catalog of areas. Each areaGroups list holds rows, one row per area, and each row holds
 * that area's record from several release sets.
 */
public class AreaCatalog {

    /**
     * None of these fields has an initializer, so each starts null. A field must be assigned a
     * list before any method that adds rows to it runs, or add throws NullPointerException.
     */
    private static ArrayList<ArrayList<Area>> areaGroupsOne;
    private static ArrayList<ArrayList<Area>> areaGroupsTwo;
    private static ArrayList<ArrayList<Area>> areaGroupsThree;
    private static ArrayList<ArrayList<Area>> areaGroupsFour;
    private static ArrayList<ArrayList<Area>> areaGroupsFive;
    private static ArrayList<ArrayList<Area>> areaGroupsSix;
    private static ArrayList<ArrayList<Area>> areaGroupsSeven;
    private static ArrayList<ArrayList<Area>> areaGroupsEight;
    /**
     * createArea2200Set appends to this list. The row it adds holds every release of a single
     * area.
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
        // The order of these builder calls does not set the column order. Only the add calls below
        // decide which set lands at which index in a row.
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

        ArrayList<Area> set2020Nov = buildSetPartial();
        ArrayList<Area> set2023Oct = buildSet2023Oct();
        ArrayList<Area> recent2019Jun = buildRecentAreasJune();
        ArrayList<Area> recent2018Oct = buildRecentAreasOctober();

        // The loop length comes from recent2018Oct alone. Every other list must hold at least as
        // many entries, or get(i) throws IndexOutOfBoundsException. Entries past that count are
        // ignored. The lists are joined by index, so position i in each list must refer to the
        // same area.
        for ( int i = 0; i < recent2018Oct.size(); i++ ) {
            // The 8 is only an initial capacity. The list grows, so a row ends up with one entry
            // per add call below.
            ArrayList<Area> array = new ArrayList<Area>(8);

            array.add( recent2018Oct.get(i) );
            array.add( recent2019Jun.get(i) );
            array.add( set2023Oct.get(i) );
            // Every other column uses add directly, but this one goes through addIfNonEmpty. The
            // columns after it keep a fixed index only if that helper appends every time.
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

            areaGroupsTwo.add( array );
        }
    }

    // One row per area, joining that area's entry from every release set.
    private static void combineIntoC() {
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

        // The loop is bounded by set2023Oct's size. Each other list needs at least that many
        // entries, in the same area order.
        for ( int i = 0; i < set2023Oct.size(); i++ ) {
            // This is an initial capacity of 9 for eleven adds. The list grows to hold them all.
            ArrayList<Area> array = new ArrayList<Area>(9);

            // Columns run in the order they are added here. Code that reads a row by index depends
            // on this order, so a new set must be added at the same position in every row.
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

            areaGroupsThree.add( array );
        }
    }

    // One row per area, joining that area's entry from every release set.
    private static void combineIntoD() {
        // The sets are built in reverse of the add order. The row still starts with firstSet,
        // because only the add calls set the columns.
        ArrayList<Area> sixthSet = buildGroupFourSixthSet();
        ArrayList<Area> seventhSet = buildGroupFourSeventhSet();
        ArrayList<Area> eighthSet = buildGroupFourEighthSet();
        ArrayList<Area> ninthSet = buildGroupFourNinthSet();
        ArrayList<Area> fifthSet = buildGroupFourFifthSet();
        ArrayList<Area> fourthSet = buildGroupFourFourthSet();
        ArrayList<Area> thirdSet = buildGroupFourThirdSet();
        ArrayList<Area> secondSet = buildGroupFourSecondSet();
        ArrayList<Area> firstSet = buildGroupFourFirstSet();

        // The loop is bounded by firstSet's size. The other eight lists must each have at least
        // that many entries, or get(i) throws.
        for ( int i = 0; i < firstSet.size(); i++ ) {
            // This is an initial capacity of 7 for nine adds. The list grows past it.
            ArrayList<Area> array = new ArrayList<Area>(7);

            array.add( firstSet.get(i) );
            array.add( secondSet.get(i) );
            array.add( thirdSet.get(i) );
            array.add( fourthSet.get(i) );
            array.add( fifthSet.get(i) );
            array.add( sixthSet.get(i) );
            array.add( seventhSet.get(i) );
            array.add( eighthSet.get(i) );
            array.add( ninthSet.get(i) );

            areaGroupsFour.add( array );
        }
    }

    /**
     * Builds thirteen records for areaId 1003 through 1015 in ascending order, all from one
     * release. Index i therefore holds area 1003 + i; for example, index 5 is area1008. The
     * combine methods pair lists by this index, so an entry must not be inserted or removed in
     * only one set.
     */
    private static ArrayList<Area> createArea1003MaySet() {
        ArrayList<Area> array = new ArrayList<Area>(13);

        AreaRecord map1003 = new AreaRecord();
        map1003.area = "area1003";
        map1003.areaId = 1003;
        map1003.date = "23.05.2018";
        map1003.dateCode = 180523;
        // Sizes are per release. area1003 is 135702531 here and 135702532 in
        // createArea1003JulySet, so one set's values cannot stand in for another's.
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
     * Holds the same thirteen areas in the same index order as createArea1003MaySet, with this
     * release's date, dateCode and sizes.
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
     * Holds the same thirteen areas in the same index order as createArea1003MaySet, with this
     * release's date, dateCode and sizes.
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
     * Describes one area record. Apart from setPath, every member here only reads a value.
     */
    public interface Area
    {
         int getId();
         String getCode();
         String getDate();
         long getSize();
         long getOffset();
         String getChecksum();
         String getDescription();
         String getChecksum2();
         String getGroup();
         int getVersion();
         void setPath( String path );
         int getHeight();

         /**
          * Redeclaring toString adds no obligation, since every object already has one. It only
          * lists it as part of this contract.
          */
         @Override
         String toString();

        /**
         * getCode returns the number passed to the constructor, not ordinal(). Reordering or
         * inserting constants therefore keeps Vector at 0 and Ortho at 1.
         */
        public enum Projection { Vector(0), Ortho(1);

        private final int i;

        private Projection(final int i) {
            this.i = i;
        }

        /**
         * This int code is unrelated to Area.getCode, which returns a String.
         */
        public int getCode() {
            return i;
        }
    };
        Projection getProjection();
    }

    /**
     * Builds a single row for area2200 with twelve releases in descending dateCode order. The row
     * is appended to allReleases instead of being returned.
     */
    private static void createArea2200Set() {
        // This is an initial capacity of 9 for twelve adds. The list grows to hold all of them.
        ArrayList<Area> array = new ArrayList<Area>(9);

        AreaRecord area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "20.10.2024";
        area2200.dateCode = 241020;
        area2200.size = 248616940L;
        area2200.checksum = "41e430a15d44fea7a53f788390df0dbc";
        array.add( area2200 );

        // Each record is a new AreaRecord. Reassigning the local variable leaves the entries
        // already in the list unchanged.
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

        // Only the first four records set checksum. From this record on, checksum is not assigned.
        area2200 = new AreaRecord();
        area2200.area = "area2200";
        area2200.areaId = 2200;
        area2200.date = "01.03.2022";
        area2200.dateCode = 220301;
        area2200.size = 240481115L;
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

        allReleases.add( array );
    }
            
    /**
     * Builds thirteen records for areaId 1503 through 1515 in ascending order, all from one
     * release. Index i holds area 1503 + i; for example, index 12 is area1515. Unlike the 1003
     * sets, every record here sets checksum.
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
            
}
