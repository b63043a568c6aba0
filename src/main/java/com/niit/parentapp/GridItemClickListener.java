package com.niit.parentapp;

/**
 * this interface is used to add grid item click listener to gridview.
 */
public interface GridItemClickListener {
    /**
     * Reports a tapped cell by its position, row and column.
     */
    void onGridItemClickListener(int position,int row,int col);
}
