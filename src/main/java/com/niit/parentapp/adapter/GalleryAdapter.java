/*
 * Lists gallery albums vertically; each row shows a description header over a horizontal strip of
 * that album's photos, built by GalleryImageAdapter. Tapping a photo in a strip calls back here
 * with that photo's index. openDialog then shows the album's photos in a ViewPager dialog that
 * starts at that index, with previous, next and close buttons. The viewPager field holds the pager
 * of the most recently opened dialog, and getItem reads it to step between pages.
 */
package com.niit.parentapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.niit.parentapp.R;
import com.niit.parentapp.utils.OnItemClickListener;
import com.niit.parentapp.utils.ShowDialog;
import com.niit.parentapp.webApi.ImageModel;
import com.niit.parentapp.webApi.PhotoList;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private final List<ImageModel> list;
    private final Context context;
    private Dialog dialog;
    private ViewPager viewPager;

    public GalleryAdapter(Context context, List<ImageModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // binds each row
        ImageModel imageModel = list.get(position);
        holder.tvHeader.setText(imageModel.description);

        // A new inner adapter and layout manager are created on every bind, so the strip always
        // reflects the row's current photoList.
        GalleryImageAdapter galleryImageAdapter = new GalleryImageAdapter(context, imageModel.photoList,
                new OnItemClickListener() {
                    @Override
                    public void itemClickListener(int pos) {
                        // The album is looked up by the holder's position at tap time, and pos is
                        // the tapped photo's index within that album.
                        openDialog(list.get(holder.getAdapterPosition()).photoList, pos);
                    }
                });
        holder.rvImage.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.rvImage.setAdapter(galleryImageAdapter);

    }

    private void openDialog(List<PhotoList> arrayList, int position) {
        final Dialog dialog = ShowDialog.getDialog(context, R.layout.show_picture_gallery, position);
        viewPager = dialog.findViewById(R.id.vp_picture_gallery);
        ImageView ivPreviousPicture = dialog.findViewById(R.id.iv_privious_picture);
        ImageView ivNextPicture = dialog.findViewById(R.id.iv_next_picture);
        ImageView ivCancel = dialog.findViewById(R.id.iv_cancle);
        PicturePriviewAdapter picturePriviewAdapter = new PicturePriviewAdapter(context, arrayList);
        viewPager.setAdapter(picturePriviewAdapter);
        // Opens on the tapped photo instead of the first one.
        viewPager.setCurrentItem(position);

        ivPreviousPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one page back with a smooth scroll; the next button uses getItem(+1) to
                // step one page forward.
                viewPager.setCurrentItem(getItem(-1), true);

            }
        });
        ivNextPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(getItem(+1), true);

            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Current pager page plus an offset; for example, page 2 with -1 gives 1.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a row holder only for the
        // same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvHeader;
        private final RecyclerView rvImage;

        public ViewHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tvHeader);
            rvImage = itemView.findViewById(R.id.rvImage);
        }
    }
}
