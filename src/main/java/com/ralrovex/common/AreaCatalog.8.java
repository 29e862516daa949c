package com.ralrovex.common;
import java.util.ArrayList;

/**
 * Static catalogue of map area releases. Each release is a list of Area records, and the getters
 * hand out lists of such lists. Once a cache field below is filled, nothing in this class resets
 * it, so the data is built at most once per class load.
 */
public class AreaCatalog
{
    /**
     * Each cache stays null until its getter first runs. After that it is the master copy, and the
     * getters only ever return copies of it.
     */
    private static ArrayList<ArrayList<Area>> areaGroupsTwo;
    private static ArrayList<ArrayList<Area>> areaGroupsFour;
    private static ArrayList<ArrayList<Area>> areaGroupsSix;
    private static ArrayList<ArrayList<Area>> areaGroupsSeven;
    private static ArrayList<ArrayList<Area>> areaGroupsEight;

    /**
     * Read-only view of one downloadable map area in one release. setLocalPath is the only
     * mutator, so the local path is the only state that can change once a record is built.
     */
    public interface Area {
        String getName();

        String getDate();

        MapType getMapType();

        String getTitle();

        String getFileName();

        String getLocalPath();

        String getDescription();

        int getAreaId();

        long getSize();

        long getTimestamp();

        /**
         * The getters return shallow copies, so records are shared between all callers. A path set
         * here on a returned Area is therefore seen by every later caller of the same getter.
         */
        void setLocalPath(String path);

        int getDateCode();

        int getVersion();

        /**
         * Redeclaring toString does not oblige implementers to override it, because every class
         * already inherits one from Object. It only documents that a readable form is expected.
         */
        @Override
        String toString();

        /**
         * Codes are given explicitly instead of relying on ordinal(). Reordering or inserting
         * constants then leaves getCode() unchanged for existing values, so Vector always yields 0
         * and Ortho 1.
         */
        enum MapType {
            Vector(0),
            Ortho(1);

            private final int code;

            MapType(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }
    }

    /**
     * Returns a copy of the area groups, filling them on first use.
     */
    public static synchronized ArrayList<ArrayList<Area>> getAreaGroupsTwo() {
        // The method is static synchronized, so it locks on the class, and concurrent first calls
        // fill the cache only once. The field is assigned before filling, so if fillAreaGroupsTwo
        // throws, the field stays non-null and possibly partly filled. Later calls then return
        // that partial list and never retry the fill.
        if (areaGroupsTwo == null) {
            areaGroupsTwo = new ArrayList<ArrayList<Area>>();
            fillAreaGroupsTwo();
        }
        // The ArrayList copy constructor copies only the outer list. Callers may add, remove or
        // reorder groups without touching the cache. The inner group lists and the Area objects
        // are the cached ones, so changing them changes what every later caller gets.
        return new ArrayList<ArrayList<Area>>(areaGroupsTwo);
    }

    /**
     * Returns a copy of the area groups, filling them on first use.
     */
    public static synchronized ArrayList<ArrayList<Area>> getAreaGroupsFour() {
        // Same first-use rule as getAreaGroupsTwo. Both getters lock the same class monitor, so
        // one cannot run while the other is filling.
        if (areaGroupsFour == null) {
            areaGroupsFour = new ArrayList<ArrayList<Area>>();
            fillAreaGroupsFour();
        }
        // Shallow copy as in getAreaGroupsTwo: the outer list is new, the inner lists and records
        // are shared with the cache.
        return new ArrayList<ArrayList<Area>>(areaGroupsFour);
    }

    /**
     * Builds the release dated 01.06.2019 for areas 1603 to 1615, in ascending areaId order.
     * dateCode is the date string rewritten as yymmdd, so "01.06.2019" gives 19*10000 + 6*100 + 1
     * = 190601. Comparing dateCode values as integers then orders releases by date, as long as
     * every year falls between 2000 and 2099.
     */
    private static ArrayList<Area> buildJune2019Areas()
    {
        // Capacity 13 matches the records added below (1603 through 1615 inclusive). It is only a
        // sizing hint, and the list still grows if more records are added.
        ArrayList<Area> areaSet = new ArrayList<Area>(13);
        AreaRecord arec;

        arec = new AreaRecord();
        // The name always ends in the areaId digits ("area1603" pairs with 1603). Keep both in
        // step when editing a record. The same areaId occurs in several releases, so areaId alone
        // does not identify a record; pair it with dateCode.
        arec.area = "area1603";
        arec.date = "01.06.2019";
        arec.dateCode = 190601;
        arec.areaId = 1603;
        // Sizes are long literals, matching the long returned by getSize. The same area has a
        // different size in each release, so copying a record into another release needs its size
        // changed too.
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
     * Builds the release dated 25.01.2022 for areas 2004 to 2020 in ascending order. dateCode
     * follows the yymmdd rule: "25.01.2022" gives 220125.
     */
    private static ArrayList<Area> buildJanuary2022Areas()
    {
        // Capacity 17 matches the areas 2004 through 2020 inclusive.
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
     * Builds the release dated 25.11.2019 for the same thirteen areas, 1603 to 1615, as the June
     * and February 2019 sets. Only date, dateCode and size differ from those sets. "25.11.2019"
     * gives dateCode 191125.
     */
    private static ArrayList<Area> buildNovember2019Areas()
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
     * Builds the release dated 01.03.2022 for areas 2004 to 2020. "01.03.2022" gives dateCode
     * 220301, which is above the January 2022 code 220125, matching the date order.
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
     * Builds the release dated 19.02.2019 for areas 1603 to 1615. Its dateCode 190219 is the
     * lowest of the three releases for this range, below 190601 and 191125.
     */
    private static ArrayList<Area> buildFebruary2019Areas()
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
     * Builds the release dated 16.03.2021 for areas 2004 to 2020. Its dateCode 210316 is the
     * lowest of the three releases for this range, below 220125 and 220301.
     */
    private static ArrayList<Area> buildMarch2021Areas()
    {
        // Capacity 17 again equals the number of records added, one per areaId from 2004 to 2020.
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
}
