/*
 * Drives checkout through online payment and on to the screen the result page opens. openPayment
 * logs in, adds one book, confirms the order and lands on the payment screen showing ₹ 320.
 * payWithUpiApp first registers a UPI app with the package manager so the UPI choice resolves.
 * Each test then supplies the payment result, either a UPI app reply or the gateway form. It posts
 * the resulting form with submit, as the WebView would. It then uses bridge to call the page's
 * JavaScript interface and follows the screen that call opens. openPayment must run before any
 * click on the payment screen.
 */
package com.lorvavia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavia.AppTest;
import com.lorvavia.R;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paying online: by a UPI app, and by card on the gateway page.
 */
public class PaymentTest extends AppTest {
    /**
     * Package name the UPI request must target; payWithUpiApp registers an activity under it so
     * that upi: links resolve to it.
     */
    private static final String GPAY = "com.google.android.apps.nbu.paisa.user";

    @Test
    public void upiAppPaysAndTheResultPageOpensMyOrders() throws Exception {
        // payWithUpiApp returns with the UPI app already started for a result, and the next line
        // takes that request.
        NithraBookStore_OnlinePaymentActivity pay = payWithUpiApp();
        Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;
        Uri uri = request.getData();
        assertEquals(GPAY, request.getPackage());
        // The am parameter carries the order total from openPayment: 280 for the book plus 40
        // online shipping is 320.
        assertEquals("320", uri.getQueryParameter("am"));
        // Replies as the UPI app would, with a success status and the request's own tr value
        // echoed back as txnRef.
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("Status", "SUCCESS")
                .putExtra("txnId", "UPI42").putExtra("txnRef", uri.getQueryParameter("tr")).putExtra("responseCode", "00"));

        NithraBookStore_Payment_Webview web = next(pay, NithraBookStore_Payment_Webview.class);
        Intent shown = web.getIntent();
        // The result page is fetched by posting the url and post extras the Webview was given; its
        // script must call Android.showToast with the next screen.
        String page = submit(shown.getStringExtra("url"), shown.getStringExtra("post"));
        assertTrue(page.contains("Android.showToast('my_orders')"));
        // Robolectric's WebView does not run page scripts, so the interface method the script
        // would call is invoked directly.
        bridge(web, "my_orders");
        NithraBookStore_MainBookActivity main = next(web, NithraBookStore_MainBookActivity.class);
        NithraBookStore_MyOrders_list orders = next(main, NithraBookStore_MyOrders_list.class);
        RecyclerView list = orders.findViewById(R.id.list);
        // The orders list fills asynchronously, so the test waits for the one paid order's row
        // before reading its payment mode.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Online payment (UPI)", text(list.getChildAt(0), R.id.payment_mode));
    }

    @Test
    public void upiSuccessWithoutATransactionIdStillConfirmsThePaidOrder() throws Exception {
        // Unlike the first test, the reply below carries no txnId extra.
        NithraBookStore_OnlinePaymentActivity pay = payWithUpiApp();
        Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("Status", "SUCCESS")
                .putExtra("txnRef", request.getData().getQueryParameter("tr")).putExtra("responseCode", "00"));
        Intent shown = next(pay, NithraBookStore_Payment_Webview.class).getIntent();
        // Even without txnId, the form handed to the Webview must report STATUS=TXN_SUCCESS and
        // lead to My Orders.
        assertTrue(shown.getStringExtra("post").contains("STATUS=TXN_SUCCESS"));
        assertTrue(submit(shown.getStringExtra("url"), shown.getStringExtra("post")).contains("Android.showToast('my_orders')"));
    }

    @Test
    public void cardPaymentCancelledOnTheGatewayKeepsTheCart() throws Exception {
        NithraBookStore_OnlinePaymentActivity pay = openPayment();
        // Pressing pay before any method is picked shows a toast asking for one.
        click(pay, R.id.btn_ok);
        assertEquals("Please select Any One Payment Method", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.card_pay);
        click(pay, R.id.btn_ok);
        NithraBookStore_Payment_Webview web = next(pay, NithraBookStore_Payment_Webview.class);
        WebView view = web.findViewById(R.id.loadwebview);
        String gateway = shadowOf(view).getLastLoadedUrl();
        // The card choice loads the gateway straight into the WebView, and its url must carry
        // uaid=1.
        assertTrue(gateway.contains("&uaid=1"));
        // A link or redirect of the page is loaded by the screen alone, so it is loaded once.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, gateway + "&step=2"));
        assertEquals(gateway + "&step=2", shadowOf(view).getLastLoadedUrl());
        // Fetches the gateway form outside the WebView so that its hidden inputs can be read with
        // the patterns below.
        String form = new NithraBookStore_HttpHandlerClass().makeServiceCall(gateway, new JSONObject());
        // Group 1 is an input's name and group 2 its value; for example, hidden" name="ORDERID"
        // value="7" contributes &ORDERID=7.
        Matcher m = Pattern.compile("hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
        // The posted form starts with a card mode and a failed status. submit puts fields into a
        // JSONObject, whose put replaces a key, so a later hidden field with the same name would
        // win.
        StringBuilder fields = new StringBuilder("PAYMENTMODE=CC&STATUS=TXN_FAILURE");
        while (m.find()) {
            fields.append('&').append(m.group(1)).append('=').append(m.group(2));
        }
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        assertTrue(action.find());
        // A failed card payment must send the user back to the cart.
        assertTrue(submit(action.group(1), fields.toString()).contains("Android.showToast('view_cart')"));
        bridge(web, "view_cart");
        NithraBookStore_MainBookActivity main = next(web, NithraBookStore_MainBookActivity.class);
        NithraBookStore_Cart_list cart = next(main, NithraBookStore_Cart_list.class);
        RecyclerView list = cart.findViewById(R.id.list);
        // The cart still has a row after the failed payment: the book was not removed.
        waitFor(() -> list.getChildCount() > 0);

        // A new Webview is built from the same Intent, so the home_page call runs on a screen that
        // has started nothing yet.
        NithraBookStore_Payment_Webview again = Robolectric.buildActivity(NithraBookStore_Payment_Webview.class, web.getIntent()).setup().get();
        bridge(again, "home_page");
        // home_page opens the main screen, and that screen starts no further screen, unlike the
        // my_orders and view_cart targets.
        assertNull(shadowOf(next(again, NithraBookStore_MainBookActivity.class)).getNextStartedActivity());
    }

    /** With a UPI app that takes upi:// pay links installed, opens the payment and pays with it. */
    private NithraBookStore_OnlinePaymentActivity payWithUpiApp() throws Exception {
        ComponentName upi = new ComponentName(GPAY, GPAY + ".Pay");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(upi);
        // Gives the package an application icon, so a lookup of its icon by package name finds
        // one.
        pm.setApplicationIcon(GPAY, new ColorDrawable());
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("upi");
        // With this filter, an ACTION_VIEW intent for a upi: uri resolves to the registered
        // activity.
        pm.addIntentFilterForActivity(upi, filter);
        NithraBookStore_OnlinePaymentActivity pay = openPayment();
        // Picks the g_pay option and then presses pay, which starts the UPI app for a result.
        click(pay, R.id.g_pay);
        click(pay, R.id.btn_ok);
        return pay;
    }

    /** Opens checkout for a cart of one book (280 + 40 shipping online) and confirms the order. */
    private NithraBookStore_OnlinePaymentActivity openPayment() throws Exception {
        String user = logIn("9876543210");
        // The user id from logIn ties the cart item to the logged-in user; book 2 costs 280.
        post(new JSONObject().put("action", "add_to_cart").put("user_id", user).put("bookid", "2"));
        NithraBookStore_Check_out checkout = Robolectric.buildActivity(NithraBookStore_Check_out.class).setup().get();
        // Checkout loads its data asynchronously, so the order button is tapped only once it is on
        // screen.
        waitFor(() -> checkout.findViewById(R.id.order_but).isShown());
        click(checkout, R.id.order_but);
        // Confirms the order in the dialog that the order button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes_btn).performClick();
        NithraBookStore_OnlinePaymentActivity pay = next(checkout, NithraBookStore_OnlinePaymentActivity.class);
        waitFor(() -> pay.findViewById(R.id.btn_ok).isShown());
        // 280 plus 40 online shipping gives 320, shown both in the amount line and on the pay
        // button.
        assertEquals("₹ 320", text(pay, R.id.intimate_text));
        assertEquals("PAY ₹ 320", text(pay, R.id.btn_ok));
        return pay;
    }

    /** Posts a form to the url as the page's WebView would and returns the page. */
    private static String submit(String url, String form) throws Exception {
        JSONObject fields = new JSONObject();
        // Splits a form-encoded body into name=value pairs; the limit of 2 keeps any '=' inside a
        // value, so a=b=c gives a -> "b=c". Every pair must contain '='.
        for (String kv : form.split("&")) {
            String[] p = kv.split("=", 2);
            // URLDecoder turns '+' into a space and %xx sequences into UTF-8 characters before the
            // field goes into the JSON handed to makeServiceCall.
            fields.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
        }
        return new NithraBookStore_HttpHandlerClass().makeServiceCall(url, fields);
    }

    /** Calls the page's Android.showToast as the page's script does. */
    private static void bridge(NithraBookStore_Payment_Webview web, String target) throws Exception {
        // Robolectric's WebView shadow keeps each object added with addJavascriptInterface under
        // its name, here "Android".
        Object android = shadowOf((WebView) web.findViewById(R.id.loadwebview)).getJavascriptInterface("Android");
        Method m = android.getClass().getMethod("showToast", String.class);
        // getMethod finds only public methods, but invoke still fails if the declaring class is
        // not public; setAccessible lifts that check.
        m.setAccessible(true);
        m.invoke(android, target);
    }
}
