package com.ralrovex.common;

import java.util.ArrayList;

// Builds the area, search and graph release lists and combines the area lists into release rows.
public class DownloadHelper {
    /**
     * Contract for one downloadable file in a release. The builders here fill only some fields, so
     * any field they leave unset keeps its default.
     */
    public interface Area {
        int getId();
        String getCode();
        String getDescription();
        String getDate();
        int getVersion();
        long getSize();
        String getChecksum();
        String getChecksum2();
        long getOffset();
        Projection getProjection();
        String getGroup();
        void setPath(String path);
        int getHeight();
        @Override
        String toString();
        /**
         * Each projection carries a fixed int code. getCode returns that stored value, not
         * ordinal(), so reordering the constants does not change the codes.
         */
        public enum Projection {
            Vector(0),
            Ortho(1);

            private final int code;
            private Projection(int code) { this.code = code; }

            public int getCode() { return code; }
        }
    }

    /**
     * Static holders for the built lists. The builders below append to them and never assign them,
     * so each must already hold a list before its builder runs, or the add throws
     * NullPointerException.
     */
    private static ArrayList<ArrayList<Area>> areaGroupsB;
    private static ArrayList<ArrayList<Area>> areaGroupsOne;
    private static ArrayList<ArrayList<Area>> allReleases;
    private static ArrayList<ArrayList<Area>> altReleases;

    // Combines the per-release area lists into one row per area.
    private static void buildCombinedRows() {
        // Every list fetched here must have at least as many entries as s1504Set. A shorter list
        // makes get(i) throw IndexOutOfBoundsException partway through, after earlier rows were
        // already added.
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

        // Rows pair entries only by position, never by id or code. Every area-set builder must
        // list its areas in the same order, area1503 through area1515, or a row will mix different
        // areas.
        for (int i = 0; i < s1504Set.size(); i++) {
            // Thirteen entries are added per row. The initial capacity is only a sizing hint, and
            // the list grows past it.
            ArrayList<Area> addTogether = new ArrayList<>(9);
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
            // The row is appended to the shared static list. Calling this twice adds every row a
            // second time.
            areaGroupsB.add(addTogether);

        }
    }

    /**
     * Area set for the 25.01.2022 release: thirteen entries, area1503 through area1515, in id
     * order. Every set must keep this order so buildCombinedRows lines them up. No checksum is set
     * here.
     */
    private static ArrayList<Area> buildAreaSet2022Jan() {
        ArrayList<Area> result = new ArrayList<>(13);
        AreaRecord a = new AreaRecord();
        a.code = "area1503";
        a.id = 1503;
        // The date is display text, and version is a separate number. Here "25.01.2022" goes with
        // 220125, two-digit year then month then day. The two fields are set independently and are
        // not derived from each other.
        a.date = "25.01.2022";
        a.version = 220125;
        a.size = 4191528;
        result.add(a);
        AreaRecord b = new AreaRecord();
        b.code = "area1504";
        b.id = 1504;
        b.date = "25.01.2022";
        b.version = 220125;
        b.size = 16216258;
        result.add(b);
        AreaRecord d = new AreaRecord();
        d.code = "area1505";
        d.id = 1505;
        d.date = "25.01.2022";
        d.version = 220125;
        d.size = 26578017;
        result.add(d);
        AreaRecord e = new AreaRecord();
        e.code = "area1506";
        e.id = 1506;
        e.date = "25.01.2022";
        e.version = 220125;
        e.size = 66506391;
        result.add(e);
        AreaRecord f = new AreaRecord();
        f.code = "area1507";
        f.id = 1507;
        f.date = "25.01.2022";
        f.version = 220125;
        f.size = 106958881;
        result.add(f);
        AreaRecord g = new AreaRecord();
        g.code = "area1508";
        g.id = 1508;
        g.date = "25.01.2022";
        g.version = 220125;
        g.size = 112030486;
        result.add(g);
        AreaRecord h = new AreaRecord();
        h.code = "area1509";
        h.id = 1509;
        h.date = "25.01.2022";
        h.version = 220125;
        h.size = 144260508;
        result.add(h);
        AreaRecord i = new AreaRecord();
        i.code = "area1510";
        i.id = 1510;
        i.date = "25.01.2022";
        i.version = 220125;
        i.size = 221195128;
        result.add(i);
        AreaRecord j = new AreaRecord();
        j.code = "area1511";
        j.id = 1511;
        j.date = "25.01.2022";
        j.version = 220125;
        j.size = 411627306;
        result.add(j);
        AreaRecord k = new AreaRecord();
        k.code = "area1512";
        k.id = 1512;
        k.date = "25.01.2022";
        k.version = 220125;
        k.size = 411018609;
        result.add(k);
        AreaRecord l = new AreaRecord();
        l.code = "area1513";
        l.id = 1513;
        l.date = "25.01.2022";
        l.version = 220125;
        l.size = 477284539;
        result.add(l);
        AreaRecord m = new AreaRecord();
        m.code = "area1514";
        m.id = 1514;
        m.date = "25.01.2022";
        m.version = 220125;
        m.size = 551482507;
        result.add(m);
        AreaRecord n = new AreaRecord();
        n.code = "area1515";
        n.id = 1515;
        n.date = "25.01.2022";
        n.version = 220125;
        n.size = 76640934;
        result.add(n);
        return result;
    }

    /**
     * Lists every release of the single search file, newest first. All entries share code
     * "search1500" and id 1500, so only date, version, size and checksum tell them apart.
     */
    private static void buildSearchGroup() {
        // Thirteen entries follow. The capacity of 8 is only a starting size.
        ArrayList<Area> large = new ArrayList<>(8);
        AreaRecord a = new AreaRecord();
        a.code = "search1500";
        a.id = 1500;
        a.date = "17.10.2024";
        a.version = 241017;
        a.size = 182652242;
        // Reads the description from the application context on every entry. The application
        // context must be available before this runs.
        a.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        // Only the four newest search entries carry a checksum. The older ones leave the field
        // unset.
        a.checksum = "1d99fa3515e9d840625942dae84306ae";
        large.add(a);
        AreaRecord b = new AreaRecord();
        b.code = "search1500";
        b.id = 1500;
        b.date = "02.06.2024";
        b.version = 240602;
        b.size = 182402647;
        b.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        b.checksum = "42098565b999e8cb0d226d300cf0f14f";
        large.add(b);
        AreaRecord c = new AreaRecord();
        c.code = "search1500";
        c.id = 1500;
        c.date = "03.10.2023";
        c.version = 231003;
        c.size = 182168066;
        c.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        c.checksum = "b85b46d39634df0d0fa41df2b0791d41";
        large.add(c);
        AreaRecord d = new AreaRecord();
        d.code = "search1500";
        d.id = 1500;
        d.date = "22.03.2023";
        d.version = 230316;
        d.size = 181934164;
        d.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        d.checksum = "2a336495a2b2307ea1b2e2e037d97a5a";
        large.add(d);
        AreaRecord e = new AreaRecord();
        e.code = "search1500";
        e.id = 1500;
        // From here down the entries have no checksum, though each still gets the description.
        e.date = "01.03.2022";
        e.version = 220301;
        e.size = 181339948;
        e.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        large.add(e);
        AreaRecord f = new AreaRecord();
        f.code = "search1500";
        f.id = 1500;
        f.date = "26.01.2022";
        f.version = 220126;
        f.size = 179709452;
        f.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        large.add(f);
        AreaRecord g = new AreaRecord();
        g.code = "search1500";
        g.id = 1500;
        g.date = "28.04.2021";
        g.version = 210428;
        g.size = 180826686;
        g.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        large.add(g);
        AreaRecord h = new AreaRecord();
        h.code = "search1500";
        h.id = 1500;
        h.date = "08.08.2020";
        h.version = 200808;
        h.size = 180388033;
        h.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        large.add(h);
        AreaRecord i = new AreaRecord();
        i.code = "search1500";
        i.id = 1500;
        i.date = "08.01.2020";
        i.version = 200108;
        i.size = 180198534;
        i.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        large.add(i);
        AreaRecord j = new AreaRecord();
        j.code = "search1500";
        j.id = 1500;
        j.date = "26.11.2019";
        j.version = 191126;
        j.size = 177877734;
        j.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        large.add(j);
        AreaRecord k = new AreaRecord();
        k.code = "search1500";
        k.id = 1500;
        k.date = "01.06.2019";
        k.version = 190601;
        k.size = 179722112;
        k.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        large.add(k);
        AreaRecord l = new AreaRecord();
        l.code = "search1500";
        l.id = 1500;
        l.date = "10.02.2019";
        l.version = 190210;
        l.size = 179654268;
        l.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        large.add(l);
        AreaRecord m = new AreaRecord();
        m.code = "search1500";
        m.id = 1500;
        m.date = "23.05.2018";
        m.version = 180523;
        m.size = 179249045;
        m.description = RalrovexApplication.getAppContext().getString(ResourceIds3.searchDescription);
        large.add(m);
        // The whole history goes in as one list, so altReleases gains one element per call.
        altReleases.add(large);
    }

    /**
     * Area set for the 01.03.2022 release. It has the same thirteen areas in the same order as the
     * other sets, with no checksums.
     */
    private static ArrayList<Area> buildAreaSet2022Mar() {
        ArrayList<Area> result = new ArrayList<>(13);
        AreaRecord a = new AreaRecord();
        a.code = "area1503";
        a.id = 1503;
        a.date = "01.03.2022";
        a.version = 220301;
        a.size = 4222988;
        result.add(a);
        AreaRecord b = new AreaRecord();
        b.code = "area1504";
        b.id = 1504;
        b.date = "01.03.2022";
        b.version = 220301;
        b.size = 16304160;
        result.add(b);
        AreaRecord d = new AreaRecord();
        d.code = "area1505";
        d.id = 1505;
        d.date = "01.03.2022";
        d.version = 220301;
        d.size = 26838322;
        result.add(d);
        AreaRecord e = new AreaRecord();
        e.code = "area1506";
        e.id = 1506;
        e.date = "01.03.2022";
        e.version = 220301;
        e.size = 67047961;
        result.add(e);
        AreaRecord f = new AreaRecord();
        f.code = "area1507";
        f.id = 1507;
        f.date = "01.03.2022";
        f.version = 220301;
        f.size = 107238137;
        result.add(f);
        AreaRecord g = new AreaRecord();
        g.code = "area1508";
        g.id = 1508;
        g.date = "01.03.2022";
        g.version = 220301;
        g.size = 112076158;
        result.add(g);
        AreaRecord h = new AreaRecord();
        h.code = "area1509";
        h.id = 1509;
        h.date = "01.03.2022";
        h.version = 220301;
        h.size = 144286549;
        result.add(h);
        AreaRecord i = new AreaRecord();
        i.code = "area1510";
        i.id = 1510;
        i.date = "01.03.2022";
        i.version = 220301;
        i.size = 221250252;
        result.add(i);
        AreaRecord j = new AreaRecord();
        j.code = "area1511";
        j.id = 1511;
        j.date = "01.03.2022";
        j.version = 220301;
        j.size = 411640587;
        result.add(j);
        AreaRecord k = new AreaRecord();
        k.code = "area1512";
        k.id = 1512;
        k.date = "01.03.2022";
        k.version = 220301;
        k.size = 411098866;
        result.add(k);
        AreaRecord l = new AreaRecord();
        l.code = "area1513";
        l.id = 1513;
        l.date = "01.03.2022";
        l.version = 220301;
        l.size = 498830882;
        result.add(l);
        AreaRecord m = new AreaRecord();
        m.code = "area1514";
        m.id = 1514;
        m.date = "01.03.2022";
        m.version = 220301;
        m.size = 551585860;
        result.add(m);
        AreaRecord n = new AreaRecord();
        n.code = "area1515";
        n.id = 1515;
        n.date = "01.03.2022";
        n.version = 220301;
        n.size = 76720860;
        result.add(n);
        return result;
    }

    /**
     * Lists every release of the single graph file, newest first. All entries share code
     * "graph200" and id 200.
     */
    private static void buildGraphGroup() {
        // Fifteen entries follow. The capacity of 12 is only a starting size.
        ArrayList<Area> large = new ArrayList<>(12);
        AreaRecord a = new AreaRecord();
        a.code = "graph200";
        a.id = 200;
        a.date = "21.10.2024";
        a.version = 241021;
        a.size = 626476334;
        a.description = RalrovexApplication.getAppContext().getString(ResourceIds3.graphDescription);
        large.add(a);
        AreaRecord b = new AreaRecord();
        b.code = "graph200";
        b.id = 200;
        b.date = "03.06.2024";
        b.version = 240603;
        b.size = 626282082;
        b.description = RalrovexApplication.getAppContext().getString(ResourceIds3.graphDescription);
        large.add(b);
        AreaRecord c = new AreaRecord();
        c.code = "graph200";
        c.id = 200;
        c.date = "03.10.2023";
        c.version = 231003;
        c.size = 625772328;
        c.description = RalrovexApplication.getAppContext().getString(ResourceIds3.graphDescription);
        large.add(c);
        // Entries from here down have no description. This one is the only graph entry with a
        // checksum.
        AreaRecord d = new AreaRecord();
        d.code = "graph200";
        d.id = 200;
        // This entry's date and version are set independently, so they need not match.
        d.date = "26.03.2023";
        d.version = 230316;
        d.size = 625658442;
        d.checksum = "afb46fb8804cf4941aff56c58b63e6da";
        large.add(d);
        AreaRecord e = new AreaRecord();
        e.code = "graph200";
        e.id = 200;
        e.date = "01.03.2022";
        e.version = 220301;
        e.size = 691140068;
        large.add(e);
        AreaRecord f = new AreaRecord();
        f.code = "graph200";
        f.id = 200;
        f.date = "26.01.2022";
        f.version = 220126;
        f.size = 688248440;
        large.add(f);
        AreaRecord g = new AreaRecord();
        g.code = "graph200";
        g.id = 200;
        g.date = "20.03.2021";
        g.version = 210320;
        g.size = 651251216;
        large.add(g);
        AreaRecord h = new AreaRecord();
        h.code = "graph200";
        h.id = 200;
        h.date = "13.08.2020";
        h.version = 200813;
        h.size = 605448352;
        large.add(h);
        AreaRecord i = new AreaRecord();
        i.code = "graph200";
        i.id = 200;
        i.date = "25.11.2019";
        i.version = 191125;
        i.size = 604778838;
        large.add(i);
        AreaRecord j = new AreaRecord();
        j.code = "graph200";
        j.id = 200;
        j.date = "01.06.2019";
        j.version = 190601;
        j.size = 600811752;
        large.add(j);
        AreaRecord k = new AreaRecord();
        k.code = "graph200";
        k.id = 200;
        k.date = "11.03.2019";
        k.version = 190311;
        k.size = 542071382;
        large.add(k);
        // The four oldest graph entries set no date, only version and size. Anything that reads
        // getDate must handle the unset value.
        AreaRecord l = new AreaRecord();
        l.code = "graph200";
        l.id = 200;
        l.version = 180605;
        l.size = 410988010;
        large.add(l);
        AreaRecord m = new AreaRecord();
        m.code = "graph200";
        m.id = 200;
        m.version = 180523;
        m.size = 376553758;
        large.add(m);
        AreaRecord n = new AreaRecord();
        n.code = "graph200";
        n.id = 200;
        n.version = 180430;
        n.size = 375628304;
        large.add(n);
        AreaRecord o = new AreaRecord();
        o.code = "graph200";
        o.id = 200;
        o.version = 180201;
        o.size = 375628288;
        large.add(o);
        // The full graph history goes in as one list, so areaGroupsOne gains one element per call.
        areaGroupsOne.add(large);
    }


    /**
     * Area set for the 16.03.2023 release. It is the first area set here with a checksum on every
     * entry, and it keeps the shared order area1503 through area1515.
     */
    private static ArrayList<Area> buildAreaSet2023Mar() {
        ArrayList<Area> result = new ArrayList<>(13);
        AreaRecord a = new AreaRecord();
        a.code = "area1503";
        a.id = 1503;
        // The displayed date and the version number are set separately. Here "16.03.2023" goes
        // with 230315.
        a.date = "16.03.2023";
        a.version = 230315;
        a.size = 4230335;
        a.checksum = "d66c39e527bc91c9f3a9f74a4e2a6601";
        result.add(a);
        AreaRecord b = new AreaRecord();
        b.code = "area1504";
        b.id = 1504;
        b.date = "16.03.2023";
        b.version = 230315;
        b.size = 16372209;
        b.checksum = "182a8ffd2ae8f6c48f815bca1e6a685a";
        result.add(b);
        AreaRecord d = new AreaRecord();
        d.code = "area1505";
        d.id = 1505;
        d.date = "16.03.2023";
        d.version = 230315;
        d.size = 26873275;
        d.checksum = "7b0ea9d120eddcc22e22e310c21db5be";
        result.add(d);
        AreaRecord e = new AreaRecord();
        e.code = "area1506";
        e.id = 1506;
        e.date = "16.03.2023";
        e.version = 230315;
        e.size = 67567418;
        e.checksum = "99d16a09d9521438ec03d5cb8f895887";
        result.add(e);
        AreaRecord f = new AreaRecord();
        f.code = "area1507";
        f.id = 1507;
        f.date = "16.03.2023";

        f.version = 230315;
        f.size = 108091018;
        f.checksum = "2ac7665b9e92c958675ccde52445d993";
        result.add(f);
        AreaRecord g = new AreaRecord();
        g.code = "area1508";
        g.id = 1508;
        g.date = "16.03.2023";
        g.version = 230315;
        g.size = 112677010;
        g.checksum = "7edc999966314ea07b6ecbd69c83d429";
        result.add(g);
        AreaRecord h = new AreaRecord();
        h.code = "area1509";
        h.id = 1509;
        h.date = "16.03.2023";
        h.version = 230315;
        h.size = 144734796;
        h.checksum = "b4fbb974eff4cc03bb44a65ca9f09423";
        result.add(h);
        AreaRecord i = new AreaRecord();
        i.code = "area1510";
        i.id = 1510;
        i.date = "16.03.2023";
        i.version = 230315;
        i.size = 223431697;
        i.checksum = "f64065472617485521e11406a4f7779c";
        result.add(i);
        AreaRecord j = new AreaRecord();
        j.code = "area1511";
        j.id = 1511;
        j.date = "16.03.2023";
        j.version = 230315;
        j.size = 413576927;
        j.checksum = "6d659b2ca8b3377252aa35febba601d0";
        result.add(j);
        AreaRecord k = new AreaRecord();
        k.code = "area1512";
        k.id = 1512;
        k.date = "16.03.2023";
        k.version = 230315;
        k.size = 412410015;
        k.checksum = "b8ea25cea7be5beaa7400a36efd1c6d7";
        result.add(k);
        AreaRecord l = new AreaRecord();
        l.code = "area1513";
        l.id = 1513;
        l.date = "16.03.2023";
        l.version = 230315;
        l.size = 500910954;
        l.checksum = "c8a1ca9cc54642d480e30cead18e7f8c";
        result.add(l);
        AreaRecord m = new AreaRecord();
        m.code = "area1514";
        m.id = 1514;
        m.date = "16.03.2023";
        m.version = 230315;
        m.size = 554110264;
        m.checksum = "d1dd357b58653de2dfbe0f05d1012fb7";
        result.add(m);
        AreaRecord n = new AreaRecord();
        n.code = "area1515";
        n.id = 1515;
        n.date = "16.03.2023";
        n.version = 230315;
        n.size = 77297824;
        n.checksum = "f7224177217e66e6d09c1a33da815ca7";
        result.add(n);
        return result;
    }
}
