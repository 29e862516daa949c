package com.ralrovex.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaCatalog {

    /**
     * Each cached set list stays null until its getter first runs. The getters are synchronized on
     * the class and guard these fields.
     */
    private static ArrayList<ArrayList<Area>> areaSetsMarch2022;

    private static ArrayList<ArrayList<Area>> areaSetsOctober2023;

    private static ArrayList<ArrayList<Area>> areaSetsMarch2023;

    private static ArrayList<ArrayList<Area>> allReleases;

    private static ArrayList<ArrayList<Area>> altReleases;

    private static ArrayList<ArrayList<Area>> areaSetsExtra1;

    private static ArrayList<ArrayList<Area>> areaSetsExtra2;

    private static ArrayList<ArrayList<Area>> areaSetsExtra3;

    public interface Area {
        /**
         * Each projection carries an explicit integer code. Vector is 0 and Ortho is 1.
         */
        enum Projection {
            Vector(0),
            Ortho(1);

            private final int code;

            Projection(int code) {
                this.code = code;
            }

            /**
             * Returns the fixed code given in the constructor, not the ordinal. Reordering the
             * constants keeps the codes, but changing a number changes what is reported.
             */
            public int getCode() {
                return code;
            }
        }

        void setPath(String path);

        String getDate();

        String getDescription();

        String getChecksum();

        String getChecksum2();

        String getCode();

        String getGroup();

        @Override
        String toString();

        long getOffset();

        long getSize();

        int getId();

        Projection getProjection();

        int getVersion();

        int getHeight();

    }

    /**
     * Creates list of existing areas as of March 2022.
     *
     * @return List of areas
     */
    private static ArrayList<Area> createAreas2022() {
        // Capacity 13 matches the thirteen records added below.
        ArrayList<Area> recordList = new ArrayList<>(13);

        AreaRecord areaRecord = new AreaRecord();
        // Each record's area code and numeric id carry the same number, for example code
        // "area1603" with id 1603.
        areaRecord.area = "area1603";
        areaRecord.areaId = 1603;
        areaRecord.date = "01.03.2022";
        // The date code is the date string's day, month and two-digit year reordered as yymmdd.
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
     * Synchronized so the lazy build runs at most once when threads race on first use.
     */
    synchronized public static ArrayList<ArrayList<Area>> getAreaSets2022() {
        // The cache is assigned before the build runs. Any later call therefore skips the build,
        // whatever this call left in the list.
        if (areaSetsMarch2022 == null) {
            areaSetsMarch2022 = new ArrayList<>();

            buildSearch1000List();
        }

        // The outer list is copied so callers can add or remove sets without touching the cache.
        // The inner lists are still shared with the cache.
        return new ArrayList<>(areaSetsMarch2022);
    }

    /**
     * Creates list of existing areas as of March 2023.
     *
     * @return List of allAreas
     */
    private static ArrayList<Area> createAreas2023Mar() {
        // Capacity 13 matches the thirteen records added below. Unlike the first list, each record
        // here also sets a checksum.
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
     * Same lazy, once-only build and copy-on-return pattern as the other getters. This one fills
     * its own cache field.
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
    private static ArrayList<Area> createAreas2023Oct() {
        // Capacity 13 matches the thirteen records added below. Each record sets a checksum as
        // well as the size.
        ArrayList<Area> recordList = new ArrayList<>(13);

        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1603";
        areaRecord.areaId = 1603;
        areaRecord.date = "03.10.2023";
        // The date code is the date string's day, month and two-digit year reordered as yymmdd.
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
     * Same lazy, once-only build and copy-on-return pattern as the other getters. This one fills
     * its own cache field.
     */
    synchronized public static ArrayList<ArrayList<Area>> getAreaSets2023Oct() {
        if (areaSetsOctober2023 == null) {
            areaSetsOctober2023 = new ArrayList<>();

            buildSearch2000List();
        }

        return new ArrayList<>(areaSetsOctober2023);
    }

    /**
     * Returns only the paths from the matching, one per height, in no defined order. It returns an
     * empty list when nothing matches.
     */
    public static ArrayList<String> collectFileNames(ArrayList<ArrayList<Area>> areaSets, ArrayList<MapFileIndex.AreaSpec> scannedAvailableAreas) {
        ArrayList<String> fileNames = new ArrayList<>();

        List<MapUtils.Pair2<Area, String>> latestAreas = matchLatestAreas(areaSets, scannedAvailableAreas);

        // Only the path half of each pair is kept. Callers needing the matched area should use
        // matchLatestAreas directly.
        for (MapUtils.Pair2<Area, String> area : latestAreas) {
            fileNames.add(area.second);
        }

        return fileNames;
    }


    private static ArrayList<Area> createAreas2018() {

        // Capacity 13 matches the thirteen records added below. These records use the 1503 to 1515
        // id range.
        ArrayList<Area> recordList = new ArrayList<>(13);

        AreaRecord areaRecord = new AreaRecord();

        areaRecord = new AreaRecord();
        areaRecord.area = "area1503";
        areaRecord.areaId = 1503;
        areaRecord.date = "01.06.2018";
        // The date code is the date string's day, month and two-digit year reordered as yymmdd.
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


    private static ArrayList<Area> createAreas2019() {

        // Capacity 13 matches the thirteen records added below. These records use the same ids as
        // the list above but with new dates and sizes.
        ArrayList<Area> recordList2019 = new ArrayList<>(13);
        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1503";
        areaRecord.areaId = 1503;
        areaRecord.date = "19.02.2019";
        // The date code is the date string's day, month and two-digit year reordered as yymmdd.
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

    /**
     * Matches scanned files against the known area sets. For each height it keeps the highest
     * version whose file matches. Each result pairs the area with the spec's path.
     */
    public static List<MapUtils.Pair2<Area, String>> matchLatestAreas(ArrayList<ArrayList<Area>> areaSets, ArrayList<MapFileIndex.AreaSpec> specs) {
        // Keyed by height, keeps the highest-version matching area with its path
        HashMap<Integer, MapUtils.Pair2<Area, String>> latestAreas = new HashMap<>();

        for (ArrayList<Area> areaSet : areaSets) {
            // Empty sets are skipped because the next step reads the first element, which would
            // throw on an empty list.
            if (areaSet.isEmpty())
                continue;

            // The first area's code names the whole set, so every spec is compared against that
            // one code. The other areas in the set are checked only by version and offset.
            String setBaseName = areaSet.get(0).getCode();
            // Does scanned spec match this area?
            for (MapFileIndex.AreaSpec spec : specs) {
                // A spec is considered only if its base filename equals the set's code exactly.
                // The comparison is case-sensitive.
                if (!setBaseName.equals(spec.baseFilename))
                    continue;

                // If so, match in sizes and versions with known areas
                for (int i=0; i<areaSet.size(); i++) {
                    Area area = areaSet.get(i);
                    // A spec counts only when its version equals the area's version and its
                    // fileSize equals the area's offset, so both values must follow the same
                    // convention on both sides.
                    if (area.getVersion() != spec.versionNumber || area.getOffset() != spec.fileSize)
                        continue;

                    // If highest version, save it as latest area
                    MapUtils.Pair2<Area, String> latestArea = latestAreas.get(area.getHeight());
                    // The comparison is strict, so when two matches share a height and version,
                    // the first one found stays and later ones are dropped.
                    if (latestArea == null || latestArea.first.getVersion() < area.getVersion()) {
                        latestAreas.put(area.getHeight(), new MapUtils.Pair2<>(area, spec.path));
                    }
                }
            }
        }

        // One entry per height. HashMap values have no defined order, so callers must not rely on
        // the order of the result. The result is empty when no spec matches.
        return new ArrayList<>(latestAreas.values());
    }

    public static class AreaLocation {
        public enum StorageType {
            Error,
            InternalMassStorage,
            SDCardMassStorage
        }

        /**
         * The content URI is stored as the location's path. Later path handling treats it as a
         * file system path.
         */
        public AreaLocation(int areaFileId,
                            Area area, StorageType storageType, String contentUri) {
            this.path = contentUri;
            this.storageType = storageType;
            this.area = area;
            this.id = areaFileId;
        }

        /**
         * Sentinel for "not found": no path, no area, id -1 and storage type Error.
         */
        public AreaLocation() {
            this.path = null;
            this.storageType = StorageType.Error;
            this.area = null;
            this.id = -1;
        }

        /**
         * Builds the containing directory of the stored path, with a trailing separator.
         */
        public String getDirectoryPath() {
            File file;
            String containerParentName;

            String path = this.path;

            if (path != null) {
                file = new File(this.path);

                // If canonicalisation fails, the raw stored path is used unchanged.
                try {
                    path = file.getCanonicalPath();
                } catch (Exception e) {
                    // ignore
                }

                file = new File(path);

                // The parent of the resolved file is taken, so symbolic links and relative parts
                // are already resolved when canonicalisation succeeds.
                containerParentName = file.getParent();
            }
            else {
                containerParentName = null;
            }

            // The returned directory always ends with exactly one separator, so callers can append
            // a file name directly.
            if (!containerParentName.endsWith(File.separator))
                return containerParentName + File.separator;
            else
                return containerParentName;
        }

        public final String path;
        public final StorageType storageType;
        public final Area area;
        public final int id;
    }

    /**
     * Scans the areas in list order and stops at the first one whose file is located. The list
     * index is passed as the first argument of the lookup.
     */
    public static AreaLocation findMountPoint(ArrayList<Area> areas, Context context) {
        // Returns the first area whose file is found on some storage
        for (int i=0; i<areas.size(); i++) {
            AreaLocation location = findAreaFile(i, areas.get(i), context);

            // Any storage type other than Error counts as found, whether internal or SD card.
            if (location.storageType != AreaLocation.StorageType.Error)
                return location;
        }

        // When no area is found, or the list is empty, an Error-typed location is returned rather
        // than null. Callers test its storage type.
        return new AreaLocation();
    }




}
