package com.niit.parentapp;

/**
 *this interface is used to add expendable or collapse is shown on the listview.
 */
public interface ExpendableItemClick {
   // add listener to listview.
     void oneEpandableClickListener(boolean expendableStatus) ;
   }
