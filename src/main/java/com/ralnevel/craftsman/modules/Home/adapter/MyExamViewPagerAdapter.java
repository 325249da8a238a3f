/*
 * Serves the given question fragments to a ViewPager in list order, one page each, and takes the
 * page count from the list's size.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnevel.craftsman.modules.Home.activity.MyExamFragment;

import java.util.List;

/**
 * One page per question.
 */
public class MyExamViewPagerAdapter extends FragmentPagerAdapter {
    private final List<MyExamFragment> fragments;

    public MyExamViewPagerAdapter(FragmentManager fm, List<MyExamFragment> fragments) {
        super(fm);
        // Kept by reference, so the caller's changes to the list alter the page count, but the
        // pager only sees them after notifyDataSetChanged.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
