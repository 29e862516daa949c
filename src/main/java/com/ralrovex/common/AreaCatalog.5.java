package com.ralrovex.common;
import java.util.ArrayList;

/**
 * Static catalogue of area releases. The builders create new records on every call, while the two
 * public getters cache their results in static fields for the life of the class.
 */
public class AreaCatalog {
    /**
     * Null until getAltReleases first runs; it is only read and written inside that synchronized
     * method.
     */
    private static ArrayList<ArrayList<Area>> areaGroupsOne;
    /**
     * Null until getCatalogT first runs; it is only read and written inside that synchronized
     * method.
     */
    private static ArrayList<ArrayList<Area>> altReleases;

    /**
     * Each builder returns a fresh list of 17 new records, one per areaId from 3001 to 3017 in
     * ascending order, so index i holds areaId 3001 + i in every release. The area string is
     * "area" followed by the id. All records of one release share a single date and dateCode.
     */
    private static ArrayList<Area> buildRelease20191125() {
        // The capacity matches the 17 records added below, so the list never has to grow.
        ArrayList<Area> areas = new ArrayList<>(17);
        AreaRecord ar = new AreaRecord();
        ar.area = "area3001";
        ar.areaId = 3001;
        ar.date = "25.11.2019";
        // dateCode packs the date string as yymmdd, so "25.11.2019" becomes 191125. For dates in
        // the 2000s, comparing codes numerically orders them the same way as the dates.
        ar.dateCode = 191125;
        // Every single size here stays under 2^31 - 1 (the largest in any release is 1194954497).
        // A whole release sums to about 8.66 billion, though, which is past int range, so totals
        // need long, the type getSize returns.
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

    private static ArrayList<Area> buildRelease20200807() {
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

    private static ArrayList<Area> buildRelease20210316() {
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

    private static ArrayList<Area> buildRelease20220125() {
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
     * Lazily builds altReleases once, under the class lock. The field is set to an empty list
     * before buildSearchGroup runs. A nested call on the same thread (the lock is reentrant)
     * therefore returns a copy of whatever the list holds at that moment instead of building
     * again. If buildSearchGroup throws, the field stays non-null, so later calls never retry.
     */
    public static synchronized ArrayList<ArrayList<Area>> getCatalogT() {
        if(altReleases == null) {
            altReleases = new ArrayList<>();
            buildSearchGroup();
        }
        // This is a shallow copy. Callers may add or remove groups without touching the cached
        // list, but the inner release lists are the same objects, so changing one is seen by every
        // later caller.
        return new ArrayList<>(altReleases);
    }

    private static ArrayList<Area> buildRelease20220310() {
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
     * This is the same lazy pattern as getCatalogT, but over areaGroupsOne and buildGraphGroup.
     * Each getter initialises only its own field, so calling one does not set up the other.
     */
    public static synchronized ArrayList<ArrayList<Area>> getAltReleases() {
        if(areaGroupsOne == null) {
            areaGroupsOne = new ArrayList<>();
            buildGraphGroup();
        }
        // This is a shallow copy, as in getCatalogT: the outer list is new, but the inner lists
        // are shared with the cache.
        return new ArrayList<>(areaGroupsOne);
    }


    /**
     * An entry of a release. setPath is the only mutator declared. AreaRecord objects are added to
     * ArrayList<Area>, so AreaRecord must implement this interface.
     */
    public interface Area {
        String getCode();

        String getDate();

        AreaCatalog.Area.Projection getProjection();

        String getGroup();

        String getChecksum();

        String getDescription();

        String getChecksum2();

        int getId();

        long getSize();

        long getOffset();

        void setPath(String path);

        int getVersion();

        int getHeight();

        /**
         * Redeclaring toString does not force implementations to override it; Object's version
         * still satisfies the interface.
         */
        @Override
        String toString();

        /**
         * getCode returns the number fixed in the constructor, so reordering or inserting
         * constants changes ordinal() but not getCode(). The codes currently equal the ordinals, 0
         * and 1.
         */
        public enum Projection {
            Vector(0),
            Ortho(1);

            private final int code;

            Projection(int code) {
                this.code = code;
            }

            public int getCode() { return code; }
        }

    }
}
