/*
 * Callback through which the vendor list reports the chosen vendor's code.
 */
package com.niit.parentapp.adapter;

public interface VendorSelectListener {
    void onVendorSelection(String vendorCode);
}
