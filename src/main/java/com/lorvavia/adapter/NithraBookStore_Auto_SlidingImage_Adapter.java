/*
 * Feeds an auto-scrolling image slider from a list of maps, one page per map. Binding a page loads
 * its "image_url" with Glide into the holder's image view, using a running animated drawable as
 * both the placeholder and the error image. Tapping a page when the network is available stores
 * its "title" under "books_title" in preferences and passes its "app_url" to share_funbooks;
 * offline it only shows a toast. The constructor casts the context to Activity, so callers must
 * pass an Activity.
 */
package com.lorvavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvavia.R;
import com.lorvavia.custom_views.autoimageslider.SliderViewAdapter;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_SupportStrings;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NithraBookStore_Auto_SlidingImage_Adapter extends
        SliderViewAdapter<NithraBookStore_Auto_SlidingImage_Adapter.SliderAdapterVH> {

    Context mContext;

    Activity activity;

    ArrayList<HashMap<String, Object>> slider;

    public NithraBookStore_Auto_SlidingImage_Adapter(Context context, ArrayList<HashMap<String, Object>> slider) {
        this.mContext = context;
        this.slider = slider;
        // This cast throws ClassCastException for a non-Activity context; the Activity is used
        // only to reach the application context for Glide.
        activity = (Activity) mContext;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {


        // Inflating with a null parent means the root's layout attributes are not resolved against
        // the slider container.
        return new SliderAdapterVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.nithra_book_store_slidingimages_layout_2, null));
    }

    @Override
    public void onBindViewHolder(final SliderAdapterVH viewHolder, final int position) {


        // This ImageView is never shown; it only exists to turn the animation-list resource into
        // an AnimationDrawable, and the cast below fails if that resource is not one.
        ImageView image = new ImageView(mContext);
        image.setImageResource(R.drawable.nithra_book_store_loading_slider);
        AnimationDrawable sliderloading = (AnimationDrawable) image.getDrawable();
        sliderloading.start();


        // Glide is bound to the application context, and both the disk and memory caches are
        // skipped, so every bind fetches the image again. A missing "image_url" key makes toString
        // throw.
        Glide.with(activity.getApplicationContext()).load("" + slider.get(position).get("image_url").toString()).placeholder(sliderloading)
                .error(sliderloading).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.image);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The network check comes first, so nothing is written to preferences while
                // offline.
                if (NithraBookStore_Utils.isNetworkAvailable(mContext)) {


                    // The title is stored in preferences before share_funbooks is called with the
                    // page's "app_url".
                    new NithraBookStore_PrefValue().putString(mContext, "books_title", "" + slider.get(position).get("title").toString());
                    NithraBookStore_Utils.share_funbooks(mContext, "" + slider.get(position).get("app_url").toString());


                } else {
                    NithraBookStore_Utils.toast_normal(mContext, NithraBookStore_SupportStrings.noInternet);
                }


            }
        });

    }

    @Override
    public int getCount() {
        return slider.size();
    }

    /**
     * Caches the item view and its image view so each bind skips the lookup.
     */
    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView image;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            this.itemView = itemView;
        }
    }
}
