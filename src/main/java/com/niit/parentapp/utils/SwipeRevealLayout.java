// Row layout whose second child (main view) slides left on a drag or fling to reveal its first child.
package com.niit.parentapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends FrameLayout {

    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final ViewDragHelper dragHelper;
    private final float minFlingVelocity;
    private StateListener stateListener;
    private boolean opened;
    private int offset;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        minFlingVelocity = 300 * getResources().getDisplayMetrics().density;
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animate) {
        moveTo(true, animate);
    }

    public void close(boolean animate) {
        moveTo(false, animate);
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    private void moveTo(boolean open, boolean animate) {
        View main = mainView();
        int target = open ? -revealWidth() : 0;
        if (animate && main != null && isLaidOut()) {
            if (dragHelper.smoothSlideViewTo(main, main.getLeft() - offset + target, main.getTop()))
                ViewCompat.postOnAnimation(this, settle);
            else
                setOpened(open);
        } else {
            dragHelper.abort();
            if (main != null)
                main.offsetLeftAndRight(target - offset);
            offset = target;
            setOpened(open);
            requestLayout();
        }
    }

    private void setOpened(boolean open) {
        if (opened != open) {
            opened = open;
            if (stateListener != null)
                stateListener.onStateChanged(this, open);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE)
            offset = opened ? -revealWidth() : 0;
        if (mainView() != null)
            mainView().offsetLeftAndRight(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false))
                ViewCompat.postOnAnimation(SwipeRevealLayout.this, this);
        }
    };

    private class DragCallback extends ViewDragHelper.Callback {
        private int restLeft() {
            return mainView().getLeft() - offset;
        }

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == mainView() && revealWidth() > 0;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return revealWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return Math.max(restLeft() - revealWidth(), Math.min(left, restLeft()));
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            offset += dx;
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            boolean open = xvel < -minFlingVelocity || (xvel <= minFlingVelocity && -offset > revealWidth() / 2);
            int rest = restLeft();
            if (dragHelper.settleCapturedViewAt(open ? rest - revealWidth() : rest, releasedChild.getTop()))
                ViewCompat.postOnAnimation(SwipeRevealLayout.this, settle);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE)
                setOpened(offset != 0);
        }
    }
}
