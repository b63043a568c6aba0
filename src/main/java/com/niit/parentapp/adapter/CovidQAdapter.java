/*
 * Shows a numbered list of CovidQuestion items as rows with two choices in a RecyclerView, and
 * records the user's pick in each item's state field. onCreateViewHolder inflates row_covid_q, and
 * ViewHolder looks up the title and the two choice views once per row. onBindViewHolder fills them
 * from the list entry at that position and attaches tap listeners. A tap writes the choice into
 * that model object and redraws the whole list, so the answers are kept in the list objects passed
 * to the constructor.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.model.CovidQuestion;

import java.util.List;

public class CovidQAdapter extends RecyclerView.Adapter<CovidQAdapter.ViewHolder> {

    /**
     * Used only to load the ring drawables when a row is bound.
     */
    private Context context;
    private List<CovidQuestion> questionList;

    public CovidQAdapter(Context context, List<CovidQuestion> questionList) {
        this.context = context;
        this.questionList = questionList;
    }


    @NonNull
    @Override
    public CovidQAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_covid_q, parent, false);
        return new CovidQAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CovidQAdapter.ViewHolder holder, int position) {
        CovidQuestion model = questionList.get(position);
        // Numbering starts at one: the int sum runs before the string concatenation, so position 0
        // shows "1 : " followed by the question text.
        holder.tvTitle.setText(position + 1 + " : " + model.QuestionDesc);

        // The question with srlNo 1 offers Home and School instead of Yes and No; both branches
        // set both labels because a reused holder would otherwise keep the previous row's labels.
        if (model.srlNo == 1) {
            holder.tvYes.setText("Home");
            holder.tvNo.setText("School");
        } else {
            holder.tvYes.setText("Yes");
            holder.tvNo.setText("No");
        }

        // A state of -1 means no answer, so both options get the empty ring; 2 fills the second
        // option; any other value, including 1, fills the first.
        if (model.state == -1) {
            holder.tvYes.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ring), null, null, null);
            holder.tvNo.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ring), null, null, null);
        } else if (model.state == 2) {
            holder.tvYes.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ring), null, null, null);
            holder.tvNo.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.inner_ring), null, null, null);
        } else {
            holder.tvYes.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.inner_ring), null, null, null);
            holder.tvNo.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ring), null, null, null);
        }

        holder.tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener holds this position's model, and every bind replaces it, so a
                // reused holder never writes to an older item; notifyDataSetChanged rebinds all
                // rows so the other option's ring empties.
                model.state = 1;
                notifyDataSetChanged();
            }
        });

        holder.tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.state = 2;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvYes;
        private TextView tvNo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvYes = itemView.findViewById(R.id.tvYes);
            tvNo = itemView.findViewById(R.id.tvNo);
        }
    }
}
