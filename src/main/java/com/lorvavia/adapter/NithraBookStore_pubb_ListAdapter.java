/*
 * Shows publisher logos in a RecyclerView, one image per map in moviesList, loaded from the map's
 * "purl" with Glide and an animated loading drawable as placeholder and error image. Tapping a
 * logo with a network available saves the map's "pname" under "books_title" and passes its
 * "app_url" to NithraBookStore_Utils.share_funbooks. Without a network it shows the no-internet
 * toast. Every row is bound the same way, position 0 included.
 */
package com.lorvavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NithraBookStore_pubb_ListAdapter extends RecyclerView.Adapter<NithraBookStore_pubb_ListAdapter.MyViewHolder> {
    private ArrayList<HashMap<String,Object>> moviesList;
    Context context;
    String pub_type_id;

    NithraBookStore_PrefValue sharedPreference = new NithraBookStore_PrefValue();
    Activity activity;
    public NithraBookStore_pubb_ListAdapter(Context context, String pub_type_id, ArrayList<HashMap<String,Object>> moviesList) {
        this.moviesList= moviesList;
        this.context = context;
        this.pub_type_id=pub_type_id;
        // The cast requires the context passed in to be an Activity, otherwise construction throws
        // ClassCastException.
        activity = (Activity) context;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * This initialiser runs after super(itemView), so itemView is already set for the lookup.
         */
        ImageView imgg_pub = itemView.findViewById(R.id.imgg_pub);


        public MyViewHolder(final View itemView) {

            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means a holder is only reused for the row at the same index.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nithra_book_store_pub_list_item, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // A fresh AnimationDrawable is built and started on every bind, so each row animates its
        // own placeholder.
        ImageView loading_img=new ImageView(context);
        loading_img.setImageResource(R.drawable.nithra_book_store_loading_slider);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) loading_img.getDrawable();
        frameAnimation.start();
        // Glide is tied to the application context rather than the activity, so the request
        // follows the application's lifecycle instead of being cleared when the activity stops.
        Glide.with(activity.getApplicationContext())
                .load(""+moviesList.get(position).get("purl").toString())
                .placeholder(frameAnimation)
                .error(frameAnimation)
                .into(holder.imgg_pub);

        holder.imgg_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NithraBookStore_Utils.isNetworkAvailable(context)){
                    // The other adapters here also write "books_title", so the title stored is the
                    // one from whichever row was tapped last.
                    sharedPreference.putString(context,"books_title",""+moviesList.get(position).get("pname").toString());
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
