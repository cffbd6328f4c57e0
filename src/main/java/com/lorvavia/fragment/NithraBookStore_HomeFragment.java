/*
 * Builds a store home screen from a paged server reply. A worker thread posts a get_home request
 * carrying the paging cursor and the user id. A Handler on the calling thread receives the reply
 * and hands view work to the UI thread, which turns each recognised section entry into an inflated
 * view appended to main_lay. The reply is a JSON array: its last two entries carry the side menu
 * and the cart count, and the earlier entries are typed sections dispatched to the *_sett
 * builders. Those builders parse their nested lists into adapter-backed horizontal rows. last_id,
 * call and firstLoadCount are shared by the first load, the scroll listener and load_more_home, so
 * pages follow the cursor and stale pages are dropped, while a failed first page swaps the content
 * for a network or server error layout.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lorvavia.R;
import com.lorvavia.adapter.NithraBookStore_Auto_SlidingImage_Adapter;
import com.lorvavia.adapter.NithraBookStore_ListAdapter;
import com.lorvavia.adapter.NithraBookStore_SlidingImage_Adapter;
import com.lorvavia.adapter.NithraBookStore_cat_ListAdapter;
import com.lorvavia.adapter.NithraBookStore_offerAdapter;
import com.lorvavia.adapter.NithraBookStore_pubb_ListAdapter;
import com.lorvavia.custom_views.NithraBookStore_ScrollViewExt;
import com.lorvavia.custom_views.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.lorvavia.custom_views.autoimageslider.SliderAnimations;
import com.lorvavia.custom_views.autoimageslider.SliderView;
import com.lorvavia.interfaces.NithraBookStore_CartCountRefresher;
import com.lorvavia.interfaces.NithraBookStore_NavigationMenuCreator;
import com.lorvavia.interfaces.NithraBookStore_OnClickFromFragment;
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
 * Fields are shared between the UI thread and worker threads: each worker reads last_id, mContext
 * and the stored user id when it builds its request, and writes only its own one-element result
 * array.
 */
public class NithraBookStore_HomeFragment extends Fragment {

    NithraBookStore_SlidingImage_Adapter slidingImage_adapter;
    ViewPager mPager;
    LinearLayout main_lay;
    ProgressBar progressBar;
    ImageView imgLoading, empty_imgg;
    AnimationDrawable frameAnimation;
    Activity activity;
    NithraBookStore_ScrollViewExt scroll;
    RelativeLayout empty_lay;
    Context mContext;
    TextView empty_txttt;
    ArrayList<HashMap<String, Object>> slider;
    /**
     * Preference store reached through mContext; this class reads the user id and registration
     * status from it and writes the cart count and the selected section or book title.
     */
    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
    /**
     * Paging cursor sent as last_id in every request. It holds a decimal number read with
     * Integer.parseInt, is reset to "0" by each first load, and the value "-1" stops the scroll
     * listener from asking for more pages.
     */
    String last_id = "0";
    /**
     * Highest cursor for which load_more_home has been started. The scroll listener fires again
     * only once last_id grows past it, so repeated scroll callbacks at the bottom do not repeat a
     * request. It is reset to 0 together with last_id on each first load.
     */
    int call = 0;
    String TAG = "dragon_test";
    String logExceptionMsg = "HomeFragment Exception : ";
    String logThreadResMsg = "HomeFragment Thread Response : ";
    String logHandlerResMsg = "HomeFragment Handler Response : ";
    /**
     * True from a pull-to-refresh until the reply to that refresh has been handled; while it is
     * set, any load-more reply is discarded. Only onRefresh sets it, so loads started from
     * onCreateView or onResume leave it false.
     */
    boolean isFirstLoadCalled = false;
    // Counts first loads, so a page fetched before the latest one is dropped.
    int firstLoadCount = 0;
    private NithraBookStore_OnClickFromFragment onClickCallbackFromFragment;
    NithraBookStore_NavigationMenuCreator menuCreator;
    SwipeRefreshLayout swipeRefreshLayout;
    SQLiteDatabase myDb;
    public static NithraBookStore_HomeFragment newInstance() {
        return new NithraBookStore_HomeFragment();
    }

    NithraBookStore_CartCountRefresher cartCountRefresher;

    /**
     * The host context is cast to Activity and to the three callback interfaces, so the hosting
     * Activity must implement all of them or attaching throws ClassCastException. That one object
     * then serves UI-thread posting, the category "more" callback, the navigation menu and the
     * cart count refresh.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        activity = (Activity) context;
        onClickCallbackFromFragment = (NithraBookStore_OnClickFromFragment) context;
        menuCreator = (NithraBookStore_NavigationMenuCreator) context;
        cartCountRefresher = (NithraBookStore_CartCountRefresher) context;
    }

    /**
     * Finds the views that every other method uses, so none of them may run before this. It ends
     * by starting the first page load, so each creation of the view fetches the home data again.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nithra_book_store_home_fragment_lay, container, false);

        // Created here rather than at its declaration; first_load_home clears it, so it must exist
        // before that call below.
        menu_list = new ArrayList<>();
        main_lay = rootView.findViewById(R.id.main_lay);
        progressBar = rootView.findViewById(R.id.progressBar);
        // The bottom progress bar belongs to load-more requests; the first load shows the frame
        // animation in imgLoading instead.
        progressBar.setVisibility(View.GONE);
        imgLoading = rootView.findViewById(R.id.img_loading);
        // The cast needs img_loading's drawable to be an AnimationDrawable. first_load_home starts
        // it, and both end paths of a first load (the handled reply or the offline branch) stop
        // it.
        frameAnimation = (AnimationDrawable) imgLoading.getDrawable();
        scroll = rootView.findViewById(R.id.scroll);
        empty_lay = rootView.findViewById(R.id.empty_lay);
        empty_imgg = rootView.findViewById(R.id.empty_imgg);
        empty_txttt = rootView.findViewById(R.id.empty_txttt);

        // Local favourites store, read by module_list for users whose registration is not
        // complete. Opened once per fragment and kept when the view is created again.
        if (myDb == null) {
            myDb = mContext.openOrCreateDatabase("fav_db", Context.MODE_PRIVATE, null);
        }

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary,
                R.color.nithra_book_store_colorPrimary);
        // The refresh spinner is cleared as soon as the reload has been started or refused; from
        // then on the fragment's own loading animation shows progress.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {
                    // Set before the reload so that a load-more reply still in flight is dropped
                    // instead of being appended to the rebuilt list; the first-load handler clears
                    // it again.
                    isFirstLoadCalled = true;
                    first_load_home();
                } else {
                    networkNotFound(true);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        first_load_home();

        return rootView;
    }

    /**
     * Resets paging, clears the list and the side menu, and starts a fresh request from cursor 0.
     * It builds its Handler on Looper.myLooper(), so it must be called from a thread with a
     * looper, such as the main thread, or requireNonNull throws.
     */
    public void first_load_home() {
        Log.i("almighty", "first_load_home");
        // Disabled so that another pull cannot start a second first load while this one runs; the
        // handler or the offline branch below enables it again.
        swipeRefreshLayout.setEnabled(false);
        // Incremented on every call, even when the network check below refuses to start the
        // request.
        firstLoadCount++;
        // Reset before the worker thread starts, because the thread reads last_id when it builds
        // the request; the first page is therefore requested from 0.
        last_id = "0";
        call = 0;
        main_lay.setVisibility(View.VISIBLE);
        // Removes the views of the previous load; every section builder appends to main_lay, so
        // without this a reload would show the page twice.
        main_lay.removeAllViews();
        progressBar.setVisibility(View.GONE);
        imgLoading.setVisibility(View.VISIBLE);
        frameAnimation.start();
        menu_list.clear();
        empty_lay.setVisibility(View.GONE);
        // One-element array so the worker thread can hand its result to the handler's inner class.
        // It stays "" if the request throws, and "" fails JSON parsing, so the JSONException
        // branch shows the server error screen.
        final String[] result = {""};
        // handleMessage runs on the calling thread's looper once the worker sends its empty
        // message. Parsing and view building are then passed through runOnUiThread, because they
        // inflate views and add them to the hierarchy.
        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            public void handleMessage(Message msg) {
                Runnable uiUpdate = new Runnable() {
                    public void run() {
                        // A null reply from makeServiceCall skips parsing and shows the server
                        // error layout.
                        if (result[0] != null) {
                            try {
                                // The first two are substring checks on the raw body; only a body
                                // that is itself an empty array counts as no data, so an empty
                                // section or side menu inside it does not. Which message is shown
                                // depends on connectivity when the response is handled.
                                if (result[0].contains("nodata") || result[0].contains(NithraBookStore_SupportStrings.serverFailed) || result[0].trim().equals("[]")) {
                                    if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {
                                        serverNotFound(true);
                                    } else {
                                        networkNotFound(true);
                                    }
                                } else {
                                    JSONArray jsonArray = new JSONArray(result[0]);
                                    // Provisional cursor: every entry before the last two is a
                                    // section, so the cursor advances by their count. Example:
                                    // last_id 0 with a 7-entry reply gives 5 sections and "5". The
                                    // loop below then overwrites it with each section's own
                                    // lastid, so the provisional value survives only when the
                                    // reply has no sections, and in that case it is unchanged.
                                    last_id = "" + (Integer.parseInt(last_id) + jsonArray.length() - 2);
                                    Log.i(TAG, "first_load last_id new arrivals : " + last_id);
                                    Log.i(TAG, "first_load last_id new arrivals : " + last_id);
                                    // Stops two entries short of the end because the last two are
                                    // the side menu and cart count objects, not sections. An entry
                                    // whose type matches no branch adds no view but still updates
                                    // last_id. Any entry without type or lastid makes getString
                                    // throw, and the catch below hides the partly built list
                                    // behind the server error layout.
                                    for (int i = 0; i < jsonArray.length() - 2; i++) {
                                        JSONObject jsonObjectFinal = jsonArray.getJSONObject(i);
                                        Log.i(TAG, "first_load type : " + jsonObjectFinal.getString("type"));
                                        if (jsonObjectFinal.getString("type").equals("slider")) {
                                            // Sections are appended in reply order, so the
                                            // server's array order is the order on screen.
                                            slider_sett(jsonObjectFinal.getString("content"));
                                        } else if (jsonObjectFinal.getString("type").equals("module")) {
                                            module_sett(jsonObjectFinal.getString("title"), jsonObjectFinal.getString("app_url"), jsonObjectFinal.getString("content"));
                                        } else if (jsonObjectFinal.getString("type").equals("single_product_ad")) {
                                            single_product_sett(jsonObjectFinal.getString("content"));
                                        } else if (jsonObjectFinal.getString("type").equals("category_slider")) {
                                            category_sett(jsonObjectFinal.getString("type"), jsonObjectFinal.getString("title"), jsonObjectFinal.getString("typeid"), jsonObjectFinal.getString("content"));
                                        } else if (jsonObjectFinal.getString("type").equals("offer_zone")) {
                                            offer_sett(jsonObjectFinal.getString("app_url"), jsonObjectFinal.getString("title"), jsonObjectFinal.getString("offer_img"), jsonObjectFinal.getString("content"));
                                        } else if (jsonObjectFinal.getString("type").equals("publisher_slider")) {
                                            publisher_sett(jsonObjectFinal.getString("type"), jsonObjectFinal.getString("title"), jsonObjectFinal.getString("typeid"), jsonObjectFinal.getString("content"));
                                        }
                                        last_id = jsonObjectFinal.getString("lastid");
                                    }

                                    // create menu list
                                    JSONObject jsonObjectFinal = jsonArray.getJSONObject(jsonArray.length() - 2);
                                    JSONArray jo = jsonObjectFinal.getJSONArray("side_menu");
                                    for (int j = 0; j < jo.length(); j++) {
                                        JSONObject obj = jo.getJSONObject(j);
                                        HashMap<String, Object> hmap = new HashMap<>();
                                        hmap.put("tid", obj.getString("tid"));
                                        hmap.put("title", obj.getString("title"));
                                        hmap.put("link", obj.getString("link"));
                                        menu_list.add(hmap);
                                    }

                                    menuCreator.createNavigationMenu(menu_list);

                                    //update cart count
                                    JSONObject js = jsonArray.getJSONObject(jsonArray.length() - 1);
                                    // The last entry must carry cart_count; org.json's getString
                                    // throws rather than returning null when the key is missing,
                                    // which leads to the catch below. The value is saved under
                                    // global_cart_count before the host is asked to refresh its
                                    // cart count.
                                    if (js.getString("cart_count") != null) {
                                        sharedPreference.putString(mContext, "global_cart_count", js.getString("cart_count"));
                                        cartCountRefresher.refreshCartCount();
                                    }

                                    // Installed only after a successful first page, and each
                                    // successful first load replaces it. It fires only when the
                                    // last child's bottom exactly equals the scroll view's height
                                    // plus scrollY, which means the view is scrolled fully to the
                                    // end.
                                    scroll.setScrollViewListener(new NithraBookStore_ScrollViewExt.ScrollViewListener() {
                                        @Override
                                        public void onScrollChanged(NithraBookStore_ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
                                            if ((scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY())) == 0) {
                                                if (!last_id.equals("-1")) {
                                                    // Example: after the first page last_id is "12" and
                                                    // call is 0. Reaching the bottom sets call to 12 and
                                                    // loads more, and further bottom events are ignored
                                                    // until a reply raises last_id above 12. A reply
                                                    // that sets "-1" ends paging through the check
                                                    // above.
                                                    if (call < Integer.parseInt(last_id)) {
                                                        call = Integer.parseInt(last_id);
                                                        load_more_home();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "first_load_home" + e);
                                System.out.println(TAG + " " + logHandlerResMsg + "first_load_home" + e);
                                // A body that is not a JSON array also lands here, including the
                                // empty string left when the request threw.
                                serverNotFound(true);
                            }
                        } else {
                            serverNotFound(true);
                        }
                        // Runs after every handled reply, success or error: it stops the loader,
                        // re-enables refresh and clears the refresh flag so that load-more replies
                        // can be accepted again.
                        imgLoading.setVisibility(View.GONE);
                        frameAnimation.stop();
                        swipeRefreshLayout.setEnabled(true);
                        isFirstLoadCalled = false;
                    }
                };
                activity.runOnUiThread(uiUpdate);
            }
        };

        // The request runs off the UI thread. An exception from the request is caught and logged,
        // and the handler message is still sent afterwards, so the loading state is cleared in
        // that case too.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String url = NithraBookStore_Utils.get_home;
                    NithraBookStore_HttpHandlerClass httpHandlerClass = new NithraBookStore_HttpHandlerClass();
                    JSONObject jsonObjectParam = new JSONObject();
                    try {
                        jsonObjectParam.put("action", "get_home");
                        jsonObjectParam.put("last_id", last_id);
                        jsonObjectParam.put("user_id", "" + sharedPreference.getString(mContext, "books_user_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = httpHandlerClass.makeServiceCall(url, jsonObjectParam);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "first_load_home" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "first_load_home" + e.getMessage());
                }
                handler.sendEmptyMessage(0);
            }
        };
        // When offline, no thread starts and the handler never runs; networkNotFound stops the
        // loading animation, and refresh is re-enabled here instead.
        if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {
            thread.start();
        } else {
            networkNotFound(true);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Fetches the next page from the current last_id and appends its sections below the existing
     * ones. It does not rebuild the side menu or the cart count, but its loop still skips the last
     * two entries, so it expects the same reply layout as the first page. Like first_load_home, it
     * needs a looper on the calling thread.
     */
    public void load_more_home() {
        Log.i("almighty", "load_more_home");
        progressBar.setVisibility(View.VISIBLE);
        // Snapshot of the first-load counter taken when this request starts; the handler compares
        // it with the live counter when the reply arrives.
        final int loadCount = firstLoadCount;
        final String[] result = {""};
        final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            public void handleMessage(Message msg) {
                Runnable uiUpdate = new Runnable() {
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // Unlike the first load, an empty or failed page is not treated as
                                // an error here: nothing is appended, only the progress bar is
                                // hidden, and the existing list stays on screen.
                                if (!result[0].contains("nodata") && !result[0].contains(NithraBookStore_SupportStrings.serverFailed) && !result[0].trim().equals("[]")) {
                                    JSONArray jsonArray = new JSONArray(result[0]);
                                    // Same cursor rule as the first load: a provisional advance by
                                    // the section count, then each section's lastid overwrites it.
                                    last_id = "" + (Integer.parseInt(last_id) + jsonArray.length() - 2);
                                    Log.i(TAG, "first_load last_id new arrivals : " + last_id);
                                    for (int i = 0; i < jsonArray.length() - 2; i++) {
                                        JSONObject jsonObjectFinal = jsonArray.getJSONObject(i);
                                        Log.i(TAG, "first_load type : " + jsonObjectFinal.getString("type"));
                                        if (jsonObjectFinal.getString("type").equals("slider")) {
                                            slider_sett(jsonObjectFinal.getString("content"));
                                        } else if (jsonObjectFinal.getString("type").equals("module")) {
                                            module_sett(jsonObjectFinal.getString("title"), jsonObjectFinal.getString("app_url"), jsonObjectFinal.getString("content"));
                                        } else if (jsonObjectFinal.getString("type").equals("single_product_ad")) {
                                            single_product_sett(jsonObjectFinal.getString("content"));
                                        } else if (jsonObjectFinal.getString("type").equals("category_slider")) {
                                            category_sett(jsonObjectFinal.getString("type"), jsonObjectFinal.getString("title"), jsonObjectFinal.getString("typeid"), jsonObjectFinal.getString("content"));
                                        } else if (jsonObjectFinal.getString("type").equals("offer_zone")) {
                                            offer_sett(jsonObjectFinal.getString("app_url"), jsonObjectFinal.getString("title"), jsonObjectFinal.getString("offer_img"), jsonObjectFinal.getString("content"));
                                        } else if (jsonObjectFinal.getString("type").equals("publisher_slider")) {
                                            publisher_sett(jsonObjectFinal.getString("type"), jsonObjectFinal.getString("title"), jsonObjectFinal.getString("typeid"), jsonObjectFinal.getString("content"));
                                        }
                                        last_id = jsonObjectFinal.getString("lastid");
                                    }

                                }
                            } catch (JSONException e) {
                                // A malformed page is only logged. Sections already appended from
                                // it stay on screen, and last_id keeps the value the loop last
                                // set, so the next bottom scroll may request from there.
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "load_more_home" + e);
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                };
                // A refresh still in flight, or any first load started since this request, has
                // already cleared main_lay and reset last_id, so this older page is dropped rather
                // than mixed into the new list.
                if (!isFirstLoadCalled && loadCount == firstLoadCount) {
                    activity.runOnUiThread(uiUpdate);
                } else {
                    // A dropped page still hides the progress bar that this request showed.
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String url = NithraBookStore_Utils.get_home;
                    NithraBookStore_HttpHandlerClass httpHandlerClass = new NithraBookStore_HttpHandlerClass();
                    JSONObject jsonObjectParam = new JSONObject();
                    try {
                        jsonObjectParam.put("action", "get_home");
                        jsonObjectParam.put("last_id", last_id);
                        jsonObjectParam.put("user_id", "" + sharedPreference.getString(mContext, "books_user_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = httpHandlerClass.makeServiceCall(url, jsonObjectParam);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "load_more_home" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "load_more_home" + e.getMessage());
                }
                handler.sendEmptyMessage(0);
            }
        };
        // There is no network check here, unlike the first load. A request that throws leaves the
        // result empty, the empty string fails parsing, and the failure is only logged.
        thread.start();
    }

    /**
     * Adds one ad image for a single_product_ad section. A null response adds nothing, and a
     * response that is not a JSON object with image_url is logged and also adds nothing, because
     * addView comes last.
     */
    public void single_product_sett(String response) {
        Log.i(TAG, "response : single_product_sett : " + response);
        if (response != null) {
            try {

                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.nithra_book_store_single_product_ad, main_lay, false);

                ImageView main_imgg = view.findViewById(R.id.main_imgg);
                JSONObject product = new JSONObject(response);

                // A throwaway ImageView supplies a local frame animation that Glide uses as both
                // placeholder and error image. This local variable shadows the frameAnimation
                // field, so starting it does not affect the page loader.
                ImageView progress_img = new ImageView(mContext);
                progress_img.setImageResource(R.drawable.nithra_book_store_loading_slider);
                AnimationDrawable frameAnimation = (AnimationDrawable) progress_img.getDrawable();
                frameAnimation.start();

                Glide.with(activity.getApplicationContext()).load("" + product.getString("image_url"))
                        .placeholder(frameAnimation) // optional
                        .error(frameAnimation).into(main_imgg);

                // The listener keeps the parsed product and reads title and app_url at click time.
                // It stores the title under books_title before passing app_url to share_funbooks,
                // and a missing key is only printed.
                main_imgg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {
                                sharedPreference.putString(mContext, "books_title", "" + product.getString("title"));
                                NithraBookStore_Utils.share_funbooks(mContext, "" + product.getString("app_url"));
                            } else {
                                NithraBookStore_Utils.toast_normal(mContext, NithraBookStore_SupportStrings.noInternet);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                main_lay.addView(view);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "response  single_product_sett : " + e);
            }
        }
    }

    /**
     * Adds an auto-cycling image slider section. The view is appended before parsing, and its
     * slider stays hidden unless at least one item is parsed, so a null, empty or malformed
     * content string leaves the section's slider hidden.
     */
    public void slider_sett(String response) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nithra_book_store_slider_layout_2, main_lay, false);

        SliderView sliderView = view.findViewById(R.id.image_slider);
        sliderView.setVisibility(View.GONE);
        // The field is replaced on each call, so when several slider sections arrive it refers to
        // the list of the last one built; each adapter was handed the list that existed when that
        // adapter was created.
        slider = new ArrayList<>();
        NithraBookStore_Auto_SlidingImage_Adapter nithra_slidingImage_adapterr = new NithraBookStore_Auto_SlidingImage_Adapter(mContext, slider);
        sliderView.setSliderAdapter(nithra_slidingImage_adapterr);
        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM); //set indicator animation
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(0);
        sliderView.setScrollTimeInSec(3); //set scroll delay in seconds
        sliderView.setAutoCycle(true);
        sliderView.startAutoCycle();

        main_lay.addView(view);


        Log.i(TAG, "response : slider_sett : " + response);
        if (response != null) {
            try {
                slider.clear();
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectFinal = jsonArray.getJSONObject(i);
                    HashMap<String, Object> hm = new HashMap<>();
                    hm.put("id", jsonObjectFinal.getString("id"));
                    hm.put("image_url", jsonObjectFinal.getString("image_url"));
                    hm.put("stext", jsonObjectFinal.getString("stext"));
                    hm.put("link", jsonObjectFinal.getString("link"));
                    hm.put("position", jsonObjectFinal.getString("position"));
                    hm.put("app_url", jsonObjectFinal.getString("app_url"));
                    hm.put("title", jsonObjectFinal.getString("title"));
                    slider.add(hm);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "response slider_sett : " + e);
            }
            // Items parsed before a JSON error are kept and shown.
            if (slider.size() != 0) {
                sliderView.setVisibility(View.VISIBLE);
                nithra_slidingImage_adapterr.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds an offer section: a header image, a horizontal list filled by offer_list, and a more
     * link. When online, the more link stores the title and passes the section's app_url to
     * share_funbooks; when offline it shows a no-internet toast.
     */
    public void offer_sett(String app_url, String title, String thumb, String response) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nithra_book_store_offer_layout, main_lay, false);
        TextView module_tit_txt = view.findViewById(R.id.module_tit_txt);
        TextView more_txt = view.findViewById(R.id.more_txt);
        ImageView headview = view.findViewById(R.id.headview);
        RecyclerView module_list = view.findViewById(R.id.module_list);
        module_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        ArrayList<HashMap<String, Object>> relatedList = new ArrayList<>();
        NithraBookStore_offerAdapter offer_adapter = new NithraBookStore_offerAdapter(mContext, relatedList);
        module_list.setAdapter(offer_adapter);

        module_tit_txt.setText("" + title);

        ImageView progress_img = new ImageView(mContext);
        progress_img.setImageResource(R.drawable.nithra_book_store_loading_slider);
        AnimationDrawable frameAnimation = (AnimationDrawable) progress_img.getDrawable();
        frameAnimation.start();

        Glide.with(activity.getApplicationContext()).load("" + thumb)
                .placeholder(frameAnimation) // optional
                .error(frameAnimation).into(headview);

        module_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Moves the header at half the scroll speed of the first attached child while that
                // child's left edge is greater than -100. Example: a left edge of -60 puts the
                // header at x -30. From -100 onward the header is no longer moved and keeps its
                // last position until the edge comes back above the threshold.
                int scrollOffset = 0;
                View c = module_list.getChildAt(0);
                if (c != null) {
                    scrollOffset = c.getLeft();
                }
                if (scrollOffset > -100) {
                    headview.setX((float) (scrollOffset * 0.5));
                }
            }
        });


        offer_list(response, offer_adapter, relatedList);

        more_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {
                    sharedPreference.putString(mContext, "books_title", title);
                    NithraBookStore_Utils.share_funbooks(mContext, app_url);
                } else {
                    NithraBookStore_Utils.toast_normal(mContext, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });



        main_lay.addView(view);
    }

    /**
     * Fills the offer list in place and then notifies the adapter. A placeholder row with every
     * field set to "0" is added first, before any parsing, so real offers start at position 1.
     * After a non-null response the list is therefore never empty and the notify always runs. The
     * placeholder has no stock or app_url key.
     */
    public void offer_list(String response, NithraBookStore_offerAdapter offerAdapter, ArrayList<HashMap<String, Object>> relatedList) {
        Log.i(TAG, "response : module_list : " + response);
        if (response != null) {
            try {
                relatedList.clear();

                HashMap<String, Object> hm = new HashMap<>();
                hm.put("bookid", "0");
                hm.put("book_amount", "0");
                hm.put("discount_am", "0");
                hm.put("discount_per", "0");
                hm.put("consider_stock", "0");
                hm.put("qnty_consider", "0");
                hm.put("show_only_combo", "0");
                hm.put("thumbnail_image", "0");
                hm.put("title", "0");
                hm.put("weight", "0");
                relatedList.add(hm);


                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectFinal = jsonArray.getJSONObject(i);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("bookid", "" + jsonObjectFinal.getString("bookid"));
                    hashMap.put("book_amount", "" + jsonObjectFinal.getString("book_amount"));
                    hashMap.put("discount_am", "" + jsonObjectFinal.getString("discount_am"));
                    hashMap.put("discount_per", "" + jsonObjectFinal.getString("discount_per"));
                    hashMap.put("consider_stock", "" + jsonObjectFinal.getString("consider_stock"));
                    hashMap.put("qnty_consider", "" + jsonObjectFinal.getString("qnty_consider"));
                    hashMap.put("show_only_combo", "" + jsonObjectFinal.getString("show_only_combo"));
                    hashMap.put("thumbnail_image", "" + jsonObjectFinal.getString("thumbnail_image"));
                    hashMap.put("title", "" + jsonObjectFinal.getString("title"));
                    hashMap.put("weight", "" + jsonObjectFinal.getString("weight"));
                    hashMap.put("stock", "" + jsonObjectFinal.getString("stock"));
                    hashMap.put("app_url", "" + jsonObjectFinal.getString("app_url"));
                    relatedList.add(hashMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "response : " + e);
            }
            if (relatedList.size() != 0) {
                offerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds a titled horizontal book list for a module section; its adapter also receives the
     * cart-count callback. When online, the more link stores the section title and passes its
     * app_url to share_funbooks; otherwise it shows a no-internet toast.
     */
    public void module_sett(String title, String app_url, String response) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nithra_book_store_module_layout, main_lay, false);
        TextView module_tit_txt = view.findViewById(R.id.module_tit_txt);
        TextView more_txt = view.findViewById(R.id.more_txt);
        RecyclerView module_list = view.findViewById(R.id.module_list);
        module_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        ArrayList<HashMap<String, Object>> relatedList = new ArrayList<>();
        NithraBookStore_ListAdapter moduleAdapter = new NithraBookStore_ListAdapter(mContext, relatedList, cartCountRefresher);
        module_list.setAdapter(moduleAdapter);

        module_tit_txt.setText("" + title);

        more_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {
                    sharedPreference.putString(mContext, "books_title", title);
                    NithraBookStore_Utils.share_funbooks(mContext, app_url);
                } else {
                    NithraBookStore_Utils.toast_normal(mContext, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        module_list(response, moduleAdapter, relatedList);

        main_lay.addView(view);
    }


    /**
     * Adds a horizontal category list using the module layout; its adapter receives typeid as tid.
     * Unlike the module and offer sections, the more link asks the host Activity through its click
     * callback instead of using a section URL.
     */
    public void category_sett(String type, String title, String tid, String response) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nithra_book_store_module_layout, main_lay, false);
        TextView module_tit_txt = view.findViewById(R.id.module_tit_txt);
        TextView more_txt = view.findViewById(R.id.more_txt);

        module_tit_txt.setText("" + title);
        RecyclerView module_list = view.findViewById(R.id.module_list);

        module_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        ArrayList<HashMap<String, Object>> relatedList = new ArrayList<>();
        NithraBookStore_cat_ListAdapter moduleAdapter = new NithraBookStore_cat_ListAdapter(mContext, tid, relatedList);
        module_list.setAdapter(moduleAdapter);
        category_list(response, moduleAdapter, relatedList);

        more_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {
                    onClickCallbackFromFragment.OnClickCallbackFromFragment();
                } else {
                    NithraBookStore_Utils.toast_normal(mContext, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        main_lay.addView(view);
    }

    /**
     * Parses book rows into relatedList in place. Each row must carry every listed key, plus
     * in_cart, plus wishlist for registered users; otherwise parsing stops at that row and the
     * rows before it are kept.
     */
    public void module_list(String response, NithraBookStore_ListAdapter moduleAdapter, ArrayList<HashMap<String, Object>> relatedList) {
        Log.i(TAG, "response : module_list : " + response);
        if (response != null) {
            try {
                relatedList.clear();
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectFinal = jsonArray.getJSONObject(i);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("bookid", "" + jsonObjectFinal.getString("bookid"));
                    hashMap.put("book_amount", "" + jsonObjectFinal.getString("book_amount"));
                    hashMap.put("discount_am", "" + jsonObjectFinal.getString("discount_am"));
                    hashMap.put("discount_per", "" + jsonObjectFinal.getString("discount_per"));
                    hashMap.put("consider_stock", "" + jsonObjectFinal.getString("consider_stock"));
                    hashMap.put("qnty_consider", "" + jsonObjectFinal.getString("qnty_consider"));
                    hashMap.put("show_only_combo", "" + jsonObjectFinal.getString("show_only_combo"));
                    hashMap.put("thumbnail_image", "" + jsonObjectFinal.getString("thumbnail_image"));
                    hashMap.put("title", "" + jsonObjectFinal.getString("title"));
                    hashMap.put("weight", "" + jsonObjectFinal.getString("weight"));
                    hashMap.put("stock", "" + jsonObjectFinal.getString("stock"));
                    hashMap.put("app_url", "" + jsonObjectFinal.getString("app_url"));

                    // Registered users take the wishlist flag from the server. Anyone else gets
                    // "1" when the local fav_table has at least one row with this bookid and "0"
                    // otherwise, so a book saved twice locally still reads "1". The bookid is
                    // bound as a query argument rather than joined into the SQL.
                    if(sharedPreference.getString(mContext,"books_reg_status").equals("Registration complete")){
                        hashMap.put("wishlist", "" + jsonObjectFinal.getString("wishlist"));
                    } else {
                        Cursor c = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{jsonObjectFinal.getString("bookid")});
                        c.moveToFirst();
                        c.getCount();
                        if (c.getCount() != 0) {
                            hashMap.put("wishlist", "1");
                        } else {
                            hashMap.put("wishlist", "0");
                        }
                        // Closed inside the loop, because one cursor is opened for every book in
                        // the section.
                        c.close();
                    }

                    hashMap.put("in_cart", "" + jsonObjectFinal.getString("in_cart"));
                    relatedList.add(hashMap);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "response module_list : " + e);
            }
            if (relatedList.size() != 0) {
                moduleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same in-place fill as module_list, for category rows of id, cname, parent, color and
     * app_url. Rows parsed before a JSON error stay, and the adapter is notified only when at
     * least one row exists.
     */
    public void category_list(String response, NithraBookStore_cat_ListAdapter moduleAdapter, ArrayList<HashMap<String, Object>> relatedList) {
        Log.i(TAG, "response : module_list : " + response);
        if (response != null) {
            try {
                relatedList.clear();
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectFinal = jsonArray.getJSONObject(i);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("id", "" + jsonObjectFinal.getString("id"));
                    hashMap.put("cname", "" + jsonObjectFinal.getString("cname"));
                    hashMap.put("parent", "" + jsonObjectFinal.getString("parent"));
                    hashMap.put("color", "" + jsonObjectFinal.getString("color"));
                    hashMap.put("app_url", "" + jsonObjectFinal.getString("app_url"));
                    relatedList.add(hashMap);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "response : " + e);
            }
            if (relatedList.size() != 0) {
                moduleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds a titled publisher list whose adapter receives typeid as tid. Unlike the other list
     * sections, it sets no click handler of its own.
     */
    public void publisher_sett(String type, String title, String tid, String response) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nithra_book_store_publisher_layout, main_lay, false);
        TextView module_tit_txt = view.findViewById(R.id.module_tit_txt);
        module_tit_txt.setText(title);
        RecyclerView module_list = view.findViewById(R.id.module_list);
        module_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        ArrayList<HashMap<String, Object>> relatedList = new ArrayList<>();
        NithraBookStore_pubb_ListAdapter moduleAdapter = new NithraBookStore_pubb_ListAdapter(mContext, tid, relatedList);
        module_list.setAdapter(moduleAdapter);
        publisher_list(response, moduleAdapter, relatedList);
        main_lay.addView(view);
    }

    /**
     * Fills publisher rows of id, pname, purl and app_url with the same rules as category_list:
     * partial rows are kept, and the adapter is notified only when the list is not empty.
     */
    public void publisher_list(String response, NithraBookStore_pubb_ListAdapter moduleAdapter, ArrayList<HashMap<String, Object>> relatedList) {
        Log.i(TAG, "response : module_list : " + response);
        if (response != null) {
            try {
                relatedList.clear();
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectFinal = jsonArray.getJSONObject(i);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("id", "" + jsonObjectFinal.getString("id"));
                    hashMap.put("pname", "" + jsonObjectFinal.getString("pname"));
                    hashMap.put("purl", "" + jsonObjectFinal.getString("purl"));
                    hashMap.put("app_url", "" + jsonObjectFinal.getString("app_url"));
                    relatedList.add(hashMap);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "response : " + e);
            }
            if (relatedList.size() != 0) {
                moduleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With true, hides the page and both loaders and shows the offline text and image. With false,
     * it only hides the empty layout and does not show main_lay again; first_load_home does that.
     */
    public void networkNotFound(boolean status) {
        if (status) {
            main_lay.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            progressBar.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
        } else {
            empty_lay.setVisibility(View.GONE);
        }

    }

    /**
     * Same as networkNotFound but with the server-not-responding text and image. load_more_home
     * never calls it, so a failed extra page leaves the list on screen.
     */
    public void serverNotFound(boolean status) {
        if (status) {
            main_lay.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            progressBar.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.serverNotRes);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
        } else {
            empty_lay.setVisibility(View.GONE);
        }

    }

    /**
     * Side menu entries from the latest first load. Each first load clears it, rebuilds it from
     * the reply's side_menu and passes it to the host.
     */
    ArrayList<HashMap<String, Object>> menu_list;

    /**
     * Reloads only when the shared homePageRefresh flag is set. first_load_home starts the request
     * and returns, so all five page-refresh flags are cleared before the reply arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (NithraBookStore_Utils.homePageRefresh) {
            first_load_home();
            Log.i("almighty", "home_frag");
            NithraBookStore_Utils.homePageRefresh = false;
            NithraBookStore_Utils.bookListPageRefresh = false;
            NithraBookStore_Utils.bookViewPageRefresh = false;
            NithraBookStore_Utils.bookSearchPageRefresh = false;
            NithraBookStore_Utils.bookWishListPageRefresh = false;
        }
    }
}
