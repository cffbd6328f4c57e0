package com.lorvavia.interfaces;

/**
 * Callback that a category fragment uses to open a single category.
 */
public interface NithraBookStore_OnClickFromCategoryFragment
{
    /**
     * This used to call the individual categories.
     */
     void OnClickCallbackFromCategoryFragment();
}
