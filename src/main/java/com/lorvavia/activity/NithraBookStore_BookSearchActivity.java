/*
 * Searches a remote book catalogue, shows the matches in a two-column grid, and lets the user add
 * a book to the cart or toggle it in the wishlist. first_load clears the grid and fetches the
 * first page for a query. load_more appends the next page when the user scrolls to the end. Both
 * share last_id, the load_more gate, firstLoadCount and listedSearch to decide what to request and
 * whether to keep a reply. Each network call runs on a worker thread, which writes its reply into
 * a one-element array and then signals a Handler that applies the reply on the UI thread. For
 * users whose registration is not complete, the wishlist is kept in a local SQLite table named
 * fav_table instead of on the server.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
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

/**
 * The activity owns the paging state, while the nested adapter owns the per-row cart and wishlist
 * actions; both read and write the same list of row maps.
 */
public class NithraBookStore_BookSearchActivity extends AppCompatActivity {
    AppCompatEditText search_edit;
    ImageView icon_search,imgLoading;
    RecyclerView book_list;
    RelativeLayout empty_lay;
    ImageView empty_imgg;
    TextView empty_txttt;
    GridLayoutManager gridLayoutManager;
    /**
     * Each row is a map of string fields copied from one book object in a reply. The adapter holds
     * this same list instance, so clearing or appending here, followed by notifyDataSetChanged, is
     * what changes the grid.
     */
    ArrayList<HashMap<String, Object>> search_item_list;
    NithraBookStore_BookSearchActivity.ListAdapter_1 searchAdapter;
    /**
     * Running count of books received for the current query, kept as a decimal string. It is sent
     * as the request's last_id and grows by the number of books in each page, so callers reset it
     * to "0" before a first load.
     */
    String last_id = "0";
    ProgressBar progressBar;
    /**
     * Local database "fav_db", read in first_load and load_more to mark guest wishlist entries.
     * The adapter opens its own handle to the same database.
     */
    SQLiteDatabase myDb;
    /**
     * Preference keys read here are books_reg_status and books_user_id. The key written here is
     * global_cart_count.
     */
    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
    /*scroll*/
    int load_more = 0;
    /**
     * Layout metrics refreshed on each downward scroll to decide when the last row is on screen.
     */
    int pastVisiblesItems = 0, visibleItemCount = 0, totalItemCount = 0;
    /**
     * Set by pull-to-refresh and cleared when that first load's reply has been applied. While it
     * is set, load_more discards any page it receives.
     */
    boolean isFirstLoadCalled = false;
    // Counts first loads, so a page fetched before the latest one is dropped.
    int firstLoadCount = 0;
    // The query of the listed results, which further pages continue.
    String listedSearch = "";
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Frame animation of the full-screen loading image. It runs from the start of a first load
     * until its reply is handled or an empty-state panel is shown.
     */
    AnimationDrawable frameAnimation;
    /*log msg */
    String TAG = "dragon_test";
    /**
     * Prefixes for the log lines written by the worker threads and reply handlers.
     */
    String logExceptionMsg = "BookSearchActivity Exception : ";
    String logThreadResMsg = "BookSearchActivity Thread Response : ";
    String logHandlerResMsg = "BookSearchActivity Handler Response : ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_book_search_activity_lay);

        search_edit = findViewById(R.id.search_edit);
        icon_search = findViewById(R.id.icon_search);
        book_list = findViewById(R.id.book_list);
        empty_lay = findViewById(R.id.empty_lay);
        empty_imgg = findViewById(R.id.empty_imgg);
        empty_txttt = findViewById(R.id.empty_txttt);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        imgLoading = this.findViewById(R.id.img_loading);
        // The drawable of img_loading must be an AnimationDrawable, or this cast throws.
        frameAnimation = (AnimationDrawable) imgLoading.getDrawable();

        // Same database name as the adapter uses for guest wishlist toggles, so both see the same
        // fav_table rows.
        myDb = openOrCreateDatabase("fav_db", MODE_PRIVATE, null);
        // Two columns per row. The scroll check in first_load counts items through this manager.
        gridLayoutManager = new GridLayoutManager(this, 2);
        search_item_list = new ArrayList<>();
        book_list.setLayoutManager(gridLayoutManager);
        // The adapter receives the list reference itself, not a copy, so later changes to
        // search_item_list reach the grid after a notify.
        searchAdapter = new ListAdapter_1(this, search_item_list);
        book_list.setAdapter(searchAdapter);

        // Focus goes to the search box only when online; offline, the network panel is shown below
        // instead.
        if (NithraBookStore_Utils.isNetworkAvailable(this)) {
            search_edit.requestFocus();
        }

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key starts a query; other editor actions fall
                // through and return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The blank check uses the trimmed text, but first_load receives the untrimmed
                    // text as typed.
                    if (!search_edit.getText().toString().trim().isEmpty()) {
                        // Resetting last_id and the paging gate must come before first_load,
                        // because the worker thread reads last_id when it builds the request.
                        last_id = "0";
                        load_more = 0;
                        first_load(search_edit.getText().toString());
                        return true;
                    } else {
                        NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, "Enter word to search");
                    }
                }
                return false;
            }
        });

        // Behaves the same as the keyboard search action: a blank box only shows a toast.
        icon_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!search_edit.getText().toString().trim().isEmpty()) {
                    last_id = "0";
                    load_more = 0;
                    first_load(search_edit.getText().toString());
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, "Enter word to search");
                }
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh drops the typed query and reloads the unfiltered list with an empty
                // search value, starting from offset "0".
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_BookSearchActivity.this)) {
                    last_id = "0";
                    search_edit.setText("");
                    search_item_list.clear();
                    load_more = 0;
                    // Marks a refresh in progress, so any load_more reply still in flight for the
                    // old list is discarded.
                    isFirstLoadCalled = true;
                    // Each row position is its own view type (see getItemViewType), so pooled
                    // holders from the old list are dropped when the list is replaced.
                    book_list.getRecycledViewPool().clear();
                    searchAdapter.notifyDataSetChanged();
                    first_load("");
                } else {
                    networkNotFound(true);
                }
                // The pull spinner is stopped at once, since first_load shows its own loading
                // animation.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // The initial load uses an empty query and the default last_id of "0".
        if (NithraBookStore_Utils.isNetworkAvailable(this)) {
            first_load("");
        } else {
            networkNotFound(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A shared flag in the utility class requests a reload. When set, the current trimmed
        // query is reloaded from offset "0", and the flag is cleared so the reload happens once
        // per request.
        if (NithraBookStore_Utils.bookSearchPageRefresh) {
            if (NithraBookStore_Utils.isNetworkAvailable(this)) {
                last_id = "0";
                load_more = 0;
                first_load(search_edit.getText().toString().trim());
            } else {
                networkNotFound(true);
            }
            NithraBookStore_Utils.bookSearchPageRefresh = false;
        }
    }

    /**
     * With true, hides the grid and loading indicators and shows the no-connection message and
     * image. With false, shows the grid and hides the empty panel. The two panel methods below
     * follow the same pattern with their own message and image.
     */
    public void networkNotFound(boolean flag) {
        if (flag) {
            book_list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            progressBar.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
        } else {
            book_list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Empty-state panel for a failed, null or unparseable reply, and for an empty reply when the
     * search box is blank.
     */
    public void serverNotFound(boolean flag) {
        if (flag) {
            book_list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            progressBar.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.serverNotRes);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
        } else {
            book_list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Empty-state panel for an empty reply to a non-blank query.
     */
    public void noSearchResult(boolean flag) {
        if (flag) {
            book_list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            progressBar.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noSearch);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_no_search_result);
        } else {
            book_list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a new result list for search_val. It clears the grid, shows the full-screen loader,
     * and fetches from the current last_id on a worker thread. It then fills the list from the
     * reply on the UI thread and registers the scroll listener that drives load_more.
     */
    public void first_load(final String search_val) {
        // Pull-to-refresh stays off until this load finishes, or until the offline branch at the
        // end re-enables it.
        swipeRefreshLayout.setEnabled(false);
        // Bumping the counter makes any load_more started before this call discard its page,
        // because each load_more compares against the value it captured.
        firstLoadCount++;
        listedSearch = search_val;
        progressBar.setVisibility(View.GONE);
        imgLoading.setVisibility(View.VISIBLE);
        frameAnimation.start();
        book_list.setVisibility(View.GONE);
        // The list is cleared before the request starts, so the else branch of the reply handler
        // below always sees an empty list.
        if (search_item_list.size() > 0) {
            search_item_list.clear();
            book_list.getRecycledViewPool().clear();
            searchAdapter.notifyDataSetChanged();
        }
        empty_lay.setVisibility(View.GONE);
        // A one-element array lets the anonymous worker thread hand its reply string to the
        // handler. It starts as "" and becomes whatever makeServiceCall returns.
        final String[] result = {""};
        // The Handler is bound to the looper of the calling thread, so the caller must have a
        // looper. Every caller here runs on the main thread.
        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message message) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // A null reply is treated as a server failure and shows the server panel.
                        if (result[0] != null) {
                            try {
                                // A reply containing the failure marker, or the text "[]"
                                // anywhere, counts as no data. Anything else must parse as a JSON
                                // array, or the JSONException branch shows the server panel.
                                if (!result[0].contains(NithraBookStore_SupportStrings.serverFailed) && !result[0].contains("[]")) {
                                    JSONArray pers_list = new JSONArray(result[0]);
                                    // The last array element is a trailer, not a book, so the
                                    // offset grows by length minus one. For example, last_id "0"
                                    // and an 11-element reply with 10 books and a trailer give
                                    // last_id "10".
                                    last_id = String.valueOf(Integer.parseInt(last_id) + pers_list.length() - 1);
                                    Log.i(TAG, "first_load last_id new arrivals : " + last_id);
                                    // Every field read with getString must be present in each book
                                    // object, or the whole page fails with JSONException and the
                                    // server panel is shown.
                                    for (int i = 0; i < pers_list.length() - 1; i++) {
                                        JSONObject c = pers_list.getJSONObject(i);
                                        HashMap<String, Object> persons = new HashMap<>();
                                        persons.put("bookid", c.getString("bookid"));
                                        persons.put("book_amount", c.getString("book_amount"));
                                        persons.put("discount_am", c.getString("discount_am"));
                                        persons.put("discount_per", c.getString("discount_per"));
                                        persons.put("last_id", c.getString("last_id"));
                                        persons.put("consider_stock", c.getString("consider_stock"));
                                        persons.put("qnty_consider", c.getString("qnty_consider"));
                                        persons.put("thumbnail_image", c.getString("thumbnail_image"));
                                        persons.put("title", c.getString("title"));
                                        persons.put("weight", c.getString("weight"));
                                        persons.put("stock", c.getString("stock"));
                                        // A user whose registration is complete gets the wishlist
                                        // flag from the server. Any other user gets "1" if
                                        // fav_table has a row for this bookid, and "0" otherwise.
                                        if (sharedPreference.getString(NithraBookStore_BookSearchActivity.this, "books_reg_status").equals("Registration complete")) {
                                            persons.put("wishlist", c.getString("wishlist"));
                                        } else {
                                            // A parameterised query on the local table. The cursor
                                            // is closed after each book.
                                            Cursor cursor = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{c.getString("bookid")});
                                            Log.i("dragon_test", "cursor new arrivals : " + cursor.getCount());
                                            if (cursor.getCount() != 0) {
                                                cursor.moveToFirst();
                                                if (cursor.getCount() == 0) {
                                                    persons.put("wishlist", "0");
                                                } else {
                                                    persons.put("wishlist", "1");
                                                }
                                            } else {
                                                persons.put("wishlist", "0");
                                            }
                                            cursor.close();
                                        }
                                        persons.put("in_cart", c.getString("in_cart"));
                                        persons.put("app_url", c.getString("app_url"));
                                        search_item_list.add(persons);
                                    }
                                    // The trailer element carries the user's cart count, which is
                                    // stored in preferences as global_cart_count.
                                    JSONObject c = pers_list.getJSONObject(pers_list.length() - 1);
                                    if (c.getString("cart_count") != null) {
                                        sharedPreference.putString(NithraBookStore_BookSearchActivity.this, "global_cart_count", c.getString("cart_count"));
                                    }
                                    // The grid is shown only when at least one book was parsed. A
                                    // reply holding only the trailer adds nothing and leaves the
                                    // grid hidden.
                                    if (search_item_list.size() > 0) {
                                        searchAdapter.notifyDataSetChanged();
                                        book_list.setVisibility(View.VISIBLE);
                                    }
                                    // Requests the next page when the user scrolls down to the
                                    // end. The request continues listedSearch, not whatever the
                                    // search box holds now.
                                    book_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            // Only downward scrolls while online can start a page
                                            // request.
                                            if (dy > 0) {
                                                if (!NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_BookSearchActivity.this)) {
                                                    return;
                                                }
                                                visibleItemCount = gridLayoutManager.getChildCount();
                                                totalItemCount = gridLayoutManager.getItemCount();
                                                pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                                                // load_more is 0 when a page may be requested. It is
                                                // set to 1 as soon as one is requested and set back
                                                // to 0 only after a page with data arrives, so an
                                                // empty or failed page stops further paging until
                                                // the next first load.
                                                if (load_more == 0) {
                                                    // For example, with 10 items, 4 child views and the
                                                    // first visible at position 6, 4 + 6 >= 10, so the
                                                    // next page is requested.
                                                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                                        load_more(listedSearch.trim());
                                                        load_more = 1;
                                                    }
                                                }
                                            }
                                        }
                                    });

                                } else if (search_item_list.size() == 0) {
                                    // With no data and an empty list, a blank search box means the
                                    // server gave nothing for the unfiltered list. A typed query
                                    // means the search found nothing.
                                    if (search_edit.getText().toString().trim().isEmpty()) {
                                        serverNotFound(true);
                                    } else {
                                        noSearchResult(true);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "first_load" + e);
                                // A reply that does not parse, or that lacks an expected field, is
                                // shown as a server failure.
                                serverNotFound(true);
                            }
                        } else {
                            serverNotFound(true);
                        }
                        // Runs for every reply outcome: stops the loader, ends any refresh state,
                        // and turns pull-to-refresh back on.
                        imgLoading.setVisibility(View.GONE);
                        frameAnimation.stop();
                        isFirstLoadCalled = false;
                        swipeRefreshLayout.setEnabled(true);
                    }
                };
                runOnUiThread(myRunnable);
            }
        };
        // The network call runs off the main thread. Any exception leaves result[0] at its prior
        // value, and the handler is still signalled.
        Thread thread = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The request carries the current offset, a fixed link of "search_books",
                        // the stored user id and the query. String concatenation turns a missing
                        // user id into the text "null".
                        jsonObject.put("last_id", last_id);
                        jsonObject.put("link", "search_books");
                        jsonObject.put("user_id", "" + sharedPreference.getString(NithraBookStore_BookSearchActivity.this, "books_user_id"));
                        jsonObject.put("search_vals", "" + search_val);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent to the endpoint in NithraBookStore_Utils.grid_single. The returned
                    // string, or null, is what the handler parses.
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.grid_single, jsonObject);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "first_load" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "first_load" + e.getMessage());
                }

                // Sent on success and on failure alike, so the UI is always restored.
                handler.sendEmptyMessage(0);
            }

        };
        // Offline, no thread starts. The network panel replaces the loader, and refresh is
        // re-enabled here because the handler never runs.
        if (NithraBookStore_Utils.isNetworkAvailable(this)) {
            thread.start();
        } else {
            networkNotFound(true);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Appends the next page for search_val to the current list. It uses the same request and
     * parsing as first_load, but it keeps the existing rows and shows only the footer progress
     * bar.
     */
    public void load_more(final String search_val) {
        // The footer progress bar is the only loading indicator for a page, and it is hidden on
        // every outcome.
        progressBar.setVisibility(View.VISIBLE);
        // Captures which first load this page belongs to, so the handler can detect that a newer
        // first load replaced the list.
        final int loadCount = firstLoadCount;
        final String[] result = {""};
        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message message) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // No data or a failure leaves load_more at 1 and shows no panel,
                                // so the grid keeps its rows and stops requesting pages.
                                if (!result[0].contains(NithraBookStore_SupportStrings.serverFailed) && !result[0].contains("[]")) {
                                    JSONArray pers_list = new JSONArray(result[0]);
                                    // Advances the offset the same way as first_load: reply length
                                    // minus the trailer.
                                    last_id = String.valueOf(Integer.parseInt(last_id) + pers_list.length() - 1);
                                    Log.i(TAG, "first_load last_id new arrivals : " + last_id);
                                    // The trailer is skipped, and its cart_count is not read on
                                    // paged replies.
                                    for (int i = 0; i < pers_list.length() - 1; i++) {
                                        JSONObject c = pers_list.getJSONObject(i);
                                        HashMap<String, Object> persons = new HashMap<>();
                                        persons.put("bookid", c.getString("bookid"));
                                        persons.put("book_amount", c.getString("book_amount"));
                                        persons.put("discount_am", c.getString("discount_am"));
                                        persons.put("discount_per", c.getString("discount_per"));
                                        persons.put("last_id", c.getString("last_id"));
                                        persons.put("consider_stock", c.getString("consider_stock"));
                                        persons.put("qnty_consider", c.getString("qnty_consider"));
                                        persons.put("thumbnail_image", c.getString("thumbnail_image"));
                                        persons.put("title", c.getString("title"));
                                        persons.put("weight", c.getString("weight"));
                                        persons.put("stock", c.getString("stock"));
                                        if (sharedPreference.getString(NithraBookStore_BookSearchActivity.this, "books_reg_status").equals("Registration complete")) {
                                            persons.put("wishlist", c.getString("wishlist"));
                                        } else {
                                            Cursor cursor = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{c.getString("bookid")});
                                            Log.i("dragon_test", "cursor new arrivals : " + cursor.getCount());
                                            if (cursor.getCount() != 0) {
                                                cursor.moveToFirst();
                                                if (cursor.getCount() == 0) {
                                                    persons.put("wishlist", "0");
                                                } else {
                                                    persons.put("wishlist", "1");
                                                }
                                            } else {
                                                persons.put("wishlist", "0");
                                            }
                                            cursor.close();
                                        }
                                        persons.put("in_cart", c.getString("in_cart"));
                                        persons.put("app_url", c.getString("app_url"));
                                        search_item_list.add(persons);
                                    }
                                    // Only a notify is needed here, because the grid is already
                                    // visible from the first load.
                                    if (search_item_list.size() > 0) {
                                        searchAdapter.notifyDataSetChanged();
                                    }
                                    // Reopens the gate so the next scroll to the end can request
                                    // another page.
                                    load_more = 0;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "first_load" + e);
                            }

                        }
                        // Hides the footer spinner on every outcome of an applied page, including
                        // a parse failure.
                        progressBar.setVisibility(View.GONE);
                    }
                };
                // A pull-to-refresh or any other first load started while this page was loading
                // has already cleared the list, so the page is dropped and only the footer spinner
                // is hidden.
                if(!isFirstLoadCalled && loadCount == firstLoadCount)
                {
                    runOnUiThread(myRunnable);
                }
                else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        // Same worker pattern as first_load. The request uses the last_id value at the moment the
        // thread builds it, which is the offset advanced by earlier pages.
        Thread thread = new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("last_id", last_id);
                        jsonObject.put("link", "search_books");
                        jsonObject.put("user_id", "" + sharedPreference.getString(NithraBookStore_BookSearchActivity.this, "books_user_id"));
                        jsonObject.put("search_vals", "" + search_val);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.grid_single, jsonObject);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "first_load" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "first_load" + e.getMessage());
                }

                handler.sendEmptyMessage(0);
            }

        };
        // Connectivity is checked by the scroll listener before this method is called, so no check
        // is repeated here.
        thread.start();
    }

    /*book_list adapter*/
    public class ListAdapter_1 extends RecyclerView.Adapter<NithraBookStore_BookSearchActivity.ListAdapter_1.MyViewHolder> {
        /**
         * Used to open fav_db, load thumbnails and start activities from row clicks.
         */
        Context context;
        /**
         * Adapter-side handle to fav_db. It is assigned in onBindViewHolder and used by the guest
         * wishlist toggle, so it is set before any row can be clicked.
         */
        SQLiteDatabase myDb;
        /**
         * The same list object as the activity's search_item_list. Cart and wishlist updates write
         * into these maps so a rebind shows the new state.
         */
        private ArrayList<HashMap<String, Object>> moviesList;

        /**
         * Keeps the list reference given, so rows added or cleared by the activity show up after
         * the activity notifies.
         */
        public ListAdapter_1(Context context, ArrayList<HashMap<String, Object>> moviesList1) {
            this.moviesList = moviesList1;
            this.context = context;
        }

        @Override
        public NithraBookStore_BookSearchActivity.ListAdapter_1.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows inflate into the parent without attaching, which RecyclerView requires.
            View mainGroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.nithra_book_store_module_list_item1, parent, false);
            return new NithraBookStore_BookSearchActivity.ListAdapter_1.MyViewHolder(mainGroup);
        }

        @Override
        public void onBindViewHolder(final NithraBookStore_BookSearchActivity.ListAdapter_1.MyViewHolder holder, final int position) {
            // Opens fav_db again on each bind and overwrites the adapter's handle.
            myDb = context.openOrCreateDatabase("fav_db", MODE_PRIVATE, null);
            holder.title_txt.setText("" + moviesList.get(position).get("title").toString());
            // discount_am is shown as the selling price and book_amount as the list price, both
            // with a rupee sign.
            holder.discount_am.setText("₹" + moviesList.get(position).get("discount_am").toString());
            holder.book_amount.setText("₹" + moviesList.get(position).get("book_amount").toString());
            // discount_per, book_amount and discount_am must be integer strings, or
            // Integer.parseInt throws during bind. A non-zero discount shows a badge such as "15%
            // OFF".
            if (Integer.parseInt(("" + moviesList.get(position).get("discount_per").toString())) != 0) {
                holder.per_lay.setVisibility(View.VISIBLE);
                holder.per_txt.setVisibility(View.VISIBLE);
                holder.per_txt.setText(moviesList.get(position).get("discount_per").toString() + "% OFF");
            } else {
                holder.per_lay.setVisibility(View.GONE);
                holder.per_txt.setVisibility(View.GONE);
            }
            // The list price is shown only above the selling price. For example, 250 versus 200
            // shows a struck-through ₹250 next to ₹200, while 200 versus 200 hides it.
            if (Integer.parseInt(("" + moviesList.get(position).get("book_amount").toString())) > Integer.parseInt(("" + moviesList.get(position).get("discount_am").toString()))) {
                holder.book_amount.setVisibility(View.VISIBLE);
            } else {
                holder.book_amount.setVisibility(View.GONE);
            }

            holder.book_amount.setPaintFlags(holder.book_amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A throwaway ImageView supplies a running frame animation that serves as both the
            // placeholder and the error image for the thumbnail.
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.nithra_book_store_loading_slider);
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
            frameAnimation.start();
            Glide.with(context).load("" + moviesList.get(position).get("thumbnail_image").toString())
                    .placeholder(frameAnimation)
                    .error(frameAnimation)
                    .into(holder.main_imgg);

            // Tapping the card passes the row's app_url to NithraBookStore_Utils.share_funbooks
            // when online; offline, it shows a toast.
            holder.back_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                        NithraBookStore_Utils.share_funbooks(context, "" + moviesList.get(position).get("app_url").toString());
                    } else {
                        NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });

            // A stock value of exactly "out" replaces the cart icon with the out-of-stock label.
            if (moviesList.get(position).get("stock").toString().equals("out")) {
                holder.cart_imgg.setVisibility(View.GONE);
                holder.out_of_stock_txt.setVisibility(View.VISIBLE);
            } else {
                holder.cart_imgg.setVisibility(View.VISIBLE);
                holder.out_of_stock_txt.setVisibility(View.GONE);
            }
            // An in_cart value of "0" shows the empty cart icon, and any other value shows the
            // filled one.
            if (moviesList.get(position).get("in_cart").toString().equals("0")) {
                holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_0);
            } else {
                holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_1);
            }

            // For a user whose registration is complete, the cart icon adds the book if it is not
            // in the cart and opens the cart list otherwise. Other users are sent to the
            // registration screen with the book attached.
            holder.cart_imgg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                        // Registration counts as complete only when books_reg_status equals
                        // "Registration complete" exactly.
                        if (sharedPreference.getString(context, "books_reg_status").equals("Registration complete")) {
                            if (moviesList.get(position).get("in_cart").toString().equals("0")) {
                                addToCart("add_to_cart", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), holder, position);
                            } else {
                                Intent inty = new Intent(context, NithraBookStore_Cart_list.class);
                                context.startActivity(inty);
                            }
                        } else {
                            // The action and book id extras go to the registration screen for this
                            // book.
                            Intent inty = new Intent(NithraBookStore_BookSearchActivity.this, NithraBookStore_Main_num_reg.class);
                            inty.putExtra("action", "add_to_cart");
                            inty.putExtra("book_id", "" + moviesList.get(position).get("bookid").toString());
                            startActivity(inty);
                        }
                    } else {
                        NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });

            // A wishlist value of "0" shows the empty heart icon; any other value shows the filled
            // one.
            if (moviesList.get(position).get("wishlist").toString().equals("0")) {
                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_0);
            } else {
                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_1);
            }

            // Registered users toggle the wishlist through the server; other users toggle a row in
            // the local fav_table. Either path needs a network connection.
            holder.wish_imgg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NithraBookStore_Utils.isNetworkAvailable(context)) {

                        // The current row value picks the direction: "0" sends flag 1 to add, and
                        // anything else sends flag 0 to remove.
                        if (sharedPreference.getString(context, "books_reg_status").equals("Registration complete")) {
                            if (moviesList.get(position).get("wishlist").toString().equals("0")) {
                                addOrRemoveWish("wishlist", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), 1, holder, position);
                            } else {
                                addOrRemoveWish("wishlist", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), 0, holder, position);
                            }
                        } else {
                            // Guest toggle: an existing fav_table row for this bookid is deleted,
                            // and a missing one is inserted. The row map and icon are updated at
                            // once, because no server call is made.
                            Cursor cursor = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{moviesList.get(position).get("bookid").toString()});
                            cursor.moveToFirst();

                            if (cursor.getCount() != 0) {
                                myDb.execSQL("Delete from fav_table where bookid=?", new Object[]{moviesList.get(position).get("bookid").toString()});
                                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_0);
                                moviesList.get(position).put("wishlist", "0");
                                NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, NithraBookStore_SupportStrings.removeFromWish);
                            } else {
                                // A null id lets SQLite assign the row id, so only bookid is
                                // supplied.
                                myDb.execSQL("Insert into fav_table(id,bookid) values(null,?)", new Object[]{moviesList.get(position).get("bookid").toString()});
                                NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, NithraBookStore_SupportStrings.addToWish);
                                moviesList.get(position).put("wishlist", "1");
                                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_1);
                            }
                            cursor.close();
                            // Sets the shared refresh flag so that other screens can reload their
                            // wishlist state.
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
            // Counts rows from the shared list, so it changes as soon as the activity adds or
            // clears rows, even before a notify.
            return moviesList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type. As a result, a pooled
            // holder is only reused for the same position.
            return position;
        }


        /**
         * Adds one book to the server-side cart. It shows a blocking progress dialog, posts the
         * request on a worker thread, and on success updates the row, the icon and the stored cart
         * count on the UI thread.
         */
        public void addToCart(final String action, final String user_id, final String book_id, final MyViewHolder holder, final int position) {
            // The dialog is not cancelable and is dismissed on every reply outcome in the handler
            // below.
            NithraBookStore_Utils.mProgress(NithraBookStore_BookSearchActivity.this, "Adding...", false).show();
            final String[] result = {""};
            final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
                @Override
                public void handleMessage(Message message) {
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (result[0] != null) {
                                try {
                                    // Success requires the reply to contain the success marker.
                                    // Any other reply only shows a server-not-responding toast and
                                    // leaves the row unchanged.
                                    if (result[0].contains(NithraBookStore_SupportStrings.serverSuccess)) {
                                        JSONArray add_to_cart = new JSONArray(result[0]);
                                        JSONObject c = add_to_cart.getJSONObject(0);
                                        // The first array element carries the new cart count,
                                        // which is saved as global_cart_count.
                                        sharedPreference.putString(NithraBookStore_BookSearchActivity.this, "global_cart_count", "" + c.getString("cart_count"));
                                        moviesList.get(position).put("in_cart", "1");
                                        holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_1);
                                        NithraBookStore_Utils.homePageRefresh = true;
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, NithraBookStore_SupportStrings.addToCart);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, NithraBookStore_SupportStrings.serverNotRes);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, logHandlerResMsg + "=== addToCart ===" + e);
                                    System.out.println(TAG + " " + logHandlerResMsg + "=== addToCart ===" + e);
                                }
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, NithraBookStore_SupportStrings.serverNotRes);
                            }
                            // Dismissed after success, failure and parse errors alike, so the
                            // dialog never stays up after a reply.
                            NithraBookStore_Utils.mProgress.dismiss();
                        }
                    };
                    runOnUiThread(myRunnable);
                }
            };
            // Posts action, user_id and bookid to NithraBookStore_Utils.data. A null or exception
            // result still signals the handler.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("action", "" + action);
                            jsonObject.put("user_id", "" + user_id);
                            jsonObject.put("bookid", "" + book_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The returned string, or null, is what the handler checks for the success
                        // marker.
                        result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonObject);
                        System.out.println(TAG + " " + logThreadResMsg + result[0]);
                        Log.i(TAG, logThreadResMsg + "=== addToCart ===" + result[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, logExceptionMsg + "=== addToCart ===" + e.getMessage());
                    }

                    handler.sendEmptyMessage(0);
                }

            };

            thread.start();
        }

        /**
         * Adds the book to the server-side wishlist when flag is 1, and removes it when flag is 0.
         * The action string is the same for both; flag only chooses the dialog text and how a
         * successful reply updates the row.
         */
        public void addOrRemoveWish(final String action, final String user_id, final String book_id, int flag, final MyViewHolder holder, final int position) {
            // Both dialog texts use a non-cancelable progress dialog.
            Boolean cancelable = false;
            if (flag == 1)
                NithraBookStore_Utils.mProgress(NithraBookStore_BookSearchActivity.this, "Adding...", cancelable).show();
            else
                NithraBookStore_Utils.mProgress(NithraBookStore_BookSearchActivity.this, "Removing...", cancelable).show();
            final String[] result = {""};
            final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
                @Override
                public void handleMessage(Message message) {
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (result[0] != null) {
                                try {
                                    // The reply must contain "status" and parse as an array whose
                                    // first object has a status field. Otherwise a toast or a
                                    // logged parse error results.
                                    if (result[0].contains("status")) {
                                        JSONArray add_to_cart = new JSONArray(result[0]);
                                        JSONObject c = add_to_cart.getJSONObject(0);
                                        // Only a status of "exist" or "new" updates the icon and
                                        // row. Any other status leaves the row as is and shows no
                                        // toast.
                                        if (c.getString("status").trim().equals("exist") || c.getString("status").trim().equals("new")) {
                                            if (flag == 1) {
                                                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_1);
                                                moviesList.get(position).put("wishlist", "1");
                                                NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, NithraBookStore_SupportStrings.addToWish);
                                            } else {
                                                holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_0);
                                                moviesList.get(position).put("wishlist", "0");
                                                NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, NithraBookStore_SupportStrings.removeFromWish);
                                            }
                                            // Sets the shared flag only after a confirmed change.
                                            NithraBookStore_Utils.homePageRefresh = true;
                                        }
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, NithraBookStore_SupportStrings.serverNotRes);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, logHandlerResMsg + "=== addOrRemoveWish ===" + e);
                                    System.out.println(TAG + " " + logHandlerResMsg + "=== addOrRemoveWish ===" + e);
                                }
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_BookSearchActivity.this, NithraBookStore_SupportStrings.serverNotRes);
                            }
                            // Dismissed on every reply outcome, as in addToCart.
                            NithraBookStore_Utils.mProgress.dismiss();
                        }
                    };
                    runOnUiThread(myRunnable);
                }
            };
            Thread thread = new Thread() {
                public void run() {
                    try {
                        NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("action", "" + action);
                            jsonObject.put("user_id", "" + user_id);
                            jsonObject.put("bookid", "" + book_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Posted to the same endpoint as addToCart, with the same three fields.
                        result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonObject);
                        System.out.println(TAG + " " + logThreadResMsg + result[0]);
                        Log.i(TAG, logThreadResMsg + "=== addOrRemoveWish ===" + result[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, logExceptionMsg + "=== addOrRemoveWish ===" + e.getMessage());
                    }
                    // Signalled even when the call throws, so the dialog is always dismissed.
                    handler.sendEmptyMessage(0);
                }
            };
            thread.start();
        }

        /**
         * Finds each row view once, when the holder is created, so binds reuse the references.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView wish_imgg, cart_imgg, main_imgg;
            TextView title_txt, discount_am, book_amount, per_txt, out_of_stock_txt;
            CardView back_card;
            LinearLayout per_lay;

            /**
             * The ids must exist in nithra_book_store_module_list_item1, or binds fail on a null
             * view.
             */
            public MyViewHolder(View view) {
                super(view);
                wish_imgg = itemView.findViewById(R.id.wish_imgg);
                cart_imgg = itemView.findViewById(R.id.cart_imgg);
                main_imgg = itemView.findViewById(R.id.main_imgg);
                title_txt = itemView.findViewById(R.id.title_txt);
                discount_am = itemView.findViewById(R.id.discount_am);
                book_amount = itemView.findViewById(R.id.book_amount);
                back_card = itemView.findViewById(R.id.back_card);
                per_lay = itemView.findViewById(R.id.per_lay);
                per_txt = itemView.findViewById(R.id.per_txt);
                out_of_stock_txt = itemView.findViewById(R.id.out_of_stock_txt);
            }
        }
    }
}
