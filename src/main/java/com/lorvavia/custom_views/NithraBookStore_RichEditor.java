/*
 * Gives the library's RichEditor a class of this package. Each constructor passes its arguments
 * straight to the matching super constructor, so layout inflation works through the two- and
 * three-argument forms.
 */
package com.lorvavia.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import jp.wasabeef.richeditor.RichEditor;

/**
 * The book description view; callers only load HTML into it.
 */
public class NithraBookStore_RichEditor extends RichEditor {
    public NithraBookStore_RichEditor(Context context) {
        super(context);
    }

    public NithraBookStore_RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NithraBookStore_RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
