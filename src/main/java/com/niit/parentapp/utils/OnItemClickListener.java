// Click callback of the gallery thumbnail strip, given the tapped position.
package com.niit.parentapp.utils;

public interface OnItemClickListener {
    void itemClickListener(int position);
}
