/*
 * Feeds a ViewPager with one image page per map in the slider list, loading each map's "image_url"
 * through Glide with an animated loading drawable as placeholder and error image. Tapping a page
 * stores that map's "title" under the preference key "books_title" and then hands its "app_url" to
 * NithraBookStore_Utils.share_funbooks. Pages are inflated in instantiateItem and removed in
 * destroyItem. The page view itself is returned as the key object, so isViewFromObject just
 * compares the two. No pager state is saved or restored.
 */
package com.lorvavia.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;
import com.lorvavia.supports.NithraBookStore_Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NithraBookStore_SlidingImage_Adapter extends PagerAdapter {
/**
 * Holds only the image of the page inflated most recently; each page's click listener is attached
 * while this field still points at that page's own image, before the next page replaces it.
 */
ImageView imageView;
    private ArrayList<HashMap<String,Object>> slider;
    private LayoutInflater inflater;
    private Context context;


    public NithraBookStore_SlidingImage_Adapter(Context context, ArrayList<HashMap<String,Object>> slider) {
        this.context = context;
        this.slider=slider;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return slider.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.nithra_book_store_slidingimages_layout, view, false);
        imageView = imageLayout
                .findViewById(R.id.image);

        ImageView loading_img=new ImageView(context);
        loading_img.setImageResource(R.drawable.nithra_book_store_loading_slider);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) loading_img.getDrawable();
        // The frame animation is started before it goes to Glide so the placeholder moves while
        // the image loads; the same running drawable stays on screen when the load fails.
        frameAnimation.start();
        // Disk and memory caching are both off, so every page creation fetches the image again. A
        // missing "image_url" key throws NullPointerException at toString.
        Glide.with(context)
                .load(""+slider.get(position).get("image_url").toString())
                .placeholder(frameAnimation)
                .error(frameAnimation).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NithraBookStore_PrefValue().putString(context,"books_title",""+slider.get(position).get("title").toString());
                NithraBookStore_Utils.share_funbooks(context,""+slider.get(position).get("app_url").toString());

            }
        });

        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means ViewPager keeps no adapter state across recreation, which matches
        // the empty restoreState above.
        return null;
    }

}
