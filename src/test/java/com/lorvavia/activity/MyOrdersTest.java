/*
 * Checks the My orders list and an order's details page against an order placed on the test
 * server: card labels, price totals, the tracking timeline, the item list, the invoice dialog and
 * opening a book from an item. It also checks the empty state reached from the account page. A
 * pixel check shows that the last timeline step draws no line below its marker.
 */
package com.lorvavia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.supports.NithraBookStore_SupportStrings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * My orders and an order's details.
 */
public class MyOrdersTest extends AppTest {
    @Test
    public void drawerOpensMyOrdersAndAnOrderShowsItsDetails() throws Exception {
        String user = logIn("9876543210");
        post(new JSONObject().put("action", "add_to_cart").put("user_id", user).put("bookid", "2"));
        post(new JSONObject().put("action", "add_to_cart").put("user_id", user).put("bookid", "4"));
        // Two books in the cart confirmed as one cash on delivery order for address 1.
        String order = post(new JSONObject().put("action", "cod_order_confirm").put("user_id", user).put("user_address", "1")).getString("order_id");

        NithraBookStore_MainBookActivity main = Robolectric.buildActivity(NithraBookStore_MainBookActivity.class).setup().get();
        drawer(main, R.id.my_order);
        NithraBookStore_MyOrders_list orders = next(main, NithraBookStore_MyOrders_list.class);
        RecyclerView list = orders.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        View card = list.getChildAt(0);
        assertEquals("Order Id : " + order, text(card, R.id.title_txt));
        assertEquals("Cash on delivery", text(card, R.id.payment_mode));
        assertEquals("Order placed", text(card, R.id.status));
        // A freshly placed order has no dispatch number to show.
        assertFalse(card.findViewById(R.id.dispatch_number_lay).isShown());

        card.findViewById(R.id.view_details_card).performClick();
        NithraBookStore_MyOrderViewPage details = next(orders, NithraBookStore_MyOrderViewPage.class);
        View page = details.getWindow().getDecorView();
        assertEquals(order, text(page, R.id.order_id_txt));
        assertEquals("₹ 489", text(page, R.id.list_price_txt));
        assertEquals("₹ 70", text(page, R.id.shipping_charge_txt));
        // The total is the list price plus shipping: 489 + 70 = 559.
        assertEquals("₹ 559", text(page, R.id.total_amount_txt));
        assertEquals("1 Car Street, Chennai, Tamil Nadu - 600001", text(page, R.id.address_txt));
        RecyclerView track = details.findViewById(R.id.recyclerView);
        RecyclerView items = details.findViewById(R.id.my_order_list);
        // Three tracking steps and the two ordered books are bound asynchronously.
        waitFor(() -> track.getChildCount() == 3 && items.getChildCount() == 2);
        assertEquals("Order placed", text(track.getChildAt(0), R.id.text_track_title));
        // A step not yet reached is drawn at half opacity.
        assertEquals(0.5f, track.getChildAt(1).findViewById(R.id.layout_track).getAlpha(), 0);
        assertEquals("Quantity : 1", text(items.getChildAt(1), R.id.quantity));

        click(details, R.id.invoice_card);
        WebView invoice = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        String url = shadowOf(invoice).getLastLoadedUrl();
        // The invoice URL that the dialog loaded is fetched directly, to check that the page lists
        // an ordered book.
        assertTrue(new NithraBookStore_HttpHandlerClass().makeServiceCall(url, new JSONObject()).contains("Night Bus to Madurai"));

        items.getChildAt(0).findViewById(R.id.back_card).performClick();
        NithraBookStore_Books_View book = next(details, NithraBookStore_Books_View.class);
        waitFor(() -> book.findViewById(R.id.list).isShown());
        // A book opened from an order item shows its list but keeps the bottom bar hidden.
        assertFalse(book.findViewById(R.id.bottom_lay).isShown());
    }

    @Test
    public void accountPageOpensMyOrdersWithNoOrders() throws Exception {
        logIn("9876543210");
        NithraBookStore_Main_profile_Books account = Robolectric.buildActivity(NithraBookStore_Main_profile_Books.class).setup().get();
        click(account, R.id.view_my_orders_txt);
        NithraBookStore_MyOrders_list orders = next(account, NithraBookStore_MyOrders_list.class);
        // With no orders, the empty layout is shown instead of the list.
        waitFor(() -> orders.findViewById(R.id.empty_lay).isShown());
        assertEquals(NithraBookStore_SupportStrings.noOrders, text(orders.getWindow().getDecorView(), R.id.empty_txttt));
        click(orders, R.id.continue_to_shop);
        // Continue to shop just finishes the orders screen.
        assertTrue(orders.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orderTimelineHasNoLineBeyondItsLastStep() throws Exception {
        String user = logIn("9876543210");
        post(new JSONObject().put("action", "add_to_cart").put("user_id", user).put("bookid", "2"));
        post(new JSONObject().put("action", "cod_order_confirm").put("user_id", user).put("user_address", "1"));
        NithraBookStore_MyOrders_list orders = Robolectric.buildActivity(NithraBookStore_MyOrders_list.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.view_details_card).performClick();
        RecyclerView track = next(orders, NithraBookStore_MyOrderViewPage.class).findViewById(R.id.recyclerView);
        waitFor(() -> track.getChildCount() == 3);

        // The last step, still to come, draws the line up to its marker and none below it.
        View last = track.getChildAt(2).findViewById(R.id.timelineView);
        Bitmap picture = Bitmap.createBitmap(last.getWidth(), last.getHeight(), Bitmap.Config.ARGB_8888);
        last.draw(new Canvas(picture));
        // A painted pixel at the top centre shows the line coming in from the step above.
        assertNotEquals(Color.TRANSPARENT, picture.getPixel(last.getWidth() / 2, 0));
        // A transparent pixel at the bottom centre shows that no line goes on past the last step.
        assertEquals(Color.TRANSPARENT, picture.getPixel(last.getWidth() / 2, last.getHeight() - 1));
    }
}
