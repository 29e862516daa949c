/*
 * Shows a top-aligned search dialog over units and group points, routes and areas, and moves the
 * map to the item the user picks. loadItems fills items first: the owner's markers come first,
 * then the group resources of the point, route and area kinds. The constructor then builds the
 * views and puts all items into the adapter. Typing goes through setQuery to filterItems, which
 * rebuilds the adapter from items by a case-insensitive prefix match on the description. While the
 * dialog is attached the owner's map tools are hidden, and they are shown again on dismiss.
 */
package com.ralrovex.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.safari.CommsClient;

import java.util.ArrayList;

/** Dialog for searching units and points of interest */
public class PoiSearchDialog extends Dialog{
    MainControl owner;
    EditText searchField;
    ListView listView;
    /**
     * The latest search text; the touch handler reapplies it when the list is shown again.
     */
    String query;
    PoiListAdapter adapter;
    /**
     * The full unfiltered list; the adapter only ever holds a subset of it.
     */
    ArrayList<PoiDatabaseHelper.Poi> items;
    TextWatcher searchWatcher;
    
    public PoiSearchDialog(final MainControl owner){
        super(owner.getContext());
        query="";// initial no filter string
        // Filters on every edit, so each keystroke rebuilds the adapter.
        searchWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                setQuery(s.toString());
            }
        };
        this.owner=owner;
        // Must run before the adapter is created, because the adapter is filled from items.
        loadItems();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);// show keyboard
        
        // Get ListView object from xml
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window=getWindow();
        window.setGravity(Gravity.TOP);
        // Touches outside do not close the dialog; onBackPressed below still closes it on back.
        setCancelable(false);
        // Follows requestWindowFeature above, because Android requires window features to be
        // requested before content is set.
        this.setContentView(R.layout.poi_search_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listView = (ListView) findViewById(R.id.result_list);
        searchField = (EditText) findViewById(R.id.search_box);
        searchField.setBackgroundColor(Color.WHITE);// white
        searchField.setBackgroundResource(android.R.drawable.edit_text);// look like edit text
        searchField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        searchField.setImeOptions(searchField.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI ); // no extract UI for keyboard
        // EditText click show results
        searchField.setOnTouchListener(new View.OnTouchListener() {
            boolean pendingTap=false ;
            public boolean onTouch(View view, MotionEvent event) {
                // While the list is hidden, the press is consumed and only marked. The matching
                // release then filters and reveals the list. Once the list is visible, touches
                // pass through to the normal EditText handling.
                if( event.getAction() == MotionEvent.ACTION_DOWN && listView.getVisibility()==View.GONE ) {
                    pendingTap=true;
                    return true;
                }else if(event.getAction() == MotionEvent.ACTION_UP && pendingTap){
                    pendingTap=false;
                        // redo filtering, 
                        filterItems(query);
                        // then set visible
                        listView.setVisibility(View.VISIBLE);
                        return true;// consume
                }
                return false;
            }
        });
        searchField.addTextChangedListener(searchWatcher);
        // create adapter
        adapter = new PoiListAdapter(owner.getContext(), R.layout.list_row);
        adapter.addAll(items);// add data
        listView.setAdapter(adapter);

        // set click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // do what needs to be done
                PoiDatabaseHelper.Poi poi = adapter.getItem(position);
                // For a unit, a false result from flyToGroupMember returns early, which leaves the
                // dialog and keyboard open.
                if(PoiDatabaseHelper.PoiType.Unit==poi.type){
                    if(owner.flyToGroupMember(poi.id)){
                        // nothing more to do for units
                    }else{
                        return;
                    }
                }else {
                    // check if inside Finland
                    GeoUtils.PlanePoint finnishCoords=GeoUtils.toFinnishCoords(poi.x, poi.y);
                    // An item outside Finland leaves the dialog open with nothing centered.
                    if(!GeoUtils.inFinland(finnishCoords.x, finnishCoords.y)){
                        // no data to center on
                        return;
                    }
                    // move map
                    owner.centerMap(finnishCoords.x, finnishCoords.y);
                }
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before dismiss, while the search field still has its
                // window token.
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                dismiss();
            }
        });
        // Pairs with onAttachedToWindow, which hides the map tools while the dialog is shown.
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog){
                owner.setMapToolsVisible(true);
            }
        });
    }
    
    /** data filter helper */
    public void filterItems(String queryStr) {
        // Example: a query of "  ab" becomes "AB" and matches "Abbey". A query of only spaces
        // normalizes to an empty prefix and therefore matches every item.
        adapter.clear();
        if (queryStr.length() == 0) {
            adapter.addAll(items);
        } else {
            String normalizedQuery = queryStr.trim().toUpperCase();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).description.toUpperCase().startsWith(normalizedQuery)) {
                    adapter.add(items.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** call requesting data refresh */
    public void setQuery(String queryStr) {
        // Stored before filtering so the touch handler can reapply the same text later.
        this.query = queryStr;
        filterItems(queryStr);
    }
    
    /** load items from the owner's markers and resource records */
    public void loadItems(){
        // Built into a new list and swapped in at the end. The adapter is only updated by the next
        // filterItems call, not here.
        ArrayList<PoiDatabaseHelper.Poi> pois = new ArrayList<PoiDatabaseHelper.Poi>();
        // carefull to the order,  the items will be shown in same order as in this arrays
        for (CommsClient.GroupEntry marker : owner.getMarkers()) {
            Log.d("TVPOIDIalog", "UserInfo:"+marker.key + " name:"+marker.info);
            pois.add(PoiDatabaseHelper.Poi.create(marker.description, marker.key.value, marker.sortIndex, marker.position.getSafeLatitude(), marker.position.getLongitude()));
        }
        for(CacheDatabase.ResourceRecord rec:owner.getGroupResources()){
            switch(rec.type) {
            // Other resource types are skipped. Resource items get only a name, coordinates and a
            // type, unlike markers, which go through Poi.create.
            case GroupPOI: case GroupRoute: case GroupArea:
                PoiDatabaseHelper.Poi poi = new PoiDatabaseHelper.Poi();
                poi.description=rec.name;
                poi.x=rec.lat;
                poi.y=rec.lon;
                switch(rec.type){
                case GroupPOI: poi.type = PoiDatabaseHelper.PoiType.Point;break;
                case GroupRoute: poi.type= PoiDatabaseHelper.PoiType.Route;break;
                case GroupArea: poi.type = PoiDatabaseHelper.PoiType.Area;break;
                }
                pois.add(poi);
            }
        }
        items=pois;
    }

    @Override
    public void onAttachedToWindow(){
        // The map tools stay hidden while the dialog is attached; the dismiss listener shows them
        // again.
        owner.setMapToolsVisible(false);
    }
    /**
     * Calls dismiss directly rather than the default cancel path, so back closes the
     * non-cancelable dialog and the dismiss listener shows the map tools again.
     */
    @Override
    public void onBackPressed(){
        // close this window
        dismiss();
    }
}
