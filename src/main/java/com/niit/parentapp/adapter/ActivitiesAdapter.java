/*
 * Binds ActivitiesModel entries to expandable rows that list a student's part in an activity with
 * its date, level, position, address, points and remarks. Each row has a summary and a details
 * section whose visibility follows the model's isClicked flag. The expansion state therefore lives
 * in the list itself and survives view recycling. Tapping a row's arrow runs setDefaultList and
 * then a toggle, which keeps at most one row expanded, and then redraws every row. Rows alternate
 * white and light gray backgrounds by position.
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

import com.niit.parentapp.ExpendableItemClick;
import com.niit.parentapp.R;
import com.niit.parentapp.model.ActivitiesModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.ViewHolder>  {

    private final Context context;

    /**
     * Kept by reference, so the isClicked changes made here show up in the list the caller passed
     * in.
     */
    private final List<ActivitiesModel> list;

    public ActivitiesAdapter(Context context, ExpendableItemClick onItemClick, List<ActivitiesModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_activities, parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(ViewHolder holder, final int position) {
        // Null or empty text fields are shown as empty strings, so a row reused from another
        // position never keeps stale text.
        ActivitiesModel model = list.get(position);

        holder.tvNameParticipent.setText((TextUtils.isEmpty(model.studentName) ? "" : model.studentName) + " "+context.getString(R.string.participated_painting)+" "+
                (TextUtils.isEmpty(model.activityName) ? "" : model.activityName));
        holder.tvTimeParticipent.setText((TextUtils.isEmpty(model.eventDate) ? "" : model.eventDate));
        holder.tvDate.setText(TextUtils.isEmpty(model.eventDate) ? "" : model.eventDate);
        holder.tvPosition.setText(TextUtils.isEmpty(model.position) ? "" : model.position);
        holder.tvLevel.setText(TextUtils.isEmpty(model.eventLevel) ? "" : model.eventLevel);
        holder.tvPositionRank.setText(TextUtils.isEmpty(model.position) ? "" : model.position);
        holder.tvHouse.setText(TextUtils.isEmpty(model.address) ? "" : model.address);
        // points is turned into text with String.valueOf and shown in both the summary and the
        // details.
        holder.tvPoints.setText(String.valueOf(model.points));
        holder.tvPoint.setText(String.valueOf(model.points));
        holder.tvActivity.setText(TextUtils.isEmpty(model.activityName) ? "" : model.activityName);
        holder.tvRemarks.setText(!TextUtils.isEmpty(model.activityDescription) ? model.activityDescription : "" );

        // Both branches set the arrow and the visibility, so a recycled holder always shows this
        // item's flag and not the previous item's.
        if (!list.get(position).isClicked){
            holder.ivDetails.setImageResource(R.mipmap.down2);
            holder.ll_details.setVisibility(View.GONE);
        }  else {
            holder.ivDetails.setImageResource(R.mipmap.up);
            holder.ll_details.setVisibility(View.VISIBLE);
        }
        // The parity of the adapter position picks the color: positions 0, 2 and 4 are white, and
        // 1, 3 and 5 are light gray.
        if (position % 2 == 0) {
            holder.llRowActivity.setBackgroundColor(ContextCompat.getColor(context ,R.color.white));
        } else {
            holder.llRowActivity.setBackgroundColor(ContextCompat.getColor(context ,R.color.lite_gray));
        }

        // A new listener is attached on every bind so it captures this bind's position.
        holder.ivDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset must run before the toggle. With row 0 expanded and row 1 collapsed,
                // tapping row 1 clears every flag and then sets row 1, so only row 1 is open;
                // tapping row 1 again skips the reset and clears it, leaving all rows closed.
                setDefaultList(position);
                list.get(position).isClicked = !list.get(position).isClicked;
                // Every row is rebound because one tap can change the flag of any row, not just
                // this one.
                notifyDataSetChanged();
            }
        });

    }

    @Override public int getItemCount() {
        return list.size();
    }

    // collapses every row when the tapped row is not expanded yet
    private void setDefaultList(int pos) {
        // The tapped row's flag is checked on each pass but the loop never changes it, so either
        // every flag is cleared or none is.
        for (int i = 0; i < list.size(); i++){
            if (!list.get(pos).isClicked) {
                list.get(i).isClicked = false;
            }
        }
    }

    /**
     * Holds the row's child views, looked up once when the row view is created, so binding does
     * not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout ll_details;
        private final TextView tvNameParticipent;
        private final TextView tvTimeParticipent;
        private final TextView tvPosition;
        private final TextView tvPoints;
        private final TextView tvActivity;
        private final TextView tvLevel;
        private final TextView tvPositionRank;
        private final TextView tvHouse;
        private final TextView tvDate;
        private final TextView tvPoint;
        private final TextView tvRemarks;
        private final LinearLayout llRowActivity;
        private final CircleImageView ivActivities;
        private final ImageView ivDetails;
        private TextView tvActivityName, tvTime;


        public ViewHolder(View view) {
            super(view);
            ll_details = view.findViewById(R.id.ll_details);
            tvNameParticipent = view.findViewById(R.id.tvNameParticipent);
            tvTimeParticipent = view.findViewById(R.id.tvTimeParticipent);
            tvPosition = view.findViewById(R.id.tvPosition);
            tvPoints = view.findViewById(R.id.tvPoints);
            tvActivity = view.findViewById(R.id.tvActivity);
            tvLevel = view.findViewById(R.id.tvLevel);
            tvPositionRank = view.findViewById(R.id.tvPositionRank);
            tvHouse = view.findViewById(R.id.tvHouse);
            tvDate = view.findViewById(R.id.tvDate);
            tvPoint = view.findViewById(R.id.tvPoint);
            tvRemarks = view.findViewById(R.id.tvRemarks);
            ivActivities = view.findViewById(R.id.ivActivities);
            ivDetails = view.findViewById(R.id.ivDetails);
            llRowActivity = view.findViewById(R.id.llRowActivity);
        }
    }

}
