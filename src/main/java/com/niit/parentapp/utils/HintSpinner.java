// Spinner that reports a selection again when the already selected position is selected anew.
package com.niit.parentapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class HintSpinner extends Spinner {

    public HintSpinner(Context context) {
        super(context);
    }

    public HintSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(final int position) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        // A real change is reported by the Spinner after layout; post the repeat the same way.
        if (unchanged && getOnItemSelectedListener() != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getOnItemSelectedListener() != null && getSelectedItemPosition() == position)
                        getOnItemSelectedListener().onItemSelected(HintSpinner.this, getSelectedView(), position, getSelectedItemId());
                }
            });
        }
    }
}
