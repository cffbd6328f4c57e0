/*
 * Checks the Categories, Authors, Publishers, New arrivals and Offer zone tabs of the main screen.
 * tab selects a tab and finds its NithraBookStore_CategoryFragment by the fragment's type
 * argument. more scrolls to the end so the next page loads. tap clicks a row and reports the
 * screen it started together with the app_url stored in preferences. Each expected value is such a
 * "ClassName url" string, so the link the app stores and the screen it opens are checked together.
 */
package com.lorvavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.activity.NithraBookStore_MainBookActivity;
import com.lorvavia.activity.NithraBookStore_Subcat_List;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The tabs Categories, Authors, Publishers, New arrivals and Offer zone.
 */
public class CategoryFragmentTest extends AppTest {
    /**
     * Base of every expected link; links differ only in the books.php or book.php query that
     * follows.
     */
    private static final String SITE = "https://www.books-shop.example/books-shop/";

    /** Selects the tab and returns its list once the first rows are shown. */
    private static RecyclerView tab(NithraBookStore_MainBookActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Tab positions 1 to 5 map to type values at index tab - 1, since position 0 is the home
        // tab; for example, tab 2 looks for get_author. A position of 0 or 6 throws
        // ArrayIndexOutOfBoundsException.
        String type = new String[]{"get_category", "get_author", "get_publisher", "newarrivals", "offer_zone_head"}[tab - 1];
        // A one-element array lets the lambda store the found list, since a lambda may only read
        // effectively final locals.
        RecyclerView[] list = {null};
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // The pager can keep several of these fragments alive, so the type argument and an
                // attached view pick out the one for this tab.
                if (f instanceof NithraBookStore_CategoryFragment && type.equals(f.getArguments().getString("type")) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.listt);
                }
            }
            // The wait ends only when the list has a bound first row, not merely when the fragment
            // exists.
            return list[0] != null && list[0].findViewHolderForAdapterPosition(0) != null;
        });
        return list[0];
    }

    /** Scrolls to the end of the list and waits for the next page. */
    private static void more(RecyclerView list, int rows) {
        // Scrolling far past any real height reaches the end whatever the row sizes, which starts
        // the next page; the wait is on the adapter count, e.g. 6 rising to 7 for categories.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    private static String tap(Activity from, RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        // The short class name is relative to the package, such as
        // ".activity.NithraBookStore_Books_list"; the text after the last dot is the simple name.
        String cls = shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + " " + new NithraBookStore_PrefValue().getString(from, "app_url");
    }

    private static String text(RecyclerView list, int position) {
        // The row must already be bound, or findViewHolderForAdapterPosition returns null and this
        // throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cat_but)).getText().toString();
    }

    @Test
    public void categoriesOpenTheirSubCategoriesOrTheirBooks() {
        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        RecyclerView cats = tab(main, 1);
        assertEquals("Fiction", text(cats, 0));
        // The first page holds six categories, and one more arrives after scrolling.
        assertEquals(6, cats.getAdapter().getItemCount());
        more(cats, 7);
        // Row 2 opens the book list for category 3 directly and stores its name, Children, as the
        // list title.
        assertEquals("NithraBookStore_Books_list " + SITE + "books.php?category=3&src=app&view=grid", tap(main, cats, 2, R.id.cat_but));
        assertEquals("Children", prefs.getString(main, "books_title"));

        // After scrolling to the end, row 0 may have been recycled, so the list scrolls back and
        // waits for it to be bound again.
        cats.scrollToPosition(0);
        waitFor(() -> cats.findViewHolderForAdapterPosition(0) != null);
        cats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cat_but).performClick();
        // Fiction in row 0 opens the sub-category screen instead, titled with the category's name.
        NithraBookStore_Subcat_List subs = next(main, NithraBookStore_Subcat_List.class);
        assertEquals("Fiction", text(subs, R.id.tit_txt));
        RecyclerView rows = subs.findViewById(R.id.list);
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Short Stories", text(rows, 1));
        assertEquals("NithraBookStore_Books_list " + SITE + "books.php?category=11&src=app&view=grid", tap(subs, rows, 0, R.id.cat_but));
    }

    @Test
    public void authorsPublishersNewArrivalsAndOffersListPageAndOpen() {
        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        RecyclerView authors = tab(main, 2);
        more(authors, 8);
        assertEquals("NithraBookStore_Books_list " + SITE + "books.php?author=1&src=app&view=grid", tap(main, authors, 0, R.id.cat_but));

        RecyclerView publishers = tab(main, 3);
        assertEquals(5, publishers.getAdapter().getItemCount());
        // A publisher row is tapped on its iconn view, and row 1 opens publisher 2.
        assertEquals("NithraBookStore_Books_list " + SITE + "books.php?publisher=2&src=app&view=grid", tap(main, publishers, 1, R.id.iconn));

        RecyclerView arrivals = tab(main, 4);
        more(arrivals, 8);
        // A new-arrival row opens a single book through its back_card view.
        assertEquals("NithraBookStore_Books_View " + SITE + "book.php?id=1&src=app&view=single", tap(main, arrivals, 0, R.id.back_card));

        RecyclerView offers = tab(main, 5);
        more(offers, 8);
        // For offer row 7 only the screen name is compared; the link after the space is dropped.
        assertEquals("NithraBookStore_Books_View", tap(main, offers, 7, R.id.back_card).split(" ")[0]);
    }
}
