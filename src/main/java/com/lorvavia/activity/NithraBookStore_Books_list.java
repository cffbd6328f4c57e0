/*
 * Shows a two-column, paged grid of books fetched from the store server, with cart and wishlist
 * actions on each card. first_load resets the paging state, fetches the first page on a background
 * thread and, through a Handler on the calling looper, fills the shared listt that ListAdapter
 * renders; a scroll listener then calls load_more, which appends further pages using last_id as
 * the offset. The last element of each response array is not a book and is skipped when building
 * rows; in first_load it supplies the cart count that is saved to preferences and shown by
 * refreshCount. firstLoadCount and isFirstLoadCalled let a later first_load or swipe refresh
 * discard load_more responses still in flight. Wishlist state comes from the server for registered
 * users and from the local fav_table otherwise.
 */
package com.lorvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.lorvavia.R;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NithraBookStore_Books_list extends AppCompatActivity {


    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * last_id holds, as a decimal string, the number of books received so far; it is sent as the
     * paging offset and grows by the number of books in each page. app_url is read once from
     * preferences in onCreate and sent as the link field of every page request.
     */
    String last_id = "0", app_url = "";
    /**
     * load_more is 1 while a next-page request is pending and 0 otherwise, and the scroll listener
     * only starts a request while it is 0. It returns to 0 only after a next page with books
     * parses, so after an empty, failed or unparsable next page it stays 1 and scrolling starts no
     * further request until first_load resets it.
     */
    int load_more = 0;
    ImageView imgLoading, empty_imgg;
    AnimationDrawable frameAnimation;
    GridLayoutManager gridLayoutManager;
    ProgressBar progressBar;
    /**
     * Scratch values written by the scroll listener on each downward scroll to test whether the
     * last item is on screen.
     */
    int pastVisiblesItems = 0, visibleItemCount = 0, totalItemCount = 0;
    TextView title, empty_txttt, cart_count;
    Toolbar mToolbar;
    NithraBookStore_PrefValue sharedPreference;
    RecyclerView list;
    ListAdapter listAdapter;
    /**
     * Backing rows, one map of string values per book; ListAdapter holds this same instance, so
     * every change here has to be followed by a notify call on the adapter.
     */
    ArrayList<HashMap<String, Object>> listt;
    RelativeLayout empty_lay;
    /**
     * Local database for the wishlist of users whose registration is not complete; it is read and
     * changed through fav_table.
     */
    SQLiteDatabase myDb;
    LinearLayout cart_lay;

    String TAG = "dragon_test", logExceptionMsg = "Books_list Exception : ", logThreadResMsg = "Books_list Thread Response : ", logHandlerResMsg = "Books_list Handler Response : ";

    /**
     * True from a swipe refresh until that first_load response is handled; while true, load_more
     * responses are discarded.
     */
    boolean isFirstLoadCalled = false;
    // Counts first loads, so a page fetched before the latest one is dropped.
    int firstLoadCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_books_list);
        sharedPreference = new NithraBookStore_PrefValue();
        mToolbar = this.findViewById(R.id.app_bar);
        // Opens or creates the private fav_db database; the handle is shared by the row mapping in
        // both page loads and by the wishlist click handler.
        myDb = this.openOrCreateDatabase("fav_db", MODE_PRIVATE, null);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title comes from the books_title preference and is set on the toolbar, the action
        // bar and the title TextView.
        mToolbar.setTitle("" + sharedPreference.getString(NithraBookStore_Books_list.this, "books_title"));
        getSupportActionBar().setTitle("" + sharedPreference.getString(NithraBookStore_Books_list.this, "books_title"));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);

        progressBar = this.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        imgLoading = this.findViewById(R.id.img_loading);
        // The loading ImageView's drawable has to be an AnimationDrawable or this cast throws; it
        // is started and stopped around every first-page load.
        frameAnimation = (AnimationDrawable) imgLoading.getDrawable();
        list = this.findViewById(R.id.list);
        title = this.findViewById(R.id.title);
        title.setText(sharedPreference.getString(NithraBookStore_Books_list.this, "books_title"));
        cart_lay = this.findViewById(R.id.cart_lay);
        cart_count = this.findViewById(R.id.cart_count);

        // Two columns; the adapter is attached to the still empty listt here, so later loads only
        // fill that list and notify.
        gridLayoutManager = new GridLayoutManager(this, 2);
        list.setLayoutManager(gridLayoutManager);
        listt = new ArrayList<>();
        listAdapter = new ListAdapter(this, listt);
        list.setAdapter(listAdapter);
        app_url = sharedPreference.getString(NithraBookStore_Books_list.this, "app_url");

        // The cart badge opens the cart list when registration is complete, or the registration
        // screen with action my_cart otherwise; with no network it only shows a toast.
        cart_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Books_list.this)) {
                    if (sharedPreference.getString(NithraBookStore_Books_list.this, "books_reg_status").equals("Registration complete")) {
                        Intent intent = new Intent(NithraBookStore_Books_list.this, NithraBookStore_Cart_list.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(NithraBookStore_Books_list.this, NithraBookStore_Main_num_reg.class);
                        intent.putExtra("action", "my_cart");
                        startActivity(intent);
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Books_list.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        swipeRefreshLayout = this.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary);

        empty_lay = this.findViewById(R.id.empty_lay);
        empty_imgg = this.findViewById(R.id.empty_imgg);
        empty_txttt = this.findViewById(R.id.empty_txttt);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Set before first_load so that any load_more response still in flight is
                        // dropped instead of being appended to the fresh first page.
                        isFirstLoadCalled = true;
                        // Clearing the view pool and notifying drops holders bound to old rows;
                        // this matters because getItemViewType gives each position its own view
                        // type.
                        list.getRecycledViewPool().clear();
                        if (list.getAdapter() != null) {
                            list.getAdapter().notifyDataSetChanged();
                        }
                        first_load();
                        // The swipe spinner is stopped at once; progress is shown by the loading
                        // animation that first_load starts, and swiping stays disabled until the
                        // response is handled.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );

        first_load();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled; it closes the activity through onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity and does nothing else.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // bookListPageRefresh is a static flag in NithraBookStore_Utils; when another screen has
        // set it, the grid reloads from the first page and the flag is cleared so the reload
        // happens once.
        if (NithraBookStore_Utils.bookListPageRefresh) {
            first_load();
            NithraBookStore_Utils.bookListPageRefresh = false;
        }
        // The badge is re-read on every resume because the cart count preference can change while
        // other screens are open.
        refreshCount();
    }

    /**
     * Shows the trimmed global_cart_count preference on the badge and hides the badge when the
     * value is null, blank or exactly "0". For example " 3 " shows 3 and " 0 " hides it, while
     * "00" is shown as it is.
     */
    public void refreshCount() {
        if (sharedPreference.getString(NithraBookStore_Books_list.this, "global_cart_count") != null) {
            if (!sharedPreference.getString(NithraBookStore_Books_list.this, "global_cart_count").trim().isEmpty()) {
                if (!sharedPreference.getString(NithraBookStore_Books_list.this, "global_cart_count").trim().equals("0")) {

                    cart_count.setText("" + sharedPreference.getString(NithraBookStore_Books_list.this, "global_cart_count").trim());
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
     * Shows the no-internet state without stopping the animation or hiding the progress bar,
     * unlike the overload that takes isFirstPage.
     */
    public void networkNotFound() {
        list.setVisibility(View.GONE);
        imgLoading.setVisibility(View.GONE);
        empty_lay.setVisibility(View.VISIBLE);
        empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
        empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
    }

    /**
     * For the first page, replaces the grid and both loaders with the no-books message; for a
     * later page, only keeps the existing grid visible and the empty state hidden.
     */
    public void noBooks(boolean isFirstPage) {
        if (isFirstPage) {
            list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            progressBar.setVisibility(View.GONE);

            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noBooks);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
        } else {
            list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout switch as noBooks, with the no-internet message and image.
     */
    public void networkNotFound(boolean isFirstPage) {

        if (isFirstPage) {
            list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            progressBar.setVisibility(View.GONE);

            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
        } else {
            list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout switch as noBooks, with the server-not-responding message; first_load uses it
     * for null, unparsable or key-missing responses.
     */
    public void serverNotFound(boolean isFirstPage) {

        if (isFirstPage) {
            list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            progressBar.setVisibility(View.GONE);

            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.serverNotRes);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
        } else {
            list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the grid from the first page: resets paging state, shows the loading animation,
     * clears rows, posts a request with last_id "0" on a new thread and handles the reply on the
     * looper of the calling thread. It needs a thread with a looper, since Objects.requireNonNull
     * throws otherwise; every shown caller runs on the main thread.
     */
    public void first_load() {
        System.out.println(TAG + "first load list size === " + listt.size());
        // Swiping is disabled so a second refresh cannot start while this one is pending; it is
        // enabled again in the response handler or in the no-network branch.
        swipeRefreshLayout.setEnabled(false);
        firstLoadCount++;
        last_id = "0";
        load_more = 0;
        progressBar.setVisibility(View.GONE);
        imgLoading.setVisibility(View.VISIBLE);
        frameAnimation.start();
        list.setVisibility(View.GONE);
        // Old rows are cleared and the adapter notified here, so the new load starts from an empty
        // list at offset 0.
        if (listt.size() > 0) {
            listt.clear();
            list.getRecycledViewPool().clear();
            if (list.getAdapter() != null) {
                list.getAdapter().notifyDataSetChanged();
            }
        }
        empty_lay.setVisibility(View.GONE);
        // A one-element array lets the worker thread hand its response to the handler, since
        // locals captured by inner classes must be final; it starts as an empty string.
        final String[] result = new String[]{""};
        // Bound to the caller's looper; the worker thread only signals it with an empty message,
        // and all parsing and view changes happen on that looper.
        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message msg) {
                Runnable run1 = new Runnable() {
                    @Override
                    public void run() {

                        // A null result shows the server-error state. If the request threw,
                        // result[0] is still "", so the JSONArray parse throws and the catch shows
                        // the server-error state too.
                        if (result[0] != null) {
                            try {
                                // A response containing the failure marker or the text [] anywhere
                                // counts as no books; for example a body of [] shows the no-books
                                // state.
                                if (!result[0].contains(NithraBookStore_SupportStrings.serverFailed) && !result[0].contains("[]")) {
                                    JSONArray jsonArray = new JSONArray(result[0]);

                                    // The array holds one element per book plus a trailing
                                    // cart-count element, so the offset grows by length minus one.
                                    // For example, from last_id 0 a response of 11 elements adds
                                    // 10 books and makes last_id 10, which the next page request
                                    // sends.
                                    last_id = "" + (Integer.parseInt(last_id) + jsonArray.length() - 1);
                                    Log.i(TAG, "first_load last_id new arrivals : " + last_id);

                                    // The loop stops before the last element, which carries the
                                    // cart count instead of book fields. A book missing any of
                                    // these keys makes getString throw, and the catch then shows
                                    // the server-error state.
                                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, Object> hshObj = new HashMap<>();

                                        hshObj.put("bookid", jsonObject.getString("bookid"));
                                        hshObj.put("book_amount", jsonObject.getString("book_amount"));
                                        hshObj.put("discount_am", jsonObject.getString("discount_am"));
                                        hshObj.put("discount_per", jsonObject.getString("discount_per"));
                                        hshObj.put("consider_stock", jsonObject.getString("consider_stock"));
                                        hshObj.put("qnty_consider", jsonObject.getString("qnty_consider"));
                                        hshObj.put("thumbnail_image", jsonObject.getString("thumbnail_image"));
                                        hshObj.put("title", jsonObject.getString("title"));
                                        hshObj.put("weight", jsonObject.getString("weight"));
                                        hshObj.put("stock", jsonObject.getString("stock"));
                                        hshObj.put("app_url", jsonObject.getString("app_url"));
                                        // Registered users get wishlist state from the server's
                                        // wishlist field; others get 1 when fav_table has a row
                                        // for this bookid and 0 when it has none.
                                        if (sharedPreference.getString(NithraBookStore_Books_list.this, "books_reg_status").equals("Registration complete")) {
                                            hshObj.put("wishlist", jsonObject.getString("wishlist"));
                                        } else {
                                            Cursor data = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{jsonObject.getString("bookid")});
                                            data.moveToFirst();
                                            int n = data.getCount();
                                            if (data.getCount() != 0) {
                                                hshObj.put("wishlist", "1");
                                            } else {
                                                hshObj.put("wishlist", "0");
                                            }
                                            data.close();
                                        }
                                        hshObj.put("in_cart", jsonObject.getString("in_cart"));

                                        listt.add(hshObj);
                                    }
                                    // the last element of the response carries the cart count
                                    JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                                    // getString throws when cart_count is missing, which ends in
                                    // the server-error state; when present, the value is saved for
                                    // this and other screens and the badge is updated at once.
                                    if (jsonObject.getString("cart_count") != null) {
                                        sharedPreference.putString(NithraBookStore_Books_list.this, "global_cart_count", jsonObject.getString("cart_count"));
                                        refreshCount();
                                    }
                                    // The grid is made visible only when rows exist, since
                                    // first_load hid it at the start.
                                    if (listt.size() > 0) {
                                        listAdapter.notifyDataSetChanged();
                                        list.setVisibility(View.VISIBLE);
                                    }

                                    // Registered once the first page is in place, so paging cannot
                                    // begin before there is a first page to extend.
                                    list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            // Only downward scrolls are checked, and nothing
                                            // happens without network, so load_more stays 0 and
                                            // the next downward scroll tries again.
                                            if (dy > 0) {
                                                if (!NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Books_list.this)) {
                                                    return;
                                                }
                                                visibleItemCount = gridLayoutManager.getChildCount();
                                                //list Total count in list
                                                totalItemCount = gridLayoutManager.getItemCount();

                                                pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                                                if (load_more == 0) {
                                                    // Fires when the last item is on screen. For
                                                    // example, with 10 items, the first visible at
                                                    // position 6 and 4 children laid out, 4 + 6 >= 10
                                                    // starts the next page; load_more is set to 1 first
                                                    // so later scroll events cannot start a second
                                                    // request.
                                                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                                        load_more = 1;
                                                        load_more();
                                                    }
                                                }
                                            }
                                        }
                                    });

                                } else {
                                    noBooks(true);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "first_load" + e);
                                serverNotFound(true);
                            }
                        } else {
                            serverNotFound(true);
                        }

                        // Runs after every outcome of the response, so the loader stops and
                        // swiping is re-enabled even after an error.
                        imgLoading.setVisibility(View.GONE);
                        frameAnimation.stop();
                        isFirstLoadCalled = false;
                        swipeRefreshLayout.setEnabled(true);
                    }
                };
                // handleMessage already runs on the Handler's looper; runOnUiThread runs the work
                // right away when that looper is the main one.
                runOnUiThread(run1);
            }
        };
        // The request runs off the main thread. Any exception leaves result[0] at its starting
        // value, and the handler is signalled in every case so the screen leaves its loading
        // state.
        Thread t = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject postData = new JSONObject();
                    try {
                        // last_id is read here on the worker thread, after first_load has reset it
                        // to "0".
                        postData.put("last_id", last_id);
                        postData.put("link", app_url);
                        postData.put("user_id", "" + sharedPreference.getString(NithraBookStore_Books_list.this, "books_user_id"));

                        System.out.println("response : get_group type_id" + sharedPreference.getString(NithraBookStore_Books_list.this, "app_url"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posts the JSON body to the grid_single endpoint held in
                    // NithraBookStore_Utils; the handler parses the returned text and also accepts
                    // a null return.
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.grid_single, postData);

                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "first_load" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "first_load" + e.getMessage());
                }
                handler.sendEmptyMessage(0);
            }

        };

        // Without network the request is never started, so the no-internet state is shown here and
        // swiping is re-enabled directly.
        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Books_list.this)) {
            t.start();
        } else {
            networkNotFound(true);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Fetches the next page from offset last_id and appends it to listt; the scroll listener calls
     * it with load_more already set to 1. The progress bar stays visible until the response is
     * handled or dropped.
     */
    public void load_more() {
        progressBar.setVisibility(View.VISIBLE);
        // Snapshot of firstLoadCount; if first_load runs before the response arrives, the counts
        // differ and the response is dropped.
        final int loadCount = firstLoadCount;
        final String[] result = new String[]{""};
        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message msg) {
                final Runnable pd_close = new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // Unlike first_load, a failure marker, an empty array, a null
                                // result or a parse error shows no message here: the rows already
                                // shown stay and only the progress bar is hidden.
                                if (!result[0].contains(NithraBookStore_SupportStrings.serverFailed) && !result[0].contains("[]")) {
                                    JSONArray jsonArray = new JSONArray(result[0]);

                                    // Same offset rule as first_load: from last_id 10, a response
                                    // of 11 elements adds 10 books and makes last_id 20. The
                                    // trailing element is skipped, and its cart count is not read
                                    // on this path.
                                    last_id = "" + (Integer.parseInt(last_id) + jsonArray.length() - 1);
                                    Log.i(TAG, "load_more last_id new arrivals : " + last_id);

                                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, Object> hshObj = new HashMap<>();

                                        hshObj.put("bookid", jsonObject.getString("bookid"));
                                        hshObj.put("book_amount", jsonObject.getString("book_amount"));
                                        hshObj.put("discount_am", jsonObject.getString("discount_am"));
                                        hshObj.put("discount_per", jsonObject.getString("discount_per"));
                                        hshObj.put("consider_stock", jsonObject.getString("consider_stock"));
                                        hshObj.put("qnty_consider", jsonObject.getString("qnty_consider"));
                                        hshObj.put("thumbnail_image", jsonObject.getString("thumbnail_image"));
                                        hshObj.put("title", jsonObject.getString("title"));
                                        hshObj.put("weight", jsonObject.getString("weight"));
                                        hshObj.put("stock", jsonObject.getString("stock"));
                                        hshObj.put("app_url", jsonObject.getString("app_url"));

                                        // Wishlist state follows the same rule as in first_load:
                                        // the server field for registered users, fav_table
                                        // otherwise.
                                        if (sharedPreference.getString(NithraBookStore_Books_list.this, "books_reg_status").equals("Registration complete")) {
                                            hshObj.put("wishlist", jsonObject.getString("wishlist"));
                                        } else {
                                            Cursor data = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{jsonObject.getString("bookid")});
                                            data.moveToFirst();
                                            int n = data.getCount();
                                            if (data.getCount() != 0) {
                                                hshObj.put("wishlist", "1");
                                            } else {
                                                hshObj.put("wishlist", "0");
                                            }
                                            data.close();
                                        }

                                        hshObj.put("in_cart", jsonObject.getString("in_cart"));

                                        listt.add(hshObj);
                                    }

                                    if (listt.size() > 0) {
                                        listAdapter.notifyDataSetChanged();
                                        list.setVisibility(View.VISIBLE);
                                    }

                                    // Reached only after a page with books parses, which lets the
                                    // scroll listener start the next request.
                                    load_more = 0;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "load_more" + e);
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                };
                // While a swipe refresh is running, or after any first_load started since this
                // request, this response is dropped because first_load has cleared the list and
                // reset last_id. Appending it would mix an old page into the new one. Only the
                // progress bar is hidden.
                if (!isFirstLoadCalled && loadCount == firstLoadCount)
                    runOnUiThread(pd_close);
                else
                    progressBar.setVisibility(View.GONE);
            }
        };
        // Same request body as first_load, but last_id now carries the running offset, so the
        // server returns the following page.
        Thread t = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("last_id", last_id);
                        postData.put("link", app_url);
                        postData.put("user_id", "" + sharedPreference.getString(NithraBookStore_Books_list.this, "books_user_id"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.grid_single, postData);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "load_more" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "load_more" + e.getMessage());
                }
                handler.sendEmptyMessage(0);
            }

        };
        t.start();
    }

    /**
     * Renders each map in listt as a card and handles card, cart and wishlist taps; the cart and
     * wishlist replies update both the map and the bound holder, so the row stays correct when it
     * is bound again.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {
        /**
         * The same list instance as the activity's listt, so rows added by first_load and
         * load_more appear after notifyDataSetChanged.
         */
        private ArrayList<HashMap<String, Object>> moviesList;
        Context context;

        public ListAdapter(Context context, ArrayList<HashMap<String, Object>> moviesList) {
            this.moviesList = moviesList;
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView wish_imgg, cart_imgg, main_imgg;
            TextView title_txt, discount_am, book_amount, per_txt, out_of_stock_txt;
            LinearLayout per_lay;
            CardView back_card;

            public MyViewHolder(View view) {
                super(view);

                wish_imgg = itemView.findViewById(R.id.wish_imgg);
                cart_imgg = itemView.findViewById(R.id.cart_imgg);
                main_imgg = itemView.findViewById(R.id.main_imgg);
                title_txt = itemView.findViewById(R.id.title_txt);
                discount_am = itemView.findViewById(R.id.discount_am);
                book_amount = itemView.findViewById(R.id.book_amount);
                per_lay = itemView.findViewById(R.id.per_lay);
                per_txt = itemView.findViewById(R.id.per_txt);
                back_card = itemView.findViewById(R.id.back_card);
                out_of_stock_txt = itemView.findViewById(R.id.out_of_stock_txt);
            }
        }

        /**
         * Each position gets its own view type, so a holder is only reused for the same position,
         * and onCreateViewHolder inflates a new item view whenever the pool has no holder for that
         * position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type uses the same item layout.
            int layout = R.layout.nithra_book_store_module_list_item1;
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Values are stored as strings, so each field is read with toString, and a missing key
            // throws here. Prices are prefixed with the rupee sign.
            holder.title_txt.setText("" + moviesList.get(position).get("title").toString());
            holder.discount_am.setText("\u20b9" + moviesList.get(position).get("discount_am").toString());
            holder.book_amount.setText("\u20b9" + moviesList.get(position).get("book_amount").toString());

            // discount_per has to be an integer string or parseInt throws; 0 hides the percentage
            // badge, and any other value shows it, for example 25 becomes 25% OFF.
            if (Integer.parseInt("" + moviesList.get(position).get("discount_per").toString()) != 0) {
                holder.per_lay.setVisibility(View.VISIBLE);
                holder.per_txt.setVisibility(View.VISIBLE);
                holder.per_txt.setText(moviesList.get(position).get("discount_per").toString() + "% OFF");
            } else {
                holder.per_lay.setVisibility(View.GONE);
                holder.per_txt.setVisibility(View.GONE);
            }

            // The list price is shown struck through only when it exceeds the discounted price.
            // For example, 200 against 150 shows 200 crossed out, while 150 against 150 hides it.
            if (Integer.parseInt("" + moviesList.get(position).get("book_amount").toString()) > Integer.parseInt("" + moviesList.get(position).get("discount_am").toString())) {
                holder.book_amount.setVisibility(View.VISIBLE);
            } else {
                holder.book_amount.setVisibility(View.GONE);
            }
            holder.book_amount.setPaintFlags(holder.book_amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // A throwaway ImageView supplies a started copy of the loading animation, which Glide
            // shows while the thumbnail loads and again if loading fails.
            ImageView loading = new ImageView(NithraBookStore_Books_list.this);
            loading.setImageResource(R.drawable.nithra_book_store_loading_slider);
            AnimationDrawable frameAnimation = (AnimationDrawable) loading.getDrawable();
            frameAnimation.start();

            Glide.with(getApplicationContext()).load("" + moviesList.get(position).get("thumbnail_image").toString())
                    .placeholder(frameAnimation).error(frameAnimation).into(holder.main_imgg);

            // Tapping the card passes the book's app_url to NithraBookStore_Utils.share_funbooks
            // when the network is available, and shows a no-internet toast otherwise.
            holder.back_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                        NithraBookStore_Utils.share_funbooks(context, "" + moviesList.get(position).get("app_url").toString());
                    } else {
                        NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });

            // A stock value of out hides the cart button and shows the out-of-stock label; every
            // other value shows the cart button.
            if (moviesList.get(position).get("stock").toString().equals("out")) {
                holder.cart_imgg.setVisibility(View.GONE);
                holder.out_of_stock_txt.setVisibility(View.VISIBLE);
            } else {
                holder.cart_imgg.setVisibility(View.VISIBLE);
                holder.out_of_stock_txt.setVisibility(View.GONE);
            }

            // An in_cart value of 0 shows the empty cart icon; any other value shows the filled
            // one.
            if (moviesList.get(position).get("in_cart").toString().equals("0")) {
                holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_0);
            } else {
                holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_1);
            }

            // For registered users, a book not yet in the cart is added through addToCart, while
            // one already in it opens the cart list. Unregistered users go to registration with
            // action add_to_cart and the book id as extras.
            holder.cart_imgg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                        if (sharedPreference.getString(context, "books_reg_status").equals("Registration complete")) {

                            if (moviesList.get(position).get("in_cart").toString().equals("0")) {
                                addToCart("add_to_cart", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), holder, position);
                            } else {
                                Intent intent = new Intent(context, NithraBookStore_Cart_list.class);
                                context.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(NithraBookStore_Books_list.this, NithraBookStore_Main_num_reg.class);
                            intent.putExtra("action", "add_to_cart");
                            intent.putExtra("book_id", moviesList.get(position).get("bookid").toString());
                            startActivity(intent);
                        }
                    } else {
                        NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });

            // The icon follows the row's wishlist value, which the tap handler below and
            // addOrRemoveWish keep in step with the server or fav_table.
            if (moviesList.get(position).get("wishlist").toString().equals("0")) {
                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_0);
            } else {
                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_1);
            }
            holder.wish_imgg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registered users toggle on the server, with flag 1 when the row is not
                    // wished and 0 when it is. The action is wishlist in both cases; the flag only
                    // decides which result is applied to the row.
                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Books_list.this)) {
                        if (sharedPreference.getString(context, "books_reg_status").equals("Registration complete")) {
                            if (moviesList.get(position).get("wishlist").toString().equals("0")) {
                                addOrRemoveWish("wishlist", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), 1, holder, position);
                            } else {
                                addOrRemoveWish("wishlist", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), 0, holder, position);
                            }
                        } else {
                            // not registered: the wishlist is kept in the local database
                            Cursor data = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{moviesList.get(position).get("bookid").toString()});
                            data.moveToFirst();
                            int n = data.getCount();
                            // A row in fav_table means the book is wished, so the tap deletes it;
                            // with no row it inserts one. The map and icon are updated to match,
                            // and the static homePageRefresh flag is set.
                            if (data.getCount() != 0) {
                                myDb.execSQL("Delete from fav_table where bookid=?", new Object[]{moviesList.get(position).get("bookid").toString()});
                                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_0);
                                moviesList.get(position).put("wishlist", "0");
                                NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.removeFromWish);
                            } else {
                                myDb.execSQL("Insert into fav_table(id,bookid) values(null,?)", new Object[]{moviesList.get(position).get("bookid").toString()});
                                NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.addToWish);
                                moviesList.get(position).put("wishlist", "1");
                                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_1);
                            }
                            data.close();
                            NithraBookStore_Utils.homePageRefresh = true;
                        }
                    } else {
                        NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return moviesList.size();
        }

        /**
         * Shows a blocking progress dialog, posts the given action with user and book ids to the
         * data endpoint on a worker thread, and applies the reply on the caller's looper. On
         * success the row's in_cart becomes 1, its icon switches, and the cart count from the
         * first array element is saved and shown on the badge.
         */
        public void addToCart(String action, String user_id, String book_id, final MyViewHolder holder, int position) {
            NithraBookStore_Utils.mProgress(NithraBookStore_Books_list.this, "Adding...", false).show();
            final String[] result = new String[]{""};
            final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
                @Override
                public void handleMessage(Message msg) {
                    final Runnable run1 = new Runnable() {
                        @Override
                        public void run() {
                            if (result[0] != null) {
                                try {
                                    // Success means the response contains the serverSuccess text
                                    // anywhere; any other reply shows the server-not-responding
                                    // toast and leaves the row unchanged.
                                    if (result[0].contains(NithraBookStore_SupportStrings.serverSuccess)) {
                                        JSONArray jsonArray = new JSONArray(result[0]);
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        sharedPreference.putString(NithraBookStore_Books_list.this, "global_cart_count", "" + jsonObject.getString("cart_count"));
                                        moviesList.get(position).put("in_cart", "1");
                                        holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_1);
                                        NithraBookStore_Utils.homePageRefresh = true;
                                        refreshCount();
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Books_list.this, NithraBookStore_SupportStrings.addToCart);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Books_list.this, NithraBookStore_SupportStrings.serverNotRes);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, logHandlerResMsg + "=== addToCart ===" + e);
                                    System.out.println(TAG + " " + logHandlerResMsg + "=== addToCart ===" + e);
                                }
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Books_list.this, NithraBookStore_SupportStrings.serverNotRes);
                            }
                            // The dialog is dismissed after every handled outcome, including the
                            // JSON error path, which shows no toast.
                            NithraBookStore_Utils.mProgress.dismiss();
                        }
                    };
                    runOnUiThread(run1);
                }
            };
            Thread t = new Thread() {
                public void run() {
                    try {
                        NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("action", "" + action);
                            postData.put("user_id", "" + user_id);
                            postData.put("bookid", "" + book_id);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, postData);
                        System.out.println(TAG + " " + logThreadResMsg + result[0]);
                        Log.i(TAG, logThreadResMsg + "=== addToCart ===" + result[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, logExceptionMsg + "=== addToCart ===" + e.getMessage());
                    }
                    handler.sendEmptyMessage(0);
                }
            };
            t.start();
        }

        /**
         * Shows an Adding or Removing dialog by flag, posts the wishlist action, and on a status
         * of exist or new sets the row's wishlist to the flag and updates its icon. For example,
         * with flag 0 and status exist, the icon turns empty and wishlist becomes 0.
         */
        public void addOrRemoveWish(String action, String user_id, String book_id, final int flag, final MyViewHolder holder, final int position) {
            if (flag == 1) {
                NithraBookStore_Utils.mProgress(NithraBookStore_Books_list.this, "Adding...", false).show();
            } else {
                NithraBookStore_Utils.mProgress(NithraBookStore_Books_list.this, "Removing...", false).show();
            }
            final String[] result = new String[]{""};
            final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
                @Override
                public void handleMessage(Message msg) {
                    final Runnable run1 = new Runnable() {
                        @Override
                        public void run() {
                            if (result[0] != null) {
                                try {
                                    // A reply without the text status is treated as a server
                                    // failure; otherwise the first array element's status decides
                                    // the outcome.
                                    if (result[0].contains("status")) {
                                        JSONArray jsonArray = new JSONArray(result[0]);
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        if (jsonObject.getString("status").trim().equals("exist") || jsonObject.getString("status").trim().equals("new")) {
                                            if (flag == 1) {
                                                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_1);
                                                moviesList.get(position).put("wishlist", "1");
                                                NithraBookStore_Utils.toast_normal(NithraBookStore_Books_list.this, NithraBookStore_SupportStrings.addToWish);
                                            } else {
                                                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_0);
                                                moviesList.get(position).put("wishlist", "0");
                                                NithraBookStore_Utils.toast_normal(NithraBookStore_Books_list.this, NithraBookStore_SupportStrings.removeFromWish);
                                            }
                                        }
                                        // Set after any parsed status, including one other than
                                        // exist or new that leaves the row unchanged.
                                        NithraBookStore_Utils.homePageRefresh = true;
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Books_list.this, NithraBookStore_SupportStrings.serverNotRes);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, logHandlerResMsg + "=== addOrRemoveWish ===" + e);
                                    System.out.println(TAG + " " + logHandlerResMsg + "=== addOrRemoveWish ===" + e);
                                }
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Books_list.this, NithraBookStore_SupportStrings.serverNotRes);
                            }
                            NithraBookStore_Utils.mProgress.dismiss();
                        }
                    };
                    runOnUiThread(run1);
                }
            };
            // Same worker pattern as addToCart: an exception leaves result[0] at its starting
            // value and the handler is signalled regardless.
            Thread t = new Thread() {
                public void run() {
                    try {
                        NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                        JSONObject postData = new JSONObject();
                        try {
                            postData.put("action", "" + action);
                            postData.put("user_id", "" + user_id);
                            postData.put("bookid", "" + book_id);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, postData);
                        System.out.println(TAG + " " + logThreadResMsg + result[0]);
                        Log.i(TAG, logThreadResMsg + "=== addOrRemoveWish ===" + result[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, logExceptionMsg + "=== addOrRemoveWish ===" + e.getMessage());
                    }
                    handler.sendEmptyMessage(0);
                }
            };
            t.start();
        }

    }

}
