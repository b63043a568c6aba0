/*
 * Shows an album's photos as thumbnails. Each photo is stored as a Base64 string, decoded to bytes
 * and loaded into its ImageView as a bitmap with Glide. Taps go to the OnItemClickListener with
 * the holder's adapter position at tap time, and GalleryAdapter uses that index to open its
 * preview dialog at that photo.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.niit.parentapp.R;
import com.niit.parentapp.utils.OnItemClickListener;
import com.niit.parentapp.webApi.PhotoList;

import java.util.List;

public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageAdapter.ViewHolder> {
    private Context context;
    private List<PhotoList> listImage;
    private OnItemClickListener listener;

    public GalleryImageAdapter(Context context, List<PhotoList> listImage, OnItemClickListener listener) {
        this.context = context;
        this.listImage = listImage;
        this.listener = listener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_gallery, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final PhotoList photoList = listImage.get(position);

        // The index is read when the thumbnail is tapped, not captured at bind time, so it follows
        // the holder if items shift.
        holder.ivImageGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClickListener(holder.getAdapterPosition());
            }
        });

        // A photo that is null empties the recycled ImageView, so it shows no earlier photo.
        if (listImage.get(position).photo != null) {

            // Decodes the Base64 text with default flags into raw image bytes, which Glide loads
            // asynchronously as a bitmap into the thumbnail.
            byte[] imageAsBytes = Base64.decode(listImage.get(holder.getAdapterPosition()).photo, Base64.DEFAULT);
            Glide.with(context)
                    .load(imageAsBytes)
                    .asBitmap()
                    .into(holder.ivImageGallery);
        } else {
            holder.ivImageGallery.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return listImage.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImageGallery;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImageGallery = itemView.findViewById(R.id.ivImageGallery);

        }
    }
}
