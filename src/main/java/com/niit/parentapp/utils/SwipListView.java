// ListView for SwipAdapter rows: a sideways swipe snaps a row open on its right view, or shut.
package com.niit.parentapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

public class SwipListView extends ListView {
    private HorizontalScrollView touchedRow, openRow;

    public SwipListView(Context context) {
        super(context);
    }

    public SwipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchedRow = rowAt(ev);
            if (openRow != null && openRow != touchedRow) {
                openRow.smoothScrollTo(0, 0);
                openRow = null;
            }
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchedRow != null) {
            int rightWidth = touchedRow.getChildAt(0).getWidth() - touchedRow.getWidth();
            boolean open = rightWidth > 0 && touchedRow.getScrollX() > rightWidth / 2;
            touchedRow.smoothScrollTo(open ? rightWidth : 0, 0);
            openRow = open ? touchedRow : null;
            touchedRow = null;
        }
        return handled;
    }

    private HorizontalScrollView rowAt(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        return child instanceof HorizontalScrollView && ((HorizontalScrollView) child).getChildCount() > 0
                ? (HorizontalScrollView) child : null;
    }
}
