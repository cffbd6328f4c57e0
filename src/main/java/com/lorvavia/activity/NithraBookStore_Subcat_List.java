/*
 * Shows a one-column list of subcategories parsed from a JSON array saved in preferences under
 * "subcat", with the saved "books_title" as the heading. onCreate turns each array element into a
 * map and hands the list to the inner adapter. The adapter binds each name to a button and gives
 * the button, arrow icon and card one shared click action. That action checks the network, then
 * either saves the row's name and passes its app_url to a utility, or saves the row's name and
 * nested sub_cat text under the same preference keys and opens another instance of this screen,
 * which reads them in its own onCreate. Preferences are the only channel between these screens, so
 * the keys must be written before the next activity starts.
 */
package com.lorvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NithraBookStore_Subcat_List extends AppCompatActivity{
    RecyclerView list;
    /**
     * Backing rows shared by reference with the adapter; filling this list after setAdapter and
     * then notifying is what makes the rows appear.
     */
    ArrayList<HashMap<String, Object>> cat_view_listt;
    NithraBookStore_Cate_ListAdapter cat_view_listt_adapter;
    NithraBookStore_PrefValue sharedPreference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both title-removal requests come before setContentView, since window features cannot be
        // requested once content is set; one targets the framework window and the other the
        // AppCompat delegate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps a touch outside the window from closing the screen when it is shown as a floating
        // window.
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.nithra_book_store_notes_listbooks);
        sharedPreference = new NithraBookStore_PrefValue();
        TextView tit_txt = findViewById(R.id.tit_txt);
        list = findViewById(R.id.list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        list.setLayoutManager(gridLayoutManager);
        cat_view_listt = new ArrayList<HashMap<String, Object>>();
        cat_view_listt_adapter = new NithraBookStore_Cate_ListAdapter(this, cat_view_listt);
        list.setAdapter(cat_view_listt_adapter);
        // Concatenating with an empty string turns a null result into the text "null" instead of
        // throwing.
        tit_txt.setText("" + sharedPreference.getString(this, "books_title"));
        String s= "" + sharedPreference.getString(this, "subcat");
        try {
            // If the saved text is not a JSON array, or an element lacks one of the keys read
            // below, the JSONException is caught; rows added before the failure stay in the list.
            JSONArray parent_data = new JSONArray(s);
            for (int h = 0; h < parent_data.length(); h++) {
                JSONObject u = parent_data.getJSONObject(h);
                HashMap<String, Object> hashmap = new HashMap<>();
                hashmap.put("id", u.getString("id"));
                hashmap.put("cname", u.getString("cname"));
                hashmap.put("parent", u.getString("parent"));
                hashmap.put("position", u.getString("position"));
                // Every row built here gets the marker constant as its sub_cat rather than a value
                // from the JSON, so the adapter shows the left arrow for each row and clicks take
                // the app_url branch.
                hashmap.put("sub_cat", NithraBookStore_SupportStrings.serverSubFailed);
                hashmap.put("app_url", u.getString("app_url"));
                cat_view_listt.add(hashmap);
            }
            cat_view_listt_adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("EVENT", "response : " + e);
        }
    }

    /**
     * Binds category maps to card rows and routes taps either to the app_url utility or to a
     * nested copy of this activity.
     */
    public class NithraBookStore_Cate_ListAdapter extends RecyclerView.Adapter<NithraBookStore_Cate_ListAdapter.MyViewHolder> {
        private ArrayList<HashMap<String, Object>> moviesList;
        /**
         * The adapter has its own preferences helper, so its writes go through a separate instance
         * from the activity's.
         */
        NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
        Context context;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nithra_book_store_cate_list_item1, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.cat_but.setText("" + moviesList.get(position).get("cname").toString());
            // The marker test uses contains, so any sub_cat text that includes the marker counts
            // as a leaf; any other text is treated as a nested JSON array and gets the down arrow.
            if (moviesList.get(position).get("sub_cat").toString().contains(NithraBookStore_SupportStrings.serverSubFailed)) {
                holder.iconn.setImageResource(R.drawable.nithra_book_store_leftt_arrow_icon);
            } else {
                holder.iconn.setImageResource(R.drawable.nithra_book_store_down_arrow_icon);
            }
            // The icon, button and card get identical listeners so a tap anywhere on the row acts
            // the same; a change to one must be copied to the other two.
            holder.iconn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network nothing is stored or opened; only a toast appears.
                    if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                        if (moviesList.get(position).get("sub_cat").toString().contains(NithraBookStore_SupportStrings.serverSubFailed)) {
                            // The title is saved before the hand-off so whatever screen follows
                            // can read it.
                            sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());
                            NithraBookStore_Utils.share_funbooks(context, "" + moviesList.get(position).get("app_url").toString());
                        } else {
                            sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());
                            // The nested array text becomes the next screen's input; it must be
                            // written before startActivity because the new instance reads it in
                            // onCreate.
                            sharedPreference.putString(context, "subcat", "" + moviesList.get(position).get("sub_cat").toString());
                            Intent intent = new Intent(context, NithraBookStore_Subcat_List.class);
                            context.startActivity(intent);
                        }
                    } else {
                        NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });
            holder.cat_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                        if (moviesList.get(position).get("sub_cat").toString().contains(NithraBookStore_SupportStrings.serverSubFailed)) {
                            sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());
                            NithraBookStore_Utils.share_funbooks(context, "" + moviesList.get(position).get("app_url").toString());
                        } else {
                            sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());
                            sharedPreference.putString(context, "subcat", "" + moviesList.get(position).get("sub_cat").toString());
                            Intent intent = new Intent(context, NithraBookStore_Subcat_List.class);
                            context.startActivity(intent);
                        }
                    } else {
                        NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });
            holder.cat_cardd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NithraBookStore_Utils.isNetworkAvailable(context)) {
                        if (moviesList.get(position).get("sub_cat").toString().contains(NithraBookStore_SupportStrings.serverSubFailed)) {
                            sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());
                            NithraBookStore_Utils.share_funbooks(context, "" + moviesList.get(position).get("app_url").toString());
                        } else {
                            sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());
                            sharedPreference.putString(context, "subcat", "" + moviesList.get(position).get("sub_cat").toString());
                            Intent intent = new Intent(context, NithraBookStore_Subcat_List.class);
                            context.startActivity(intent);
                        }
                    } else {
                        NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });
        }

        /**
         * Returning the position makes every row its own view type, so a holder is never reused
         * for a different position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return moviesList.size();
        }

        /**
         * Keeps the caller's list itself, so rows the activity adds later show once it calls
         * notifyDataSetChanged.
         */
        public NithraBookStore_Cate_ListAdapter(Context ct, ArrayList<HashMap<String, Object>> moviesList) {
            this.moviesList = moviesList;
            this.context = ct;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            Button cat_but;
            ImageView iconn;
            CardView cat_cardd;

            /**
             * Looks up the three row views once per holder; these ids must exist in the item
             * layout, or the fields stay null and binding fails.
             */
            public MyViewHolder(View view) {
                super(view);
                cat_but = itemView.findViewById(R.id.cat_but);
                iconn = itemView.findViewById(R.id.iconn);
                cat_cardd = itemView.findViewById(R.id.cat_cardd);
            }
        }
    }
}
