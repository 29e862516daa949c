package com.ralrovex.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AreaCatalog {
    private static ArrayList<ArrayList<Area>> areaGroupsFirst;
    private static ArrayList<ArrayList<Area>> areaGroupsSecond;
    private static ArrayList<ArrayList<Area>> areaGroupsThird;
    private static ArrayList<ArrayList<Area>> areaGroupsFourth;
    private static ArrayList<ArrayList<Area>> allReleases;


    /**
     * Builds the 19.02.2019 release: 17 areas, ids 2004 to 2020 in ascending order. dateCode is
     * the date string rewritten as yymmdd, so "19.02.2019" becomes 190219. Keep both fields in
     * step when editing an entry.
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
        // The date is appended with no separator, so path must already end with one. The file
        // itself is named after the area's date string.
        return checkFileSize(area, path + area.getDate());
    }

    /**
     * @return a copy of the list of released area sets
     */
    public synchronized static ArrayList<ArrayList<Area>> getAllReleases() {
        // The release list is built once, on first call, under the class lock because the method
        // is static synchronized. Later calls skip straight to the copy.
        if(allReleases == null) {
            allReleases = new ArrayList<>();
            createArea2200Set();
        }

        // Only the outer list is copied. The inner per-release lists are shared with this class,
        // so changing them affects every caller.
        return new ArrayList<>(allReleases);
    }

    /**
     * Builds the 01.06.2019 release with the same 17 area ids as the February set. dateCode is
     * 190601 in yymmdd form, and the sizes differ per area.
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
        File file = new File(fullPath);
        // File.length() returns 0 for a path that does not exist as well as for an empty file, so
        // both cases map to -1 below.
        long fileSize = file.length();

        // The order of these tests matters. Because the greater-than test runs before the
        // greater-or-equal one, -2 is returned only when the size equals getOffset() exactly. An
        // oversized file gets -3 even if it is 16 MB aligned. A zero length is tested first, so it
        // gives -1 even when getOffset() is zero. One block is 4096 * 4096 = 16,777,216 bytes.
        // Below the expected size, a 50,331,648-byte file returns 3 and a 50,331,649-byte file
        // returns -3. The int product is widened to long against fileSize. The cast back to int
        // cannot overflow unless getOffset() exceeds 2^55 bytes.
        if(fileSize == 0) return -1;
        else if (fileSize > area.getOffset()) return -3;
        else if(fileSize >= area.getOffset()) return -2;
        else if(fileSize % (4096 * 4096) != 0) return -3;
        else return (int)(fileSize / (4096 * 4096));  //16 MB blocks
    }

    /**
     * Builds the 25.11.2019 release: areas 2004 to 2020, with dateCode 191125 matching
     * "25.11.2019".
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
     * Returns download URLs for one area file, primary host first and backup host second, both
     * with the same path. For any projection other than Vector or Ortho, including null, neither
     * branch runs and the list is empty.
     */
    public static List<String> buildTileUrls(Area area, int formatZoom) {
        ArrayList<String> tiles = new ArrayList<>();

        if(area.getProjection() == Area.Projection.Vector) {
            String serverRootA = "https://maps.tileserver.example";
            String serverRootL = "https://livemaps.tileserver.example";
            // When getChecksum2() is null, the fixed "241016" segment and the maps host are used.
            // Otherwise getChecksum2() becomes the date segment and the livemaps host is used.
            // Both choices hang on the same null test.
            String date = area.getChecksum2() == null ? "241016" : area.getChecksum2();
            String serverRoot = "";

            if(area.getChecksum2() == null) {
                serverRoot = serverRootA;
            } else {
                serverRoot = serverRootL;
            }
            String mapItem = "/maps/" + date + "/" + area.getCode() + "_" + area.getVersion() +
                    "/" + area.getCode() + "_" + area.getVersion() + "." + formatZoom;

            tiles.add(serverRoot + mapItem);
            tiles.add("https://mapsbackup.tileserver.example" + mapItem);

        } else if (area.getProjection() == Area.Projection.Ortho) {
            // Ortho paths are keyed by getId() rather than by a date segment, and they have no
            // checksum-dependent host choice.
            String orthoItem = "/orthophotos/" + area.getId() + "/" + area.getCode() + "_" +
                                area.getVersion() + "/" + area.getCode() + "_" + area.getVersion()
                                + "." + formatZoom;
            tiles.add("https://ortho.tileserver.example" + orthoItem);
            tiles.add("https://mapsbackup.tileserver.example" + orthoItem);

        }

        return tiles;
    }

    /**
     * Builds the 07.08.2020 release: 17 entries, ids 2004 to 2020, dateCode 200807. The initial
     * capacity is only a sizing hint; the list grows past it as entries are added.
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
     * Builds the 23.05.2018 release: 13 areas, ids 1603 to 1615, dateCode 180523. Ids in this set
     * do not overlap the 2004 to 2020 range used by the later releases.
     */
    private static ArrayList<Area> buildMay2018Release() {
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
     * The contract that checkFileSize, checkSheetFile and buildTileUrls read from. getOffset() is
     * the size a complete file must match, getDate() names the file on disk, and getProjection()
     * picks the URL scheme.
     */
    public interface Area {
        enum Projection {
            Vector(0), Ortho(1);

            private final int code;

            /**
             * The numeric code is stored explicitly, so reordering or inserting constants does not
             * change the value getCode() returns, unlike ordinal().
             */
            Projection(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }

        public String getCode();
        public String getDate();
        public Projection getProjection();
        public String getGroup();
        public String getChecksum();
        public String getDescription();
        public String getChecksum2();
        public int getId();
        public long getSize();
        public long getOffset();
        public void setPath(String path);
        public int getVersion();
        public int getHeight();
        public String toString();
    }
}
