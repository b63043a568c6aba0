/*
 * Spinner adapter over a list of strings whose last entry serves as a hint. getCount hides that
 * entry from the selectable choices, and both the closed view and the drop-down rows draw it in
 * dark grey. getView and getDropDownView reuse ArrayAdapter's own TextView and change only its
 * text or colour.
 */
package com.niit.parentapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.niit.parentapp.R;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> items;

    public CustomSpinnerAdapter(@NonNull Context context, int resource,
                                @NonNull List<String> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the layout resource passed to the constructor to yield a TextView; the
        // text is read from items directly, so the hint index left out by getCount can still be
        // shown.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setText(items.get(position));
        // For items A, B, Hint (size 3), position 2 is dark grey and positions 0 and 1 are black.
        if ((items.size() - 1) == position) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        if ((items.size() - 1) == position) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        return textView;
    }

    // The last item serves as the hint and is left out of the count
    @Override
    public int getCount() {
        int count = super.getCount();
        // An empty list stays at zero rather than dropping to -1.
        return count > 0 ? count - 1 : count;
    }
}
