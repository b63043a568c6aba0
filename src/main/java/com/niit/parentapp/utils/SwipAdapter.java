// ListView adapter whose rows scroll sideways: the left view fills the screen width, the right view sits beside it.
package com.niit.parentapp.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public abstract class SwipAdapter extends BaseAdapter {
    private final Context context;

    public SwipAdapter(Context context) {
        this.context = context;
    }

    protected abstract View generateLeftView(int position, View convertView);

    protected abstract View generateRightView(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HorizontalScrollView row;
        LinearLayout content;
        View oldLeft = null, oldRight = null;
        if (convertView instanceof HorizontalScrollView) {
            row = (HorizontalScrollView) convertView;
            content = (LinearLayout) row.getChildAt(0);
            oldLeft = content.getChildAt(0);
            oldRight = content.getChildAt(1);
            content.removeAllViews();
        } else {
            row = new HorizontalScrollView(context);
            row.setHorizontalScrollBarEnabled(false);
            row.setOverScrollMode(View.OVER_SCROLL_NEVER);
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View left = generateLeftView(position, oldLeft);
        View right = generateRightView(position, oldRight);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams leftParams = left.getLayoutParams();
        int leftHeight = leftParams != null ? leftParams.height : LinearLayout.LayoutParams.WRAP_CONTENT;
        content.addView(left, new LinearLayout.LayoutParams(screenWidth, leftHeight));
        if (right.getLayoutParams() instanceof LinearLayout.LayoutParams)
            content.addView(right);
        else
            content.addView(right, new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
        row.scrollTo(0, 0);
        return row;
    }
}
