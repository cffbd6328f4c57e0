/*
 * Exercises adding books to the cart from the main screen, a book list, a book page and search,
 * and checks the cart screen's rows, totals, quantity changes and removals. It also covers the
 * wishlist heart and the wishlist screen, for both a logged-in user and a guest. Each test logs in
 * or stays a guest, then drives the real screens and checks the result twice: once on screen and
 * once through post() requests that read the server's cart or wishlist. A guest's favourites are
 * instead read from the local fav_db database. The private helpers at the end find rows, icons and
 * badges, and turn cart and favourite ids into strings such as "[1, 3]" so a test can assert the
 * whole order in one line.
 */
package com.lorvavia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Add to cart, buy now, the cart, the wishlist heart and the wishlist
 * screen. The guest's add after login is in LoginTest.
 */
public class CartWishlistTest extends AppTest {
    /**
     * The one phone number every logged-in test uses, so each test works with the same user id
     * returned by logIn.
     */
    private static final String NUMBER = "9876543210";

    @Test
    public void addToCartOnTheMainScreenFillsTheIconCountsTheBadgeAndASecondTapOpensTheCart() throws Exception {
        String user = logIn(NUMBER);
        NithraBookStore_MainBookActivity main = main();
        // Section 1 is the second child of main_lay, and its first card is book 1, so the first
        // add makes the badge "1".
        View card = row(homeRow(main, 1), 0);
        addThenOpenCart(main, card, "1");
        // Row 1 of the New arrivals page is book 3; a second distinct book raises the badge to "2"
        // and gives the server cart "[1, 3]".
        View grid = row(newArrivals(main), 1);
        addThenOpenCart(main, grid, "2");
        assertEquals("[1, 3]", cart(user));
    }

    @Test
    public void addToCartFromABookListABookAndSearch() throws Exception {
        String user = logIn(NUMBER);
        NithraBookStore_MainBookActivity main = main();
        homeRow(main, 1);
        ((ViewGroup) main.findViewById(R.id.main_lay)).getChildAt(1).findViewById(R.id.more_txt).performClick();
        NithraBookStore_Books_list list = next(main, NithraBookStore_Books_list.class);
        addThenOpenCart(list, row(list.findViewById(R.id.list), 0), "1");

        // This is a different book from row 0, so the book page still starts at ADD TO CART even
        // though row 0 is in the cart.
        row(list.findViewById(R.id.list), 1).findViewById(R.id.back_card).performClick();
        NithraBookStore_Books_View book = next(list, NithraBookStore_Books_View.class);
        TextView add = book.findViewById(R.id.add_cart);
        waitFor(add::isShown);
        assertEquals("ADD TO CART", add.getText().toString());
        add.performClick();
        // The book page is checked through its text label rather than a cart icon: the label turns
        // to GO TO CART, and tapping it a second time opens the cart.
        waitFor(() -> NithraBookStore_SupportStrings.addToCart.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("GO TO CART", add.getText().toString());
        assertEquals("2", badge(book));
        add.performClick();
        next(book, NithraBookStore_Cart_list.class);

        click(main, R.id.search_lay);
        NithraBookStore_BookSearchActivity search = next(main, NithraBookStore_BookSearchActivity.class);
        // The search screen passes a null badge, so the add is checked only by the toast and the
        // icon; row 1 is book 2, which makes the cart "[1, 3, 2]".
        addThenOpenCart(search, row(search.findViewById(R.id.book_list), 1), null);
        assertEquals("[1, 3, 2]", cart(user));
    }

    @Test
    public void buyNowAddsTheBookAndOpensTheCart() throws Exception {
        logIn(NUMBER);
        NithraBookStore_MainBookActivity main = main();
        row(homeRow(main, 1), 0).findViewById(R.id.back_card).performClick();
        NithraBookStore_Books_View book = next(main, NithraBookStore_Books_View.class);
        waitFor(() -> book.findViewById(R.id.buy_now).isShown());
        click(book, R.id.buy_now);
        // Buy now adds the book behind a progress dialog, so the test waits for that dialog to
        // close before reading the button label.
        waitFor(() -> !NithraBookStore_Utils.mProgress.isShowing());
        assertEquals("GO TO CART", text(book.findViewById(R.id.add_cart), 0));
        NithraBookStore_Cart_list cart = next(book, NithraBookStore_Cart_list.class);
        RecyclerView rows = cart.findViewById(R.id.list);
        // The cart adapter holds one row per book plus a final summary row, so a count of 2 means
        // exactly one book.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("The River Remembers", text(row(rows, 0), R.id.title_txt));
        assertEquals("My Cart(1)", text(cart.findViewById(R.id.title), 0));
    }

    @Test
    public void theCartShowsRowsAndTotalsChangesQuantityRemovesAndOpensABookWithoutTheBuyBar() throws Exception {
        String user = logIn(NUMBER);
        for (String book : new String[]{"2", "10"}) {
            // Books are put in the cart directly on the server before the main screen opens, so
            // the cart screen loads them on its first fetch.
            post(new JSONObject().put("action", "add_to_cart").put("user_id", user).put("bookid", book));
        }
        NithraBookStore_MainBookActivity main = main();
        click(main, R.id.cart_lay);
        NithraBookStore_Cart_list cart = next(main, NithraBookStore_Cart_list.class);
        RecyclerView rows = cart.findViewById(R.id.list);
        // The adapter reaches 3 items: two books and the summary row.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("My Cart(2)", text(cart.findViewById(R.id.title), 0));
        // The total 790 is 280 for book 2 plus 510 for book 10, each at quantity 1; the quantity
        // step below confirms both prices.
        assertEquals("₹ 790", text(cart.findViewById(R.id.toolbar_amt_txt), 0));
        View first = row(rows, 0);
        assertEquals("Monsoon Letters", text(first, R.id.title_txt));
        assertEquals("Unit weight : 300 g", text(first, R.id.weight_txt));
        assertEquals("15% OFF", text(row(rows, 1), R.id.per_txt));
        // The summary helper joins three values: the number of books, the total quantity and the
        // total amount.
        assertEquals("2 2 ₹ 790", summary(rows));

        first.findViewById(R.id.spinn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(5, menu.getMenu().size());
        // Menu item at index 2 picks quantity 3 for book 2, so the total becomes 3 × 280 + 510 =
        // 1350 and the quantity becomes 4.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        waitFor(() -> !NithraBookStore_Utils.mProgress.isShowing());
        assertEquals("3", text(row(rows, 0), R.id.spinn));
        assertEquals("2 4 ₹ 1350", summary(rows));
        assertEquals("₹ 1350", text(cart.findViewById(R.id.toolbar_amt_txt), 0));

        // Book 10 has 3 in stock, so the server refuses 5 and the totals stay.
        row(rows, 1).findViewById(R.id.spinn).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // Index 4 asks for quantity 5 on book 10.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(4));
        waitFor(() -> !NithraBookStore_Utils.mProgress.isShowing());
        assertEquals(NithraBookStore_SupportStrings.serverNotRes, ShadowToast.getTextOfLatestToast());
        assertEquals("2 4 ₹ 1350", summary(rows));

        row(rows, 0).findViewById(R.id.remove_but).performClick();
        // Removing needs the confirmation dialog; afterwards only book 10 remains, giving 1 book,
        // quantity 1 and 510.
        confirm("Are you sure want to remove the book from cart?");
        waitFor(() -> NithraBookStore_SupportStrings.removeFromCart.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("My Cart(1)", text(cart.findViewById(R.id.title), 0));
        assertEquals("1 1 ₹ 510", summary(rows));
        assertEquals("[10]", cart(user));

        row(rows, 0).findViewById(R.id.back_card).performClick();
        NithraBookStore_Books_View book = next(cart, NithraBookStore_Books_View.class);
        waitFor(() -> book.findViewById(R.id.title_txt).isShown());
        // A book opened from the cart hides both the bottom buy bar and the cart icon layout.
        assertFalse(book.findViewById(R.id.bottom_lay).isShown());
        assertFalse(book.findViewById(R.id.cart_lay).isShown());

        click(cart, R.id.continue_to_shop);
        // Continue to shop must restart the main screen as a new, cleared task rather than push it
        // on top of the cart.
        assertClearsToMain(cart);
        row(rows, 0).findViewById(R.id.remove_but).performClick();
        // Presses the dialog's yes button directly; the dialog text has already been checked
        // above.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes_btn).performClick();
        // With the last book gone the screen switches to its empty layout and the title count
        // falls to 0.
        waitFor(() -> cart.findViewById(R.id.empty_lay).isShown());
        assertEquals("My Cart(0)", text(cart.findViewById(R.id.title), 0));
    }

    @Test
    public void anEmptyCartOffersShopNow() throws Exception {
        logIn(NUMBER);
        // The cart is built on its own, without going through the main screen; a new login has an
        // empty server cart.
        NithraBookStore_Cart_list cart = Robolectric.buildActivity(NithraBookStore_Cart_list.class).setup().get();
        waitFor(() -> cart.findViewById(R.id.empty_lay).isShown());
        assertEquals(NithraBookStore_SupportStrings.noItemInCart, text(cart.findViewById(R.id.empty_txttt), 0));
        assertEquals("Shop now", text(cart.findViewById(R.id.empty_card_txt), 0));
        assertFalse(cart.findViewById(R.id.bottom_lay).isShown());
        // Shop now leaves the empty cart the same way continue to shop does, by clearing back to
        // the main screen.
        click(cart, R.id.empty_card);
        assertClearsToMain(cart);
    }

    @Test
    public void theHeartTogglesTheServerWishlistForAUserAndFavTableForAGuest() throws Exception {
        String user = logIn(NUMBER);
        NithraBookStore_MainBookActivity main = main();
        View card = row(homeRow(main, 1), 0);
        // For a logged-in user the heart goes through the server: the test waits for the toast,
        // then reads back get_wishlist.
        card.findViewById(R.id.wish_imgg).performClick();
        waitFor(() -> NithraBookStore_SupportStrings.addToWish.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.nithra_book_store_whislist_1, icon(card, R.id.wish_imgg));
        // The reply carries a single bookid field for the one wished book; once the list is empty
        // the status reads "failed" instead.
        assertEquals("1", post(new JSONObject().put("action", "get_wishlist").put("user_id", user)).getString("bookid"));
        card.findViewById(R.id.wish_imgg).performClick();
        waitFor(() -> NithraBookStore_SupportStrings.removeFromWish.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.nithra_book_store_whislist_0, icon(card, R.id.wish_imgg));
        assertEquals("failed", post(new JSONObject().put("action", "get_wishlist").put("user_id", user)).getString("status"));

        // Clearing the app's shared preferences drops the login, so the next main screen runs as a
        // guest.
        main.getApplicationContext().getSharedPreferences("nithra_book_store_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        NithraBookStore_MainBookActivity guest = main();
        View grid = row(newArrivals(guest), 1);
        grid.findViewById(R.id.wish_imgg).performClick();
        // The guest path writes to the local fav_table, so the toast is checked at once, without
        // waitFor.
        assertEquals(NithraBookStore_SupportStrings.addToWish, ShadowToast.getTextOfLatestToast());
        // Book 3 is row 1 of New arrivals; toggling it again deletes its row, leaving "[]".
        assertEquals("[3]", favourites(guest));
        grid.findViewById(R.id.wish_imgg).performClick();
        assertEquals(NithraBookStore_SupportStrings.removeFromWish, ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.nithra_book_store_whislist_0, icon(grid, R.id.wish_imgg));
        assertEquals("[]", favourites(guest));
    }

    @Test
    public void theWishlistOfAUserAddsToCartAndRemovesWithConfirmation() throws Exception {
        String user = logIn(NUMBER);
        for (String book : new String[]{"2", "6"}) {
            // Seeds the server wishlist with books 2 and 6 before the screen opens.
            post(new JSONObject().put("action", "wishlist").put("user_id", user).put("bookid", book));
        }
        NithraBookStore_MainBookActivity main = main();
        NithraBookStore_Wish_list wish = wishlist(main);
        assertTrue(wish.findViewById(R.id.title).isShown());
        assertEquals("My Wishlist", text(wish.findViewById(R.id.title), 0));
        RecyclerView rows = wish.findViewById(R.id.list);
        // Unlike the cart, the wishlist adapter has no summary row, so two wished books give
        // exactly two items.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Salt and Jasmine", text(row(rows, 1), R.id.title_txt));
        TextView add = row(rows, 0).findViewById(R.id.add_to_cart);
        assertEquals("ADD TO CART", add.getText().toString());
        add.performClick();
        waitFor(() -> NithraBookStore_SupportStrings.addToCart.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("GO TO CART", text(row(rows, 0), R.id.add_to_cart));
        // The badge checks that the wishlist screen shows the cart count too; row 0 is book 2, the
        // cart's only book.
        assertEquals("1", badge(wish));
        row(rows, 0).findViewById(R.id.add_to_cart).performClick();
        next(wish, NithraBookStore_Cart_list.class);
        assertEquals("[2]", cart(user));

        removeFromWishlist(rows, 0);
        waitFor(() -> NithraBookStore_SupportStrings.removeFromWish.equals(ShadowToast.getTextOfLatestToast()));
        // Only the removed row leaves the adapter; the screen stays on its list until the last
        // book goes.
        assertEquals(1, rows.getAdapter().getItemCount());
        removeFromWishlist(rows, 0);
        waitFor(() -> wish.findViewById(R.id.empty_lay).isShown());
        assertEquals(NithraBookStore_SupportStrings.noItemInWish, text(wish.findViewById(R.id.empty_txttt), 0));
        // The server wishlist is empty too, which get_wishlist reports as a "failed" status.
        assertEquals("failed", post(new JSONObject().put("action", "get_wishlist").put("user_id", user)).getString("status"));
    }

    @Test
    public void theWishlistOfAGuestComesFromFavTable() throws Exception {
        NithraBookStore_MainBookActivity main = main();
        // A fresh guest has no fav_table rows, so the wishlist opens straight to its empty layout.
        NithraBookStore_Wish_list empty = wishlist(main);
        assertTrue(empty.findViewById(R.id.empty_lay).isShown());
        assertEquals(NithraBookStore_SupportStrings.noItemInWish, text(empty.findViewById(R.id.empty_txttt), 0));

        SQLiteDatabase fav = main.openOrCreateDatabase("fav_db", Context.MODE_PRIVATE, null);
        // A row is inserted straight into the guest table; a null id lets SQLite assign the key.
        fav.execSQL("Insert into fav_table(id,bookid) values(null,?)", new Object[]{"4"});
        // The wishlist is opened again, so the new screen reads the row inserted above.
        NithraBookStore_Wish_list wish = wishlist(main);
        RecyclerView rows = wish.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Night Bus to Madurai", text(row(rows, 0), R.id.title_txt));
        row(rows, 0).findViewById(R.id.add_to_cart).performClick();
        // A guest cannot add to the cart, so the tap sends the user to the number registration
        // screen with the intended action and book id as extras.
        Intent login = shadowOf(wish).getNextStartedActivity();
        assertEquals(NithraBookStore_Main_num_reg.class.getName(), login.getComponent().getClassName());
        assertEquals("add_to_cart", login.getStringExtra("action"));
        assertEquals("4", login.getStringExtra("book_id"));

        removeFromWishlist(rows, 0);
        // The guest removal is local, so the empty layout and the empty table are checked at once.
        assertTrue(wish.findViewById(R.id.empty_lay).isShown());
        assertEquals("[]", favourites(main));
    }

    @Test
    public void aWishlistReplyThatIsNotAListShowsTheServerError() throws Exception {
        logIn(NUMBER);
        // The static data value is saved first, so the finally block can put it back.
        String data = NithraBookStore_Utils.data;
        // A web page in place of the list, as a server fault would send.
        NithraBookStore_Utils.data = "https://books-shop.example/apkdata/gateway.php?source=";
        try {
            NithraBookStore_Wish_list wish = Robolectric.buildActivity(NithraBookStore_Wish_list.class).setup().get();
            waitFor(() -> wish.findViewById(R.id.empty_lay).isShown());
            assertEquals(NithraBookStore_SupportStrings.serverNotRes, text(wish.findViewById(R.id.empty_txttt), 0));
        } finally {
            // Restoring the value in finally keeps the replaced value from leaking into later
            // tests that share the same static field.
            NithraBookStore_Utils.data = data;
        }
    }

    /**
     * Waits until main_lay has more than section children, then returns that section's horizontal
     * book list.
     */
    private static RecyclerView homeRow(NithraBookStore_MainBookActivity main, int section) {
        ViewGroup sections = main.findViewById(R.id.main_lay);
        waitFor(() -> sections.getChildCount() > section);
        return sections.getChildAt(section).findViewById(R.id.module_list);
    }

    /** Selects the New arrivals tab and returns the list of its page. */
    private static RecyclerView newArrivals(NithraBookStore_MainBookActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        // Gives the pager time to create the selected page before its fragments are searched.
        pass(100);
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // The page is found by its type argument rather than by position; fragments without
            // arguments are treated as a null type and skipped.
            if ("newarrivals".equals(page.getArguments() == null ? null : page.getArguments().getString("type"))) {
                return page.getView().findViewById(R.id.listt);
            }
        }
        throw new AssertionError("no New arrivals page");
    }

    /**
     * Opens My wishlist from the navigation drawer and returns the screen that it starts.
     */
    private static NithraBookStore_Wish_list wishlist(NithraBookStore_MainBookActivity main) {
        drawer(main, R.id.my_wishlist);
        return next(main, NithraBookStore_Wish_list.class);
    }

    /** Taps a row's cart icon twice: the add, then the cart; badge null for a screen without one. */
    private static void addThenOpenCart(Activity screen, View card, String badge) {
        // The row must start with the empty cart icon; a book already in the cart would open the
        // cart on the first tap.
        assertEquals(R.drawable.nithra_book_store_cart_icon_0, icon(card, R.id.cart_imgg));
        // Resetting the toast first means the waitFor can only match the toast from this add, not
        // one from an earlier add.
        ShadowToast.reset();
        card.findViewById(R.id.cart_imgg).performClick();
        waitFor(() -> NithraBookStore_SupportStrings.addToCart.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.nithra_book_store_cart_icon_1, icon(card, R.id.cart_imgg));
        if (badge != null) {
            assertEquals(badge, badge(screen));
        }
        card.findViewById(R.id.cart_imgg).performClick();
        next(screen, NithraBookStore_Cart_list.class);
        // A final reset leaves no addToCart toast behind for the next call or check.
        ShadowToast.reset();
    }

    private static void removeFromWishlist(RecyclerView rows, int position) {
        row(rows, position).findViewById(R.id.remove_but).performClick();
        // Wishlist removal always asks first, and confirm checks that exact question before
        // accepting.
        confirm("Are you sure want to remove the book from the wishlist?");
    }

    private static void assertClearsToMain(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NithraBookStore_MainBookActivity.class.getName(), intent.getComponent().getClassName());
        // All three flags must be set together: the check is for equality with the combined value,
        // not that each flag is present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    /** The cart's summary row: count, quantity and total. */
    private static String summary(RecyclerView rows) {
        // The summary is the adapter's last item, which follows every book row.
        View row = row(rows, rows.getAdapter().getItemCount() - 1);
        return text(row, R.id.cart_count_txt) + " " + text(row, R.id.total_qty_txt) + " " + text(row, R.id.total_amount_txt);
    }

    private static String badge(Activity screen) {
        View count = screen.findViewById(R.id.cart_count);
        // A hidden badge is reported as an empty string, so callers can compare counts without a
        // null check.
        return count.isShown() ? text(count, 0) : "";
    }

    private static int icon(View card, int id) {
        // Compares the resource a drawable was created from, which tells the filled icon from the
        // empty one.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The book ids of the user's cart on the server. */
    private static String cart(String user) throws Exception {
        JSONArray rows = post(new JSONObject().put("action", "get_user_cart").put("user_id", user)).getJSONArray("cart_list");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            // Joins the item_id values in server order, with a comma and space between them; an
            // empty cart gives "[]".
            ids.append(i == 0 ? "" : ", ").append(rows.getJSONObject(i).getString("item_id"));
        }
        return "[" + ids + "]";
    }

    private static String favourites(Activity screen) {
        Cursor c = screen.openOrCreateDatabase("fav_db", Context.MODE_PRIVATE, null).rawQuery("select bookid from fav_table", null);
        StringBuilder ids = new StringBuilder();
        while (c.moveToNext()) {
            ids.append(ids.length() == 0 ? "" : ", ").append(c.getString(0));
        }
        // The cursor is closed before returning, because the helper is called more than once per
        // test.
        c.close();
        return "[" + ids + "]";
    }
}
