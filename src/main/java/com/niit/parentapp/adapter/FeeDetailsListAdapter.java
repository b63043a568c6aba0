/*
 * Shows FeeDetaiList entries as rows of row_fee_details_list, each with an amount and a fee type.
 * The LayoutInflater is created once from the constructor's context and reused for every new row.
 * onBindViewHolder copies the two fields of the entry at the bound position into the holder's text
 * views.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.model.FeeDetaiList;

import java.util.List;

public class FeeDetailsListAdapter extends RecyclerView.Adapter<FeeDetailsListAdapter.MyViewHolder> {

    /**
     * The list is stored as given, not copied, so changes the caller makes appear after a notify
     * call.
     */
    private final List<FeeDetaiList> list;
    private final LayoutInflater inflater;
    private Context context;

    public FeeDetailsListAdapter(Context context, List<FeeDetaiList> list) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_fee_details_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FeeDetaiList feeDetaiList = list.get(position);

        // Null fields become empty text so a reused row does not keep another entry's values.
        holder.tvAmount.setText(feeDetaiList.amount != null ? feeDetaiList.amount : "");
        holder.tvFeeType.setText(feeDetaiList.feeType != null ? feeDetaiList.feeType : "");

    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size() is called on it directly.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvAmount;
        private final TextView tvFeeType;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvFeeType = itemView.findViewById(R.id.tvFeeType);
        }
    }
}
