/*
 * Shows a full-width search dialog that lists the map's geometries and collections from
 * host.getMap(), filters them by name prefix as the user types, and mirrors row selection into the
 * map. loadItems rebuilds the list and applyFilter narrows it. openCollectionId switches between
 * the top-level list (-1) and the members of one opened collection, and the action button, back
 * key, long-press menus and options menu all read it. Bulk actions in the options menu work on the
 * selected flags in items. The term and scroll position are saved to SharedPreferences on close
 * and restored on the next open.
 */
package com.ralrovex.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PoiSearchDialog2 extends Dialog
{
    /**
     * Source of the map model, context and activity; every map change and popup goes through it.
     */
    MainControl host;

    EditText searchBox;
    ListView resultList;
    MapItemAdapter resultAdapter;
    Button actionButton;

    /**
     * Full result of the last loadItems, sorted by name. applyFilter copies a subset into
     * resultAdapter, while bulk actions read selection from here, including rows hidden by the
     * filter.
     */
    ArrayList<SearchItem> items;

    /**
     * Search text exactly as typed, untrimmed; saveSettings persists it and reload filters with
     * it.
     */
    String query = "";
    /**
     * First visible row read from preferences; it is applied once after a short delay and then
     * reset to 0.
     */
    int savedPosition = 0;
    /**
     * Collection being browsed, or -1 for the top level. Any value above -1 makes loadItems list
     * only that collection's geometries and turns the action button into Back.
     */
    long openCollectionId = -1;

    public PoiSearchDialog2(MainControl host) {
        super(host.getContext());

        this.host = host;

        // openCollectionId already holds -1 from its initializer here, so the first load lists
        // every POI and collection.
        items = loadItems();

        // show the keyboard when the dialog opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // requestWindowFeature has to come before setContentView, since Android rejects window
        // features once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setGravity(Gravity.TOP);
        // Touching outside does not close the dialog; the back key is handled by onBackPressed
        // below.
        this.setCancelable(false);
        this.setContentView(R.layout.poi_search_dialog);
        this.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        ImageButton options = (ImageButton) findViewById(R.id.options_button);
        options.setVisibility(View.VISIBLE);
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsMenu(view);
            }
        });

        actionButton = (Button) findViewById(R.id.action_button);
        actionButton.setVisibility(View.VISIBLE);
        updateButtonText();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside an open collection the button acts as Back. At top level it saves the
                // term and position, then closes.
                if (openCollectionId > -1) {
                    clearSearch();
                }
                else {
                    saveSettings();
                    dismiss();
                }
            }
        });

        resultList = (ListView) findViewById(R.id.result_list);

        searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.setBackgroundColor(Color.WHITE);
        searchBox.setBackgroundResource(android.R.drawable.edit_text);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen editor in
        // landscape, so the results stay in view.
        searchBox.setImeOptions(searchBox.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        searchBox.setOnTouchListener(new View.OnTouchListener() {
            boolean longPressPending = false;

            public boolean onTouch(View v, MotionEvent e) {
                // While the results list is hidden, the press is consumed so the field ignores it,
                // and only the matching release brings the list back.
                if (e.getAction() == MotionEvent.ACTION_DOWN && resultList.getVisibility() == View.GONE) {
                    // wait for the release before showing the list again
                    longPressPending = true;
                    return true;
                }

                if (e.getAction() == MotionEvent.ACTION_UP && longPressPending) {
                    longPressPending = false;

                    // Items are reloaded from the map before refiltering, so the list shows the
                    // map's current state.
                    items = loadItems();
                    applyFilter(query);
                    resultList.setVisibility(View.VISIBLE);

                    return true;
                }

                // All other touches fall through to the EditText's normal handling.
                return false;
            }
        });

        // queryWatcher is a field initializer, which Java runs before this constructor body, so it
        // is already set here. From now on every text change refilters the list, including those
        // made by restoreSettings.
        searchBox.addTextChangedListener(queryWatcher);

        resultAdapter = new MapItemAdapter(host.getContext(), R.layout.list_row);
        // The adapter starts with the unfiltered list; restoreSettings below can narrow it right
        // away by writing the saved term into the box.
        resultAdapter.setItems(items, openCollectionId);
        resultList.setAdapter(resultAdapter);

        resultList.setOnItemLongClickListener(new ResultLongClickListener(this));
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // While a collection is open, taps do nothing; its rows respond only to the
                // long-press menu.
                if (openCollectionId > -1) {
                    return;
                }

                SearchItem item = resultAdapter.getItem(i);
                item.selected = !item.selected;

                // POIs are mirrored to the map by poi.poiId and collections by itemId, with 1 for
                // selected and 0 for not.
                if (SearchItem.ItemKind.Poi == item.kind) {
                    host.getMap().setPoiSelected(item.poi.poiId, item.selected ? 1 : 0);
                }
                else if (SearchItem.ItemKind.Collection == item.kind) {
                    host.getMap().setCollectionSelected(item.itemId, item.selected ? 1 : 0);
                }

                resultAdapter.notifyDataSetChanged();
            }
        });

        restoreSettings();

        // A position is kept only when a non-empty term was restored. It is applied 100 ms later
        // on the list's own queue, then cleared so it is used once.
        if (savedPosition > 0) {
            resultList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resultList.setSelection(savedPosition);
                    savedPosition = 0;
                }
            }, 100);
        }

    }

    /**
     * Prefills a name field and a colour picker from oldTitle and defaultColor. On confirm, a
     * collection gets the new description and each of its geometries takes the picked colour while
     * keeping its own name. A POI gets both the new name and the new colour. The adapter row is
     * updated afterwards.
     */
    final void showRenameDialog(final SearchItem item, String oldTitle, final int defaultColor) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.host.getContext());
        LayoutInflater li = getLayoutInflater();
        View dlgLayout = li.inflate(R.layout.rename_dialog, null);

        final EditText nameField = (EditText)dlgLayout.findViewById(R.id.name_field);
        final ColorPickerView colorPicker = (ColorPickerView)dlgLayout.findViewById(R.id.color_picker);

        alert.setView(dlgLayout);

        nameField.setText(oldTitle);
        nameField.setSelectAllOnFocus(true);

        alert.setTitle(host.getContext().getString(R.string.rename_dialog_title));
        colorPicker.setColor(defaultColor);

        InputFilter[] filters = nameField.getFilters();
        // Existing filters are kept and two are added in the last two slots: a 30-character limit
        // and GeoUtils.CharacterFilter. With one existing filter, for example, the array holds
        // three entries at indexes 0, 1 and 2.
        InputFilter[] alteredFilters = new InputFilter[filters.length + 2];
        for (int i = 0; i < filters.length; i++) {
            alteredFilters[i] = filters[i];
        }
        alteredFilters[alteredFilters.length - 2] = new InputFilter.LengthFilter(30);
        alteredFilters[alteredFilters.length - 1] = new GeoUtils.CharacterFilter();
        nameField.setFilters(alteredFilters);

        alert.setPositiveButton(host.getContext().getString(R.string.rename_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newName = nameField.getText().toString().trim();

                // A name that is empty after trimming changes nothing, though the dialog still
                // closes as any AlertDialog button does.
                if (newName.isEmpty()) {
                    return;
                }

                if (SearchItem.ItemKind.Collection == item.kind) {
                    host.getMap().setCollectionDescription(item.itemId, newName);

                    for (GpxModel.Geometry feature: host.getMap().getGeometriesInCollection(item.itemId)) {
                        // The picked colour is passed for both colour arguments, and each member's
                        // own name is passed back unchanged.
                        host.getMap().updateGeometryStyle(feature.id, feature.name, colorPicker.getColor(), colorPicker.getColor());
                    }
                }
                else {
                    host.getMap().updateGeometryStyle(item.itemId, newName, colorPicker.getColor(), colorPicker.getColor());
                }
                resultAdapter.updateItem(item.kind, item.itemId, newName, colorPicker.getColor());
            }
        });

        alert.setNegativeButton(host.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = alert.create();

        // The watcher is attached after the initial setText, so it reacts only to later edits; it
        // disables confirm while the field is empty.
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() < 1) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
                else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }

            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                nameField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
                // Confirm starts enabled even when oldTitle is empty; a click then hits the trim
                // check above and changes nothing.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });

        dialog.show();
    }

    /**
     * Refills resultAdapter from items. An empty string restores the full list. Otherwise the text
     * is trimmed and uppercased, an optional two-character code sets a restriction, and the
     * remainder must be a prefix of the uppercased name. The parameter shadows the field, so the
     * stored query is not changed here.
     */
    public void applyFilter(String query) {
        resultAdapter.clear();

        if (0 == query.length()) {
            resultAdapter.setItems(items, openCollectionId);
        }
        else {
            // The length test above runs on the raw text. A query of only spaces therefore reaches
            // here and trims to an empty string, which every name starts with, so all items match.
            query = query.trim().toUpperCase();
            boolean selectedOnly = false;
            SearchItem.ItemKind itemKind = null;
            GpxModel.GeometryType bufferType = null;

            // Codes after uppercasing: ^V keeps only selected items, ^K only collections, ^P point
            // POIs, ^J tracks, ^R routes, ^A polygons; only one code is read. Example: "^p lake"
            // becomes "^P LAKE", then "LAKE" after stripping and trimming, and it matches a point
            // POI named "Lakeside".
            if (query.startsWith("^V")) {
                query = query.substring(2);
                selectedOnly = true;
            }
            else if (query.startsWith("^K")) {
                query = query.substring(2);
                itemKind = SearchItem.ItemKind.Collection;
                bufferType = null;
            }
            else if (query.startsWith("^P")) {
                query = query.substring(2);
                itemKind = SearchItem.ItemKind.Poi;
                bufferType = GpxModel.GeometryType.Point;
            }
            else if (query.startsWith("^J")) {
                query = query.substring(2);
                itemKind = SearchItem.ItemKind.Poi;
                bufferType = GpxModel.GeometryType.Track;
            }
            else if (query.startsWith("^R")) {
                query = query.substring(2);
                itemKind = SearchItem.ItemKind.Poi;
                bufferType = GpxModel.GeometryType.Route;
            }
            else if (query.startsWith("^A")) {
                query = query.substring(2);
                itemKind = SearchItem.ItemKind.Poi;
                bufferType = GpxModel.GeometryType.Polygon;
            }

            query = query.trim();

            for (int i = 0; i < items.size(); i++) {
                SearchItem item = items.get(i);
                if (!selectedOnly || item.selected) {
                    String key = item.name.toUpperCase();

                    // Collections get a null type, which is how the ^K case, whose bufferType is
                    // null, matches them.
                    GpxModel.GeometryType itemBufferType = (SearchItem.ItemKind.Collection == item.kind)
                            ? null
                            : item.poi.type;

                    // Without a kind restriction only the name prefix counts. With one, kind and
                    // geometry type must also equal the code's values.
                    if ((null == itemKind && key.startsWith(query)) || (null != itemKind && itemKind == item.kind && bufferType == itemBufferType && key.startsWith(query))) {
                        resultAdapter.add(item);
                    }
                }
            }
        }

        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Settings are saved before openCollectionId is reset, so an empty term is persisted. Clearing
     * the box already refilters the old items through queryWatcher. The reload comes last, so
     * loadItems sees -1 and lists everything again.
     */
    public void clearSearch() {
        query = "";
        searchBox.setText("");
        saveSettings();

        openCollectionId = -1;
        updateButtonText();

        reload();
    }

    /**
     * Reads the file and keys written by saveSettings; an exception while reading leaves query
     * empty and savedPosition at 0.
     */
    protected void restoreSettings() {
        try {
            SharedPreferences settings = host.getContext().getSharedPreferences("ralrovex_poi_search_dialog_settings", Context.MODE_PRIVATE);

            String term = settings.getString("term", "");
            int position = settings.getInt("position", 0);
            if (term.length() > 0) {
                savedPosition = position;
            }

            query = term;
            // Both the clear and the append pass through queryWatcher, so the list is filtered by
            // the restored term before the dialog shows.
            searchBox.setText("");
            searchBox.append(term);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    /**
     * One list row. A POI row has poi set and collection null; a collection row has the reverse.
     * itemId holds the geometry or collection id, and name and selected can change while the
     * dialog is open.
     */
    static class SearchItem {
        enum ItemKind {
            Poi,
            Collection,
        }

        public final long itemId;
        public final ItemKind kind;
        public String name;
        public boolean selected;
        public final GpxModel.Geometry poi;
        public final GpxModel.CollectionInfo collection;

        public SearchItem(long itemId, ItemKind kind, String name, boolean selected, GpxModel.Geometry poi, GpxModel.CollectionInfo collection) {
            this.itemId = itemId;
            this.kind = kind;
            this.name = name;
            this.selected = selected;
            this.poi = poi;
            this.collection = collection;
        }
    }

    /**
     * Rebuilds items for the current openCollectionId and reapplies the current term; called after
     * each change that adds, deletes or regroups data.
     */
    public void reload() {
        items = loadItems();
        applyFilter(query);
    }

    /**
     * Offers only user-type collections and adds the given features to the chosen one, reloading
     * on success. With no user collection it returns without showing anything.
     */
    void showCollectionPicker(final Collection<GpxModel.Geometry> features) {
        final ArrayList<Pair<Long, String>> collections = new ArrayList<>();
        GpxModel vm = this.host.getMap();
        for (GpxModel.CollectionInfo collection : vm.getCollections(false)) {
            if (collection.type == GpxModel.CollectionType.User) {
                collections.add(new Pair<Long, String>(collection.id, collection.description));
            }
        }

        if (0 == collections.size()) {
            return;
        }

        // This local array shadows the items field within this method. It is filled in the same
        // order as collections, so the tapped index which maps back to the right id.
        String[] items = new String[collections.size()];
        for (int i = 0; i < collections.size(); i++) {
            items[i] = collections.get(i).second;
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.host.getActivity(), android.R.layout.simple_list_item_1, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.host.getActivity());
        builder.setTitle(R.string.add_to_collection);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                long collectionId = collections.get(which).first;
                if (host.getMap().addGeometriesToCollection(collectionId, features)) {
                    reload();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog optionsDialog = builder.create();
        optionsDialog.show();
    }

    /**
     * Row i is read from the adapter, so i is a position in the filtered list; the popup itself is
     * built on the UI thread.
     */
    void showItemMenu(AdapterView<?> adapterView, View view, int i, long l) {
        SearchItem item = resultAdapter.getItem(i);
        host.getActivity().runOnUiThread(new ItemPopupRunnable(this, view, item));
    }

    /**
     * Inside an open collection this lists only its geometries and no collections; at top level it
     * lists all POIs, then all collections. Map selection values become booleans, where non-zero
     * means selected. The merged list is sorted by GeoUtils.naturalCompare on uppercased names, so
     * the two kinds interleave by name.
     */
    public ArrayList<SearchItem> loadItems() {
        ArrayList<SearchItem> result = new ArrayList<>();
        ArrayList<GpxModel.Geometry> pois = new ArrayList<>();
        ArrayList<GpxModel.CollectionInfo> collections = new ArrayList<>();

        if (openCollectionId > -1) {
            pois = host.getMap().getGeometriesInCollection(openCollectionId);
        }
        else {
            pois = host.getMap().getPois(false);
            collections = host.getMap().getCollections(false);
        }

        for (GpxModel.Geometry poi: pois) {
            SearchItem item = new SearchItem(
                    poi.id,
                    SearchItem.ItemKind.Poi,
                    poi.name,
                    0 != poi.selected,
                    poi,
                    null
            );

            result.add(item);
        }

        for (GpxModel.CollectionInfo collection : collections) {
            SearchItem item = new SearchItem(
                    collection.id,
                    SearchItem.ItemKind.Collection,
                    collection.description,
                    0 != collection.selected,
                    null,
                    collection
            );

            result.add(item);
        }

        Collections.sort(result, new Comparator<SearchItem>() {
            @Override
            public int compare(SearchItem v1, SearchItem v2) {
                return GeoUtils.naturalCompare(v1.name.toUpperCase(), v2.name.toUpperCase());
            }
        });

        return result;
    }

    /**
     * Creates a collection from everything selected in items, including rows hidden by the filter.
     * A HashMap keyed by geometry id collapses a POI that is both selected directly and reached
     * through a selected user collection. Members of non-user collections are skipped.
     */
    void showCreateCollectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        builder.setTitle(R.string.new_collection_title);

        final EditText nameField = new EditText(host.getContext());
        nameField.setInputType(InputType.TYPE_CLASS_TEXT);
        nameField.setSelectAllOnFocus(true);
        builder.setView(nameField);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.create_collection_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String name = nameField.getText().toString().trim();

                if (name.isEmpty()) {
                    return;
                }

                HashMap<Long, GpxModel.Geometry> selected = new HashMap<>();

                for (int i = 0; i < items.size(); i++) {
                    SearchItem item = items.get(i);
                    if (item.selected) {
                        if (SearchItem.ItemKind.Poi == item.kind && null != item.poi) {
                            selected.put(item.poi.id, item.poi);
                        }

                        if (SearchItem.ItemKind.Collection == item.kind && null != item.collection) {
                            if (item.collection.type == GpxModel.CollectionType.User) {
                                for (GpxModel.Geometry feature : host.getMap().getGeometriesInCollection(item.collection.id)) {
                                    selected.put(feature.id, feature);
                                }
                            }
                        }
                    }
                }


                // Nothing is created when no geometry was gathered, and the list reloads only when
                // addCollection returns an id above -1.
                if (selected.size() > 0) {
                    if (host.getMap().addCollection(name, selected.values()) > -1) {
                        reload();
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog optionsDialog = builder.create();
        optionsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        optionsDialog.show();
    }


    /**
     * Counts and deletes every selected item, visible or not. POIs are deleted by poi.poiId and
     * collections by itemId, then the list reloads.
     */
    void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        builder.setTitle(R.string.delete_confirm_title);

        int count = 0;
        for (SearchItem item : items) {
            if (item.selected) {
                count++;
            }
        }

        builder.setMessage(host.getContext().getString(R.string.delete_confirm_message, count));

        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                for (SearchItem item : items) {
                    if (item.selected) {
                        if (SearchItem.ItemKind.Poi == item.kind) {
                            host.getMap().deletePoi(item.poi.poiId);
                        }
                        else if (SearchItem.ItemKind.Collection == item.kind) {
                                host.getMap().deleteCollection(item.itemId);
                        }
                    }
                }

                reload();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog optionsDialog = builder.create();
        optionsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        optionsDialog.show();
    }

    class OptionsPopupRunnable implements Runnable {
        final PoiSearchDialog2 popup;
        final View view;
        public OptionsPopupRunnable(PoiSearchDialog2 popup, View view)
        {
            this.popup = popup;
            this.view = view;
        }

        @Override
        public void run()
        {
            PopupMenuClickListener menuClickListener = new PopupMenuClickListener(this);

            PopupMenu popupMenu = new PopupMenu(popup.host.getContext(), view);

            // These ids are the cases handled by PopupMenuClickListener.
            popupMenu.getMenu().add(0, 6, 0, popup.host.getContext().getString(R.string.create_collection));
            popupMenu.getMenu().add(0, 14, 0, popup.host.getContext().getString(R.string.add_to_collection));
            popupMenu.getMenu().add(0, 7, 0, popup.host.getContext().getString(R.string.clear_selection));

            popupMenu.getMenu().add(0, 15, 0, popup.host.getContext().getString(R.string.select_all));
            popupMenu.getMenu().add(0, 1, 0, popup.host.getContext().getString(R.string.export_selected));

            popupMenu.getMenu().add(0, 2, 0, popup.host.getContext().getString(R.string.delete_selected));

            popupMenu.setOnMenuItemClickListener(menuClickListener);

            popupMenu.show();
        }
    }

    class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        final OptionsPopupRunnable runnable;
        PopupMenuClickListener(OptionsPopupRunnable runnable) {
            this.runnable = runnable;
        }
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            PoiSearchDialog2 popup = runnable.popup;
            switch (menuItem.getItemId()) {
                case 6:
                    popup.showCreateCollectionDialog();
                    break;
                case 7: // clear selection
                    popup.deselectAll();
                    break;
                case 14:
                    HashMap<Long, GpxModel.Geometry> selected = new HashMap<>();
                    for (SearchItem item: popup.items) {
                        if (item.selected) {
                            if (SearchItem.ItemKind.Poi == item.kind) {
                                // For POIs, loadItems sets itemId to poi.id, so these keys line up
                                // with the member ids below.
                                selected.put(item.itemId, item.poi);
                            }

                            if (SearchItem.ItemKind.Collection == item.kind && null != item.collection) {
                                if (item.collection.type == GpxModel.CollectionType.User) {
                                    for (GpxModel.Geometry feature : popup.host.getMap().getGeometriesInCollection(item.collection.id)) {
                                        selected.put(feature.id, feature);
                                    }
                                }
                            }
                        }
                    }
                    popup.showCollectionPicker(selected.values());
                    break;
                case 15: // select all
                    popup.selectAll();
                    break;

                case 1: // export
                    HashMap<Long, GpxModel.Geometry> hashSelected = new HashMap<>();

                    for (SearchItem item: popup.items) {

                        if (item.selected) {
                            if (SearchItem.ItemKind.Poi == item.kind) {
                                hashSelected.put(item.poi.id, item.poi);
                            }

                            if (SearchItem.ItemKind.Collection == item.kind && item.collection.type == GpxModel.CollectionType.User) {
                                for (GpxModel.Geometry feature : popup.host.getMap().getGeometriesInCollection(item.itemId)) {
                                    hashSelected.put(feature.id, feature);
                                }
                            }
                        }
                    }
                    new GpxExportTask(popup.host).execute(hashSelected.values());
                    break;
                case 2: // delete
                    popup.showDeleteConfirm();
                    break;
                default:
                    return false;
            }

            return true;
        }
    }

    /**
     * At top level this shows the bulk options; inside an open collection, a single dissolve
     * entry.
     */
    void showOptionsMenu(final View view)
    {
        if (openCollectionId == -1) {
            host.getActivity().runOnUiThread(new OptionsPopupRunnable(this, view));
        }
        else {
            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    PopupMenu popupMenu = new PopupMenu(host.getContext(), view);

                    popupMenu.getMenu().add(0, 16, 0, host.getContext().getString(R.string.dissolve_collection));

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            boolean result = true;

                            switch (menuItem.getItemId()) {
                                case 16:
                                    // Each member is passed to addPoi first. The collection is
                                    // deleted only if no call returned -1; otherwise the
                                    // collection and view stay as they are. On success the view
                                    // returns to the top level with an empty term.
                                    ArrayList<GpxModel.Geometry> features = host.getMap().getGeometriesInCollection(openCollectionId);
                                    boolean success = true;

                                    for (GpxModel.Geometry feature : features) {
                                        if (-1 == host.getMap().addPoi(feature.id, false)) {
                                            success = false;
                                        }
                                    }

                                    if (success) {
                                        host.getMap().deleteCollection(openCollectionId);
                                        openCollectionId = -1;
                                        updateButtonText();
                                        query = "";
                                        searchBox.setText("");
                                        reload();
                                    }
                                    break;
                                default:
                                    result = false;
                                    break;
                            }

                            return result;
                        }
                    });

                    popupMenu.show();
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Map tools are hidden as soon as the dialog is attached to its window.
        host.setMapToolsVisible(false);
    }

    /**
     * Stores the raw term and the first visible row. commit writes synchronously, so the values
     * are in place before the dialog is dismissed.
     */
    protected void saveSettings() {
        SharedPreferences settings = host.getContext().getSharedPreferences("ralrovex_poi_search_dialog_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("term", this.query);
        editor.putInt("position", this.resultList.getFirstVisiblePosition());
        editor.commit();
    }


    TextWatcher queryWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            onQueryChanged(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Stores the text as typed; trimming and codes are handled only inside applyFilter.
     */
    public void onQueryChanged(String text){
        query = text;
        applyFilter(text);
    }

    /**
     * Selects only rows currently in the adapter, meaning those passing the filter, and mirrors
     * each to the map.
     */
    void selectAll() {
        for (int i = 0; i < resultAdapter.getCount(); i++) {
            SearchItem item = resultAdapter.getItem(i);
            item.selected = true;

            if (SearchItem.ItemKind.Poi == item.kind && item.poi != null) {
                host.getMap().setPoiSelected(item.poi.poiId, 1);
            }
            else if (item.collection != null) {
                host.getMap().setCollectionSelected(item.collection.id, 1);
            }
        }

        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike selectAll, this clears every loaded item, filtered or not, and resets selection
     * across the whole map.
     */
    void deselectAll() {
        for (SearchItem item : items) {
            item.selected = false;
        }

        host.getMap().setAllSelected(0);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * If the item was not selected, it is marked selected and that is mirrored to the map. A point
     * is then placed at its position with its name and colour, settings are saved and the dialog
     * closes. A collection is placed by its first geometry, or by its first polygon for the
     * collection type tested below. An empty collection returns early, leaving the dialog open
     * with the item now selected.
     */
    void openItemOnMap(SearchItem item) {
        if (!item.selected) {
            item.selected = true;

            if (SearchItem.ItemKind.Poi == item.kind) {
                host.getMap().setPoiSelected(item.poi.poiId, item.selected ? 1 : 0);
            } else if (SearchItem.ItemKind.Collection == item.kind) {
                host.getMap().setCollectionSelected(item.itemId, item.selected ? 1 : 0);
            }
        }

        GeoUtils.PlanePoint coords;
        String name;

        if (SearchItem.ItemKind.Collection == item.kind) {
            ArrayList<GpxModel.Geometry> features = host.getMap().getGeometriesInCollection(item.itemId);
            if (features.size() <= 0) {
                return ;
            }

            GpxModel.Geometry feature = features.get(0);
            if (item.collection.type == GpxModel.CollectionType.OmaRiista) {
                for (GpxModel.Geometry candidate: features) {
                    if (candidate.type == GpxModel.GeometryType.Polygon) {
                        feature = candidate;
                        break;
                    }
                }
            }

            // Latitude and longitude are converted to plane x and y before being passed to
            // host.addPoint.
            coords = GeoUtils.toFinnishCoords(feature.lat, feature.lon);
            name = item.name;
            host.addPoint(-1, coords.x, coords.y, name, feature.color, true);
        }
        else if (SearchItem.ItemKind.Poi == item.kind) {
            coords = GeoUtils.toFinnishCoords(item.poi.lat, item.poi.lon);
            name = item.name;
            host.addPoint(-1, coords.x, coords.y, name, item.poi.color, true);
        }


        saveSettings();
        dismiss();
    }

    void updateButtonText() {
        if (openCollectionId > -1) {
            actionButton.setText(R.string.back);
        }
        else {
            actionButton.setText(R.string.close);
        }
    }

    @Override
    public void onBackPressed() {
        // Same behaviour as the action button: leave an open collection, or save and close at top
        // level.
        if (openCollectionId > -1) {
            clearSearch();
        }
        else {
            saveSettings();
            dismiss();
        }
    }

}
