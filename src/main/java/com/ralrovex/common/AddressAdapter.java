/*
 * Turns native address search results into list rows and draws them. setResults makes one
 * PictureInfo for each extraInfo entry of each TVAddressItem, appends it to whatever the adapter
 * already holds, and then sorts the whole list by name and county. Rows whose type is
 * pendingCount, stateThree or stateFour carry a county name, county number and possibly a street
 * number, and getView gives them an icon chosen by priority. Rows of other types carry only name,
 * position and match data. Because setResults appends, callers clear the adapter first, as
 * SearchDialog does.
 */
package com.ralrovex.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovex.jni.TVAddressExtraInfoItem;
import com.ralrovex.jni.TVAddressItem;

import java.util.ArrayList;
import java.util.Comparator;

public class AddressAdapter extends ArrayAdapter<PictureInfo>{
    private Context context; 

    private Drawable primaryIcon, secondaryIcon;

    /**
     * Sorts with GeoUtils.naturalCompare on names, so numbers inside names compare by value. Rows
     * with equal names are ordered by county name.
     */
    Comparator<PictureInfo> comparator = new Comparator<PictureInfo>() {
        @Override
        public int compare(PictureInfo item1, PictureInfo item2) {
            int cmp = GeoUtils.naturalCompare(item1.name, item2.name);
            return cmp == 0 ? item1.countyName.compareTo(item2.countyName) : cmp;
        }
    };

    public AddressAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        primaryIcon = context.getResources().getDrawable(R.drawable.primary_icon);
        secondaryIcon = context.getResources().getDrawable(R.drawable.secondary_icon);
    }

    public void setResults(ArrayList<TVAddressItem> rl1) {

        if (null != rl1) {
            for (TVAddressItem item : rl1) {
                // An address with three extraInfo entries becomes three separate rows that share
                // its name, type and fullMatch flag.
                for (TVAddressExtraInfoItem p : item.extraInfo) {
                    PictureInfo itemInfo = new PictureInfo();
                    itemInfo.type = item.type;
                    if (CApiBridge.pendingCount
                            == item.type
                            || CApiBridge.stateThree == item.type
                            || CApiBridge.stateFour == item.type) {
                        itemInfo.name = GeoUtils.decodeCp1252(item.streetName).toLowerCase();
                        // Capitalizes only the first character and needs a non-empty name. For
                        // example, "MAIN ST" is lowercased to "main st" and becomes "Main st".
                        itemInfo.name = itemInfo.name.substring(0, 1).toUpperCase() + itemInfo.name.substring(1);
                        itemInfo.countyNumber = p.countyNumber;
                        // A null county name is stored as "" so that the subtitle and the
                        // comparator both get a string.
                        byte f1[] = CApiBridge.readCountyName(item.type, p.countyNumber);
                        if (null != f1)
                            itemInfo.countyName = GeoUtils.decodeCp1252(f1);
                        else
                            itemInfo.countyName = "";                            
                        itemInfo.x = p.x;
                        itemInfo.y = p.y;
                        itemInfo.fullMatch = item.fullMatch;
                        itemInfo.priority = p.priority;
                        // Only full matches get a street number. The entry's own number is used
                        // when it is at least 1, otherwise the searched number when it is
                        // positive. For example, entry 0 with searched 12 gives 12, and entry 0
                        // with searched 0 leaves the field unchanged.
                        if (itemInfo.fullMatch) {
                            if (p.streetNumber < 1) {
                                if (item.searchedStreetNumber > 0)
                                    itemInfo.streetNumber = item.searchedStreetNumber;
                            } else {
                                itemInfo.streetNumber = p.streetNumber;
                            }
                        }
                    } else {
                        itemInfo.name = GeoUtils.decodeCp1252(item.streetName).toLowerCase();
                        itemInfo.x = p.x;
                        itemInfo.y = p.y;
                        itemInfo.fullMatch = item.fullMatch;
                        itemInfo.priority = p.priority;
                        // Rows of these types never show a number in getView.
                        itemInfo.streetNumber = 0;
                    }
                    add(itemInfo);
                }
            }
        }
        // Sort runs even when rl1 is null, so the rows already held are still reordered.
        sort(comparator);
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        // Recycled rows are reused. Only a new row is inflated from list_row.
        if (view == null) {
            LayoutInflater vi =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_row, null);
        }
        PictureInfo item = getItem(position);
        if (item != null) {
            {
                TextView tt = (TextView) v.findViewById(R.id.title);
                ImageView iv = (ImageView) v.findViewById(R.id.icon);
                // A title gets a number only when it is positive, as in "Main st 12".
                String c = item.streetNumber > 0 ? (" " + String.valueOf(item.streetNumber)) : "";
                    tt.setText(item.name + c);
                {
                    tt = (TextView) v.findViewById(R.id.subtitle);
                    tt.setText(item.countyName);
                }
                // Priority below 3 shows the primary icon and priority 3 the secondary. Any other
                // case clears the icon explicitly, so a recycled row cannot keep the icon of an
                // earlier item.
                if (CApiBridge.pendingCount == item.type
                        || CApiBridge.stateThree == item.type
                        || CApiBridge.stateFour == item.type) {
                    if (item.priority < 3)
                        iv.setImageDrawable(primaryIcon);
                    else if (item.priority == 3)
                        iv.setImageDrawable(secondaryIcon);
                    else
                        iv.setImageDrawable(null);
                } else
                    iv.setImageDrawable(null);
            }
        }
        return v;

    }
}
