/*
 * Implements ViewPager.OnPageChangeListener to track whether the current scroll was started by a
 * user's drag, and exposes the answer through isChangeStateByUser. Only scroll-state changes
 * update the flag; the scroll and selection callbacks do nothing.
 */
package com.tordalix.sincroguia.listener;

import android.support.v4.view.ViewPager;

public class SGOnPageChangeListener implements ViewPager.OnPageChangeListener
{
    private static String TAG = "SGOnPageChangeListener";

    private ViewPager page;
    private boolean isChangeStateByUser = false;

    public SGOnPageChangeListener(ViewPager page)
    {
        this.page = page;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // DRAGGING sets the flag and IDLE clears it. SETTLING leaves it unchanged, so a drag stays
        // marked as user-driven until the page comes to rest. A smooth programmatic scroll that
        // never drags keeps it false.
        if(state == ViewPager.SCROLL_STATE_DRAGGING)
        {
            isChangeStateByUser = true;
        }
        else if(state == ViewPager.SCROLL_STATE_IDLE)
        {
            isChangeStateByUser = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
    }

    /**
     * @return the page
     */
    public ViewPager getPage() {
        return page;
    }

    /**
     * @param page the page to set
     */
    public void setPage(ViewPager page) {
        this.page = page;
    }

    /**
     * @return the isChangeStateByUser
     */
    public boolean isChangeStateByUser() {
        return isChangeStateByUser;
    }

    /**
     * @param isChangeStateByUser the isChangeStateByUser to set
     */
    public void setChangeStateByUser(boolean isChangeStateByUser) {
        this.isChangeStateByUser = isChangeStateByUser;
    }
}
