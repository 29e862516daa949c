/*
 * Turns a GPX stream into three in-memory lists in one pass, and writes them to a GpxModel only
 * after that pass ends. parse drives readGpx, which hands each child of the root to readPoint,
 * readPath or skip. Each of these returns with the pull parser on the END_TAG of the element it
 * began on. That lets the calling loop's nextTag step to the next sibling or stop at the parent's
 * end. store then turns the lists into model items and groups whatever the model accepted into one
 * collection.
 */
package com.ralrovex.common;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a GPX 1.1 file into the user's own places (GpxModel): each waypoint becomes a point, each
 * route a route (an area when it closes on itself) and each track a track, its segments joined.
 * They are gathered into a User collection under the file's name. The whole file is read before
 * anything is stored, so a broken file stores nothing.
 */
public class GpxParser {

    /**
     * Compared with the root's namespace URI; a root in another namespace still passes if its
     * version attribute is 1.1.
     */
    static final String GPX_1_1 = "http://www.topografix.com/GPX/1/1";

    public static class GpxParseException extends Exception {
        public enum GpxParseResult {
            Success,
            NotGPX_1_1,
            ParseError,
        }

        /**
         * Set once by the constructor; parse returns it instead of the exception, and readGpx
         * throws only NotGPX_1_1.
         */
        final GpxParseResult result;

        GpxParseException(GpxParseResult result, String message) {
            super(message);
            this.result = result;
        }
    }

    /** One wpt, rtept or trkpt; ele is NaN and time null when the file has none. */
    static class GpxPoint {
        double lat, lon;
        float ele = Float.NaN;
        Date time;
        String name, desc, sym;
    }

    /** A rte or a trk with its points. */
    static class GpxPath {
        String name, desc;
        ArrayList<GpxPoint> points = new ArrayList<>();
    }

    final Context context;
    /**
     * These three lists fill during parse and are never cleared, so a second parse on the same
     * instance would store the first file's items again.
     */
    final ArrayList<GpxPoint> waypoints = new ArrayList<>();
    final ArrayList<GpxPath> routes = new ArrayList<>();
    final ArrayList<GpxPath> tracks = new ArrayList<>();

    public GpxParser(Context context) {
        this.context = context;
    }

    public GpxParseException.GpxParseResult parse(InputStream stream, String name) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // getNamespace returns the URI checked in readGpx only with this on; without it, only
            // the version attribute could accept the root.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser take it from the XML declaration or the stream.
            // parse does not close the stream.
            parser.setInput(stream, null);
            readGpx(parser);
        } catch (GpxParseException e) {
            return e.result;
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            // broken XML, or a coordinate or number that does not read
            return GpxParseException.GpxParseResult.ParseError;
        }
        GpxModel model = new GpxModel(context);
        store(model, name);
        model.close();
        return GpxParseException.GpxParseResult.Success;
    }

    void readGpx(XmlPullParser parser) throws XmlPullParserException, IOException, GpxParseException {
        // Moves to the root START_TAG past whitespace; text before the root makes nextTag throw.
        parser.nextTag();
        if (!"gpx".equals(parser.getName())
                || !(GPX_1_1.equals(parser.getNamespace()) || "1.1".equals(parser.getAttributeValue(null, "version")))) {
            throw new GpxParseException(GpxParseException.GpxParseResult.NotGPX_1_1, "root " + parser.getName());
        }
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            switch (parser.getName()) {
                case "wpt":
                    waypoints.add(readPoint(parser));
                    break;
                case "rte":
                    // Routes have no segment tag, and tag.equals(null) is false, so a segment
                    // element inside a rte is skipped whole.
                    routes.add(readPath(parser, "rtept", null));
                    break;
                case "trk":
                    // Points of all trkseg elements end up in one list in file order, with no mark
                    // where a segment ended.
                    tracks.add(readPath(parser, "trkpt", "trkseg"));
                    break;
                default:
                    skip(parser);
            }
        }
    }

    /** A path's name and description and its points, which may stand inside segment elements. */
    GpxPath readPath(XmlPullParser parser, String pointTag, String segmentTag) throws XmlPullParserException, IOException {
        GpxPath path = new GpxPath();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals(pointTag)) {
                path.points.add(readPoint(parser));
            } else if (tag.equals(segmentTag)) {
                // Ends on the segment's END_TAG, so the outer nextTag carries on with the next
                // child of the path.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals(pointTag)) {
                        path.points.add(readPoint(parser));
                    } else {
                        skip(parser);
                    }
                }
            } else if (tag.equals("name")) {
                path.name = parser.nextText();
            } else if (tag.equals("desc")) {
                path.desc = parser.nextText();
            } else {
                skip(parser);
            }
        }
        return path;
    }

    GpxPoint readPoint(XmlPullParser parser) throws XmlPullParserException, IOException {
        GpxPoint point = new GpxPoint();
        // A missing lat or lon passes null to parseDouble; parse maps the NullPointerException to
        // ParseError, as it does a malformed number.
        point.lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
        point.lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            switch (parser.getName()) {
                case "ele":
                    // An unreadable elevation fails the whole file with NumberFormatException,
                    // unlike an unreadable time.
                    point.ele = Float.parseFloat(parser.nextText().trim());
                    break;
                case "time":
                    // A time that does not match gives null, and store then uses the import moment
                    // instead.
                    point.time = parseTime(parser.nextText());
                    break;
                case "name":
                    point.name = parser.nextText();
                    break;
                case "desc":
                    point.desc = parser.nextText();
                    break;
                case "sym":
                    point.sym = parser.nextText();
                    break;
                default:
                    skip(parser);
            }
        }
        return point;
    }

    /** Passes over the element the parser stands on, with all it holds. */
    static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Starts at 1 because the parser stands on the element's START_TAG. For
        // <extensions><a/></extensions>, depth is 2 at a, 1 at its end and 0 at the end of
        // extensions, where skip returns, on that END_TAG.
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // A file cut off inside the element; without this the loop would keep getting
                // END_DOCUMENT and never end.
                throw new XmlPullParserException("unexpected end of file");
            }
        }
    }

    /**
     * Group 1 is date and time to the second, group 2 an optional dotted fraction, group 3 an
     * optional Z or numeric zone.
     */
    static final Pattern DATE_TIME = Pattern.compile("(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(\\.\\d+)?(Z|[+-]\\d\\d:?\\d\\d)?");

    /** An xsd:dateTime, such as 2024-05-01T12:30:00Z or 2024-05-01T15:30:00.5+03:00; null if it is none. */
    static Date parseTime(String text) {
        Matcher m = DATE_TIME.matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        // a time without a zone is taken as UTC
        String zone = m.group(3) == null || m.group(3).equals("Z") ? "+0000" : m.group(3).replace(":", "");
        try {
            // The zone reaches the Z letter as +hhmm: +03:00 becomes +0300, and 15:30:00+0300
            // parses to the instant of 12:30:00 UTC.
            long time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(m.group(1) + zone).getTime();
            if (m.group(2) != null) {
                // The fraction is read as a decimal and rounded to milliseconds: .5 adds 500 ms
                // and .0006 adds 1 ms.
                time += Math.round(Double.parseDouble("0" + m.group(2)) * 1000);
            }
            return new Date(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Stores what was read through the model's own add methods, so that a closed route becomes an
     * area as a drawn one does. Items without a name take the file's name.
     */
    void store(GpxModel model, String name) {
        if (name == null) {
            // a web address without a file name, named as a shared file is
            name = GeoUtils.localFileStamp();
        }
        // All items share one blue, which points get for both colour arguments.
        int color = GeoUtils.rgbColor(0, 0, 255);
        Date now = new Date();
        ArrayList<Long> ids = new ArrayList<>();
        for (GpxPoint p : waypoints) {
            Date time = p.time != null ? p.time : now;
            ids.add(model.addGeometry(orName(p.name, name), p.lat, p.lon, GpxModel.GeometryType.Point, time, time, 0,
                    p.sym != null ? p.sym : "", color, color, p.desc != null ? p.desc : ""));
        }
        for (GpxPath route : routes) {
            ArrayList<PoiDatabaseHelper.PoiPoint> points = new ArrayList<>();
            for (GpxPoint p : route.points) {
                PoiDatabaseHelper.PoiPoint point = new PoiDatabaseHelper.PoiPoint();
                // Latitude goes into x and longitude into y.
                point.x = p.lat;
                point.y = p.lon;
                points.add(point);
            }
            // A route's time is that of its first point; an empty route or an untimed first point
            // takes now.
            Date time = !route.points.isEmpty() && route.points.get(0).time != null ? route.points.get(0).time : now;
            ids.add(model.addRoute(orName(route.name, name), time, points, color, route.desc != null ? route.desc : ""));
        }
        for (GpxPath track : tracks) {
            ArrayList<TrackSaveDatabase.TrackPoint> points = new ArrayList<>();
            for (GpxPoint p : track.points) {
                // A missing elevation is stored as 0, the same as a point at sea level.
                TrackSaveDatabase.TrackPoint point = new TrackSaveDatabase.TrackPoint(p.lat, p.lon, Float.isNaN(p.ele) ? 0 : p.ele);
                point.localTime = p.time != null ? p.time : now;
                points.add(point);
            }
            ids.add(model.addTrack(orName(track.name, name), points, color, track.desc != null ? track.desc : ""));
        }
        ArrayList<GpxModel.Geometry> stored = new ArrayList<>();
        for (long id : ids) {
            // a route of one point or an empty track is not stored
            if (id > -1) {
                stored.add(model.getGeometry(id));
            }
        }
        // No collection when nothing was stored, for instance a file whose only item is a
        // one-point route.
        if (!stored.isEmpty()) {
            model.addCollection(name, stored);
        }
    }

    static String orName(String name, String fallback) {
        // A blank or all-space name falls back; " Hill " becomes "Hill".
        return name != null && !name.trim().isEmpty() ? name.trim() : fallback;
    }
}
