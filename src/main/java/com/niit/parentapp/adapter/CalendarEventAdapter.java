/*
 * Binds AttandenceMonth records into row_calender_event rows, one event per position, showing its
 * name, details and from and to dates exactly as the strings arrive.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.niit.parentapp.R;
import com.niit.parentapp.webApi.AttandenceMonth;

import java.util.List;

public class CalendarEventAdapter extends RecyclerView.Adapter<CalendarEventAdapter.ViewHolder> {

    private Context context;
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    private List<AttandenceMonth> list;
    private Snackbar snackbar;

    public CalendarEventAdapter(Context context, List<AttandenceMonth> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_calender_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AttandenceMonth eventDateModel = list.get(position);
        // Each of the four fields is set on every bind, with null becoming an empty string, so a
        // recycled row never keeps text from the event it showed before.
        if (eventDateModel.details != null) {
            holder.tvDetails.setText(eventDateModel.details);
        } else {
            holder.tvDetails.setText("");
        }
        if (eventDateModel.eventName != null) {
            holder.tvEvent.setText(eventDateModel.eventName);
        } else {
            holder.tvEvent.setText("");
        }
        // Dates are shown as given; no parsing or reformatting happens here.
        if (eventDateModel.fromDate != null) {
            holder.tvFromDate.setText(eventDateModel.fromDate);
        } else {
            holder.tvFromDate.setText("");
        }

        if (eventDateModel.toDate != null) {
            holder.tvToDate.setText(eventDateModel.toDate);
        } else {
            holder.tvToDate.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor; there is no setter, so changes
        // must go into that same list, followed by a notify call on the adapter.
        return list.size();
    }


    /**
     * Finds the four text views once per inflated row so each bind only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvEvent, tvDetails, tvFromDate, tvToDate;

        public ViewHolder(View row) {
            super(row);
            tvEvent = (TextView) row.findViewById(R.id.tvEvent);
            tvDetails = (TextView) row.findViewById(R.id.tvDetails);
            tvFromDate = (TextView) row.findViewById(R.id.tvFromDate);
            tvToDate = (TextView) row.findViewById(R.id.tvToDate);
        }
    }
}
