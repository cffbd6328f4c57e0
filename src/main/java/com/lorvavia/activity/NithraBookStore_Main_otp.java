/*
 * Runs the one-time-code step of a mobile-number login. It reads the number and any pending action
 * from the launching intent, then checks the typed code against the one stored in preferences
 * under books_reg_otp. Returning users go through a profile fetch, while new users go on to the
 * profile screen. Each network call follows one pattern: a background thread posts a JSON request
 * through NithraBookStore_HttpHandlerClass and stores the reply in a one-slot array, then signals
 * a Handler on the main looper that parses it and updates preferences or the screen. For returning
 * users the calls chain in order: checkOtp, then uploadToServer with any locally saved favourite
 * book ids, then doAfterLogin, which may call addToCart before the main book screen opens. The
 * user_id, action and book_id fields are shared across these steps, and resendOTP overwrites
 * user_id with the id the server returns.
 */
package com.lorvavia.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.lorvavia.R;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen holding the code entry box, a resend control gated by a 90-second countdown, and a submit
 * control; whenever it opens the next screen it also finishes itself.
 */
public class NithraBookStore_Main_otp extends AppCompatActivity {

    TextInputEditText otp_txt;
    TextView resend_txt, submit_txt;
    NithraBookStore_PrefValue sharedPreference;
    /**
     * Seconds shown beside Resend OTP; each timer tick shows the current value and then lowers it
     * by one, and a resend sets it back to 90 before the new timer starts.
     */
    public int counter = 90;
    /**
     * Stays null when the intent carries no mobile_no extra; it is passed unchanged to resendOTP.
     */
    String mobile_no;
    /**
     * Default to empty strings so later isEmpty checks and request fields never see null when an
     * extra is missing; a non-empty action sends the post-login flow to doAfterLogin instead of
     * the plain home screen.
     */
    String action = "", book_id = "", user_id = "";
    /**
     * Log tag and message prefixes shared by every request method; each log line adds a method
     * marker such as === resendOTP === after the prefix.
     */
    String TAG = "dragon_test";
    String logExceptionMsg = "Main_otp Exception : ";
    String logThreadResMsg = "Main_otp Thread Response : ";
    String logHandlerResMsg = "Main_otp Handler Response : ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_otp_lay);

        sharedPreference = new NithraBookStore_PrefValue();

        // With no bundle every field keeps its default; the three optional strings are copied only
        // when present, so an absent key cannot replace the empty default with null.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mobile_no = extras.getString("mobile_no");
            if (extras.getString("action") != null) {
                action = extras.getString("action");
            }
            if (extras.getString("book_id") != null) {
                book_id = extras.getString("book_id");
            }
            if (extras.getString("user_id") != null) {
                user_id = extras.getString("user_id");
            }
        }

        otp_txt = findViewById(R.id.otp_txt);
        resend_txt = findViewById(R.id.resend_txt);
        submit_txt = findViewById(R.id.submit_txt);

        // Watches the code box only to close the soft keyboard; it never submits.
        otp_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the trimmed length is checked here, while submit compares the raw text
                // against the stored code.
                if (otp_txt.getText().toString().trim().length() == 4) {
                    NithraBookStore_Utils.hideKeyboardFrom(NithraBookStore_Main_otp.this, otp_txt);
                }
            }
        });

        // Resend stays disabled until the first countdown ends; the timer runs 90000 ms with a
        // tick every 1000 ms.
        resend_txt.setEnabled(false);
        resend_txt.setClickable(false);
        // The first tick fires at once, so the label starts at Resend OTP : 90 and drops by one
        // each second.
        new CountDownTimer(90000, 1000) {
            @SuppressLint({"UseCompatLoadingForDrawables", "UseCompatLoadingForColorStateLists"})
            public void onTick(long millisUntilFinished) {

                resend_txt.setTextColor(getResources().getColor(R.color.nithra_book_store_resend_txt_color));
                resend_txt.setText("Resend OTP : " + counter);
                counter--;
            }

            // On finish the label reads exactly Resend OTP, which is the text the click handler
            // tests for before it will resend.
            @SuppressLint("UseCompatLoadingForDrawables")
            public void onFinish() {
                resend_txt.setTextColor(getResources().getColor(R.color.nithra_book_store_colorPrimaryDark));
                resend_txt.setText("Resend OTP");
                resend_txt.setEnabled(true);
                resend_txt.setClickable(true);
            }
        }.start();

        // Acts only when the network is up and the label equals Resend OTP, so a tap during a
        // countdown, while the label still carries the seconds, does nothing.
        resend_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                    if (resend_txt.getText().toString().equals("Resend OTP")) {
                        // Clears any typed code, since resendOTP replaces the stored code that
                        // submit compares against.
                        otp_txt.setText("");

                        resend_txt.setEnabled(false);
                        resend_txt.setClickable(false);

                        // The request runs on its own thread, so the counter reset and new timer
                        // below start without waiting for the reply.
                        resendOTP(mobile_no);

                        counter = 90;

                        // Same timing as the first timer; because counter was just set to 90, the
                        // label again starts from 90.
                        new CountDownTimer(90000, 1000) {
                            @SuppressLint({"UseCompatLoadingForDrawables", "UseCompatLoadingForColorStateLists"})
                            public void onTick(long millisUntilFinished) {

                                resend_txt.setTextColor(getResources().getColor(R.color.nithra_book_store_resend_txt_color));
                                resend_txt.setText("Resend OTP : " + counter);
                                counter--;
                            }

                            public void onFinish() {
                                resend_txt.setTextColor(getResources().getColor(R.color.nithra_book_store_colorPrimary));
                                resend_txt.setText("Resend OTP");
                                resend_txt.setEnabled(true);
                                resend_txt.setClickable(true);
                            }
                        }.start();
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        // Validates in order: network, non-empty input, length equal to the stored code, then
        // exact equality; the first check that fails shows its toast and stops.
        submit_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NithraBookStore_Utils.hideKeyboardFrom(NithraBookStore_Main_otp.this, view);

                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                    if (!otp_txt.getText().toString().isEmpty()) {
                        // Length is compared first: a stored four-character code and three typed
                        // characters give the enterCorrectOtp toast without comparing content.
                        // While a resend is pending, the stored value is the placeholder check, so
                        // a typed code fails here.
                        if (otp_txt.getText().toString().length() == sharedPreference.getString(NithraBookStore_Main_otp.this, "books_reg_otp").length()) {
                            if (otp_txt.getText().toString().equals(sharedPreference.getString(NithraBookStore_Main_otp.this, "books_reg_otp"))) {
                                // books_reg_status holds the status from the last login reply. A
                                // status containing olduser needs its profile fetched. Any other
                                // status goes to the profile form, with the pending action, book
                                // id and user id passed on.
                                if (sharedPreference.getString(NithraBookStore_Main_otp.this, "books_reg_status").contains("olduser")) {
                                    checkOtp(user_id);
                                } else {
                                    Intent intent = new Intent(NithraBookStore_Main_otp.this, NithraBookStore_Main_profile.class);
                                    intent.putExtra("call_from", "main_otp");
                                    intent.putExtra("login_action", action);
                                    intent.putExtra("book_id", book_id);
                                    intent.putExtra("user_id", user_id);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.enterCorrectOtp);
                            }
                        } else {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.enterCorrectOtp);
                        }
                    } else {
                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.enterOtp);
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });
    }

    /**
     * Requests a new code with the same login request, keyed by mobile number. On success it
     * stores the returned status, code and number in preferences and takes user_id from the reply.
     */
    public void resendOTP(String mobile_number) {
        // Placeholder written before the request so the previous code stops matching while a new
        // one is on its way; if the request fails, the placeholder remains.
        sharedPreference.putString(NithraBookStore_Main_otp.this, "books_reg_otp", "check");
        // Single-slot array so the anonymous thread and handler can share the reply through an
        // effectively final reference; if the call throws, the slot keeps its initial empty
        // string.
        String[] result = {""};
        // Built on the calling thread's looper, the main one here, so handleMessage runs there and
        // runOnUiThread then runs the parsing at once on that same thread.
        @SuppressLint("HandlerLeak") Handler handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                Runnable myRunnable = new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Every request here handles replies the same way. Null, a reply
                        // containing the serverFailed text, or one containing [] anywhere, even
                        // inside a nested array, each end in a toast chosen by current
                        // connectivity: serverNotRes when online, noInternet when not. Only other
                        // replies are parsed, using the first element of the top-level array.
                        if (result[0] != null) {
                            try {
                                if (!(result[0].contains(NithraBookStore_SupportStrings.serverFailed))) {
                                    if (!(result[0].contains("[]"))) {
                                        JSONArray json = new JSONArray(result[0]);
                                        JSONObject jsonObj = json.getJSONObject(0);

                                        sharedPreference.putString(NithraBookStore_Main_otp.this, "books_reg_status", jsonObj.getString("status"));
                                        sharedPreference.putString(NithraBookStore_Main_otp.this, "books_reg_otp", jsonObj.getString("otp"));
                                        sharedPreference.putString(NithraBookStore_Main_otp.this, "books_mobile_num", mobile_number + "");

                                        // Overwrites the field that submit later passes to
                                        // checkOtp, so a returning user is looked up by the id
                                        // from the latest reply.
                                        user_id = jsonObj.getString("user_id");

                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, "OTP has been resend");
                                    } else {
                                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                                        } else {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                                        }
                                    }
                                } else {
                                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== resendOTP ===" + e);
                            }
                        } else {
                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                            }
                        }
                    }
                };
                runOnUiThread(myRunnable);
            }
        };

        // Builds and sends the request off the main thread; the handler is signalled after the try
        // block whether the call succeeded or threw.
        Thread thread = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
                    JSONObject json_ob = new JSONObject();
                    try {
                        json_ob.put("action", "login");
                        json_ob.put("mobilenumber", mobile_number);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, json_ob);

                    // The response carries the OTP, so it is not written to the log
                    System.out.println(TAG + " " + logThreadResMsg);
                    Log.i(TAG, logThreadResMsg + "=== resendOTP ===");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== resendOTP ===" + e.getMessage());
                }
                handler.sendEmptyMessage(0);
            }
        };
        // Connectivity is checked again here. When offline the thread never starts and the handler
        // is never signalled, so the stored code stays as the placeholder.
        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
            thread.start();
        } else {
            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
        }
    }

    /**
     * Replaces the default back behaviour with a confirmation dialog; super is not called, so back
     * leaves this screen only through Yes.
     */
    public void onBackPressed() {
        final Dialog exit_dia = new Dialog(NithraBookStore_Main_otp.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        exit_dia.setContentView(R.layout.nithra_book_store_alert_dia_lay);
        // A touch outside the dialog does not close it, so the user has to pick Yes or No.
        exit_dia.setCanceledOnTouchOutside(false);

        TextView view = exit_dia.findViewById(R.id.dialog_txt);

        CardView logoutYesBtn = exit_dia.findViewById(R.id.logout_yes_btn);
        CardView logoutNoBtn = exit_dia.findViewById(R.id.logout_no_btn);

        view.setText("Are you sure want to exit from this page ?");

        // Yes finishes the activity and then dismisses the dialog it owns.
        logoutYesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                exit_dia.dismiss();
            }
        });
        logoutNoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exit_dia.dismiss();
            }
        });
        exit_dia.show();
    }

    /**
     * For a returning user, fetches the profile by id and marks registration complete. It caches
     * the profile, address list, display name and first delivery address in preferences, then
     * hands on to uploadToServer.
     */
    public void checkOtp(final String user_id) {
        // Shows the shared progress dialog held in NithraBookStore_Utils.mProgress; it is
        // dismissed when the reply has been handled, or at once in the offline branch.
        NithraBookStore_Utils.mProgress(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.verify, false).show();
        String[] result = {""};
        @SuppressLint("HandlerLeak") Handler handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                Runnable myRunnable = new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                if (!(result[0].contains(NithraBookStore_SupportStrings.serverFailed))) {
                                    if (!(result[0].contains("[]"))) {
                                        JSONArray json = new JSONArray(result[0]);
                                        JSONObject jsonObj = json.getJSONObject(0);

                                        // Replaces the olduser status, so submit no longer routes
                                        // this account through the profile fetch.
                                        sharedPreference.putString(NithraBookStore_Main_otp.this, "books_reg_status", "Registration complete");
                                        // profile and address are read with getString, which
                                        // yields each array's JSON text, so both are stored as
                                        // strings and parsed again where needed.
                                        sharedPreference.putString(NithraBookStore_Main_otp.this, "books_profile", jsonObj.getString("profile"));
                                        sharedPreference.putString(NithraBookStore_Main_otp.this, "books_address", jsonObj.getString("address"));
                                        sharedPreference.putString(NithraBookStore_Main_otp.this, "books_user_id", user_id);

                                        // The display name comes from the first profile entry. An
                                        // empty profile array throws JSONException, which is
                                        // logged and stops before the wishlist step, after status,
                                        // profile, address and user id are already stored.
                                        JSONArray userResArray = jsonObj.getJSONArray("profile");
                                        JSONObject userObj = userResArray.getJSONObject(0);
                                        sharedPreference.putString(NithraBookStore_Main_otp.this, "book_profile_name", userObj.getString("firstname"));

                                        // Parses the address list back from preferences rather
                                        // than from jsonObj; with no addresses, delivery_address
                                        // keeps whatever value it had.
                                        JSONArray addArray = new JSONArray(sharedPreference.getString(NithraBookStore_Main_otp.this, "books_address"));
                                        if (addArray.length() > 0) {
                                            JSONObject obj = addArray.getJSONObject(0);
                                            sharedPreference.putString(NithraBookStore_Main_otp.this, "delivery_address", obj.getString("id") + "");
                                        }

                                        // Runs only after every preference above is written, and
                                        // before the progress dialog is dismissed below.
                                        uploadToServer();
                                    } else {
                                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                                        } else {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                                        }
                                    }
                                } else {
                                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== checkNumber ===" + e);
                            }
                        } else {
                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                            }
                        }
                        // Reached on every handled outcome, including a caught JSONException,
                        // because the catch sits inside this runnable.
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                };
                runOnUiThread(myRunnable);
            }
        };

        Thread thread = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
                    JSONObject json_ob = new JSONObject();
                    try {
                        json_ob.put("action", "get_profile");
                        // This parameter shadows the user_id field; submit passes the field's
                        // current value.
                        json_ob.put("user_id", user_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, json_ob);

                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "=== checkNumber ===" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== checkNumber ===" + e.getMessage());
                }
                handler.sendEmptyMessage(0);
            }
        };
        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
            thread.start();
        } else {
            NithraBookStore_Utils.mProgress.dismiss();
            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
        }
    }

    /**
     * Moves favourites saved locally in fav_db to the user's server wishlist, then continues to
     * the post-login destination; with no saved favourites it skips the request.
     */
    public void uploadToServer() {
        SQLiteDatabase myDb = this.openOrCreateDatabase("fav_db", MODE_PRIVATE, null);

        StringBuilder builder = new StringBuilder();
        // Row count decides the path: zero rows close the cursor and database and navigate
        // straight away.
        Cursor cat = myDb.rawQuery("select bookid from fav_table", null);
        if (cat.getCount() != 0) {
            for (int i = 0; i < cat.getCount(); i++) {
                cat.moveToPosition(i);
                // Each id gets a leading comma, and the first comma is removed afterwards; ids 12
                // and 40 give ,12,40 and then 12,40.
                builder.append(",");
                @SuppressLint("Range") String fav_book_id = cat.getString(cat.getColumnIndexOrThrow("bookid"));
                builder.append(fav_book_id);
            }
            // With at least one row the builder always starts with a comma here, so the first
            // character removed is that comma.
            if (builder.toString().length() > 0) {
                builder.deleteCharAt(0);
            }
            // The cursor is closed before the request, but the database stays open for the delete
            // in the handler. It is closed at the end of that runnable or in the offline branch.
            cat.close();

            String[] result = {""};
            @SuppressLint("HandlerLeak") Handler handler = new Handler(Looper.myLooper()) {
                public void handleMessage(Message msg) {
                    Runnable myRunnable = new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            if (result[0] != null) {
                                try {
                                    if (!(result[0].contains(NithraBookStore_SupportStrings.serverFailed))) {
                                        if (!(result[0].contains("[]"))) {
                                            JSONArray jsonArray = new JSONArray(result[0]);
                                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                                            // Local favourites are cleared only on a success
                                            // status. Navigation below happens either way, so rows
                                            // stay in fav_table when the status is anything else.
                                            if (jsonObject.getString("status").equals("success")) {
                                                myDb.execSQL("delete from fav_table");
                                            }
                                            // A pending action from the intent goes to
                                            // doAfterLogin; otherwise the home screen opens with
                                            // CLEAR_TOP and CLEAR_TASK set.
                                            if (!action.isEmpty()) {
                                                doAfterLogin(action, book_id);
                                            } else {
                                                finish();
                                                Intent intent = new Intent(NithraBookStore_Main_otp.this, NithraBookStore_MainBookActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            }
                                        } else {
                                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                                            } else {
                                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                                            }
                                        }
                                    } else {
                                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                                        } else {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, logHandlerResMsg + "=== uploadToServer ===" + e);
                                    // A parse failure here also shows serverNotRes and does not
                                    // navigate, so the user stays on this screen.
                                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                                }
                            } else {
                                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                                } else {
                                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                                }
                            }
                            // Closes the database after every handled outcome, since the delete
                            // above needs it open until now.
                            myDb.close();
                        }
                    };
                    runOnUiThread(myRunnable);
                }
            };
            Thread thread = new Thread() {
                public void run() {
                    try {
                        NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
                        JSONObject json_ob = new JSONObject();
                        try {
                            json_ob.put("action", "bulk_wishlist");
                            json_ob.put("user_id", user_id);
                            // The ids are sent as one comma-separated string, not as a JSON array.
                            json_ob.put("bookidlist", builder.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, json_ob);

                        System.out.println(TAG + " " + logThreadResMsg + result[0]);
                        Log.i(TAG, logThreadResMsg + "=== uploadToServer ===" + result[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, logExceptionMsg + "=== uploadToServer ===" + e.getMessage());
                    }
                    handler.sendEmptyMessage(0);
                }
            };
            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                thread.start();
            } else {
                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                myDb.close();
            }
        } else {
            // No favourites to upload, so the cursor and database are released before navigating.
            cat.close();
            myDb.close();
            // Even without a request, navigation waits on connectivity; when offline the user
            // stays here and sees a toast.
            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                if (!action.isEmpty()) {
                    doAfterLogin(action, book_id);
                } else {
                    finish();
                    Intent intent = new Intent(NithraBookStore_Main_otp.this, NithraBookStore_MainBookActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } else {
                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
            }
        }
    }

    /**
     * Sends the pending cart request, using the action passed in as the request action. It then
     * opens the main book screen and sets NithraBookStore_Utils.isCallFrom to view_cart.
     */
    public void addToCart(String action, String user_id, String book_id) {
        // The progress dialog is dismissed at the end of the handler, or at once when offline.
        NithraBookStore_Utils.mProgress(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.verify, false).show();

        String[] result = {""};
        @SuppressLint("HandlerLeak") Handler handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                Runnable myRunnable = new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                if (!(result[0].contains(NithraBookStore_SupportStrings.serverFailed))) {
                                    // Any reply that is not null, failed or empty counts as
                                    // success; its content is not parsed.
                                    if (!(result[0].contains("[]"))) {

                                        Intent intent = new Intent(NithraBookStore_Main_otp.this, NithraBookStore_MainBookActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();

                                        // isCallFrom is a static field on NithraBookStore_Utils,
                                        // so the value set here remains after this activity
                                        // finishes.
                                        NithraBookStore_Utils.isCallFrom = "view_cart";
                                    } else {
                                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                                        } else {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                                        }
                                    }
                                } else {
                                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                                    }
                                }
                            } catch (Exception e) {
                                // This handler catches Exception rather than only JSONException,
                                // so any failure while navigating is logged and the dialog below
                                // is still dismissed.
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== addToCart ===" + e);
                            }
                        } else {
                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.serverNotRes);
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
                            }
                        }
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                };
                runOnUiThread(myRunnable);
            }
        };

        Thread thread = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
                    JSONObject json_ob = new JSONObject();
                    try {
                        json_ob.put("action", action + "");
                        json_ob.put("user_id", user_id + "");
                        json_ob.put("bookid", book_id + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, json_ob);

                    Log.i(TAG, logThreadResMsg + "=== addToCart ===" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== addToCart ===" + e.getMessage());
                }
                handler.sendEmptyMessage(0);
            }
        };
        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_otp.this)) {
            thread.start();
        } else {
            NithraBookStore_Utils.mProgress.dismiss();
            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_otp.this, NithraBookStore_SupportStrings.noInternet);
        }
    }

    /**
     * Routes the pending action after login. add_to_cart makes a server request first, while
     * my_account, my_cart and my_orders open the main book screen, each with its own isCallFrom
     * value. Any other action matches no case, so nothing happens and this screen stays open.
     */
    public void doAfterLogin(String action, String book_id) {
        switch (action) {
            case "add_to_cart":
                // Passes the user_id field, which resendOTP may have replaced, rather than a
                // parameter.
                addToCart(action, user_id, book_id);
                break;
            case "my_account": {
                Intent intent = new Intent(NithraBookStore_Main_otp.this, NithraBookStore_MainBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

                NithraBookStore_Utils.isCallFrom = "my_account";
                break;
            }
            case "my_cart": {
                Intent intent = new Intent(NithraBookStore_Main_otp.this, NithraBookStore_MainBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

                NithraBookStore_Utils.isCallFrom = "view_cart";
                break;
            }
            case "my_orders": {
                Intent intent = new Intent(NithraBookStore_Main_otp.this, NithraBookStore_MainBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

                NithraBookStore_Utils.isCallFrom = "my_orders";
                break;
            }
        }
    }
}
