package com.ralrovex.common;
import java.util.ArrayList;

/**
 * This is a static catalog of area records grouped into lists of sets. The sets are built lazily
 * and looked up by keys such as "area1003", "search1000" or "graph200".
 */
public class AreaCatalog {

    private static ArrayList<ArrayList<Area>> cachedAreaSets;
    private static ArrayList<ArrayList<Area>> areaSets1500;
    private static ArrayList<ArrayList<Area>> releaseSets;

    /**
     * This is a read-only view of one area record apart from setPath, the only setter it declares.
     */
    public interface Area {
        /**
         * Each constant carries an explicit code, so reordering or inserting constants leaves the
         * codes unchanged. Use getCode rather than ordinal() where a stable number is needed.
         */
        enum Projection {
            Vector (0),
            Ortho (1);

            private final int code;
    
            private Projection(int code) {
                this.code = code;
            }
    
            public int getCode() {
                return code;
            }
        }
        String getArea();
        void setPath(String aPath);
        int getAreaId();
        String getDate();
        int getDateCode();
        long getSize();
        String getChecksum();
        String getDescription();
        String getGroup();
        Projection getProjection();
        long getOffset();
        int getVersion();
        String getChecksum2();
        String toString();
    };

    private static ArrayList<Area> buildRecentAreasJune() {

        // The capacity of 13 matches the records added below, area1003 through area1015 (1015 -
        // 1003 + 1 = 13), in ascending areaId order.
        ArrayList<Area> areaSet = new ArrayList<Area>(13);
        {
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
     * The set is built lazily on first use. The class lock makes concurrent first calls load it
     * only once.
     */
    public static synchronized ArrayList<ArrayList<Area>> getReleaseSets() {

        // The field is set before loading so the loader has a list to fill. Once it is non-null it
        // is never reloaded, even if loading left it empty.
        if(releaseSets == null) {
            releaseSets = new ArrayList<ArrayList<Area>>();
            loadReleaseSets();
        }

        // This returns a shallow copy. Callers may add or remove sets without affecting the cache,
        // but the inner lists and their records are shared.
        return new ArrayList<ArrayList<Area>>(releaseSets);
    }

    private static ArrayList<Area> buildRecentAreasOctober() {

        // This holds the same thirteen areas as buildRecentAreasJune, with their own sizes and
        // checksums. Keep the capacity in step if records are added.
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

        // This is a placeholder only. Every branch that returns replaces it, and the fallback
        // returns a fresh empty list instead.
        ArrayList<ArrayList<Area>> areaLists = new ArrayList<ArrayList<Area>>();

        try {
            // The prefixes are tested in order and none is a prefix of another, so a key reaches
            // at most one branch. The key must not be null, because startsWith is called on it
            // directly.
            if(key.startsWith("area")) {
                // parseInt accepts a leading sign, so "area+1003" resolves like "area1003", while
                // "area-5" matches no range and falls through to the empty list.
                int areaNo = Integer.parseInt(key.substring(4));

                // Both bounds are exclusive: "area1000" and "area1100" match no range and fall
                // through to the empty list.
                if(areaNo > 1000 && areaNo < 1100) {
                    // The getters copy only the outer list, so the inner list returned below is
                    // the cached one itself and any change a caller makes to it is seen by later
                    // callers.
                    areaLists = getAreaSets1000();

                    int rebase = 1003;
                    // The index is the area number minus the first number of its range, so
                    // "area1005" selects entry 2 and "area1003" entry 0. Only
                    // NumberFormatException is caught, so the computed index must exist in the
                    // list fetched above.
                    return areaLists.get(areaNo - rebase);
                }
                if(areaNo > 1500 && areaNo < 1600) {
                    areaLists = getAreaSets1500();

                    int rebase = 1503;
                    return areaLists.get(areaNo - rebase);
                }
                if(areaNo > 1600 && areaNo < 1700) {
                    areaLists = getAreaSets1600();

                    int rebase = 1603;
                    return areaLists.get(areaNo - rebase);
                }
                if(areaNo > 2000 && areaNo < 2100) {
                    areaLists = getAreaSets2000();

                    int rebase = 2004;
                    return areaLists.get(areaNo - rebase);
                }
                if(areaNo > 3000 && areaNo < 3100) {
                    areaLists = getAreaSets3000();

                    int rebase = 3001;
                    return areaLists.get(areaNo - rebase);
                }
                // For these single-number keys the rebase equals the number, so the index is
                // always 0.
                if(areaNo == 1200) {
                    areaLists = getAreaSets1200();

                    int rebase = 1200;
                    return areaLists.get(areaNo - rebase);
                }
                if(areaNo == 2200) {
                    areaLists = getAreaSets2200();

                    int rebase = 2200;
                    return areaLists.get(areaNo - rebase);
                }
                if(areaNo == 3200) {
                    areaLists = getAreaSets3200();

                    int rebase = 3200;
                    return areaLists.get(areaNo - rebase);
                }
            } else if(key.startsWith("search")) {

                // Only the exact numbers below are recognised, and each returns the first search
                // set. Any other number, such as "search1001", yields the empty list.
                int areaNo = Integer.parseInt(key.substring(6));

                if(areaNo == 1000) {
                    return getSearchSets1000().get(0);
                }
                if(areaNo == 1500) {
                    return getSearchSets1500().get(0);
                }
                if(areaNo == 1600) {
                    return getSearchSets1600().get(0);
                }
                if(areaNo == 2000) {
                    return getSearchSets2000().get(0);
                }                    
                if(areaNo == 3000) {
                    return getSearchSets3000().get(0);
                }
            } else if(key.startsWith("graph")) {

                // Only 200 is recognised here, and it returns the first graph set. Other numbers
                // yield the empty list.
                int areaNo = Integer.parseInt(key.substring(5));

                if(areaNo == 200) {
                    return getGraphSets200().get(0);
                }
            }
        } catch (NumberFormatException e) {
            // a key without a valid number yields the empty list below
        }

        return new ArrayList<Area>();
    }

    private static ArrayList<Area> buildOlderAreasFebruary() {
        // The capacity of 17 covers area3001 through area3017 (3017 - 3001 + 1 = 17), added in
        // ascending areaId order.
        ArrayList<Area> areaSet2 = new ArrayList<Area>(17);
        {
            AreaRecord r = new AreaRecord();
            r.area = "area3001";
            r.areaId = 3001;
            r.date = "19.02.2019";
            r.dateCode = 190219;
            r.size = 135543;
            // These records assign no checksum, so getChecksum reports whatever AreaRecord holds
            // when the field is left unset.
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
     * This follows the same lazy pattern as getReleaseSets: it is built once under the class lock,
     * and every call returns a shallow copy.
     */
    public static synchronized ArrayList<ArrayList<Area>> getAreaSets1500() {

        // The field is assigned before loading so the loader can fill it. Once it is non-null,
        // later calls never reload it.
        if(areaSets1500 == null) {
            areaSets1500 = new ArrayList<ArrayList<Area>>();
            loadAreaSets1500();
        }

        // Only the outer list is new. Inner lists and records stay shared with the cache.
        return new ArrayList<ArrayList<Area>>(areaSets1500);
    }

    private static ArrayList<Area> buildOlderAreasJune() {
        // This holds the same seventeen areas as buildOlderAreasFebruary with different sizes. No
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
}
