/*
 * Lists notifications in a RecyclerView and turns a tap on a row into navigation to the screen for
 * that notification's type. Binding fills the title, detail and creation time from the model at
 * the position and alternates row colours. The click listener is attached on every bind and
 * captures that position's model. The type arrives as a string, is parsed to an int and matched
 * against a fixed set of codes, each of which starts one activity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.activity.ActivitiesActivity;
import com.niit.parentapp.activity.AssignmentsActivity;
import com.niit.parentapp.activity.BarChartActivity;
import com.niit.parentapp.activity.CircularsActivity;
import com.niit.parentapp.activity.DisciplineActivity;
import com.niit.parentapp.activity.ExaminationActivity;
import com.niit.parentapp.activity.FeesActivity;
import com.niit.parentapp.activity.InfirmaryActivity;
import com.niit.parentapp.activity.MessageActivity;
import com.niit.parentapp.activity.RouteDetailsActivity;
import com.niit.parentapp.model.NotificationModel;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.SharedPrefUtils;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * The list comes from the caller and the adapter holds the same reference, so getItemCount
     * follows any change the caller makes.
     */
    private List<NotificationModel> notificationModelList;
    private Context context;

    public NotificationAdapter(Context context, List<NotificationModel> notificationModelList) {
        this.context = context;
        this.notificationModelList = notificationModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notifications, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final NotificationModel notificationModel = notificationModelList.get(position);
        holder.tvTitle.setText(notificationModel.notificationHeader);

        // Even positions are white and odd ones light_grey_drak, so position 2 gives 2 % 2 = 0 and
        // white.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.light_grey_drak));
        }

        // Each field is written only when non-null, and an empty string still becomes empty text.
        if (notificationModelList.get(position).notificationHeader != null) {
            holder.tvTitle.setText(TextUtils.isEmpty(notificationModel.notificationHeader) ? "" : notificationModel.notificationHeader);
        }
        if (notificationModelList.get(position).notificationDetail != null) {
            holder.tvDiscription.setText(TextUtils.isEmpty(notificationModel.notificationDetail) ? "" : notificationModel.notificationDetail);
        }

        if (notificationModelList.get(position).createdOn != null) {
            // CommonUtils.changedFormat is given the raw createdOn value and the target pattern
            // "dd-MMM-yyyy, hh:mm a".
            holder.tvTimeNotification.setText(CommonUtils.changedFormat(notificationModelList.get(position).createdOn, "dd-MMM-yyyy, hh:mm a"));
        }

        // Set on llNotification at each bind, replacing any listener left from the row's previous
        // position.
        holder.llNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null type or 0 opens nothing. A non-numeric string makes parseInt throw
                    // NumberFormatException, which the empty catch below swallows, so the tap does
                    // nothing. Each branch parses the string again.
                    if(notificationModel.notificationType != null && Integer.parseInt(notificationModel.notificationType) != 0){
                        // Codes map as 1 ActivitiesActivity, 2 AssignmentsActivity, 3
                        // BarChartActivity, 4 CircularsActivity, 5 DisciplineActivity, 6
                        // ExaminationActivity, 7 and 12 FeesActivity, 8 InfirmaryActivity, 10
                        // RouteDetailsActivity and 11 MessageActivity; 9 and any other number
                        // match no branch.
                        if (Integer.parseInt(notificationModel.notificationType) == 1) {
                            Intent activity = new Intent(context, ActivitiesActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above the target
                            // when it is already in the task, instead of stacking a second copy.
                            activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(activity);

                        } else if (Integer.parseInt(notificationModel.notificationType) == 2) {
                            Intent assignments = new Intent(context, AssignmentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(assignments);

                        } else if (Integer.parseInt(notificationModel.notificationType) == 3) {
                            Intent attendence = new Intent(context, BarChartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(attendence);

                        } else if (Integer.parseInt(notificationModel.notificationType) == 4) {
                            Intent circular = new Intent(context, CircularsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(circular);
                        } else if (Integer.parseInt(notificationModel.notificationType) == 5) {
                            Intent discipline = new Intent(context, DisciplineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(discipline);
                        } else if (Integer.parseInt(notificationModel.notificationType) == 6) {
                            Intent examination = new Intent(context, ExaminationActivity.class);
                            examination.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(examination);
                        } else if (Integer.parseInt(notificationModel.notificationType) == 7) {
                            Intent fees = new Intent(context, FeesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Both fee codes clear FEE_SELECTED_SESSION_ID before starting
                            // FeesActivity; for example, type "7" parses to 7, stores an empty
                            // string and then opens fees.
                            SharedPrefUtils.saveData(context, "FEE_SELECTED_SESSION_ID", "");
                            context.startActivity(fees);

                        } else if (Integer.parseInt(notificationModel.notificationType) == 8) {
                            Intent infirmary = new Intent(context, InfirmaryActivity.class);
                            infirmary.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(infirmary);

                        } else if (Integer.parseInt(notificationModel.notificationType) == 10) {
                            Intent transport = new Intent(context, RouteDetailsActivity.class);
                            transport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(transport);

                        } else if (Integer.parseInt(notificationModel.notificationType) == 11) {
                            Intent messages = new Intent(context, MessageActivity.class);
                            messages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(messages);

                        } else if (Integer.parseInt(notificationModel.notificationType) == 12) {
                            Intent fees = new Intent(context, FeesActivity.class);
                            SharedPrefUtils.saveData(context, "FEE_SELECTED_SESSION_ID", "");
                            fees.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(fees);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notificationModelList.size();
    }

    /**
     * Holds the four child views, looked up once when the row is inflated; an id missing from
     * row_notifications leaves its field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDiscription, tvTitle, tvTimeNotification;
        private LinearLayout llNotification;

        public ViewHolder(final View view) {
            super(view);
            tvTimeNotification = (TextView) view.findViewById(R.id.tvTimeNotification);
            tvDiscription = (TextView) view.findViewById(R.id.tvDiscription);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            llNotification = (LinearLayout) view.findViewById(R.id.llNotification);
        }
    }
}
