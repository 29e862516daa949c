package com.ralrovex.common;

import java.util.ArrayList;

/**
 * Hard-coded Area records grouped by release. Each build method either appends its whole list to
 * one of the static set fields or returns the list to the caller without storing it.
 */
public class AreaCatalog {

    /**
     * Filled by buildSearch3000List, whose newest entry is dated 03.10.2023, so the contents are
     * not limited to the month in the name.
     */
    static private ArrayList<ArrayList<Area>> areaSetsMarch2023;
    /**
     * Filled by buildSearch2000List.
     */
    static private ArrayList<ArrayList<Area>> areaSetsOctober2023;
    /**
     * Filled by buildSearch1000List, which includes entries up to 17.10.2024.
     */
    static private ArrayList<ArrayList<Area>> areaSetsMarch2022;

    static private ArrayList<ArrayList<Area>> areaGroupsOne;
    static private ArrayList<ArrayList<Area>> areaGroupsTwo;
    static private ArrayList<ArrayList<Area>> areaGroupsThree;
    static private ArrayList<ArrayList<Area>> areaGroupsFour;

    public interface Area {

        String getName();

        String getDate();

        Projection getProjection();

        String getDescription();

        String getChecksum();

        String getChecksum2();

        String getGroup();

        int getId();

        long getSize();

        long getOffset();

        /**
         * setPath is the only mutator Area declares; every other member is a getter.
         */
        void setPath(String path);

        int getVersion();

        int getHeight();

        @Override
        String toString();

        /**
         * getValue returns the explicit number, not ordinal(). Reordering the constants keeps
         * getValue stable but changes ordinal() and compareTo.
         */
        enum Projection {
            Vector(0),
            Ortho(1);

            private final int value;

            Projection(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    static private void buildSearch1000List() {
        ArrayList<Area> list = new ArrayList<>(8);

        AreaRecord rec = new AreaRecord();
        rec.prefix = "search1000";
        // Every entry in this list shares id 1000 and prefix search1000. Only version and date
        // separate them, so id alone does not pick one release.
        rec.id = 1000;
        rec.date = "17.10.2024";
        rec.size = 166416205;
        rec.checksum = "79a397605e61d5b27e8b825021d2ac2c";
        // Each description is read through the application context, so this line throws
        // NullPointerException if getAppContext() returns null. The builders may only run once the
        // context exists.
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        // Versions read as yyMMdd of the date, e.g. 17.10.2024 gives 241017. The list is kept
        // newest first with strictly falling versions, so a newer record must be added before this
        // one.
        rec.version = 241017;
        list.add(rec);

        // Each entry needs its own AreaRecord. list.add stores the reference, so reusing rec would
        // leave every slot showing the last values written.
        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "02.06.2024";
        rec.size = 166219548;
        rec.checksum = "560b1b40cd5b73f06edfd14233d1b4b7";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 240602;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "03.10.2023";
        rec.size = 165831192;
        rec.checksum = "c67b149e49bcf363c01c4c9b7aa02ef6";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 231003;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "22.03.2023";
        rec.size = 165331015;
        rec.checksum = "fea068814e36e2307d008e30128136bb";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        // Version 230316 does not follow from the date 22.03.2023. The two fields are set
        // independently, so neither can be computed from the other.
        rec.version = 230316;
        list.add(rec);

        // From here down no checksum is set. These older records keep whatever default AreaRecord
        // has for checksum.
        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "01.03.2022";
        rec.size = 164694810;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 220301;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "26.01.2022";
        rec.size = 164478322;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 220126;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "16.03.2021";
        rec.size = 163755132;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 210316;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "08.08.2020";
        rec.size = 162971840;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 200808;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "26.11.2019";
        rec.size = 161899970;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 191126;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "01.06.2019";
        rec.size = 161239674;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "10.02.2019";
        rec.size = 161105489;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 190210;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search1000";
        rec.id = 1000;
        rec.date = "23.05.2018";
        rec.size = 160319395;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 180523;
        list.add(rec);

        // areaSetsMarch2022 must already be a non-null list. The whole release list goes in as one
        // element, so calling this method twice adds a second copy.
        areaSetsMarch2022.add(list);
    }

    /**
     * Returns the 01.06.2019 release of areas 1003 to 1015. The prefix is always "area" followed
     * by the id, and these records set no description or checksum.
     */
    private static ArrayList<Area> buildArea2019List() {

        ArrayList<Area> list = new ArrayList<>(13);

        AreaRecord rec = new AreaRecord();
        rec.prefix = "area1003";
        rec.id = 1003;
        rec.date = "01.06.2019";
        rec.size = 147101906;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1004";
        rec.id = 1004;
        rec.date = "01.06.2019";
        rec.size = 374370676;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1005";
        rec.id = 1005;
        rec.date = "01.06.2019";
        rec.size = 546223591;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1006";
        rec.id = 1006;
        rec.date = "01.06.2019";
        rec.size = 529095587;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1007";
        rec.id = 1007;
        rec.date = "01.06.2019";
        rec.size = 664292017;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1008";
        rec.id = 1008;
        rec.date = "01.06.2019";
        rec.size = 589160443;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1009";
        rec.id = 1009;
        rec.date = "01.06.2019";
        rec.size = 587578604;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1010";
        rec.id = 1010;
        rec.date = "01.06.2019";
        rec.size = 853142896;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1011";
        rec.id = 1011;
        rec.date = "01.06.2019";
        rec.size = 1189871164;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1012";
        rec.id = 1012;
        rec.date = "01.06.2019";
        rec.size = 1196702917;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1013";
        rec.id = 1013;
        rec.date = "01.06.2019";
        rec.size = 1255180411;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1014";
        rec.id = 1014;
        rec.date = "01.06.2019";
        rec.size = 1095353373;
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1015";
        rec.id = 1015;
        rec.date = "01.06.2019";
        rec.size = 232566771;
        rec.version = 190601;
        list.add(rec);

        return list;
    }

    /**
     * Appends the search3000 releases, newest first. Records before 22.03.2023 carry no checksum.
     */
    static private void buildSearch3000List() {
        ArrayList<Area> list = new ArrayList<>(6);

        AreaRecord rec = new AreaRecord();
        rec.prefix = "search3000";
        rec.id = 3000;
        rec.date = "03.10.2023";
        rec.size = 195102247;
        rec.checksum = "04d5c9e40a0cdfcfdc2590dafee30134";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 231003;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search3000";
        rec.id = 3000;
        rec.date = "22.03.2023";
        rec.size = 194233793;
        rec.checksum = "48d4d4576f19b02bc12f04117623e891";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        // As in the search1000 list, version 230316 and date 22.03.2023 disagree, so use version
        // rather than parsing the date.
        rec.version = 230316;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search3000";
        rec.id = 3000;
        rec.date = "10.03.2022";
        // Sizes do not rise with version. This 220310 entry is larger than both 2023 entries
        // above, so size cannot be used to order releases.
        rec.size = 196179732;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 220310;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search3000";
        rec.id = 3000;
        rec.date = "26.01.2022";
        rec.size = 196074581;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 220126;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search3000";
        rec.id = 3000;
        rec.date = "16.03.2021";
        rec.size = 194161896;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 210316;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search3000";
        rec.id = 3000;
        rec.date = "08.08.2020";
        rec.size = 192712690;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 200808;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search3000";
        rec.id = 3000;
        rec.date = "26.11.2019";
        rec.size = 186776040;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 191126;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search3000";
        rec.id = 3000;
        rec.date = "01.06.2019";
        rec.size = 178817638;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search3000";
        rec.id = 3000;
        rec.date = "10.02.2019";
        rec.size = 176977190;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 190210;
        list.add(rec);

        // Needs a non-null areaSetsMarch2023. Each call appends another full copy of the list.
        areaSetsMarch2023.add(list);
    }

    /**
     * Same 13 ids as buildArea2019List, for the 25.11.2019 release. Keep prefix and id in step
     * when editing.
     */
    private static ArrayList<Area> buildAreaNov2019List() {

        ArrayList<Area> list = new ArrayList<>(13);

        AreaRecord rec = new AreaRecord();
        rec.prefix = "area1003";
        rec.id = 1003;
        rec.date = "25.11.2019";
        rec.size = 148968666;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1004";
        rec.id = 1004;
        rec.date = "25.11.2019";
        rec.size = 378440547;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1005";
        rec.id = 1005;
        rec.date = "25.11.2019";
        rec.size = 558782743;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1006";
        rec.id = 1006;
        rec.date = "25.11.2019";
        rec.size = 540672141;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1007";
        rec.id = 1007;
        rec.date = "25.11.2019";
        rec.size = 668808107;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1008";
        rec.id = 1008;
        rec.date = "25.11.2019";
        rec.size = 593130519;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1009";
        rec.id = 1009;
        rec.date = "25.11.2019";
        rec.size = 590952836;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1010";
        rec.id = 1010;
        rec.date = "25.11.2019";
        rec.size = 859024602;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1011";
        rec.id = 1011;
        rec.date = "25.11.2019";
        // Each size stays below Integer.MAX_VALUE (2147483647), but two together exceed it:
        // 1201088523 + 1207634125 = 2408722648. Any total over getSize() must be summed as long.
        rec.size = 1201088523;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1012";
        rec.id = 1012;
        rec.date = "25.11.2019";
        rec.size = 1207634125;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1013";
        rec.id = 1013;
        rec.date = "25.11.2019";
        rec.size = 1268553695;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1014";
        rec.id = 1014;
        rec.date = "25.11.2019";
        rec.size = 1108156051;
        rec.version = 191125;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1015";
        rec.id = 1015;
        rec.date = "25.11.2019";
        rec.size = 235050905;
        rec.version = 191125;
        list.add(rec);

        return list;
    }

    /**
     * Appends the search2000 releases, newest first. Only the two 2023 records carry a checksum,
     * and it is the same value in both.
     */
    static private void buildSearch2000List() {
        ArrayList<Area> list = new ArrayList<>(8);

        AreaRecord rec = new AreaRecord();
        rec.prefix = "search2000";
        rec.id = 2000;
        rec.date = "03.10.2023";
        rec.size = 29641474;
        rec.checksum = "93e62c172daf86f523640c473595e7df";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 231003;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search2000";
        rec.id = 2000;
        rec.date = "22.03.2023";
        rec.size = 29641474;
        // The size and checksum here match the 03.10.2023 entry above, and the 01.03.2022 entry
        // below has the same size too. Neither field alone tells these releases apart; version and
        // date do.
        rec.checksum = "93e62c172daf86f523640c473595e7df";
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 230316;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search2000";
        rec.id = 2000;
        rec.date = "01.03.2022";
        rec.size = 29641474;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 220301;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search2000";
        rec.id = 2000;
        rec.date = "26.01.2022";
        rec.size = 29587881;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 220126;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search2000";
        rec.id = 2000;
        rec.date = "16.03.2021";
        rec.size = 29324821;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 210316;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search2000";
        rec.id = 2000;
        rec.date = "08.08.2020";
        rec.size = 29303478;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 200808;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search2000";
        rec.id = 2000;
        rec.date = "26.11.2019";
        rec.size = 29273283;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 191126;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search2000";
        rec.id = 2000;
        rec.date = "01.06.2019";
        rec.size = 29206527;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 190601;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search2000";
        rec.id = 2000;
        rec.date = "10.02.2019";
        rec.size = 29076202;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 190210;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "search2000";
        rec.id = 2000;
        rec.date = "23.05.2018";
        // This 180523 entry is larger than the 190210 one above; size is not monotonic here
        // either.
        rec.size = 29082616;
        rec.description = RalrovexApplication.getAppContext().getString(R.string.search_description);
        rec.version = 180523;
        list.add(rec);

        // Needs a non-null areaSetsOctober2023. Each call appends another full copy of the list.
        areaSetsOctober2023.add(list);
    }

    /**
     * Same 13 ids again, for the 16.08.2020 release, with version 200816 matching the date.
     */
    private static ArrayList<Area> buildArea2020List() {

        ArrayList<Area> list = new ArrayList<>(13);

        AreaRecord rec = new AreaRecord();
        rec.prefix = "area1003";
        rec.id = 1003;
        rec.date = "16.08.2020";
        rec.size = 155056801;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1004";
        rec.id = 1004;
        rec.date = "16.08.2020";
        rec.size = 394706649;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1005";
        rec.id = 1005;
        rec.date = "16.08.2020";
        rec.size = 580000839;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1006";
        rec.id = 1006;
        rec.date = "16.08.2020";
        rec.size = 573253224;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1007";
        rec.id = 1007;
        rec.date = "16.08.2020";
        rec.size = 692515107;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1008";
        rec.id = 1008;
        rec.date = "16.08.2020";
        rec.size = 614271125;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1009";
        rec.id = 1009;
        rec.date = "16.08.2020";
        rec.size = 607583796;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1010";
        rec.id = 1010;
        rec.date = "16.08.2020";
        rec.size = 870372114;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1011";
        rec.id = 1011;
        rec.date = "16.08.2020";
        rec.size = 1206327720;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1012";
        rec.id = 1012;
        rec.date = "16.08.2020";
        rec.size = 1214724050;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1013";
        rec.id = 1013;
        rec.date = "16.08.2020";
        rec.size = 1269078874;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1014";
        rec.id = 1014;
        rec.date = "16.08.2020";
        rec.size = 1106901835;
        rec.version = 200816;
        list.add(rec);

        rec = new AreaRecord();
        rec.prefix = "area1015";
        rec.id = 1015;
        rec.date = "16.08.2020";
        rec.size = 234186001;
        rec.version = 200816;
        list.add(rec);

        return list;
    }

    /**
     * The result lists search names, then group names, then area names. addAll drops no
     * duplicates, so a name returned by more than one collector appears more than once. Each
     * collector must return a non-null collection, because addAll(null) throws.
     */
    static public ArrayList<String> collectAllNames(MapFileIndex.AreaInstallationSet mapFileIndex) {
        ArrayList<String> nameList = new ArrayList<>();
        nameList.addAll(collectSearchNames(mapFileIndex));
        nameList.addAll(collectGroupNames(mapFileIndex));
        nameList.addAll(collectAreaNames(mapFileIndex));
        return nameList;
    }

}
