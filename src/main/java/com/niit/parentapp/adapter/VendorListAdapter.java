package com.niit.parentapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.webApi.PaymentGatewayResponse;

import java.util.List;

public class VendorListAdapter extends RecyclerView.Adapter<VendorListAdapter.MyViewHolder> {

    private final List<PaymentGatewayResponse> list;
    private final LayoutInflater inflater;
    private Context context;
    VendorSelectListener vendorSelectListener;

    public VendorListAdapter(Context con, List<PaymentGatewayResponse> list, VendorSelectListener vendorSelectListener) {
        this.list = list;
        this.context = con;
        this.vendorSelectListener = vendorSelectListener;
        inflater = LayoutInflater.from(con);

    }

    @NonNull
    @Override
    public VendorListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_fee_details_list, parent, false);
        return new VendorListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VendorListAdapter.MyViewHolder holder, final int position) {
        PaymentGatewayResponse model = list.get(position);

        holder.rbVendor.setVisibility(View.VISIBLE);

        holder.tvAmount.setText(model.VENDOR_CODE != null ? model.VENDOR_CODE : "");
        holder.tvFeeType.setText(model.VENDOR_NAME != null ? model.VENDOR_NAME : "");

        // One shared listener serves every row. It tells rows apart by the position stored in the
        // tag, which must be set before the button can be checked. A recycled button is first
        // unchecked quietly, so it does not show another row's choice.
        holder.rbVendor.setOnCheckedChangeListener(null);
        holder.rbVendor.setChecked(false);
        holder.rbVendor.setOnCheckedChangeListener(checkedChangeListener);
        holder.rbVendor.setTag(position);

        // Binding the chosen position (0 until the user picks another) checks its button, which
        // fires the listener, so the first vendor is reported as selected as soon as it is bound.
        if (position == checkedPosition) {
            holder.rbVendor.setChecked(true);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Viewholders
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final RadioButton rbVendor;
        private final TextView tvAmount, tvFeeType;

        public MyViewHolder(View view) {
            super(view);

            tvAmount = view.findViewById(R.id.tvAmount);
            tvFeeType = view.findViewById(R.id.tvFeeType);
            rbVendor = view.findViewById(R.id.rbVendor);
        }
    }

    /**
     * lastCheckedRB is the button currently selected, used to keep the choice to a single button
     * across separate rows. It holds a view, so a recycled view may still carry this reference
     * after it is bound to a different position; checkedPosition keeps the chosen position.
     */
    private CompoundButton lastCheckedRB = null;
    private int checkedPosition = 0;
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag must be an Integer position; setTag(position) in onBindViewHolder guarantees
            // this.
            int pos = (Integer) buttonView.getTag();
            if (isChecked) {
                checkedPosition = pos;
            }
            if (lastCheckedRB == null) {
                lastCheckedRB = buttonView;
            } else if (pos != (int) lastCheckedRB.getTag()) {
                lastCheckedRB.setChecked(false);
                lastCheckedRB = buttonView;
            }
            // The listener is reported on every change, including unchecks, always with the vendor
            // code of lastCheckedRB's position, not necessarily buttonView's.
            vendorSelectListener.onVendorSelection(list.get(Integer.parseInt(lastCheckedRB.getTag().toString())).VENDOR_CODE);

        }
    };
}
