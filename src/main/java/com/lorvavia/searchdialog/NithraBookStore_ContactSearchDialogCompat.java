package com.lorvavia.searchdialog;

import android.content.Context;
import android.widget.Filter;

import androidx.annotation.Nullable;

import com.lorvavia.searchdialog.core.NithraBookStore_BaseSearchDialogCompat;
import com.lorvavia.searchdialog.core.NithraBookStore_SearchResultListener;
import com.lorvavia.searchdialog.core.NithraBookStore_Searchable;

import java.util.ArrayList;

/**
 * The search dialog with a title and a search hint.
 */
public class NithraBookStore_ContactSearchDialogCompat<T extends NithraBookStore_Searchable> extends NithraBookStore_BaseSearchDialogCompat<T> {

    /**
     * filter is not used (callers pass null); items are always filtered by title.
     */
    public NithraBookStore_ContactSearchDialogCompat(Context context, String title, String searchHint, @Nullable Filter filter,
                                                     ArrayList<T> items, NithraBookStore_SearchResultListener<T> listener) {
        super(context, title, searchHint, items, listener);
    }
}
