/*
 * Pages through a list of product image file names. Each page is a new ImageView that Glide fills
 * from the backend's "uploads/product/" folder.
 */
package com.talvaza.greylinefitness.item.extra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.talvaza.greylinefitness.other.Backend;

import java.util.List;

/**
 * One page per product image name, each loaded from the
 * backend's product image folder.
 */
public class VPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mImageList;

    public VPagerAdapter(Context mContext, List<String> mImageList) {
        this.mContext = mContext;
        // The list is stored as given, and getCount reads its current size; a caller that changes
        // it must call notifyDataSetChanged.
        this.mImageList = mImageList;
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object returned by instantiateItem is the page view itself, so an identity check
        // is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // For example, the name "a.jpg" loads from the base URL plus "uploads/product/a.jpg".
        // FIT_CENTER shows the whole image without cropping.
        Glide.with(mContext).load(Backend.url() + "uploads/product/" + mImageList.get(position)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This removes the same ImageView that instantiateItem added and returned for this
        // position.
        container.removeView((View) object);
    }
}
