/*
 * Shows the user's wishlist as a two-column grid of book cards, fetched from the server on a
 * worker thread and drawn through the inner ListAdapter. The saved registration status picks the
 * source: a registered user's list is requested by user id, otherwise book ids are read from the
 * local fav_table in fav_db and sent as a comma-separated list. Each load follows one pattern:
 * hide the grid and start the loading animation, run the request on a new thread that stores its
 * reply in a one-slot array, then post a message to a Handler that parses the reply on the UI
 * thread and shows either the grid or an empty-state panel. The activity's listt is the same list
 * object the adapter holds, so row removals and cart updates made in the adapter change what the
 * activity sees. A cart badge in the toolbar reflects the stored global_cart_count preference.
 */
package com.lorvavia.activity;

import android.app.Dialog;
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

public class NithraBookStore_Wish_list extends AppCompatActivity {
  ProgressBar progressBar;
  SwipeRefreshLayout swipeRefreshLayout;
  TextView cart_count,title,empty_txttt;
  /**
   * Comma-joined book ids for the pre-login request; rebuilt at the start of each
   * first_load_before_login call and read by that call's worker thread.
   */
  StringBuilder builder = new StringBuilder();
  ImageView imgLoading,empty_imgg;
  /**
   * Frame animation of imgLoading, started when a load begins and stopped when its reply is
   * handled or an error panel is shown.
   */
  AnimationDrawable frameAnimation;
  /**
   * Rows as key-to-string maps parsed from the server reply; this exact list is handed to
   * ListAdapter as moviesList, so both sides share one backing list.
   */
  ArrayList<HashMap<String, Object>> listt;
  RecyclerView list;
  ListAdapter ListAdapter_2;
  RelativeLayout empty_lay;
  Toolbar mToolbar;
  LinearLayout cart_lay;
  NithraBookStore_PrefValue sharedPreference;
  /**
   * Local favourites database, opened in onCreate and closed in onDestroy; its fav_table supplies
   * the book ids used when the user is not registered.
   */
  SQLiteDatabase myDb;
  /**
   * Log tag plus the prefixes that label exception, worker-thread and handler log lines.
   */
  String TAG = "dragon_test";
  String logExceptionMsg = "Whish_list Exception : ";
  String logThreadResMsg = "Whish_list Thread Response : ";
  String logHandlerResMsg = "Whish_list Handler Response : ";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nithra_book_store_activity_books_list);
    sharedPreference = new NithraBookStore_PrefValue();
    mToolbar = findViewById(R.id.app_bar);
    cart_count = findViewById(R.id.cart_count);
    cart_lay = findViewById(R.id.cart_lay);
    empty_lay = findViewById(R.id.empty_lay);
    empty_imgg = findViewById(R.id.empty_imgg);
    empty_txttt = findViewById(R.id.empty_txttt);
    title = findViewById(R.id.title);
    // Opens or creates the private fav_db database; later queries expect a fav_table with a bookid
    // column in it.
    myDb = openOrCreateDatabase("fav_db", MODE_PRIVATE, null);
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    mToolbar.setTitle("Whishlist");
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.nithra_book_store_new_back_arrow);
    title.setText("My Wishlist");
    progressBar = findViewById(R.id.progressBar);
    progressBar.setVisibility(View.GONE);
    imgLoading = findViewById(R.id.img_loading);
    frameAnimation = (AnimationDrawable) imgLoading.getDrawable();
    list = findViewById(R.id.list);
    // Two cards per row.
    GridLayoutManager manager = new GridLayoutManager(this, 2);
    list.setLayoutManager(manager);
    listt = new ArrayList<>();
    ListAdapter_2 = new ListAdapter(NithraBookStore_Wish_list.this, listt);
    list.setAdapter(ListAdapter_2);
    swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setColorSchemeResources(R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary, R.color.nithra_book_store_colorPrimary);
    // Pulling to refresh reloads from the source that matches the registration status; for
    // registered users the recycled views are dropped and the adapter notified before the request
    // starts.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        if(sharedPreference.getString(NithraBookStore_Wish_list.this, "books_reg_status").equals("Registration complete")) {
          list.getRecycledViewPool().clear();
          if (list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
          }
          first_load_after_login();
        } else {
          first_load_before_login();
        }
        // The spinner is switched off at once because each load shows its own imgLoading animation
        // and disables the swipe gesture until the reply is handled.
        if(swipeRefreshLayout.isRefreshing()){
          swipeRefreshLayout.setRefreshing(false);
        }
      }
    });
    // The cart icon opens the cart for registered users and sends others to
    // NithraBookStore_Main_num_reg with action my_cart; offline, only a toast is shown.
    cart_lay.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view) {
        if (NithraBookStore_Utils.isNetworkAvailable(NithraBookStore_Wish_list.this)) {
          if(sharedPreference.getString(NithraBookStore_Wish_list.this, "books_reg_status").equals("Registration complete")) {
            Intent intent = new Intent(NithraBookStore_Wish_list.this, NithraBookStore_Cart_list.class);
            startActivity(intent);
          } else {
            Intent intent = new Intent(NithraBookStore_Wish_list.this, NithraBookStore_Main_num_reg.class);
            intent.putExtra("action", "my_cart");
            startActivity(intent);
          }
        } else {
          NithraBookStore_Utils.toast_normal(NithraBookStore_Wish_list.this, NithraBookStore_SupportStrings.noInternet);
        }
      }
    });
    // Initial load; the same registration check decides which request runs.
    if(sharedPreference.getString(NithraBookStore_Wish_list.this, "books_reg_status").equals("Registration complete")) {
      first_load_after_login();
    } else {
      first_load_before_login();
    }
  }

  @Override
  protected void onDestroy() {
    myDb.close();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Finishes directly rather than using the default back handling, so the home arrow (routed
    // here from onOptionsItemSelected) and the back key both just close this screen.
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes the cart badge on every resume, picking up whatever global_cart_count holds at
    // that moment.
    refreshCount();
    // When the shared bookWishListPageRefresh flag is set, the list is reloaded once and the flag
    // cleared, so later resumes skip the reload until it is set again.
    if ( NithraBookStore_Utils.bookWishListPageRefresh) {
      if(sharedPreference.getString(NithraBookStore_Wish_list.this, "books_reg_status").equals("Registration complete")) {
        first_load_after_login();
      } else {
        first_load_before_login();
      }
      NithraBookStore_Utils.bookWishListPageRefresh = false;
    }
  }

  /**
   * Shows the badge only when global_cart_count is non-null, not blank after trimming, and not
   * "0"; for example " 3 " displays 3, while "" or "0" hide it. The preference is read again for
   * each check rather than held in a local.
   */
  public void refreshCount(){
    if(sharedPreference.getString(this, "global_cart_count")!=null){
      if (!sharedPreference.getString(this, "global_cart_count").trim().isEmpty()) {
        if (!sharedPreference.getString(this, "global_cart_count").trim().equals("0")) {
          cart_count.setText("" + sharedPreference.getString(this, "global_cart_count").trim());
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
   * Registered path: asks the server, with action get_wishlist, for the wishlist stored under
   * books_user_id.
   */
  public void first_load_after_login(){
    // Swipe is disabled for the length of the request so a second pull cannot start an overlapping
    // load; each exit path below turns it back on.
    swipeRefreshLayout.setEnabled(false);
    imgLoading.setVisibility(View.VISIBLE);
    frameAnimation.start();
    list.setVisibility(View.GONE);
    // Old rows are cleared and the adapter told before the new reply arrives, so the grid never
    // mixes old and new entries.
    if (listt.size() != 0) {
      listt.clear();
      // getItemViewType gives each position its own view type, so the pool keeps holders per
      // position; clearing it discards them along with the old data.
      list.getRecycledViewPool().clear();
      if (list.getAdapter() != null) {
        list.getAdapter().notifyDataSetChanged();
      }
    }
    empty_lay.setVisibility(View.GONE);
    // A single-slot array lets the worker thread hand its reply to the handler; it starts as an
    // empty string and becomes null only if the service call returns null.
    final String[] result = {""};
    // The Handler is bound to the calling thread's looper, which is the UI thread here;
    // requireNonNull throws if the method runs on a thread without a looper.
    Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
      @Override
      public void handleMessage(Message msg) {
        runOnUiThread(new Runnable() {
          public void run() {
            // A null reply goes straight to the server error panel. If the request threw, the slot
            // still holds the empty string, and parsing that raises JSONException, which also ends
            // in serverNotFound.
            if (result[0] != null) {
              try {
                // A reply containing the serverFailed string, or the text [] anywhere in it, is
                // treated as an empty wishlist instead of being parsed.
                if(!result[0].contains(NithraBookStore_SupportStrings.serverFailed) && !result[0].contains("[]")) {
                  JSONArray array = new JSONArray(result[0]);
                  for (int i = 0; i < array.length(); i++) {
                    // Each object must carry all thirteen keys read below; getString throws
                    // JSONException on a missing one, which stops the loop and shows the server
                    // error panel.
                    JSONObject jsonObject = array.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("bookid", jsonObject.getString("bookid"));
                    map.put("book_amount", jsonObject.getString("book_amount"));
                    map.put("discount_am", jsonObject.getString("discount_am"));
                    map.put("discount_per", jsonObject.getString("discount_per"));
                    map.put("consider_stock", jsonObject.getString("consider_stock"));
                    map.put("qnty_consider", jsonObject.getString("qnty_consider"));
                    map.put("show_only_combo", jsonObject.getString("show_only_combo"));
                    map.put("thumbnail_image", jsonObject.getString("thumbnail_image"));
                    map.put("title", jsonObject.getString("title"));
                    map.put("weight", jsonObject.getString("weight"));
                    map.put("app_url", jsonObject.getString("app_url"));
                    map.put("wishlist", jsonObject.getString("wishlist"));
                    map.put("in_cart", jsonObject.getString("in_cart"));
                    listt.add(map);
                  }
                  // The grid is revealed only when at least one row was parsed.
                  if (listt.size() > 0) {
                    ListAdapter_2.notifyDataSetChanged();
                    list.setVisibility(View.VISIBLE);
                  }
                } else {
                  noItemInWishlist(true);
                }
              } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, logHandlerResMsg+"first_load_after_login"+e);
                serverNotFound(true);
              }
            } else {
              serverNotFound(true);
            }
            // Reached on every parsed outcome, ending the loading state and re-enabling swipe.
            imgLoading.setVisibility(View.GONE);
            frameAnimation.stop();
            swipeRefreshLayout.setEnabled(true);
          }
        });
      }
    };

    Thread thread = new Thread() {
      @Override
      public void run() {
        try {
          NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
          JSONObject object = new JSONObject();
          try {
            object.put("action" , "get_wishlist");
            object.put("user_id" , sharedPreference.getString(NithraBookStore_Wish_list.this, "books_user_id"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // Blocking network call, which is why it runs on this worker thread rather than the UI
          // thread.
          result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, object);
          System.out.println(""+TAG+" "+logThreadResMsg+result[0]);
          Log.i(TAG, logThreadResMsg+"first_load_after_login"+result[0]);
        } catch (Exception e) {
          e.printStackTrace();
          Log.i(TAG, logExceptionMsg+"first_load_after_login"+e.getMessage());
        }
        // Sent after both success and failure, so the UI always leaves the loading state once the
        // thread ends.
        handler.sendEmptyMessage(0);
      }
    };
    // Offline, the thread is never started and the handler never runs, so the network panel and
    // the swipe re-enable are done here instead.
    if (NithraBookStore_Utils.isNetworkAvailable(this)) {
      thread.start();
    } else {
      networkNotFound(true);
      swipeRefreshLayout.setEnabled(true);
    }
  }

  /**
   * Guest path: the wishlist lives only in the local fav_table, so its ids are gathered and the
   * server is asked for the matching book details.
   */
  public void first_load_before_login(){
    swipeRefreshLayout.setEnabled(false);
    imgLoading.setVisibility(View.VISIBLE);
    frameAnimation.start();
    list.setVisibility(View.GONE);
    if (listt.size() != 0) {
      listt.clear();
      list.getRecycledViewPool().clear();
      if (list.getAdapter() != null) {
        list.getAdapter().notifyDataSetChanged();
      }
    }
    empty_lay.setVisibility(View.GONE);
    builder = new StringBuilder();
    // Reads every favourite id; with rows 12 and 40 the builder becomes ",12,40" and, once the
    // leading comma is removed, "12,40".
    Cursor cursor = myDb.rawQuery("select bookid from fav_table", null);
    if(cursor.getCount()!=0){
      for (int i = 0; i < cursor.getCount(); i++) {
        cursor.moveToPosition(i);
        builder.append(",");
        builder.append(cursor.getString(cursor.getColumnIndexOrThrow("bookid")));
      }
      cursor.close();
      // Each id is appended after a comma, so when any row exists the first character is a surplus
      // comma.
      if (builder.toString().length() > 0) {
        builder.deleteCharAt(0);
      }
      final String[] result = {""};
      Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message msg) {
          runOnUiThread(new Runnable() {
            public void run() {
              if (result[0] != null) {
                try {
                  if(!result[0].contains(NithraBookStore_SupportStrings.serverFailed) && !result[0].contains("[]")) {
                    JSONArray array = new JSONArray(result[0]);
                    for (int i = 0; i < array.length(); i++) {
                      JSONObject jsonObject = array.getJSONObject(i);
                      HashMap<String, Object> map = new HashMap<>();
                      map.put("bookid", jsonObject.getString("bookid"));
                      map.put("book_amount", jsonObject.getString("book_amount"));
                      map.put("discount_am", jsonObject.getString("discount_am"));
                      map.put("discount_per", jsonObject.getString("discount_per"));
                      map.put("consider_stock", jsonObject.getString("consider_stock"));
                      map.put("qnty_consider", jsonObject.getString("qnty_consider"));
                      map.put("show_only_combo", jsonObject.getString("show_only_combo"));
                      map.put("thumbnail_image", jsonObject.getString("thumbnail_image"));
                      map.put("title", jsonObject.getString("title"));
                      map.put("weight", jsonObject.getString("weight"));
                      map.put("app_url", jsonObject.getString("app_url"));
                      // Every book here came from local favourites, so wishlist is set to 1 rather
                      // than read from the reply.
                      map.put("wishlist", "1");
                      map.put("in_cart", jsonObject.getString("in_cart"));
                      listt.add(map);
                    }
                    if (listt.size() > 0) {
                      ListAdapter_2.notifyDataSetChanged();
                      list.setVisibility(View.VISIBLE);
                    }
                  } else {
                    noItemInWishlist(true);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  Log.i(TAG, logHandlerResMsg+"first_load_before_login"+e);
                  serverNotFound(true);
                }
              } else {
                serverNotFound(true);
              }
              imgLoading.setVisibility(View.GONE);
              frameAnimation.stop();
              swipeRefreshLayout.setEnabled(true);
            }
          });
        }
      };

      Thread thread = new Thread() {
        @Override
        public void run() {
          try {
            NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
            JSONObject object = new JSONObject();
            try {
              object.put("action" , "get_before_login_wishlist");
              // Sends the comma-joined ids built above under action get_before_login_wishlist.
              object.put("bookidlist" , builder.toString());
            } catch (JSONException e) {
              e.printStackTrace();
            }
            result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, object);
            System.out.println(""+TAG+" "+logThreadResMsg+result[0]);
            Log.i(TAG, logThreadResMsg+"first_load_before_login"+result[0]);
          } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, logExceptionMsg+"first_load_before_login"+e.getMessage());
          }
          handler.sendEmptyMessage(0);
        }
      };
      if (NithraBookStore_Utils.isNetworkAvailable(this)) {
        thread.start();
      } else {
        networkNotFound(true);
        swipeRefreshLayout.setEnabled(true);
      }
    } else {
      cursor.close();
      noItemInWishlist(true);
      imgLoading.setVisibility(View.GONE);
      frameAnimation.stop();
      swipeRefreshLayout.setEnabled(true);
    }
  }

  /**
   * With true it stops the loader and shows empty_lay with the no-connection text and image; with
   * false it shows the grid again and hides the panel.
   */
  public void networkNotFound(boolean showError){
    if(showError) {
      imgLoading.setVisibility(View.GONE);
      frameAnimation.stop();
      empty_lay.setVisibility(View.VISIBLE);
      empty_txttt.setText(NithraBookStore_SupportStrings.noInternetCon);
      empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_network_not_found);
    } else {
      list.setVisibility(View.VISIBLE);
      empty_lay.setVisibility(View.GONE);
    }
  }

  /**
   * Used when the response is null or unreadable. It shows the server-not-responding state in
   * place of the loader.
   */
  public void serverNotFound(boolean showError){
    if(showError) {
      imgLoading.setVisibility(View.GONE);
      frameAnimation.stop();
      empty_lay.setVisibility(View.VISIBLE);
      empty_txttt.setText(NithraBookStore_SupportStrings.serverNotRes);
      empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_server_not_respond);
    } else {
      list.setVisibility(View.VISIBLE);
      empty_lay.setVisibility(View.GONE);
    }
  }

  /**
   * Unlike the other two panel methods, true also hides the grid, which matters when the last row
   * is removed while the grid is on screen.
   */
  public void noItemInWishlist(boolean showError){
    if(showError) {
      list.setVisibility(View.GONE);
      imgLoading.setVisibility(View.GONE);
      frameAnimation.stop();
      empty_lay.setVisibility(View.VISIBLE);
      empty_txttt.setText(NithraBookStore_SupportStrings.noItemInWish);
      empty_imgg.setImageResource(R.drawable.nithra_book_store_issue_no_wishlist);
    } else {
      list.setVisibility(View.VISIBLE);
      empty_lay.setVisibility(View.GONE);
    }
  }

  /**
   * Binds wishlist rows to cards and handles each card's remove, cart and tap actions; moviesList
   * is the activity's listt, so changes made here are visible there.
   */
  public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {
    Context context;
    private ArrayList<HashMap<String, Object>> moviesList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
      ImageView remove_but,main_imgg;
      TextView title_txt,discount_am,book_amount,per_txt,add_to_cart;
      LinearLayout per_lay;
      CardView back_card;

      /**
       * Looks up every child view once per holder, so binding only sets values.
       */
      public MyViewHolder(View view) {
        super(view);
        remove_but = itemView.findViewById(R.id.remove_but);
        main_imgg = itemView.findViewById(R.id.main_imgg);
        title_txt = itemView.findViewById(R.id.title_txt);
        discount_am = itemView.findViewById(R.id.discount_am);
        book_amount = itemView.findViewById(R.id.book_amount);
        per_lay = itemView.findViewById(R.id.per_lay);
        per_txt = itemView.findViewById(R.id.per_txt);
        add_to_cart = itemView.findViewById(R.id.add_to_cart);
        back_card = itemView.findViewById(R.id.back_card);
      }
    }

    /**
     * Keeps the given list by reference rather than copying it.
     */
    public ListAdapter(Context context, ArrayList<HashMap<String, Object>> moviesList) {
      this.moviesList = moviesList;
      this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView;
      itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.nithra_book_store_whish_list_item_2, parent, false);
      return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
      // Prices are shown with a rupee sign as received; for example book_amount 250 and
      // discount_am 200 show ₹250 struck through beside ₹200.
      holder.title_txt.setText(""+moviesList.get(position).get("title").toString());
      holder.discount_am.setText("₹" + moviesList.get(position).get("discount_am").toString() + "");
      holder.book_amount.setText("₹" + moviesList.get(position).get("book_amount").toString() + "");
      // discount_per must be a whole-number string, since Integer.parseInt throws
      // NumberFormatException otherwise; a value of 20 shows a 20% OFF badge and 0 hides it.
      if (Integer.parseInt("" + moviesList.get(position).get("discount_per").toString()) != 0) {
        holder.per_lay.setVisibility(View.VISIBLE);
        holder.per_txt.setVisibility(View.VISIBLE);
        holder.per_txt.setText(moviesList.get(position).get("discount_per").toString() + "% OFF");
      } else {
        holder.per_lay.setVisibility(View.GONE);
        holder.per_txt.setVisibility(View.GONE);
      }
      // The original price is shown only when it exceeds the discounted one; equal values such as
      // 200 and 200 hide it and leave a single price.
      if (Integer.parseInt(""+moviesList.get(position).get("book_amount").toString()) >
          Integer.parseInt(""+moviesList.get(position).get("discount_am").toString())) {
        holder.book_amount.setVisibility(View.VISIBLE);
      } else {
        holder.book_amount.setVisibility(View.GONE);
      }
      // The strike-through flag is OR-ed in on every bind; setting it again on a reused view has
      // no further effect.
      holder.book_amount.setPaintFlags(holder.book_amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      // Builds a fresh loading animation on each bind and uses it as both Glide's placeholder and
      // its error image.
      ImageView img = new ImageView(context);
      img.setImageResource(R.drawable.nithra_book_store_loading_slider);
      AnimationDrawable drawable = (AnimationDrawable) img.getDrawable();
      drawable.start();
      Glide.with(context).load(""+moviesList.get(position).get("thumbnail_image").toString()).placeholder(drawable).error(drawable).into(holder.main_imgg);
      // The listener captures this bind's position; removals call notifyDataSetChanged, which
      // rebinds every row and so replaces these listeners with ones holding current positions.
      holder.remove_but.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (NithraBookStore_Utils.isNetworkAvailable(context)) {
            // Asks for confirmation in a dialog that touching outside cannot close; the network is
            // checked again when Yes is pressed.
            final Dialog confirm_dia = new Dialog(NithraBookStore_Wish_list.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
            confirm_dia.setContentView(R.layout.nithra_book_store_alert_dia_lay);
            confirm_dia.setCanceledOnTouchOutside(false);
            final TextView dialogText = confirm_dia.findViewById(R.id.dialog_txt);
            final CardView yesButton = confirm_dia.findViewById(R.id.logout_yes_btn);
            final CardView noButton = confirm_dia.findViewById(R.id.logout_no_btn);
            dialogText.setText("Are you sure want to remove the book from the wishlist?");
            yesButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                  // Registered users remove the book through the server; guests delete it from
                  // fav_table and from the list locally.
                  if (sharedPreference.getString(NithraBookStore_Wish_list.this, "books_reg_status").equals("Registration complete")) {
                    removeWish("wishlist", "" + sharedPreference.getString(context, "books_user_id"), ""+moviesList.get(position).get("bookid").toString(), position);
                  } else {
                    Cursor cursor = myDb.rawQuery("select * from fav_table where bookid = ?", new String[]{moviesList.get(position).get("bookid").toString()});
                    cursor.moveToFirst();
                    cursor.getCount();
                    // The row leaves the list only if it was found in fav_table; the empty panel
                    // then appears once no rows remain.
                    if (cursor.getCount() != 0) {
                      myDb.execSQL("Delete from fav_table where bookid=?", new Object[]{moviesList.get(position).get("bookid").toString()});
                      moviesList.remove(position);
                      notifyDataSetChanged();
                    }
                    cursor.close();
                    if (moviesList.size() == 0) {
                      noItemInWishlist(true);
                    }
                    NithraBookStore_Utils.homePageRefresh = true;
                  }
                } else {
                  NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                }
                confirm_dia.dismiss();
              }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                confirm_dia.dismiss();
              }
            });

            confirm_dia.show();
          } else {
            NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
          }
        }
      });

      // An in_cart value of "0" means the book is not yet in the cart; any other value switches
      // the button to GO TO CART.
      if(moviesList.get(position).get("in_cart").toString().equals("0")){
        holder.add_to_cart.setText("ADD TO CART");
      } else {
        holder.add_to_cart.setText("GO TO CART");
      }
      // Registered users either add the book through the server or, if it is already in the cart,
      // open the cart; guests go to NithraBookStore_Main_num_reg with action add_to_cart and the
      // book id.
      holder.add_to_cart.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (NithraBookStore_Utils.isNetworkAvailable(context)) {
            if (sharedPreference.getString(context, "books_reg_status").equals("Registration complete")) {
              if(moviesList.get(position).get("in_cart").toString().equals("0")) {
                addToCart("add_to_cart", "" + sharedPreference.getString(context, "books_user_id"), "" + moviesList.get(position).get("bookid").toString(), holder, position);
              } else {
                Intent intent = new Intent(context, NithraBookStore_Cart_list.class);
                context.startActivity(intent);
              }
            } else {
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
      // Tapping the card passes the book's app_url to NithraBookStore_Utils.share_funbooks.
      holder.back_card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (NithraBookStore_Utils.isNetworkAvailable(context)) {
            NithraBookStore_Utils.share_funbooks(context, ""+moviesList.get(position).get("app_url").toString());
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
     * Adds one book to the server cart behind a progress dialog, using the same
     * thread-then-handler pattern as the list loads; it does not check the network itself and
     * relies on the caller's check.
     */
    public void addToCart(final String action,final String user_id,final String book_id, final MyViewHolder holder, final int position) {
      NithraBookStore_Utils.mProgress(NithraBookStore_Wish_list.this, "Adding...", false).show();
      final String[] result = {""};
      Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message msg) {
          runOnUiThread(new Runnable() {
            public void run() {
              if (result[0] != null) {
                try {
                  // Success is detected by the text success anywhere in the reply; the first array
                  // element's cart_count then becomes the stored badge value.
                  if(result[0].contains("success")) {
                    JSONArray array = new JSONArray(result[0]);
                    JSONObject jsonObject = array.getJSONObject(0);
                    sharedPreference.putString(NithraBookStore_Wish_list.this, "global_cart_count", ""+jsonObject.getString("cart_count"));
                    refreshCount();
                    // Marks the row as in the cart, so rebinding shows GO TO CART and the next tap
                    // opens the cart instead of adding again.
                    moviesList.get(position).put("in_cart", "1");
                    notifyDataSetChanged();
                    holder.add_to_cart.setText("GO TO CART");
                    NithraBookStore_Utils.homePageRefresh = true;
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Wish_list.this, NithraBookStore_SupportStrings.addToCart);
                  } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Wish_list.this, NithraBookStore_SupportStrings.serverNotRes);
                  }
                } catch (JSONException e) {
                  // A parse failure only writes a log line with no toast, but the progress dialog
                  // is still dismissed below.
                  e.printStackTrace();
                  Log.i(TAG, logHandlerResMsg+"=== addToCart ==="+e);
                }
              } else {
                NithraBookStore_Utils.toast_normal(NithraBookStore_Wish_list.this, NithraBookStore_SupportStrings.serverNotRes);
              }
              // Dismissed on every path, so the dialog shown at the start never stays up.
              NithraBookStore_Utils.mProgress.dismiss();
            }
          });
        }
      };

      Thread thread = new Thread() {
        @Override
        public void run() {
          try {
            NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
            JSONObject object = new JSONObject();
            try {
              object.put("action", "" + action);
              object.put("user_id", "" + user_id);
              object.put("bookid", "" + book_id);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, object);
            System.out.println("" + TAG + " " + logThreadResMsg + result[0]);
            Log.i(TAG, logThreadResMsg+"=== addToCart ==="+result[0]);
          } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, logExceptionMsg+"=== Thread addToCart ==="+e.getMessage());
          }
          handler.sendEmptyMessage(0);
        }
      };

      thread.start();
    }

    /**
     * Removes one book from the server wishlist and, when the reply carries a status, drops the
     * row at the captured position.
     */
    public void removeWish(final String action, final String user_id, final String book_id, final int position) {
      NithraBookStore_Utils.mProgress(NithraBookStore_Wish_list.this, "Removing...", false).show();
      final String[] result = {""};
      Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message msg) {
          runOnUiThread(new Runnable() {
            public void run() {
              if (result[0] != null) {
                try {
                  // Any reply containing status removes the row; the toast appears only for the
                  // status values exist or new.
                  if(result[0].contains("status")) {
                    JSONArray array = new JSONArray(result[0]);
                    JSONObject jsonObject = array.getJSONObject(0);
                    if (jsonObject.getString("status").trim().equals("exist") || jsonObject.getString("status").trim().equals("new")) {
                      NithraBookStore_Utils.toast_normal(NithraBookStore_Wish_list.this, NithraBookStore_SupportStrings.removeFromWish);
                    }
                    moviesList.remove(position);
                    notifyDataSetChanged();
                    if (moviesList.size() == 0) {
                      noItemInWishlist(true);
                    }
                    NithraBookStore_Utils.homePageRefresh = true;
                  } else {
                    NithraBookStore_Utils.toast_normal(NithraBookStore_Wish_list.this, NithraBookStore_SupportStrings.serverNotRes);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  Log.i(TAG, logHandlerResMsg+"=== removeWish ==="+e);
                }
              } else {
                NithraBookStore_Utils.toast_normal(NithraBookStore_Wish_list.this, NithraBookStore_SupportStrings.serverNotRes);
              }
              NithraBookStore_Utils.mProgress.dismiss();
            }
          });
        }
      };

      Thread thread = new Thread() {
        @Override
        public void run() {
          try {
            NithraBookStore_HttpHandlerClass nbshhc = new NithraBookStore_HttpHandlerClass();
            JSONObject object = new JSONObject();
            try {
              object.put("action", "" + action);
              object.put("user_id", "" + user_id);
              object.put("bookid", "" + book_id);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            result[0] = nbshhc.makeServiceCall(NithraBookStore_Utils.data, object);
            System.out.println("" + TAG + " " + logThreadResMsg + result[0]);
            Log.i(TAG, logThreadResMsg+"=== removeWish ==="+result[0]);
          } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, logExceptionMsg+"=== removeWish ==="+e.getMessage());
          }
          handler.sendEmptyMessage(0);
        }
      };

      thread.start();
    }

    /**
     * Returns the position itself, so every row has a distinct view type and RecyclerView reuses a
     * holder only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
      switch (position) {
        default:
          return position;
      }
    }
  }
}
