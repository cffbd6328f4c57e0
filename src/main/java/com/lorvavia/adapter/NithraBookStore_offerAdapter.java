/*
 * Shows offer thumbnails in a RecyclerView, one card per map in moviesList. Each card loads
 * "thumbnail_image" with Glide and, on tap with a network available, opens "app_url" through
 * NithraBookStore_Utils.share_funbooks. The entry at position 0 is never drawn: its card is made
 * invisible and gets no image or listener, yet it still takes up its slot in the list.
 */
package com.lorvavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvavia.R;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NithraBookStore_offerAdapter extends RecyclerView.Adapter<NithraBookStore_offerAdapter.MyViewHolder> {
    private ArrayList<HashMap<String,Object>> moviesList;
    Context context;
    Activity activity;
    public NithraBookStore_offerAdapter( Context context,ArrayList<HashMap<String,Object>> moviesList) {
        this.moviesList= moviesList;
        this.context = context;
        // The cast requires the context passed in to be an Activity, otherwise construction throws
        // ClassCastException; Glide later gets the application context from it.
        activity = (Activity) context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView back_card = itemView.findViewById(R.id.back_card);
        ImageView main_imgg= itemView.findViewById(R.id.main_imgg);

        public MyViewHolder(final View itemView) {

            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With one view type per position, the holder hidden for position 0 is never rebound to
        // another row, so the other branch never needs to set visibility back to VISIBLE.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nithra_book_store_offer_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        // Position 0 is skipped: with four maps, only positions 1 to 3 show thumbnails, while
        // getItemCount still reports 4.
        if (position>0){
            ImageView loading_img=new ImageView(context);
            loading_img.setImageResource(R.drawable.nithra_book_store_loading_slider);
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) loading_img.getDrawable();
            frameAnimation.start();
            // This load keeps Glide's default caching, unlike the pager adapters that turn it off.
            Glide.with(activity.getApplicationContext())
                    .load(""+moviesList.get(position).get("thumbnail_image").toString())
                    .placeholder(frameAnimation)
                    .error(frameAnimation)
                    .into(holder.main_imgg);

            holder.back_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (NithraBookStore_Utils.isNetworkAvailable(context)){
                        NithraBookStore_Utils.share_funbooks(context,""+moviesList.get(position).get("app_url").toString());
                    }else{
                        NithraBookStore_Utils.toast_normal(context, NithraBookStore_SupportStrings.noInternet);
                    }
                }
            });
        }else
            holder.back_card.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
