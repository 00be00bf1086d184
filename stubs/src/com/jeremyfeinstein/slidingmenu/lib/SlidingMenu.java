// Stand-in for the SlidingMenu library: the menu view lies behind the content, toggle() slides the content aside to show it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    // Touch modes as the app's callers use them: MARGIN opens the menu by a swipe from the left margin, NONE never does.
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private int touchModeAbove;
    private boolean menuShowing;
    private float downX;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        above = new FrameLayout(context);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResID) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, behind, true);
    }

    public void setContent(int layoutResID) {
        above.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, above, true);
    }

    // The menu is as wide as this view less the offset; the content keeps the offset in sight beside it.
    public void setBehindOffsetRes(int resID) {
        behindOffset = getResources().getDimensionPixelSize(resID);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        requestLayout();
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void toggle() {
        menuShowing = !menuShowing;
        behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        slide();
    }

    private void slide() {
        above.setTranslationX(menuShowing ? getWidth() - behindOffset : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        slide();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // A touch on the content beside the open menu closes it.
            return menuShowing && downX >= getWidth() - behindOffset;
        }
        return openedBySwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && menuShowing && downX >= getWidth() - behindOffset) {
            toggle();
        }
        openedBySwipe(ev);
        return true;
    }

    // Touch mode MARGIN: a swipe to the right from the left margin of the content opens the menu.
    private boolean openedBySwipe(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !menuShowing && touchModeAbove != TOUCHMODE_NONE
                && downX < 48 * getResources().getDisplayMetrics().density
                && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            toggle();
            return true;
        }
        return false;
    }
}
