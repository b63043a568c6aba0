/*
 * Base RecyclerView holder for child rows; it only passes the row view to RecyclerView.ViewHolder.
 */
package com.niit.parentapp.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
