/*
 * Exercises the book list, search and book detail screens against the test server. The screens are
 * opened either through the app's own navigation, with next taking the started intent, or directly
 * after the app_url pref or the static grid_single URL is set. Lists load in pages and load more
 * on scrolling to the end; tests idle the main looper with pass before reading view holders, and
 * wait with waitFor until item counts or visibility settle. Cart state is set through direct
 * posts, which changes the badge, the card icons and the detail screen's button. Tests that change
 * a static field or a system property restore it in finally.
 */
package com.lorvavia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.custom_views.NithraBookStore_TouchImageView;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The book list, search, book details and sharing.
 */
public class BookScreensTest extends AppTest {
    /**
     * Base of the site URLs the screens are pointed at through app_url and grid_single.
     */
    private static final String SITE = "https://www.books-shop.example/books-shop/";

    @Test
    public void aHomeCategoryOpensItsBookListThatPagesRefreshesAndOpensABook() throws Exception {
        String user = logIn("9876543210");
        // Putting book 3 in the cart first gives the list's badge a count of 1 and its card the
        // in-cart icon.
        post(new JSONObject().put("action", "add_to_cart").put("user_id", user).put("bookid", "3"));
        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        ViewGroup sections = main.findViewById(R.id.main_lay);
        // Waits for more than one home section so the Categories one is present.
        waitFor(() -> sections.getChildCount() > 1);
        RecyclerView categories = section(sections, "Categories").findViewById(R.id.module_list);
        // Lets the category row lay out before its view holder is looked up.
        pass(100);
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cat_but).performClick();
        NithraBookStore_Books_list list = next(main, NithraBookStore_Books_list.class);

        assertEquals("Fiction", list.getSupportActionBar().getTitle().toString());
        RecyclerView grid = list.findViewById(R.id.list);
        // The first page holds six books.
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        TextView badge = list.findViewById(R.id.cart_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        pass(100);
        View card = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("A House by the Temple Tank", text(card, R.id.title_txt));
        // 15% off 420 is 420 × 0.85 = 357; the full price is struck through beside it.
        assertEquals("\u20b9357", text(card, R.id.discount_am));
        assertEquals("\u20b9420", text(card, R.id.book_amount));
        assertTrue((((TextView) card.findViewById(R.id.book_amount)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("15% OFF", text(card, R.id.per_txt));
        assertEquals(View.VISIBLE, card.findViewById(R.id.cart_imgg).getVisibility());
        assertEquals(R.drawable.nithra_book_store_cart_icon_1, shadowOf(((ImageView) card.findViewById(R.id.cart_imgg)).getDrawable()).getCreatedFromResId());

        // Scrolling to the end loads the next page, which adds one book for seven in all.
        grid.scrollBy(0, 5000);
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
        grid.scrollToPosition(4);
        pass(100);
        card = grid.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Twelve Small Windows", text(card, R.id.title_txt));
        // An out-of-stock book hides its cart icon, its discount and its full price.
        assertEquals(View.VISIBLE, card.findViewById(R.id.out_of_stock_txt).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.cart_imgg).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.per_lay).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.book_amount).getVisibility());

        // Refreshing loads from the first page again, so the count falls back to six and the grid
        // shows once more.
        refresh(list.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> grid.getAdapter().getItemCount() == 6 && grid.getVisibility() == View.VISIBLE);
        click(list, R.id.cart_lay);
        assertEquals(NithraBookStore_Cart_list.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        pass(100);
        // back_card is the tappable area of a card; it opens the book view, whose title arrives
        // from the server.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.back_card).performClick();
        NithraBookStore_Books_View book = next(list, NithraBookStore_Books_View.class);
        waitFor(() -> text(book.getWindow().getDecorView(), R.id.title_txt).equals("The River Remembers"));
    }

    @Test
    public void aListWithNoBooksAndAnUnknownBookShowTheirStatesToAGuest() {
        // No user is logged in here; category 99 gets no books, so the empty layout shows noBooks
        // and the grid is hidden.
        prefs.putString(RuntimeEnvironment.getApplication(), "books_title", "Nothing");
        prefs.putString(RuntimeEnvironment.getApplication(), "app_url", SITE + "books.php?category=99&src=app&view=grid");
        NithraBookStore_Books_list list = Robolectric.buildActivity(NithraBookStore_Books_list.class).setup().get();
        waitFor(() -> list.findViewById(R.id.empty_lay).getVisibility() == View.VISIBLE);
        assertEquals(NithraBookStore_SupportStrings.noBooks, text(list.getWindow().getDecorView(), R.id.empty_txttt));
        assertEquals(View.GONE, list.findViewById(R.id.list).getVisibility());
        // As a guest the cart icon opens the login screen with the action my_cart.
        click(list, R.id.cart_lay);
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(NithraBookStore_Main_num_reg.class.getName(), login.getComponent().getClassName());
        assertEquals("my_cart", login.getStringExtra("action"));

        // A book id the server does not know gives the server-not-responding message and hides the
        // bottom bar.
        prefs.putString(RuntimeEnvironment.getApplication(), "app_url", SITE + "book.php?id=99&src=app&view=single");
        NithraBookStore_Books_View book = Robolectric.buildActivity(NithraBookStore_Books_View.class).setup().get();
        waitFor(() -> book.findViewById(R.id.empty_lay).getVisibility() == View.VISIBLE);
        assertEquals(NithraBookStore_SupportStrings.serverNotRes, text(book.getWindow().getDecorView(), R.id.empty_txttt));
        assertEquals(View.GONE, book.findViewById(R.id.bottom_lay).getVisibility());
    }

    @Test
    public void aBookWithAPriceInRupeesAndPaiseShowsTheServerMessage() throws Exception {
        // Copies the catalog with the first book priced 350.5, points shop.data at the copy and
        // resets the server so its replies carry that price; the book screen then shows the server
        // message instead of the details.
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/catalog.json")), StandardCharsets.UTF_8));
        catalog.getJSONArray("books").getJSONObject(0).put("price", 350.5);
        Path dir = Files.createTempDirectory("catalog");
        Files.write(dir.resolve("catalog.json"), catalog.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("shop.data", dir.toString());
        try {
            server.reset();
            prefs.putString(RuntimeEnvironment.getApplication(), "app_url", SITE + "book.php?id=1&src=app&view=single");
            NithraBookStore_Books_View book = Robolectric.buildActivity(NithraBookStore_Books_View.class).setup().get();
            waitFor(() -> book.findViewById(R.id.empty_lay).getVisibility() == View.VISIBLE);
            assertEquals(NithraBookStore_SupportStrings.serverNotRes, text(book.getWindow().getDecorView(), R.id.empty_txttt));
        } finally {
            // Cleared and reset in finally so later tests get the normal catalog.
            System.clearProperty("shop.data");
            server.reset();
        }
    }

    @Test
    public void aSearchReplyThatIsNoBookListShowsTheServerMessage() {
        // grid_single is static, so it is restored in finally to keep other tests unaffected.
        String grid = NithraBookStore_Utils.grid_single;
        // Points the search at a page whose reply is not a book list.
        NithraBookStore_Utils.grid_single = SITE + "page.php?id=about";
        try {
            NithraBookStore_BookSearchActivity search = Robolectric.buildActivity(NithraBookStore_BookSearchActivity.class).setup().get();
            waitFor(() -> search.findViewById(R.id.empty_lay).getVisibility() == View.VISIBLE);
            assertEquals(NithraBookStore_SupportStrings.serverNotRes, text(search.getWindow().getDecorView(), R.id.empty_txttt));
        } finally {
            NithraBookStore_Utils.grid_single = grid;
        }
    }

    @Test
    public void theSearchBoxListsAllBooksThenRunsATypedQueryAndRefreshClearsIt() throws Exception {
        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        click(main, R.id.search_lay);
        NithraBookStore_BookSearchActivity search = next(main, NithraBookStore_BookSearchActivity.class);
        RecyclerView grid = search.findViewById(R.id.book_list);
        // With an empty query the search lists all books six per page; scrolling to the end loads
        // a second page of six.
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        pass(100);
        grid.scrollBy(0, 5000);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);

        TextView edit = search.findViewById(R.id.search_edit);
        edit.setText("mango");
        // The keyboard's search action runs the typed query; only one book matches.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.getVisibility() == View.VISIBLE);
        pass(100);
        View card = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Moon Over the Mango Tree", text(card, R.id.title_txt));
        assertEquals("10% OFF", text(card, R.id.per_txt));

        // A blank query is refused with a toast and leaves the last results in place.
        edit.setText(" ");
        click(search, R.id.icon_search);
        assertEquals("Enter word to search", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getItemCount());

        // A query with no match empties the grid and shows noSearch.
        edit.setText("zzz");
        click(search, R.id.icon_search);
        waitFor(() -> search.findViewById(R.id.empty_lay).getVisibility() == View.VISIBLE);
        assertEquals(NithraBookStore_SupportStrings.noSearch, text(search.getWindow().getDecorView(), R.id.empty_txttt));
        assertEquals(0, grid.getAdapter().getItemCount());

        // Refresh clears the box at once, before the full list comes back.
        refresh(search.findViewById(R.id.swipeRefreshLayout));
        assertEquals("", edit.getText().toString());
        waitFor(() -> grid.getAdapter().getItemCount() == 6 && grid.getVisibility() == View.VISIBLE);
        pass(100);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.back_card).performClick();
        NithraBookStore_Books_View book = next(search, NithraBookStore_Books_View.class);
        waitFor(() -> text(book.getWindow().getDecorView(), R.id.title_txt).equals("The River Remembers"));
    }

    @Test
    public void aBookShowsItsDetailsCoversAndSamplesAndIsShared() throws Exception {
        String user = logIn("9876543210");
        post(new JSONObject().put("action", "add_to_cart").put("user_id", user).put("bookid", "1"));
        // The same URL set in app_url must end the shared text.
        String url = SITE + "book.php?id=1&src=app&view=single";
        prefs.putString(RuntimeEnvironment.getApplication(), "app_url", url);
        NithraBookStore_Books_View book = Robolectric.buildActivity(NithraBookStore_Books_View.class,
                new Intent(RuntimeEnvironment.getApplication(), NithraBookStore_Books_View.class).putExtra("via_deeplink", false)).setup().get();
        View root = book.getWindow().getDecorView();
        waitFor(() -> book.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        assertEquals("The River Remembers", text(root, R.id.title_txt));
        assertEquals("\u20b9315", text(root, R.id.discount_am));
        assertEquals("\u20b9350", text(root, R.id.book_amount));
        assertEquals("10% OFF", text(root, R.id.per_txt));
        assertEquals("Meena Raghavan", text(root, R.id.author_txt));
        assertEquals("Kaveri Press", text(root, R.id.pub_txt));
        assertEquals("312", text(root, R.id.page_txt));
        assertEquals("14 cm", text(root, R.id.width_txt));
        assertEquals("21.5 cm", text(root, R.id.height_txt));
        assertEquals("2 cm", text(root, R.id.thik_txt));
        assertEquals("380g", text(root, R.id.weight_txt));
        assertEquals("First", text(root, R.id.edition_txt));
        assertEquals("2021", text(root, R.id.pub_year_txt));
        assertEquals("+91 9876500001", text(root, R.id.contact_number));
        // Book 1 is already in the cart, so the button reads GO TO CART and the badge 1.
        assertEquals("GO TO CART", text(root, R.id.add_cart));
        assertEquals("1", text(root, R.id.cart_count));
        assertEquals(View.VISIBLE, book.findViewById(R.id.bottom_lay).getVisibility());
        WebView description = book.findViewById(R.id.desss);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Three generations of a family"));
        // The description starts clipped at 300 pixels under a read-more link; tapping the link
        // lets the WebView wrap its content and hides the link.
        assertEquals(300, description.getLayoutParams().height);
        assertEquals(View.VISIBLE, book.findViewById(R.id.read_more_text).getVisibility());
        click(book, R.id.read_more_text);
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, description.getLayoutParams().height);
        assertEquals(View.GONE, book.findViewById(R.id.read_more_text).getVisibility());

        // The slider's first child is the ViewPager holding the two covers.
        ViewPager covers = (ViewPager) ((ViewGroup) book.findViewById(R.id.image_slider)).getChildAt(0);
        assertEquals(2, covers.getAdapter().getCount());
        covers.setCurrentItem(1, false);
        pass(100);
        // Taps the page whose left edge matches the pager's scroll position, which is the second
        // cover, so the dialog must open on image 2 of 2.
        for (int i = 0; i < covers.getChildCount(); i++) {
            if (covers.getChildAt(i).getLeft() == covers.getScrollX()) {
                covers.getChildAt(i).performClick();
            }
        }
        pass(100);
        ViewPager pager = pages("2 of 2");
        assertEquals(1, pager.getCurrentItem());
        // The back arrow closes the full-screen dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.back_arrow).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Samples open the same dialog on the first of three pages, each a zoomable image view;
        // moving to the third page updates the title.
        click(book, R.id.view_sample_card);
        pass(100);
        pager = pages("1 of 3");
        assertTrue(pager.getChildAt(0) instanceof NithraBookStore_TouchImageView);
        pager.setCurrentItem(2, false);
        pass(100);
        pages("3 of 3");

        click(book, R.id.cart_lay);
        assertEquals(NithraBookStore_Cart_list.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        // Sharing goes through a chooser whose wrapped intent carries text with the book title and
        // the URL.
        click(book, R.id.share_imgg);
        Intent chooser = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("The River Remembers") && shared.endsWith(url));
    }

    @Test
    public void aBookNotInTheCartOffersAddAndOneOpenedFromAnOrderHidesItsBar() throws Exception {
        logIn("9876543210");
        // Book 2 is not in the cart, has a short description and no discount.
        prefs.putString(RuntimeEnvironment.getApplication(), "app_url", SITE + "book.php?id=2&src=app&view=single");
        NithraBookStore_Books_View book = Robolectric.buildActivity(NithraBookStore_Books_View.class).setup().get();
        waitFor(() -> book.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        assertEquals("ADD TO CART", text(book.getWindow().getDecorView(), R.id.add_cart));
        assertEquals(View.GONE, book.findViewById(R.id.read_more_text).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.per_lay).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.cart_count).getVisibility());

        // Opening the same book with view_order through callFrom hides the bottom bar and the cart
        // icon; a refresh hides the list until it reloads, and the bar stays hidden afterwards.
        NithraBookStore_Utils.callFrom(book, SITE + "book.php?id=2&src=app&view=single&view_order", "my_order_view");
        NithraBookStore_Books_View ordered = next(book, NithraBookStore_Books_View.class);
        waitFor(() -> text(ordered.getWindow().getDecorView(), R.id.title_txt).equals("Monsoon Letters"));
        assertEquals(View.GONE, ordered.findViewById(R.id.bottom_lay).getVisibility());
        assertEquals(View.GONE, ordered.findViewById(R.id.cart_lay).getVisibility());

        refresh(ordered.findViewById(R.id.swipeRefreshLayout));
        assertEquals(View.GONE, ordered.findViewById(R.id.list).getVisibility());
        waitFor(() -> ordered.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ordered.findViewById(R.id.bottom_lay).getVisibility());
    }

    /** The pager of the full-screen image dialog, once its title reads the given text. */
    private static ViewPager pages(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, text(dialog.findViewById(R.id.title), 0));
        return dialog.findViewById(R.id.pager);
    }

    /**
     * Finds the home section whose title view reads title, failing with that title when none does.
     */
    private static View section(ViewGroup sections, String title) {
        for (int i = 0; i < sections.getChildCount(); i++) {
            TextView t = sections.getChildAt(i).findViewById(R.id.module_tit_txt);
            if (t != null && t.getText().toString().equals(title)) {
                return sections.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }
}
