/*
 * Shows a UPI payment screen for an order. On start it asks the server, on a background thread,
 * for the order ID, amount and response URL, then shows the amount and the payment options. The
 * view tag of the picked option decides what submit does: open a web page URL passed in by the
 * launching intent, or send a UPI pay intent to one app package or through a chooser. The UPI
 * app's reply under request code 1000 becomes a form-encoded success or failure body, which a web
 * view activity posts to the response URL. The submit button appears only after the server data
 * loads, so the order fields are always set before a payment starts.
 */
package com.lorvavia.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.lorvavia.R;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one payment option is highlighted at a time. The server reply fills order_id, RES_URL and
 * discount_amount, which later feed both the UPI intent and the posted result.
 */
public class NithraBookStore_OnlinePaymentActivity extends AppCompatActivity {
    LinearLayout gpay, phone_pay, other_pay, net_pay, card_pay;
    ImageView cardpay_img, gpay_img, ppay_img, othpay_img, netpay_img;
    TextView submit_button, intimate_text;
    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
    /**
     * These are one-element final arrays, so the click listener lambdas can read and replace the
     * current and previous selection. selected_view stays set after a click, and the submit button
     * reads its tag.
     */
    final View[] pre_selected_view = {null};
    final View[] selected_view = {null};
    final ImageView[] pre_selected_img = {null};
    final ImageView[] selected_img = {null};
    /**
     * upi_process sets order_id, RES_URL and discount_amount from the server reply.
     * onActivityResult builds postdetails. title is sent as the UPI note parameter.
     */
    String details = "", postdetails = "", product_id = "", title = "", filename1 = "", discount_amount = "", order_id = "", RES_URL = "";
    /**
     * This URL comes from the "paytm_url" intent extra. It is opened in the web view when the
     * picked option's tag is "other_payment". It stays empty if the intent has no extras, and
     * becomes null if the extras exist but lack that key.
     */
    String paytm_url = "";
    ImageView imgLoading, empty_imgg;
    LinearLayout main_lay;
    RelativeLayout empty_lay;
    TextView empty_txttt;
    CardView empty_card;
    TextView empty_card_txt;
    AnimationDrawable frameAnimation;
    ImageView g_pay_logo, phonepe_logo;
    TextView g_pay_title, phonepe_title;
    String TAG = "dragon_test", logExceptionMsg = "OnlinePaymentActivity Exception : ", logThreadResMsg = "OnlinePaymentActivity Thread Response : ", logHandlerResMsg = "OnlinePaymentActivity Handler Response : ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_online_payment);
        gpay = findViewById(R.id.g_pay);
        phone_pay = findViewById(R.id.p_pay);
        other_pay = findViewById(R.id.other_pay);
        net_pay = findViewById(R.id.net_pay);
        card_pay = findViewById(R.id.card_pay);
        gpay_img = findViewById(R.id.select_gpay_img);
        ppay_img = findViewById(R.id.select_ppay_img);
        othpay_img = findViewById(R.id.select_othpay_img);
        netpay_img = findViewById(R.id.select_netpay_img);
        cardpay_img = findViewById(R.id.select_cardpay_img);
        intimate_text = findViewById(R.id.intimate_text);
        submit_button = findViewById(R.id.btn_ok);
        main_lay = findViewById(R.id.main_lay);
        empty_lay = findViewById(R.id.empty_lay);
        empty_imgg = findViewById(R.id.empty_imgg);
        empty_txttt = findViewById(R.id.empty_txttt);
        empty_card = findViewById(R.id.empty_card);
        empty_card_txt = findViewById(R.id.empty_card_txt);
        imgLoading = findViewById(R.id.img_loading);
        // The img_loading drawable must be an AnimationDrawable, or this cast throws. upi_process
        // and the error screens start and stop this animation.
        frameAnimation = (AnimationDrawable) imgLoading.getDrawable();
        g_pay_logo = findViewById(R.id.g_pay_logo);
        phonepe_logo = findViewById(R.id.phonepe_logo);
        g_pay_title = findViewById(R.id.g_pay_title);
        phonepe_title = findViewById(R.id.phonepe_title);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            paytm_url = bundle.getString("paytm_url");
        }
        // Each app-specific option is hidden when its package is not installed, so the user can
        // only pick apps that can take the pay intent. When it is installed, the row shows that
        // app's own icon and label.
        if (!NithraBookStore_Utils.appInstalledOrNot("com.google.android.apps.nbu.paisa.user", this)) {
            gpay.setVisibility(View.GONE);
        } else {
            PackageManager packageManager = this.getPackageManager();
            try {
                g_pay_logo.setImageDrawable(getPackageManager().getApplicationIcon("com.google.android.apps.nbu.paisa.user"));

                String name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo("com.google.android.apps.nbu.paisa.user", PackageManager.GET_META_DATA));
                g_pay_title.setText(name);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (!NithraBookStore_Utils.appInstalledOrNot("com.phonepe.app", this)) {
            phone_pay.setVisibility(View.GONE);
        } else {
            PackageManager packageManager = this.getPackageManager();
            try {
                phonepe_logo.setImageDrawable(getPackageManager().getApplicationIcon("com.phonepe.app"));
                String name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo("com.phonepe.app", PackageManager.GET_META_DATA));
                phonepe_title.setText(name);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The error screen's card is labelled "Go Back" by networkNotFound and serverNotFound, and
        // it closes this activity.
        empty_card.setOnClickListener((View view) -> {
            finish();
        });
        // All five option listeners share the same steps. Each one restores the deselected
        // background and check on the previously chosen row, records the tapped row and its check
        // image as the new previous pair, then marks them selected. Tapping the same row twice
        // first deselects it and then selects it again, so it stays selected.
        gpay.setOnClickListener(view -> {
            selected_view[0] = view;
            if (pre_selected_view[0] != null) {
                pre_selected_view[0].setBackground(getResources().getDrawable(R.drawable.nithra_book_store_deselect_payment));
                pre_selected_view[0] = selected_view[0];
            } else {
                pre_selected_view[0] = selected_view[0];
            }
            selected_img[0] = gpay_img;
            if (pre_selected_img[0] != null) {
                pre_selected_img[0].setImageResource(R.drawable.nithra_book_store_deselect_check);
                pre_selected_img[0] = selected_img[0];
            } else {
                pre_selected_img[0] = selected_img[0];
            }

            // This runs after the previous row is reset, which matters when the previous row is
            // the one just tapped: it ends up selected, not deselected.
            selected_view[0].setBackground(getResources().getDrawable(R.drawable.nithra_book_store_select_payment));
            selected_img[0].setImageResource(R.drawable.nithra_book_store_select_check);


        });
        phone_pay.setOnClickListener(view -> {
            selected_view[0] = view;
            if (pre_selected_view[0] != null) {
                pre_selected_view[0].setBackground(getResources().getDrawable(R.drawable.nithra_book_store_deselect_payment));
                pre_selected_view[0] = selected_view[0];
            } else {
                pre_selected_view[0] = selected_view[0];
            }
            selected_img[0] = ppay_img;
            if (pre_selected_img[0] != null) {
                pre_selected_img[0].setImageResource(R.drawable.nithra_book_store_deselect_check);
                pre_selected_img[0] = selected_img[0];
            } else {
                pre_selected_img[0] = selected_img[0];
            }

            selected_view[0].setBackground(getResources().getDrawable(R.drawable.nithra_book_store_select_payment));
            selected_img[0].setImageResource(R.drawable.nithra_book_store_select_check);

        });
        other_pay.setOnClickListener(view -> {
            selected_view[0] = view;
            if (pre_selected_view[0] != null) {
                pre_selected_view[0].setBackground(getResources().getDrawable(R.drawable.nithra_book_store_deselect_payment));
                pre_selected_view[0] = selected_view[0];
            } else {
                pre_selected_view[0] = selected_view[0];
            }
            selected_img[0] = othpay_img;
            if (pre_selected_img[0] != null) {
                pre_selected_img[0].setImageResource(R.drawable.nithra_book_store_deselect_check);
                pre_selected_img[0] = selected_img[0];
            } else {
                pre_selected_img[0] = selected_img[0];
            }

            selected_view[0].setBackground(getResources().getDrawable(R.drawable.nithra_book_store_select_payment));
            selected_img[0].setImageResource(R.drawable.nithra_book_store_select_check);


        });
        net_pay.setOnClickListener(view -> {
            selected_view[0] = view;
            if (pre_selected_view[0] != null) {
                pre_selected_view[0].setBackground(getResources().getDrawable(R.drawable.nithra_book_store_deselect_payment));
                pre_selected_view[0] = selected_view[0];
            } else {
                pre_selected_view[0] = selected_view[0];
            }
            selected_img[0] = netpay_img;
            if (pre_selected_img[0] != null) {
                pre_selected_img[0].setImageResource(R.drawable.nithra_book_store_deselect_check);
                pre_selected_img[0] = selected_img[0];
            } else {
                pre_selected_img[0] = selected_img[0];
            }

            selected_view[0].setBackground(getResources().getDrawable(R.drawable.nithra_book_store_select_payment));
            selected_img[0].setImageResource(R.drawable.nithra_book_store_select_check);


        });
        card_pay.setOnClickListener(view -> {
            selected_view[0] = view;
            if (pre_selected_view[0] != null) {
                pre_selected_view[0].setBackground(getResources().getDrawable(R.drawable.nithra_book_store_deselect_payment));
                pre_selected_view[0] = selected_view[0];
            } else {
                pre_selected_view[0] = selected_view[0];
            }
            selected_img[0] = cardpay_img;
            if (pre_selected_img[0] != null) {
                pre_selected_img[0].setImageResource(R.drawable.nithra_book_store_deselect_check);
                pre_selected_img[0] = selected_img[0];
            } else {
                pre_selected_img[0] = selected_img[0];
            }

            selected_view[0].setBackground(getResources().getDrawable(R.drawable.nithra_book_store_select_payment));
            selected_img[0].setImageResource(R.drawable.nithra_book_store_select_check);
        });
        // A payment starts only when an option is selected and the network is up. Otherwise a
        // toast explains why nothing happens.
        submit_button.setOnClickListener(view -> {
            if (selected_view[0] != null) {
                // The "other_payment" tag skips UPI and opens paytm_url in the web view. Any other
                // tag is passed to Amount_pay_fun_old, which treats "other_upi" as the chooser
                // case and anything else as a target package name.
                if (selected_view[0].getTag().toString().equals("other_payment")) {

                    if (NithraBookStore_Utils.isNetworkAvailable(this)) {
                        Intent i = new Intent(this, NithraBookStore_Payment_Webview.class).putExtra("url", paytm_url);
                        startActivity(i);
                    } else {
                        NithraBookStore_Utils.toast_normal(this, NithraBookStore_SupportStrings.noInternet);
                    }
                } else {
                    if (NithraBookStore_Utils.isNetworkAvailable(this)) {
                        Amount_pay_fun_old(selected_view[0].getTag().toString() + "");
                    } else {
                        NithraBookStore_Utils.toast_normal(this, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            } else {
                Toast.makeText(this, "Please select Any One Payment Method", Toast.LENGTH_SHORT).show();
            }
        });
        // Without a network the loading request is never sent, and the no-network screen is shown
        // at once.
        if (NithraBookStore_Utils.isNetworkAvailable(this)) {
            upi_process();
        } else {
            networkNotFound(true);
        }
    }

    /**
     * The main layout and submit button stay hidden while loading. They become visible only when
     * the server reply parses, so a failed load leaves the user with the error screen alone.
     */
    public void upi_process() {
        main_lay.setVisibility(View.GONE);
        submit_button.setVisibility(View.GONE);
        imgLoading.setVisibility(View.VISIBLE);
        frameAnimation.start();
        empty_lay.setVisibility(View.GONE);


        // A one-element array lets the worker thread hand its response to the handler's runnable.
        // If the call throws, it keeps its initial empty string, which fails the "status" check
        // below and shows the server error screen.
        final String[] result = {""};
        // The handler is bound to the calling thread's looper. That is the main thread when this
        // is called from onCreate. On a thread without a looper, requireNonNull throws.
        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message message) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        if (result[0] != null) {
                            // The reply counts as valid only if it contains the text "status". It
                            // must then parse as a JSON array whose first object has ORDER_ID,
                            // responceurl and pay. A missing key throws JSONException and leads to
                            // the server error screen.
                            if (result[0].contains("status")) {
                                try {
                                    JSONArray jsonArray = new JSONArray(result[0]);
                                    JSONObject js = jsonArray.getJSONObject(0);
                                    order_id = js.getString("ORDER_ID");
                                    RES_URL = js.getString("responceurl");
                                    discount_amount = js.getString("pay");

                                    // discount_amount is shown exactly as the server sent it. A
                                    // reply with pay "120.00" shows "₹ 120.00" and a button
                                    // reading "PAY ₹ 120.00".
                                    intimate_text.setText("₹ " + discount_amount);
                                    submit_button.setText("PAY ₹ " + discount_amount);

                                    main_lay.setVisibility(View.VISIBLE);
                                    submit_button.setVisibility(View.VISIBLE);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, logHandlerResMsg + "=== upi_process ===" + e);
                                    serverNotFound(true);
                                }
                            } else {
                                serverNotFound(true);
                            }
                        } else {
                            serverNotFound(true);
                        }
                        // The spinner is stopped on every path here, whether or not the reply
                        // parsed.
                        imgLoading.setVisibility(View.GONE);
                        frameAnimation.stop();
                    }
                };

                runOnUiThread(runnable);//UI Thread Work Here
            }
        };

        // The network call runs off the main thread. The handler message is sent after the try
        // block, so the UI step runs even when the request throws.
        new Thread() {
            @Override
            public void run() {
                try {
                    System.out.println("feedback_update_thread starts");
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The request carries an empty "upi_pay" marker, the stored user ID, the
                        // stored delivery address value and the device Android ID. Each value is
                        // prefixed with "" so a null preference is sent as the text "null".
                        jsonObject.put("upi_pay", "");
                        jsonObject.put("uid", "" + sharedPreference.getString(NithraBookStore_OnlinePaymentActivity.this, "books_user_id"));
                        jsonObject.put("uaid", "" + sharedPreference.getString(NithraBookStore_OnlinePaymentActivity.this, "delivery_address"));
                        jsonObject.put("aid", "" + NithraBookStore_Utils.getAndroidId(NithraBookStore_OnlinePaymentActivity.this));
                        System.out.println("data=====" + sharedPreference.getString(NithraBookStore_OnlinePaymentActivity.this, "books_user_id"));
                        System.out.println("data=====" + sharedPreference.getString(NithraBookStore_OnlinePaymentActivity.this, "delivery_address"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reply is a raw string that the handler parses later on the UI thread.
                    result[0] = (sh.makeServiceCall(NithraBookStore_Utils.paymentLink, jsonObject));
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "=== upi_process ===" + result[0]);


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== upi_process ===" + e.getMessage());
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * pac is the selected view's tag. It is either "other_upi" or an app package name that the
     * intent is pinned to.
     */
    public void Amount_pay_fun_old(String pac) {
        System.out.println("pac name : " + pac);
        // Uri.Builder percent-encodes each query value. The transaction reference is the server
        // order ID and the amount is discount_amount as received, so the UPI app sees the same
        // amount that the button showed.
        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", "payee@examplebank")
                .appendQueryParameter("pn", "Example Store")
                .appendQueryParameter("tn", title)
                .appendQueryParameter("tr", "" + order_id)
                .appendQueryParameter("am", "" + discount_amount)
                .appendQueryParameter("cu", "INR")
                .build();
        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);
        // "other_upi" lets the user pick any UPI app from a chooser dialog
        if (pac.equals("other_upi")) {
            Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");
            // check if any UPI app takes the pay intent
            if (null != upiPayIntent.resolveActivity(getPackageManager())) {
                // Request code 1000 is the only code that onActivityResult acts on.
                startActivityForResult(chooser, 1000);
            } else {
                Toast.makeText(this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
            }
        } else {
            // setPackage sends the intent straight to that app. If the app cannot handle it,
            // startActivityForResult throws ActivityNotFoundException and the user gets a retry
            // toast.
            try {
                upiPayIntent.setPackage(pac);
                startActivityForResult(upiPayIntent, 1000);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Something went wrong... Please try again...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the UPI app's reply is handled. Request code 1002 from the web view and any reply
        // without data are ignored.
        if (requestCode == 1000) {
            if (data != null) {
                String paymentStatus = data.getStringExtra("Status");
                String transactionID = data.getStringExtra("txnId");
                String orderID = data.getStringExtra("txnRef");
                String paymentID = data.getStringExtra("responseCode");

                System.out.println("dddd onActivityResult paymentStatus--" + paymentStatus);
                System.out.println("dddd onActivityResult transactionID--" + transactionID);
                System.out.println("dddd onActivityResult orderID--" + orderID);
                System.out.println("dddd onActivityResult paymentID--" + paymentID);

                // With no Status extra the method returns, and nothing is posted to the server.
                if (paymentStatus == null) {
                    return;
                }

                // The success check ignores case. The failure check accepts any case of "FAILURE"
                // or exactly "Failed". Any other status, such as a pending one, posts nothing.
                if (paymentStatus.toUpperCase().equals("SUCCESS")) {
                    try {
                        // Each value is URL-encoded for a form body. For example, order_id "A1",
                        // txnId "T 9" and amount "120.00" give
                        // ORDERID=A1&TXNID=T+9&TXNAMOUNT=120.00&PAYMENTMODE=UPI&CURRENCY=INR&STATUS=TXN_SUCCESS&RESPMSG=Txn+Success.
                        postdetails = "ORDERID=" + URLEncoder.encode(order_id + "", "UTF-8")
                                + "&TXNID=" + URLEncoder.encode(transactionID == null ? "" : transactionID, "UTF-8")
                                + "&TXNAMOUNT=" + URLEncoder.encode(discount_amount, "UTF-8")
                                + "&PAYMENTMODE=" + URLEncoder.encode("UPI", "UTF-8")
                                + "&CURRENCY=" + URLEncoder.encode("INR", "UTF-8")
                                + "&STATUS=" + URLEncoder.encode("TXN_SUCCESS", "UTF-8")
                                + "&RESPMSG=" + URLEncoder.encode("Txn Success", "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("almighty", "success");
                    }
                    // The body is posted to the response URL that the server sent in upi_process,
                    // so the server learns the outcome.
                    payment_web(postdetails, RES_URL);

                } else if (paymentStatus.toUpperCase().equals("FAILURE") || paymentStatus.equals("Failed")) {
                    // A missing transaction ID is replaced with an empty string so that
                    // URLEncoder.encode gets a non-null value.
                    if (transactionID == null) {
                        transactionID = "";
                    } else {
                        transactionID = transactionID + "";
                    }
                    try {
                        // This is the same body as the success case, but with STATUS=TXN_FAILURE
                        // and RESPMSG "Txn Failure".
                        postdetails = "ORDERID=" + URLEncoder.encode(order_id + "", "UTF-8")
                                + "&TXNID=" + URLEncoder.encode(transactionID, "UTF-8")
                                + "&TXNAMOUNT=" + URLEncoder.encode(discount_amount, "UTF-8")
                                + "&PAYMENTMODE=" + URLEncoder.encode("UPI", "UTF-8")
                                + "&CURRENCY=" + URLEncoder.encode("INR", "UTF-8")
                                + "&STATUS=" + URLEncoder.encode("TXN_FAILURE", "UTF-8")
                                + "&RESPMSG=" + URLEncoder.encode("Txn Failure", "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("almighty", "failed");
                    }
                    payment_web(postdetails, RES_URL);

                }
            }
        }
    }


    /**
     * The web view gets the URL and the form body as extras. The + "" turns a null argument into
     * the text "null" rather than a null extra.
     */
    public void payment_web(String postdetails, String RES_URL) {
        Intent i = new Intent(this, NithraBookStore_Payment_Webview.class);
        i.putExtra("url", RES_URL + "");
        i.putExtra("post", postdetails + "");
        // onActivityResult only acts on request code 1000, so nothing here handles the web view's
        // result under 1002.
        startActivityForResult(i, 1002);
    }


    /**
     * With flag true, the main content, spinner and submit button are hidden, and the no-internet
     * message, image and "Go Back" card are shown. With flag false, the main layout returns but
     * the submit button's visibility is left unchanged.
     */
    public void networkNotFound(boolean flag) {
        if (flag) {
            main_lay.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            submit_button.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
            empty_card_txt.setText("Go Back");
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
        } else {
            main_lay.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * This works like networkNotFound, but with the server error text and image. With flag false
     * it also shows the submit button again.
     */
    public void serverNotFound(boolean flag) {
        if (flag) {
            main_lay.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            submit_button.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.serverNotRes);
            empty_card_txt.setText("Go Back");
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
        } else {
            main_lay.setVisibility(View.VISIBLE);
            submit_button.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }
}
