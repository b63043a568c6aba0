/*
 * Lists circulars as tappable rows showing number, date, count and a Base64 photo on alternating
 * white and grey backgrounds. Tapping a row starts CircularSubjectActivity, passing the item's
 * circularID under the extra key "circularID".
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.activity.CircularSubjectActivity;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.webApi.Circular;

import java.util.List;

public class CircularsAdapter extends RecyclerView.Adapter<CircularsAdapter.ViewHolder> {

    private final Context context;
    /**
     * Created once from the constructor's context and reused for each inflation.
     */
    private final LayoutInflater inflate;
    /**
     * Final and never reassigned, so updates must change this same list and then notify the
     * adapter.
     */
    private final List<Circular> circularList;

    public CircularsAdapter(Context context, List<Circular> circularList) {
        this.context = context;
        this.circularList = circularList;
        inflate = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate.inflate(R.layout.row_circulars, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Even positions are white and odd ones grey, so rows 0, 1 and 2 read white, grey, white.
        if (position % 2 == 0) {
            holder.llCirculars.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.llCirculars.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
        }
        holder.tvCircularNo.setText(circularList.get(position).circularNo);
        holder.tvDate.setText(circularList.get(position).circularDate);
        holder.tvNoOFCir.setText(circularList.get(position).noOfcirculars);
        // Only a null photo falls back to the placeholder; any other string, empty included, is
        // decoded by CommonUtils.base64ToBitmap synchronously during the bind.
        if (circularList.get(position).circularPhoto != null) {
            holder.ivImage.setImageBitmap(CommonUtils.base64ToBitmap(circularList.get(position).circularPhoto));
        } else {
            holder.ivImage.setImageResource(R.mipmap.place_holder);
        }
        // The listener goes on the row's llCirculars layout and replaces any listener left there
        // from the row's previous item.
        holder.llCirculars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from building or starting the Intent is caught and printed, so a
                // failed launch leaves the list screen as it was.
                try {
                    Intent intent = new Intent(context, CircularSubjectActivity.class);
                    intent.putExtra("circularID", circularList.get(position).circularID);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return circularList.size();
    }

    /**
     * Each view is looked up once per inflated row and held in a final field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvCircularNo, tvDate, tvNoOFCir;
        private final ImageView ivImage;
        private final LinearLayout llCirculars;

        public ViewHolder(View row) {
            super(row);
            tvCircularNo = (TextView) row.findViewById(R.id.tv_circularNo);
            tvNoOFCir = (TextView) row.findViewById(R.id.tv_noOFCir);
            tvDate = (TextView) row.findViewById(R.id.tv_date);
            ivImage = (ImageView) row.findViewById(R.id.iv_image);
            llCirculars = (LinearLayout) row.findViewById(R.id.ll_circulars);
        }
    }
}
