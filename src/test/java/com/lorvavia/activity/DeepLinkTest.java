/*
 * Checks that shop links opened from outside the app, whether web or custom-scheme, are resolved
 * by the manifest to NithraBookStore_Main_Indexing3. That screen finishes at once and hands over
 * to the book view, the book list or the main screen. The open helper builds each link screen.
 * next then checks which screen follows, and prefs shows what the link stored.
 */
package com.lorvavia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavia.AppTest;
import com.lorvavia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * A shop link opened from outside the app opens the book, the list or the page it names.
 */
public class DeepLinkTest extends AppTest {

    /** Opens the link as Android does: a VIEW Intent resolved through the manifest's filters. */
    private NithraBookStore_Main_Indexing3 open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager proves the manifest filter matches this scheme,
        // host and path. Building the activity directly would pass even if the filter did not.
        assertEquals(NithraBookStore_Main_Indexing3.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        NithraBookStore_Main_Indexing3 link = Robolectric.buildActivity(NithraBookStore_Main_Indexing3.class, intent).setup().get();
        // The link screen only dispatches, so it must already be finishing once setup has run.
        assertTrue(link.isFinishing());
        return link;
    }

    @Test
    public void shopLinksOpenTheBookTheListOrThePage() {
        NithraBookStore_Books_View book = next(open("https://www.shop.example/shop/book.php?id=1&src=app&view=single"), NithraBookStore_Books_View.class);
        waitFor(() -> text(book, R.id.title_txt).equals("The River Remembers"));
        // A book reached from a link without a closing segment goes back to the main screen rather
        // than simply closing.
        book.onBackPressed();
        assertEquals(NithraBookStore_MainBookActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        NithraBookStore_Books_list list = next(open("shopapp://shop.example/books.php?list=new&src=app&view=grid"), NithraBookStore_Books_list.class);
        RecyclerView grid = list.findViewById(R.id.list);
        // The list loads asynchronously, so the check waits until the adapter exists and has rows.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);

        String page = "https://shop.example/shop/page.php?id=about&src=app&view=page";
        next(open(page), NithraBookStore_MainBookActivity.class);
        // The main screen shows the page in a dialog's WebView, loaded with exactly the link that
        // was opened.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        next(open("https://www.shop.example/shop/offers?src=app&med=mail&view=page"), NithraBookStore_MainBookActivity.class);
        // This link form leaves the campaign preference empty.
        assertEquals("", prefs.getString(app, "books_campaign"));
    }

    @Test
    public void aClosingSegmentIsDroppedAndTheBookGoesBackOnlyToItsCaller() {
        NithraBookStore_Books_View book = next(open("https://www.shop.example/book.php?id=2&src=app&view=single&close=0"), NithraBookStore_Books_View.class);
        // The stored URL has the trailing close segment cut off. The campaign is the query that
        // remains, with id 2 kept.
        assertEquals("https://www.shop.example/book.php?id=2&src=app&view=single", prefs.getString(app, "app_url"));
        assertEquals("id=2&src=app&view=single", prefs.getString(app, "books_campaign"));
        waitFor(() -> text(book, R.id.title_txt).equals("Monsoon Letters"));
        book.onBackPressed();
        // With close=0 the back key only finishes the book, and no main screen is started behind
        // it.
        assertTrue(book.isFinishing());
        assertFalse(shadowOf(book).getNextStartedActivity() != null);
    }
}
