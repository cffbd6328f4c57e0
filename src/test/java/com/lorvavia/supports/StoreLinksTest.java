/*
 * Robolectric tests, using AppTest's main() and prefs helpers, of how NithraBookStore_Utils routes
 * shop links. Book and list links, on the site or the booksshop scheme, start the book view or the
 * list activity. Other site pages load in a dialog's WebView titled from the books_title
 * preference, and pdf_store links leave the app as an ACTION_VIEW intent. callFrom passes its
 * caller tag along, and the second test checks that a drawer item opens its server page in the
 * same dialog.
 */
package com.lorvavia.supports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.activity.NithraBookStore_MainBookActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Store links open a book, a list or the in-app web page; the drawer's server pages.
 */
public class StoreLinksTest extends AppTest {
    private static final String SITE = "https://www.books-shop.example/books-shop/";

    /** The title and loaded address of the web page dialog shown last. */
    private static String page() {
        // Reads the dialog shown last, so it must be called right after the link that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.title)).getText() + " " + shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void linksOpenTheBookTheListOrTheWebPage() {
        NithraBookStore_MainBookActivity main = main();
        NithraBookStore_Utils.share_funbooks(main, SITE + "book.php?id=3&src=app&view=single");
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lorvavia.activity.NithraBookStore_Books_View", book.getComponent().getClassName());
        // The lookup default is true, so this passes only if the extra was put as false.
        assertFalse(book.getBooleanExtra("via_deeplink", true));
        assertEquals("id=3&src=app&view=single", prefs.getString(main, "books_campaign"));
        NithraBookStore_Utils.share_funbooks(main, "booksshop://books-shop.example/books.php?author=2&src=app&view=grid");
        assertEquals("com.lorvavia.activity.NithraBookStore_Books_list", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The dialog title is taken from books_title, so it must be set before the link is
        // followed.
        prefs.putString(main, "books_title", "Shipping Policy");
        NithraBookStore_Utils.share_funbooks(main, SITE + "page.php?id=shipping");
        assertEquals("Shipping Policy " + SITE + "page.php?id=shipping", page());
        prefs.putString(main, "books_title", "About Us");
        NithraBookStore_Utils.share_funbooks(main, SITE + "about.html");
        assertEquals("About Us " + SITE + "about.html", page());

        // Kept to show below that the pdf_store link opened no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        NithraBookStore_Utils.share_funbooks(main, SITE + "pdf_store/catalogue.php?id=1");
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(SITE + "pdf_store/catalogue.php?id=1", tab.getDataString());
        assertEquals(shown, ShadowDialog.getLatestDialog());

        NithraBookStore_Utils.callFrom(main, SITE + "book.php?id=3&src=app&view=single", "MainIndex");
        assertEquals("MainIndex", shadowOf(main).getNextStartedActivity().getStringExtra("callFrom"));
        NithraBookStore_Utils.callFrom(main, SITE + "order.php?id=BS1001&view_order", "MyOrders");
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lorvavia.activity.NithraBookStore_Books_View", order.getComponent().getClassName());
        assertEquals("MyOrders", order.getStringExtra("callFrom"));
        NithraBookStore_Utils.callFrom(main, SITE + "page.php?id=terms", "MainIndex");
        // A site page passed to callFrom starts no activity; it opens in the web page dialog
        // instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(SITE + "page.php?id=terms", shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void drawerMoreInformationPagesOpenInTheWebPage() {
        NithraBookStore_MainBookActivity main = main();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals("About Us", menu.findItem(1).getTitle().toString());
        assertEquals("Terms and Conditions", menu.findItem(5).getTitle().toString());
        // Runs item 4 as a tap would, without opening the drawer.
        menu.performIdentifierAction(4, 0);
        assertEquals("Privacy Policy " + SITE + "page.php?id=privacy", page());
    }
}
