/*
 * Runs an address search dialog. Each text change clears the results, runs native searches through
 * CApiBridge for several item types and fills an AddressAdapter. Tapping a row copies its name
 * into the input. A street row with a county is expanded into its entries, and a full match that
 * selectItem accepts becomes a map point, after which the dialog closes. A long press opens
 * ItemMenuRunnable's popup. The search term and first visible row are kept in SharedPreferences:
 * restoreState runs at the end of the constructor, and the saved scroll position is applied 100 ms
 * later.
 */
package com.ralrovex.common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrovex.jni.TVAddressItem;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchDialog extends Dialog {
    ListView resultList;
    EditText searchInput;
    AddressAdapter resultAdapter;
    MainControl owner;
    String term = "";
    /**
     * Kept in a field so that a row tap can detach it while writing into the input.
     */
    SearchTextWatcher searchWatcher = new SearchTextWatcher();
    /**
     * Set only when the restored term has more than two characters, then reset to 0 after it has
     * been applied.
     */
    int savedPosition = 0;

    public SearchDialog(final MainControl owner) {
        super(owner.getContext());

        this.owner = owner;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.TOP);
        // Not cancelable. Back is handled in onBackPressed, which also clears and saves the term.
        this.setCancelable(false);

        setContentView(R.layout.dialog_search);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        resultList = (ListView) this.findViewById(R.id.result_list);
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.setBackgroundColor(Color.WHITE);
        searchInput.setBackgroundResource(android.R.drawable.edit_text);
        searchInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Keeps the keyboard from switching to the full-screen extract editor, such as in
        // landscape.
        searchInput.setImeOptions(searchInput.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // While the result list is GONE, a press is swallowed and its release only shows the list
        // again. In other cases touches reach the text field normally.
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            boolean pressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN &&
                        SearchDialog.this.resultList.getVisibility() == View.GONE) {
                    pressed = true;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP && pressed) {
                    pressed = false;
                    SearchDialog.this.resultList.setVisibility(View.VISIBLE);

                    return true;
                } else {
                    return false;
                }
            }
        });
        searchInput.addTextChangedListener(searchWatcher);
        resultAdapter = new AddressAdapter(owner.getContext(), R.layout.list_row);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemLongClickListener(new ItemLongClickListener(this));
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PictureInfo item = SearchDialog.this.resultAdapter.getItem(position);
                // Without detaching the watcher, setText would start a new search and clear the
                // adapter.
                SearchDialog.this.searchInput.removeTextChangedListener(SearchDialog.this.searchWatcher);
                String c = " ";
                if (CApiBridge.pendingCount == item.type
                        || CApiBridge.stateThree == item.type
                        || CApiBridge.stateFour == item.type) {
                    // For these types the county is appended after two spaces, with its first
                    // character kept and the rest lowercased. For example, "Main st" and
                    // "HELSINKI" give "Main st  Helsinki".
                    if (null != item.countyName && item.countyName.length() > 1)
                        c = "  " + item.countyName.substring(0, 1) + item.countyName.toLowerCase().substring(1);
                }
                SearchDialog.this.searchInput.setText(item.name + c);
                // Puts the cursor just after the name and one space. For "Main st" that is
                // position 8.
                SearchDialog.this.searchInput.setSelection(item.name.length() + 1);
                SearchDialog.this.searchInput.addTextChangedListener(SearchDialog.this.searchWatcher);
                if (CApiBridge.pendingCount == item.type
                        || CApiBridge.stateThree == item.type
                        || CApiBridge.stateFour == item.type) {
                    // A row with a county but no street number is replaced by all entries of that
                    // street in that county. The search uses the upper-cased name and -1 as the
                    // number.
                    if (item.countyNumber > 0 && item.streetNumber < 1) {
                        SearchDialog.this.resultAdapter.clear();
                        ArrayList<TVAddressItem> r1 = new ArrayList<>();
                        ArrayList<TVAddressItem> r2 = CApiBridge.searchAddressesById(item.type,
                                GeoUtils.encodeCp1252(item.name.toUpperCase()), -1, item.countyNumber);
                        if (null != r2)
                            r1.addAll(r2);
                        SearchDialog.this.resultAdapter.setResults(r1);
                        SearchDialog.this.resultList.setSelection(0);
                    }
                }
                // Only full matches inside the area that selectItem accepts close the dialog, and
                // their term and position are saved first. Otherwise the dialog stays open with
                // the updated input.
                if (item.fullMatch && selectItem(item, false)) {
                    saveState();

                    SearchDialog.this.dismiss();
                }

            }
        });
        // Appending the saved text runs the watcher, which is already attached, so the earlier
        // results reappear before the delayed scroll.
        restoreState();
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

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit clears the list first. Input shorter than three characters leaves it
            // empty.
            SearchDialog.this.resultAdapter.clear();
            // term keeps the user's case for saveState. The search itself uses the upper-cased
            // text.
            SearchDialog.this.term = s.toString().trim();
            String st = s.toString().trim().toUpperCase();
            if (st.length() > 2) {
                ArrayList<SearchTerm> parts = splitTerms(st);
                ArrayList<TVAddressItem> results = new ArrayList<>();
                for (SearchTerm term : parts) {
                    // Each SearchTerm is searched in every type and all results are concatenated.
                    // Duplicates found by several terms are not removed, and null results are
                    // skipped.
                    ArrayList<TVAddressItem> r1 = CApiBridge.searchAddresses(CApiBridge.pendingCount, term.name, term.number, term.extra);
                    ArrayList<TVAddressItem> r2 = CApiBridge.searchAddresses(CApiBridge.stateThree, term.name, term.number, term.extra);
                    ArrayList<TVAddressItem> r3 = CApiBridge.searchAddresses(CApiBridge.stateFour, term.name, term.number, term.extra);
                    ArrayList<TVAddressItem> r4 = null;
                    ArrayList<TVAddressItem> r5 = null;
                    // stateOne and stateTwo are searched only from four characters on.
                    if (st.length() > 3) {
                        r4 = CApiBridge.searchAddresses(CApiBridge.stateOne, term.name, term.number, term.extra);
                        r5 = CApiBridge.searchAddresses(CApiBridge.stateTwo, term.name, term.number, term.extra);
                    }
                    if (null != r1) results.addAll(r1);
                    if (null != r2) results.addAll(r2);
                    if (null != r3) results.addAll(r3);
                    if (null != r4) results.addAll(r4);
                    if (null != r5) results.addAll(r5);
                }
                // A single full match with no searched number, one entry and priority above 1 is
                // replaced by every entry of that street in its county.
                if (results.size() == 1 && results.get(0).fullMatch && results.get(0).extraInfo.size() == 1
                        && results.get(0).searchedStreetNumber == 0 && results.get(0).extraInfo.get(0).priority > 1) {
                    // single match of full street
                    TVAddressItem item = results.get(0);
                    ArrayList<TVAddressItem> street = CApiBridge.searchAddressesById(item.type, item.streetName, -1,
                            item.extraInfo.get(0).countyNumber);
                    // A failed expansion keeps the single match.
                    if (null != street) {
                        results.clear();
                        results.addAll(street);
                    }
                }
                SearchDialog.this.resultAdapter.setResults(results);
            }
        }
    }

    public class SearchTerm {
        /**
         * Both byte arrays hold Cp1252-encoded text. number is always 0 in splitTerms.
         */
        byte[] name, extra;
        int number;
    }

    /**
     * Always returns the whole input as the first term. When the input splits into several parts
     * on spaces, commas or pipes, a second term takes the last part as extra and the other parts,
     * joined by single spaces, as name. For example, "MAIN ST, HELSINKI" gives name "MAIN ST,
     * HELSINKI", then name "MAIN ST" with extra "HELSINKI".
     */
    public ArrayList<SearchTerm> splitTerms(String st) {
        ArrayList<SearchTerm> r1 = new ArrayList<>();
        String[] parts = st.split("[ |,]+");
        ArrayList<String> p1 = new ArrayList<String>(Arrays.asList(parts));

        SearchTerm t0 = new SearchTerm();
        t0.name = GeoUtils.encodeCp1252(st.trim());
        t0.number = 0;
        t0.extra = GeoUtils.encodeCp1252("");
        r1.add(t0);
        if (p1.size() > 1) {
            SearchTerm st1 = new SearchTerm();
            st1.extra = GeoUtils.encodeCp1252("");
            st1.number = 0;
            if (p1.size() > 1) {
                st1.extra = GeoUtils.encodeCp1252(p1.get(p1.size() - 1).trim());
                p1.remove(p1.size() - 1);
            }
            String c = new String("");
            for (int x = 0; x < p1.size(); x++) {
                c += p1.get(x).trim();
                if (x < p1.size() - 1)
                    c += " ";
            }
            st1.name = GeoUtils.encodeCp1252(c);
            r1.add(st1);
        }

        return r1;
    }

    /**
     * Builds text such as "Main st 12, Helsinki". The county is added only for the three
     * county-bearing types and only when it is longer than one character.
     */
    protected String describeItem(PictureInfo item) {
        String c = item.name;
        if (item.streetNumber > 0)
            c += " " + item.streetNumber;
        if (CApiBridge.pendingCount == item.type
                || CApiBridge.stateThree == item.type
                || CApiBridge.stateFour == item.type) {
            if (null != item.countyName && item.countyName.length() > 1)
                c += ", " + item.countyName.substring(0, 1) + item.countyName.toLowerCase().substring(1);
        }
        return c;
    }

    /**
     * Any failure is ignored, so the dialog opens with an empty input. Appending after clearing
     * leaves the cursor at the end of the restored text.
     */
    protected void restoreState() {
        try {
            SharedPreferences settings = owner.getContext().getSharedPreferences("ralrovex_search_dialog_settings",
                    Context.MODE_PRIVATE);
            String s = settings.getString("term", "");
            int pos = settings.getInt("position", 0);
            if (s.length() > 2)
                savedPosition = pos;
            term = s;
            searchInput.setText("");
            searchInput.append(s);
        } catch (Exception ex) {
        }
    }

    protected void saveState() {
        SharedPreferences settings = owner.getContext().getSharedPreferences("ralrovex_search_dialog_settings",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("term", term);
        // Saves the first visible row, so that restoreState can scroll back to it.
        editor.putInt("position", resultList.getFirstVisiblePosition());
        // commit writes synchronously, so the state is stored before the dialog is dismissed.
        editor.commit();
    }

    /**
     * Adds the item as a new point with id -1 and a fixed color when GeoUtils.inFinland accepts
     * its position. Returns false otherwise, so callers keep the dialog open.
     */
    boolean selectItem(PictureInfo item, boolean andStartNavigation) {
        if (GeoUtils.inFinland(item.x, item.y)) {
            owner.addPoint(-1L, item.x, item.y, describeItem(item), GeoUtils.argbPack(0, 0, 228, 190),
                    andStartNavigation);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        owner.setMapToolsVisible(true);
        // Clearing the term means the next restoreState finds fewer than three characters, so it
        // ignores the saved position and starts with an empty input.
        term = "";
        saveState();
        this.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        // Map tools stay hidden while the dialog is attached. onBackPressed shows them again.
        owner.setMapToolsVisible(false);
    }
}
