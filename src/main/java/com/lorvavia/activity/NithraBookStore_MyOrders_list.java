/*
 * Shows the user's orders as a list. A background thread posts a my_orders request with the user
 * id stored in preferences, and a handler on the calling thread's looper passes the reply to the
 * UI thread for parsing. The thread and the handler share only the one-element result array, which
 * the thread fills before it sends its message. Parsed orders go into expend_list_items, the same
 * list the adapter reads. Each outcome then switches the screen between the list, a loading
 * animation and one of three empty-state messages, and both startup and pull-to-refresh go through
 * first_load.
 */
package com.lorvavia.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvavia.R;
import com.lorvavia.network.NithraBookStore_HttpHandlerClass;
import com.lorvavia.pojoclass.NithraBookStore_Child;
import com.lorvavia.pojoclass.NithraBookStore_Group_item;
import com.lorvavia.pojoclass.NithraBookStore_TimeLine;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NithraBookStore_MyOrders_list extends AppCompatActivity {

    /**
     * The adapter and this screen share one ArrayList instance, so first_load changes rows by
     * editing expend_list_items and then notifying expAdapter.
     */
    ListAdapter expAdapter;
    ArrayList<NithraBookStore_Group_item> expend_list_items;
    RecyclerView list_expand;
    ImageView imgLoading;

    Toolbar mToolbar;
    TextView title;

    RelativeLayout empty_lay;
    TextView empty_txttt;
    ImageView empty_imgg;
    /**
     * Loading animation taken from imgLoading's drawable; the cast in onCreate throws
     * ClassCastException unless the layout gives that ImageView an AnimationDrawable.
     */
    AnimationDrawable frameAnimation;
    SwipeRefreshLayout swipeRefreshLayout;
    NithraBookStore_PrefValue sharedPreference;
    LinearLayout bottom_lay;

    /**
     * Log tag and message prefixes used by first_load's worker thread and handler.
     */
    String TAG = "dragon_test";
    String logExceptionMsg = "MyOrders_list Exception : ";
    String logThreadResMsg = "MyOrders_list Thread Response : ";
    String logHandlerResMsg = "MyOrders_list Handler Response : ";

    /**
     * Finds the toolbar, empty-state views, loader and list before any load starts, because
     * first_load and the three empty-state methods use all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_my_order_list);
        sharedPreference = new NithraBookStore_PrefValue();

        expend_list_items = new ArrayList<NithraBookStore_Group_item>();

        title = findViewById(R.id.title);
        title.setText("My Orders");
        mToolbar = findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary);

        bottom_lay = findViewById(R.id.bottom_lay);

        empty_lay = findViewById(R.id.empty_lay);
        empty_txttt = findViewById(R.id.empty_txttt);
        empty_imgg = findViewById(R.id.empty_imgg);

        imgLoading = findViewById(R.id.img_loading);
        frameAnimation = (AnimationDrawable) imgLoading.getDrawable();

        list_expand = findViewById(R.id.list);
        list_expand.setLayoutManager(new LinearLayoutManager(NithraBookStore_MyOrders_list.this, LinearLayoutManager.VERTICAL, false));
        list_expand.setVisibility(View.VISIBLE);
        expAdapter = new ListAdapter(NithraBookStore_MyOrders_list.this, expend_list_items);
        list_expand.setAdapter(expAdapter);

        // Continue closes this screen and returns to whatever opened it.
        TextView continueToShop = findViewById(R.id.continue_to_shop);
        continueToShop.setBackgroundResource(R.color.nithra_book_store_app_cart_round_color);
        continueToShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This layout also holds checkout controls, which are hidden here so only the continue
        // button shows in the bottom bar.
        TextView checkOut = findViewById(R.id.check_out);
        CardView checkoutCard = findViewById(R.id.checkout_card);
        checkOut.setVisibility(View.GONE);
        checkoutCard.setVisibility(View.GONE);

        // A refresh re-runs first_load, which shows its own loading animation, so the swipe
        // spinner is stopped straight away instead of running until the reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // With no network the empty-state view shows the no-connection message and no
                // request is started.
                if ((NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MyOrders_list.this))) {
                    first_load();
                } else {
                    networkNotFound(true);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // The same network check runs once at startup to decide between loading and the
        // no-connection state.
        if ((NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MyOrders_list.this))) {
            first_load();
        } else {
            networkNotFound(true);
        }
    }

    /**
     * The toolbar's up arrow closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds order summaries to cards. The rows come from the activity's live order list, which is
     * held by reference, not copied.
     */
    public class ListAdapter
            extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

        Context context;
        private ArrayList<NithraBookStore_Group_item> moviesList;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView title_txt, payment_mode, status, dispatch_number, datee_txt;
            CardView back_card, view_details_card;
            LinearLayout dispatch_number_lay;

            public MyViewHolder(View view) {
                super(view);

                title_txt = view.findViewById(R.id.title_txt);
                payment_mode = view.findViewById(R.id.payment_mode);
                status = view.findViewById(R.id.status);
                dispatch_number = view.findViewById(R.id.dispatch_number);
                back_card = view.findViewById(R.id.back_card);
                view_details_card = view.findViewById(R.id.view_details_card);
                datee_txt = view.findViewById(R.id.datee_txt);
                dispatch_number_lay = view.findViewById(R.id.dispatch_number_lay);
            }

        }

        public ListAdapter(Context context, ArrayList<NithraBookStore_Group_item> moviesList) {
            this.moviesList = moviesList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nithra_book_store_my_order_parent_item_2, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            NithraBookStore_Group_item group_item = moviesList.get(position);

            holder.title_txt.setText("Order Id : " + group_item.getOrder_id());
            holder.payment_mode.setText(group_item.getPaymethod());
            holder.status.setText(group_item.getStatus());

            // A dispatch number that is empty or only whitespace hides its whole row; otherwise
            // the untrimmed value is shown.
            if (!group_item.getDispatch_number().trim().isEmpty()) {
                holder.dispatch_number.setText(group_item.getDispatch_number());
                holder.dispatch_number_lay.setVisibility(View.VISIBLE);
            } else {
                holder.dispatch_number_lay.setVisibility(View.GONE);
            }

            holder.datee_txt.setText(group_item.getOrder_at());

            // The card and its details button both open the same detail page. The whole order,
            // with its timeline and items, is passed as a Serializable extra under order_details;
            // with no network only a toast appears.
            holder.back_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(NithraBookStore_MyOrders_list.this, NithraBookStore_MyOrderViewPage.class);
                        intent.putExtra("order_details", (Serializable) moviesList.get(position));
                        startActivity(intent);
                    } else {
                        NithraBookStore_Utils.toast_normal(context,NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });

            holder.view_details_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(NithraBookStore_MyOrders_list.this, NithraBookStore_MyOrderViewPage.class);
                        intent.putExtra("order_details", (Serializable) moviesList.get(position));
                        startActivity(intent);
                    } else {
                        NithraBookStore_Utils.toast_normal(context,NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });
        }

        /**
         * Returning the position makes every row its own view type, so a holder is only reused for
         * the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return moviesList.size();
        }
    }

    /**
     * Reloads the order list from scratch: it clears the current rows, shows the loading
     * animation, and hides the list and bottom bar until the handler's runnable restores them.
     */
    public void first_load() {
        swipeRefreshLayout.setEnabled(false);
        imgLoading.setVisibility(View.VISIBLE);
        frameAnimation.start();
        bottom_lay.setVisibility(View.GONE);
        list_expand.setVisibility(View.GONE);
        // Clearing first stops a reload from appending duplicates after the previous rows, and the
        // notify removes the old cards right away.
        if (expend_list_items.size() != 0) {
            expend_list_items.clear();
            expAdapter.notifyDataSetChanged();
        }
        empty_lay.setVisibility(View.GONE);
        // One-element array, so the worker thread can write the reply into a final local that the
        // handler also reads. It starts as an empty string.
        final String[] result = {""};
        // Bound to the current thread's looper, so first_load must run on a thread that has one;
        // onCreate and onRefresh call it on the main thread. The requireNonNull throws on a thread
        // without a looper.
        Handler mainHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message msg) {

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // A null reply shows the server error. If the thread threw before
                        // assigning, the value stays "", which makes new JSONArray throw and also
                        // ends in serverNotFound.
                        if (result[0] != null) {
                            try {

                                // The reply is first tested as raw text: either phrase appearing
                                // anywhere in it selects the no-orders state without any parsing.
                                if (result[0].contains("failed") || result[0].contains("no orders")) {
                                    noOrders(true);
                                } else {

                                    JSONArray jsonArray = new JSONArray(result[0]);

                                    // Each array element becomes one Group_item. getString and
                                    // getJSONArray throw JSONException on any missing key, which
                                    // stops the loop and shows the server error, but orders added
                                    // before that stay in the list.
                                    for (int k = 0; k < jsonArray.length(); k++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(k);

                                        NithraBookStore_Group_item items = new NithraBookStore_Group_item();
                                        items.setOrder_id(jsonObject.getString("order_id"));
                                        items.setAmounttopay(jsonObject.getString("amounttopay"));
                                        items.setPaymethod(jsonObject.getString("paymethod"));
                                        items.setStatus(jsonObject.getString("status"));
                                        items.setDispatch_number(jsonObject.getString("dispatch_number"));
                                        items.setStatus_remarks(jsonObject.getString("status_remarks"));
                                        items.setOrder_at(jsonObject.getString("order_at"));
                                        items.setSequenceid(jsonObject.getString("sequenceid"));
                                        items.setTrack_url(jsonObject.getString("track_url"));
                                        items.setAddressDetails(jsonObject.getString("address"));
                                        items.setName(jsonObject.getString("firstname"));
                                        items.setMobileNumber(jsonObject.getString("mobile1"));
                                        items.setInvoice_link(jsonObject.getString("invoice_link"));

                                        // The status timeline and the ordered books are nested
                                        // arrays, parsed into their own lists and attached to the
                                        // order after both loops.
                                        JSONArray timelineArray = jsonObject.getJSONArray("status_timeline");
                                        ArrayList<NithraBookStore_TimeLine> timeLineArrayList = new ArrayList<>();
                                        for (int i = 0; i < timelineArray.length(); i++) {
                                            JSONObject object = timelineArray.getJSONObject(i);
                                            NithraBookStore_TimeLine timeLine = new NithraBookStore_TimeLine();
                                            timeLine.setMsg(object.getString("msg"));
                                            timeLine.setAt(object.getString("at"));
                                            timeLine.setIsconformed(object.getString("isconformed"));
                                            timeLineArrayList.add(timeLine);
                                        }

                                        JSONArray orderDetailsArray = jsonObject.getJSONArray("order_details");
                                        ArrayList<NithraBookStore_Child> child_items = new ArrayList<>();
                                        for (int j = 0; j < orderDetailsArray.length(); j++) {
                                            JSONObject orderDetail = orderDetailsArray.getJSONObject(j);

                                            NithraBookStore_Child child = new NithraBookStore_Child();
                                            child.setId(orderDetail.getString("id"));
                                            child.setTitle(orderDetail.getString("title"));
                                            child.setThumbnail_image(orderDetail.getString("thumbnail_image"));
                                            child.setQuantity(orderDetail.getString("quantity"));
                                            child.setPrice(orderDetail.getString("price"));
                                            child.setApp_url(orderDetail.getString("app_url"));
                                            child_items.add(child);
                                        }

                                        items.setStatus_timeline(timeLineArrayList);
                                        items.setOrder_details(child_items);

                                        expend_list_items.add(items);
                                    }
                                    // An empty array adds nothing, so the list stays hidden and no
                                    // empty-state message shows either.
                                    if (expend_list_items.size() > 0) {
                                        expAdapter.notifyDataSetChanged();
                                        list_expand.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + ("first_load") + e);
                                serverNotFound(true);
                            }
                        } else {
                            serverNotFound(true);
                        }

                        // Runs after every outcome, so the loader stops and the bottom bar and
                        // pull-to-refresh come back.
                        imgLoading.setVisibility(View.GONE);
                        frameAnimation.stop();
                        bottom_lay.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setEnabled(true);
                    }
                };
                runOnUiThread(myRunnable);
            }
        };

        // Worker thread: it builds the request, blocks on the network call, and then messages the
        // handler after the try block, even when an exception was caught.
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {

                    String url = NithraBookStore_Utils.data;
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject jobject = new JSONObject();
                    try {
                        jobject.put("action", "my_orders");
                        // The user id is read from stored preferences under books_user_id.
                        jobject.put("user_id", sharedPreference.getString(NithraBookStore_MyOrders_list.this, "books_user_id"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // makeServiceCall blocks this thread; its return value, which may be null, is
                    // what the handler's runnable checks.
                    result[0] = sh.makeServiceCall(url, jobject);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + ("first_load") + result[0]);

                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + ("first_load") + e.getMessage());
                }
                mainHandler.sendEmptyMessage(0);
            }
        };
        // This is a second network check. If it fails, the thread never starts and the handler
        // never runs, so pull-to-refresh is re-enabled here instead.
        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_MyOrders_list.this)) {
            myThread.start();
        } else {
            networkNotFound(true);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * true stops the loader and shows the no-connection message and image without hiding the list;
     * false shows the list and hides the empty state.
     */
    public void networkNotFound(boolean notFound) {

        if (notFound) {

            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();

            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
        } else {
            list_expand.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Works like networkNotFound but shows the server-not-responding text and image. It is used
     * for null replies and JSON parse failures.
     */
    public void serverNotFound(boolean notFound) {

        if (notFound) {

            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();

            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.serverNotRes);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
        } else {
            list_expand.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other two states, true also hides the list, so only the no-orders message shows.
     */
    public void noOrders(boolean notFound) {
        if (notFound) {

            list_expand.setVisibility(View.GONE);

            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();

            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noOrders);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_no_orders_icon);
        } else {
            list_expand.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

}
