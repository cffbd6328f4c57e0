/*
 * Tests checkout from the cart, cash on delivery, and online payment. A cart and addresses are set
 * up on the server through post() calls, and the checkout screen is driven directly: its totals,
 * its address, and the confirmation dialog. The ActivityController is kept so a test can pause and
 * resume checkout, the way the screen sees it when another screen returns. The online test uses
 * confirmOnline to capture the pay link handed to the payment screen, then checks that it is the
 * same after resuming.
 */
package com.lorvavia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.supports.NithraBookStore_SupportStrings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Checkout from the cart and cash on delivery.
 */
public class CheckoutTest extends AppTest {
    @Test
    public void checkoutToAnotherAddressByCashOnDeliveryOpensMyOrders() throws Exception {
        String user = logIn("9876543210");
        post(new JSONObject().put("action", "add_to_cart").put("user_id", user).put("bookid", "2"));
        // Registers a second address beside the login's default one; the address screen shows it
        // as its second card.
        post(new JSONObject().put("action", "register").put("user_id", user).put("firstname", "Anbu").put("addressid[0]", "")
                .put("addressline1[0]", "9 Beach Road").put("state[0]", "Tamil Nadu").put("district[0]", "Madurai").put("pincode[0]", "625001"));
        NithraBookStore_Cart_list cart = Robolectric.buildActivity(NithraBookStore_Cart_list.class).setup().get();
        waitFor(() -> cart.findViewById(R.id.check_out).isShown());
        click(cart, R.id.check_out);
        Intent opened = shadowOf(cart).getNextStartedActivity();
        assertEquals(NithraBookStore_Check_out.class.getName(), opened.getComponent().getClassName());
        // Checkout is built from the very intent the cart started, so any extras the cart set
        // carry over.
        ActivityController<NithraBookStore_Check_out> controller = Robolectric.buildActivity(NithraBookStore_Check_out.class, opened).setup();
        NithraBookStore_Check_out checkout = controller.get();
        waitFor(() -> checkout.findViewById(R.id.order_but).isShown());
        assertEquals("Place Order", text(checkout, R.id.title));
        assertTrue(text(checkout, R.id.address_txt).startsWith("1 Car Street"));
        assertEquals("₹ 280", text(checkout, R.id.txt_grant));
        // Book 2 costs 280 and default shipping is 40, so the net price is 320; cash on delivery
        // raises shipping to 70, giving 350.
        assertEquals("₹ 40", text(checkout, R.id.txt_shipping));
        assertEquals("₹ 320", text(checkout, R.id.txt_net_price));
        click(checkout, R.id.radio_cod);
        assertEquals("₹ 70", text(checkout, R.id.txt_shipping));
        assertEquals("₹ 350", text(checkout, R.id.txt_net_price));

        click(checkout, R.id.change_address_txt);
        NithraBookStore_AddressViewActivity addresses = next(checkout, NithraBookStore_AddressViewActivity.class);
        click(addresses, R.id.address_2_card);
        addresses.finish();
        // Pausing and resuming makes checkout read the chosen address again, as if the finished
        // address screen had just returned.
        controller.pause().resume();
        assertTrue(text(checkout, R.id.address_txt).startsWith("9 Beach Road"));

        click(checkout, R.id.order_but);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes_btn).performClick();
        waitFor(checkout::isFinishing);
        assertEquals("Order successfully placed", ShadowToast.getTextOfLatestToast());
        NithraBookStore_MainBookActivity main = next(checkout, NithraBookStore_MainBookActivity.class);
        // After the order the main screen shows no cart badge, because the order empties the cart.
        assertFalse(main.findViewById(R.id.cart_count).isShown());
        NithraBookStore_MyOrders_list orders = next(main, NithraBookStore_MyOrders_list.class);
        RecyclerView list = orders.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Cash on delivery", text(list.getChildAt(0), R.id.payment_mode));
        // The server's order record carries the address that was picked, not the default.
        assertTrue(post(new JSONObject().put("action", "my_orders").put("user_id", user)).getString("address").startsWith("9 Beach Road"));
    }

    @Test
    public void failedRepliesShowTheErrorPanelAndKeepTheScreen() throws Exception {
        String user = logIn("9876543210");
        NithraBookStore_Check_out checkout = Robolectric.buildActivity(NithraBookStore_Check_out.class).setup().get();
        // With an empty cart the checkout fetch fails, and the screen shows its error panel
        // instead of the order button.
        waitFor(() -> checkout.findViewById(R.id.empty_lay).isShown());
        assertEquals(NithraBookStore_SupportStrings.serverNotRes, text(checkout, R.id.empty_txttt));

        post(new JSONObject().put("action", "add_to_cart").put("user_id", user).put("bookid", "2"));
        // The book is added only now, so tapping the error card retries the fetch and this time
        // finds a cart.
        click(checkout, R.id.empty_card);
        waitFor(() -> checkout.findViewById(R.id.order_but).isShown());
        // The book is removed on the server after the screen loaded, so placing the order fails
        // while the screen still shows it.
        post(new JSONObject().put("action", "remove_cart").put("user_id", user).put("bookid", "2"));
        click(checkout, R.id.radio_cod);
        click(checkout, R.id.order_but);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes_btn).performClick();
        waitFor(() -> "Something went wrong...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void onlineOrderSendsTheShownAddressAndTheSameLinkAfterComingBack() throws Exception {
        String user = logIn("9876543210");
        post(new JSONObject().put("action", "add_to_cart").put("user_id", user).put("bookid", "2"));
        // The id of the first saved address, which the pay link is expected to end with.
        String first = new JSONArray(prefs.getString(RuntimeEnvironment.getApplication(), "books_address")).getJSONObject(0).getString("id");
        // An empty delivery_address leaves checkout to fall back to the first saved address, 1 Car
        // Street.
        prefs.putString(RuntimeEnvironment.getApplication(), "delivery_address", "");
        ActivityController<NithraBookStore_Check_out> controller = Robolectric.buildActivity(NithraBookStore_Check_out.class).setup();
        NithraBookStore_Check_out checkout = controller.get();
        waitFor(() -> checkout.findViewById(R.id.order_but).isShown());
        assertTrue(text(checkout, R.id.address_txt).startsWith("1 Car Street"));
        String link = confirmOnline(checkout);
        assertTrue(link, link.endsWith("&uaid=" + first));
        controller.pause().resume();
        // Resuming must not build a different link; the second confirmation sends exactly the same
        // one.
        assertEquals(link, confirmOnline(checkout));
    }

    /** Confirms the order as paid online and returns the pay link the payment screen gets. */
    private static String confirmOnline(NithraBookStore_Check_out checkout) {
        // Cash on delivery is never chosen here, so confirming opens the online payment screen
        // instead of placing the order.
        click(checkout, R.id.order_but);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes_btn).performClick();
        Intent pay = shadowOf(checkout).getNextStartedActivity();
        assertEquals(NithraBookStore_OnlinePaymentActivity.class.getName(), pay.getComponent().getClassName());
        return pay.getStringExtra("paytm_url");
    }
}
