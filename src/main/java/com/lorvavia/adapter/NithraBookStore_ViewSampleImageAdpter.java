/*
 * Pages through an array of sample image addresses in a ViewPager, one zoomable
 * NithraBookStore_TouchImageView per entry. Each page is inflated in instantiateItem, filled by
 * Glide with caching off and an animated loading drawable as placeholder and error image, and
 * removed again in destroyItem. The page view is returned as the key object, which is why
 * isViewFromObject compares it directly with the view.
 */
package com.lorvavia.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvavia.R;
import com.lorvavia.custom_views.NithraBookStore_TouchImageView;

public class NithraBookStore_ViewSampleImageAdpter extends PagerAdapter {

 String[] sample_images;
    Context context;

    public NithraBookStore_ViewSampleImageAdpter(Context context,String[] sample_images){
        this.sample_images = sample_images;
        this.context=context;
    }

    @Override
    public int getCount() {
        // A null array throws here; an empty array gives a pager with no pages.
        return sample_images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View imageLayout = inflater.inflate(R.layout.nithra_book_store_view_sample_image_adpter_lay, container, false);
        NithraBookStore_TouchImageView photoView =imageLayout.findViewById(R.id.image);
        ImageView loading_img=new ImageView(context);
        loading_img.setImageResource(R.drawable.nithra_book_store_loading_slider);
        // The new ImageView only serves to load the loading drawable, and the cast requires that
        // resource to be an animation list.
        AnimationDrawable frameAnimation =
                (AnimationDrawable) loading_img.getDrawable();
        frameAnimation.start();
                Glide.with(context)
                .load(sample_images[position])
                .placeholder(frameAnimation)
                        .error(frameAnimation).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoView);
        container.addView(imageLayout, 0);
        return imageLayout;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
