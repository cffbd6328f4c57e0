/*
 * Runs a checkout screen that fetches the user's checkout data on a background thread and shows
 * the address, price summary and payment choice. Each loader builds a JSON request, gets the reply
 * from NithraBookStore_HttpHandlerClass into a shared one-element array, and then signals a
 * Handler that posts a runnable to the UI thread to parse it. The reply's profile, address,
 * onlinepayment and cashondelivery blocks are saved to shared preferences, and later methods
 * re-read those saved strings instead of the live reply. The two radio buttons pick which saved
 * price block fills the summary, and whether the order button opens the online payment screen or
 * posts a cash-on-delivery order. The chosen delivery address id is kept in address_id_ and
 * mirrored in the "delivery_address" preference.
 */
package com.lorvavia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.lorvavia.R;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding all view references and checkout state as package-private fields that the click
 * listeners, loaders and dialogs read and write directly.
 */
public class NithraBookStore_Check_out extends AppCompatActivity {
    Toolbar mToolbar;
    TextView title;
    ImageView imgLoading;
    LinearLayout bottom_lay;
    RelativeLayout empty_lay;
    CardView empty_card, main_book_card;
    ImageView empty_imgg, book_img;
    TextView empty_txttt;

    TextView address_txt, change_address_txt;
    Dialog change_address;

    RadioButton radio_online, radio_cod;
    TextView txt_grant, txt_shipping, txt_net_price;

    TextView book_title, discount_am, book_amount;
    AppCompatSpinner book_qty;
    TextView order_but;

    /**
     * Taken from the loading image's drawable in onCreate; every loader starts it before a request
     * and stops it when the reply has been handled.
     */
    AnimationDrawable frameAnimation;
    ScrollView list;
    /**
     * Pay link from the saved "onlinepayment" block. chcek_change sets it when online payment is
     * checked and clears it to "" when cash on delivery is checked, so it follows the current
     * radio choice.
     */
    String url_link = "";
    /**
     * Id of the chosen delivery address, sent as "user_address" in the cash-on-delivery request
     * and as "uaid" on the pay link; written by onResume, addressChange and the address dialog's
     * OK button.
     */
    String address_id_ = "";
    /**
     * Parallel arrays filled by getAddress: address[j] is the display text for the entry whose id
     * is address_id[j]. Both stay empty until getAddress finds at least one saved address.
     */
    String[] address = {}, address_id = {};
    /**
     * book_id and spinner_qty are sent as "bookid" and "quantity" by the single-book requests in
     * data_load_1 and qtyLoader.
     */
    String book_id;
    String spinner_qty = "1";
    NithraBookStore_PrefValue sharedPreference;

    /**
     * Tag and message prefixes used only by first_load's log lines.
     */
    String TAG = "dragon_test";
    String logExceptionMsg = "Cart_list Exception : ";
    String logThreadResMsg = "Cart_list Thread Response : ";
    String logHandlerResMsg = "Cart_list Handler Response : ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nithra_book_store_activity_check_out);
        sharedPreference = new NithraBookStore_PrefValue();

        mToolbar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);

        title = findViewById(R.id.title);
        imgLoading = findViewById(R.id.img_loading);
        // The cast requires the layout's img_loading drawable to be an AnimationDrawable; any
        // other drawable throws ClassCastException here, before any listener is set.
        frameAnimation = (AnimationDrawable) imgLoading.getDrawable();
        address_txt = findViewById(R.id.address_txt);
        change_address_txt = findViewById(R.id.change_address_txt);
        radio_online = findViewById(R.id.radio_online);
        radio_cod = findViewById(R.id.radio_cod);
        txt_grant = findViewById(R.id.txt_grant);
        txt_shipping = findViewById(R.id.txt_shipping);
        txt_net_price = findViewById(R.id.txt_net_price);
        order_but = findViewById(R.id.order_but);
        list = findViewById(R.id.list);
        bottom_lay = findViewById(R.id.bottom_lay);
        main_book_card = findViewById(R.id.main_book_card);
        book_img = findViewById(R.id.book_img);
        book_title = findViewById(R.id.book_title);
        discount_am = findViewById(R.id.discount_am);
        book_amount = findViewById(R.id.book_amount);
        book_qty = findViewById(R.id.book_qty);

        title.setText("Place Order");

        empty_lay = findViewById(R.id.empty_lay);
        empty_imgg = findViewById(R.id.empty_imgg);
        empty_txttt = findViewById(R.id.empty_txttt);
        empty_card = findViewById(R.id.empty_card);
        // The empty/error panel doubles as a retry button: with a network it reruns first_load,
        // and without one it shows the no-network panel again.
        empty_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Check_out.this))
                    first_load();
                else
                    networkNotFound(true);
            }
        });


        // chcek_change runs whether or not the network check passed, so the price fields and
        // url_link always follow whichever button is checked after the click.
        radio_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Check_out.this)) {
                    radio_online.setChecked(true);
                    radio_cod.setChecked(false);
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Check_out.this, NithraBookStore_SupportStrings.noInternet);
                }
                chcek_change();
            }
        });

        radio_cod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Check_out.this)) {
                    radio_online.setChecked(false);
                    radio_cod.setChecked(true);
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Check_out.this, NithraBookStore_SupportStrings.noInternet);
                }
                chcek_change();

            }
        });

        // The address screen changes the saved address data; when the user comes back, onResume
        // re-reads it and refreshes address_txt and address_id_.
        change_address_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Check_out.this)) {
                    Intent in = new Intent(NithraBookStore_Check_out.this, NithraBookStore_AddressViewActivity.class);
                    startActivity(in);
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Check_out.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });


        // A new confirmation dialog is built on every tap. Its yes button re-checks the network,
        // because the connection can drop while the dialog is open.
        order_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Check_out.this)) {

                    Dialog confirm_dia = new Dialog(NithraBookStore_Check_out.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
                    confirm_dia.setContentView(R.layout.nithra_book_store_order_conform_dia_lay);
                    confirm_dia.setCanceledOnTouchOutside(false);

                    CardView yes_btn = confirm_dia.findViewById(R.id.logout_yes_btn);
                    ImageView cancel_img = confirm_dia.findViewById(R.id.cancle_img);

                    yes_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Check_out.this)) {
                                // Cash on delivery is tested first. If neither button is checked,
                                // nothing is sent, but the dialog is still dismissed below.
                                if (radio_cod.isChecked()) {
                                    cod_conform();
                                } else if (radio_online.isChecked()) {
                                    // The pay link taken from the "onlinepayment" block gets the
                                    // device id and the chosen address id appended before the
                                    // payment screen opens. url_link itself is left unchanged, so
                                    // each confirm appends them to the plain link once.
                                    Intent intent = new Intent(NithraBookStore_Check_out.this, NithraBookStore_OnlinePaymentActivity.class)
                                            .putExtra("paytm_url", url_link + "&aid=" + NithraBookStore_Utils.getAndroidId(NithraBookStore_Check_out.this) + "&uaid=" + address_id_);
                                    startActivity(intent);
                                }
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Check_out.this, NithraBookStore_SupportStrings.noInternet);
                            }
                            confirm_dia.dismiss();
                        }
                    });
                    cancel_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirm_dia.dismiss();
                        }
                    });

                    confirm_dia.show();

                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Check_out.this, NithraBookStore_SupportStrings.noInternet);
                }

                Log.i("dragon_test", "url_link : " + url_link);
            }
        });


        // Started last, after every view has been looked up, because the reply handler and the
        // error panels use those fields.
        first_load();

    }

    /**
     * Fills the spinner with "1" up to max_qty for the values "1" to "5". Any other max_qty leaves
     * the list empty. The selection index is selected_qty minus one, so "3" selects index 2 ("3").
     * A non-numeric selected_qty throws NumberFormatException.
     */
    public void set_spin_ada(AppCompatSpinner book_qty, String max_qty, String selected_qty) {


        String[] spinnerItems = {};
        if (max_qty.equals("5")) {
            spinnerItems = new String[]{"1", "2", "3", "4", "5"};
        } else if (max_qty.equals("4")) {
            spinnerItems = new String[]{"1", "2", "3", "4"};
        } else if (max_qty.equals("3")) {
            spinnerItems = new String[]{"1", "2", "3"};
        } else if (max_qty.equals("2")) {
            spinnerItems = new String[]{"1", "2"};
        } else if (max_qty.equals("1")) {
            spinnerItems = new String[]{"1"};
        }
        ArrayAdapter<String> adapterPlan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems);
        adapterPlan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        book_qty.setAdapter(adapterPlan);
        book_qty.setSelection(Integer.parseInt(selected_qty) - 1);

    }

    /**
     * Shows up to two saved addresses with a tick mark on the chosen one. It reads address[0]
     * unconditionally, so getAddress must have filled at least one entry before this is called.
     */
    public void changeAddressDialog() {
        change_address = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        change_address.setContentView(R.layout.nithra_book_store_change_address_dia_lay);
        change_address.setCanceledOnTouchOutside(false);
        change_address.setCancelable(false);

        CardView address_1_card = change_address.findViewById(R.id.address_1_card);
        CardView address_2_card = change_address.findViewById(R.id.address_2_card);
        CardView add_address_card = change_address.findViewById(R.id.add_address_card);
        CardView ok_card = change_address.findViewById(R.id.ok_btn);

        TextView address_1 = change_address.findViewById(R.id.address_1);
        ImageView check_address_1 = change_address.findViewById(R.id.check_address_1);

        TextView address_2 = change_address.findViewById(R.id.address_2);
        ImageView check_address_2 = change_address.findViewById(R.id.check_address_2);
        // With two or more entries only the first two are shown, and the add-address card is
        // hidden. The card whose id equals the saved "delivery_address" gets the tick. If neither
        // id matches, the tick visibility comes from the layout.
        if (address.length > 1) {
            address_1.setText(address[0]);
            address_2.setText(address[1]);
            if (address_id[0].equals(sharedPreference.getString(NithraBookStore_Check_out.this, "delivery_address"))) {
                check_address_2.setVisibility(View.GONE);
                check_address_1.setVisibility(View.VISIBLE);
            } else if (address_id[1].equals(sharedPreference.getString(NithraBookStore_Check_out.this, "delivery_address"))) {
                check_address_1.setVisibility(View.GONE);
                check_address_2.setVisibility(View.VISIBLE);
            }

            add_address_card.setVisibility(View.GONE);
            address_2_card.setVisibility(View.VISIBLE);
        } else address_1.setText(address[0]);

        // With two addresses, each card moves the tick onto itself. The two ticks are switched
        // together, so at most one is visible after a tap.
        address_1_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (address.length > 1) {
                    if (check_address_2.getVisibility() == View.VISIBLE) {
                        check_address_2.setVisibility(View.GONE);
                        check_address_1.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        address_2_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (address.length > 1) {
                    if (check_address_1.getVisibility() == View.VISIBLE) {
                        check_address_1.setVisibility(View.GONE);
                        check_address_2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Opens the profile screen with "change_address" set to "check_out", started for a result
        // with request code 1000.
        add_address_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(NithraBookStore_Check_out.this, NithraBookStore_Main_profile.class);
                in.putExtra("change_address", "check_out");
                startActivityForResult(in, 1000);
            }
        });

        // Copies the ticked entry into address_txt, its tag, address_id_ and the saved preference.
        // If neither tick is visible, nothing changes, but the dialog still closes.
        ok_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check_address_1.getVisibility() == View.VISIBLE) {
                    address_txt.setText(address[0] + "");
                    address_txt.setTag(address_id[0] + "");
                    address_id_ = address_id[0] + "";
                    sharedPreference.putString(NithraBookStore_Check_out.this, "delivery_address", address_id_ + "");
                    Log.i("dragon_test", "address[0] : " + address_txt.getText().toString());
                    Log.i("dragon_test", "address_id[0] : " + address_id_);

                } else if (check_address_2.getVisibility() == View.VISIBLE) {
                    address_txt.setText(address[1] + "");
                    address_txt.setTag(address_id[1] + "");
                    address_id_ = address_id[1] + "";
                    sharedPreference.putString(NithraBookStore_Check_out.this, "delivery_address", address_id_ + "");
                    Log.i("dragon_test", "address[1] : " + address_txt.getText().toString());
                    Log.i("dragon_test", "address_id[1] : " + address_id_);
                }
                Log.i("dragon_test", "address txt : " + address_txt.getText().toString());
                Log.i("dragon_test", "address id : " + address_id_);


                change_address.dismiss();
            }
        });

        change_address.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow (android.R.id.home) closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the cash-on-delivery order for address_id_ while a non-cancelable progress dialog is
     * shown. The reply's first object must have "status" equal to "success" for the order to count
     * as placed.
     */
    public void cod_conform() {
        NithraBookStore_Utils.mProgress(NithraBookStore_Check_out.this, "Order in Process...", false);
        NithraBookStore_Utils.mProgress.show();
        // A one-element array lets the worker thread hand its reply to the runnable, since an
        // anonymous class can only capture effectively final locals.
        final String[] result = {""};
        // Bound to the looper of the calling thread, which is the main thread when this is reached
        // from the confirm button, so handleMessage already runs on the UI thread.
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onPostExecute");
                        // A null or unreadable reply places no order; the error toast is shown
                        // and the progress dialog is closed.
                        if (result[0] != null) {
                            try {
                                JSONArray jsonarray = new JSONArray(result[0]);
                                JSONObject c = jsonarray.getJSONObject(0);
                                // On success, the pending-result flag is set to "my_orders" and
                                // the saved cart count is removed. The main book screen is then
                                // started with NEW_TASK and CLEAR_TASK, which replaces the whole
                                // back stack instead of returning here.
                                if (c.getString("status").equals("success")) {
                                    Toast.makeText(NithraBookStore_Check_out.this, "Order successfully placed", Toast.LENGTH_SHORT).show();
                                    NithraBookStore_Utils.isPaymentResult = "my_orders";
                                    sharedPreference.removeString(NithraBookStore_Check_out.this, "global_cart_count");

                                    finish();
                                    Intent intent = new Intent(NithraBookStore_Check_out.this, NithraBookStore_MainBookActivity.class);
                                    intent.putExtra("via_deeplink", false);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                } else
                                    Toast.makeText(NithraBookStore_Check_out.this, "Something went wrong...", Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("EVENT", "response : " + e);
                                Toast.makeText(NithraBookStore_Check_out.this, "Something went wrong...", Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(NithraBookStore_Check_out.this, "Something went wrong...", Toast.LENGTH_SHORT).show();
                        try {
                            NithraBookStore_Utils.mProgress.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                runOnUiThread(myRunnable);
            }
        };


        Thread thread = new Thread() {
            public void run() {
                try {

                    System.out.println("feedback_update_thread starts");

                    // Creating service handler class instance
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();

                    JSONObject jsonparam = new JSONObject();

                    // Making a request to url and getting response
                    try {
                        jsonparam.put("action", "cod_order_confirm");
                        jsonparam.put("user_address", address_id_ + "");
                        jsonparam.put("aid", NithraBookStore_Utils.getAndroidId(NithraBookStore_Check_out.this) + "");
                        jsonparam.put("user_id", sharedPreference.getString(NithraBookStore_Check_out.this, "books_user_id"));
                        // The saved campaign string is split on "&" and then on "=", so
                        // "src=ad&med=sms" becomes {"src":"ad","med":"sms"} under "from_link". A
                        // repeated key keeps its last value. An item with no "=" throws
                        // ArrayIndexOutOfBoundsException, which the outer catch takes, so no
                        // request is sent and result stays "".
                        if (sharedPreference.getString(NithraBookStore_Check_out.this, "books_campaign") != null) {
                            if (!sharedPreference.getString(NithraBookStore_Check_out.this, "books_campaign").isEmpty()) {
                                JSONObject campaign_attributes = new JSONObject();
                                String[] items = sharedPreference.getString(NithraBookStore_Check_out.this, "books_campaign").split("\\&");
                                ArrayList<String[]> appointment_data = new ArrayList<String[]>();
                                for (String item : items) {
                                    String[] key_value = item.split("=");
                                    appointment_data.add(key_value);
                                }
                                for (String[] key_value : appointment_data) {
                                    campaign_attributes.put(key_value[0], key_value[1]);
                                }
                                jsonparam.put("from_link", campaign_attributes);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reply string may be null; the UI-side runnable checks for that before
                    // parsing.
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonparam);
                    System.out.println("feedback_update_thread ends");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after the try/catch, so the handler runs even when building or sending the
                // request threw. That path closes the progress dialog with an error toast, because
                // "" is not valid JSON.
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();


    }


    /**
     * Reloads the full-cart checkout data with the loading animation shown and the content hidden.
     * view_set saves the reply before the list and bottom bar reappear.
     */
    public void data_load() {

        imgLoading.setVisibility(View.VISIBLE);
        frameAnimation.start();

        list.setVisibility(View.GONE);
        bottom_lay.setVisibility(View.GONE);

        final String[] result = {""};
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onPostExecute");

                        view_set(result[0]);

                        try {
                            imgLoading.setVisibility(View.GONE);
                            frameAnimation.stop();

                            list.setVisibility(View.VISIBLE);
                            bottom_lay.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                };
                runOnUiThread(myRunnable);
            }
        };

        Thread thread = new Thread() {
            public void run() {
                try {

                    System.out.println("feedback_update_thread starts");

                    // Creating service handler class instance
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();

                    JSONObject jsonparam = new JSONObject();
                    // Making a request to url and getting response
                    try {
                        jsonparam.put("action", "check_out");
                        jsonparam.put("user_id", sharedPreference.getString(NithraBookStore_Check_out.this, "books_user_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonparam);
                    System.out.println("response : single_view" + result[0]);
                    Log.i("EVENT", "response : single_view" + result[0]);

                    System.out.println("feedback_update_thread ends");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();


    }

    /**
     * Same flow as data_load, but it requests a single book's checkout with book_id and
     * spinner_qty and also reveals the book card.
     */
    public void data_load_1() {

        imgLoading.setVisibility(View.VISIBLE);
        frameAnimation.start();

        list.setVisibility(View.GONE);
        bottom_lay.setVisibility(View.GONE);

        final String[] result = {""};
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onPostExecute");

                        view_set(result[0]);

                        try {
                            imgLoading.setVisibility(View.GONE);
                            frameAnimation.stop();
                            main_book_card.setVisibility(View.VISIBLE);
                            list.setVisibility(View.VISIBLE);
                            bottom_lay.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                };
                runOnUiThread(myRunnable);
            }
        };

        Thread thread = new Thread() {
            public void run() {
                try {

                    System.out.println("feedback_update_thread starts");

                    // Creating service handler class instance
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();

                    JSONObject jsonparam = new JSONObject();
                    // Making a request to url and getting response
                    try {
                        jsonparam.put("action", "check_out_single");
                        jsonparam.put("user_id", sharedPreference.getString(NithraBookStore_Check_out.this, "books_user_id"));
                        jsonparam.put("bookid", book_id);
                        jsonparam.put("quantity", spinner_qty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonparam);
                    System.out.println("response : single_view" + result[0]);
                    Log.i("EVENT", "response : single_view" + result[0]);


                    System.out.println("feedback_update_thread ends");

                } catch (Exception e) {

                }
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();


    }

    /**
     * Re-requests the single-book checkout, for example after a quantity change, behind a progress
     * dialog instead of hiding the content.
     */
    public void qtyLoader() {

        NithraBookStore_Utils.mProgress(NithraBookStore_Check_out.this, "Loading please wait...", false).show();

        final String[] result = {""};
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onPostExecute");

                        view_set(result[0]);
                        Runnable stopLoader = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    NithraBookStore_Utils.mProgress.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // This handler is created inside the UI runnable, so the dismiss runs on
                        // the main thread 600 ms after view_set has updated the prices.
                        Handler h = new Handler(Looper.myLooper());
                        h.postDelayed(stopLoader, 600);

                    }
                };
                runOnUiThread(myRunnable);
            }
        };

        Thread thread = new Thread() {
            public void run() {
                try {

                    System.out.println("feedback_update_thread starts");

                    // Creating service handler class instance
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();

                    JSONObject jsonparam = new JSONObject();
                    // Making a request to url and getting response
                    try {
                        jsonparam.put("action", "check_out_single");
                        jsonparam.put("user_id", sharedPreference.getString(NithraBookStore_Check_out.this, "books_user_id"));
                        jsonparam.put("bookid", book_id);
                        jsonparam.put("quantity", spinner_qty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonparam);
                    System.out.println("response : single_view" + result[0]);
                    Log.i("EVENT", "response : single_view" + result[0]);


                    System.out.println("feedback_update_thread ends");

                } catch (Exception e) {

                }
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();

    }

    /**
     * A null reply changes nothing. Otherwise the four blocks of the first reply object are saved
     * one by one. A missing key stops the saving partway, leaving earlier keys updated and later
     * ones stale, and address_set still runs on what is saved.
     */
    public void view_set(String result) {
        if (result != null) {
            try {
                JSONArray jsonarray = new JSONArray(result);
                JSONObject c = jsonarray.getJSONObject(0);
                sharedPreference.putString(NithraBookStore_Check_out.this, "books_profile", c.getString("profile"));
                sharedPreference.putString(NithraBookStore_Check_out.this, "books_address", c.getString("address"));
                sharedPreference.putString(NithraBookStore_Check_out.this, "onlinepayment", c.getString("onlinepayment"));
                sharedPreference.putString(NithraBookStore_Check_out.this, "cashondelivery", c.getString("cashondelivery"));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("EVENT", "response : " + e);
            }
            address_set(0);
        }
    }

    /**
     * posi is not read. Whatever the saved profile holds, the method ends by checking online
     * payment and calling chcek_change, so each reload resets the payment choice to online and
     * refills the prices from the online block.
     */
    public void address_set(int posi) {
        try {
            JSONArray jsonarray = new JSONArray(sharedPreference.getString(NithraBookStore_Check_out.this, "books_profile"));
            if (jsonarray.length() > 0) {
                jsonarray.getJSONObject(0).getString("firstname");
            }
        } catch (JSONException e) {
            System.out.println("EXJSONException===" + e);
        }


        radio_online.setChecked(true);
        radio_cod.setChecked(false);


        chcek_change();
    }

    /**
     * With exactly one address, index i is used, so only 0 is valid. With more, whichever of the
     * first two ids matches the saved "delivery_address" is applied. If neither matches, the text,
     * tag and address_id_ keep their old values.
     */
    public void addressChange(int i) {
        if (address_id.length == 1) {
            address_txt.setText(address[i] + "");
            address_txt.setTag(address_id[i] + "");
            address_id_ = address_id[i] + "";
            sharedPreference.putString(NithraBookStore_Check_out.this, "delivery_address", address_id_ + "");
        } else {
            if (address_id[0].equals(sharedPreference.getString(NithraBookStore_Check_out.this, "delivery_address"))) {
                address_txt.setText(address[0] + "");
                address_txt.setTag(address_id[0] + "");
                address_id_ = address_id[0] + "";
                sharedPreference.putString(NithraBookStore_Check_out.this, "delivery_address", address_id_ + "");
            } else {
                if (address_id[1].equals(sharedPreference.getString(NithraBookStore_Check_out.this, "delivery_address"))) {
                    address_txt.setText(address[1] + "");
                    address_txt.setTag(address_id[1] + "");
                    address_id_ = address_id[1] + "";
                    sharedPreference.putString(NithraBookStore_Check_out.this, "delivery_address", address_id_ + "");
                }
            }
        }
    }

    /**
     * Fills the three price fields from the saved block for the checked button, prefixed with "₹
     * ". For example, total "450", ship "40" and net_amount "490" show "₹ 450", "₹ 40" and "₹
     * 490". An empty block array leaves the fields and url_link unchanged, and with neither button
     * checked nothing is updated.
     */
    public void chcek_change() {
        if (radio_online.isChecked()) {
            try {
                JSONArray jsonarray = new JSONArray(sharedPreference.getString(NithraBookStore_Check_out.this, "onlinepayment"));
                JSONObject jsonobject;
                if (jsonarray.length() > 0) {
                    jsonobject = jsonarray.getJSONObject(0);
                    txt_grant.setText("₹ " + jsonobject.getString("total"));
                    txt_shipping.setText("₹ " + jsonobject.getString("ship"));
                    txt_net_price.setText("₹ " + jsonobject.getString("net_amount"));
                    url_link = jsonobject.getString("paylink") + "";
                    Log.i("dragon_test", "url_link : " + url_link);

                }
            } catch (JSONException e) {
                System.out.println("EXJSONException===" + e);
            }
        }
        if (radio_cod.isChecked()) {
            try {
                JSONArray jsonarray = new JSONArray(sharedPreference.getString(NithraBookStore_Check_out.this, "cashondelivery"));
                JSONObject jsonobject;
                if (jsonarray.length() > 0) {
                    jsonobject = jsonarray.getJSONObject(0);
                    txt_grant.setText("₹ " + jsonobject.getString("total"));
                    txt_shipping.setText("₹ " + jsonobject.getString("ship"));
                    txt_net_price.setText("₹ " + jsonobject.getString("net_amount"));
                    url_link = "";

                }
            } catch (JSONException e) {
                System.out.println("EXJSONException===" + e);
            }
        }
    }

    /**
     * Rebuilds the address and address_id arrays from the saved "books_address" list. For example,
     * {addressline1:"12 Main St", district:"D", state:"S", pincode:"600001"} becomes "12 Main
     * St,\nD,\nS,\nPinCode - 600001.\n".
     */
    public void getAddress() {

        NithraBookStore_Utils.mProgress(NithraBookStore_Check_out.this, "Loading please wait...", false).show();

        try {
            JSONArray jsonarray = new JSONArray(sharedPreference.getString(NithraBookStore_Check_out.this, "books_address"));
            JSONObject jsonobject;
            String addressline1, pincode, district, state;
            // The arrays are replaced only when the saved list has entries, so an empty list keeps
            // the old arrays. A JSONException partway through leaves the later slots of the new
            // arrays null.
            if (jsonarray.length() > 0) {
                address = new String[jsonarray.length()];
                address_id = new String[jsonarray.length()];
                for (int j = 0; j < jsonarray.length(); j++) {
                    jsonobject = jsonarray.getJSONObject(j);
                    addressline1 = jsonobject.getString("addressline1");
                    district = jsonobject.getString("district");
                    state = jsonobject.getString("state");
                    pincode = jsonobject.getString("pincode");

                    address[j] = addressline1 + ",\n" + district + ",\n" + state + ",\nPinCode - " + pincode + ".\n";
                    address_id[j] = jsonobject.getString("id") + "";

                }
            }
        } catch (JSONException e) {
            System.out.println("EXJSONException===" + e);
        }

        // The progress dialog is shown and dismissed within this same call, since the parsing runs
        // synchronously on the calling thread.
        NithraBookStore_Utils.mProgress.dismiss();
    }

    /**
     * Runs after onCreate and again after returning from the address or profile screens. It shows
     * the saved address whose id matches "delivery_address", using a plain newline format rather
     * than getAddress's comma-and-pincode format.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            JSONArray jsonarray = new JSONArray(sharedPreference.getString(NithraBookStore_Check_out.this, "books_address"));
            JSONObject jsonobject;
            if (jsonarray.length() > 0) {
                jsonobject = jsonarray.getJSONObject(0);
                // When no delivery id is stored, the first address is shown, and its id becomes
                // address_id_ and the stored delivery choice.
                if (sharedPreference.getString(NithraBookStore_Check_out.this, "delivery_address").isEmpty()) {
                    address_txt.setText(jsonobject.getString("addressline1") + "\n" + jsonobject.getString("district") + "\n" + jsonobject.getString("state") + "\n" + jsonobject.getString("pincode"));
                    address_id_ = jsonobject.getString("id");
                    sharedPreference.putString(NithraBookStore_Check_out.this, "delivery_address", address_id_);
                } else {
                    // Only an entry whose id matches updates the text and address_id_. If the
                    // saved id is no longer in the list, both keep their previous values.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonobject = jsonarray.getJSONObject(i);
                        if (jsonobject.getString("id").equals(sharedPreference.getString(NithraBookStore_Check_out.this, "delivery_address"))) {
                            address_txt.setText(jsonobject.getString("addressline1") + "\n" + jsonobject.getString("district") + "\n" + jsonobject.getString("state") + "\n" + jsonobject.getString("pincode"));
                            address_id_ = sharedPreference.getString(NithraBookStore_Check_out.this, "delivery_address");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            System.out.println("EXJSONException===" + e);
        }
    }

    /* On Create functions*/
    public void first_load() {
        imgLoading.setVisibility(View.VISIBLE);
        frameAnimation.start();

        bottom_lay.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        empty_lay.setVisibility(View.GONE);

        final String[] result = {""};
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        if (result[0] != null) {
                            // Both tests are substring checks on the raw reply, so an empty JSON
                            // array appearing anywhere in it, not only as the whole reply, sends
                            // the flow to the error panels.
                            if (!result[0].contains(NithraBookStore_SupportStrings.serverFailed) && !result[0].contains("[]")) {
                                try {
                                    JSONArray jsonarray = new JSONArray(result[0]);
                                    JSONObject c = jsonarray.getJSONObject(0);

                                    sharedPreference.putString(NithraBookStore_Check_out.this, "books_profile", c.getString("profile"));
                                    sharedPreference.putString(NithraBookStore_Check_out.this, "books_address", c.getString("address"));
                                    sharedPreference.putString(NithraBookStore_Check_out.this, "onlinepayment", c.getString("onlinepayment"));
                                    sharedPreference.putString(NithraBookStore_Check_out.this, "cashondelivery", c.getString("cashondelivery"));

                                    address_set(0);

                                    // Content is shown only after the parse succeeds; on a
                                    // JSONException the server-error panel is shown instead.
                                    list.setVisibility(View.VISIBLE);
                                    bottom_lay.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, logHandlerResMsg + "=== first_load ===" + e);
                                    serverNotFound(true);
                                }
                            } else {
                                // A failed reply is reported as a server problem when the network
                                // is up, and as a connection problem otherwise.
                                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Check_out.this)) { // Check Server issue
                                    serverNotFound(true);
                                } else networkNotFound(true);
                            }
                        } else {
                            serverNotFound(true);
                        }

                        // Runs after every branch, so the animation is stopped whether the content
                        // or an error panel ends up visible.
                        imgLoading.setVisibility(View.GONE);
                        frameAnimation.stop();
                    }
                };
                runOnUiThread(myRunnable);
            }
        };

        Thread thread = new Thread() {
            public void run() {
                try {

                    // Creating service handler class instance
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();

                    JSONObject jsonparam = new JSONObject();
                    // Making a request to url and getting response
                    try {
                        jsonparam.put("action", "check_out");
                        jsonparam.put("user_id", sharedPreference.getString(NithraBookStore_Check_out.this, "books_user_id"));

                        if (sharedPreference.getString(NithraBookStore_Check_out.this, "books_campaign") != null) {
                            if (!sharedPreference.getString(NithraBookStore_Check_out.this, "books_campaign").isEmpty()) {
                                JSONObject campaign_attributes = new JSONObject();
                                String[] items = sharedPreference.getString(NithraBookStore_Check_out.this, "books_campaign").split("\\&");
                                ArrayList<String[]> appointment_data = new ArrayList<String[]>();
                                for (String item : items) {
                                    String[] key_value = item.split("=");
                                    appointment_data.add(key_value);
                                }
                                for (String[] key_value : appointment_data) {
                                    campaign_attributes.put(key_value[0], key_value[1]);
                                }
                                jsonparam.put("from_link", campaign_attributes);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonparam);
                    System.out.println(TAG+" "+logThreadResMsg+result[0]);
                    Log.i(TAG, logThreadResMsg + "=== first_load ===" + result[0]);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== first_load ===" + e.getMessage());
                }
                handler.sendEmptyMessage(0);
            }
        };

        // Without a network the thread is never started, so the handler never fires;
        // networkNotFound stops the animation started above.
        if (NithraBookStore_Utils.isNetworkAvailable(this)) thread.start(); // Check Internet
        else networkNotFound(true);
    }

    /**
     * true hides the content and bottom bar and shows the no-connection panel. false shows the
     * list and hides the panel but leaves the bottom bar's visibility unchanged.
     */
    public void networkNotFound(boolean isVisible) {
        if (isVisible) {
            list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            bottom_lay.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
        } else {
            list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Same as networkNotFound but with the server-not-responding text and image; its false branch
     * also leaves the bottom bar untouched.
     */
    public void serverNotFound(boolean isVisible) {
        if (isVisible) {
            list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            bottom_lay.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.serverNotRes);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
        } else {
            list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

}
