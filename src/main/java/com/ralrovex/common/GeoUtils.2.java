package com.ralrovex.common;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import static com.ralrovex.common.GeoUtils.formatIsoUtc;

/**
 * The GeoUtils members that need GpxModel. GpxModel joins the build with the big cluster (its
 * addTrack takes TrackSaveDatabase.TrackPoint, and TrackSaveDatabase names
 * MapControlsView.RecordingState), so these wait here, as a piece, and move into GeoUtils.java
 * when GpxModel is compiled.
 */
public class GeoUtils {

    /**
     * The geometries as GPX 1.1: points as waypoints, routes and areas as routes (an area's ring
     * closed, so that it reads back as an area), tracks as tracks with a segment per stored part,
     * their heights and times. GPX wants all waypoints first, then routes, then tracks. Null when
     * the text cannot be written.
     */
    public static StringWriter buildGpxXml(GpxModel model, Collection<GpxModel.Geometry> geoms) {
        StringWriter out = new StringWriter();
        try {
            XmlSerializer x = Xml.newSerializer();
            x.setOutput(out);
            x.startDocument("UTF-8", null);
            x.setPrefix("", GpxParser.GPX_1_1);
            x.startTag(GpxParser.GPX_1_1, "gpx");
            x.attribute(null, "version", "1.1");
            x.attribute(null, "creator", "Ralrovex");
            for (int part = 0; part < 3; part++) {
                for (GpxModel.Geometry g : geoms) {
                    int gpxPart = g.type == GpxModel.GeometryType.Track ? 2
                            : g.type == GpxModel.GeometryType.Route || g.type == GpxModel.GeometryType.Polygon || g.type == GpxModel.GeometryType.Line ? 1 : 0;
                    if (gpxPart != part) {
                        continue;
                    }
                    if (part == 0) {
                        x.startTag(GpxParser.GPX_1_1, "wpt");
                        gpxLatLon(x, g.lat, g.lon);
                        if (g.startTime != null) gpxText(x, "time", formatIsoUtc(g.startTime));
                        gpxText(x, "name", g.name);
                        gpxText(x, "desc", g.description);
                        gpxText(x, "sym", g.symbol);
                        x.endTag(GpxParser.GPX_1_1, "wpt");
                        continue;
                    }
                    String tag = part == 1 ? "rte" : "trk", pointTag = part == 1 ? "rtept" : "trkpt";
                    x.startTag(GpxParser.GPX_1_1, tag);
                    gpxText(x, "name", g.name);
                    gpxText(x, "desc", g.description);
                    long time = g.startTime != null ? g.startTime.getTime() : 0;
                    for (GpxModel.PointsBlob blob : model.getPoints(g.id)) {
                        if (blob.type == GpxModel.RingType.Inner) {
                            continue;
                        }
                        if (part == 2) x.startTag(GpxParser.GPX_1_1, "trkseg");
                        int n = blob.latlon.capacity() / 2;
                        for (int i = 0; i < n; i++) {
                            x.startTag(GpxParser.GPX_1_1, pointTag);
                            gpxLatLon(x, blob.latlon.get(2 * i), blob.latlon.get(2 * i + 1));
                            if (part == 2 && blob.altitudes != null) {
                                gpxText(x, "ele", new BigDecimal(Float.toString(blob.altitudes.get(i))).toPlainString());
                            }
                            if (part == 2 && blob.timeDiffs != null && g.startTime != null) {
                                time += blob.timeDiffs.get(i);
                                gpxText(x, "time", formatIsoUtc(new Date(time)));
                            }
                            x.endTag(GpxParser.GPX_1_1, pointTag);
                        }
                        if (g.type == GpxModel.GeometryType.Polygon && n > 0
                                && (blob.latlon.get(0) != blob.latlon.get(2 * n - 2) || blob.latlon.get(1) != blob.latlon.get(2 * n - 1))) {
                            x.startTag(GpxParser.GPX_1_1, pointTag);
                            gpxLatLon(x, blob.latlon.get(0), blob.latlon.get(1));
                            x.endTag(GpxParser.GPX_1_1, pointTag);
                        }
                        if (part == 2) x.endTag(GpxParser.GPX_1_1, "trkseg");
                    }
                    x.endTag(GpxParser.GPX_1_1, tag);
                }
            }
            x.endTag(GpxParser.GPX_1_1, "gpx");
            x.endDocument();
        } catch (IOException e) {
            Log.e("GeoUtils", "buildGpxXml", e);
            return null;
        }
        return out;
    }

    private static void gpxLatLon(XmlSerializer x, double lat, double lon) throws IOException {
        // plain decimals, which read back to the same doubles
        x.attribute(null, "lat", BigDecimal.valueOf(lat).toPlainString());
        x.attribute(null, "lon", BigDecimal.valueOf(lon).toPlainString());
    }

    private static void gpxText(XmlSerializer x, String tag, String text) throws IOException {
        if (text != null && !text.isEmpty()) {
            x.startTag(GpxParser.GPX_1_1, tag);
            x.text(text);
            x.endTag(GpxParser.GPX_1_1, tag);
        }
    }
}
