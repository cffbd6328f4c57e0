package com.lorvavia.searchdialog.core;

/**
 * Told which item was tapped; position is its row in the filtered list. The dialog stays open
 * until the listener dismisses it.
 */
public interface NithraBookStore_SearchResultListener<T> {
    void onSelected(NithraBookStore_BaseSearchDialogCompat dialog, T item, int position);
}
