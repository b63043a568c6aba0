/*
 * Binds library book records into rows showing accession number, title, author, status and
 * publisher. Row colours alternate by position parity. Tapping either the row or its book button
 * opens ReservationActivity with the record's fields as extras, and even rows also pass a
 * set_image extra. The book button's background is chosen by comparing the record's status,
 * ignoring case, with the available and issued strings, and, for available books, by the isBooked
 * flag.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.niit.parentapp.R;
import com.niit.parentapp.activity.ReservationActivity;
import com.niit.parentapp.model.SearchModel;

import java.util.ArrayList;

public class ReservedAdapter extends RecyclerView.Adapter<ReservedAdapter.MyViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SearchModel> list;
    private Snackbar snackbar;

    public ReservedAdapter(Context context, ArrayList<SearchModel> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ReservedAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates into the parent without attaching, because RecyclerView attaches the view
        // itself.
        View view = inflater.inflate(R.layout.row_reserved, parent, false);
        return new ReservedAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReservedAdapter.MyViewHolder holder, final int position) {
        final SearchModel search = list.get(position);
        // Parity picks the look: position 0 gets the blue icon on white, 1 the red icon on light
        // gray, 2 blue again, and so on.
        if (position % 2 == 0) {
            holder.ivBook.setImageResource(R.mipmap.blue);
            holder.flRowHistory.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.ivBook.setImageResource(R.mipmap.red);
            holder.flRowHistory.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
        }
        // A null or empty field is shown as an empty string, so a recycled row never keeps the
        // previous record's text.
        holder.tvAvailableBook.setText(TextUtils.isEmpty(search.accessionNo)?"":search.accessionNo);
        holder.tvDocumentTitle.setText(TextUtils.isEmpty(search.bookName)?"":search.bookName);
        holder.tvAuthorName.setText(TextUtils.isEmpty(search.authorName)?"":search.authorName);
        holder.tvStatus.setText(TextUtils.isEmpty(search.status)?"":search.status);
        holder.tvPublisherName.setText(TextUtils.isEmpty(search.publisherName)?"":search.publisherName);
        // The listener captures this bind's position and record; a later bind of the holder sets a
        // new listener that replaces it.
        holder.flRowHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while building or starting the intent is swallowed, so a
                // failed tap simply does nothing.
                try {
                    Intent intent;
                    // Both branches send the same extras, and only even rows add set_image as
                    // setBlue. Key spellings such as book_iD and returened_date must match exactly
                    // what ReservationActivity reads.
                    if (position % 2 == 0) {
                        intent = new Intent(context, ReservationActivity.class);
                        intent.putExtra("book_iD", search.bookID);
                        intent.putExtra("book_name", search.bookName);
                        intent.putExtra("author_name", search.authorName);
                        intent.putExtra("publisher_name", search.publisherName);
                        intent.putExtra("issue_date", search.issueDate);
                        intent.putExtra("returened_date", search.returnDate);
                        intent.putExtra("accessionNo", search.accessionNo);
                        intent.putExtra("book_status", search.status);
                        intent.putExtra("is_booked", search.isBooked);
                        intent.putExtra("set_image","setBlue");
                        // With CLEAR_TOP, if ReservationActivity is already in the task, the
                        // activities above it are finished instead of a second copy being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, ReservationActivity.class);
                        intent.putExtra("book_iD", search.bookID);
                        intent.putExtra("book_name", search.bookName);
                        intent.putExtra("author_name", search.authorName);
                        intent.putExtra("publisher_name", search.publisherName);
                        intent.putExtra("issue_date", search.issueDate);
                        intent.putExtra("returened_date", search.returnDate);
                        intent.putExtra("accessionNo", search.accessionNo);
                        intent.putExtra("book_status", search.status);
                        intent.putExtra("is_booked", search.isBooked);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    }

                } catch (Exception exception) {

                }
            }
        });
        // When status matches neither string, tvBook's visibility and background are not set here,
        // so the row keeps whatever the layout or an earlier bind left.
        if (context.getString(R.string.available).equalsIgnoreCase(search.status)) {
            try {
                // An isBooked of "0" shows the theme-coloured button and any other value the
                // disabled look. A null isBooked throws here, and the catch leaves the button
                // unchanged.
                if (search.isBooked.equalsIgnoreCase("0")) {
                    holder.tvBook.setVisibility(View.VISIBLE);
                    holder.tvBook.setBackground(context.getResources().getDrawable(R.drawable.bg_button_theme_color));
                } else {
                    holder.tvBook.setVisibility(View.VISIBLE);
                    holder.tvBook.setBackground(context.getResources().getDrawable(R.drawable.bg_book_disable));
                }
            } catch (Exception ex) {

            }
        } else if (context.getString(R.string.issued).equalsIgnoreCase(search.status)) {
            // Issued books always show the button with the disabled background, whatever isBooked
            // holds.
            holder.tvBook.setVisibility(View.VISIBLE);
            holder.tvBook.setBackground(context.getResources().getDrawable(R.drawable.bg_book_disable));
        }
        // Repeats the row-click behaviour, so tapping the button leads to the same screen with the
        // same extras even when its background looks disabled.
        holder.tvBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent;
                    if (position % 2 == 0) {
                        intent = new Intent(context, ReservationActivity.class);
                        intent.putExtra("book_iD", search.bookID);
                        intent.putExtra("book_name", search.bookName);
                        intent.putExtra("author_name", search.authorName);
                        intent.putExtra("publisher_name", search.publisherName);
                        intent.putExtra("issue_date", search.issueDate);
                        intent.putExtra("returened_date", search.returnDate);
                        intent.putExtra("accessionNo", search.accessionNo);
                        intent.putExtra("book_status", search.status);
                        intent.putExtra("is_booked", search.isBooked);
                        intent.putExtra("set_image","setBlue");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, ReservationActivity.class);
                        intent.putExtra("book_iD", search.bookID);
                        intent.putExtra("book_name", search.bookName);
                        intent.putExtra("author_name", search.authorName);
                        intent.putExtra("publisher_name", search.publisherName);
                        intent.putExtra("issue_date", search.issueDate);
                        intent.putExtra("returened_date", search.returnDate);
                        intent.putExtra("accessionNo", search.accessionNo);
                        intent.putExtra("book_status", search.status);
                        intent.putExtra("is_booked", search.isBooked);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    }

                } catch (Exception exception) {

                }

            }
        });

    }
    /**
     * Returns the list's current size, so callers that change the list must notify the adapter for
     * the rows to match.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views once per inflated layout so each bind skips repeated findViewById
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout flRowHistory;
        private TextView tvAvailableBook;
        private TextView tvDocumentTitle;
        private TextView tvAuthorName;
        private final TextView tvStatus;
        private final TextView tvPublisherName;
        private final ImageView ivBook;

        public MyViewHolder(View itemView) {
            super(itemView);
            flRowHistory = itemView.findViewById(R.id.flRowHistory);
            tvAvailableBook = itemView.findViewById(R.id.tvAvailableBook);
            tvDocumentTitle = itemView.findViewById(R.id.tvDocumentTitle);
            tvAuthorName = itemView.findViewById(R.id.tvAuthorName);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            ivBook = itemView.findViewById(R.id.ivBook);
            tvBook = itemView.findViewById(R.id.tvBook);
            tvPublisherName =itemView.findViewById(R.id.tvPublisherName);


        }
        /**
         * Declared after the constructor, yet still assigned there like the other views.
         */
        private TextView tvBook;
    }

}
