/*
 * Extends ScrollView so that one outside listener hears each scroll change, forwarded after the
 * base class has handled it.
 */
package com.lorvavia.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports scroll changes to one listener, used to detect the bottom.
 */
public class NithraBookStore_ScrollViewExt extends ScrollView {
    /**
     * Null until set, and scrolls before then are not reported.
     */
    private ScrollViewListener scrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(NithraBookStore_ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
    }

    public NithraBookStore_ScrollViewExt(Context context) {
        super(context);
    }

    public NithraBookStore_ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NithraBookStore_ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // y is the new top offset; the bottom is reached when y equals content height minus
            // view height, for example 2000 px of content in an 800 px view reaches it at y 1200.
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
