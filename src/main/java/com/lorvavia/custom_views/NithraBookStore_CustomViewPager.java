package com.lorvavia.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes, so its pages change only through setCurrentItem (the tabs) and
 * horizontal lists inside the pages keep their drags.
 */
public class NithraBookStore_CustomViewPager extends ViewPager {
    public NithraBookStore_CustomViewPager(Context context) {
        super(context);
    }

    public NithraBookStore_CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
