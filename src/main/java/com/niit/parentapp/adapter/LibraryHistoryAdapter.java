/*
 * Lists library history entries in a RecyclerView and opens LibraryDetailsActivity for the one
 * tapped. onCreateViewHolder inflates row_history and MyViewHolder finds its views once.
 * onBindViewHolder then fills them from the HistoryBookModel at that position, styles the row by
 * the parity of its position, and sets a click listener that copies the model's identifiers into
 * Intent extras. The adapter reads the caller's list in place, so changes to it show only after
 * the caller notifies the adapter.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.niit.parentapp.R;
import com.niit.parentapp.activity.LibraryDetailsActivity;
import com.niit.parentapp.model.HistoryBookModel;

import java.util.ArrayList;

public class LibraryHistoryAdapter extends RecyclerView.Adapter<LibraryHistoryAdapter.MyViewHolder> {


    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Shared by reference with the caller; getItemCount and onBindViewHolder both read it, so its
     * size and order define the rows.
     */
    private final ArrayList<HistoryBookModel> list;

    public LibraryHistoryAdapter(Context context, ArrayList<HistoryBookModel> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_history, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final HistoryBookModel model = list.get(position);


        // Even positions get the blue icon on white and odd ones the red icon on lite_gray, so
        // position 0 is blue on white and position 3 red on lite_gray. Both branches set both
        // views, so a recycled row does not keep its old style.
        if (position % 2 == 0) {
            holder.ivBook.setImageResource(R.mipmap.blue);
            holder.llRowHistory.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.ivBook.setImageResource(R.mipmap.red);
            holder.llRowHistory.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
        }


        // Null or empty fields become an empty string; tvAuthorName receives the issue date and
        // tvDate the return date.
        holder.tvDocumentId.setText(TextUtils.isEmpty(model.accessionNo) ? "" : model.accessionNo);
        holder.tvDocumentTitle.setText(TextUtils.isEmpty(model.bookName) ? "" : model.bookName);
        holder.tvAuthorName.setText(TextUtils.isEmpty(model.issueDate) ? "" : model.issueDate);
        holder.tvDate.setText(!TextUtils.isEmpty(model.returnDate) ? model.returnDate : "");


        // A new listener replaces the row's previous one on every bind and captures this bind's
        // model and position.
        holder.llRowHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only even rows add set_image with value setBlue, matching the blue icon chosen
                // above; for odd rows the extra is absent.
                if (position % 2 == 0) {
                    Intent intent = new Intent(context, LibraryDetailsActivity.class);
                    intent.putExtra("book_iD", model.bookID);
                    intent.putExtra("accessionNo", model.accessionNo);
                    intent.putExtra("issue_returened_id", model.issueReturnId);
                    intent.putExtra("type", model.type);
                    intent.putExtra("set_image", "setBlue");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LibraryDetailsActivity.class);
                    intent.putExtra("book_iD", model.bookID);
                    intent.putExtra("accessionNo", model.accessionNo);
                    intent.putExtra("issue_returened_id", model.issueReturnId);
                    intent.putExtra("type", model.type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, found once at creation; the casts need row_history to declare these
     * ids with these view types.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout llRowHistory;
        private final TextView tvDocumentId, tvDocumentTitle, tvAuthorName, tvDate;
        private final ImageView ivBook;

        public MyViewHolder(View itemView) {
            super(itemView);

            llRowHistory = (LinearLayout) itemView.findViewById(R.id.llRowHistory);
            tvDocumentId = (TextView) itemView.findViewById(R.id.tvDocumentId);
            tvDocumentTitle = (TextView) itemView.findViewById(R.id.tvDocumentTitle);
            tvAuthorName = (TextView) itemView.findViewById(R.id.tvAuthorName);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            ivBook = (ImageView) itemView.findViewById(R.id.ivBook);
        }
    }
}
