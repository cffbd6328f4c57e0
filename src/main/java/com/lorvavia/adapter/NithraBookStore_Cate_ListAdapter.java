/*
 * Shows a list of categories from maps with "cname", "sub_cat" and "app_url" keys, one row each,
 * with the name on a button and an arrow icon. The icon, the button and the card share one click
 * rule. Offline, each shows a no-internet toast. If "sub_cat" contains the serverSubFailed marker,
 * the category name goes to the "books_title" preference and "app_url" goes to share_funbooks.
 * Otherwise the name and the raw "sub_cat" value go to the "books_title" and "subcat" preferences,
 * and NithraBookStore_Subcat_List is started, so both values are stored before that activity
 * opens.
 */
package com.lorvavia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavia.R;
import com.lorvavia.activity.NithraBookStore_Subcat_List;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NithraBookStore_Cate_ListAdapter extends RecyclerView.Adapter<NithraBookStore_Cate_ListAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied. Every map needs non-null "cname" and "sub_cat", and "app_url"
     * when the marker is present, or toString throws.
     */
    private ArrayList<HashMap<String, Object>> moviesList;
    /**
     * One preferences helper is shared by every click listener in every row.
     */
    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * These initializers run after super(view) has set itemView, so findViewById already has a
         * view to search.
         */
        Button cat_but = itemView.findViewById(R.id.cat_but);
        ImageView iconn = itemView.findViewById(R.id.iconn);
        CardView cat_cardd = itemView.findViewById(R.id.cat_cardd);

        public MyViewHolder(View view) {
            super(view);

        }
    }

    public NithraBookStore_Cate_ListAdapter(Context context, ArrayList<HashMap<String, Object>> moviesList) {
        this.moviesList = moviesList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent for layout params but not attached, since RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nithra_book_store_cate_list_item1, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        holder.cat_but.setText("" + moviesList.get(position).get("cname").toString());

        // This is a substring test, so a value with the marker anywhere in it takes the left-arrow
        // path. Listeners use the same test, so the icon always matches what a tap will do.
        if (moviesList.get(position).get("sub_cat").toString().contains(NithraBookStore_SupportStrings.serverSubFailed)) {
            holder.iconn.setImageResource(R.drawable.nithra_book_store_leftt_arrow_icon);
        } else {
            holder.iconn.setImageResource(R.drawable.nithra_book_store_down_arrow_icon);
        }


        // The listener captures the position from bind time and reads the list at click time.
        holder.iconn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NithraBookStore_Utils.isNetworkAvailable(context)) {

                    if (moviesList.get(position).get("sub_cat").toString().contains(NithraBookStore_SupportStrings.serverSubFailed)) {
                        sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());
                        NithraBookStore_Utils.share_funbooks(context, "" + moviesList.get(position).get("app_url").toString());

                    } else {

                        sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());

                        // "subcat" gets the whole sub_cat value as a string, written just before
                        // the activity starts.
                        sharedPreference.putString(context, "subcat", "" + moviesList.get(position).get("sub_cat").toString());
                        Intent ip = new Intent(context, NithraBookStore_Subcat_List.class);
                        context.startActivity(ip);
                    }

                } else {
                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                }

            }
        });

        // Repeats the icon's click logic exactly; a change to one of the three listeners must be
        // made in all of them.
        holder.cat_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NithraBookStore_Utils.isNetworkAvailable(context)) {

                    if (moviesList.get(position).get("sub_cat").toString().contains(NithraBookStore_SupportStrings.serverSubFailed)) {
                        sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());
                        NithraBookStore_Utils.share_funbooks(context, "" + moviesList.get(position).get("app_url").toString());

                    } else {

                        sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());

                        sharedPreference.putString(context, "subcat", "" + moviesList.get(position).get("sub_cat").toString());
                        Intent ip = new Intent(context, NithraBookStore_Subcat_List.class);
                        context.startActivity(ip);
                    }

                } else {
                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                }

            }
        });

        // The whole card runs the same click logic as the icon and button.
        holder.cat_cardd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NithraBookStore_Utils.isNetworkAvailable(context)) {

                    if (moviesList.get(position).get("sub_cat").toString().contains(NithraBookStore_SupportStrings.serverSubFailed)) {
                        sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());
                        NithraBookStore_Utils.share_funbooks(context, "" + moviesList.get(position).get("app_url").toString());

                    } else {

                        sharedPreference.putString(context, "books_title", "" + moviesList.get(position).get("cname").toString());

                        sharedPreference.putString(context, "subcat", "" + moviesList.get(position).get("sub_cat").toString());
                        Intent ip = new Intent(context, NithraBookStore_Subcat_List.class);
                        context.startActivity(ip);
                    }

                } else {
                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                }

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is only reused for
        // the same position; a list of 5 gives types 0 to 4.
        return position;
    }

    @Override
    public int getItemCount() {
        // A row count of zero leaves the list empty without calling onBindViewHolder.
        return moviesList.size();
    }
}
