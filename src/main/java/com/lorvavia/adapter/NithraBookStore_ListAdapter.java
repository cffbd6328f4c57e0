/*
 * Shows a list of books in a RecyclerView, building each row from a map of string values for
 * price, discount, stock, cart and wishlist state, and lets the user add a book to the cart or
 * toggle it on the wishlist from that row. For registered users these taps send a JSON request on
 * a background thread. The reply comes back through a Handler that updates the row, the item's map
 * and the stored cart count. Unregistered users are sent to the registration screen for the cart,
 * and their wishlist is kept in a local SQLite table. The maps in moviesList are shared state:
 * taps write in_cart and wishlist back into them, so later binds show the new state.
 */
package com.lorvavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavia.R;
import com.lorvavia.activity.NithraBookStore_Cart_list;
import com.lorvavia.activity.NithraBookStore_Main_num_reg;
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

public class NithraBookStore_ListAdapter extends RecyclerView.Adapter<NithraBookStore_ListAdapter.MyViewHolder> {

    /**
     * Each map needs the keys title, discount_am, book_amount, discount_per, thumbnail_image,
     * app_url, stock, in_cart, wishlist and bookid, because onBindViewHolder and the click
     * listeners call toString() on every one of them. The adapter changes in_cart and wishlist in
     * place.
     */
    private ArrayList<HashMap<String, Object>> moviesList;
    Context context;
    /**
     * Used only inside the addToCart callback; the click listeners create their own instance.
     */
    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
    Activity activity;
    /**
     * Opened lazily in onBindViewHolder, so it is null until the first row is bound.
     */
    SQLiteDatabase myDb;
    /**
     * Null when the two-argument constructor is used, which is why addToCart checks it before
     * calling it.
     */
    NithraBookStore_CartCountRefresher cartCountRefresher;

    /**
     * Log tag and message prefixes shared by both network methods, for thread output and for
     * handler output.
     */
    String TAG = "dragon_test", logExceptionMsg = "NithraBookStore_ListAdapter Exception : ", logThreadResMsg = "NithraBookStore_ListAdapter Thread Response : ", logHandlerResMsg = "NithraBookStore_ListAdapter Handler Response : ";

    /**
     * View holder class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up in field initialisers, which run after super(view) has set itemView,
         * so each holder resolves them once.
         */
        ImageView wish_imgg = itemView.findViewById(R.id.wish_imgg), main_imgg = itemView.findViewById(R.id.main_imgg);
        TextView title_txt = itemView.findViewById(R.id.title_txt), discount_am = itemView.findViewById(R.id.discount_am), book_amount = itemView.findViewById(R.id.book_amount);
        CardView back_card = itemView.findViewById(R.id.back_card);
        LinearLayout per_lay = itemView.findViewById(R.id.per_lay);
        TextView per_txt = itemView.findViewById(R.id.per_txt);
        ImageView cart_imgg = itemView.findViewById(R.id.cart_imgg);
        TextView out_of_stock_txt = itemView.findViewById(R.id.out_of_stock_txt);

        public MyViewHolder(View view) {
            super(view);
        }
    }

    public NithraBookStore_ListAdapter(Context context, ArrayList<HashMap<String, Object>> moviesList) {
        this.moviesList = moviesList;
        this.context = context;
        activity = (Activity) context;
    }

    public NithraBookStore_ListAdapter(Context context, ArrayList<HashMap<String, Object>> moviesList, NithraBookStore_CartCountRefresher cartCountRefresher) {
        this.moviesList = moviesList;
        this.context = context;
        this.cartCountRefresher = cartCountRefresher;
        // Both constructors set activity, which image loading and the network callbacks depend
        // on; only this one sets the refresher.
        activity = (Activity) context;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is only reused for
        // the same position and never carries state from another book.
        return position;
    }

    @Override
    public NithraBookStore_ListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View itemView = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, so the RecyclerView attaches the row itself.
        itemView = inflater.inflate(R.layout.nithra_book_store_module_list_item, parent, false);

        return new NithraBookStore_ListAdapter.MyViewHolder(itemView);
    }


    /**
     * Bind the items and its position
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // fav_table holds the wishlist of users who have not finished registration. Opened on the
        // first bind and kept for the later ones.
        if (myDb == null) {
            myDb = context.openOrCreateDatabase("fav_db", Context.MODE_PRIVATE, null);
        }

        // The empty-string prefix turns the value into a String; a missing key would still throw
        // on toString().
        holder.title_txt.setText("" + moviesList.get(position).get("title").toString());
        holder.discount_am.setText("₹" + moviesList.get(position).get("discount_am").toString());
        holder.book_amount.setText("₹" + moviesList.get(position).get("book_amount").toString());

        // discount_per, book_amount and discount_am must hold whole numbers, because
        // Integer.parseInt throws on values like "12.5" or an empty string.
        int dis = Integer.parseInt("" + moviesList.get(position).get("discount_per").toString());
        if (dis != 0) {
            holder.per_lay.setVisibility(View.VISIBLE);
            holder.per_txt.setVisibility(View.VISIBLE);

            // For example, a discount_per of "20" shows "20% OFF"; "0" hides the badge and its
            // layout.
            holder.per_txt.setText("" + moviesList.get(position).get("discount_per").toString() + "% OFF");
        } else {
            holder.per_lay.setVisibility(View.GONE);
            holder.per_txt.setVisibility(View.GONE);
        }

        int total = Integer.parseInt("" + moviesList.get(position).get("book_amount").toString());
        int disco = Integer.parseInt("" + moviesList.get(position).get("discount_am").toString());
        // The original price only appears when it is higher than the discounted one: with
        // book_amount 500 and discount_am 400 it shows struck through, and with both at 400 it is
        // hidden.
        if (total > disco) {
            holder.book_amount.setVisibility(View.VISIBLE);
        } else {
            holder.book_amount.setVisibility(View.GONE);
        }
        // OR-ing the flag keeps existing paint flags, and setting it on every bind does no harm.
        holder.book_amount.setPaintFlags(holder.book_amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // A throwaway ImageView is used only to get the loading resource as an AnimationDrawable.
        // The cast needs that drawable to be a frame animation, and the same running animation
        // serves as both placeholder and error image.
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.nithra_book_store_loading_slider);
        AnimationDrawable frameAnimation = (AnimationDrawable) view.getDrawable();
        frameAnimation.start();

        // Loading through the application context keeps the Glide request independent of the
        // activity's lifecycle.
        Glide.with(activity.getApplicationContext())
                .load("" + moviesList.get(position).get("thumbnail_image").toString())
                .placeholder(frameAnimation)
                .error(frameAnimation)
                .into(holder.main_imgg);

        // Tapping the card passes the book's app_url to the share utility, but only when a network
        // is available.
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

        // Only the exact value "out" marks a book unavailable. Any other value shows the cart
        // icon.
        if (moviesList.get(position).get("stock").toString().equals("out")) {
            holder.cart_imgg.setVisibility(View.GONE);
            holder.out_of_stock_txt.setVisibility(View.VISIBLE);
        } else {
            holder.cart_imgg.setVisibility(View.VISIBLE);
            holder.out_of_stock_txt.setVisibility(View.GONE);
        }

        // in_cart "0" selects the empty cart icon. Any other value, including the "1" written by
        // addToCart, shows the filled one.
        if (moviesList.get(position).get("in_cart").toString().equals("0")) {
            holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_0);
        } else {
            holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_1);
        }

        holder.cart_imgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
                if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                    // Registration is judged by this exact stored string; anything else, including
                    // an unset value, counts as unregistered.
                    if (sharedPreference.getString(context, "books_reg_status").equals("Registration complete")) {

                        if (moviesList.get(position).get("in_cart").toString().equals("0")) {
                            // Only books not yet in the cart trigger a request. A second tap on a
                            // book already in the cart opens the cart screen instead.
                            addToCart("add_to_cart", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), holder, position);
                        } else {
                            Intent in = new Intent(context, NithraBookStore_Cart_list.class);
                            context.startActivity(in);
                        }
                    } else {

                        // The action and book id go to the registration screen as extras, so that
                        // screen receives which book the user tried to add.
                        Intent intent = new Intent(context, NithraBookStore_Main_num_reg.class);
                        intent.putExtra("action", "add_to_cart");
                        intent.putExtra("book_id", moviesList.get(position).get("bookid").toString());
                        context.startActivity(intent);
                    }
                } else {
                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                }

            }
        });

        // The wishlist icon follows the map value, which the server path and the local table path
        // both keep up to date.
        if (moviesList.get(position).get("wishlist").toString().equals("0")) {
            holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_0);
        } else {
            holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_1);
        }


        holder.wish_imgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
                if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                    if (sharedPreference.getString(context, "books_reg_status").equals("Registration complete")) {
                        // The request is the same for both branches; flag only picks the progress
                        // text and which state is applied when the reply succeeds.
                        if (moviesList.get(position).get("wishlist").toString().equals("0")) {
                            addOrRemoveWish("wishlist", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), 1, holder, position);
                        } else {
                            addOrRemoveWish("wishlist", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), 0, holder, position);
                        }
                    } else {
                        // Not registered: keep the wishlist in the local database
                        Cursor cursor = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{moviesList.get(position).get("bookid").toString()});
                        cursor.moveToFirst();
                        int count = cursor.getCount();
                        // A matching row means the book is already wished for, so the tap removes
                        // it. Otherwise a row is inserted with a null id.
                        if (cursor.getCount() != 0) {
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
                        // The cursor is closed after either branch so it is not left open on the
                        // shared database handle.
                        cursor.close();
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
     * Must be called on a thread with a Looper, as the click listener's main thread has, because
     * Looper.myLooper() is passed to requireNonNull and the Handler posts the reply back to that
     * thread.
     */
    public void addToCart(String action, String user_id, String book_id, MyViewHolder holder, int position) {
        NithraBookStore_Utils.mProgress(context, "Adding...", false).show();
        // A one-element array lets the worker thread store the reply where the handler's runnable
        // can read it. It starts as "", so a request that throws ends in the serverNotRes toast
        // rather than a null check.
        final String[] result = {""};
        final Handler handle = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message msg) {
                // The handler already runs on the calling thread's looper, so when that is the UI
                // thread runOnUiThread runs the block straight away.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // The substring test only gates parsing. The reply must then be a
                                // JSON array whose first object has cart_count, or a JSONException
                                // is logged and no toast is shown.
                                if (result[0].contains("success")) {
                                    JSONArray jsonArray = new JSONArray(result[0]);
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    // The stored count is saved before the refresher is called, so
                                    // the refresher can read the new value from preferences.
                                    sharedPreference.putString(context, "global_cart_count", "" + jsonObject.getString("cart_count"));
                                    if (cartCountRefresher != null) {
                                        cartCountRefresher.refreshCartCount();
                                    }

                                    // Writing in_cart back to the map makes the next tap on this
                                    // row open the cart instead of adding again.
                                    moviesList.get(position).put("in_cart", "1");
                                    holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_1);
                                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.addToCart);
                                } else {
                                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.serverNotRes);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== addToCart ===" + e);
                            }
                        } else {
                            NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.serverNotRes);
                        }
                        // Runs after every outcome, including a JSON error, so the dialog shown at
                        // the start is always dismissed.
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                });
            }
        };

        // The HTTP call runs off the UI thread. The handler is messaged after the try block, so it
        // fires even when the request throws.
        new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    final JSONObject jsonObject1;
                    jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("action", "" + action);
                        jsonObject1.put("user_id", "" + user_id);
                        jsonObject1.put("bookid", "" + book_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // All actions post to the same NithraBookStore_Utils.data endpoint. Only the
                    // JSON body's action field tells them apart.
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonObject1);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "=== addToCart ===" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== Thread addToCart ===" + e.getMessage());
                }
                // The message carries no payload; the handler reads the reply from result[0].
                handle.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Works like addToCart, but shows "Adding..." or "Removing..." by flag and changes the
     * wishlist state instead of the cart state.
     */
    public void addOrRemoveWish(String action, String user_id, String book_id, int flag, MyViewHolder holder, int position) {
        if (flag == 1) {
            NithraBookStore_Utils.mProgress(context, "Adding...", false).show();
        } else {
            NithraBookStore_Utils.mProgress(context, "Removing...", false).show();
        }
        final String[] result = {""};
        final Handler handle = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] != null) {
                            try {
                                // A reply without "status" gives the serverNotRes toast. One with
                                // status but a value other than exist or new changes nothing and
                                // shows no toast.
                                if (result[0].contains("status")) {
                                    JSONArray jsonArray = new JSONArray(result[0]);
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    // Either status counts as success. With flag 1 the row becomes
                                    // wished for, and with flag 0 it becomes not wished for.
                                    if (jsonObject.getString("status").trim().equals("exist") || jsonObject.getString("status").trim().equals("new")) {
                                        if (flag == 1) {
                                            holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_1);
                                            moviesList.get(position).put("wishlist", "1");
                                            NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.addToWish);
                                        } else {
                                            holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_0);
                                            moviesList.get(position).put("wishlist", "0");
                                            NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.removeFromWish);
                                        }
                                    }
                                } else {
                                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.serverNotRes);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg + "=== addOrRemoveWish ===" + e);
                            }
                        } else {
                            NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.serverNotRes);
                        }
                        // As in addToCart, the progress dialog is dismissed on every path,
                        // including a parse failure.
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                });
            }
        };

        new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass sh = new NithraBookStore_HttpHandlerClass();
                    final JSONObject jsonObject1;
                    jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("action", "" + action);
                        jsonObject1.put("user_id", "" + user_id);
                        jsonObject1.put("bookid", "" + book_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The body holds action, user_id and bookid only; flag is never sent.
                    result[0] = sh.makeServiceCall(NithraBookStore_Utils.data, jsonObject1);
                    System.out.println(TAG + " " + logThreadResMsg + result[0]);
                    Log.i(TAG, logThreadResMsg + "=== addOrRemoveWish ===" + result[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg + "=== addOrRemoveWish ===" + e.getMessage());
                }
                // Sent whether or not the call succeeded, so the callback always runs and
                // dismisses the dialog.
                handle.sendEmptyMessage(0);
            }
        }.start();
    }
}
