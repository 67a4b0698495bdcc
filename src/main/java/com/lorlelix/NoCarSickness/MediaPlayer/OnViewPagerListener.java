/*
 * Callbacks from a paging layout manager: first layout finished, a page released, and a page
 * selected.
 */
package com.lorlelix.NoCarSickness.MediaPlayer;

public interface OnViewPagerListener {
    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
