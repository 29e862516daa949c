package com.ralrovex.common;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaCatalog {
    public interface Area {
        String getGroup();

        String getDate();

        Projection getProjection();

        String getCode();

        String getChecksum();

        String getDescription();

        String getPath();

        int getId();

        long getTilesStart();

        /**
         * matchAreas compares this value with the local file's size. An entry only matches when it
         * equals the file's full length in bytes.
         */
        long getOffset();

        /**
         * The only setter the interface exposes. Every other value is read-only through Area.
         */
        void setPath(String path);

        /**
         * Must equal a local spec's versionNumber for the entry to be matched. Between matched
         * entries, a higher value makes the other one a reported diff.
         */
        int getVersion();

        /**
         * This is the grouping key in matchAreas. Entries with equal heights contend even if their
         * ids differ.
         */
        int getHeight();

        /**
         * Redeclaring toString does not force implementers to write one, because Object already
         * supplies it.
         */
        @Override
        String toString();

        public enum Projection {
            Vector(0), Ortho(1);

            private final int code;

            /**
             * Codes are stored explicitly instead of using ordinal(). Reordering or inserting
             * constants therefore does not change the value getCode returns: Vector stays 0 and
             * Ortho stays 1.
             */
            Projection(int c) {
                code = c;
            }

            public int getCode() {
                return code;
            }
        }
    }

    // Collects catalog entries of local files that are superseded by another matching entry
    public static List<GeoUtils.Pair2<Area, String>>
    matchAreas(ArrayList<LocalFiles.AreaSpec> list) {
        // Only losers are collected. byArea holds the current winner per height and is dropped on
        // return, so the winning pairs are never part of the result. An empty spec list gives an
        // empty result.
        ArrayList<GeoUtils.Pair2<Area, String>> diffs = new ArrayList<GeoUtils.Pair2<Area, String>>();
        HashMap<Integer, GeoUtils.Pair2<Area, String>> byArea = new HashMap<Integer, GeoUtils.Pair2<Area, String>>();
        for (LocalFiles.AreaSpec spec : list) {
            // findAreas may return several entries for one file. Each pair built below carries the
            // spec's local path, not the area's getPath, so the caller gets the location of the
            // file that was compared.
            ArrayList<Area> arrayList = findAreas(spec.baseFilename);
            for (int i = 0; i < arrayList.size(); i++) {
                Area area = arrayList.get(i);
                // An entry counts only if its version equals the local file's versionNumber. A
                // spec whose version no entry carries adds nothing. Every entry that passes for
                // one spec shares that spec's version, so version contests happen only between
                // different specs.
                if(area.getVersion() != spec.versionNumber) {
                    continue;
                }
                // A size mismatch means the entry does not describe this file. It is reported only
                // when it is not the first entry findAreas returned. A mismatch at index 0 is
                // dropped without a trace, so the order of that list changes the result.
                if (area.getOffset() != spec.fileSize) {
                    if (i > 0) {
                        diffs.add(new GeoUtils.Pair2<Area, String>(area, spec.path));
                    }
                    continue;
                }
                // Entries compete per getHeight, not per id or code. Two matched files whose
                // entries share a height contend for one slot even when their names differ.
                GeoUtils.Pair2<Area, String> pp = byArea.get(area.getHeight());
                // The higher version takes the slot. HashMap.put returns the pair it replaced, and
                // that displaced pair is what gets reported. Whichever side loses a contest is the
                // one added to diffs, wherever it appears in the list.
                if (pp == null || pp.first.getVersion() < area.getVersion()) {
                    pp = byArea.put(area.getHeight(), new GeoUtils.Pair2<Area, String>(area, spec.path));
                    if (pp != null) {
                        diffs.add(pp);
                    }
                } else if (pp.first.getVersion() > area.getVersion()) {
                    diffs.add(new GeoUtils.Pair2<Area, String>(area, spec.path));
                }
            }
        }
        return diffs;
    }

    private static ArrayList<ArrayList<Area>> allReleases;
    private static ArrayList<ArrayList<Area>> areaSetsExtra1;
    private static ArrayList<ArrayList<Area>> areaSetsExtra2;

    private static ArrayList<Area>
    buildPartialSet() {
        // count is only the initial capacity. It equals the 13 records added, area1003 through
        // area1015, so the list never has to grow. The same holds in every builder below.
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        // Only area1012 and area1013 get an id, date, dateCode, size and checksum in this set. The
        // other eleven records set just the area name and keep AreaRecord's defaults for
        // everything else.
        AreaRecord areaRecord = new AreaRecord();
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
        areaRecord.area = "area1012";
        areaRecord.areaId = 1012;
        areaRecord.date = "26.04.2023";
        areaRecord.dateCode = 230425;
        areaRecord.size = 1223931865;
        areaRecord.checksum = "6fc1ff9c0c276f91b512b18cb0983225";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1013";
        areaRecord.areaId = 1013;
        areaRecord.date = "26.04.2023";
        areaRecord.dateCode = 230425;
        areaRecord.size = 1269187827;
        areaRecord.checksum = "ca709b88b4b689b69fc062b4a99a7eb1";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1014";
        vec.add(areaRecord);

        areaRecord = new AreaRecord();
        areaRecord.area = "area1015";
        vec.add(areaRecord);

        return vec;
    }

    /**
     * Both getters lock on the AreaCatalog class, so the two caches are never filled at the same
     * time, and each is filled at most once.
     */
    public static synchronized ArrayList<ArrayList<Area>>
    getCatalogM() {
        // The field is set to an empty list before fillCatalogM runs. A nested call from the same
        // thread, which the reentrant lock allows, therefore sees it non-null and does not fill
        // again. If fillCatalogM throws, the field stays non-null, and later calls return whatever
        // was added without retrying.
        if (areaSetsExtra2 == null) {
            areaSetsExtra2 = new ArrayList<ArrayList<Area>>();
            fillCatalogM();
        }
        // The copy is shallow. Callers may add or remove sets in the returned list without
        // touching the cache, but the inner lists and their Area objects are shared with it.
        return new ArrayList<ArrayList<Area>>(areaSetsExtra2);
    }

    public static synchronized ArrayList<ArrayList<Area>>
    getCatalogK() {
        // Same lazy fill as getCatalogM: the field is assigned before fillCatalogK runs, so a
        // throw leaves a non-null cache that is not filled again.
        if (areaSetsExtra1 == null) {
            areaSetsExtra1 = new ArrayList<ArrayList<Area>>();
            fillCatalogK();
        }
        // Shallow copy again; the inner lists stay shared with the cache.
        return new ArrayList<ArrayList<Area>>(areaSetsExtra1);
    }

    private static ArrayList<Area>
    buildSet2023Oct() {
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        // Records go in ascending area order, and each areaId equals the number in its area name.
        // The same pattern holds in every builder in this file.
        AreaRecord areaRecord = new AreaRecord();
        areaRecord.area = "area1003";
        areaRecord.areaId = 1003;
        areaRecord.date = "03.10.2023";
        areaRecord.dateCode = 231003;
        areaRecord.size = 160022009;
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


    private static ArrayList<Area>
    buildSet2022Jan() {
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        // No record in this set is given a checksum, so all thirteen keep AreaRecord's default for
        // it.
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

    private static ArrayList<Area>
    buildSet2022Mar() {
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        // Unlike the set from buildSet2022Jan, every record here carries a checksum.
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


    private static ArrayList<Area>
    buildSet2021Mar() {
        final int count = 13;
        ArrayList<Area> vec = new ArrayList<Area>(count);

        // As in buildSet2022Jan, no checksum is assigned, so all thirteen records keep
        // AreaRecord's default for it.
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

}
