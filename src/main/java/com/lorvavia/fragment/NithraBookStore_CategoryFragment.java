/*
 * Shows one server-driven, endlessly scrolling list whose content is chosen by the "type"
 * argument: categories, authors, publishers, or book tiles for new arrivals and the offer zone.
 * first_load_cat resets the paging state and fetches the first page on a worker thread. Back on
 * the UI thread it picks a one- or two-column grid and an adapter for the type, fills the shared
 * cat_view_listt and installs a scroll listener, which calls load_more_category when the end of
 * the list is reached. Both loaders post the current last_id, the type and the user id to the same
 * endpoint, advance last_id by the number of items received, and treat the final array element as
 * a cart-count record rather than a row. Swipe-to-refresh and onResume restart from the first
 * page, and the isFirstLoadCalled flag makes a page load that finishes during a refresh be
 * dropped.
 */
package com.lorvavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvavia.R;
import com.lorvavia.adapter.NithraBookStore_Cate_ListAdapter;
import com.lorvavia.adapter.NithraBookStore_ListAdapter_1;
import com.lorvavia.adapter.NithraBookStore_cat_ListAdapter_1;
import com.lorvavia.interfaces.NithraBookStore_CartCountRefresher;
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
 * Must be attached to an Activity that implements NithraBookStore_CartCountRefresher (see
 * onAttach). All list state lives in fields shared by the two loaders, their result handlers and
 * the scroll listener, and the view changes they make are done on the UI thread.
 */
public class NithraBookStore_CategoryFragment extends Fragment {

    Activity activity;
    Context mContext;

    SQLiteDatabase myDb;

    /**
     * load_more_cat is a 0/1 gate. It is 1 while a next-page request is outstanding, so the scroll
     * listener does not start another; 0 means a page may be requested. The other three fields
     * hold the latest scroll measurements read from gridLayoutManager in the scroll listener.
     */
    int load_more_cat = 0, pastVisiblesItems = 0,
            visibleItemCount = 0, totalItemCount = 0;

    /**
     * Created by the first-load handler according to type_id and read by the scroll listener. It
     * is null for any type_id outside the five handled values.
     */
    GridLayoutManager gridLayoutManager;

    /**
     * last_id is the paging offset sent to the server, kept as decimal text. It starts at "0", and
     * each parsed page adds its item count. type_id holds the "type" argument and picks the
     * layout, the adapter and the parser. The remaining strings are log prefixes.
     */
    String last_id = "0", type_id = "",
            TAG = "dragon_test", logExceptionMsg = "CategoryFragment Exception : ",
            logThreadResMsg = "CategoryFragment Thread Response : ",
            logHandlerResMsg = "CategoryFragment Handler Response : ";

    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();

    ProgressBar progressBar;
    RecyclerView listt;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout empty_lay;
    TextView empty_txttt;

    ImageView empty_imgg, imgLoading;

    AnimationDrawable frameAnimation;

    /**
     * Backing list shared by reference with whichever adapter is installed. The loaders append to
     * it and then notify that adapter, and first_load_cat clears it. Each map is one row, and its
     * keys depend on type_id.
     */
    ArrayList<HashMap<String, Object>> cat_view_listt;
    NithraBookStore_Cate_ListAdapter cat_view_listt_adapter;
    NithraBookStore_cat_ListAdapter_1 Cat_ListAdapter_1;
    NithraBookStore_ListAdapter_1 new_arrivals_adapter;

    /**
     * Set by swipe-to-refresh just before a reload and cleared when that reload's result has been
     * handled. While it is set, load_more_category discards its result instead of appending it.
     */
    boolean isFirstLoadCalled = false;

    /**
     * The host activity, cast in onAttach. After a first page stores a new global_cart_count
     * preference, it is told to refresh.
     */
    NithraBookStore_CartCountRefresher cartCountRefresher;

    /**
     * Creates the fragment with its list type in the arguments, and onCreateView copies that type
     * into type_id. Only get_category, get_author, get_publisher, newarrivals and offer_zone_head
     * get a layout, an adapter and a parser.
     */
    public static NithraBookStore_CategoryFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        NithraBookStore_CategoryFragment fragment = new NithraBookStore_CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        activity = (Activity) mContext;

        // Both casts throw ClassCastException at attach time unless the context is an Activity
        // that also implements NithraBookStore_CartCountRefresher.
        cartCountRefresher = (NithraBookStore_CartCountRefresher) mContext;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.nithra_book_store_category_fragment_lay, container, false);

        // Without arguments, type_id stays empty text, which matches none of the handled types, so
        // no rows are ever parsed.
        if (getArguments() != null) {
            type_id = getArguments().getString("type");
        }

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        imgLoading = view.findViewById(R.id.img_loading);

        // The loading image must hold an AnimationDrawable, or this cast fails. The animation runs
        // only while a first page is loading.
        frameAnimation = (AnimationDrawable) imgLoading.getDrawable();

        listt = view.findViewById(R.id.listt);

        cat_view_listt = new ArrayList<HashMap<String, Object>>();
        empty_lay = view.findViewById(R.id.empty_lay);
        empty_imgg = view.findViewById(R.id.empty_imgg);
        empty_txttt = view.findViewById(R.id.empty_txttt);

        // Local favourites database, read only for users whose registration is not complete.
        // Opened once per fragment and kept when the view is created again.
        if (myDb == null) {
            myDb = mContext.openOrCreateDatabase("fav_db", mContext.MODE_PRIVATE, null);
        }

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nithra_book_store_colorPrimary,
                R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network, the current rows stay in cat_view_listt but are hidden behind
                // the no-internet message.
                if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {
                    // Set before the reload so that a next-page result still in flight is dropped
                    // rather than appended to the fresh list.
                    isFirstLoadCalled = true;
                    // Recycled row views are discarded and the adapter notified, so rows are bound
                    // anew when the reloaded data arrives.
                    listt.getRecycledViewPool().clear();
                    if (listt.getAdapter() != null) {
                        listt.getAdapter().notifyDataSetChanged();
                    }
                    first_load_cat();
                } else {
                    networkNotFound(true);
                }
                // The pull spinner is stopped at once. Progress is then shown by the loading
                // animation that first_load_cat starts.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // The first page is requested every time the view is created. cat_view_listt was just
        // recreated empty, while myDb is reused if already open.
        first_load_cat();

        return view;
    }

    /**
     * Starts over from the first page. The request runs on a new thread, and its result comes back
     * through a handler bound to the calling thread's Looper, which then moves the work to the UI
     * thread. It is called from onCreateView, onRefresh and onResume.
     */
    public void first_load_cat() {

        {
            // Resets paging, so the request below sends last_id 0 and the scroll gate is open
            // again.
            last_id = "0";
            load_more_cat = 0;
        }

        // Swipe refresh stays disabled until the result is handled. onResume relies on this to
        // tell that a first load is running.
        swipeRefreshLayout.setEnabled(false);

        listt.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        imgLoading.setVisibility(View.VISIBLE);

        frameAnimation.start();

        // Old rows are removed and the installed adapter notified before the request, so the list
        // is empty while loading.
        if (cat_view_listt.size() > 0) {
            cat_view_listt.clear();
            listt.getRecycledViewPool().clear();
            if (listt.getAdapter() != null) {
                listt.getAdapter().notifyDataSetChanged();
            }
        }

        empty_lay.setVisibility(View.GONE);

        // A single-element array lets the worker thread store the response and the handler read it
        // after sendEmptyMessage. It stays empty text if the request throws.
        final String[] result = {""};

        // Looper.myLooper() returns null on a thread without a Looper; requireNonNull then throws
        // NullPointerException before any request is made. From the main thread it is the main
        // Looper.
        Looper looper = Looper.myLooper();
        Objects.requireNonNull(looper);
        // Runs once the worker sends its message, then hands all view work to the UI thread with
        // runOnUiThread.
        Handler handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A null response shows either the server or the network message,
                        // depending on connectivity at this moment.
                        if (result[0] != null) {
                            try {
                                // A response that contains the server-failed text, or the text []
                                // anywhere, is treated as no data: nothing is shown and only the
                                // cleanup below runs. Any other text is parsed. A parse failure is
                                // only logged, which leaves the list hidden.
                                if (!result[0].contains(NithraBookStore_SupportStrings.serverFailed) && !result[0].contains("[]")) {
                                    gridLayoutManager = null;
                                    // Categories, authors and publishers use one column; new
                                    // arrivals and the offer zone use two columns.
                                    if (type_id.equals("get_category") || type_id.equals("get_author") || type_id.equals("get_publisher")) {
                                        gridLayoutManager = new GridLayoutManager(mContext, 1);
                                    } else if (type_id.equals("newarrivals") || type_id.equals("offer_zone_head")) {
                                        gridLayoutManager = new GridLayoutManager(mContext, 2);
                                    }

                                    // A fresh layout manager and adapter are installed on every
                                    // first load, each bound to the same cat_view_listt.
                                    listt.setLayoutManager(gridLayoutManager);

                                    // The adapter stored in a field here is the one that the
                                    // matching parse branch and load_more_category later notify. A
                                    // new type needs a layout choice, an adapter, and a parse
                                    // branch in both loaders.
                                    if (type_id.equals("get_category")) {
                                        cat_view_listt_adapter = new NithraBookStore_Cate_ListAdapter(mContext, cat_view_listt);
                                        listt.setAdapter(cat_view_listt_adapter);
                                    } else if (type_id.equals("newarrivals") || type_id.equals("offer_zone_head")) {
                                        new_arrivals_adapter = new NithraBookStore_ListAdapter_1(mContext, cat_view_listt, cartCountRefresher);
                                        listt.setAdapter(new_arrivals_adapter);
                                    } else if (type_id.equals("get_author")) {
                                        Cat_ListAdapter_1 = new NithraBookStore_cat_ListAdapter_1(mContext, "author_wise", cat_view_listt);
                                        listt.setAdapter(Cat_ListAdapter_1);
                                    } else if (type_id.equals("get_publisher")) {
                                        Cat_ListAdapter_1 = new NithraBookStore_cat_ListAdapter_1(mContext, "publisher_slider", cat_view_listt);
                                        listt.setAdapter(Cat_ListAdapter_1);
                                    }

                                    if (type_id.equals("get_category")) {
                                        try {

                                            // Each branch parses the same shape: item objects
                                            // first, then one final object carrying cart_count.
                                            JSONArray jsonArray = new JSONArray(result[0]);

                                            // Adds the item count, which is the array length minus
                                            // the trailing cart object. Starting from 0 with 11
                                            // elements, last_id becomes 10, and the next page
                                            // request sends 10.
                                            last_id = (Integer.parseInt(last_id) + jsonArray.length() - 1) + "";

                                            HashMap<String, Object> map;
                                            JSONObject jsonObject;

                                            // Stops before the last element. getString throws
                                            // JSONException for a missing key, which aborts the
                                            // whole branch and leaves the list hidden.
                                            for (int i = 0; i < jsonArray.length() - 1; i++) {
                                                jsonObject = jsonArray.getJSONObject(i);
                                                map = new HashMap<String, Object>();
                                                map.put("id", jsonObject.getString("id"));
                                                map.put("cname", jsonObject.getString("cname"));
                                                map.put("parent", jsonObject.getString("parent"));
                                                map.put("position", jsonObject.getString("position"));
                                                map.put("sub_cat", jsonObject.getString("sub_cat"));
                                                map.put("app_url", jsonObject.getString("app_url"));

                                                cat_view_listt.add(map);
                                            }

                                            // the last array element carries the cart count, not an item
                                            JSONObject last_json = jsonArray.getJSONObject(jsonArray.length() - 1);
                                            // getString throws when cart_count is absent. A last
                                            // element without it therefore skips the adapter
                                            // notify below and keeps the list hidden, even though
                                            // rows were already added.
                                            if (last_json.getString("cart_count") != null) {
                                                sharedPreference.putString(mContext, "global_cart_count", last_json.getString("cart_count"));
                                                cartCountRefresher.refreshCartCount();
                                            }

                                            // An array holding only the cart object yields no
                                            // rows. The list then stays hidden, and no empty
                                            // message is shown.
                                            if (cat_view_listt.size() > 0) {
                                                cat_view_listt_adapter.notifyDataSetChanged();
                                                listt.setVisibility(View.VISIBLE);
                                            }
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.i(TAG, logHandlerResMsg + "first_load_cat get_category" + e);
                                        }
                                    } else if (type_id.equals("newarrivals") || type_id.equals("offer_zone_head")) {
                                        try {

                                            JSONArray jsonArray = new JSONArray(result[0]);

                                            last_id = (Integer.parseInt(last_id) + jsonArray.length() - 1) + "";

                                            Log.i("dragon_test", "last_id new arrivals outside : " + last_id);

                                            HashMap<String, Object> map;
                                            JSONObject jsonObject;

                                            // Book rows carry price, discount, stock, cart and
                                            // wishlist values for the two-column adapter, and
                                            // every key is read as text.
                                            for (int i = 0; i < jsonArray.length() - 1; i++) {

                                                jsonObject = jsonArray.getJSONObject(i);

                                                map = new HashMap<String, Object>();
                                                map.put("bookid", jsonObject.getString("bookid"));
                                                map.put("book_amount", jsonObject.getString("book_amount"));
                                                map.put("discount_am", jsonObject.getString("discount_am"));
                                                map.put("discount_per", jsonObject.getString("discount_per"));
                                                map.put("last_id", jsonObject.getString("last_id"));
                                                map.put("consider_stock", jsonObject.getString("consider_stock"));
                                                map.put("qnty_consider", jsonObject.getString("qnty_consider"));
                                                map.put("thumbnail_image", jsonObject.getString("thumbnail_image"));
                                                map.put("title", jsonObject.getString("title"));
                                                map.put("weight", jsonObject.getString("weight"));

                                                map.put("stock", jsonObject.getString("stock"));

                                                // registered users get the wishlist from the server, others from the local favourites table
                                                if (sharedPreference.getString(mContext, "books_reg_status").equals("Registration complete")) {
                                                    map.put("wishlist", jsonObject.getString("wishlist"));
                                                } else {
                                                    // Parameterised query on the local favourites table,
                                                    // keyed by this book's id. The cursor is closed
                                                    // after each row.
                                                    Cursor myCursor = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{jsonObject.getString("bookid")});
                                                    Log.i("dragon_test", "cursor new arrivals : " + myCursor.getCount());
                                                    // Any matching row marks the book as wished with
                                                    // "1"; no match gives "0".
                                                    if (myCursor.getCount() != 0) {
                                                        myCursor.moveToFirst();
                                                        boolean isAvail = myCursor.getCount() == 0 ? false : true;

                                                        if (isAvail) {
                                                            map.put("wishlist", "1");
                                                        }
                                                    } else {
                                                        map.put("wishlist", "0");
                                                    }
                                                    myCursor.close();
                                                }

                                                map.put("in_cart", jsonObject.getString("in_cart"));

                                                map.put("app_url", jsonObject.getString("app_url"));

                                                cat_view_listt.add(map);

                                            }

                                            JSONObject last_json = jsonArray.getJSONObject(jsonArray.length() - 1);
                                            // Same cart-count handling as the category branch,
                                            // including the exception when cart_count is missing.
                                            if (last_json.getString("cart_count") != null) {
                                                sharedPreference.putString(mContext, "global_cart_count", last_json.getString("cart_count"));
                                                cartCountRefresher.refreshCartCount();
                                            }

                                            if (cat_view_listt.size() > 0) {
                                                new_arrivals_adapter.notifyDataSetChanged();
                                                listt.setVisibility(View.VISIBLE);
                                            }
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.i(TAG, logHandlerResMsg + "first_load_cat newarrivals or offer_zone_head" + e);
                                        }
                                    } else if (type_id.equals("get_author")) {
                                        try {

                                            JSONArray jsonArray = new JSONArray(result[0]);

                                            last_id = (Integer.parseInt(last_id) + jsonArray.length() - 1) + "";

                                            HashMap<String, Object> map;
                                            JSONObject jsonObject;

                                            for (int i = 0; i < jsonArray.length() - 1; i++) {
                                                jsonObject = jsonArray.getJSONObject(i);
                                                map = new HashMap<String, Object>();
                                                map.put("id", jsonObject.getString("id"));
                                                // The author name is stored under cname, and the
                                                // publisher branch stores pname under the same key,
                                                // so author and publisher rows share one key set.
                                                map.put("cname", jsonObject.getString("aname"));
                                                map.put("title", jsonObject.getString("title"));
                                                map.put("description", jsonObject.getString("description"));
                                                map.put("app_url", jsonObject.getString("app_url"));

                                                cat_view_listt.add(map);
                                            }

                                            JSONObject last_json = jsonArray.getJSONObject(jsonArray.length() - 1);
                                            if (last_json.getString("cart_count") != null) {
                                                sharedPreference.putString(mContext, "global_cart_count", last_json.getString("cart_count"));
                                                cartCountRefresher.refreshCartCount();
                                            }

                                            if (cat_view_listt.size() > 0) {
                                                Cat_ListAdapter_1.notifyDataSetChanged();
                                                listt.setVisibility(View.VISIBLE);
                                            }

                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.i(TAG, logHandlerResMsg + "first_load_cat get_author" + e);
                                        }
                                    } else if (type_id.equals("get_publisher")) {
                                        try {

                                            JSONArray jsonArray = new JSONArray(result[0]);

                                            last_id = (Integer.parseInt(last_id) + jsonArray.length() - 1) + "";

                                            HashMap<String, Object> map;
                                            JSONObject jsonObject;

                                            for (int i = 0; i < jsonArray.length() - 1; i++) {
                                                jsonObject = jsonArray.getJSONObject(i);
                                                map = new HashMap<String, Object>();
                                                map.put("id", jsonObject.getString("id"));
                                                map.put("cname", jsonObject.getString("pname"));
                                                map.put("title", jsonObject.getString("title"));
                                                map.put("description", jsonObject.getString("description"));
                                                map.put("app_url", jsonObject.getString("app_url"));

                                                cat_view_listt.add(map);
                                            }

                                            JSONObject last_json = jsonArray.getJSONObject(jsonArray.length() - 1);
                                            if (last_json.getString("cart_count") != null) {
                                                sharedPreference.putString(mContext, "global_cart_count", last_json.getString("cart_count"));
                                                cartCountRefresher.refreshCartCount();
                                            }

                                            if (cat_view_listt.size() > 0) {
                                                Cat_ListAdapter_1.notifyDataSetChanged();
                                                listt.setVisibility(View.VISIBLE);
                                            }

                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.i(TAG, logHandlerResMsg + "first_load_cat get_publisher" + e);
                                        }
                                    }

                                    // load the next page once the end of the list is reached; the
                                    // listener of an earlier first load is removed first
                                    listt.clearOnScrollListeners();
                                    listt.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                            // Only downward scrolls, and only while the network is
                                            // available, can request a page.
                                            if (dy > 0) {

                                                if (!NithraBookStore_Utils.isNetworkAvailable(mContext)) {
                                                    return;
                                                }

                                                // Current child count, total item count and first
                                                // visible position, read from the grid that the
                                                // first load installed.
                                                visibleItemCount = gridLayoutManager.getChildCount();
                                                totalItemCount = gridLayoutManager.getItemCount();
                                                pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                                                if (load_more_cat == 0) {
                                                    // End-of-list test: the first visible position plus
                                                    // the visible count reaches the total. With 10 rows,
                                                    // 6 on screen and the first visible at 4, 4 + 6 >=
                                                    // 10 triggers a load.
                                                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                                        // Closed before the request so that further scroll
                                                        // events wait. load_more_category opens it again
                                                        // only after a page has been parsed.
                                                        load_more_cat = 1;

                                                        load_more_category();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "first_load_cat" + e);
                            }
                        } else {
                            if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {
                                serverNotFound(true);
                            } else {
                                networkNotFound(true);
                            }
                        }
                        // Reached on every path, including parse errors and null results. It hides
                        // the animation, re-enables swipe refresh and clears isFirstLoadCalled so
                        // that page loads are accepted again.
                        imgLoading.setVisibility(View.GONE);
                        frameAnimation.stop();
                        swipeRefreshLayout.setEnabled(true);

                        isFirstLoadCalled = false;
                    }
                };
                activity.runOnUiThread(runnable);
            }
        };

        // Worker thread: builds the POST body, makes a blocking call to the shared endpoint, and
        // sends the handler message even after an exception, so the UI is always restored.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    NithraBookStore_HttpHandlerClass httpHandlerClass = new NithraBookStore_HttpHandlerClass();

                    JSONObject postDataParams = new JSONObject();
                    try {

                        // last_id is read when this thread runs, after first_load_cat has already
                        // reset it to 0.
                        postDataParams.put("last_id", last_id);
                        postDataParams.put("link", type_id);
                        // If the stored user id is null, the concatenation sends the text null.
                        postDataParams.put("user_id", sharedPreference.getString(mContext, "books_user_id") + "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A single endpoint serves every list type; the link value tells the server
                    // which list to return.
                    result[0] = httpHandlerClass.makeServiceCall(NithraBookStore_Utils.grid_single, postDataParams);

                    System.out.println(TAG + " " + logThreadResMsg + result[0]);

                    Log.i(TAG, logThreadResMsg + "first_load_cat" + result[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "first_load_cat" + ex.getMessage());
                }
                handler.sendEmptyMessage(0);
            }
        };
        // Without network, no thread starts. networkNotFound stops the animation, and swipe
        // refresh is re-enabled here because the handler, which would otherwise do it, never runs.
        if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {
            thread.start();
        } else {
            networkNotFound(true);

            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Requests the page after the current last_id and appends it to cat_view_listt. It is called
     * by the scroll listener with load_more_cat already set to 1, and like first_load_cat it needs
     * a Looper on the calling thread. The adapter fields it notifies are the ones the first-load
     * handler installed for the same type_id.
     */
    public void load_more_category() {
        // The small progress bar, not the loading animation, marks a page load, and the list stays
        // visible meanwhile.
        progressBar.setVisibility(View.VISIBLE);

        // Holds the response between the worker thread and the handler, as in first_load_cat.
        final String[] result = {""};

        Looper looper = Looper.myLooper();
        Objects.requireNonNull(looper);
        Handler handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            // A null, failed or [] response leaves load_more_cat at 1, so no
                            // further page is requested until first_load_cat resets it. No message
                            // is shown for these cases.
                            if (!result[0].contains(NithraBookStore_SupportStrings.serverFailed) && !result[0].contains("[]")) {
                                if (type_id.equals("get_category")) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(result[0]);

                                        // Same offset rule as the first page: from 10 with 11
                                        // elements, last_id becomes 20.
                                        last_id = (Integer.parseInt(last_id) + jsonArray.length() - 1) + "";

                                        System.out.println(TAG + " d===d=== last_id : " + last_id);

                                        HashMap<String, Object> map;
                                        JSONObject jsonObject;

                                        // The last element is skipped, but unlike the first page,
                                        // its cart count is not read here.
                                        for (int i = 0; i < jsonArray.length() - 1; i++) {
                                            jsonObject = jsonArray.getJSONObject(i);
                                            map = new HashMap<String, Object>();
                                            map.put("id", jsonObject.getString("id"));
                                            map.put("cname", jsonObject.getString("cname"));
                                            map.put("parent", jsonObject.getString("parent"));
                                            map.put("position", jsonObject.getString("position"));
                                            map.put("sub_cat", jsonObject.getString("sub_cat"));
                                            map.put("app_url", jsonObject.getString("app_url"));

                                            cat_view_listt.add(map);
                                        }

                                        cat_view_listt_adapter.notifyDataSetChanged();
                                        // Opened again only after a successful parse; a
                                        // JSONException leaves it at 1.
                                        load_more_cat = 0;

                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.i(TAG, logHandlerResMsg + "first_load_cat get_category" + e);
                                    }
                                } else if (type_id.equals("newarrivals") || type_id.equals("offer_zone_head")) {
                                    try {

                                        JSONArray jsonArray = new JSONArray(result[0]);

                                        last_id = (Integer.parseInt(last_id) + jsonArray.length() - 1) + "";

                                        Log.i("dragon_test", "last_id new arrivals outside : " + last_id);

                                        HashMap<String, Object> map;
                                        JSONObject jsonObject;

                                        for (int i = 0; i < jsonArray.length() - 1; i++) {

                                            jsonObject = jsonArray.getJSONObject(i);

                                            map = new HashMap<String, Object>();
                                            map.put("bookid", jsonObject.getString("bookid"));
                                            map.put("book_amount", jsonObject.getString("book_amount"));
                                            map.put("discount_am", jsonObject.getString("discount_am"));
                                            map.put("discount_per", jsonObject.getString("discount_per"));
                                            map.put("last_id", jsonObject.getString("last_id"));
                                            map.put("consider_stock", jsonObject.getString("consider_stock"));
                                            map.put("qnty_consider", jsonObject.getString("qnty_consider"));
                                            map.put("thumbnail_image", jsonObject.getString("thumbnail_image"));
                                            map.put("title", jsonObject.getString("title"));
                                            map.put("weight", jsonObject.getString("weight"));

                                            map.put("stock", jsonObject.getString("stock"));

                                            if (sharedPreference.getString(mContext, "books_reg_status").equals("Registration complete")) {
                                                map.put("wishlist", jsonObject.getString("wishlist"));
                                            } else {
                                                Cursor myCursor = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{jsonObject.getString("bookid")});
                                                Log.i("dragon_test", "cursor new arrivals : " + myCursor.getCount());
                                                if (myCursor.getCount() != 0) {
                                                    myCursor.moveToFirst();
                                                    boolean isAvail = myCursor.getCount() == 0 ? false : true;

                                                    if (isAvail) {
                                                        map.put("wishlist", "1");
                                                    }
                                                } else {
                                                    map.put("wishlist", "0");
                                                }
                                                myCursor.close();
                                            }

                                            map.put("in_cart", jsonObject.getString("in_cart"));

                                            map.put("app_url", jsonObject.getString("app_url"));

                                            cat_view_listt.add(map);
                                        }

                                        new_arrivals_adapter.notifyDataSetChanged();
                                        // As in the category branch, the gate opens only when
                                        // every book row parsed.
                                        load_more_cat = 0;

                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.i(TAG, logHandlerResMsg + "first_load_cat newarrivals or offer_zone_head" + e);
                                    }
                                } else if (type_id.equals("get_author")) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(result[0]);

                                        last_id = (Integer.parseInt(last_id) + jsonArray.length() - 1) + "";

                                        HashMap<String, Object> map;
                                        JSONObject jsonObject;

                                        for (int i = 0; i < jsonArray.length() - 1; i++) {
                                            jsonObject = jsonArray.getJSONObject(i);
                                            map = new HashMap<String, Object>();
                                            map.put("id", jsonObject.getString("id"));
                                            map.put("cname", jsonObject.getString("aname"));
                                            map.put("title", jsonObject.getString("title"));
                                            map.put("description", jsonObject.getString("description"));
                                            map.put("app_url", jsonObject.getString("app_url"));

                                            cat_view_listt.add(map);
                                        }

                                        Cat_ListAdapter_1.notifyDataSetChanged();
                                        // Author pages store aname under cname, as the first page
                                        // does.
                                        load_more_cat = 0;

                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.i(TAG, logHandlerResMsg + "first_load_cat get_author" + e);
                                    }
                                } else if (type_id.equals("get_publisher")) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(result[0]);

                                        last_id = (Integer.parseInt(last_id) + jsonArray.length() - 1) + "";

                                        HashMap<String, Object> map;
                                        JSONObject jsonObject;

                                        for (int i = 0; i < jsonArray.length() - 1; i++) {
                                            jsonObject = jsonArray.getJSONObject(i);
                                            map = new HashMap<String, Object>();
                                            map.put("id", jsonObject.getString("id"));
                                            map.put("cname", jsonObject.getString("pname"));
                                            map.put("title", jsonObject.getString("title"));
                                            map.put("description", jsonObject.getString("description"));
                                            map.put("app_url", jsonObject.getString("app_url"));

                                            cat_view_listt.add(map);
                                        }

                                        Cat_ListAdapter_1.notifyDataSetChanged();
                                        load_more_cat = 0;

                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.i(TAG, logHandlerResMsg + "first_load_cat get_publisher" + e);
                                    }
                                }
                            }
                        }

                        // Hidden once the result has been handled on the UI thread, whatever the
                        // outcome.
                        progressBar.setVisibility(View.GONE);
                    }
                };
                // a refresh in progress replaces the list, so this page is dropped
                if (!isFirstLoadCalled) {
                    activity.runOnUiThread(runnable);
                } else {
                    // The dropped page does not reset load_more_cat; the refresh's first_load_cat
                    // already did that when it started.
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    NithraBookStore_HttpHandlerClass httpHandlerClass = new NithraBookStore_HttpHandlerClass();

                    JSONObject postDataParams = new JSONObject();
                    try {

                        {
                            System.out.println("== book type_id : " + type_id);
                            // last_id already holds the offset set by the previous parsed page, so
                            // the server returns the rows after it.
                            postDataParams.put("last_id", last_id);
                            postDataParams.put("link", type_id);
                            postDataParams.put("user_id", sharedPreference.getString(mContext, "books_user_id") + "");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    result[0] = httpHandlerClass.makeServiceCall(NithraBookStore_Utils.grid_single, postDataParams);

                    System.out.println(TAG + " " + logThreadResMsg + result[0]);

                    Log.i(TAG, logThreadResMsg + "load_more_category" + result[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "load_more_category" + ex.getMessage());
                }
                // Sent after success or an exception alike, so the progress bar is always hidden.
                handler.sendEmptyMessage(0);
            }
        };
        // Started without its own network check, because the scroll listener checked connectivity
        // before calling.
        thread.start();
    }

    /**
     * Shows or hides the no-internet state. With true, it hides the list, the loading animation
     * and the progress bar, and shows the empty layout with the no-internet text and image. With
     * false, it shows the list and hides the empty layout. Only true is passed within this class.
     */
    public void networkNotFound(boolean isNetworkNotFound) {
        if (isNetworkNotFound) {
            listt.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            progressBar.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
        } else {
            listt.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Same as networkNotFound but with the server-not-responding text and image. It is called with
     * true when a first-load request returns null while the network is up.
     */
    public void serverNotFound(boolean isServerNotRespond) {
        if (isServerNotRespond) {
            listt.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            progressBar.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.serverNotRes);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
        } else {
            listt.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * When the shared homePageRefresh flag is set and no first load is running (refresh is then
     * enabled), the list is reloaded from the first page, and this flag and the other page flags
     * are cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        // isEnabled is false between the start and the end of a first load. A flag raised during
        // that time is left set and is handled on a later resume.
        if (NithraBookStore_Utils.homePageRefresh && swipeRefreshLayout.isEnabled()) {

            first_load_cat();

            // The flags are cleared right after the reload starts, not when its result arrives.
            NithraBookStore_Utils.homePageRefresh = false;

            NithraBookStore_Utils.bookListPageRefresh = false;

            NithraBookStore_Utils.bookViewPageRefresh = false;

            NithraBookStore_Utils.bookSearchPageRefresh = false;

            NithraBookStore_Utils.bookWishListPageRefresh = false;

        }
    }

}
