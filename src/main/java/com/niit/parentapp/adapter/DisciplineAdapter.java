/*
 * Binds Discipline records to striped rows of row_descipline in a RecyclerView. onCreateViewHolder
 * inflates the row, and MyViewHolder looks up its five text views and the row container once.
 * onBindViewHolder copies the points, action date, card type, reason and teacher name of the
 * record at the bound position and sets the row's background colour. The adapter only reads the
 * list it was given and attaches no tap handling.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.webApi.Discipline;

import java.util.List;

public class DisciplineAdapter extends RecyclerView.Adapter<DisciplineAdapter.MyViewHolder> {

    private List<Discipline> disciplineList;
    /**
     * Needed to resolve the row background colours from resources.
     */
    private Context context;

    public DisciplineAdapter(Context context, List<Discipline> disciplineList) {
        this.disciplineList = disciplineList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_descipline, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Discipline discipline = disciplineList.get(position);

        // Even positions get white and odd ones light grey, so rows 0, 1, 2 show white, grey,
        // white; both branches set a colour because a reused row would otherwise keep its old one.
        if ((position % 2) == 0) {
            holder.llRowDescip.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.llRowDescip.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
        }

        // A null or empty field clears the text, so a reused row shows nothing of another record.
        if (disciplineList.get(position).points != null) {
            // The points field is what fills tvActionTaken.
            holder.tvActionTaken.setText(TextUtils.isEmpty(discipline.points) ? "" : discipline.points);
        } else {
            holder.tvActionTaken.setText("");
        }
        if (disciplineList.get(position).actionDate != null) {
            holder.tvDate.setText(TextUtils.isEmpty(discipline.actionDate) ? "" : discipline.actionDate);
        } else {
            holder.tvDate.setText("");
        }
        // The card type is shown only as text in tvYellow; the row's colour does not depend on it.
        if (disciplineList.get(position).cardtype != null) {
            holder.tvYellow.setText(TextUtils.isEmpty(discipline.cardtype) ? "" : discipline.cardtype);
        } else {
            holder.tvYellow.setText("");
        }

        if (disciplineList.get(position).reason != null) {
            holder.tvReason.setText(TextUtils.isEmpty(discipline.reason) ? "" : discipline.reason);
        } else {
            holder.tvReason.setText("");
        }

        if (disciplineList.get(position).teacherName != null) {
            holder.tvteacherName.setText(TextUtils.isEmpty(discipline.teacherName) ? "" : discipline.teacherName);
        } else {
            holder.tvteacherName.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks to bind a row from it.
        return disciplineList == null ? 0 : disciplineList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tvActionTaken, tvReason, tvteacherName, tvYellow;
        private LinearLayout llRowDescip;


        public MyViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tvDate);
            tvActionTaken = view.findViewById(R.id.tvActionTaken);
            tvReason = view.findViewById(R.id.tvReason);
            tvteacherName = view.findViewById(R.id.tvteacherName);
            tvYellow = view.findViewById(R.id.tvYellow);
            llRowDescip = view.findViewById(R.id.llRowDescip);

        }
    }
}
