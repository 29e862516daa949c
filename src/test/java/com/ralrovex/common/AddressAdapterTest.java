/*
 * Runs address searches through CApiBridge.searchAddresses and checks how AddressAdapter renders
 * the results as list rows: the title, the county subtitle, the icon colour and the PictureInfo
 * behind each row. search encodes the query as CP1252 and hands the results to a fresh adapter.
 * text and iconColor read back what getView put into a row.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Searches as SearchDialog does (upper-cased name, last word as extra) and fills an adapter. */
    private AddressAdapter search(int type, String name, String extra) {
        // R.layout.list_row provides the title, subtitle and icon views that the helpers look up.
        AddressAdapter adapter = new AddressAdapter(context, R.layout.list_row);
        adapter.setResults(CApiBridge.searchAddresses(type, GeoUtils.encodeCp1252(name), 0, GeoUtils.encodeCp1252(extra)));
        return adapter;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int iconColor(View row) {
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable();
        // Samples the pixel at (12, 12) as the icon's colour. A row without a drawable gives 0,
        // which matches none of the expected colours.
        return icon == null ? 0 : icon.getBitmap().getPixel(12, 12);
    }

    @Test
    public void showsStreetHouseNumberAndCountyOfAFoundAddress() {
        AddressAdapter adapter = search(CApiBridge.pendingCount, "HÄMEENKATU", "5");

        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, new FrameLayout(context));
        // The upper-case query comes back in the stored mixed case, with the searched house number
        // appended.
        assertEquals("Hämeenkatu 5", text(row, R.id.title));
        assertEquals("TAMPERE", text(row, R.id.subtitle));
        assertEquals(0xFF1565C0, iconColor(row));
        PictureInfo item = adapter.getItem(0);
        // fullMatch is true for this exact street-and-number hit, unlike the name-prefix rows
        // below.
        assertEquals(true, item.fullMatch);
        assertEquals(837, item.countyNumber);
        assertEquals(true, GeoUtils.inFinland(item.x, item.y));
    }

    @Test
    public void rowsFollowTheKindOfMatch() {
        // A house the street does not list shows the searched number at the street's entry.
        View row = search(CApiBridge.pendingCount, "HÄMEENKATU", "7").getView(0, null, null);
        assertEquals("Hämeenkatu 7", text(row, R.id.title));

        // A name prefix gives one row per county, without a number, ordered by county name.
        AddressAdapter prefix = search(CApiBridge.pendingCount, "ALEK", "");
        // HELSINKI sorts before TAMPERE, so row 0 is the Helsinki entry.
        assertEquals(2, prefix.getCount());
        assertEquals("Aleksanterinkatu", text(prefix.getView(0, null, null), R.id.title));
        assertEquals("HELSINKI", text(prefix.getView(0, null, null), R.id.subtitle));
        assertEquals("TAMPERE", text(prefix.getView(1, null, null), R.id.subtitle));
        assertEquals(false, prefix.getItem(0).fullMatch);

        // Priority 3 gets the second icon; other types get no county and no icon.
        assertEquals(0xFFEF6C00, iconColor(search(CApiBridge.stateThree, "TAVASTGATAN", "").getView(0, null, null)));
        View place = search(CApiBridge.stateOne, "NÄSI", "").getView(0, null, null);
        // The title keeps the stored lower case, and the subtitle is empty.
        assertEquals("näsijärvi", text(place, R.id.title));
        assertEquals("", text(place, R.id.subtitle));
        assertNull(((ImageView) place.findViewById(R.id.icon)).getDrawable());
    }
}
