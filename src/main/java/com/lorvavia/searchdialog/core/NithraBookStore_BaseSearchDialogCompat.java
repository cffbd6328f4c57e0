/*
 * Builds its whole layout in code in onCreate: a bold title, a one-line search box and a list
 * whose adapter is backed by shown. items stays the full set, while shown is cleared and refilled
 * from it on each edit and the adapter is told to redraw. A row tap passes the item from shown,
 * with its row, to the listener.
 */
package com.lorvavia.searchdialog.core;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A dialog listing items by title under a search box. Typing keeps the titles that contain the
 * text, ignoring case; tapping a row hands its item to the listener.
 */
public abstract class NithraBookStore_BaseSearchDialogCompat<T extends NithraBookStore_Searchable> extends AppCompatDialog {
    private final String title;
    private final String searchHint;
    /**
     * Kept by reference; every search filters this list.
     */
    private final ArrayList<T> items;
    /**
     * A separate list, so clearing it never touches items; it starts with every item, so an empty
     * box lists them all.
     */
    private final ArrayList<T> shown;
    private final NithraBookStore_SearchResultListener<T> listener;

    protected NithraBookStore_BaseSearchDialogCompat(Context context, String title, String searchHint,
                                                     ArrayList<T> items, NithraBookStore_SearchResultListener<T> listener) {
        super(context);
        this.title = title;
        this.searchHint = searchHint;
        this.items = items;
        this.shown = new ArrayList<>(items);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asked for before any content view is set, as window features must be requested before
        // content exists.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp in pixels: density 3.0 gives 48 px.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView);

        EditText searchBox = new EditText(context);
        searchBox.setHint(searchHint);
        searchBox.setSingleLine(true);
        root.addView(searchBox);

        // Backed by shown itself, so notifyDataSetChanged after refilling shown is enough to
        // redraw. getView keeps the stock row and replaces only its text with the title, because
        // the stock row would show toString.
        final ArrayAdapter<T> adapter = new ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getTitle());
                return row;
            }
        };
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        // position indexes shown, not items: after filtering, row 0 may be the fifth original
        // item.
        list.setOnItemClickListener((parent, view, position, id) -> listener.onSelected(this, shown.get(position), position));
        root.addView(list);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing both sides with Locale.ROOT makes the match ignore case without
                // locale rules; an empty query keeps every title, since contains("") is true.
                String query = s.toString().toLowerCase(Locale.ROOT);
                shown.clear();
                for (T item : items) {
                    if (item.getTitle().toLowerCase(Locale.ROOT).contains(query)) {
                        shown.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        setContentView(root);
    }
}
