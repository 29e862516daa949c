package com.ralrovex.common;
import java.util.ArrayList;

/**
 * Holds fixed tables of area releases and two lazily built, cached lists of area groups. All
 * shared state is static, and the public getters synchronize on the class.
 */
public class AreaCatalog
{
	
	/**
	 * Describes one downloadable area. setPath is the only mutator here, so every other property
	 * is fixed by the implementation.
	 */
	public interface Area
	{	
		public String getChecksum();
		public String getChecksum2();
		public Projection getProjection();
		public String getDate();
		public String getDescription();
		public String getCode();
		public String getGroup();
		public int getVersion();
		public long getSize();
		public long getOffset();
		public void setPath(String path);
		public int getId();
		public int getHeight();

		/**
		 * Redeclaring toString does not force implementations to override it, because Object
		 * already supplies one.
		 */
		@Override
		public String toString();

		public static enum Projection
		{
			Vector(0),
			Ortho(1);
			
			/**
			 * The numeric code is stored explicitly rather than taken from ordinal(), so
			 * reordering the constants does not change the codes (Vector 0, Ortho 1).
			 */
			private final int code;
			
			Projection(int code)
			{
				this.code = code;
			}
			
			public int getCode(){
				return code;
			}
		}
	}
	
	private static ArrayList<ArrayList<Area>> areaGroupsOne;
	/**
	 * Null until the first call to its getter. It is only assigned inside that synchronized
	 * getter, so concurrent first calls cannot build it twice.
	 */
	private static ArrayList<ArrayList<Area>> area1200Maps;
	private static ArrayList<ArrayList<Area>> area3200Maps;

	/**
	 * Builds 17 entries for areas 3001 to 3017 in ascending id order. Each name is "area" followed
	 * by its id. The initial capacity equals the entry count, so the list never grows.
	 */
	private static ArrayList<Area> buildMar2023Release(){
		ArrayList<Area> releases = new ArrayList<>(17);
		AreaRecord entry;

		entry = new AreaRecord();
		entry.area = "area3001";
		entry.areaId = 3001;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 141472L;
		entry.checksum = "7ab8737f49e1c77ec2bfc8f0d3e0854d";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3002";
		entry.areaId = 3002;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 214959274L;
		entry.checksum =  "6a03d95df068d4aadd3f530ac1725046";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3003";
		entry.areaId = 3003;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 604313102L;
		entry.checksum = "33789482a82d57be6133a21f7db0f779";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3004";
		entry.areaId = 3004;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 673131166L;
		entry.checksum = "909c1ea868f2d1599ea69e6cb182fa50";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3005";
		entry.areaId = 3005;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 442328427L;
		entry.checksum = "8b80fab79dce8b3d2ecee3efc3509251";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3006";
		entry.areaId = 3006;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 228333395L;
		entry.checksum = "f5f267c60994099581ab8fa7490b476b";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3007";
		entry.areaId = 3007;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 298637647L;
		entry.checksum = "a49a83bdf8f1381300b87ca525320dd8";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3008";
		entry.areaId = 3008;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 294243298L;
		entry.checksum = "1bacd95e6e79a9abe250bc4df7aa086d";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3009";
		entry.areaId = 3009;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 432219240L;
		entry.checksum =  "4cbf6ca6de8acb783226977d4e0841f6";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3010";
		entry.areaId = 3010;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 551090630L;
		entry.checksum = "1615cafd9a84c4be06f8b902ae947a90";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3011";
		entry.areaId = 3011;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 858032950L;
		entry.checksum =  "e584ca6f8957bf4870e8c66ec7c5b7b3";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3012";
		entry.areaId = 3012;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 904379249L;
		entry.checksum = "710e7e76514d9dac8db9f28cff3c7104";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3013";
		entry.areaId = 3013;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 1086320841L;
		entry.checksum = "3ec9a9c070c6b5270234f2fe52c23945";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3014";
		entry.areaId = 3014;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 1166414053L;
		entry.checksum = "012d2f5d5a4957a960550974eba899d6";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3015";
		entry.areaId = 3015;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 1045137464L;
		entry.checksum = "cfa558cd93ed92db3f1ac5fd40cb1e6f";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3016";
		entry.areaId = 3016;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 345259366L;
		entry.checksum =  "968f7aa7b91c39cc3f5e1bc8a6ac4061";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3017";
		entry.areaId = 3017;
		entry.date = "16.03.2023";
		entry.dateCode = 230315;
		entry.size = 100492L;
		entry.checksum = "ac1a329b18d546cc70cf9e42da76e756";
		releases.add(entry);

		return releases;
	}

	/**
	 * Covers the same 17 area ids and names as the March 2023 table, in the same order. Only date,
	 * dateCode, size and checksum differ between the two tables.
	 */
	private static ArrayList<Area> buildOct2023Release(){
		ArrayList<Area> releases = new ArrayList<>(17);
		AreaRecord entry;

		entry = new AreaRecord();
		entry.area = "area3001";
		entry.areaId = 3001;
		entry.date = "03.10.2023";
		// Here dateCode packs the date as yymmdd. For 03.10.2023 that is 23, 10 and 03, giving
		// 231003.
		entry.dateCode = 231003;
		entry.size = 141494L;
		entry.checksum = "7515b592a64b11b5fcbb0255117935ed";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3002";
		entry.areaId = 3002;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 214382926L;
		entry.checksum =  "dea7676bc0671f82a995aba879150cc5";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3003";
		entry.areaId = 3003;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 603248627L;
		entry.checksum = "3135c781374c4b707788a12ceece5aad";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3004";
		entry.areaId = 3004;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 672392043L;
		entry.checksum = "f9219cedf71216fbb25d9c0c1e01e547";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3005";
		entry.areaId = 3005;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 442345821L;
		entry.checksum = "6ed755812867765259ddff4c56901f56";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3006";
		entry.areaId = 3006;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 228323136L;
		entry.checksum = "2d17a9c949c99f3285f9103328db2daf";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3007";
		entry.areaId = 3007;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 298612354L;
		entry.checksum = "d4ff2739105477537e2d1962a5a7a4a1";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3008";
		entry.areaId = 3008;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 293979820L;
		entry.checksum = "379b55c77d1a11f69c310c4a05d4b9f3";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3009";
		entry.areaId = 3009;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 432092834L;
		entry.checksum =  "7c9f2ec7a6f4a3f096abe3b3df491f37";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3010";
		entry.areaId = 3010;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 551135905L;
		entry.checksum = "a18e077f371a0e15bf2f8360702c1547";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3011";
		entry.areaId = 3011;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 858028511L;
		entry.checksum =  "5cf8aea38bc8d0f5483cb7af1ca0c4aa";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3012";
		entry.areaId = 3012;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 904351311L;
		entry.checksum = "74f4ffc6ce5ba595171fb3ac4ffdcc4f";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3013";
		entry.areaId = 3013;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 1086379488L;
		entry.checksum = "29020093666ddf5c7e394ede23fb3352";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3014";
		entry.areaId = 3014;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 1166418050L;
		entry.checksum = "5e0483f87c9318f4a9d19e9edb0ee2a4";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3015";
		entry.areaId = 3015;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 1045246686L;
		entry.checksum = "a0f79d7b8967ae178eb0a96f6a8f55f7";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3016";
		entry.areaId = 3016;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 345313810L;
		entry.checksum =  "232ccf44c6fc17e2588613f084a45d91";
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area3017";
		entry.areaId = 3017;
		entry.date = "03.10.2023";
		entry.dateCode = 231003;
		entry.size = 100521L;
		entry.checksum = "a8a6ec67bf5876c4630ffd72f14a3151";
		releases.add(entry);

		return releases;
	}
	
	/**
	 * Builds 17 entries for areas 2004 to 2020 in ascending id order. Unlike the 3000-series
	 * tables, no checksum is assigned, so it keeps whatever default AreaRecord gives it.
	 */
	private static ArrayList<Area> buildNov2017Release(){
		ArrayList<Area> releases = new ArrayList<>(17);
		AreaRecord entry;
		
		entry = new AreaRecord();
		entry.area = "area2004";
		entry.areaId = 2004;
		entry.date = "01.11.2017";
		// yymmdd form of 01.11.2017: 17, 11 and 01 give 171101.
		entry.dateCode = 171101;
		entry.size = 5852806L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2005";
		entry.areaId = 2005;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 106258800L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2006";
		entry.areaId = 2006;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 205055240L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2007";
		entry.areaId = 2007;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 241675113L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2008";
		entry.areaId = 2008;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 339696205L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2009";
		entry.areaId = 2009;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 273735343L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2010";
		entry.areaId = 2010;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 359736250L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2011";
		entry.areaId = 2011;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 351562214L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2012";
		entry.areaId = 2012;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 290704666L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2013";
		entry.areaId = 2013;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 294984028L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2014";
		entry.areaId = 2014;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 345695055L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2015";
		entry.areaId = 2015;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 515149111L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2016";
		entry.areaId = 2016;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 503076253L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2017";
		entry.areaId = 2017;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 483587074L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2018";
		entry.areaId = 2018;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 349923946L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2019";
		entry.areaId = 2019;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 220502974L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2020";
		entry.areaId = 2020;
		entry.date = "01.11.2017";
		entry.dateCode = 171101;
		entry.size = 37119012L;
		releases.add(entry);

		return releases;
	}
		
	// Adds the area only when it has a positive offset
	private static void addIfNonEmpty(ArrayList<Area> areasList, Area area)
	{
		// The comparison is strict, so an area with offset 0 is dropped as well as one with a
		// negative offset. A null area throws NullPointerException. Kept areas stay in call order.
		if (area.getOffset() > 0L){
			areasList.add(area);				
		}
	}
	

	/**
	 * Returns the cached 1200 map groups, building them on the first call.
	 */
	public static synchronized ArrayList<ArrayList<Area>> getArea1200Maps(){
		
		// The field is assigned before addArea1200Maps runs. If that call throws, the field is
		// left non-null and possibly partly filled, and later calls will not rebuild it.
		if(area1200Maps == null){
			area1200Maps = new ArrayList<ArrayList<AreaCatalog.Area>>();
			addArea1200Maps();
		}
		
		// This is a shallow copy. Callers may add or remove groups without touching the cache, but
		// the inner lists are shared, so changing one of them changes the cached catalog.
		ArrayList<ArrayList<Area>> result = new ArrayList<ArrayList<Area>>(area1200Maps);
		return result;
	}
	
	/**
	 * Same lazy, cached pattern as getArea1200Maps, but filled by addArea3200Maps.
	 */
	public static synchronized ArrayList<ArrayList<Area>> getArea3200Maps()
	{
		if (area3200Maps == null){
			// As in getArea1200Maps, a failure inside addArea3200Maps leaves this field non-null,
			// so there is no retry on a later call.
			area3200Maps = new ArrayList<ArrayList<AreaCatalog.Area>>();
			addArea3200Maps();
		}
		
		// Shallow copy: the outer list is new, but the inner group lists are the cached ones.
		ArrayList<ArrayList<Area>> result = new ArrayList<ArrayList<Area>>(area3200Maps);
		return result;
	}
	
	/**
	 * Covers the same 17 ids and names as the November 2017 table, again without checksums. Its
	 * dateCode 180523 is the yymmdd form of 23.05.2018.
	 */
	private static ArrayList<Area> buildMay2018Release(){
		ArrayList<Area> releases = new ArrayList<>(17);
		AreaRecord entry;
		
		entry = new AreaRecord();
		entry.area = "area2004";
		entry.areaId = 2004;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 5835860L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2005";
		entry.areaId = 2005;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 106251320L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2006";
		entry.areaId = 2006;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 205040648L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2007";
		entry.areaId = 2007;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 241690315L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2008";
		entry.areaId = 2008;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 339848545L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2009";
		entry.areaId = 2009;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 273803611L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2010";
		entry.areaId = 2010;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 359813880L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2011";
		entry.areaId = 2011;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 351642318L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2012";
		entry.areaId = 2012;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 290789178L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2013";
		entry.areaId = 2013;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 295160472L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2014";
		entry.areaId = 2014;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 345856309L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2015";
		entry.areaId = 2015;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 515578537L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2016";
		entry.areaId = 2016;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 503364561L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2017";
		entry.areaId = 2017;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 483907808L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2018";
		entry.areaId = 2018;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 349958162L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2019";
		entry.areaId = 2019;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 220804498L;
		releases.add(entry);

		entry = new AreaRecord();
		entry.area = "area2020";
		entry.areaId = 2020;
		entry.date = "23.05.2018";
		entry.dateCode = 180523;
		entry.size = 37119272L;
		releases.add(entry);

		return releases;
	}

}
