/*
 * Exercises the home page fragment inside the main screen. Its sections are children of main_lay:
 * three are loaded first, and more arrive each time the scroll view reaches its end. Each tap is
 * checked through tap, which returns the opened screen's simple name and the app_url saved in
 * preferences. Other tests pull to refresh, give the server a changed catalog through the
 * shop.data system property, bind a book adapter by hand, and point NithraBookStore_Utils.get_home
 * at bad urls or drop all networks to reach the empty states. The property and get_home are
 * restored in finally blocks.
 */
package com.lorvavia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.activity.NithraBookStore_MainBookActivity;
import com.lorvavia.adapter.NithraBookStore_ListAdapter;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;


/**
 * The home page's sections, paging, refresh, error states and taps.
 */
public class HomeFragmentTest extends AppTest {

    private NithraBookStore_MainBookActivity start() {
        return Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
    }

    /**
     * Finds the home page among the fragment manager's fragments by type and returns the first
     * match's view; a missing page fails the test.
     */
    private static View home(NithraBookStore_MainBookActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NithraBookStore_HomeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no home page");
    }

    /** Scrolls the home page to its end, as the user does to see more. */
    private static void scrollToEnd(Activity main) {
        ScrollView scroll = main.findViewById(R.id.scroll);
        // Asks for a new layout of the scroll content and lets time pass, so that sections added
        // since the last pass are measured and the scroll range covers them; ScrollView.scrollTo
        // then clamps 100000 to the real end.
        scroll.getChildAt(0).requestLayout();
        pass(100);
        scroll.scrollTo(0, 100000);
    }

    private static String title(LinearLayout sections, int i) {
        return text(sections.getChildAt(i), R.id.module_tit_txt);
    }

    /** Taps the view and returns the simple name of the screen it opened and the stored link. */
    private String tap(Activity main, View view) {
        view.performClick();
        // The short class name is relative to the package; the text after the last dot is the
        // simple name.
        String cls = shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + " " + prefs.getString(main, "app_url");
    }

    private static View row(View section, int position) {
        RecyclerView list = section.findViewById(R.id.module_list);
        // Waits until the section's list has bound the row at this position.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sectionsPageInAtTheEndAndEachTapOpensItsLink() {
        NithraBookStore_MainBookActivity main = start();
        LinearLayout sections = main.findViewById(R.id.main_lay);
        // The first page gives three children: the slider at 0, then New Arrivals and Categories.
        waitFor(() -> sections.getChildCount() == 3);
        assertEquals("New Arrivals", title(sections, 1));
        assertEquals("Categories", title(sections, 2));

        scrollToEnd(main);
        // Each scroll to the end loads one more page: three more sections the first time, two more
        // the second.
        waitFor(() -> sections.getChildCount() == 6);
        scrollToEnd(main);
        waitFor(() -> sections.getChildCount() == 8);
        assertEquals("New Arrivals", title(sections, 1));
        assertEquals("Fiction", title(sections, 4));
        assertEquals("Offer Zone", title(sections, 5));
        assertEquals("Publishers", title(sections, 6));
        assertEquals("Children's Corner", title(sections, 7));

        String site = "https://www.books-shop.example/books-shop/";
        // Section 0 holds a ViewPager as its first child, and child 0 of the pager is the first
        // slide.
        ViewPager slides = (ViewPager) ((ViewGroup) sections.getChildAt(0)).getChildAt(0);
        assertEquals("NithraBookStore_Books_list " + site + "books.php?list=new&src=app&view=grid", tap(main, slides.getChildAt(0)));
        assertEquals("New Arrivals", prefs.getString(main, "books_title"));
        assertEquals("NithraBookStore_Books_View " + site + "book.php?id=1&src=app&view=single",
                tap(main, row(sections.getChildAt(1), 0).findViewById(R.id.back_card)));
        assertEquals("NithraBookStore_Books_list " + site + "books.php?list=new&src=app&view=grid",
                tap(main, sections.getChildAt(1).findViewById(R.id.more_txt)));
        assertEquals("NithraBookStore_Books_list " + site + "books.php?category=1&src=app&view=grid",
                tap(main, row(sections.getChildAt(2), 0).findViewById(R.id.cat_but)));
        assertEquals("Fiction", prefs.getString(main, "books_title"));
        // Section 3 is clickable as a whole and opens book 7.
        assertEquals("NithraBookStore_Books_View " + site + "book.php?id=7&src=app&view=single", tap(main, sections.getChildAt(3)));
        // For Offer Zone's row 1 only the opened screen is checked.
        assertTrue(tap(main, row(sections.getChildAt(5), 1).findViewById(R.id.back_card)).startsWith("NithraBookStore_Books_View"));
        assertEquals("NithraBookStore_Books_list " + site + "books.php?list=offer&src=app&view=grid",
                tap(main, sections.getChildAt(5).findViewById(R.id.more_txt)));
        assertEquals("NithraBookStore_Books_list " + site + "books.php?publisher=1&src=app&view=grid",
                tap(main, row(sections.getChildAt(6), 0)));

        // Categories' more link selects tab position 1 instead of starting a screen.
        sections.getChildAt(2).findViewById(R.id.more_txt).performClick();
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void pullToRefreshLoadsTheFirstPageAgain() throws Exception {
        NithraBookStore_MainBookActivity main = start();
        LinearLayout sections = main.findViewById(R.id.main_lay);
        waitFor(() -> sections.getChildCount() == 3);
        scrollToEnd(main);
        waitFor(() -> sections.getChildCount() == 6);

        refresh(main.findViewById(R.id.swipeRefreshLayout));
        // Checked immediately after the refresh and before any reply, so every section has been
        // cleared.
        assertEquals(0, sections.getChildCount());
        View loading = home(main).findViewById(R.id.img_loading);
        // The loading image shows while the first page is fetched again.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> sections.getChildCount() == 3);
        // The count is back to three rather than six, so paging restarts from the first page.
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("New Arrivals", title(sections, 1));
    }

    @Test
    public void aSideMenuWithNoPagesStillShowsTheSections() throws Exception {
        Path data = Files.createTempDirectory("shop");
        // Reads the server's catalog data and writes a copy with an empty pages array into a
        // temporary directory.
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/catalog.json")), StandardCharsets.UTF_8));
        Files.write(data.resolve("catalog.json"), catalog.put("pages", new JSONArray()).toString().getBytes(StandardCharsets.UTF_8));
        // The property is set before server.reset and cleared before the reset in finally, so the
        // changed data applies only inside the try.
        System.setProperty("shop.data", data.toString());
        try {
            server.reset();
            NithraBookStore_MainBookActivity main = start();
            LinearLayout sections = main.findViewById(R.id.main_lay);
            waitFor(() -> sections.getChildCount() == 3);
            // An empty pages list must not make the home page show its empty state.
            assertEquals(View.GONE, home(main).findViewById(R.id.empty_lay).getVisibility());
            assertEquals("New Arrivals", title(sections, 1));
        } finally {
            System.clearProperty("shop.data");
            server.reset();
        }
    }

    @Test
    public void aBookRowMadeWithoutTheCartCounterShowsItsBooks() {
        NithraBookStore_MainBookActivity main = start();
        LinearLayout sections = main.findViewById(R.id.main_lay);
        waitFor(() -> sections.getChildCount() == 3);
        HashMap<String, Object> book = new HashMap<>();
        String[] fields = {"bookid", "2", "title", "Monsoon Letters", "book_amount", "280", "discount_am", "280", "discount_per", "0",
                "thumbnail_image", "https://books-shop.example/images/cover/2.png", "app_url", "https://www.books-shop.example/books-shop/book.php?id=2&src=app&view=single",
                "stock", "in", "in_cart", "0", "wishlist", "0"};
        // Steps by two through fields, reading a key at each even index and its value at the next,
        // so fields must have an even length.
        for (int i = 0; i < fields.length; i += 2) {
            book.put(fields[i], fields[i + 1]);
        }
        RecyclerView list = sections.getChildAt(1).findViewById(R.id.module_list);
        // Builds the adapter with only the activity and the list, and the row must still bind the
        // book's title.
        list.setAdapter(new NithraBookStore_ListAdapter(main, new ArrayList<>(Collections.singletonList(book))));
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Monsoon Letters", ((TextView) row(sections.getChildAt(1), 0).findViewById(R.id.title_txt)).getText().toString());
    }

    @Test
    public void noNetworkAndAServerThatDoesNotAnswerShowTheirStates() {
        // Keeps the real home url so that it can be restored after each bad one.
        String home = NithraBookStore_Utils.get_home;
        // No page at all, then a page that is not the home's data.
        for (String url : new String[]{home + "x", "https://www.books-shop.example/books-shop/page.php?id=about"}) {
            // Set before start so that the fragment's first request uses it.
            NithraBookStore_Utils.get_home = url;
            try {
                View page = home(start());
                waitFor(() -> page.findViewById(R.id.empty_lay).getVisibility() == View.VISIBLE);
                // Both a missing page and a page of other data give the server-not-responding
                // text, with the sections hidden.
                assertEquals(NithraBookStore_SupportStrings.serverNotRes, text(page, R.id.empty_txttt));
                assertEquals(View.GONE, page.findViewById(R.id.main_lay).getVisibility());
            } finally {
                NithraBookStore_Utils.get_home = home;
            }
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network removed, the page shows the no-internet text right after start, with
        // no wait needed.
        shadowOf(cm).clearAllNetworks();
        View page = home(start());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_lay).getVisibility());
        assertEquals(NithraBookStore_SupportStrings.noInternetCon, text(page, R.id.empty_txttt));
    }
}
