// The app's side drawer: wraps the activity's content and shows a menu panel on its left.
package com.niit.parentapp.menudrawer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu {

    private final Activity activity;
    private final FrameLayout container;
    private final LinearLayout menuPanel;
    private OnMenuListener menuListener;
    private boolean isOpened;

    public ResideMenu(Activity activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
        menuPanel = new LinearLayout(activity);
        menuPanel.setOrientation(LinearLayout.VERTICAL);
        // Being clickable, the panel consumes its own touches, so they never reach the content
        // beneath it.
        menuPanel.setClickable(true);
        menuPanel.setVisibility(View.GONE);
        // The panel takes four fifths of the screen width; for example, 1080 px gives 864 px.
        int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        menuPanel.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the decor view's content into this menu's layout, with the menu panel above it.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        // The content must leave the decor before joining the container, because a view can have
        // only one parent.
        decor.removeViewAt(0);
        container.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the content so it draws on top. It starts GONE until openMenu.
        container.addView(menuPanel);
        // Index 0 puts the container where the content used to be.
        decor.addView(container, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Kept for MenuActivity's call: this drawer slides in flat, without a 3D turn.
    public void setUse3D() {
    }

    public void setBackground() {
        menuPanel.setBackgroundColor(Color.WHITE);
    }

    // Kept for MenuActivity's call: the content is not scaled while the menu is open.
    public void setScaleValue() {
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * direction is ignored. Every item fills the panel's width and height.
     */
    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        menuPanel.addView(menuItem, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * direction is ignored. The listener is told even if the menu was already open.
     */
    public void openMenu(int direction) {
        isOpened = true;
        menuPanel.setVisibility(View.VISIBLE);
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        // Closing a closed menu does nothing and does not notify the listener.
        if (!isOpened) {
            return;
        }
        isOpened = false;
        menuPanel.setVisibility(View.GONE);
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    /**
     * Called from the activity's dispatchTouchEvent: touches go to the window as usual, except that
     * a touch outside the open panel closes the menu.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isOpened && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect panelRect = new Rect();
            menuPanel.getGlobalVisibleRect(panelRect);
            // A touch outside the open panel only closes the menu; that touch never reaches any
            // view.
            if (!panelRect.contains((int) ev.getX(), (int) ev.getY())) {
                closeMenu();
                return true;
            }
        }
        return activity.getWindow().superDispatchTouchEvent(ev);
    }

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }
}
