/*
 * Shows the signed-in user's shopping cart, fetched from a remote service, and lets the user
 * change a book's quantity or remove it. Each request builds a JSON body and runs makeServiceCall
 * on a new Thread. The reply is stored in a one-element array, and a Handler is signalled so its
 * callback applies the reply on the UI thread. The activity and its inner RecyclerViewAdapter
 * share the same row list and totals map. first_load fills both and appends a null entry that the
 * adapter draws as the price summary row, while cartQTYUpdate and removeCart overwrite the totals
 * from each server reply. When loading fails or the cart is empty, one of three methods replaces
 * the list with a shared empty layout whose button either retries or opens the main book screen.
 */
package com.lorvavia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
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

/**
 * Cart screen activity; the views found in onCreate are reused by the state methods at the end,
 * which toggle their visibility.
 */
public class NithraBookStore_Cart_list extends AppCompatActivity {

    Toolbar mToolbar;
    NithraBookStore_PrefValue sharedPreference;

    RecyclerViewAdapter ListAdapter;
    RecyclerView list;
    /**
     * Rows of the cart. Each row is a map of string values copied from the server, followed by one
     * trailing null that marks the summary row. The same instance is handed to the adapter, so
     * changes here show after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, Object>> listt;
    /**
     * Holds "total_price", "total_qty" and "cart_count" as strings from the latest server reply;
     * the adapter reads this same map when it binds the summary row.
     */
    HashMap<String, Object> price_list;
    ImageView empty_imgg, imgLoading;
    TextView empty_txttt, empty_card_txt, title, toolbar_amt_txt;
    CardView empty_card;
    RelativeLayout empty_lay;
    /**
     * Opened in onCreate under the name "fav_db" and closed in onDestroy.
     */
    SQLiteDatabase myDb;
    AnimationDrawable frameAnimation;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout bottom_lay;
    StringBuilder builder = new StringBuilder();
    /**
     * Set from the launching intent in onCreate.
     */
    boolean gotoHome = false;
    String TAG = "dragon_test", logExceptionMsg = "Cart_list Exception : ", logThreadResMsg = "Cart_list Thread Response : ", logHandlerResMsg = "Cart_list Handler Response : ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nithra_book_store_activity_cart_list);
        sharedPreference = new NithraBookStore_PrefValue();

        mToolbar = findViewById(R.id.app_bar);
        // Creates the private database file on first use, or opens the existing one.
        myDb = openOrCreateDatabase("fav_db", MODE_PRIVATE, null);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);
        title = findViewById(R.id.title);
        title.setText("My Cart");
        toolbar_amt_txt = findViewById(R.id.toolbar_amt_txt);
        imgLoading = findViewById(R.id.img_loading);
        // The cast requires the img_loading view's drawable to be an AnimationDrawable. Any other
        // drawable throws ClassCastException at startup.
        frameAnimation = (AnimationDrawable) imgLoading.getDrawable();
        bottom_lay = findViewById(R.id.bottom_lay);
        list = findViewById(R.id.list);
        empty_lay = findViewById(R.id.empty_lay);
        empty_imgg = findViewById(R.id.empty_imgg);
        empty_txttt = findViewById(R.id.empty_txttt);
        empty_card = findViewById(R.id.empty_card);
        empty_card_txt = findViewById(R.id.empty_card_txt);

        Bundle get_extra = getIntent().getExtras();
        if (get_extra != null) {
            // Any non-null value for the "gotoHome" extra sets the flag; the value itself is not
            // inspected.
            String get_intent = get_extra.getString("gotoHome");
            if (get_intent != null) {
                gotoHome = true;
            }
        }
        // This one button serves two states, chosen by its current label. "Try Again" is set by
        // networkNotFound and serverNotFound, and pressing it reloads the cart. Any other label,
        // such as "Shop now" from noItemInCart, opens the main book screen instead.
        empty_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
                    if (empty_card_txt.getText().toString().equals("Try Again")) {
                        // Dropping the cached row views before reloading keeps stale holders from
                        // being rebound to the new data.
                        list.getRecycledViewPool().clear();
                        if (list.getAdapter() != null) {
                            list.getAdapter().notifyDataSetChanged();
                        }
                        first_load();
                    } else {
                        Intent intent = new Intent(NithraBookStore_Cart_list.this, NithraBookStore_MainBookActivity.class);
                        // CLEAR_TASK with NEW_TASK clears the current task, so the main screen
                        // becomes the new root and back does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        // A one-column vertical grid lays rows out like a plain vertical list.
        GridLayoutManager mGLM = new GridLayoutManager(NithraBookStore_Cart_list.this, 1, GridLayoutManager.VERTICAL, false);
        list.setLayoutManager(mGLM);
        listt = new ArrayList<>();
        price_list = new HashMap<>();
        // The adapter receives the activity's own list and map, not copies, so first_load fills
        // the adapter's data simply by adding to listt and price_list.
        ListAdapter = new RecyclerViewAdapter(NithraBookStore_Cart_list.this, listt, price_list);
        list.setAdapter(ListAdapter);

        TextView continue_to_shop = findViewById(R.id.continue_to_shop);
        continue_to_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
                    Intent intent = new Intent(NithraBookStore_Cart_list.this, NithraBookStore_MainBookActivity.class);
                    // Same flags as the empty-state button, so the main screen replaces the whole
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        TextView check_out = findViewById(R.id.check_out);
        check_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
                    // After a successful load, the size also counts the trailing null summary
                    // entry, not only book rows.
                    if (listt.size() != 0) {
                        Intent intent = new Intent(NithraBookStore_Cart_list.this, NithraBookStore_Check_out.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(NithraBookStore_Cart_list.this, "No item in cart list", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary);
        // Pull-to-refresh reloads only when a network is available; otherwise it switches to the
        // no-network view.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
                    first_load();
                } else {
                    networkNotFound(true);
                }

                // The swipe spinner is stopped right away because first_load shows its own loading
                // animation and disables the swipe layout until the reply is handled.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Initial load. Without a network, the no-network view is shown and no request is made.
        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
            first_load();
        } else {
            networkNotFound(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the database handle opened in onCreate, before the superclass teardown.
        myDb.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, which just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Calls finish without super.onBackPressed, so pressing back always closes this screen
        // directly.
        finish();
    }

    /**
     * Adapter with two row types: book rows for map entries, and one summary row for the null
     * entry. It also writes the total into the activity's toolbar text and sends remove requests.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<HashMap<String, Object>> moviesList;
        HashMap<String, Object> price_list;
        Context context;
        /**
         * VIEW_TYPE_LOADING is the type given to the null summary entry, and VIEW_TYPE_ITEM is the
         * type for book maps.
         */
        private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, Object>> moviesList, HashMap<String, Object> price_list) {
            this.moviesList = moviesList;
            this.price_list = price_list;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry stands for the price summary row
            return (moviesList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only yields 0 or 1, so the final null return is never reached by
            // list data.
            if (viewType == VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(context).inflate(R.layout.nithra_book_store_cart_list_item, parent, false);
                return new DataViewHoldernew(v);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View v = LayoutInflater.from(context).inflate(R.layout.nithra_book_store_cart_price_details_lay, parent, false);
                return new LoadingViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listRowPosition) {
            if (holder instanceof DataViewHoldernew) {
                final DataViewHoldernew holdernew = (DataViewHoldernew) holder;

                // Each value is read with toString, so a row missing a key throws
                // NullPointerException during binding. Rows built in first_load always carry every
                // key used here.
                holdernew.title_txt.setText("" + moviesList.get(listRowPosition).get("title").toString());
                holdernew.book_amount.setText("\u20B9" + moviesList.get(listRowPosition).get("unitprice").toString());
                holdernew.weight_txt.setText("Unit weight : " + moviesList.get(listRowPosition).get("unitweight").toString() + " g");
                holdernew.datee_txt.setText("Added this product on \n" + moviesList.get(listRowPosition).get("added_date").toString());

                // offer_amount must be integer text, or parseInt throws NumberFormatException. For
                // example, "0" hides the badge, while "15" shows "15% OFF".
                if (Integer.parseInt("" + moviesList.get(listRowPosition).get("offer_amount").toString()) != 0) {
                    holdernew.per_lay.setVisibility(View.VISIBLE);
                    holdernew.per_txt.setVisibility(View.VISIBLE);
                    holdernew.per_txt.setText(moviesList.get(listRowPosition).get("offer_amount").toString() + "% OFF");
                } else {
                    holdernew.per_lay.setVisibility(View.GONE);
                    holdernew.per_txt.setVisibility(View.GONE);
                }

                // A throwaway ImageView is created only to obtain a running frame animation. Glide
                // uses it as both the placeholder and the error image for this row.
                ImageView imgg = new ImageView(context);
                imgg.setImageResource(R.drawable.nithra_book_store_loading_slider);
                AnimationDrawable frameAnimation = (AnimationDrawable) imgg.getDrawable();
                frameAnimation.start();

                Glide.with(context).load("" + moviesList.get(listRowPosition).get("image").toString()).placeholder((frameAnimation)).error((frameAnimation)).into(holdernew.main_imgg);

                // unitprice is parsed as an int, so text such as "250" shows "₹250". Decimal text
                // like "250.5" would throw.
                holdernew.discount_am.setText("\u20B9" + (Integer.parseInt(moviesList.get(listRowPosition).get("unitprice").toString())));
                // spinn is a TextView that acts as the quantity picker. Tapping it opens a popup
                // menu instead of a real spinner.
                holdernew.spinn.setText("" + moviesList.get(listRowPosition).get("quantity").toString());
                holdernew.spinn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
                            // The popup is anchored to the quantity text, and its choices come
                            // from the qty_count menu resource.
                            PopupMenu popupMenu = new PopupMenu(NithraBookStore_Cart_list.this, holdernew.spinn);
                            popupMenu.getMenuInflater().inflate(R.menu.nithra_book_store_qty_count_popmenu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // The selected title sets the row's "price" to unitprice times
                                    // the quantity; for example, unitprice "120" with choice "3"
                                    // gives "360". A title outside "1" to "5" leaves price as it
                                    // was, but still becomes the quantity.
                                    if (item.getTitle().equals("1")) {
                                        moviesList.get(listRowPosition).put("price", "" + (Integer.parseInt(moviesList.get(listRowPosition).get("unitprice").toString()) * 1));
                                    } else if (item.getTitle().equals("2")) {
                                        moviesList.get(listRowPosition).put("price", "" + (Integer.parseInt(moviesList.get(listRowPosition).get("unitprice").toString()) * 2));
                                    } else if (item.getTitle().equals("3")) {
                                        moviesList.get(listRowPosition).put("price", "" + (Integer.parseInt(moviesList.get(listRowPosition).get("unitprice").toString()) * 3));
                                    } else if (item.getTitle().equals("4")) {
                                        moviesList.get(listRowPosition).put("price", "" + (Integer.parseInt(moviesList.get(listRowPosition).get("unitprice").toString()) * 4));
                                    } else if (item.getTitle().equals("5")) {
                                        moviesList.get(listRowPosition).put("price", "" + (Integer.parseInt(moviesList.get(listRowPosition).get("unitprice").toString()) * 5));
                                    }
                                    // The row's quantity is changed locally before the request.
                                    // The totals shown in the summary are replaced only when
                                    // cartQTYUpdate gets a success reply.
                                    moviesList.get(listRowPosition).put("quantity", "" + item.getTitle());
                                    holdernew.spinn.setText("" + moviesList.get(listRowPosition).get("quantity").toString());
                                    // The new quantity is sent with action "add_to_cart" and the
                                    // user id stored under "books_user_id".
                                    cartQTYUpdate("add_to_cart", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(listRowPosition).get("item_id").toString(), "" + item.getTitle());
                                    return true;
                                }
                            });
                            popupMenu.show();
                        } else {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.noInternet);
                        }
                    }
                });

                // Removal asks for confirmation first; only the yes button sends the request.
                holdernew.remove_but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
                            final Dialog confirm_dia = new Dialog(NithraBookStore_Cart_list.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
                            confirm_dia.setContentView(R.layout.nithra_book_store_alert_dia_lay);
                            // Touching outside no longer dismisses the dialog, though it stays
                            // cancelable by the back key.
                            confirm_dia.setCanceledOnTouchOutside(false);
                            TextView dia_header = confirm_dia.findViewById(R.id.dialog_txt);
                            CardView btn_logout_yes = confirm_dia.findViewById(R.id.logout_yes_btn);
                            CardView btn_logout_no = confirm_dia.findViewById(R.id.logout_no_btn);
                            dia_header.setText("Are you sure want to remove the book from cart?");
                            btn_logout_yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
                                        // listRowPosition is the position captured when this row
                                        // was bound, and removeCart deletes that index from the
                                        // list on success.
                                        removeCart("remove_cart", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(listRowPosition).get("item_id").toString(), listRowPosition);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.noInternet);
                                    }
                                    // The dialog closes whether or not the request was started.
                                    confirm_dia.dismiss();
                                }
                            });
                            btn_logout_no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirm_dia.dismiss();
                                }
                            });
                            confirm_dia.show();
                        } else {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.noInternet);
                        }
                    }
                });

                holdernew.back_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
                            // Tapping the card passes the row's "app_url" to
                            // NithraBookStore_Utils.callFrom with the tag "my_cart".
                            NithraBookStore_Utils.callFrom(context, "" + moviesList.get(listRowPosition).get("app_url").toString(), "my_cart");
                        } else {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.noInternet);
                        }
                    }
                });


            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder noHolder = (LoadingViewHolder) holder;
                // String concatenation turns a missing map value into the text "null" instead of
                // throwing.
                noHolder.cart_count_txt.setText("" + price_list.get("cart_count"));
                noHolder.total_qty_txt.setText("" + price_list.get("total_qty"));
                noHolder.total_amount_txt.setText("\u20B9 " + price_list.get("total_price"));
                // Binding the summary row also refreshes the toolbar total, so each
                // notifyDataSetChanged keeps the two in step.
                toolbar_amt_txt.setText("\u20B9 " + price_list.get("total_price"));
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero if the list reference is null, so the adapter never dereferences it.
            return (moviesList == null) ? 0 : moviesList.size();
        }

        /**
         * These field initializers run after super(v) has set itemView, which is why they can look
         * up child views directly.
         */
        class DataViewHoldernew extends RecyclerView.ViewHolder {

            ImageView wish_imgg = itemView.findViewById(R.id.wish_imgg), main_imgg = itemView.findViewById(R.id.main_imgg);
            TextView title_txt = itemView.findViewById(R.id.title_txt), discount_am = itemView.findViewById(R.id.discount_am), book_amount = itemView.findViewById(R.id.book_amount), per_txt = itemView.findViewById(R.id.per_txt), datee_txt = itemView.findViewById(R.id.datee_txt), weight_txt = itemView.findViewById(R.id.weight_txt), spinn = itemView.findViewById(R.id.spinn);
            LinearLayout per_lay = itemView.findViewById(R.id.per_lay);
            ImageView remove_but = itemView.findViewById(R.id.remove_but), reply_button = itemView.findViewById(R.id.reply_button);
            CardView back_card = itemView.findViewById(R.id.back_card);

            DataViewHoldernew(View v) {
                super(v);
            }
        }

        class LoadingViewHolder extends RecyclerView.ViewHolder {
            TextView cart_count_txt, total_qty_txt, total_amount_txt;

            public LoadingViewHolder(View v) {
                super(v);
                cart_count_txt = v.findViewById(R.id.cart_count_txt);
                total_qty_txt = v.findViewById(R.id.total_qty_txt);
                total_amount_txt = v.findViewById(R.id.total_amount_txt);
            }
        }

        /**
         * Sends "remove_cart" for one book on a background thread. On a success reply it replaces
         * the totals, deletes the row at listRowPosition and switches to the empty view when no
         * book rows remain. A progress dialog covers the request and is dismissed on every path.
         */
        public void removeCart(final String action, final String user_id, final String book_id, final int listRowPosition) {

            NithraBookStore_Utils.mProgress(NithraBookStore_Cart_list.this, "Removing...", false).show();

            // A one-element array lets the worker thread store the reply in a variable the
            // anonymous Handler can still read, since captured locals must be effectively final.
            final String[] result = {""};
            // The Handler is bound to the calling thread's Looper, the main thread when reached
            // from a click. requireNonNull throws if the calling thread has no Looper.
            Handler mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
                public void handleMessage(Message msg) {
                    Runnable mUpdate = new Runnable() {
                        public void run() {
                            if (result[0] != null) {
                                try {
                                    // Success is detected by a substring match on the raw reply.
                                    // The text is then parsed as a JSON array whose first object
                                    // carries cart_count, total_price and total_qty.
                                    if (result[0].contains(NithraBookStore_SupportStrings.serverSuccess)) {
                                        JSONArray jsonArr = new JSONArray(result[0]);
                                        JSONObject mainObj = jsonArr.getJSONObject(0);
                                        // The cart count is stored under "global_cart_count", the
                                        // same key that cartQTYUpdate and first_load write.
                                        sharedPreference.putString(NithraBookStore_Cart_list.this, "global_cart_count", "" + mainObj.getString("cart_count"));
                                        price_list.put("total_price", mainObj.getString("total_price"));
                                        price_list.put("total_qty", mainObj.getString("total_qty"));
                                        price_list.put("cart_count", mainObj.getString("cart_count"));
                                        toolbar_amt_txt.setText("\u20B9 " + price_list.get("total_price"));
                                        title.setText("My Cart(" + mainObj.getString("cart_count") + ")");
                                        // The removal happens only after the server confirms, so a
                                        // failed request leaves the list unchanged.
                                        moviesList.remove(listRowPosition);
                                        notifyDataSetChanged();
                                        // If only one entry is left, it is the null summary, so
                                        // the cart has no books. For example, [book, null] becomes
                                        // [null], size minus one equals 0, and noItemInCart runs.
                                        if (moviesList.size() - 1 == 0 || moviesList.get(0) == null) {
                                            noItemInCart(true);
                                        }
                                        // Sets the static refresh flags in NithraBookStore_Utils
                                        // after a successful removal.
                                        NithraBookStore_Utils.homePageRefresh = true;
                                        NithraBookStore_Utils.bookListPageRefresh = true;
                                        NithraBookStore_Utils.bookSearchPageRefresh = true;
                                        NithraBookStore_Utils.bookViewPageRefresh = true;
                                        NithraBookStore_Utils.bookWishListPageRefresh = true;
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.removeFromCart);
                                    } else {
                                        NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.serverNotRes);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(TAG, logHandlerResMsg + "=== removeCart ===" + e);
                                }
                            } else {
                                NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.serverNotRes);
                            }
                            // This runs after both branches and after the catch, so the progress
                            // dialog closes whatever the reply was.
                            NithraBookStore_Utils.mProgress.dismiss();
                        }
                    };
                    runOnUiThread(mUpdate);
                }
            };
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    try {
                        NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                        JSONObject json_poss = new JSONObject();
                        try {
                            json_poss.put("action", "" + action);
                            json_poss.put("user_id", "" + user_id);
                            json_poss.put("bookid", "" + book_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Posts the JSON body to the address held in NithraBookStore_Utils.data
                        // and keeps the raw reply text.
                        result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, json_poss);
                        System.out.println(TAG + " " + logThreadResMsg + result[0]);
                        Log.i(TAG, logThreadResMsg + "=== removeCart ===" + result[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, logExceptionMsg + "=== Thread removeCart ===" + e.getMessage());
                    }
                    // The message is sent even after an exception, so the UI callback always runs
                    // and the progress dialog is closed.
                    mHandler.sendEmptyMessage(0);
                }
            };
            mThread.start();
        }
    }

    /**
     * Fills a spinner with choices "1" up to type, then selects choice v. A type outside "1" to
     * "5" leaves the choice array empty.
     */
    public void set_spin_ada(AppCompatSpinner spin, String type, String v) {
        String[] spinnerItems = new String[0];

        if (type.equals("5")) {
            spinnerItems = new String[]{"1", "2", "3", "4", "5"};
        } else if (type.equals("4")) {
            spinnerItems = new String[]{"1", "2", "3", "4"};
        } else if (type.equals("3")) {
            spinnerItems = new String[]{"1", "2", "3"};
        } else if (type.equals("2")) {
            spinnerItems = new String[]{"1", "2"};
        } else if (type.equals("1")) {
            spinnerItems = new String[]{"1"};
        }

        final ArrayAdapter aa = new ArrayAdapter(NithraBookStore_Cart_list.this, android.R.layout.simple_spinner_item, spinnerItems);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spin.setAdapter(aa);
        // v must be integer text; "3" selects index 2, which holds "3". Text that is not a number
        // throws NumberFormatException.
        spin.setSelection(Integer.parseInt(v) - 1);
    }

    /**
     * Sends a quantity change on a background thread, using the same thread, Handler and
     * runOnUiThread handoff as removeCart. On a success reply it replaces the totals and the
     * stored cart count. The row's quantity and price were already changed by the popup before
     * this call.
     */
    public void cartQTYUpdate(final String action, final String user_id, final String book_id, final String quantity) {

        NithraBookStore_Utils.mProgress(NithraBookStore_Cart_list.this, "Adding...", false).show();

        final String[] result = {""};
        Handler mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            public void handleMessage(Message msg) {
                Runnable mUpdate = new Runnable() {
                    public void run() {
                        if (result[0] != null) {
                            try {
                                if (result[0].contains(NithraBookStore_SupportStrings.serverSuccess)) {
                                    JSONArray jsonArr = new JSONArray(result[0]);
                                    JSONObject mainObj = jsonArr.getJSONObject(0);
                                    sharedPreference.putString(NithraBookStore_Cart_list.this, "global_cart_count", "" + mainObj.getString("cart_count"));
                                    price_list.put("total_price", mainObj.getString("total_price"));
                                    price_list.put("total_qty", mainObj.getString("total_qty"));
                                    price_list.put("cart_count", mainObj.getString("cart_count"));
                                    toolbar_amt_txt.setText("\u20B9 " + price_list.get("total_price"));
                                    // Rebinds every row so the summary row picks up the new values
                                    // in price_list.
                                    ListAdapter.notifyDataSetChanged();
                                } else {
                                    // A reply without the success marker only shows a toast; the
                                    // locally changed row is not rolled back.
                                    NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.serverNotRes);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== cartQTYUpdate ===" + e);
                            }
                        } else {
                            NithraBookStore_Utils.toast_normal(NithraBookStore_Cart_list.this, NithraBookStore_SupportStrings.serverNotRes);
                        }
                        // This runs on every path, so the progress dialog opened at the start is
                        // always closed.
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                };
                runOnUiThread(mUpdate);
            }
        };
        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject json_poss = new JSONObject();
                    try {
                        json_poss.put("action", "" + action);
                        json_poss.put("user_id", "" + user_id);
                        json_poss.put("bookid", "" + book_id);
                        json_poss.put("quantity", "" + quantity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, json_poss);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "=== cartQTYUpdate ===" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== Thread cartQTYUpdate ===" + e.getMessage());
                }
                mHandler.sendEmptyMessage(0);
            }
        };
        mThread.start();
    }

    /**
     * Fetches the whole cart with action "get_user_cart" and rebuilds listt and price_list from
     * the reply. It hides the content and shows the loading animation while the request runs.
     * Swipe refresh stays disabled until the reply is handled, so a second pull cannot start an
     * overlapping load.
     */
    public void first_load() {
        swipeRefreshLayout.setEnabled(false);
        imgLoading.setVisibility(View.VISIBLE);
        frameAnimation.start();
        bottom_lay.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        toolbar_amt_txt.setVisibility(View.GONE);
        // Old rows and totals are cleared only if a previous load left data, and the adapter is
        // told so it never binds entries that were removed.
        if (listt.size() > 0) {
            listt.clear();
            price_list.clear();
            list.getRecycledViewPool().clear();
            if (list.getAdapter() != null) {
                list.getAdapter().notifyDataSetChanged();
            }
        }
        empty_lay.setVisibility(View.GONE);

        final String[] result = {""};
        Handler mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            public void handleMessage(Message msg) {
                Runnable mUpdate = new Runnable() {
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // The reply is classified by substring match, and "[]" anywhere in
                                // the text is checked first. That case shows the server error
                                // view, while a failure marker without "[]" means an empty cart.
                                // Either view is replaced by the no-network view if the connection
                                // has dropped meanwhile.
                                if (result[0].contains(NithraBookStore_SupportStrings.serverFailed) || result[0].contains("[]")) {
                                    if (result[0].contains("[]")) {
                                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
                                            serverNotFound(true);
                                        } else {
                                            networkNotFound(true);
                                        }
                                    } else {
                                        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
                                            noItemInCart(true);
                                        } else {
                                            networkNotFound(true);
                                        }
                                    }
                                } else {
                                    // The expected shape is an array whose first object holds
                                    // "cart_list" (book rows) and "amount_details" (totals in its
                                    // first element). A missing key throws a JSONException, which
                                    // is logged, and the server-error view replaces the list.
                                    JSONArray jsonArr = new JSONArray(result[0]);
                                    JSONObject mainObj = jsonArr.getJSONObject(0);
                                    JSONArray cart_list = mainObj.getJSONArray("cart_list");
                                    // Every field is copied as a string, so the adapter's parseInt
                                    // calls depend on unitprice and offer_amount holding integer
                                    // text.
                                    for (int i = 0; i < cart_list.length(); i++) {
                                        JSONObject cart_list_OBJ = cart_list.getJSONObject(i);
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("queue_id", cart_list_OBJ.getString("queue_id"));
                                        map.put("item_id", cart_list_OBJ.getString("item_id"));
                                        map.put("title", cart_list_OBJ.getString("title"));
                                        map.put("unitprice", cart_list_OBJ.getString("unitprice"));
                                        map.put("price", cart_list_OBJ.getString("price"));
                                        map.put("quantity", cart_list_OBJ.getString("quantity"));
                                        map.put("image", cart_list_OBJ.getString("image"));
                                        map.put("unitweight", cart_list_OBJ.getString("unitweight"));
                                        map.put("weight", cart_list_OBJ.getString("weight"));
                                        map.put("status", cart_list_OBJ.getString("status"));
                                        map.put("max_quantity", cart_list_OBJ.getString("max_quantity"));
                                        map.put("app_url", cart_list_OBJ.getString("app_url"));
                                        map.put("added_date", cart_list_OBJ.getString("added_date"));
                                        map.put("offer_amount", cart_list_OBJ.getString("offer_amount"));
                                        listt.add(map);
                                    }
                                    JSONArray amount_details = mainObj.getJSONArray("amount_details");
                                    JSONObject amount_details_Obj = amount_details.getJSONObject(0);
                                    price_list.put("total_price", amount_details_Obj.getString("total_price"));
                                    price_list.put("total_qty", amount_details_Obj.getString("total_qty"));
                                    price_list.put("cart_count", amount_details_Obj.getString("cart_count"));
                                    // The cart count is saved under "global_cart_count" and also
                                    // shown in the title, for example "My Cart(3)".
                                    sharedPreference.putString(NithraBookStore_Cart_list.this, "global_cart_count", "" + amount_details_Obj.getString("cart_count"));
                                    title.setText("My Cart(" + amount_details_Obj.getString("cart_count") + ")");
                                    // The trailing null follows all book rows, so the summary row
                                    // is always drawn last.
                                    listt.add(null);
                                    if (listt.size() > 0) {
                                        // The list, the bottom bar and the toolbar total appear
                                        // together only after the data is filled in.
                                        ListAdapter.notifyDataSetChanged();
                                        list.setVisibility(View.VISIBLE);
                                        bottom_lay.setVisibility(View.VISIBLE);
                                        toolbar_amt_txt.setVisibility(View.VISIBLE);
                                        toolbar_amt_txt.setText("\u20B9 " + price_list.get("total_price"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "first_load" + e);
                                // A parse failure, including a missing key, shows the server error
                                // view instead of a partly filled list.
                                serverNotFound(true);
                            }
                        } else {
                            serverNotFound(true);
                        }
                        // Runs on every path after the reply, so the loading animation stops and
                        // swipe refresh is enabled again.
                        imgLoading.setVisibility(View.GONE);
                        frameAnimation.stop();
                        swipeRefreshLayout.setEnabled(true);
                    }
                };
                runOnUiThread(mUpdate);
            }
        };
        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    JSONObject json_poss = new JSONObject();
                    try {
                        json_poss.put("action", "get_user_cart");
                        // The user id comes from the shared preference "books_user_id", the same
                        // key the adapter sends with quantity and remove requests.
                        json_poss.put("user_id", sharedPreference.getString(NithraBookStore_Cart_list.this, "books_user_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, json_poss);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "first_load" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "first_load" + e.getMessage());
                }
                // Sent even when the request throws, so the UI callback runs and the loading state
                // always ends.
                mHandler.sendEmptyMessage(0);
            }
        };

        // The network is checked again here, since first_load is also called from the retry
        // button. If there is no connection, no thread starts and no Handler message arrives, so
        // swipe refresh is re-enabled directly.
        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Cart_list.this)) {
            mThread.start();
        } else {
            networkNotFound(true);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * With true, the list and loader are hidden and the no-network message shows with a "Try
     * Again" button that reloads. Every call in this class passes true, and false would just show
     * the list again.
     */
    public void networkNotFound(boolean check) {
        if (check) {
            list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            bottom_lay.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
            empty_card_txt.setText("Try Again");
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
            title.setText("My Cart");
            toolbar_amt_txt.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout changes as networkNotFound, but with the server error text and image; its "Try
     * Again" label also makes the empty-state button reload.
     */
    public void serverNotFound(boolean check) {
        if (check) {
            list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            bottom_lay.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.serverNotRes);
            empty_card_txt.setText("Try Again");
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
            title.setText("My Cart");
            toolbar_amt_txt.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty-cart view and sets the button label to "Shop now", which makes the
     * empty-state button open the main book screen instead of reloading.
     */
    public void noItemInCart(boolean check) {
        if (check) {
            list.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            bottom_lay.setVisibility(View.GONE);
            empty_lay.setVisibility(View.VISIBLE);
            empty_txttt.setText(NithraBookStore_SupportStrings.noItemInCart);
            empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_no_cart);
            empty_card_txt.setText("Shop now");
            // The title is reset to zero directly, without waiting for a server count.
            title.setText("My Cart(0)");
            toolbar_amt_txt.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            empty_lay.setVisibility(View.GONE);
        }
    }
}
