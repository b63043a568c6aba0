/*
 * Lists infirmary records as rows whose extra details can be expanded. Each row's expanded state
 * lives in its model's isClicked flag, so it survives view recycling. Tapping a row's arrow
 * collapses any other open row, toggles that row, then rebinds the whole list, so at most one row
 * stays open after a tap. Rows alternate white and light gray by position.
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
import com.niit.parentapp.model.InfirmaryModel;

import java.util.ArrayList;

public class InfirmaryAdapter extends RecyclerView.Adapter<InfirmaryAdapter.MyViewHolder> {

    private final Context context;
    private final ArrayList<InfirmaryModel> list;
    private final LayoutInflater inflater;
    private int count = 0;


    public InfirmaryAdapter(Context context, ArrayList<InfirmaryModel> list) {
        this.context = context;
        this.list = list;
        // Created once from the adapter's context and reused for every row inflation.
        inflater = LayoutInflater.from(context);

    }


    @NonNull
    @Override
    public InfirmaryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_infirmary, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InfirmaryAdapter.MyViewHolder holder, final int position) {

        InfirmaryModel bean = list.get(position);

        // TextUtils.isEmpty is true for null as well as empty, so missing fields show as blank
        // text.
        holder.tvIllStatus.setText(TextUtils.isEmpty(bean.illnessHeading) ? "" : bean.illnessHeading);
        holder.tvIllDetails.setText(TextUtils.isEmpty(bean.illnessDetails) ? "" : bean.illnessDetails);
        holder.tvRemark.setText(TextUtils.isEmpty(bean.remarks) ? "" : bean.remarks);
        holder.tvDoctor.setText(TextUtils.isEmpty(bean.medicine) ? "" : bean.medicine);
        holder.tvDateinfir.setText(TextUtils.isEmpty(bean.amountofDose) ? "" : bean.amountofDose);
        holder.tvDate.setText(TextUtils.isEmpty(bean.illnessDate) ? "" : bean.illnessDate);

        // The arrow icon and the details visibility are both set on every bind. This stops a
        // recycled view from carrying over another row's expanded look.
        if (!list.get(position).isClicked){
            holder.ivDetails.setImageResource(R.mipmap.down2);
            holder.ll_details.setVisibility(View.GONE);

        }else{
            holder.ivDetails.setImageResource(R.mipmap.up);
            holder.ll_details.setVisibility(View.VISIBLE);
        }


        // Even positions are white and odd positions light gray, e.g. rows 0 and 2 white, row 1
        // gray.
        if (position % 2 == 0) {
            holder.ll_rowIllness.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.ll_rowIllness.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
        }

        // Clearing must run before the toggle. Example: row 0 is open and row 2 is tapped; every
        // flag, row 0's included, is cleared, then row 2 becomes open. Tapping open row 2 clears
        // nothing and closes it. notifyDataSetChanged rebinds all rows so the other rows' arrows
        // update too.
        holder.ivDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultList(position);
                list.get(position).isClicked = !list.get(position).isClicked;
                notifyDataSetChanged();
            }
        });
    }

    // Collapses every row when the tapped row is about to be expanded.
    private void setDefaultList(int pos) {
        // The test reads the tapped row's flag, not row i's. The loop therefore either clears
        // every row or changes none.
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(pos).isClicked)
                list.get(i).isClicked = false;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up all row views once per inflated view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvIllStatus, tvDate, tvIllDetails, tvRemark, tvTime;
        private final TextView tvDoctor, tvDateinfir;
        private final ImageView ivImage;
        private final ImageView ivDetails;
        private final LinearLayout ll_rowIllness,ll_details;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tvIllStatus = itemView.findViewById(R.id.tvIllStatus);
            tvDate = itemView.findViewById(R.id.tvDate);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivDetails = itemView.findViewById(R.id.ivDetails);
            tvIllDetails = itemView.findViewById(R.id.tvIllDetails);
            tvRemark = itemView.findViewById(R.id.tvRemark);
            tvDoctor = itemView.findViewById(R.id.tvDoctor);
            tvDateinfir = itemView.findViewById(R.id.tvDateinfir);
            tvTime = itemView.findViewById(R.id.tvDateinfir);
            ll_rowIllness = itemView.findViewById(R.id.ll_rowIllness);
            ll_details = itemView.findViewById(R.id.ll_details);
        }
    }


}
