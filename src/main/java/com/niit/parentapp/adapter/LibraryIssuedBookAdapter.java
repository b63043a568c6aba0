/*
 * Lists issued library books, with their issue and due dates, in a RecyclerView and opens
 * LibraryDetailsActivity for the one tapped. onCreateViewHolder inflates row_issued_date and
 * MyViewHolder finds its views once. onBindViewHolder fills them from the IssuedBookModel at that
 * position, styles the row by position parity and sets a click listener that passes the model's
 * identifiers as Intent extras. The list is read in place, so the caller must notify the adapter
 * after changing it.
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
import com.niit.parentapp.model.IssuedBookModel;

import java.util.ArrayList;

public class LibraryIssuedBookAdapter extends RecyclerView.Adapter<LibraryIssuedBookAdapter.MyViewHolder> {


    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Held by reference from the constructor; its size is the row count and its order the row
     * order.
     */
    private final ArrayList<IssuedBookModel> list;

    public LibraryIssuedBookAdapter(Context context, ArrayList<IssuedBookModel> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_issued_date, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final IssuedBookModel model = list.get(position);

        // Null or empty fields become empty text; tvAuthorName shows the issue date and tvDate the
        // due date.
        holder.tvBookId.setText(TextUtils.isEmpty(model.accessionNo) ? "" : model.accessionNo);
        holder.tvBookTitle.setText(TextUtils.isEmpty(model.bookName) ? "" : model.bookName);
        holder.tvAuthorName.setText(TextUtils.isEmpty(model.issueDate) ? "" : model.issueDate);
        holder.tvDate.setText(!TextUtils.isEmpty(model.dueDate) ? model.dueDate : "");


        // Even positions get the blue icon on white and odd ones the red icon on lite_gray, so
        // position 2 is blue on white and position 5 red on lite_gray. Setting both views in each
        // branch keeps a recycled row from showing its previous style.
        if (position % 2 == 0) {
            holder.ivBook.setImageResource(R.mipmap.blue);
            holder.llRowHistory.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.ivBook.setImageResource(R.mipmap.red);
            holder.llRowHistory.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
        }

        // Replaces the row's previous listener on every bind and captures this bind's model and
        // position. Only an even position adds set_image=setBlue, so the extras mirror the icon
        // colour.
        holder.llRowHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position % 2 == 0) {
                    Intent intent = new Intent(context, LibraryDetailsActivity.class);
                    intent.putExtra("book_iD", model.bookID);
                    intent.putExtra("accessionNo", model.accessionNo);
                    intent.putExtra("type", model.type);
                    intent.putExtra("issue_returened_id", model.issueReturnId);
                    intent.putExtra("set_image", "setBlue");
                    // setFlags leaves FLAG_ACTIVITY_CLEAR_TOP as the Intent's only flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LibraryDetailsActivity.class);
                    intent.putExtra("book_iD", model.bookID);
                    intent.putExtra("accessionNo", model.accessionNo);
                    intent.putExtra("type", model.type);
                    intent.putExtra("issue_returened_id", model.issueReturnId);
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

    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llRowHistory;
        TextView tvBookId, tvBookTitle, tvAuthorName, tvDate;
        ImageView ivBook;


        public MyViewHolder(View itemView) {
            super(itemView);

            llRowHistory = itemView.findViewById(R.id.llRowHistory);
            tvBookId = itemView.findViewById(R.id.tvBookId);
            tvBookTitle = itemView.findViewById(R.id.tvBookTitle);
            tvAuthorName = itemView.findViewById(R.id.tvAuthorName);
            tvDate = itemView.findViewById(R.id.tvDate);
            ivBook = itemView.findViewById(R.id.ivBook);
        }


    }
}
