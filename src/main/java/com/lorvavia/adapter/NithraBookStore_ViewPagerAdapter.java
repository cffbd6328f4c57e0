/*
 * Supplies the tab pages' fragments: page 0 is the home fragment and each later page a category
 * fragment built for one list type, while the page count comes from the caller and is returned
 * unchanged by getCount.
 */
package com.lorvavia.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvavia.fragment.NithraBookStore_CategoryFragment;
import com.lorvavia.fragment.NithraBookStore_HomeFragment;

/**
 * The main screen's tab pages: Home, then the category fragment of each list type, in the order
 * of the layout's tabs.
 */
public class NithraBookStore_ViewPagerAdapter extends FragmentStatePagerAdapter {
    private static final String[] types = {"get_category", "get_author", "get_publisher", "newarrivals", "offer_zone_head"};
    private final int numOfTabs;

    public NithraBookStore_ViewPagerAdapter(FragmentManager fm, int numOfTabs) {
        // With this behaviour only the visible page's fragment is resumed; the others stay
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.numOfTabs = numOfTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return NithraBookStore_HomeFragment.newInstance();
        }
        // Page n uses types[n - 1], so page 1 gets "get_category" and page 5 "offer_zone_head";
        // numOfTabs must not exceed 6, or getItem indexes past the array.
        return NithraBookStore_CategoryFragment.newInstance(types[position - 1]);
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
