/*
 * Shows a fee instalment list in a RecyclerView, one row per FeesModel, and decides whether a
 * tapped row may open its payment screen. For each row, onBindViewHolder compares the instalment
 * date with today to the day and picks a colour and which amount blocks to show: green with a
 * receipt for a paid row, red for overdue or due today, and yellow for a future date. Tapping a
 * row needs a network connection and refuses a row whose type is "0". For a row with a non-zero
 * priority it asks canPayInstallment whether earlier priorities are cleared, then saves the
 * session id and starts DetailsFeeActivity.
 */
package com.niit.parentapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.activity.DetailsFeeActivity;
import com.niit.parentapp.model.FeesModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.SharedPrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FeesDetailsAdapter extends RecyclerView.Adapter<FeesDetailsAdapter.MyViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<FeesModel> list;
    /**
     * Scratch dates that every onBindViewHolder call rewrites; they hold values only for the row
     * being bound and are read later in the same call.
     */
    private Date dateInstalment, recentDate;
    /**
     * Session the list belongs to; it is saved to preferences and passed to DetailsFeeActivity
     * when a row is opened.
     */
    private int paymentSessionId;

    public FeesDetailsAdapter(Context context, List<FeesModel> list, int paymentSessionId) {
        this.context = context;
        this.list = list;
        this.paymentSessionId = paymentSessionId;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.row_fee_details, viewGroup, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final FeesModel feesDetails = list.get(position);
        Calendar c = Calendar.getInstance();
        // Formatting now and parsing it back with the same day pattern drops the time of day, so
        // 14:30 becomes midnight of the same day. An instalment due today then compares as equal
        // to recentDate rather than earlier.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentdateformat = dateFormat.format(c.getTime());
        // If this cannot be parsed, the exception is only printed and dateInstalment stays today,
        // so the row counts as due today rather than taking another row's date.
        String dateInstalm =CommonUtils.changedFormat(list.get(position).date,"dd/MM/yyyy");
        try {
            recentDate = dateFormat.parse(currentdateformat);
            dateInstalment = recentDate;
            dateInstalment = dateFormat.parse(dateInstalm);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (feesDetails.date != null && feesDetails.date.length() > 0) {
            holder.tvDate.setText(CommonUtils.changedFormat(list.get(position).date,"dd/MM/yyyy"));
        }
        holder.tvPaidAmount.setText( "" +feesDetails.paidAmount);
        holder.tvInstallNo.setText(feesDetails.installment);
        // Every bind that has a receipt id writes the same "receipt_id" key, so the stored value
        // comes from the most recently bound row that had one, which depends on scroll order.
        if (feesDetails.receiptID != null)
            CommonUtils.savePreferencesString(context, "receipt_id", feesDetails.receiptID.toString().trim());

        // Rows with a null type skip all of the status colouring and block visibility below.
        if (null != feesDetails.type) {
            // A non-empty receipt id that parses to a number greater than zero means the
            // instalment is paid (no receipt id yet means unpaid); a non-numeric id throws
            // NumberFormatException here.
            if (feesDetails.receiptID != null && feesDetails.receiptID.length() > 0 && Long.parseLong(feesDetails.receiptID) > 0) {

                // Paid row: green marker, paid amount and receipt number shown, payable amount and
                // instalment block hidden, and the status label reads as the payment date.
                holder.tvColor.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                holder.llPaidAmount.setVisibility(View.VISIBLE);
                holder.llReceiptNo.setVisibility(View.VISIBLE);
                holder.ll_install.setVisibility(View.GONE);
                holder.llPayableAmount.setVisibility(View.GONE);
                holder.tvPaymentStatus.setText(R.string.payment_date);
                holder.tvReceiptNumber.setText(feesDetails.receiptNo);
            } else {
                holder.llPaidAmount.setVisibility(View.GONE);
                holder.llReceiptNo.setVisibility(View.GONE);
                // Unpaid row, three cases by whole-day comparison: an instalment date earlier than
                // today is overdue (red), a later one is upcoming (yellow), and an equal one,
                // meaning due today, falls to the last branch and is also red. All three show the
                // payable amount.
                if (dateInstalment.before(recentDate)) {
                    holder.tvPaymentStatus.setText(R.string.payment_due_date);
                    holder.tvColor.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                    holder.llPayableAmount.setVisibility(View.VISIBLE);
                    holder.tvPaidAmount.setText( "" +feesDetails.paidAmount);
                    holder.tvPayableAmount.setText("" + feesDetails.amount);
                    holder.ll_install.setVisibility(View.GONE);
                } else if (recentDate.before(dateInstalment)) {
                    holder.llPayableAmount.setVisibility(View.VISIBLE);
                    holder.tvPaymentStatus.setText(R.string.payment_due_date);
                    holder.tvPaidAmount.setText( "" +feesDetails.paidAmount);
                    holder.tvPayableAmount.setText("" + feesDetails.amount);
                    holder.ll_install.setVisibility(View.GONE);
                    holder.tvColor.setBackgroundColor(ContextCompat.getColor(context, R.color.Yello));

                } else {
                    holder.tvColor.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                    holder.llPayableAmount.setVisibility(View.VISIBLE);
                    holder.tvPaymentStatus.setText(R.string.payment_due_date);
                    holder.tvPaidAmount.setText( "" +feesDetails.paidAmount);
                    holder.tvPayableAmount.setText("" + feesDetails.amount);
                    holder.ll_install.setVisibility(View.GONE);
                }
            }
        }
        // Alternating row shading: even positions are white and odd ones light gray, so position 0
        // is white and position 1 is gray.
        if (position % 2 == 0) {
            holder.llFeeDetails.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.llFeeDetails.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
        }
        // The listener captures this bind's position and model, so list.get(position) inside it
        // reads the row at the index it was bound with.
        holder.llFeeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network, then type "0" (reported as pending with the bank),
                // then the priority rule. Only a row that passes all three opens the details
                // screen.
                if (CommonUtils.isNetworkAvailable(context)) {
                    if (!"0".equals(feesDetails.type)) {
                        // A priority of 0 skips the ordering check entirely.
                        if (feesDetails.priority!=0) {
                            if (!canPayInstallment(feesDetails)) {
                                new AlertDialog.Builder(context).setCancelable(false)
                                        .setMessage("Dear Parent, Request you to clear previous dues.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                                return;
                            }
                        }
                        // The session id is stored as a string before the activity starts, and it
                        // is also sent as an int extra.
                        SharedPrefUtils.saveData(context, "FEE_SELECTED_SESSION_ID", "" + paymentSessionId);


                        Intent intent = new Intent(context, DetailsFeeActivity.class);
                        // The "installment" extra carries the row's receipt id, not its instalment
                        // number.
                        intent.putExtra("installment", list.get(position).receiptID);
                        intent.putExtra("type", list.get(position).type);
                        intent.putExtra("month", list.get(position).month);
                        intent.putExtra("paymentSessionId", paymentSessionId);
                        context.startActivity(intent);


                    } else {
                        CommonUtils.showToast(context, "Pending with bank, check the status after 30 minutes");
                    }
                } else {
                    CommonUtils.showToast(context, context.getString(R.string.check_your_internet));
                }
            }
        });
    }

    /**
     * Returns false when another row with a non-zero priority, whose type is not "1"
     * (case-insensitive), has a smaller priority than the given row. It first collects the rows
     * with a non-zero priority, then drops the given row from that copy. Example: tapping a row of
     * priority 3 while a priority-2 row has type "2" returns false. If that row's type is "1", or
     * its priority is 0 or 3, it does not block.
     */
    private boolean canPayInstallment(FeesModel installment) {
        List<FeesModel> priorityList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).priority == 0)
                priorityList.remove(list.get(i));
            else
                priorityList.add(list.get(i));
        }
        // Removes the tapped row so that it is not compared with itself.
        priorityList.remove(installment);
        for (int i = 0; i < priorityList.size(); i++) {
            if (!"1".equalsIgnoreCase(priorityList.get(i).type) && installment.priority > priorityList.get(i).priority)
                return false;
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row's views once when the holder is created, so binding only sets text,
     * colours and visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvColor;
        private final TextView tvDate;
        private final TextView tvPaidAmount;
        private final TextView tvPaymentStatus;
        private final TextView tvPayableAmount;
        private final TextView tvInstallNo;
        private final TextView tvReceiptNumber;
        private final LinearLayout ll_install;
        private final LinearLayout llFeeDueDate;
        private final LinearLayout llFeeDetails;
        private final LinearLayout llPaidAmount;
        private final LinearLayout llPayableAmount;
        private final LinearLayout llReceiptNo;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvColor = itemView.findViewById(R.id.tv_color);
            tvReceiptNumber = itemView.findViewById(R.id.tvReceiptNumber);
            tvPaymentStatus = itemView.findViewById(R.id.tv_paymentStatus);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvInstallNo = itemView.findViewById(R.id.tv_installNo);
            tvPaidAmount = itemView.findViewById(R.id.tv_paid_amount);
            tvPayableAmount = itemView.findViewById(R.id.tv_payable_amount);
            llFeeDetails = itemView.findViewById(R.id.ll_feeDetails);
            llFeeDueDate = itemView.findViewById(R.id.ll_feeDueDate);
            ll_install = itemView.findViewById(R.id.ll_install);
            llPaidAmount = itemView.findViewById(R.id.llPaidAmount);
            llPayableAmount = itemView.findViewById(R.id.llPayableAmount);
            llReceiptNo = itemView.findViewById(R.id.llReceiptNo);

        }
    }
}
