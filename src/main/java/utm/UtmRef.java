package utm;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/** A UTM grid reference (zone, hemisphere, easting, and northing) on some datum.
 *  Easting values are validated against the range 100,000m to
 *  900,000m and northing values against the range 0m to
 *  10,000,000m. Longitude zones 32, 34 and 36 are not valid in
 *  latitude band X.
 */
public class UtmRef implements Serializable {

    private static final Latitude origin = new Latitude(0.0);

    /**
     * Sized 61 so a zone number indexes the array directly.
     */
    private static final Longitude[] zoneMeridians = new Longitude[ 61];

    private static final Map<Character, Integer> bandMinNorthings, bandMaxNorthings;

    private static final Longitude
            lonOffset1 = new Longitude( 1.5, 1),
            lonOffset2 = new Longitude( 4.5, 1),
            lonOffset3 = new Longitude( 7.5, 1),
            lonOffset4 = new Longitude(37.5, 1);
    private static final int bandVZone31, bandVZone32, bandXZone37, bandXZone33;


    // Our working variables
    private char latitudeBand;
    private final TransverseMercator projection;
    private int zone;
    private char hemisphere;
    private double easting, northing;
    private LatLonPoint latLon;

    static {
        // This loop must run before the band tables below, because each new UtmRef built in this
        // block looks up zoneMeridians through computeFields.
        for (int i = 1; i <= 60; i++) {
            double offset = i >= 31? -183: 177;
            // Index 0 stays null, so each zone number 1 to 60 is its own index. Zones 31 and up
            // get 6i-183 (zone 31 gives 3). Lower zones get 6i+177 (zone 1 gives 183, which is 360
            // above -177).
            zoneMeridians[i] = new Longitude( 6*i + offset, 1);
        }

        bandMinNorthings = new HashMap<Character, Integer>();
        bandMaxNorthings = new HashMap<Character, Integer>();
        final Longitude lonPointAtWest = new Longitude(-3.0, 1),
                lonPointAtEast = new Longitude(-6.0, 1);

        for (char b = 'C'; b <= 'X'; b++) {
            if ((b == 'I') || (b == 'O')) continue; // skip invalid ones

            // minimum northing for band
            Longitude lon = b < 'N' ? lonPointAtEast : lonPointAtWest;
            Latitude lat = new Latitude(bandMinLatitude(b), 1);
            LatLonPoint ll = new LatLonPoint(lon, lat);
            UtmRef qq = new UtmRef(ll);
            bandMinNorthings.put(b, (int) Math.round(qq.getNorthing()));

            // maximum northing for band; band M ends at the false northing
            lon = b < 'N' ? lonPointAtWest : lonPointAtEast;

            // Band M tops out at the equator, where the projected northing is 0 and gets no false
            // northing, so its maximum is set to 10,000,000 directly.
            double maxNorthing = 10000000.0;
            if (b != 'M') {
                lat = new Latitude(bandMaxLatitude(b), 1);
                ll = new LatLonPoint(lon, lat);
                qq = new UtmRef(ll);
                maxNorthing = qq.getNorthing();
            }

            bandMaxNorthings.put(b, (int) Math.round(maxNorthing));
        }

        // Find the max northing values for the irregular zones
        Longitude lon = new Longitude(0.0, 1);
        // 63°59'59.99" and 83°59'59.99" sit just below 64 and 84, so latitudeToBand still yields V
        // and X. In band V longitude 0 falls in zone 31 and 3 in zone 32; in band X longitude 33
        // falls in zone 37 and 21 in zone 35, each 6 degrees from its central meridian.
        Latitude lat = new Latitude(63, 59, 59.99);
        bandVZone31 = (int) Math.round(new UtmRef(lon, lat).getNorthing());
        lon = new Longitude(3.0, 1);
        lat = new Latitude(63, 59, 59.99);
        bandVZone32 = (int) Math.round(new UtmRef(lon, lat).getNorthing());

        lon = new Longitude(33.0, 1);
        lat = new Latitude(83, 59, 59.99);
        bandXZone37 = (int) Math.round(new UtmRef(lon, lat).getNorthing());
        lon = new Longitude(21.0, 1);
        lat = new Latitude(83, 59, 59.99);
        bandXZone33 = (int) Math.round(new UtmRef(lon, lat).getNorthing());
    }

    /**
     * Constructs a UtmRef from a latitude/longitude on a datum.
     */
    public UtmRef(Datum datum, LatLonPoint latLon) {
        projection = new TransverseMercator(true);
        projection.setOrigin(origin);
        projection.setScale(0.9996);
        projection.setDatum(datum);
        this.latLon = latLon;
        computeFields();
    }

    /** Computes band, zone, hemisphere, easting and northing from the
     * latitude/longitude.
     */
    private void computeFields() {
        Longitude lon = latLon.getLongitude();
        Latitude lat = latLon.getLatitude();

        latitudeBand = latitudeToBand(lat.getDegrees());
        zone = zoneForLongitude(lon.getDegrees(), latitudeBand);
        hemisphere = hemisphereForBand(latitudeBand);
        projection.setCentralMeridian(zoneMeridian(zone, latitudeBand));

        ProjectionResult res = projection.project(lon, lat);
        // The false easting keeps points west of the central meridian positive; a point on the
        // meridian gets 500,000 m.
        easting = res.getEasting() + 500000; // add false easting

        double northing = res.getNorthing();
        // A northern point near the equator can project a tiny negative northing. It is clamped to
        // 0 so the false northing below is only added in the south.
        if (northing < 0 && this.hemisphere == 'N') {
            northing = 0;
        }
        if (northing < 0) {
            northing += 10000000; // add false northing
        }
        this.northing = northing;
    }

    /** Returns the latitude band letter for the latitude.
     *  @param latitude latitude in decimal degrees, -80.5 deg to 84.5 deg
     *  @return the latitude band for the input latitude
     *  @throws IllegalArgumentException if latitude is outside of range
     */
    public static char latitudeToBand(double latitude) {
        if ((latitude < -80.5) || (84.5 < latitude)) {
            throw new IllegalArgumentException("Latitude value '" + latitude
                    + "' is out of legal range (-80 deg to 84 deg) for UTM");
        }

        // round to nearest 1e-6 deg to avoid rounding errors
        latitude = Math.round(latitude * 1000000.0) * 0.000001;
        // Rounding first matters at band edges: 7.9999999999 becomes 8 and lands in band P rather
        // than N.
        latitude = Math.floor(latitude);

        int idx;
        if (latitude < -80) idx = 0;
        else if (80 <= latitude) idx = 19;
        else idx = (int) ((latitude / 8) + 10);

        char band = (char) (idx + 'C');
        // skip the 'O'
        if (idx > 10) {
            band = (char) (band + 1);
        }
        // skip the 'I'
        if (idx > 5) {
            band = (char) (band + 1);
        }
        return band;
    }

    /**
     * Returns the maximum latitude of a given latitude band's northern bound.
     * @param band latitude band
     * @return max latitude in that band
     * @see	#bandMinLatitude(char)
     */
    public static double bandMaxLatitude(char band) {
        validateBand(band);
        int bandIdx = band - 'C'; // converts the band letter to an array index
        // adjust for the skipped letters I and O
        if (band > 'N') {
            bandIdx -= 2;
        } else if (band > 'H') {
            --bandIdx;
        }
        double width = (band == 'X' ? 12 : 8);
        // Band X spans 12 degrees, so its top is 12 + 9*8 = 84; band N gives 8 + 0*8 = 8.
        return width + (bandIdx - 10) * 8;
    }

    /** Returns the maximum northing for a given zone and latitude band,
     *  taking the irregular zones of bands V and X into account.
     */
    public static int bandZoneOverride(int zone, char band) {
        // Unknown bands are rejected here. Zones without an override in V and X keep the plain
        // band maximum.
        Integer val = bandMaxNorthings.get( band);
        if (val == null) throw new IllegalArgumentException("Invalid latitude band '" + band + "'");
        if (band == 'V') {
            if (zone == 31) val = bandVZone31;
            else if (zone == 32) val = bandVZone32;
        } else if (band == 'X') {
            // Zones 31 and 37 share one computed maximum, and zones 33 and 35 share the other.
            if ((zone == 31) || (zone == 37)) val = bandXZone37;
            else if ((zone == 33) || (zone == 35)) val = bandXZone33;
        }
        return val;
    }

    /**
     * Returns the minimum latitude of a given latitude band's southern bound.
     * @param band latitude band letter
     * @return min latitude in that band
     * @see	#bandMaxLatitude(char)
     */
    public static double bandMinLatitude(char band) {
        validateBand(band);
        int bandIdx = band - 'C'; // converts the band letter to an array index
        // adjust for the skipped letters I and O
        if (band > 'N') {
            bandIdx -= 2;
        } else if (band > 'H') {
            --bandIdx;
        }
        // Band C gives -80, band N gives 0 and band X gives 72.
        return (bandIdx - 10) * 8;
    }

    /** Gets the minimum Northing for a given latitude band.
     */
    public static int minNorthingOfBand(char band) {
        Integer nn = bandMinNorthings.get( band);
        if (nn == null) throw new IllegalArgumentException("Invalid latitude band '" + band + "'");
        return nn;
    }

    /**
     * Recalculates the latitude band and latitude/longitude based on the
     * zone, hemisphere, easting and northing.
     *
     * @throws IllegalArgumentException if any of the current fields fail
     * 	their validate methods
     * @see	#validateZone(int)
     * @see #validateZoneBand(int, char)
     * @see #validateHemisphere(char)
     */
    private void recompute(boolean validate) {
        // The zone must be checked before it indexes zoneMeridians, since index 0 is null and 61
        // is out of bounds.
        validateZone(this.zone);
        validateHemisphere(this.hemisphere);

        // Zone and hemisphere are always checked; easting and northing only when validate is true.
        if (validate) {
            validateEasting(this.easting);
            validateNorthing(this.northing);
        }
        Longitude cMer = zoneMeridians[ this.zone];
        double east = this.easting - 500000; // remove false easting
        // Southern northings carry the 10,000,000 false northing, removed here so the projection
        // sees a negative distance from the equator.
        double north = this.hemisphere == 'S'? this.northing - 10000000: this.northing;

        // update projection so we can unproject the easting & northing values
        projection.setCentralMeridian(cMer);
        LatLonPoint ll = projection.unproject(east, north);
        // update fields
        this.latLon = ll;
        this.latitudeBand = latitudeToBand(ll.getLatitude().getDegrees());

        // The band comes from the unprojected latitude, so zones 32, 34 and 36 in band X are
        // rejected only after unprojecting.
        validateZoneBand( this.zone, this.latitudeBand);
        if (this.hemisphere == 'S') return;
        Longitude bandMer = zoneMeridian(this.zone, this.latitudeBand);
        if (bandMer == cMer) return; // same meridian object, nothing to redo
        this.projection.setCentralMeridian( bandMer);
        this.latLon = this.projection.unproject( east, north);
    }

    /** A convenience method to validate band-zone combinations.
     *  Longitude zones 32, 34, and 36 do not exist in latitude band X.
     */
    public static void validateZoneBand(int zone, char band) {
        validateZone(zone);
        validateBand(band);
        if ((band == 'X') && ((zone == 32) || (zone == 34) || (zone == 36))) {
            throw new IllegalArgumentException("Invalid longitude zone '" + zone + "' in latitude band 'X'");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        final UtmRef utmRef = (UtmRef) o;
        // Double.compare treats 0.0 and -0.0 as different and NaN as equal to itself.
        if (Double.compare(utmRef.easting, easting) != 0) return false;
        if (hemisphere != utmRef.hemisphere) return false;
        if (latitudeBand != utmRef.latitudeBand) return false;
        if (zone != utmRef.zone) return false;
        if (Double.compare(utmRef.northing, northing) != 0) return false;
        if (!latLon.equals(utmRef.latLon)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = zone;
        result = 31 * result + (int) latitudeBand;
        result = 31 * result + (int) hemisphere;
        // Both 0.0 and -0.0 hash to 0. Equal objects still hash alike.
        temp = easting != 0.0d ? Double.doubleToLongBits(easting) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = northing != 0.0d ? Double.doubleToLongBits(northing) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + latLon.hashCode();
        return result;
    }

    public String format(int decPlaces) {
        // A decPlaces of 0 or less gives the pattern "0", whole meters; 2 gives "0.00".
        StringBuilder sb = new StringBuilder("0");
        if (decPlaces > 0) {
            sb.append('.');
            for (int ii = decPlaces; ii > 0; --ii) sb.append('0');
        }
        NumberFormat nf = new DecimalFormat(sb.toString());
        sb = new StringBuilder().append(getDatum().getName());
        sb.append(" UTM ");
        sb.append(zone);
        sb.append(' ');
        sb.append(hemisphere);
        sb.append(" hemisphere ");
        sb.append(nf.format(easting)).append("m E, ");
        sb.append(nf.format(northing)).append("m N");
        return sb.toString();
    }

    /**
     * Constructs a UtmRef from a latitude/longitude point.
     */
    public UtmRef(LatLonPoint latLon) {
        projection = new TransverseMercator(true);
        projection.setOrigin(origin);
        projection.setScale(0.9996);
        this.latLon = latLon;
        computeFields();
    }

    /**
     * Constructs a UtmRef from a latitude/longitude.
     */
    public UtmRef(Longitude lon, Latitude lat) {
        projection = new TransverseMercator(true);
        projection.setOrigin(origin);
        projection.setScale(0.9996);
        this.latLon = new LatLonPoint(lon, lat);
        computeFields();
    }

    /**
     * Constructs from zone, hemisphere, easting, and northing.
     * Easting and northing are only range-checked when validate is true.
     *
     * @param zone longitudinal zone (1-60)
     * @param hemisphere values must be either 'N' for northern or 'S'
     * 	for southern hemisphere
     * @param easting in meters (100,000-900,000)
     * @param northing in meters (0-10,000,000)
     */
    public UtmRef(int zone, char hemisphere, double easting, double northing, boolean validate) {
        this.projection = new TransverseMercator(true);
        this.projection.setOrigin(origin);
        this.projection.setScale(0.9996);
        this.zone = zone;
        this.hemisphere = hemisphere;
        this.easting = easting;
        this.northing = northing;
        recompute(validate);
    }

    public UtmRef(int zone, char hemisphere, double easting, double northing) {
        this(zone, hemisphere, easting, northing, true);
    }

    /** Returns the central meridian for the given zone; the band is not used. */
    public static Longitude zoneMeridian(int zone, char band) {
        return zoneMeridians[zone];
    }

    /** Returns the hemisphere ('N' or 'S') for a given latitude band character ({@code C} through {@code X}).
     */
    public static char hemisphereForBand(char band) {
        validateBand(band);
        // 78 is the character code of 'N', so bands C to M are southern.
        return band < 78? 'S': 'N';
    }

    /** Returns the longitudinal zone for the given longitude.  Latitude bands V and X have
     *  redefined longitude zone divisions.
     */
    public static int zoneForLongitude(double lonDegrees, char band) {
        // round to nearest 1e-6 deg to avoid rounding errors
        lonDegrees = Math.round( lonDegrees * 1000000) * 0.000001;
        lonDegrees = Math.floor( lonDegrees);

        while (lonDegrees < -180) lonDegrees += 360;
        while (lonDegrees >= 180) lonDegrees -= 360;
        // Longitude is first wrapped into [-180, 180). -3 gives (177/6)+1 = 30, and 180 wraps to
        // -180, zone 1.
        int zone = (int) ((180 + lonDegrees) / 6) + 1;

        // Band V moves longitudes 3 to 12 into zone 32. Band X folds its longitudes into the odd
        // zones 31, 33, 35 and 37.
        if ((band == 'V') && (3 <= lonDegrees) && (lonDegrees < 12)) zone = 32;
        if (band == 'X') {
            if ((0 <= lonDegrees) && (lonDegrees < 9)) zone = 31;
            else if ((9 <= lonDegrees) && (lonDegrees < 21)) zone = 33;
            else if ((21 <= lonDegrees) && (lonDegrees < 33)) zone = 35;
            else if ((33 <= lonDegrees) && (lonDegrees < 42)) zone = 37;
        }
        return zone;
    }

    /** Returns the longitude (decimal degrees E) of the eastern edge of
     *  the given zone in the given band.
     */
    public static double zoneCentralMeridian(int zone, char band) {
        // Zone 31 gives 6, or 3 in band V. In band X zones 31, 33 and 35 end at 9, 21 and 33.
        double lon = (zone * 6) - 180;
        if ((band == 'V') && (zone == 31)) lon = 3;
        else if (band == 'X') {
            if (zone == 31) lon = 9;
            else if (zone == 33) lon = 21;
            else if (zone == 35) lon = 33;
        }
        return lon;
    }

    /** Returns the longitude (decimal degrees E) of the western edge of
     *  the given zone in the given band.
     */
    public static double altZoneCentralMeridian(int zone, char band) {
        // Zone 32 gives 6, or 3 in band V. In band X zones 33, 35 and 37 start at 9, 21 and 33.
        double lon = (zone * 6) - 186;
        if ((band == 'V') && (zone == 32)) lon = 3;
        else if (band == 'X') {
            if (zone == 33) lon = 9;
            else if (zone == 35) lon = 21;
            else if (zone == 37) lon = 33;
        }
        return lon;
    }

    /** Validate an easting value
     *  @throws IllegalArgumentException if coordinate is out of valid range
     */
    private static void validateEasting(final double easting) {
        // Both bounds are inclusive, so 100,000 and 900,000 pass.
        if ((easting < 100000) || (900000 < easting)) {
            throw new IllegalArgumentException("Easting value '" + easting
                    + "' is outside of valid range (100,000 to 900,000 meters)");
        }
    }

    /** Validates a hemisphere
     *  @throws IllegalArgumentException if hemisphere is not 'N' or 'S'
     */
    private static void validateHemisphere(final char hem) {
        switch (hem) {
        case 'N': case 'S':
            break;
        default:
            throw new IllegalArgumentException("Invalid hemisphere '" + hem + "', should be 'N' or 'S'");
        }
    }

    /** Validates a UTM latitude band */
    public static void validateBand(char band) {
        if ((band < 'C') || ('X' < band) || (band == 'I') || (band == 'O')) {
            throw new IllegalArgumentException("UTM latitudinal band '" + band + "' is not valid");
        }
    }

    /** Validates a UTM longitude zone
     *  @throws IllegalArgumentException if zone is not between 1 and 60, inclusive
     */
    public static void validateZone(final int zone) {
        if ((zone < 1) || (60 < zone)) {
            throw new IllegalArgumentException("UTM longitudinal zone '" + zone + "' is outside of valid range (1 to 60)");
        }
    }

    /** Validate a northing value
     *  @throws IllegalArgumentException if coordinate is out of valid range
     */
    private static void validateNorthing(final double northing) {
        // Both bounds are inclusive, so 0 and 10,000,000 pass.
        if ((northing < 0) || (10000000 < northing)) {
            throw new IllegalArgumentException("Northing value '" + northing
                    + "' is outside of valid range (0 to 10,000,000 meters)");
        }
    }

    /** Returns the current easting value.
     */
    public double getEasting() {
        return easting;
    }

    /** Returns the current datum of the UtmRef.
     */
    public Datum getDatum() {
        return projection.getDatum();
    }

    /** Returns this grid reference as a latitude/longitude.
     */
    public LatLonPoint getLatLon() {
        return latLon;
    }

    /** Returns a single character representing the latitude band (C to X, omitting I and O).
     */
    public char getLatitudeBand() {
        return latitudeBand;
    }

    /** Returns the longitude zone (1 to 60) for this grid reference.
     */
    public int getZone() {
        return zone;
    }

    /** Returns the northing value in meters.
     */
    public double getNorthing() {
        return northing;
    }

    @Override
    public String toString() {
        return format(0);
    }
}
