package com.ralrovex.common;

import java.io.File;
import java.util.ArrayList;

public class DownloadHelper {
    /**
     * Each field holds a list of area sets: one inner list per set of Area records. The fields are
     * static and start out null, so a method that appends to one (such as addArea1200Maps) needs
     * that field created first, or it throws a NullPointerException.
     */
    private static ArrayList<ArrayList<Area>> areaGroupsOne;
    private static ArrayList<ArrayList<Area>> areaGroupsTwo;
    private static ArrayList<ArrayList<Area>> areaGroupsThree;
    private static ArrayList<ArrayList<Area>> areaGroupsFour;
    private static ArrayList<ArrayList<Area>> areaSetsMarch2022;
    private static ArrayList<ArrayList<Area>> areaSetsOctober2023;
    private static ArrayList<ArrayList<Area>> areaSetsMarch2023;
    private static ArrayList<ArrayList<Area>> area1200Maps;
    private static ArrayList<ArrayList<Area>> allReleases;
    private static ArrayList<ArrayList<Area>> area3200Maps;
    private static ArrayList<ArrayList<Area>> areaGroupsB;
    private static ArrayList<ArrayList<Area>> altReleases;

    private static ArrayList<ArrayList<Area>> areaSetsExtra1;
    private static ArrayList<ArrayList<Area>> areaSetsExtra3;

    /**
     * Appends one inner list holding every known release of area 1200, newest first by dateCode
     * (241016 down to 180523). The capacity of 8 is only a starting hint; the list grows to fit
     * the twelve records.
     */
    private static void addArea1200Maps() {
        ArrayList<Area> areaSet1200 = new ArrayList<>(8);

        // Actual
        AreaRecord actualRecord = new AreaRecord();
        actualRecord.area = "area1200";
        actualRecord.areaId = 1200;
        actualRecord.date = "17.10.2024";
        // Only dateCode reaches the file name and version; date is display text from getDate.
        // Nothing here ties the two together, so editing one does not change the other. This
        // record's file name is "area1200_241016.bin".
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

        area1200Maps.add(areaSet1200);
    }

    /**
     * Builds and returns a new list rather than appending to a field, so the caller decides which
     * catalog holds it. It has one record for each area id from 1503 to 1515, all with dateCode
     * 231003. Each record's area string and areaId must stay in step, because getFileName uses the
     * string and getAreaId uses the number.
     */
    private static ArrayList<Area> newArea1503Maps2023() {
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
     * Appends one inner list holding the releases of area 3200, newest first. The capacity of 7 is
     * a hint; nine records are added. Records before 220301 carry no checksum.
     */
    private static void addArea3200Maps() {
        ArrayList<Area> areaSet3200 = new ArrayList<>(7);

        // October 2023
        AreaRecord parentRecord2023Oct = new AreaRecord();
        parentRecord2023Oct.area = "area3200";
        parentRecord2023Oct.areaId = 3200;
        parentRecord2023Oct.date = "03.10.2023";
        parentRecord2023Oct.dateCode = 231003;
        // These sizes are int literals widened to long. That works only while a value stays at or
        // below 2147483647; 1980109082 fits. A larger size needs an L suffix, or the code fails to
        // compile.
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

        area3200Maps.add(areaSet3200);
    }

    /**
     * Same layout as newArea1503Maps2023, for the 240601 release. The sizes here carry an explicit
     * L suffix, which has no effect on the values.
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
     * Each listFiles variant pairs one fixed catalog with the files known to the given index. All
     * matching is done in collectFileNames, so the variants differ only in which catalog they
     * pass.
     */
    public static ArrayList<String> listFilesK(MapFileIndex index) {
        return collectFileNames(getCatalogK(), index.getFiles());
    }

    public static ArrayList<String> listFilesM(MapFileIndex index) {
        return collectFileNames(getCatalogM(), index.getFiles());
    }

    public static ArrayList<String> listFilesO(MapFileIndex index) {
        return collectFileNames(getCatalogO(), index.getFiles());
    }

    public static ArrayList<String> listFilesQ(MapFileIndex index) {
        return collectFileNames(getCatalogQ(), index.getFiles());
    }

    public static ArrayList<String> listFilesT(MapFileIndex index) {
        return collectFileNames(getCatalogT(), index.getFiles());
    }

    public static ArrayList<String> listFilesV(MapFileIndex index) {
        return collectFileNames(getAltReleases(), index.getFiles());
    }

    public static ArrayList<String> listFilesZ(MapFileIndex index) {
        return collectFileNames(getCatalogZ(), index.getFiles());
    }

    public static ArrayList<String> listFilesA0(MapFileIndex index) {
        return collectFileNames(getCatalogA0(), index.getFiles());
    }

    public static ArrayList<String> listFilesB0(MapFileIndex index) {
        return collectFileNames(getAllReleases(), index.getFiles());
    }

    public static ArrayList<String> listFilesF0(MapFileIndex index) {
        return collectFileNames(getCatalogF0(), index.getFiles());
    }

    public static ArrayList<String> listFilesG0(MapFileIndex index) {
        return collectFileNames(getCatalogG0(), index.getFiles());
    }

    public static ArrayList<String> listFilesH0(MapFileIndex index) {
        return collectFileNames(getCatalogH0(), index.getFiles());
    }

    public static ArrayList<String> listFilesAreaSets2022(MapFileIndex index) {
        return collectFileNames(getAreaSets2022(), index.getFiles());
    }

    public static ArrayList<String> listFilesAreaSets2023Mar(MapFileIndex index) {
        return collectFileNames(getAreaSets2023Mar(), index.getFiles());
    }

    public static ArrayList<String> listFilesAreaSets2023Oct(MapFileIndex index) {
        return collectFileNames(getAreaSets2023Oct(), index.getFiles());
    }

    /**
     * Ties an Area to where its file is stored and in what kind of storage. Every field is final
     * and set once in a constructor.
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

        public AreaLocation(int id, Area area, StorageType storageType, String path) {
            this.path = path;
            this.storageType = storageType;
            this.area = area;
            this.id = id;
        }

        /**
         * Sentinel for a location that could not be resolved: storage type Error, id -1, and null
         * path and area.
         */
        public AreaLocation() {
            path = null;
            storageType = StorageType.Error;
            area = null;
            id = -1;
        }

        // Directory of the stored file, always ending with a separator
        public String getDirectoryPath() {
            // Example: for "/sdcard/maps/a.bin" the result is "/sdcard/maps/". For "/a.bin" the
            // parent is "/", which already ends in the separator, so nothing is appended.
            String p = path;
            if (p != null) {
                File itemFile = new File(path);
                String itemFileCanonicalPath = null;
                // Canonicalizing first resolves "." and ".." segments and symbolic links, so the
                // parent is the real directory. If that lookup throws, the path is used as given.
                try {
                    itemFileCanonicalPath = itemFile.getCanonicalPath();
                } catch (Exception e) {
                    itemFileCanonicalPath = path;
                }
                itemFile = new File(itemFileCanonicalPath);
                p = itemFile.getParent();

            }
            String separator = File.separator;
            if (!p.endsWith(separator)) {
                p += separator;
            }
            return p;
        }
    }

    /**
     * A plain mutable record backing the Area interface. The fields are public and assigned one by
     * one by the catalog builders above.
     */
    public static class AreaRecord implements Area {
        public String area;
        public int areaId;
        public int dateCode;
        public String date = "";
        /**
         * A value of -1 marks size and extent as unknown. An empty description or checksum is the
         * default when none is set.
         */
        public long size = -1L;
        public String description = "";
        public String checksum = "";
        public long extent = -1L;

        @Override
        public String getCode() {
            return area;
        }

        @Override
        public int getVersion() {
            return dateCode;
        }

        @Override
        public int getAreaId() {
            return areaId;
        }

        @Override
        public int getId() {
            return 0;
        }

        @Override
        public String getFileName() {
            return area + "_" + dateCode + ".bin";
        }

        @Override
        public String getDate() {
            return date;
        }

        @Override
        public long getExtent() {
            return extent;
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public String getChecksum() {
            return checksum;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public Projection getProjection() {
            return Projection.Vector;
        }

        @Override
        public String getLivePath() {

            switch (areaId) {
                case 1300: return "live/aviamaps";
                case 1400:
                case 203: return "live/snowmobile";
                default: return null;
            }
        }

        @Override
        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return getCode() + (" ver:" + getVersion()) + (" area:" + getAreaId());
        }
    }

    /**
     * Common view of a downloadable map file, whether it comes from the static catalogs here or
     * from another source.
     */
    public interface Area {
        String getCode();

        String getFileName();

        Projection getProjection();

        String getDate();

        String getChecksum();

        String getDescription();

        String getLivePath();

        int getId();

        long getExtent();

        long getSize();

        void setDescription(String description);

        int getVersion();

        int getAreaId();

        @Override
        String toString();

        /**
         * Each constant stores its own number, so getValue stays the same if the constants are
         * reordered, unlike ordinal().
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

}
