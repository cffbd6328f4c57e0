/*
 * Shows the full details of one book and lets the user add it to the cart, buy it, view sample
 * pages or share it. onCreate binds the views, reads the launch extras, wires the click listeners
 * and calls first_load. first_load posts a JSON request on a background thread, then a Handler on
 * the calling looper fills the title, slider, samples, prices, spec rows, HTML description and
 * cart label, or swaps to the empty-state layout. addToCart uses the same thread-plus-Handler
 * pattern. Both write the shared preference "global_cart_count", which refreshCount reads to draw
 * the cart badge.
 */
package com.lorvavia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvavia.R;
import com.lorvavia.adapter.NithraBookStore_ViewSampleImageAdpter;
import com.lorvavia.custom_views.NithraBookStore_RichEditor;
import com.lorvavia.custom_views.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.lorvavia.custom_views.autoimageslider.SliderAnimations;
import com.lorvavia.custom_views.autoimageslider.SliderView;
import com.lorvavia.custom_views.autoimageslider.SliderViewAdapter;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared state between onCreate, first_load, addToCart and the click listeners. The
 * text of add_cart is read back as the in-cart flag, and sameple_images is read by the view-sample
 * dialog after first_load replaces it.
 */
public class NithraBookStore_Books_View extends AppCompatActivity {

    TextView per_txt, pub_txt, page_txt, width_txt, height_txt, thik_txt,
            weight_txt, edition_txt, pub_year_txt, contact_number, author_txt, read_more_text;
    NithraBookStore_RichEditor desss;
    TextView add_cart, buy_now, empty_txttt, discount_am, book_amount, title_txt, cart_count;
    ImageView share_imgg, empty_imgg, imgLoading;
    /**
     * book_id and in_cart stay empty until first_load parses a reply. addToCart and the login
     * intents read book_id through getBook_id, so a tap before a successful load sends an empty
     * id.
     */
    String book_id = "", in_cart = "", book_img_url = "", discount_am_str = "", book_amount_str = "";
    NestedScrollView list;
    LinearLayout per_lay, pub_lay, author_lay, page_lay, width_lay, cart_lay,
            height_lay, thik_lay, weight_lay, edition_lay, pub_year_lay, share_lay, bottom_lay, view_sample_lay;
    CardView view_sample_card;
    Toolbar mToolbar;
    SQLiteDatabase myDb;
    NithraBookStore_PrefValue sharedPreference;
    RelativeLayout empty_lay;
    AnimationDrawable frameAnimation;
    SliderView image_slider;
    /**
     * Holds one element until first_load replaces it with the split "sample_images" value. The
     * view-sample dialog always receives a non-null array, even if it opens before any load.
     */
    String[] sameple_images = {""};
    /**
     * via_deeplink changes what onBackPressed does. hideActions is set when the intent carries any
     * "callFrom" extra; it hides the cart badge and keeps the bottom bar hidden after every load.
     */
    boolean via_deeplink = false, hideActions = false;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Log tag and message prefixes that every log call in this class combines with a method label.
     */
    String TAG = "dragon_test";
    String logExceptionMsg = "Books_View Exception : ";
    String logThreadResMsg = "Books_View Thread Response : ";
    String logHandlerResMsg = "Books_View Handler Response : ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_books_view_2);
        sharedPreference = new NithraBookStore_PrefValue();
        mToolbar = findViewById(R.id.app_bar);
        // Opened in private mode and closed in onDestroy, so it lives exactly as long as this
        // activity instance.
        myDb = openOrCreateDatabase("fav_db", Context.MODE_PRIVATE, null);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was called with the
        // toolbar just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);
        title_txt =  findViewById(R.id.title_txt);
        contact_number = findViewById(R.id.contact_number);
        list =  findViewById(R.id.list);
        bottom_lay = findViewById(R.id.bottom_lay);
        read_more_text = findViewById(R.id.read_more_text);
        view_sample_lay = findViewById(R.id.view_sample_lay);
        view_sample_card = findViewById(R.id.view_sample_card);
        per_lay =  findViewById(R.id.per_lay);
        per_txt =  findViewById(R.id.per_txt);
        pub_lay =  findViewById(R.id.pub_lay);
        author_lay = findViewById(R.id.author_lay);
        page_lay =  findViewById(R.id.page_lay);
        width_lay =  findViewById(R.id.width_lay);
        height_lay =  findViewById(R.id.height_lay);
        thik_lay =  findViewById(R.id.thik_lay);
        weight_lay =  findViewById(R.id.weight_lay);
        edition_lay =  findViewById(R.id.edition_lay);
        pub_year_lay =  findViewById(R.id.pub_year_lay);
        pub_txt =  findViewById(R.id.pub_txt);
        author_txt = findViewById(R.id.author_txt);
        page_txt =  findViewById(R.id.page_txt);
        width_txt =  findViewById(R.id.width_txt);
        height_txt =  findViewById(R.id.height_txt);
        thik_txt =  findViewById(R.id.thik_txt);
        weight_txt =  findViewById(R.id.weight_txt);
        edition_txt =  findViewById(R.id.edition_txt);
        pub_year_txt =  findViewById(R.id.pub_year_txt);
        desss =  findViewById(R.id.desss);
        discount_am =  findViewById(R.id.discount_am);
        book_amount =  findViewById(R.id.book_amount);
        imgLoading =  findViewById(R.id.img_loading);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException. first_load starts it and every result path stops it.
        frameAnimation = (AnimationDrawable) imgLoading.getDrawable();
        // The spec rows start hidden. first_load only ever sets them VISIBLE when the matching
        // field has content and never sets them back to GONE.
        pub_lay.setVisibility(View.GONE);
        author_lay.setVisibility(View.GONE);
        page_lay.setVisibility(View.GONE);
        width_lay.setVisibility(View.GONE);
        height_lay.setVisibility(View.GONE);
        thik_lay.setVisibility(View.GONE);
        weight_lay.setVisibility(View.GONE);
        edition_lay.setVisibility(View.GONE);
        pub_year_lay.setVisibility(View.GONE);
        share_imgg = findViewById(R.id.share_imgg);
        share_lay =  findViewById(R.id.share_lay);
        buy_now =  findViewById(R.id.buy_now);
        add_cart =  findViewById(R.id.add_cart);
        cart_lay =  findViewById(R.id.cart_lay);
        cart_count =  findViewById(R.id.cart_count);
        empty_lay =  findViewById(R.id.empty_lay);
        empty_imgg =  findViewById(R.id.empty_imgg);
        empty_txttt =  findViewById(R.id.empty_txttt);
        image_slider = findViewById(R.id.image_slider);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key leaves via_deeplink false. A present key takes its boolean value.
            if (extras.get("via_deeplink") != null) {
                via_deeplink = extras.getBoolean("via_deeplink");
            }
            // Only the presence of "callFrom" matters, not its value. Any non-null string hides
            // the cart actions.
            if (extras.getString("callFrom") != null) {
                hideActions = true;
                System.out.println(TAG + "hide Alll sdasfasfasf");
            }
        }
        // Only the badge is hidden here. first_load keeps bottom_lay hidden through its own
        // hideActions check.
        if (hideActions) {
            cart_lay.setVisibility(View.GONE);
        }
        //-->add_cart
        add_cart.setOnClickListener(new View.OnClickListener() {
            // Each tap needs a network connection and then a stored "books_reg_status" of
            // "Registration complete". An unregistered user goes to the registration screen with
            // action "add_to_cart" and the current book id as extras, so that screen can carry on
            // with the add.
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Books_View.this)) {
                    if (sharedPreference.getString(NithraBookStore_Books_View.this, "books_reg_status").equals("Registration complete")) {
                        // The button label doubles as the in-cart state. first_load sets it from
                        // in_cart, and it is flipped here right away, so a second tap opens the
                        // cart instead of sending another add request. A failed add flips it back.
                        if (add_cart.getText().toString().equals("ADD TO CART")) {
                            // Flag 1 selects the "Adding..." progress text and the success toast
                            // inside addToCart.
                            addToCart("add_to_cart", sharedPreference.getString(NithraBookStore_Books_View.this, "books_user_id") + "", getBook_id() + "", 1);
                            add_cart.setText("GO TO CART");
                        } else {
                            Intent intent = new Intent(NithraBookStore_Books_View.this, NithraBookStore_Cart_list.class);
                            intent.putExtra("gotoHome", "gotoHome");
                            startActivity(intent);
                        }
                    } else {
                        Intent login = new Intent(NithraBookStore_Books_View.this, NithraBookStore_Main_num_reg.class);
                        login.putExtra("action", "add_to_cart");
                        login.putExtra("book_id", getBook_id());
                        startActivity(login);
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Books_View.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });
        //-->buy_now
        buy_now.setOnClickListener(new View.OnClickListener() {
            // Buy now passes the same network and registration gates as add to cart. It sends the
            // add request only when the label still says "ADD TO CART", and it opens the cart list
            // straight away without waiting for the reply.
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Books_View.this)) {
                    if (sharedPreference.getString(NithraBookStore_Books_View.this, "books_reg_status").equals("Registration complete")) {
                        if (add_cart.getText().toString().equals("ADD TO CART")) {
                            // Flag 0 shows "Loading..." and suppresses the success toast, since
                            // the cart screen is opened at once anyway.
                            add_cart.setText("GO TO CART");
                            addToCart("add_to_cart", sharedPreference.getString(NithraBookStore_Books_View.this, "books_user_id") + "", getBook_id() + "", 0);
                        }
                        Intent intent = new Intent(NithraBookStore_Books_View.this, NithraBookStore_Cart_list.class);
                        intent.putExtra("gotoHome", "gotoHome");
                        startActivity(intent);
                    } else {
                        Intent login = new Intent(NithraBookStore_Books_View.this, NithraBookStore_Main_num_reg.class);
                        login.putExtra("action", "add_to_cart");
                        login.putExtra("book_id", getBook_id());
                        startActivity(login);
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Books_View.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });
        //-->cart_lay
        cart_lay.setOnClickListener(new View.OnClickListener() {
            // The badge always opens the cart list for a registered user. An unregistered user is
            // sent to registration with action "my_cart" and no book id.
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Books_View.this)) {
                    if (sharedPreference.getString(NithraBookStore_Books_View.this, "books_reg_status").equals("Registration complete")) {
                        Intent intent = new Intent(NithraBookStore_Books_View.this, NithraBookStore_Cart_list.class);
                        intent.putExtra("gotoHome", "gotoHome");
                        startActivity(intent);
                    } else {
                        Intent login = new Intent(NithraBookStore_Books_View.this, NithraBookStore_Main_num_reg.class);
                        login.putExtra("action", "my_cart");
                        startActivity(login);
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Books_View.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });
        //-->view sample
        view_sample_card.setOnClickListener(new View.OnClickListener() {
            // The dialog pages through whatever sameple_images holds at the moment of the tap,
            // which is the array from the last successful first_load or the initial single-entry
            // array.
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Books_View.this)) {
                    Dialog view_sample_dia = new Dialog(NithraBookStore_Books_View.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    view_sample_dia.setContentView(R.layout.nithra_book_store_view_sample_dia_lay);
                    TextView title = view_sample_dia.findViewById(R.id.title);
                    ImageView back_arrow = view_sample_dia.findViewById(R.id.back_arrow);
                    ViewPager pager = view_sample_dia.findViewById(R.id.pager);
                    // The adapter is given the array reference at open time. A later reload
                    // assigns a new array and does not change an open dialog.
                    pager.setAdapter(new NithraBookStore_ViewSampleImageAdpter(NithraBookStore_Books_View.this, sameple_images));
                    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // Pager positions are zero-based, so the second of three pages reads
                            // "2 of 3". The title is updated from onPageScrolled, so it changes
                            // while the user drags and not only when a page settles.
                            title.setText((position + 1) + " of " + sameple_images.length);
                        }

                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    back_arrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view_sample_dia.dismiss();
                        }
                    });
                    view_sample_dia.show();
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Books_View.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });
        //--> share button....
        share_imgg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The shared text is a fixed promotion line, the current book title and the stored
                // "app_url". The app's own link scheme is rewritten to https so that the receiving
                // app gets a web link.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Acme Reads");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "To explore more books in Tamil, click here to download Acme Reads App : https://reads.example/app "
                        + "\n\n\n\n" + title_txt.getText().toString() + "\n\n" +
                        sharedPreference.getString(NithraBookStore_Books_View.this, "app_url").replaceAll("lorvavia://", "https://"));
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary);
        // first_load only resets the views and starts a thread, so the swipe spinner is stopped at
        // once. The page's own loading animation shows progress until the reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                first_load();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Initial load. It needs the views above to be bound first, because it toggles their
        // visibility at once.
        first_load();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes through onBackPressed, so deep-link launches get the same
        // navigation as the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After a deep-link launch, the main book screen is started in a cleared new task, so
        // going back lands there instead of leaving the app. Otherwise the activity just finishes.
        if (via_deeplink) {
            Intent login = new Intent(NithraBookStore_Books_View.this, NithraBookStore_MainBookActivity.class);
            login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(login);
        } else {
            finish();
        }
    }

    /**
     * Shows a blocking progress dialog, posts the add request on a new thread and handles the
     * reply on the caller's looper. It must be called from a thread that has a Looper:
     * requireNonNull throws NullPointerException otherwise. The click listeners call it from the
     * main thread.
     */
    public void addToCart(String action, String user_id, String book_id, int flag) {
        if (flag == 1) {
            NithraBookStore_Utils.mProgress(NithraBookStore_Books_View.this, "Adding...", false).show();
        } else {
            NithraBookStore_Utils.mProgress(NithraBookStore_Books_View.this, "Loading...", false).show();
        }
        // A one-element array lets the anonymous thread hand its result to the Handler, because
        // captured locals must be effectively final.
        final String[] result = {""};
        final Looper myLooper = Looper.myLooper();
        Objects.requireNonNull(myLooper);
        // The Handler is bound to the calling looper, and handleMessage still goes through
        // runOnUiThread. When the caller is the main thread, that runs the update immediately on
        // the same thread.
        final Handler mHandler = new Handler(myLooper) {
            public void handleMessage(Message msg) {
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // Success is detected by the substring "success" anywhere in the
                                // reply. The reply is then parsed as a JSON array whose first
                                // object carries cart_count, which goes into the shared preference
                                // before refreshCount redraws the badge.
                                if (result[0].contains("success")) {
                                    JSONObject c = new JSONArray(result[0]).getJSONObject(0);
                                    sharedPreference.putString(NithraBookStore_Books_View.this, "global_cart_count", c.getString("cart_count") + "");
                                    // Sets the static refresh flags named for the home, list,
                                    // search and wish-list pages. This class itself reads only
                                    // bookViewPageRefresh, in onResume.
                                    NithraBookStore_Utils.homePageRefresh = true;
                                    NithraBookStore_Utils.bookListPageRefresh = true;
                                    NithraBookStore_Utils.bookSearchPageRefresh = true;
                                    NithraBookStore_Utils.bookWishListPageRefresh = true;
                                    refreshCount();
                                    if (flag == 1) {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Books_View.this, NithraBookStore_SupportStrings.addToCart);
                                    }
                                } else {
                                    // Any reply without "success" undoes the optimistic "GO TO
                                    // CART" label set by the caller, so the next tap sends the add
                                    // again.
                                    add_cart.setText("ADD TO CART");
                                    NithraBookStore_Utils.toast_normal(NithraBookStore_Books_View.this, NithraBookStore_SupportStrings.serverNotRes);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== addToCart ===" + e);
                            }
                        } else {
                            add_cart.setText("ADD TO CART");
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Books_View.this, NithraBookStore_SupportStrings.serverNotRes);
                        }
                        // Runs on every path, including a null result, because it sits after the
                        // if/else. It dismisses through the static NithraBookStore_Utils.mProgress
                        // field.
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                };
                runOnUiThread(myRunnable);
            }
        };
        // The request body holds action, user_id and bookid, posted to NithraBookStore_Utils.data.
        // If makeServiceCall throws, result stays "" and the Handler treats it as a failure
        // without "success": the label is reverted and the server toast appears.
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("action", action + "");
                        obj.put("user_id", user_id + "");
                        obj.put("bookid", book_id + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, obj);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "=== addToCart ===" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== Thread addToCart ===" + e.getMessage());
                }
                // Sent after the try/catch, so the Handler runs whether the call succeeded,
                // returned null or threw.
                mHandler.sendEmptyMessage(0);
            }
        };
        myThread.start();
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getIn_cart() {
        return in_cart;
    }

    public void setIn_cart(String in_cart) {
        this.in_cart = in_cart;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, matching its lifetime to this activity.
        myDb.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored cart count on every resume, so the badge reflects the preference
        // value even when it changed while this screen was not in front.
        refreshCount();
        // The static flag triggers one reload and is then cleared, so later resumes do not reload
        // again until the flag is set once more.
        if (NithraBookStore_Utils.bookViewPageRefresh) {
            first_load();
            NithraBookStore_Utils.bookViewPageRefresh = false;
        }
    }

    /**
     * Shows the badge only when "global_cart_count" is non-null, not blank after trimming and not
     * exactly "0". For example " 3 " shows "3", while "", "  " or "0" hide the badge.
     */
    public void refreshCount() {
        if (sharedPreference.getString(NithraBookStore_Books_View.this, "global_cart_count") != null) {
            if (!sharedPreference.getString(NithraBookStore_Books_View.this, "global_cart_count").trim().isEmpty()) {
                if (!sharedPreference.getString(NithraBookStore_Books_View.this, "global_cart_count").trim().equals("0")) {
                    cart_count.setText(sharedPreference.getString(NithraBookStore_Books_View.this, "global_cart_count").trim() + "");
                    cart_count.setVisibility(View.VISIBLE);
                } else {
                    cart_count.setVisibility(View.GONE);
                }
            } else {
                cart_count.setVisibility(View.GONE);
            }
        } else {
            cart_count.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the offline empty state. Unlike networkNotFound(true), it does not stop the loading
     * animation.
     */
    public void networkNotFound() {
        list.setVisibility(View.GONE);
        bottom_lay.setVisibility(View.GONE);
        imgLoading.setVisibility(View.GONE);
        empty_lay.setVisibility(View.VISIBLE);
        empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
        empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
    }

    /**
     * Shows the server-failure empty state. Unlike serverNotFound(true), it leaves the loading
     * animation running.
     */
    public void serverNotFound() {
        list.setVisibility(View.GONE);
        bottom_lay.setVisibility(View.GONE);
        imgLoading.setVisibility(View.GONE);
        empty_lay.setVisibility(View.VISIBLE);
        empty_txttt.setText(NithraBookStore_SupportStrings.serverNotRes);
        empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
    }

    /**
     * true hides the content, stops the loading animation and shows the offline message. false
     * only brings back the list and hides the empty layout, leaving bottom_lay and the loading
     * image as they were.
     */
    public void networkNotFound(boolean val) {
        if (val) {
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
     * Same contract as networkNotFound(boolean), but with the server-not-responding text and
     * image. first_load calls it with true for every failed or unparseable reply.
     */
    public void serverNotFound(boolean val) {
        if (val) {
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

    //--> first load...
    public void first_load() {
        imgLoading.setVisibility(View.VISIBLE);
        frameAnimation.start();
        bottom_lay.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        empty_lay.setVisibility(View.GONE);
        // Same one-element hand-off as in addToCart: the worker writes index 0, and the Handler
        // reads it on the looper thread.
        final String[] result = {""};
        final Looper myLooper = Looper.myLooper();
        Objects.requireNonNull(myLooper);
        final Handler mHandler = new Handler(myLooper) {
            public void handleMessage(Message msg) {
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // A failure reply or an empty top-level array is shown as a
                                // server failure. A nested empty array in the book data is not.
                                if (result[0].contains(NithraBookStore_SupportStrings.serverFailed) || result[0].trim().equals("[]")) {
                                    serverNotFound(true);
                                } else {
                                    // The reply must be a JSON array with the book object at index
                                    // 0. Any missing key makes getString throw JSONException,
                                    // which falls to the catch below and shows the server-failure
                                    // view.
                                    JSONArray jArray = new JSONArray(result[0]);
                                    JSONObject c = jArray.getJSONObject(0);
                                    title_txt.setText("" + c.getString("title"));
                                    setBook_id(c.getString("bookid"));
                                    setIn_cart(c.getString("in_cart"));
                                    //-->image slider...
                                    String[] slidingImg = c.getString("thumbnail_image").split("\\,");
                                    NithraBookStore_Auto_SlidingImage_Adapter slidingImage_adapter = new NithraBookStore_Auto_SlidingImage_Adapter(NithraBookStore_Books_View.this, slidingImg);
                                    image_slider.setSliderAdapter(slidingImage_adapter);
                                    if (slidingImg.length > 1) {
                                        image_slider.setIndicatorAnimation(IndicatorAnimationType.SLIDE); //set indicator animation
                                        image_slider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
                                        image_slider.setAutoCycleDirection(0);
                                        image_slider.setScrollTimeInSec(3); //set scroll delay in seconds :
                                        image_slider.setAutoCycle(true);
                                        image_slider.startAutoCycle();
                                    } else {
                                        image_slider.setAutoCycle(false);
                                        image_slider.setInfiniteAdapterEnabled(false);
                                    }

                                    // split always returns at least one element, so the row's
                                    // visibility depends on the entries. Two or more entries, or
                                    // one non-blank entry, make the view-sample row visible. ""
                                    // splits to a single blank entry and leaves the row as it was.
                                    sameple_images = c.getString("sample_images").split("\\,");
                                    if (sameple_images.length > 0) {
                                        if (sameple_images.length == 1) {
                                            if (sameple_images[0].trim().length() > 0) {
                                                view_sample_lay.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            view_sample_lay.setVisibility(View.VISIBLE);
                                        }
                                        Log.i("dragon_test", "sameple_images size : " + sameple_images.length);
                                        Log.i("dragon_test", "sameple_images size : " + sameple_images[0]);
                                    }

                                    // discount_per, book_amount and discount_am must be
                                    // whole-number strings. Integer.parseInt throws
                                    // NumberFormatException for blank or decimal values, and the
                                    // catch below shows the server-failure view for it.
                                    if (Integer.parseInt("" + c.getString("discount_per")) != 0) {
                                        per_lay.setVisibility(View.VISIBLE);
                                        per_txt.setVisibility(View.VISIBLE);
                                        per_txt.setText((c.getString("discount_per") + "% OFF"));
                                    } else {
                                        per_lay.setVisibility(View.GONE);
                                        per_txt.setVisibility(View.GONE);
                                    }
                                    discount_am.setText("\u20B9" + c.getString("discount_am"));
                                    discount_am_str = "" + c.getString("discount_am");
                                    book_amount.setText("\u20B9" + c.getString("book_amount"));
                                    book_amount_str = "" + c.getString("book_amount");
                                    // The struck-through list price is shown only when it is above
                                    // the selling price. For example 250 against 200 shows both
                                    // prices, and 200 against 200 hides the list price.
                                    if (Integer.parseInt("" + c.getString("book_amount")) > Integer.parseInt("" + c.getString("discount_am"))) {
                                        book_amount.setVisibility(View.VISIBLE);
                                    } else {
                                        book_amount.setVisibility(View.GONE);
                                    }

                                    // OR-ing the flag keeps any existing paint flags, and
                                    // repeating it on reload has no further effect.
                                    book_amount.setPaintFlags(book_amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    // Publisher, author and edition rows appear only for non-blank
                                    // values. The raw, untrimmed value is what gets displayed.
                                    if (c.getString("publisher_name").trim().length() > 0) {
                                        pub_lay.setVisibility(View.VISIBLE);
                                        pub_txt.setText("" + c.getString("publisher_name"));
                                    }
                                    if (c.getString("author_name").trim().length() > 0) {
                                        author_lay.setVisibility(View.VISIBLE);
                                        author_txt.setText("" + c.getString("author_name"));
                                    }
                                    // Pages are also hidden for "0", so a missing page count sent
                                    // as zero shows no row.
                                    if (c.getString("pages").trim().length() > 0) {
                                        if (!c.getString("pages").trim().equals("0")) {
                                            page_lay.setVisibility(View.VISIBLE);
                                            page_txt.setText("" + c.getString("pages"));
                                        }
                                    }
                                    if (c.getString("width").trim().length() > 0) {
                                        try {
                                            // "cm" is removed before the zero test, so both "0"
                                            // and "0cm" keep the width row hidden. Height and
                                            // thickness below follow the same rule.
                                            if (!c.getString("width").trim().replace("cm", "").equals("0")) {
                                                width_lay.setVisibility(View.VISIBLE);
                                                width_txt.setText("" + c.getString("width"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (c.getString("height").trim().length() > 0) {
                                        try {
                                            if (!c.getString("height").trim().replace("cm", "").equals("0")) {
                                                height_lay.setVisibility(View.VISIBLE);
                                                height_txt.setText("" + c.getString("height"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (c.getString("thickness").trim().length() > 0) {
                                        try {
                                            if (!c.getString("thickness").trim().replace("cm", "").equals("0")) {
                                                thik_lay.setVisibility(View.VISIBLE);
                                                thik_txt.setText("" + c.getString("thickness"));
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // "g" is appended only when the value has no 'g' anywhere.
                                    // "350" becomes "350g", while "350g" and "1kg" are shown
                                    // unchanged.
                                    if (c.getString("weight").trim().length() > 0) {
                                        weight_lay.setVisibility(View.VISIBLE);
                                        if (c.getString("weight").trim().contains("g")) {
                                            weight_txt.setText("" + c.getString("weight"));
                                        } else {
                                            weight_txt.setText("" + c.getString("weight") + "g");
                                        }
                                    }
                                    if (c.getString("edition").trim().length() > 0) {
                                        edition_lay.setVisibility(View.VISIBLE);
                                        edition_txt.setText("" + c.getString("edition"));
                                    }
                                    // The year row is skipped for blank values and for "0".
                                    if (c.getString("first_publishedyear").trim().length() > 0) {
                                        if (!c.getString("first_publishedyear").trim().equals("0")) {
                                            pub_year_lay.setVisibility(View.VISIBLE);
                                            pub_year_txt.setText("" + c.getString("first_publishedyear"));
                                        }
                                    }
                                    // The key is read as spelled, "conatct". The number is
                                    // trimmed, and "+91 " is prefixed unless the value already
                                    // contains "+91", so "12345" shows as "+91 12345".
                                    if (c.getString("conatct").trim().length() > 0) {
                                        if (c.getString("conatct").trim().contains("+91")) {
                                            contact_number.setText("" + c.getString("conatct").trim());
                                        } else {
                                            contact_number.setText("+91 " + c.getString("conatct").trim());
                                        }
                                    }
                                    // The description is HTML shown in desss. It starts collapsed
                                    // at a fixed height of 300 pixels, and read_more_text expands
                                    // it.
                                    if (c.getString("description").trim().length() > 0) {
                                        desss.setVisibility(View.VISIBLE);
                                        desss.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
                                        // Masking with 0xFFFFFF drops the alpha byte, so a colour
                                        // of 0xFF808080 formats as "#808080".
                                        String colorBackGray = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.nithra_book_store_grid_back_color)));
                                        String colorTxtGray = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.nithra_book_store_grid_txt_color)));
                                        String des = "";
                                        des = c.getString("description");
                                        // When the markup uses font tags, every "color=" becomes
                                        // "cl=", so those attributes no longer set text colours
                                        // and the page's own colours, including forced dark,
                                        // apply. The result is wrapped in a minimal HTML document.
                                        String htmls = "<!DOCTYPE html><html><body>" + (des.contains("<font") ? des.replaceAll("color=", "cl=") : des) + "</body></html>";
                                        // Forced dark is applied only when the stored "dark_mode"
                                        // is "dark", the device runs Android Q or later, and the
                                        // WebView reports FORCE_DARK support.
                                        if (sharedPreference.getString(NithraBookStore_Books_View.this, "dark_mode") != null) {
                                            if (sharedPreference.getString(NithraBookStore_Books_View.this, "dark_mode").equals("dark")) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                                                        WebSettingsCompat.setForceDark(desss.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                                                    }
                                                }
                                            }
                                        }
                                        desss.loadDataWithBaseURL("", htmls, "text/html", "utf-8", null);
                                        // The 120-character test counts the raw description
                                        // including its HTML tags, so short text with heavy markup
                                        // can still show "read more".
                                        if (c.getString("description").length() > 120) {
                                            read_more_text.setVisibility(View.VISIBLE);
                                        } else {
                                            read_more_text.setVisibility(View.GONE);
                                        }
                                        // Expanding switches desss to WRAP_CONTENT and hides the
                                        // link. The scroll is posted so it runs after the new
                                        // height has been laid out. Each reload sets a new
                                        // listener that replaces the old one.
                                        read_more_text.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                desss.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                                read_more_text.setVisibility(View.GONE);
                                                list.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        list.scrollTo(0, list.getBottom());
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        desss.setVisibility(View.GONE);
                                    }
                                    // This sets the label that the add_cart and buy_now listeners
                                    // read as the cart state: "0" means not in cart, and any other
                                    // non-empty value means in cart. An empty value leaves the
                                    // current label.
                                    if (!c.getString("in_cart").isEmpty()) {
                                        if (c.getString("in_cart").equals("0")) {
                                            add_cart.setText("ADD TO CART");
                                        } else {
                                            add_cart.setText("GO TO CART");
                                        }
                                    }
                                    // The response must hold at least two objects: the book at
                                    // index 0 and an object carrying cart_count at index 1. With
                                    // only one object, getJSONObject(1) throws, and the catch below
                                    // shows the server-failure view instead of the list.
                                    JSONObject c_last = jArray.getJSONObject(1);
                                    // The server's cart count replaces the stored one, and the
                                    // badge is redrawn from it right away.
                                    if (c_last.getString("cart_count") != null) {
                                        sharedPreference.putString(NithraBookStore_Books_View.this, "global_cart_count", c_last.getString("cart_count"));
                                        refreshCount();
                                    }
                                    // The bottom action bar appears only after a fully parsed
                                    // reply and only when the actions are not hidden.
                                    if (!hideActions) {
                                        bottom_lay.setVisibility(View.VISIBLE);
                                    }
                                    list.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "first_load" + e);
                                serverNotFound(true);
                            }
                        } else {
                            serverNotFound(true);
                        }
                        // Runs after success and after every failure path, so the loading
                        // animation never keeps running once the reply is handled.
                        imgLoading.setVisibility(View.GONE);
                        frameAnimation.stop();
                    }
                };
                runOnUiThread(myRunnable);
            }
        };
        // The book is identified by the stored "app_url" link, not by book_id, together with the
        // user id and a fixed last_id of "0". The request goes to
        // NithraBookStore_Utils.grid_single. An exception leaves result as "", which fails JSON
        // parsing and shows the server-failure view.
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("last_id", "0");
                        obj.put("link", sharedPreference.getString(NithraBookStore_Books_View.this, "app_url"));
                        obj.put("user_id", sharedPreference.getString(NithraBookStore_Books_View.this, "books_user_id") + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.grid_single, obj);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "first_load" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "first_load" + e.getMessage());
                }
                mHandler.sendEmptyMessage(0);
            }
        };
        // Checked only at start. If the connection drops during the call, the reply handling
        // covers it through the server-failure path.
        if (NithraBookStore_Utils.isNetworkAvailable(this)) {
            myThread.start();
        } else {
            networkNotFound(true);
        }
    }

    /**
     * Supplies the thumbnail slider. Each slide loads one URL from the split thumbnail list, and
     * tapping a slide opens the same full-screen pager used for samples, over this slider's own
     * array. As an inner class, it uses the enclosing activity for contexts, dialogs and the
     * network check.
     */
    public class NithraBookStore_Auto_SlidingImage_Adapter extends SliderViewAdapter<NithraBookStore_Auto_SlidingImage_Adapter.SliderAdapterVH> {
        Context mContext;
        String[] slider;
        Activity activity;

        public NithraBookStore_Auto_SlidingImage_Adapter(Context context, String[] ids) {
            mContext = context;
            slider = ids;
            // The context must be an Activity, or this cast throws ClassCastException. first_load
            // passes the enclosing activity.
            activity = (Activity) context;
        }

        @Override
        public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nithra_book_store_slidingimages_layout_2, null);
            return new SliderAdapterVH(itemView);
        }

        @Override
        public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
            // The ImageView is never attached. It only supplies an AnimationDrawable, started here
            // so that the Glide placeholder and error image animate.
            ImageView imageLoadingBar = new ImageView(NithraBookStore_Books_View.this);
            imageLoadingBar.setImageResource(R.drawable.nithra_book_store_loading_slider);
            AnimationDrawable frameAnimation = (AnimationDrawable) imageLoadingBar.getDrawable();
            frameAnimation.start();
            //-->image show
            Glide.with(activity.getApplicationContext())
                    .load("" + slider[position])
                    .placeholder(frameAnimation)
                    .error(frameAnimation).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.image);
            //-->click
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Books_View.this)) {
                        Dialog view_sample_dia = new Dialog(NithraBookStore_Books_View.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        view_sample_dia.setContentView(R.layout.nithra_book_store_view_sample_dia_lay);
                        TextView title = view_sample_dia.findViewById(R.id.title);
                        ImageView back_arrow = view_sample_dia.findViewById(R.id.back_arrow);
                        ViewPager pager = view_sample_dia.findViewById(R.id.pager);
                        pager.setAdapter(new NithraBookStore_ViewSampleImageAdpter(NithraBookStore_Books_View.this, slider));
                        // The full-screen pager opens on the slide that was tapped, not on the
                        // first one.
                        pager.setCurrentItem(position);
                        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // This position parameter shadows the bound slide's position and
                                // refers to the pager page, so the title reads, for example, "3 of
                                // 4".
                                title.setText((position + 1) + " of " + slider.length);
                            }

                            @Override
                            public void onPageSelected(int position) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        back_arrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view_sample_dia.dismiss();
                            }
                        });
                        view_sample_dia.show();
                    } else {
                        NithraBookStore_Utils.toast_normal(NithraBookStore_Books_View.this, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });
        }

        @Override
        public int getCount() {
            // One slide per split entry, so a blank thumbnail value still yields one slide.
            return slider.length;
        }

        /**
         * Keeps the root view and its image view, so binds do not look them up again.
         */
        class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
            View itemView;
            ImageView image;

            public SliderAdapterVH(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                this.itemView = itemView;
            }
        }
    }
}
