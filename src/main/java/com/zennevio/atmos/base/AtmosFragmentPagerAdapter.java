package com.zennevio.atmos.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of AtmosFragments titled by getTitle(). Only the current page is resumed, so its
 * onVisible runs when it is selected and onInvisible when it is left.
 */
public class AtmosFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<AtmosFragment> fragments;

    public AtmosFragmentPagerAdapter(FragmentManager fm, List<AtmosFragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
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

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
