/*
 * Binds book rows from a list of string-keyed maps into a RecyclerView and turns taps on them into
 * actions. Each row shows a title, prices, a discount badge, a thumbnail, stock state and cart and
 * wishlist state. A card tap shares the row's app URL; cart and wishlist taps first need a network
 * connection, then branch on the registration status stored in preferences. For registered users
 * the row map and icon change at once, then addToCart or addOrRemoveWish posts a JSON request on a
 * background thread and reports the reply on the UI thread through a Handler. For unregistered
 * users a wishlist tap toggles a row in the local fav_db table instead.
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

public class NithraBookStore_ListAdapter_1 extends RecyclerView.Adapter<NithraBookStore_ListAdapter_1.MyViewHolder> {

    /**
     * One map per row. Bind reads title, discount_am, book_amount, discount_per, thumbnail_image,
     * app_url, stock, in_cart, wishlist and bookid with toString(), so each row must hold every
     * key or binding throws a NullPointerException. Taps write in_cart and wishlist back into
     * these maps, so the caller's list reflects the new state.
     */
    private ArrayList<HashMap<String, Object>> moviesList;
    Context context;
    SQLiteDatabase myDb;
    /**
     * Cast from the constructor's context, so the adapter must be built with an Activity or
     * construction throws ClassCastException; it is used for runOnUiThread and the application
     * context passed to Glide.
     */
    Activity activity;
    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
    /**
     * Log tag and message prefixes shared by the logging in addToCart and addOrRemoveWish.
     */
    String TAG = "dragon_test", logExceptionMsg = "NithraBookStore_ListAdapter_1 Exception : ", logThreadResMsg = "NithraBookStore_ListAdapter_1 Thread Response : " , logHandlerResMsg = "NithraBookStore_ListAdapter_1 Handler Response : ";
    /**
     * Stays null when the two-argument constructor is used; addToCart checks for null before
     * calling it.
     */
    NithraBookStore_CartCountRefresher cartCountRefresher;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView wish_imgg, cart_imgg, main_imgg;
        TextView title_txt, discount_am, book_amount, per_txt, out_of_stock_txt;
        CardView back_card;
        LinearLayout per_lay;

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

    public NithraBookStore_ListAdapter_1(Context context, ArrayList<HashMap<String, Object>> moviesList) {
        this.moviesList = moviesList;
        this.context = context;
        activity = (Activity) context;
    }

    public NithraBookStore_ListAdapter_1(Context context, ArrayList<HashMap<String, Object>> moviesList, NithraBookStore_CartCountRefresher cartCountRefresher) {
        this.moviesList = moviesList;
        this.context = context;
        this.cartCountRefresher = cartCountRefresher;
        activity = (Activity) context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nithra_book_store_module_list_item1, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Kept in a field because the wishlist click uses this handle for users who have not
        // completed registration. Opened on the first bind and kept for the later ones.
        if (myDb == null) {
            myDb = context.openOrCreateDatabase("fav_db", Context.MODE_PRIVATE, null);
        }

        // The empty-string prefix only forces string concatenation; a missing title still throws
        // on toString().
        holder.title_txt.setText("" + moviesList.get(position).get("title").toString());

        holder.discount_am.setText("\u20b9" + moviesList.get(position).get("discount_am").toString());
        holder.book_amount.setText("\u20b9" + moviesList.get(position).get("book_amount").toString());


        // discount_per must parse as an int or binding throws NumberFormatException. Zero hides
        // both the badge layout and its text; any other value shows e.g. "15% OFF".
        if ((Integer.parseInt(("" + moviesList.get(position).get("discount_per").toString())) == 0)) {
            holder.per_lay.setVisibility(View.GONE);
            holder.per_txt.setVisibility(View.GONE);
        } else {
            holder.per_lay.setVisibility(View.VISIBLE);
            holder.per_txt.setVisibility(View.VISIBLE);
            holder.per_txt.setText(moviesList.get(position).get("discount_per").toString()+"% OFF");
        }

        // The original price is shown only when it exceeds the discounted one: book_amount 250 and
        // discount_am 200 shows the struck-through 250, while 200 and 200 hides it so the same
        // price is not shown twice.
        if(Integer.parseInt(("" + moviesList.get(position).get("book_amount").toString())) > Integer.parseInt(("" + moviesList.get(position).get("discount_am").toString()))) {
            holder.book_amount.setVisibility(View.VISIBLE);
        }else{
            holder.book_amount.setVisibility(View.GONE);
        }

        // ORing the flag is idempotent, so setting it again on every bind leaves it unchanged.
        holder.book_amount.setPaintFlags(holder.book_amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        // A throwaway ImageView turns the animation resource into a running AnimationDrawable; the
        // cast needs that resource to be an animation list. The same animation serves as Glide's
        // placeholder and its error image, so a failed load keeps showing the loading frames.
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.nithra_book_store_loading_slider);
        AnimationDrawable shooterAnim = (AnimationDrawable) img.getDrawable();
        shooterAnim.start();
        Glide.with(activity.getApplicationContext()).load("" + moviesList.get(position).get("thumbnail_image").toString()).placeholder(shooterAnim).error(shooterAnim).into(holder.main_imgg);

        holder.back_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("new_arrivals_ : " + moviesList.get(position).get("app_url").toString());
                // Sharing needs a connection; offline only the no-internet toast appears.
                if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                    NithraBookStore_Utils.share_funbooks(context, "" + moviesList.get(position).get("app_url").toString());
                } else {
                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                }
            }
        });

        // Only the exact value "out" hides the cart icon and shows the out-of-stock label; any
        // other stock value leaves the cart tappable.
        if (moviesList.get(position).get("stock").toString().equals("out")) {
            holder.cart_imgg.setVisibility(View.GONE);
            holder.out_of_stock_txt.setVisibility(View.VISIBLE);
        } else {
            holder.cart_imgg.setVisibility(View.VISIBLE);
            holder.out_of_stock_txt.setVisibility(View.GONE);
        }

        // "0" means not in the cart; any other value shows the filled cart icon.
        if (moviesList.get(position).get("in_cart").toString().equals("0")) {
            holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_0);
        } else {
            holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_1);
        }

        holder.cart_imgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes when online and registered: a book not yet in the cart is marked
                // "1" at once and sent to the server, while a book already in the cart opens the
                // cart screen instead. Registration is recognised only by the exact string
                // "Registration complete".
                if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                    if (sharedPreference.getString(context, "books_reg_status").equals("Registration complete")) {
                        if (moviesList.get(position).get("in_cart").toString().equals("0")) {
                            // The map and icon change before the request, so a second tap on the
                            // same row opens the cart rather than adding again.
                            moviesList.get(position).put("in_cart", "1");
                            holder.cart_imgg.setImageResource(R.drawable.nithra_book_store_cart_icon_1);
                            addToCart("add_to_cart", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString());
                        } else {
                            Intent i = new Intent(context, NithraBookStore_Cart_list.class);
                            context.startActivity(i);
                        }
                    } else {
                        // Unregistered users go to the registration screen with the action and
                        // book id as extras, to be handled there.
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

        // As with the cart, "0" means not wished and any other value shows the filled heart.
        if (moviesList.get(position).get("wishlist").toString().equals("0")) {
            holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_0);
        } else {
            holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_1);
        }

        holder.wish_imgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole wishlist tap, including the local database path for unregistered
                // users, sits behind this network check, so offline taps only show the no-internet
                // toast.
                if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                    if (sharedPreference.getString(context, "books_reg_status").equals("Registration complete")) {
                        // For registered users the icon and map entry flip before the request, and
                        // flag 1 or 0 tells addOrRemoveWish which progress text and toast to show.
                        if (moviesList.get(position).get("wishlist").toString().equals("0")) {
                            holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_1);
                            moviesList.get(position).put("wishlist", "1");
                            addOrRemoveWish("wishlist", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), 1);
                        } else {
                            holder.wish_imgg.setImageResource(R.drawable.nithra_book_store_whislist_0);
                            moviesList.get(position).put("wishlist", "0");
                            addOrRemoveWish("wishlist", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), 0);
                        }
                    } else {
                        // Not registered: keep the wishlist in the local database
                        Cursor cursor = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{moviesList.get(position).get("bookid").toString()});
                        // An existing fav_table row for this bookid means the book is already
                        // wished, so the tap removes it; otherwise it inserts one, making each tap
                        // a toggle.
                        cursor.moveToFirst();
                        cursor.getCount();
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
                        // Closed after both branches, once the count has been read.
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

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Shows a progress indicator, sends {action, user_id, bookid} from a background thread, then
     * on the UI thread parses the reply, stores cart_count in the global_cart_count preference and
     * asks the refresher to update its display. It must be called on a thread with a Looper, as
     * the click listener is, or Objects.requireNonNull throws.
     */
    public void addToCart(String action, String user_id, String book_id) {
        NithraBookStore_Utils.mProgress(context, "Adding...", false).show();
        // A one-element array so the background thread can write the reply that the handler later
        // reads; it starts as "" rather than null.
        final String[] result = {""};

        // Bound to the calling thread's Looper, so handleMessage runs on the thread that made the
        // call, and the Runnable then goes through runOnUiThread for the UI work.
        Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message msg) {
                Runnable changeUIRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(result[0] != null) {
                            try {
                                // The reply is parsed only if it contains "success", and is then
                                // read as a JSON array whose first object holds cart_count. A
                                // reply of "" (left when the request threw) fails this test and
                                // gets the server-not-responding toast; a null reply takes the
                                // else branch further down with the same toast.
                                if (result[0].contains("success")) {
                                    JSONArray mainArray = new JSONArray(result[0]);
                                    JSONObject mainObj = mainArray.getJSONObject(0);
                                    sharedPreference.putString(context, "global_cart_count", "" + mainObj.getString("cart_count"));
                                    if (cartCountRefresher != null) {
                                        cartCountRefresher.refreshCartCount();
                                    }
                                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.addToCart);
                                } else {
                                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.serverNotRes);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg+"=== addToCart ==="+e);
                                System.out.println(TAG+" "+logHandlerResMsg+"=== addToCart ==="+e);
                            }
                        }else{
                            NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.serverNotRes);
                        }
                        // Dismissed after both branches and after a caught JSONException, so the
                        // indicator never stays up once a reply has been handled.
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                };
                activity.runOnUiThread(changeUIRunnable);
            }
        };

        new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
                    JSONObject mainobj = new JSONObject();
                    try {
                        mainobj.put("action", "" + action);
                        mainobj.put("user_id", "" + user_id);
                        mainobj.put("bookid", "" + book_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request goes to the endpoint held in NithraBookStore_Utils.data, which
                    // addOrRemoveWish uses too.
                    result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, mainobj);
                    System.out.println(TAG+" "+logThreadResMsg+ result[0]);
                    Log.i(TAG, logThreadResMsg+"=== addToCart ==="+ result[0]);
                }catch (Exception e){
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg+"=== addToCart ==="+e.getMessage());
                }
                // Sent outside the try, so the handler runs and dismisses the progress indicator
                // even when the request threw.
                handler.sendEmptyMessage(0);
            }
        }.start();

    }

    /**
     * Same request flow as addToCart, with its own reply handling. flag 1 picks the "Adding..."
     * text and add toast, any other value "Removing..." and the remove toast. The caller has
     * already changed the icon and map entry, so this method only reports the outcome.
     */
    public void addOrRemoveWish(String action, String user_id, String book_id, int flag) {
        if(flag == 1){
            NithraBookStore_Utils.mProgress(context, "Adding...", false).show();
        }else{
            NithraBookStore_Utils.mProgress(context, "Removing...", false).show();
        }
        final String[] result = {""};

        Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message msg) {
                Runnable changeUIRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(result[0] != null) {
                            try {
                                // A reply containing "status" is read as a JSON array; only a
                                // status of "exist" or "new" (after trimming) gets a toast, any
                                // other status shows nothing. A reply without "status", including
                                // "", gets the server-not-responding toast.
                                if (result[0].contains("status")) {
                                    JSONArray mainArray = new JSONArray(result[0]);
                                    JSONObject mainObj = mainArray.getJSONObject(0);
                                    if (mainObj.getString("status").trim().equals("exist") || mainObj.getString("status").trim().equals("new")) {
                                        if(flag == 1) {
                                            NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.addToWish);
                                        }else{
                                            NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.removeFromWish);
                                        }
                                    }
                                } else {
                                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.serverNotRes);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i(TAG, logHandlerResMsg+"=== addOrRemoveWish ==="+e);
                                System.out.println(TAG+" "+logHandlerResMsg+"=== addOrRemoveWish ==="+e);
                            }
                        } else{
                            NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.serverNotRes);
                        }
                        NithraBookStore_Utils.mProgress.dismiss();
                    }
                };
                activity.runOnUiThread(changeUIRunnable);
            }
        };

        new Thread() {
            public void run() {
                try {
                    NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
                    JSONObject mainobj = new JSONObject();
                    try {
                        mainobj.put("action", "" + action);
                        mainobj.put("user_id", "" + user_id);
                        mainobj.put("bookid", "" + book_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, mainobj);
                    System.out.println(TAG+" "+logThreadResMsg+ result[0]);
                    Log.i(TAG, logThreadResMsg+"=== addOrRemoveWish ==="+ result[0]);
                }catch (Exception e){
                    e.printStackTrace();
                    Log.i(TAG, logExceptionMsg+"=== addOrRemoveWish ==="+e.getMessage());
                }
                // As in addToCart, sent after the catch so the progress indicator is always
                // dismissed.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
}
