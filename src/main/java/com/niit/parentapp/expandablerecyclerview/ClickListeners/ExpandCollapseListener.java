/*
 * Callback contract for reporting that a recycler view row expanded or collapsed.
 */
package com.niit.parentapp.expandablerecyclerview.ClickListeners;

public interface ExpandCollapseListener {
    void onRecyclerViewItemExpanded(int positionStart);

    void onRecyclerViewItemCollapsed(int positionStart);
}
