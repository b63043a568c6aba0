/*
 * Pages a list of photo records in a ViewPager, one inflated cover layout per page. Each page
 * decodes its record's Base64 photo into bytes and hands them to Glide to draw as a bitmap. Pages
 * are added to the container when created and removed when destroyed, and the inflated view itself
 * serves as the page key.
 */
package com.niit.parentapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.niit.parentapp.R;
import com.niit.parentapp.utils.ZoomImageView;
import com.niit.parentapp.webApi.PhotoList;

import java.util.Collections;
import java.util.List;

public class PicturePriviewAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Replaced by the constructor's list, so the adapter reads whatever list the caller passes and
     * does not copy it.
     */
    private List<PhotoList> list = Collections.emptyList();
    private ZoomImageView ivPic;
    private ImageView ivClosePic;
    private Dialog dialog;

    public PicturePriviewAdapter(Context mContext, List<PhotoList> photoList) {
        this.mContext = mContext;
        this.list = photoList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PhotoList item = list.get(position);
        View itemView;
        final ImageView ivCover;
        itemView = mLayoutInflater.inflate(R.layout.items_cover_camping, container, false);
        ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);

        // The photo arrives as a Base64-encoded image
        if(list.get(position).photo!=null){
            byte[] decodedString = Base64.decode(list.get(position).photo, Base64.DEFAULT);
            Glide.with(mContext).load(decodedString).asBitmap().into(ivCover);
        }
        container.addView(itemView);
        return itemView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts the key to FrameLayout, so the root of items_cover_camping must be a FrameLayout
        // or this throws ClassCastException.
        container.removeView((FrameLayout) object);
    }

}
