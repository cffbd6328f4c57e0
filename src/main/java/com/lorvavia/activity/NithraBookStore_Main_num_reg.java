/*
 * Collects a mobile number, asks the server to log it in and hands the user on to the OTP screen.
 * The click listener checks the network, an empty field and mobileNumberValidation before calling
 * checkNumber. checkNumber shows a progress dialog, posts action=login with the number on a worker
 * thread, and signals a Handler when the call ends. The handler checks the response on the UI
 * thread, saves status, OTP and number to preferences, and starts the OTP activity with the
 * number, the incoming action and book_id, and the server's user_id. A one-element array carries
 * the response from the worker thread to the handler.
 */
package com.lorvavia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.lorvavia.R;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NithraBookStore_Main_num_reg extends AppCompatActivity {

    TextInputEditText num_txt;
    TextView log_butt;
    /**
     * Copied from the launching intent when present and forwarded unchanged to the OTP screen;
     * otherwise they stay empty strings.
     */
    String action = "", book_id = "";

    NithraBookStore_PrefValue sharedPreference;

    String TAG = "dragon_test";

    /**
     * Prefixes that show, in the shared dragon_test log, which stage of checkNumber wrote a
     * message.
     */
    String logExceptionMsg = "Main_num_reg Exception : ";
    String logThreadResMsg = "Main_num_reg Thread Response : ";
    String logHandlerResMsg = "Main_num_reg Handler Response : ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_mobile_number_register_lay);

        sharedPreference = new NithraBookStore_PrefValue();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("action") != null) {
                action = extras.getString("action");
            }
            if (extras.getString("book_id") != null) {
                book_id = extras.getString("book_id");
            }
        }

        num_txt = findViewById(R.id.num_txt);
        log_butt = findViewById(R.id.log_butt);

        num_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s, trims it, and hides the keyboard only at exactly
                // 10 characters; shorter or longer input leaves the keyboard open.
                if (num_txt.getText().toString().trim().length() == 10) {
                    NithraBookStore_Utils.hideKeyboardFrom(NithraBookStore_Main_num_reg.this, num_txt);
                }
            }
        });

        log_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NithraBookStore_Utils.hideKeyboardFrom(NithraBookStore_Main_num_reg.this, v);
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_num_reg.this)) {
                    if (num_txt.getText().toString().trim().isEmpty()) {
                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_num_reg.this, "Enter your mobile number");
                    } else {
                        // The untrimmed text goes to validation and to the server, while the empty
                        // check above uses the trimmed text.
                        if (NithraBookStore_Utils.mobileNumberValidation(num_txt.getText().toString())) {
                            checkNumber(num_txt.getText().toString());
                        } else {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_num_reg.this, "Invalid mobile number");
                        }
                    }
                } else {

                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_num_reg.this, NithraBookStore_SupportStrings.noInternet);

                }
            }
        });
    }

    public void checkNumber(final String mobile_number) {

        NithraBookStore_Utils.mProgress(NithraBookStore_Main_num_reg.this, NithraBookStore_SupportStrings.loadPlease, false).show();

        // An array so the anonymous Thread can write the response and the Handler can read it. It
        // stays empty if the call throws, and holds null if makeServiceCall returns null.
        final String[] result = {""};

        // Bound to the looper of the calling thread. checkNumber is called from a click listener,
        // so that is the main looper, and runOnUiThread below runs the Runnable at once.
        @SuppressLint("HandlerLeak") Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {

                Runnable run = new Runnable() {
                    @Override
                    public void run() {

                        if (result[0] != null) {

                            try {

                                // An empty JSON array or the serverFailed marker counts as a
                                // failed lookup; a second network check decides whether the toast
                                // blames the server or the connection.
                                if (result[0].contains("[]") || result[0].contains(NithraBookStore_SupportStrings.serverFailed)) {

                                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_num_reg.this)) {

                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_num_reg.this, NithraBookStore_SupportStrings.serverNotRes);

                                    } else {

                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_num_reg.this, NithraBookStore_SupportStrings.noInternet);

                                    }
                                } else {

                                    // Only the first object is read, and it must carry status, otp
                                    // and user_id. If getString throws, the JSONException path
                                    // only logs and the user stays on this screen.
                                    JSONArray jArr = new JSONArray(result[0]);

                                    JSONObject jsonObject = jArr.getJSONObject(0);

                                    sharedPreference.putString(NithraBookStore_Main_num_reg.this, "books_reg_status", jsonObject.getString("status"));
                                    sharedPreference.putString(NithraBookStore_Main_num_reg.this, "books_reg_otp", jsonObject.getString("otp"));
                                    // Stores the field's text as it is when the response arrives,
                                    // whereas the mobile_no extra uses the mobile_number argument
                                    // captured when the request started.
                                    sharedPreference.putString(NithraBookStore_Main_num_reg.this, "books_mobile_num", "" + num_txt.getText().toString());

                                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_num_reg.this, NithraBookStore_SupportStrings.otpSentToMobile);

                                    Intent intent = new Intent(NithraBookStore_Main_num_reg.this, NithraBookStore_Main_otp.class);
                                    intent.putExtra("mobile_no", mobile_number);
                                    intent.putExtra("action", action);
                                    intent.putExtra("book_id", book_id);
                                    intent.putExtra("user_id", jsonObject.getString("user_id"));

                                    // Finishing removes this screen from the back stack, so
                                    // pressing back on the OTP screen does not return here.
                                    finish();

                                    startActivity(intent);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== checkNumber ===" + e);
                            }
                        } else {

                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_num_reg.this)) {

                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_num_reg.this, NithraBookStore_SupportStrings.serverNotRes);

                            } else {

                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_num_reg.this, NithraBookStore_SupportStrings.noInternet);

                            }
                        }
                        // Runs after every branch, a JSON failure included, so the dialog opened
                        // at the start of checkNumber is closed once per response.
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                };
                runOnUiThread(run);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {

                try {

                    NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
                    final JSONObject params = new JSONObject();

                    try {

                        params.put("action", "login");
                        params.put("mobilenumber", mobile_number);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Blocking network call, kept on the worker thread because Android forbids
                    // network I/O on the main thread.
                    result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, params);

                    // The response carries the OTP, so only its arrival is logged
                    System.out.println(TAG + " " + logThreadResMsg + (result[0] != null ? "received" : "null"));
                    Log.i(TAG, logThreadResMsg + "=== checkNumber ===" + (result[0] != null ? "received" : "null"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== checkNumber ===" + e.getMessage());
                }
                // Sent after the try block, so the handler fires whether the call succeeded, threw
                // or returned null.
                handler.sendEmptyMessage(0);
            }
        };

        // The worker thread starts only when a network is reported; otherwise only the no-internet
        // toast appears.
        if (NithraBookStore_Utils.isNetworkAvailable(this)) {

            thread.start();

        } else {

            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_num_reg.this, NithraBookStore_SupportStrings.noInternet);
        }
    }
}
