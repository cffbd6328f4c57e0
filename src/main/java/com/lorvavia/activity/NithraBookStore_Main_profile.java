/*
 * Shows a profile form, an address form or both, chosen by the call_from extra, fills them from
 * JSON kept in shared preferences, checks them and sends them in one register request. Each server
 * call runs on a new Thread that stores the reply in a one-element array and then signals a
 * Handler, which handles the reply on the UI thread. The state and district pickers share
 * dist_item, which a get_state_district request fills, and click_vall says which of the two
 * address blocks they write to. After a registration from main_otp, uploadToServer sends the
 * favourite book ids saved in the fav_db table, and doAfterLogin then picks the next screen.
 */
package com.lorvavia.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.lorvavia.R;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.pojoclass.NithraBookStore_City_Model;
import com.lorvavia.searchdialog.NithraBookStore_ContactSearchDialogCompat;
import com.lorvavia.searchdialog.core.NithraBookStore_BaseSearchDialogCompat;
import com.lorvavia.searchdialog.core.NithraBookStore_SearchResultListener;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves three entry points. The layouts left visible after onCreate decide which
 * fields submit checks, while register_to_server always sends every field, hidden or not.
 */
public class NithraBookStore_Main_profile extends AppCompatActivity {
    TextInputEditText name_edit,mail_edit,num1_edit,num2_edit;
    ScrollView scroll_veiw;
    TextInputEditText address_edit,state_edit,dist_edit,pin_edit;
    /**
     * Second address block. Its values are sent only when address_edit1 has text, and they are
     * checked only while back_card2 is visible.
     */
    AppCompatEditText address_edit1,state_edit1,dist_edit1,pin_edit1;
    TextView address_title_1,submit_txt;
    CoordinatorLayout profile_photo_lay_1;
    Toolbar app_bar;
    /**
     * The visibility of back_card2 switches the second address on and off: add_address_card
     * reveals it, and submit checks the second block only while it is visible.
     */
    CardView add_address_card,submitt,back_card1,back_card2;
    LinearLayout profile_lay,address_lay,profile_pic_lay;
    ImageView profile_photo_img,profile_edit_img;
    /**
     * State entries from the get_state_district reply, each built from its id, state and district
     * fields. city_list later reads a district JSON array out of each entry's getDid. Every load
     * clears the list before refilling it, so a full load never leaves two copies of a reply.
     */
    ArrayList<NithraBookStore_City_Model> dist_item = new ArrayList<>();
    ArrayList<NithraBookStore_City_Model> city_models = new ArrayList<>();
    /**
     * Preference helper behind every stored key read or written here, such as books_reg_status,
     * books_profile, books_address and books_user_id.
     */
    NithraBookStore_PrefValue sharedPreference;
    Animation fade_in,fade_out;
    /**
     * Tells the open picker which address block to write to: 1 for the first, 2 for the second,
     * and 0 once a choice has been written. Each of the four state and district click listeners
     * sets it before any dialog opens.
     */
    int click_vall = 0;
    /**
     * call_from, action, login_action, book_id and user_id start as "" and keep that value unless
     * the intent extras set them. login_action, book_id and user_id are only read from extras when
     * call_from is "main_otp". isGender starts as "male", or the stored choice when editing the
     * profile, so it is what gets saved if no picture is chosen.
     */
    String call_from = "",action = "",isGender ="male",login_action="",book_id = "",user_id = "",
            TAG = "dragon_test",logExceptionMsg = "Main_profile Exception : ", logThreadResMsg = "Main_profile Thread Response : ",
            logHandlerResMsg = "Main_profile Handler Response : ";

    /**
     * Order matters here. Views are bound before the extras are read, because the call_from switch
     * changes their visibility at once and may start editLoadDist. The stored profile is applied
     * after the switch, so its mobile1 value overwrites the number set from books_mobile_num.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_profile_2);
        sharedPreference = new NithraBookStore_PrefValue();
        // Toolbar
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just above.
        // The home arrow then leads through onOptionsItemSelected to the exit confirmation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Registration");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);

        profile_lay = findViewById(R.id.profile_lay);
        address_lay = findViewById(R.id.address_lay);
        profile_pic_lay = findViewById(R.id.profile_pic_lay);
        profile_photo_lay_1 = findViewById(R.id.profile_photo_lay_1);

        profile_photo_img = findViewById(R.id.profile_photo_img);
        profile_edit_img = findViewById(R.id.profile_edit_img);

        fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fade_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        name_edit = findViewById(R.id.name_edit);
        mail_edit = findViewById(R.id.mail_edit);
        num1_edit = findViewById(R.id.num1_edit);
        num2_edit = findViewById(R.id.num2_edit);
        scroll_veiw = findViewById(R.id.scroll_veiw);
        app_bar = findViewById(R.id.app_bar);
        submit_txt = findViewById(R.id.submit_txt);
        add_address_card = findViewById(R.id.add_address_card);
        submitt = findViewById(R.id.submitt);
        back_card1 = findViewById(R.id.back_card1);
        back_card2 = findViewById(R.id.back_card2);

        address_title_1 = findViewById(R.id.address_title_1);
        address_edit = findViewById(R.id.address_edit);
        state_edit = findViewById(R.id.state_edit);
        dist_edit = findViewById(R.id.dist_edit);
        pin_edit = findViewById(R.id.pin_edit);
        address_edit1 = findViewById(R.id.address_edit1);
        state_edit1 = findViewById(R.id.state_edit1);
        dist_edit1 = findViewById(R.id.dist_edit1);
        pin_edit1 = findViewById(R.id.pin_edit1);

        // The tags carry the server id of each saved address. Starting them as an empty string
        // means a new address is sent with an empty addressid, and it keeps getTag().toString() in
        // register_to_server from meeting a null tag.
        address_edit.setTag("");
        address_edit1.setTag("");

        // Extras are optional. With none, call_from stays empty, the switch below is skipped and
        // the layout's own visibility defaults apply.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            call_from = mBundle.getString("call_from");
            // action is read only in address mode, where edit1, edit2 or any other value (treated
            // as an add) picks the titles and button text.
            if (call_from.equals("address_view")) {
                action = mBundle.getString("action");
            }
            // The null checks keep the empty-string defaults when an extra is absent, so the later
            // isEmpty check on login_action still works.
            if (call_from.equals("main_otp")) {
                if (mBundle.getString("login_action") != null) {
                    login_action = mBundle.getString("login_action");
                }
                if (mBundle.getString("book_id") != null) {
                    book_id = mBundle.getString("book_id");
                }
                if (mBundle.getString("user_id") != null) {
                    user_id = mBundle.getString("user_id");
                }
            }
        }
        if (!call_from.isEmpty()) {
            switch (call_from) {
                case "main_otp":
                    // Registration shows both forms, so submit checks the name and the first
                    // address together.
                    profile_lay.setVisibility(View.VISIBLE);
                    address_lay.setVisibility(View.VISIBLE);
                    getSupportActionBar().setTitle("Registration");
                    submit_txt.setText("Register");
                    break;
                case "address_view":
                    // Address mode hides the profile form, so submit skips the name, email and
                    // mobile checks, yet their filled-in values are still sent.
                    profile_lay.setVisibility(View.GONE);
                    address_lay.setVisibility(View.VISIBLE);
                    if (action.equals("edit1")) {
                        getSupportActionBar().setTitle("Change Address");
                        // editLoadDist fills dist_item in the background without opening a picker.
                        // This lets a tap on the district field of an already filled state find
                        // that state's districts, because city_list only reads dist_item and never
                        // fetches it.
                        editLoadDist();
                        address_title_1.setText("Address 1");
                        submit_txt.setText("Save Address");
                    }else if (action.equals("edit2")) {
                        getSupportActionBar().setTitle("Change Address");
                        editLoadDist();
                        submit_txt.setText("Save Address");
                    } else {
                        getSupportActionBar().setTitle("Add Address");
                        submit_txt.setText("Add");
                    }
                    break;
                // Profile edit hides the address form and shows the picture chooser, whose choice
                // is saved when the user submits.
                case "profile_edit":
                    profile_lay.setVisibility(View.VISIBLE);
                    address_lay.setVisibility(View.GONE);
                    getSupportActionBar().setTitle("Edit Profile");

                    profile_pic_lay.setVisibility(View.VISIBLE);
                    // The stored image value is a gender word. male picks the male image. Any
                    // other non-empty value picks the female image and sets isGender to match. An
                    // empty value leaves the layout's image and isGender stays male.
                    if (!sharedPreference.getString(NithraBookStore_Main_profile.this,"book_profile_image").isEmpty()) {
                        if (sharedPreference.getString(NithraBookStore_Main_profile.this,"book_profile_image").equals("male")) {
                            profile_photo_img.setImageResource(R.drawable.nithra_book_store_male_profile_image);
                        } else {
                            profile_photo_img.setImageResource(R.drawable.nithra_book_store_female_profile_image);
                            isGender = "female";
                        }
                    }
                    submit_txt.setText("Submit");
                    break;
            }
        }

        // Starting value for new users. It is overwritten by mobile1 from the stored profile when
        // registration is already complete.
        num1_edit.setText(""+sharedPreference.getString(NithraBookStore_Main_profile.this,"books_mobile_num"));


        // Lets the multi-line address field scroll its own text inside scroll_veiw. While it has
        // focus, it asks the parent not to intercept touches, and on ACTION_SCROLL it hands
        // control back and consumes the event. Returning false for other actions lets the EditText
        // still handle taps and cursor moves.
        address_edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean status = false;
                if (address_edit.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            status = true;
                            break;
                        default:
                            status = false;
                            break;
                    }
                }
                return status;
            }
        });
        // Same scroll handling for the second address field.
        address_edit1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean status = false;
                if (address_edit1.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            status = true;
                            break;
                        default:
                            status = false;
                            break;
                    }
                }
                return status;
            }
        });


        pin_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rejects the text only when it is a single 0. Typing 0 into an empty field clears
                // it and shows a toast, while typing 5 then 0 gives 50, which passes. The setText
                // call runs this watcher again with empty text, which fails the check, so it does
                // not loop.
                if ((pin_edit.getText().toString().trim().length() == 1) && (pin_edit.getText().toString().equals("0"))) {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"First digit should not be Zero");
                    pin_edit.setText("");
                }
            }
        });

        pin_edit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same single-zero check for the second address pincode.
                if ((pin_edit1.getText().toString().trim().length() == 1) && (pin_edit1.getText().toString().equals("0"))) {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"First digit should not be Zero");
                    pin_edit1.setText("");
                }
            }
        });


        add_address_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revealing back_card2 also turns on the second-address checks at submit.
                add_address_card.setVisibility(View.GONE);
                back_card2.setVisibility(View.VISIBLE);
            }
        });

        // The fields are filled only after a completed registration, when books_profile and
        // books_address hold the JSON arrays that register_to_server stored from the server reply.
        if (sharedPreference.getString(NithraBookStore_Main_profile.this,"books_reg_status").equals("Registration complete")) {
            try {
                JSONArray jsonArray = new JSONArray(sharedPreference.getString(NithraBookStore_Main_profile.this,"books_profile"));
                if (jsonArray.length() > 0) {
                    // Only the first profile object is used. A missing key throws JSONException,
                    // which is caught below, so the fields after that key stay as they were.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    name_edit.setText(""+jsonObject.getString("firstname"));
                    mail_edit.setText(""+jsonObject.getString("email"));
                    num1_edit.setText(""+jsonObject.getString("mobile1"));
                    num2_edit.setText(""+jsonObject.getString("mobile2"));
                }
            } catch (JSONException e) {
                System.out.println("EXJSONException==="+e);
                Log.i(TAG, logHandlerResMsg + e);
            }

            try {
                JSONArray jsonArray = new JSONArray(sharedPreference.getString(NithraBookStore_Main_profile.this,"books_address"));
                if (jsonArray.length() > 0) {
                    // Index 0 fills the first block and index 1 the second, and any further
                    // entries are ignored. Each block's tag gets the address id, so a resubmit
                    // sends that id back as addressid. Having a second address hides
                    // add_address_card.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (i == 0) {
                            address_edit.setText(""+jsonObject.getString("addressline1"));
                            address_edit.setTag(""+jsonObject.getString("id"));
                            state_edit.setText(""+jsonObject.getString("state"));
                            dist_edit.setText(""+jsonObject.getString("district"));
                            pin_edit.setText(""+jsonObject.getString("pincode"));
                        }
                        if (i == 1) {
                            address_edit1.setText(""+jsonObject.getString("addressline1"));
                            address_edit1.setTag(""+jsonObject.getString("id"));
                            state_edit1.setText(""+jsonObject.getString("state"));
                            dist_edit1.setText(""+jsonObject.getString("district"));
                            pin_edit1.setText(""+jsonObject.getString("pincode"));
                            add_address_card.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (JSONException e) {
                System.out.println("EXJSONException==="+e);
                Log.i(TAG, logHandlerResMsg + e);
            }

            // edit1 shows only back_card1, so submit skips the second-address checks. Any other
            // action, including edit2 and add, hides back_card1 and shows back_card2, which turns
            // those checks on. This block runs only for completed registrations, so a first
            // registration keeps the layout defaults.
            if (action.equals("edit1")) {
                back_card1.setVisibility(View.VISIBLE);
                back_card2.setVisibility(View.GONE);
            } else {
                back_card1.setVisibility(View.GONE);
                back_card2.setVisibility(View.VISIBLE);
            }
        }

        profile_edit_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser changes only the image and isGender in memory, and the choice is
                // written to preferences on submit. Taps outside the dialog do not close it.
                final Dialog profile_photo_change_dia = new Dialog(NithraBookStore_Main_profile.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
                profile_photo_change_dia.setContentView(R.layout.nithra_book_store_profile_photo_change_dia_lay);
                profile_photo_change_dia.setCanceledOnTouchOutside(false);

                LinearLayout male_profile = profile_photo_change_dia.findViewById(R.id.male_profile);
                LinearLayout female_profile = profile_photo_change_dia.findViewById(R.id.female_profile);

                male_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        profile_photo_img.setImageResource(R.drawable.nithra_book_store_male_profile_image);
                        isGender = "male";
                        profile_photo_change_dia.dismiss();
                    }
                });
                female_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        profile_photo_img.setImageResource(R.drawable.nithra_book_store_female_profile_image);
                        isGender = "female";
                        profile_photo_change_dia.dismiss();
                    }
                });
                profile_photo_change_dia.show();
            }
        });

        submitt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, and the first failure shows a toast and returns:
                // network, then the profile fields if profile_lay is visible, then the first
                // address and, if back_card2 is visible, the second, then the picture.
                // register_to_server is called only when all of them pass.
                if (!NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,NithraBookStore_SupportStrings.noInternet);
                } else {
                    if (profile_lay.getVisibility() == View.VISIBLE) {
                        // The name is required. The second mobile number and the email are
                        // optional but are checked when non-blank. num1_edit has no check here.
                        if (name_edit.getText().toString().trim().length() == 0) {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Enter Name");
                            return;
                        } else
                        if ((num2_edit.getText().toString().trim().length() != 0) && (!NithraBookStore_Utils.mobileNumberValidation(num2_edit.getText().toString()))) {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Enter valid Mobile Number");
                            return;
                        } else
                        if ((mail_edit.getText().toString().trim().length() != 0) && (!NithraBookStore_Utils.emailValidation(mail_edit.getText().toString().trim()))) {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Enter valid Email Id");
                            return;
                        }
                    }

                    if (address_lay.getVisibility() == View.VISIBLE) {
                        if (address_edit.getText().toString().trim().length() == 0) {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Enter Address");
                            return;
                        } else
                        if (state_edit.getText().toString().trim().length() == 0) {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Select State");
                            return;
                        } else
                        if (dist_edit.getText().toString().trim().length() == 0) {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Select District");
                            return;
                        } else
                        if (pin_edit.getText().toString().trim().length() == 0) {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Enter Pincode");
                            return;
                        } else
                        if (pin_edit.getText().toString().trim().length() < 6) {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Enter valid Pincode");
                            return;
                        }

                        if (back_card2.getVisibility() == View.VISIBLE) {
                            if (address_edit1.getText().toString().trim().length() == 0) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Enter Address");
                                return;
                            } else
                            if (state_edit1.getText().toString().trim().length() == 0) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Select State");
                                return;
                            } else
                            if (dist_edit1.getText().toString().trim().length() == 0) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Select District");
                                return;
                            } else
                            if (pin_edit1.getText().toString().trim().length() == 0) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Enter Pincode");
                                return;
                            } else
                            if (pin_edit1.getText().toString().trim().length() < 6) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Enter valid Pincode");
                                return;
                            }
                        }
                    }

                    if (profile_pic_lay.getVisibility() == View.VISIBLE) {
                        // A hidden profile_photo_lay_1 counts as no picture. Otherwise isGender is
                        // saved before the request is sent, so it stays stored even if the
                        // registration then fails.
                        if (profile_photo_lay_1.getVisibility() == View.GONE) {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Select Profile Photo");
                            return;
                        }
                        sharedPreference.putString(NithraBookStore_Main_profile.this, "book_profile_image", isGender);
                    }
                    register_to_server();
                }
            }
        });

        state_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click_vall of 1 sends the picker result to the first address. The state list
                // is fetched when dist_item or city_models is empty; otherwise the stored list is
                // shown.
                click_vall = 1;
                if (!NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,NithraBookStore_SupportStrings.noInternet);
                } else {
                    if ((dist_item.size() != 0) && (city_models.size() != 0)) {
                        dist_list();
                    } else {
                        dist_load();
                    }
                }
            }
        });

        dist_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_vall = 1;
                // A district needs a state first, because city_list looks up districts by the
                // state text.
                if (state_edit.getText().toString().trim().length() != 0) {
                    city_list();
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Select State");
                }
            }
        });

        state_edit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first state field, but click_vall 2 sends the result to state_edit1.
                click_vall = 2;
                if (!NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,NithraBookStore_SupportStrings.noInternet);
                } else {
                    if ((dist_item.size() != 0) && (city_models.size() != 0)) {
                        dist_list();
                    } else {
                        dist_load();
                    }
                }
            }
        });

        dist_edit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_vall = 2;
                if (state_edit1.getText().toString().trim().length() != 0) {
                    city_list();
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Select State");
                }
            }
        });
    }

    // District picker for the selected state
    public void city_list() {
        // Reads the state field that click_vall points to, finds the dist_item entries whose
        // getTitle equals that text, and parses each one's getDid as a JSON array of objects with
        // id, district and state. For example, a matched entry holding two such objects lists two
        // districts. With no match or an array that cannot be parsed, items stays empty and no
        // dialog opens.
        ArrayList<NithraBookStore_City_Model> items = new ArrayList<>();
        String s = "";

        if (click_vall == 1) {
            s = state_edit.getText().toString();
        } else if (click_vall == 2) {
            s = state_edit1.getText().toString();
        }

        for (int i = 0; i < dist_item.size(); i++) {
            // Every matching entry is merged, so a state title that appears twice would list its
            // districts twice.
            if (dist_item.get(i).getTitle().equals(""+s)) {
                try {
                    JSONArray j = new JSONArray(dist_item.get(i).getDid());
                    System.out.println("Update==="+dist_item.get(i).getDid());
                    for (int ii = 0; ii < j.length(); ii = ii + 1) {
                        JSONObject city_object = j.getJSONObject(ii);
                        // The argument order here is id, district, state, while dist_load uses id,
                        // state, district. onSelected writes each item's getTitle into a district
                        // field.
                        NithraBookStore_City_Model City = new NithraBookStore_City_Model(city_object.getString("id"), city_object.getString("district"),city_object.getString("state"));
                        items.add(City);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, logHandlerResMsg + "=== city_list ===" + e);
                }
            }
        }
        if (!items.isEmpty()) {
            new NithraBookStore_ContactSearchDialogCompat<>(NithraBookStore_Main_profile.this, "Select District ", "Search District", null, items,
                    new NithraBookStore_SearchResultListener<NithraBookStore_City_Model>() {
                        @Override
                        public void onSelected(NithraBookStore_BaseSearchDialogCompat dialog,
                                               NithraBookStore_City_Model city_models, int position) {
                            // The result goes to the block recorded in click_vall, which is reset
                            // to 0 once the field is written.
                            if (click_vall == 1) {
                                click_vall = 0;
                                dist_edit.setText("" + city_models.getTitle());
                            } else if (click_vall == 2) {
                                click_vall = 0;
                                dist_edit1.setText("" + city_models.getTitle());
                            }
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Shows the state picker over dist_item directly. Choosing a state clears that block's
     * district, because a district picked for the old state would no longer match the lookup in
     * city_list.
     */
    public void dist_list() {
        new NithraBookStore_ContactSearchDialogCompat<>(NithraBookStore_Main_profile.this, "Select State ", "Search State", null, dist_item,
                new NithraBookStore_SearchResultListener<NithraBookStore_City_Model>() {
                    @Override
                    public void onSelected(NithraBookStore_BaseSearchDialogCompat dialog,
                                           NithraBookStore_City_Model dists, int position) {
                        if (click_vall == 1) {
                            click_vall = 0;
                            state_edit.setText("" + dists.getTitle());
                            dist_edit.setText("");
                        } else if (click_vall == 2) {
                            click_vall = 0;
                            state_edit1.setText("" + dists.getTitle());
                            dist_edit1.setText("");
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    @SuppressLint("HandlerLeak")
    public void dist_load() {
        // The progress dialog is shown before the network check below, so the offline branch has
        // to dismiss it again.
        NithraBookStore_Utils.mProgress(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.loadPlease, false).show();
        // A one-element array lets the worker thread and the handler's inner classes share the
        // reply without a field, because captured locals must be effectively final.
        final String[] result = {""};
        Handler mHandler;
        // The handler is created on the calling thread's looper, which is the main looper when a
        // click calls this. handleMessage therefore already runs there, and runOnUiThread runs the
        // runnable at once.
        mHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message mesg) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // A reply counts as a failure when it contains the serverFailed
                                // text or the substring [] anywhere, so an empty list also shows
                                // serverNotRes. The toast then depends on whether the network is
                                // up at that moment.
                                if ((result[0].contains(NithraBookStore_SupportStrings.serverFailed)) || (result[0].contains("[]"))) {
                                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
                                    }
                                } else {
                                    dist_item.clear();
                                    // A reply that cannot be parsed, including an empty string,
                                    // throws into the catch below. dist_item then keeps only the
                                    // entries added before the error.
                                    JSONArray jsonArray = new JSONArray(result[0]);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject ic = jsonArray.getJSONObject(j);
                                        NithraBookStore_City_Model City = new NithraBookStore_City_Model(ic.getString("id"), ic.getString("state"),ic.getString("district"));
                                        dist_item.add(City);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== dist_load ===" + e);
                            }
                        } else {
                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
                            }
                        }
                        // This runs on every reply path, so the dialog shown at the start always
                        // closes. The picker then opens only if at least one state was loaded.
                        NithraBookStore_Utils.mProgress.dismiss();
                        if (dist_item.size() != 0) {
                            dist_list();
                        }
                    }
                };
                (NithraBookStore_Main_profile.this).runOnUiThread(myRunnable);
            }
        };
        // The thread does only the network call. All changes to views and lists happen in the
        // handler's runnable on the UI thread.
        Thread t = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass shl = new NithraBookStore_HttpHandlerClass();
                    // Making a request to url and getting response
                    JSONObject sendPost = new JSONObject();
                    try {
                        // The only request field. The reply is parsed as a JSON array of objects
                        // with id, state and district keys.
                        sendPost.put("action", "get_state_district");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // makeServiceCall runs on this worker thread. Its reply, which may be null, is
                    // left for the handler to judge.
                    result[0] = shl.makeServiceCall(NithraBookStore_Utils.data, sendPost);
                    Log.i(TAG, logThreadResMsg + "=== dist_load ===" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== dist_load ===" + e.getMessage());
                }
                // The message is sent even after an exception. result[0] then stays empty, new
                // JSONArray fails inside the handler's catch, and the progress dialog is still
                // dismissed.
                mHandler.sendEmptyMessage(0);
            }
        };
        // Offline, the thread is built but never started, so no message reaches the handler and
        // the dialog is closed here instead.
        if (!NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
            NithraBookStore_Utils.mProgress.dismiss();
            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,NithraBookStore_SupportStrings.noInternet);
        } else {
            t.start();
        }
    }

    @SuppressLint("HandlerLeak")
    public void editLoadDist() {
        final String[] result = {""};
        Handler mHandler;
        mHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message mesg) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                if ((result[0].contains(NithraBookStore_SupportStrings.serverFailed)) || (result[0].contains("[]"))) {
                                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
                                    }
                                } else {
                                    // Clearing first stops a second full load from adding
                                    // duplicates.
                                    dist_item.clear();
                                    JSONArray jsonArray = new JSONArray(result[0]);
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject ic = jsonArray.getJSONObject(j);
                                        NithraBookStore_City_Model City = new NithraBookStore_City_Model(ic.getString("id"), ic.getString("state"),ic.getString("district"));
                                        dist_item.add(City);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== dist_load ===" + e);
                            }
                        } else {
                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
                            }
                        }
                    }
                };
                (NithraBookStore_Main_profile.this).runOnUiThread(myRunnable);
            }
        };
        Thread t = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass shl = new NithraBookStore_HttpHandlerClass();
                    // Making a request to url and getting response
                    JSONObject sendPost = new JSONObject();
                    try {
                        sendPost.put("action", "get_state_district");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = shl.makeServiceCall(NithraBookStore_Utils.data, sendPost);
                    Log.i(TAG, logThreadResMsg + "=== dist_load ===" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== dist_load ===" + e.getMessage());
                }
                mHandler.sendEmptyMessage(0);
            }
        };
        // Offline, dist_item stays empty, so the district field of an already filled state opens
        // nothing until the state picker loads the list.
        if (!NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,NithraBookStore_SupportStrings.noInternet);
        } else {
            t.start();
        }
    }
    // Toolbar Back Button checking
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through the same exit confirmation as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. The default handling is not called, only the yes button
        // finishes the activity, and no just closes the dialog.
        final Dialog exit_dia = new Dialog(NithraBookStore_Main_profile.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        exit_dia.setContentView(R.layout.nithra_book_store_alert_dia_lay);
        exit_dia.setCanceledOnTouchOutside(false);
        TextView dialog_txt = exit_dia.findViewById(R.id.dialog_txt);
        CardView logout_yes_btn = exit_dia.findViewById(R.id.logout_yes_btn);
        CardView logout_no_btn = exit_dia.findViewById(R.id.logout_no_btn);
        dialog_txt.setText("Are you sure want to exit from this page?");

        logout_yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                exit_dia.dismiss();
            }
        });
        logout_no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dia.dismiss();
            }
        });
        exit_dia.show();
    }
    @SuppressLint("HandlerLeak")
    public void register_to_server() {
        // Only the progress text depends on call_from. The request always carries every field,
        // including hidden ones, so profile values filled in from preferences go along with an
        // address-only save.
        if (call_from.equals("profile_edit")) {
            NithraBookStore_Utils.mProgress(NithraBookStore_Main_profile.this,"Submitting...",false).show();
        } else if (call_from.equals("main_otp")) {
            NithraBookStore_Utils.mProgress(NithraBookStore_Main_profile.this,"Please wait...",false).show();
        } else {
            NithraBookStore_Utils.mProgress(NithraBookStore_Main_profile.this, "Saving...", false).show();
        }
        final String[] result = {""};
        Handler mHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message mesg) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // Failure is judged the same way as for the state load: the
                                // serverFailed text or [] anywhere in the reply.
                                if ((result[0].contains("[]")) || (result[0].contains(NithraBookStore_SupportStrings.serverFailed))) {
                                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
                                    }
                                } else {
                                    JSONArray jsonArray = new JSONArray(result[0]);
                                    // The first reply object must hold address and profile
                                    // entries. Their string forms are stored as books_address and
                                    // books_profile, the same keys that onCreate parses as JSON
                                    // arrays on the next visit.
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                                    // Storing this status is what makes later onCreate runs fill
                                    // in the forms.
                                    sharedPreference.putString(NithraBookStore_Main_profile.this, "books_reg_status", "Registration complete");
                                    sharedPreference.putString(NithraBookStore_Main_profile.this, "book_profile_name", "" + name_edit.getText().toString());
                                    sharedPreference.putString(NithraBookStore_Main_profile.this, "books_address", "" + jsonObject.getString("address"));
                                    sharedPreference.putString(NithraBookStore_Main_profile.this, "books_profile", "" + jsonObject.getString("profile"));
                                    // Only a new registration takes user_id from the extras and
                                    // moves on to uploadToServer. The other modes show a toast and
                                    // close.
                                    if (call_from.equals("main_otp")) {
                                        sharedPreference.putString(NithraBookStore_Main_profile.this, "books_user_id", user_id);
                                        // The first stored address becomes delivery_address. With
                                        // an empty array, none is set.
                                        JSONArray jsonArray1 = new JSONArray(sharedPreference.getString(NithraBookStore_Main_profile.this, "books_address"));
                                        if (jsonArray1.length() > 0) {
                                            JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                                            sharedPreference.putString(NithraBookStore_Main_profile.this, "delivery_address",""+jsonObject1.getString("id"));
                                        }
                                        // uploadToServer starts its own request, and the progress
                                        // dialog below is dismissed as soon as this call returns,
                                        // not when the upload ends.
                                        uploadToServer();
                                    } else {
                                        if (call_from.equals("profile_edit")) {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Your profile was submitted successfully");
                                        } else {
                                            // Only an action of add gets the added message. edit1,
                                            // edit2 and any other value get the saved message.
                                            if (action.equals("add")) {
                                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Address added successfully");
                                            } else {
                                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,"Address saved successfully");
                                            }
                                        }
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply without the expected keys ends up here. Nothing further
                                // is stored, the error is only logged, and the activity stays
                                // open.
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== register_to_server ===" + e);
                            }
                        } else {
                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
                            }
                        }
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                };
                (NithraBookStore_Main_profile.this).runOnUiThread(myRunnable);
            }
        };
        Thread t = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass shl = new NithraBookStore_HttpHandlerClass();
                    // Making a request to url and getting response
                    JSONObject sendPost = new JSONObject();
                    try {
                        sendPost.put("action", "register");
                        // A new registration uses user_id from the extras. The other modes use the
                        // id stored in books_user_id.
                        if (call_from.equals("main_otp")) {
                            sendPost.put("user_id", ""+user_id);
                        } else {
                            sendPost.put("user_id", ""+sharedPreference.getString(NithraBookStore_Main_profile.this, "books_user_id"));
                        }
                        sendPost.put("firstname", ""+name_edit.getText().toString().trim());
                        sendPost.put("email", ""+mail_edit.getText().toString().trim());
                        sendPost.put("mobilenumber1", ""+num1_edit.getText().toString().trim());
                        sendPost.put("mobilenumber2", ""+num2_edit.getText().toString().trim());

                        // Indexed keys such as addressid[0] and pincode[1] describe up to two
                        // addresses. The tag holds the saved id, which is empty for a new address.
                        sendPost.put("addressid[0]", ""+address_edit.getTag().toString().trim());
                        sendPost.put("addressline1[0]", ""+address_edit.getText().toString().trim());
                        sendPost.put("state[0]", ""+state_edit.getText().toString().trim());
                        sendPost.put("district[0]", ""+dist_edit.getText().toString().trim());
                        sendPost.put("pincode[0]", ""+pin_edit.getText().toString().trim());

                        // The second address is included only when its line is not blank. Its
                        // other fields are sent as they stand.
                        if (!address_edit1.getText().toString().trim().isEmpty()) {
                            sendPost.put("addressid[1]", ""+address_edit1.getTag().toString().trim());
                            sendPost.put("addressline1[1]", ""+address_edit1.getText().toString().trim());
                            sendPost.put("state[1]", ""+state_edit1.getText().toString().trim());
                            sendPost.put("district[1]", ""+dist_edit1.getText().toString().trim());
                            sendPost.put("pincode[1]", ""+pin_edit1.getText().toString().trim());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = shl.makeServiceCall(NithraBookStore_Utils.data, sendPost);
                    Log.i(TAG, logThreadResMsg + "=== register_to_server ===" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== register_to_server ===" + e.getMessage());
                }
                mHandler.sendEmptyMessage(0);
            }
        };
        if (!NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
            NithraBookStore_Utils.mProgress.dismiss();
            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,NithraBookStore_SupportStrings.noInternet);
        } else {
            t.start();
        }
    }

    @SuppressLint("HandlerLeak")
    public void uploadToServer() {
        // Reads every bookid in fav_table of the private fav_db database and joins them with
        // commas. For example, rows 12, 40 and 7 give ,12,40,7, which becomes 12,40,7 once the
        // leading comma is removed.
        SQLiteDatabase myDb = this.openOrCreateDatabase("fav_db", MODE_PRIVATE, null);
        StringBuilder idlist = new StringBuilder();
        Cursor cursor = myDb.rawQuery("select bookid from fav_table", null);
        // With rows, the ids go out in one bulk_wishlist request, and the database stays open
        // until the reply handler closes it. With no rows, no request is made.
        if (cursor.getCount() != 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                idlist.append(",");
                idlist.append(cursor.getString(cursor.getColumnIndexOrThrow("bookid")));
            }
            // Each id was added after a comma, so only the first character has to go. The length
            // check guards the deleteCharAt call.
            if (idlist.toString().length() > 0)
                idlist.deleteCharAt(0);
            cursor.close();

            final String[] result = {""};
            Handler mHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message mesg) {
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (result[0] != null) {
                                try {
                                    if ((result[0].contains(NithraBookStore_SupportStrings.serverFailed)) || (result[0].contains("[]"))) {
                                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                                        } else {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
                                        }
                                    } else {
                                        JSONArray jsonArray = new JSONArray(result[0]);
                                        JSONObject j = jsonArray.getJSONObject(0);
                                        // Local favourites are deleted only on a success status,
                                        // so a failed upload leaves them in the table.
                                        if (j.getString("status").equals("success")) {
                                            myDb.execSQL("delete from fav_table");
                                        }
                                        // Routing goes ahead whatever the status, as long as the
                                        // reply parsed. A non-empty login_action hands over to
                                        // doAfterLogin; otherwise the main activity starts with
                                        // the back stack cleared.
                                        if (!login_action.isEmpty()) {
                                            doAfterLogin(login_action,book_id);
                                        } else {
                                            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, "Registration Completed");
                                            Intent intent = new Intent(NithraBookStore_Main_profile.this, NithraBookStore_MainBookActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, logHandlerResMsg + "=== uploadToServer ===" + e);
                                    // A parse failure shows serverNotRes and leaves the user here.
                                    // The database is still closed below.
                                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                                }
                            } else {
                                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                                } else {
                                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
                                }
                            }
                            // The connection is closed here, after any delete, which is why it was
                            // not closed when the thread started.
                            myDb.close();
                        }
                    };
                    (NithraBookStore_Main_profile.this).runOnUiThread(myRunnable);
                }
            };
            final StringBuilder finalIdlist = idlist;
            Thread t = new Thread() {
                public void run() {
                    try {
                        NithraBookStore_HttpHandlerClass shl = new NithraBookStore_HttpHandlerClass();
                        // Making a request to url and getting response
                        JSONObject sendPost = new JSONObject();
                        try {
                            sendPost.put("action", "bulk_wishlist");
                            sendPost.put("user_id", user_id);
                            sendPost.put("bookidlist", finalIdlist.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result[0] = shl.makeServiceCall(NithraBookStore_Utils.data, sendPost);
                        System.out.println(TAG + " " + logThreadResMsg + result[0]);
                        Log.i(TAG, logThreadResMsg + "=== uploadToServer ===" + result[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, logExceptionMsg + "=== uploadToServer ===" + e.getMessage());
                    }
                    mHandler.sendEmptyMessage(0);
                }
            };
            // Offline, the table is left as it is, the database is closed and the user stays on
            // this screen.
            if (!NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,NithraBookStore_SupportStrings.noInternet);
                myDb.close();
            } else {
                t.start();
            }
        } else {
            // With no favourites, the cursor and the database close at once. With a network,
            // routing goes ahead as it would after an upload; offline, only a toast is shown.
            cursor.close();
            myDb.close();
            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                if (!login_action.isEmpty()) {
                    doAfterLogin(login_action,book_id);
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, "Registration Completed");
                    Intent intent = new Intent(NithraBookStore_Main_profile.this, NithraBookStore_MainBookActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } else {
                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
            }

        }
    }

    @SuppressLint("HandlerLeak")
    public void addToCart(final String action, final String user_id, final String book_id) {
        final String[] result = {""};
        Handler mHandler;
        mHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message mesg) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                if ((result[0].contains(NithraBookStore_SupportStrings.serverFailed)) || (result[0].contains("[]"))) {
                                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
                                    }
                                } else {
                                    NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, "Registration Completed");
                                    Intent intent = new Intent(NithraBookStore_Main_profile.this, NithraBookStore_MainBookActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();

                                    // This is set after startActivity and finish, which only queue
                                    // their work, so the static value is in place before the next
                                    // activity is created.
                                    NithraBookStore_Utils.isCallFrom = "view_cart";
                                }
                            } catch (Exception e) {
                                // Any exception while handling the reply is only logged, so no
                                // toast appears and the user stays here.
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== addToCart ===" + e);
                            }
                        } else {
                            if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.serverNotRes);
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this, NithraBookStore_SupportStrings.noInternet);
                            }
                        }
                    }
                };
                (NithraBookStore_Main_profile.this).runOnUiThread(myRunnable);
            }
        };
        Thread t = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass shl = new NithraBookStore_HttpHandlerClass();
                    // Making a request to url and getting response
                    JSONObject sendPost = new JSONObject();
                    try {
                        sendPost.put("action",""+action);
                        sendPost.put("user_id",""+user_id);
                        sendPost.put("bookid",""+book_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = shl.makeServiceCall(NithraBookStore_Utils.data, sendPost);
                    Log.i(TAG, logThreadResMsg + "=== addToCart ===" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== addToCart ===" + e.getMessage());
                }
                mHandler.sendEmptyMessage(0);
            }
        };
        // Offline, the thread never starts and the user stays on this screen after the toast.
        if (!NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Main_profile.this)) {
            NithraBookStore_Utils.toast_normal(NithraBookStore_Main_profile.this,NithraBookStore_SupportStrings.noInternet);
        } else {
            t.start();
        }
    }

    /**
     * Routes by login_action after registration. add_to_cart first adds book_id to the cart
     * through addToCart. my_cart, my_orders and my_account restart the main activity with
     * isCallFrom set to view_cart, my_orders or my_account. Any other value does nothing and
     * leaves this screen open.
     */
    public void doAfterLogin(String login_action,String book_id) {
        Intent intent;
        switch (login_action) {
            case "add_to_cart":
                // user_id here is the field read from the extras, because this method's only
                // parameters are login_action and book_id.
                addToCart(login_action, user_id, book_id);
                break;
            case "my_cart":
                intent = new Intent(NithraBookStore_Main_profile.this, NithraBookStore_MainBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                NithraBookStore_Utils.isCallFrom = "view_cart";
                break;
            case "my_orders":
                intent = new Intent(NithraBookStore_Main_profile.this, NithraBookStore_MainBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                NithraBookStore_Utils.isCallFrom = "my_orders";
                break;
            case "my_account":
                intent = new Intent(NithraBookStore_Main_profile.this, NithraBookStore_MainBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                NithraBookStore_Utils.isCallFrom = "my_account";
                break;
        }
    }
}
