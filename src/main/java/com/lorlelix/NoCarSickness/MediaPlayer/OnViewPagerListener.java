package com.lorlelix.NoCarSickness.MediaPlayer;

/**
 * Page events passed from the paging layout manager to its owner.
 */
public interface OnViewPagerListener {
    void onInitComplete();

    void onPageRelease(boolean z, int i);

    void onPageSelected(int i, boolean z);
}
