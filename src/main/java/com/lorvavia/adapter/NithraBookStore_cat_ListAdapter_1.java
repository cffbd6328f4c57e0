/*
 * Lists book categories as cards holding an icon and a button, showing each map's "cname" as the
 * button text. The icon, the button and the card each get the same click handler. With a network
 * connection it saves "cname" under "books_title" and opens "app_url" through
 * NithraBookStore_Utils.share_funbooks; without one it shows the no-internet toast. No "color" key
 * is read, so the card keeps whatever colour the layout gives it.
 */
package com.lorvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NithraBookStore_cat_ListAdapter_1 extends RecyclerView.Adapter<NithraBookStore_cat_ListAdapter_1.MyViewHolder> {
    private ArrayList<HashMap<String,Object>> moviesList;
    Context context;
    String cat_type_id;

    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();

    public NithraBookStore_cat_ListAdapter_1(Context context, String cat_type_id, ArrayList<HashMap<String,Object>> moviesList) {
        this.moviesList= moviesList;
        this.context = context;
        this.cat_type_id=cat_type_id;


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initialisers run after super(itemView), so itemView is already set when these
         * lookups run.
         */
        Button cat_but= itemView.findViewById(R.id.cat_but);
        ImageView iconn = itemView.findViewById(R.id.iconn);
        CardView cat_cardd = itemView.findViewById(R.id.cat_cardd);

        public MyViewHolder(final View itemView) {

            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With one view type per position, a holder is only reused for the row at the same index.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nithra_book_store_cate_list_item1, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // A missing "cname" key throws NullPointerException during binding, before any listener is
        // attached.
        holder.cat_but.setText(""+moviesList.get(position).get("cname").toString());

        // The icon, button and card handlers do the same thing, so tapping any of the three views
        // leads to the same result.
        holder.iconn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked at tap time, so each tap is decided by the network
                // state at that moment rather than when the row was bound.
                if (NithraBookStore_Utils.isNetworkAvailable(context)){
                    sharedPreference.putString(context,"books_title",""+moviesList.get(position).get("cname").toString());
                    NithraBookStore_Utils.share_funbooks(context,""+moviesList.get(position).get("app_url").toString());
                }else{
                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                }



            }
        });

        holder.cat_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(context)){
                    sharedPreference.putString(context,"books_title",""+moviesList.get(position).get("cname").toString());
                    NithraBookStore_Utils.share_funbooks(context,""+moviesList.get(position).get("app_url").toString());
                }else{
                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                }



            }
        });


        // Covers taps on the card itself, with the same name, link and offline handling as the
        // icon and button.
        holder.cat_cardd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(context)){
                    sharedPreference.putString(context,"books_title",""+moviesList.get(position).get("cname").toString());
                    NithraBookStore_Utils.share_funbooks(context,""+moviesList.get(position).get("app_url").toString());
                }else{
                    NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                }



            }
        });
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
