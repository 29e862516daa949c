package com.ralrovex.common;

import java.util.ArrayList;

/**
 * Holds static map-area catalogs. Each buildSet method returns one release as a list of Area
 * entries with fixed id, name, date, dateCode and size. The catalog's inner lists have that same
 * type.
 */
public class DownloadHelper {

    /**
     * Null means the catalog has not been built yet. getCatalog reads and sets it while holding
     * the class lock.
     */
    private static ArrayList<ArrayList<DownloadHelper.Area>> areaGroupsThree;
    private static ArrayList<ArrayList<DownloadHelper.Area>> allReleases;
    private static ArrayList<ArrayList<DownloadHelper.Area>> area3200Maps;
    
    private static ArrayList<ArrayList<DownloadHelper.Area>> areaGroupsB;

    /**
     * One downloadable catalog entry. setLocalPath is its only mutator. Sizes are long, so values
     * beyond the int range fit.
     */
    public interface Area {
        String getName();

        String getDate();

        MapType getMapType();

        String getFileName();

        String getUrl();

        String getTitle();

        String getChecksum();

        int getId();

        long getSize();

        long getDownloadedSize();

        void setLocalPath(String path);

        /**
         * Integer form of the release date. buildSet2020Aug shows a worked example.
         */
        int getDateCode();

        int getVersion();

        @Override
        String toString();

        /**
         * Each constant carries an explicit value rather than relying on its ordinal. Stored
         * getValue() numbers keep their meaning if constants are reordered, but a new constant
         * needs a value not already in use.
         */
        enum MapType {
            Vector(0),
            Ortho(1);

            private final int value;

            MapType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    // Builds the catalog on first use and hands out a copy of it.
    public static synchronized ArrayList<ArrayList<DownloadHelper.Area>> getCatalog() {
        // The method is synchronized, so concurrent first calls cannot both see null and build the
        // catalog twice.
        if (areaGroupsThree == null) {
            // The field is set before populateAreaGroups runs, so that call already sees a
            // non-null list. Later calls then skip the build.
            areaGroupsThree = new ArrayList<>();
            populateAreaGroups();
        }
        // This is a shallow copy. Callers may add, remove or reorder groups without touching the
        // cache, but the inner lists and their Area objects are shared. Changing them affects
        // every later caller.
        return new ArrayList<>(areaGroupsThree);
    }


    /**
     * Builds 17 areas with ids 2004 to 2020 in ascending order, each with a 32-hex-character
     * checksum. buildSet2023Oct2 uses the same ids, so an id alone does not tell the two releases
     * apart; date and dateCode do.
     */
    private static ArrayList<Area> buildSet2023Mar2() {
        // The capacity of 17 equals the number of records added below. Keep the two in step when
        // entries change.
        ArrayList<Area> cats = new ArrayList<>(17);
        // The name is "area" followed by the id, e.g. "area2004" for 2004. Keep both fields
        // matching when editing an entry.
        DownloadHelper.AreaRecord grp = new DownloadHelper.AreaRecord();
        grp.area = "area2004";
        grp.areaId = 2004;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 6046380l;
        grp.checksum = "2d78d6666b69f4ade2ce405f54603055";
        cats.add(grp);
        // A new AreaRecord is needed for every entry. The list holds references, so filling grp
        // again without new would overwrite the record already added.
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2005";
        grp.areaId = 2005;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 109810185l;
        grp.checksum = "e8788ef6e008375f4197166c841feb5e";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2006";
        grp.areaId = 2006;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 212789877l;
        grp.checksum = "6861cacd08fc90081ded8d45d05c5ca6";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2007";
        grp.areaId = 2007;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 248668941l;
        grp.checksum = "d42879586fac111cabec9df700dc7a30";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2008";
        grp.areaId = 2008;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 349329854l;
        grp.checksum = "c83f2f3cfe402e798382db016fa09414";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2009";
        grp.areaId = 2009;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 281328332l;
        grp.checksum = "2338666017f797f1b90a318b1b2bf7a5";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2010";
        grp.areaId = 2010;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 369767670l;
        grp.checksum = "4a05a9a7ad28f0bd6849de9328453803";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2011";
        grp.areaId = 2011;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 361465462l;
        grp.checksum = "e0071e263dc2a66eddca5cf039ee45b2";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2012";
        grp.areaId = 2012;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 298412227l;
        grp.checksum = "17f16f11713174bb3793c24afa6feb04";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2013";
        grp.areaId = 2013;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 302604375l;
        grp.checksum = "a0bfad0ca9d4718338363481914a1ebb";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2014";
        grp.areaId = 2014;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 357675843l;
        grp.checksum = "e0a874f4ea4e7aac23a8849b1f9fbb33";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2015";
        grp.areaId = 2015;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 532978530l;
        grp.checksum = "c5d97cf6b019a01ccaff304fdbfb6a20";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2016";
        grp.areaId = 2016;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 518268342l;
        grp.checksum = "8452ba3d73789273c6eb5c52d7bc818c";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2017";
        grp.areaId = 2017;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 497020312l;
        grp.checksum = "fa00eaa866559ca51badbf78adcd4a13";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2018";
        grp.areaId = 2018;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 360872010l;
        grp.checksum = "c8fadcc662f1d91b966d031e573b74de";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2019";
        grp.areaId = 2019;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 226381253l;
        grp.checksum = "da1c0fb5f0beca7784b597534cb308eb";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2020";
        grp.areaId = 2020;
        grp.date = "16.03.2023";
        grp.dateCode = 230315;
        grp.size = 35757509l;
        grp.checksum = "ed75ed58fafbe6fe2b49c5e8397c673a";
        cats.add(grp);
        return cats;
    }

    /**
     * Builds 13 areas with ids 1603 to 1615 in ascending order. No checksum is set, unlike in the
     * 2023 sets.
     */
    private static ArrayList<Area> buildSet2020Aug() {
        // The capacity of 13 equals the number of records added below.
        ArrayList<Area> cats = new ArrayList<>(13);
        DownloadHelper.AreaRecord grp = new DownloadHelper.AreaRecord();
        grp.area = "area1603";
        grp.areaId = 1603;
        // The date text is dd.MM.yyyy, and dateCode is the same day as a yyMMdd int: 24.08.2020
        // gives 200824. Within one century these ints order by date, e.g. 200824 < 210316 <
        // 220125.
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 122249l;
        cats.add(grp);
        // Each entry needs its own AreaRecord, because cats keeps a reference to every object
        // added.
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1604";
        grp.areaId = 1604;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 144555l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1605";
        grp.areaId = 1605;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 266647l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1606";
        grp.areaId = 1606;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 1422362l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1607";
        grp.areaId = 1607;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 2972942l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1608";
        grp.areaId = 1608;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 4109780l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1609";
        grp.areaId = 1609;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 8265619l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1610";
        grp.areaId = 1610;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 22693386l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1611";
        grp.areaId = 1611;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 40512602l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1612";
        grp.areaId = 1612;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 37244557l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1613";
        grp.areaId = 1613;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 44976265l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1614";
        grp.areaId = 1614;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 50608711l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1615";
        grp.areaId = 1615;
        grp.date = "24.08.2020";
        grp.dateCode = 200824;
        grp.size = 4873830l;
        cats.add(grp);
        return cats;
    }

    /**
     * Same 17 ids as buildSet2023Mar2 with a later date and different sizes, e.g. area2004 is
     * 6046380 there and 6029191 here. Every checksum differs too, so records must not be mixed
     * between the two releases.
     */
    private static ArrayList<Area> buildSet2023Oct2() {
        // The capacity of 17 equals the number of records added below.
        ArrayList<Area> cats = new ArrayList<>(17);
        DownloadHelper.AreaRecord grp = new DownloadHelper.AreaRecord();
        // The name and id must stay matched as "area" plus the id.
        grp.area = "area2004";
        grp.areaId = 2004;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 6029191l;
        grp.checksum = "8dce9e0ab4277a6f4afcef68e966ff76";
        cats.add(grp);
        // A fresh record is created per entry, because the list stores references.
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2005";
        grp.areaId = 2005;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 109568771l;
        grp.checksum = "b110377ab7c3f33a6fe7aba4559dd108";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2006";
        grp.areaId = 2006;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 212294259l;
        grp.checksum = "23e6a1a7f60f79f91f9161ad859473f2";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2007";
        grp.areaId = 2007;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 248210086l;
        grp.checksum = "73af4bcdd12498039975dbd189e5ea62";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2008";
        grp.areaId = 2008;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 348172248l;
        grp.checksum = "52e26f4c8a2050e77cf809f367972da7";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2009";
        grp.areaId = 2009;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 280465458l;
        grp.checksum = "118278f8508fa6d10b9cbe931cc5ab9b";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2010";
        grp.areaId = 2010;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 368767894l;
        grp.checksum = "7dd1eef49952935908643e43c932a053";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2011";
        grp.areaId = 2011;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 360284019l;
        grp.checksum = "acf385860c8d5777ef996e6d510d44ec";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2012";
        grp.areaId = 2012;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 297357681l;
        grp.checksum = "f3d747c336ec1cabb1f3eb1f2fb83401";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2013";
        grp.areaId = 2013;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 301556061l;
        grp.checksum = "e5bdb0708c7601dc13cc73e4bb4ce35e";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2014";
        grp.areaId = 2014;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 357054188l;
        grp.checksum = "bdbdc8ee6f489470899d6f790103ad7a";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2015";
        grp.areaId = 2015;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 532931926l;
        grp.checksum = "d7111d167dca6afbf597ffa36b10035a";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2016";
        grp.areaId = 2016;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 518293596l;
        grp.checksum = "df3e806877b31bb886a9751b558eb550";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2017";
        grp.areaId = 2017;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 497043256l;
        grp.checksum = "056c2c2d9321be8a42761ace304c41fd";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2018";
        grp.areaId = 2018;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 360889505l;
        grp.checksum = "a80f057f3af91d8acc1192796e3604b2";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2019";
        grp.areaId = 2019;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 226400049l;
        grp.checksum = "ac7f2c738f708a3c7dd134df88465c8c";
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area2020";
        grp.areaId = 2020;
        grp.date = "03.10.2023";
        grp.dateCode = 231003;
        grp.size = 35763093l;
        grp.checksum = "36ec584dc4a619297551520ae9261b84";
        cats.add(grp);
        return cats;
    }

    /**
     * Same 13 ids as buildSet2020Aug with dateCode 210316. Each size is about 390 to 400 larger,
     * e.g. area1603 goes from 122249 to 122641 (+392).
     */
    private static ArrayList<Area> buildSet2021Mar2() {
        // The capacity of 13 equals the number of records added below.
        ArrayList<Area> cats = new ArrayList<>(13);
        DownloadHelper.AreaRecord grp = new DownloadHelper.AreaRecord();
        // The name string and areaId must agree: "area1603" goes with 1603.
        grp.area = "area1603";
        grp.areaId = 1603;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 122641l;
        cats.add(grp);
        // A new AreaRecord is needed per entry; reusing one object would change the entry already
        // in cats.
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1604";
        grp.areaId = 1604;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 144947l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1605";
        grp.areaId = 1605;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 267046l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1606";
        grp.areaId = 1606;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 1422754l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1607";
        grp.areaId = 1607;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 2973334l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1608";
        grp.areaId = 1608;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 4110172l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1609";
        grp.areaId = 1609;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 8266011l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1610";
        grp.areaId = 1610;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 22693777l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1611";
        grp.areaId = 1611;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 40512993l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1612";
        grp.areaId = 1612;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 37244956l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1613";
        grp.areaId = 1613;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 44976652l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1614";
        grp.areaId = 1614;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 50609102l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1615";
        grp.areaId = 1615;
        grp.date = "16.03.2021";
        grp.dateCode = 210316;
        grp.size = 4874222l;
        cats.add(grp);

        return cats;
    }

    /**
     * Same 13 ids again with dateCode 220125, the highest of the three sets for these ids. Sizes
     * rise by about 76 to 83 over buildSet2021Mar2, e.g. area1603 goes from 122641 to 122717
     * (+76).
     */
    private static ArrayList<Area> buildSet2022Jan2() {
        // The capacity of 13 equals the number of records added below.
        ArrayList<Area> cats = new ArrayList<>(13);
        DownloadHelper.AreaRecord grp = new DownloadHelper.AreaRecord();
        // Keep the name and areaId matching, as in the other sets.
        grp.area = "area1603";
        grp.areaId = 1603;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 122717l;
        cats.add(grp);
        // Each entry gets its own AreaRecord, because cats holds references.
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1604";
        grp.areaId = 1604;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 145030l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1605";
        grp.areaId = 1605;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 267122l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1606";
        grp.areaId = 1606;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 1422830l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1607";
        grp.areaId = 1607;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 2973410l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1608";
        grp.areaId = 1608;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 4110255l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1609";
        grp.areaId = 1609;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 8266087l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1610";
        grp.areaId = 1610;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 22693853l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1611";
        grp.areaId = 1611;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 40513076l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1612";
        grp.areaId = 1612;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 37245032l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1613";
        grp.areaId = 1613;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 44976728l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1614";
        grp.areaId = 1614;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 50609178l;
        cats.add(grp);
        grp = new DownloadHelper.AreaRecord();
        grp.area = "area1615";
        grp.areaId = 1615;
        grp.date = "25.01.2022";
        grp.dateCode = 220125;
        grp.size = 4874305l;
        cats.add(grp);

        return cats;
    }

}
