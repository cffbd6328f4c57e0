package com.lorvavia.searchdialog.core;

/**
 * An item the search dialog can list and filter by its title.
 */
public interface NithraBookStore_Searchable {
    String getTitle();
}
