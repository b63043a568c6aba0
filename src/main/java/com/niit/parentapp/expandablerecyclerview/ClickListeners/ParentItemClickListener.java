/*
 * Callback contract for a click on a parent row, given its adapter position.
 */
package com.niit.parentapp.expandablerecyclerview.ClickListeners;

public interface ParentItemClickListener {
    void onParentItemClickListener(int position);
}
