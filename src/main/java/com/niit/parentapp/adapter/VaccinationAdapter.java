/*
 * Shows vaccination records in a RecyclerView as expandable rows with alternating background
 * colours. Whether a row is open is stored in its record's isClicked flag, so the list itself is
 * the shared state. Binding reads that flag. A tap on the arrow rewrites the flags through
 * setDefaultList and a toggle, then redraws every row.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.model.VaccinationModel;

import java.util.ArrayList;

public class VaccinationAdapter extends RecyclerView.Adapter<VaccinationAdapter.MyViewholder> {
    private final ArrayList<VaccinationModel> list;
    private final LayoutInflater inflater;
    private final Context context;
    private int count = 0;

    public VaccinationAdapter(Context con, ArrayList<VaccinationModel> list) {
        this.context = con;
        this.list = list;
        inflater = LayoutInflater.from(con);

    }

    @NonNull
    @Override
    public VaccinationAdapter.MyViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_vaccination, parent, false);
        return new VaccinationAdapter.MyViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VaccinationAdapter.MyViewholder holder, final int position) {

        VaccinationModel model = list.get(position);

        // An empty or null text becomes "", so a recycled row never keeps the previous record's
        // text.
        holder.tvIllStatus.setText(TextUtils.isEmpty(model.vaccinationHeading) ? "" : model.vaccinationHeading);
        holder.tvRemark.setText(TextUtils.isEmpty(model.vaccinationDetails) ? "" : model.vaccinationDetails);
        holder.tvIllDetails.setText(TextUtils.isEmpty(model.vaccinationDate) ? "" : model.vaccinationDate);
        holder.tvDate.setText(!TextUtils.isEmpty(model.vaccinationDate) ? model.vaccinationDate : "");

        // Even positions get white and odd ones lite_gray; for example, rows 0, 2 and 4 are white
        // and rows 1 and 3 are grey.
        if (position % 2 == 0) {
            holder.llRowIllness.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.llRowIllness.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
        }
        // Both branches set the icon and the visibility, because a recycled holder may still show
        // the other state.
        if (!list.get(position).isClicked) {
            holder.ivDetails.setImageResource(R.mipmap.down2);
            holder.ll_details.setVisibility(View.GONE);
        } else {
            holder.ivDetails.setImageResource(R.mipmap.up);
            holder.ll_details.setVisibility(View.VISIBLE);
        }

        holder.ivDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset must run before the toggle, because it reads the tapped row's old
                // flag. Only when that row is closed does it clear every flag. So opening a row
                // closes any other open row, while tapping an open row closes just that one.
                setDefaultList(position);
                list.get(position).isClicked = !(list.get(position).isClicked);
                // The whole list is redrawn because the reset may have changed the flags of rows
                // other than the tapped one.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Viewholders
    public class MyViewholder extends RecyclerView.ViewHolder {

        private final TextView tvIllStatus, tvDate, tvIllDetails, tvRemark;
        private final ImageView ivDetails, ivImage;
        private final LinearLayout llRowIllness, ll_details;

        public MyViewholder(View view) {
            super(view);

            tvIllStatus = view.findViewById(R.id.tvIllStatus);
            tvDate = view.findViewById(R.id.tvDate);
            ivImage = view.findViewById(R.id.ivImage);
            ivDetails = view.findViewById(R.id.ivDetails);
            tvIllDetails = view.findViewById(R.id.tvIllDetails);
            tvRemark = view.findViewById(R.id.tvRemark);
            ll_details = view.findViewById(R.id.ll_details);
            llRowIllness = view.findViewById(R.id.ll_rowIllness);
        }
    }

    private void setDefaultList(int position) {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(position).isClicked) {
                list.get(i).isClicked = false;
            }
        }
    }

}
