package com.tordalix.sincroguia.fragments.content.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of one guide row. GuideFragment fills it from a background task before the row is shown,
 * and refills it on the main thread; after clearFragments the new pages are collected apart and
 * shown from the next notifyDataSetChanged, so the pager never sees the list change under it.
 */
public class GuideFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<Fragment> pending = null;

    public GuideFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        (pending != null ? pending : fragments).add(fragment);
    }

    public void clearFragments() {
        pending = new ArrayList<Fragment>();
    }

    @Override
    public void notifyDataSetChanged() {
        if (pending != null) {
            fragments = pending;
            pending = null;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
