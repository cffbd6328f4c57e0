/*
 * Lists book categories as coloured cards with one button each, reading "color", "cname" and
 * "app_url" from every map in moviesList. Tapping a button checks the network first. When online,
 * it stores the category name under "books_title" and passes the "app_url" to
 * NithraBookStore_Utils.share_funbooks. Otherwise it shows the no-internet toast.
 */
package com.lorvavia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NithraBookStore_cat_ListAdapter extends RecyclerView.Adapter<NithraBookStore_cat_ListAdapter.MyViewHolder> {
    private ArrayList<HashMap<String,Object>> moviesList;
    Context context;
    String cat_type_id;

    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();

    public NithraBookStore_cat_ListAdapter( Context context,String cat_type_id,ArrayList<HashMap<String,Object>> moviesList) {
        this.moviesList= moviesList;
        this.context = context;
        this.cat_type_id=cat_type_id;


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * These initialisers run after super(itemView) has set itemView, because Java runs field
         * initialisers after the superclass constructor, so the lookups see the inflated row.
         */
        CardView cat_cardd = itemView.findViewById(R.id.cat_cardd);
        Button cat_but= itemView.findViewById(R.id.cat_but);

        public MyViewHolder(final View itemView) {

            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only hands a recycled holder back
        // to a row at the same position.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nithra_book_store_cate_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Color.parseColor throws IllegalArgumentException for a value it cannot parse, such as an
        // empty string, and a missing "color" key throws NullPointerException.
        holder.cat_cardd.setCardBackgroundColor(Color.parseColor(""+moviesList.get(position).get("color").toString()));
        holder.cat_but.setText(""+moviesList.get(position).get("cname").toString());
        holder.cat_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, so a tap reads whatever map sits at
                // that index of moviesList at tap time.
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
