package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soltetix.messenger.main.ProfileActivity;

import messenger.messenger.messenger.messenger.R;

/**
 * Turns ProfileActivity's banner pager to the next page, from the last back to the first. The
 * page change restarts the timer that posts this again. The kind is kept for the caller's
 * (target, kind) form; every kind does the same.
 */
public final class BannerRotator implements Runnable {
    public final int kind;
    public final Object target;

    public BannerRotator(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ProfileActivity profileActivity = (ProfileActivity) this.target;
        ViewPager pager = profileActivity.findViewById(R.id.viewPager_banners);
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
        }
    }
}
