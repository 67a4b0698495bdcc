/*
 * Plays a vertically paged video feed in a RecyclerView by moving one shared video view into
 * whichever page is current, so only one player exists at a time. Subclasses supply the thumbnail
 * and video URL for each position. Init creates the player and its controller, then sets an
 * adapter that fills page thumbnails and a paging layout manager whose listener starts play on the
 * first page, switches pages on selection and releases the player when the playing page leaves.
 * The lifecycle methods do nothing until Init has created the player.
 */
package com.lorlelix.NoCarSickness.MediaPlayer;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.lorlelix.NoCarSickness.R;

public abstract class CRecyclerPLayer {
    /**
     * Starts at 0 and is not set by onInitComplete, so it already matches the first page that
     * startPlay(0) plays; a later selection of page 0 therefore does not restart it.
     */
    private int mCurrentPosition;
    public CacheIjkVideoView mIjkVideoView;
    private RecyclerView mRecyclerView;
    private RecyleMediaController mTikTokController;

    public abstract String GetThumb(int position);

    public abstract String GetVideoUrl(int position);

    public void Init(RecyclerView recyclerView) {
        // Only the first call does anything; later calls, even with another RecyclerView, are
        // ignored and keep the first setup.
        if (this.mRecyclerView == null) {
            this.mRecyclerView = recyclerView;
            this.mIjkVideoView = new CacheIjkVideoView(this.mRecyclerView.getContext());
            this.mTikTokController = new RecyleMediaController(this.mRecyclerView.getContext());
            this.mIjkVideoView.setVideoController(mTikTokController);
            this.mIjkVideoView.setCacheEnabled(true);
            this.mIjkVideoView.setScreenScale(0);
            RecyclerPlayerAdapter adapter = new RecyclerPlayerAdapter(this.mRecyclerView.getContext()) {
                public String GetThumb(int i) {
                    return CRecyclerPLayer.this.GetThumb(i);
                }
            };
            ViewPagerLayoutManager viewPagerLayoutManager = new ViewPagerLayoutManager(this.mRecyclerView.getContext(), LinearLayoutManager.VERTICAL);
            this.mRecyclerView.setLayoutManager(viewPagerLayoutManager);
            this.mRecyclerView.setAdapter(adapter);
            viewPagerLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
                public void onInitComplete() {
                    CRecyclerPLayer.this.startPlay(0);
                }

                public void onPageRelease(boolean isNext, int position) {
                    // Releases only when the page leaving is the one playing, so pages recycled
                    // off-screen without the player leave it untouched.
                    if (CRecyclerPLayer.this.mCurrentPosition == position) {
                        CRecyclerPLayer.this.mIjkVideoView.release();
                    }
                }

                public void onPageSelected(int position, boolean isBottom) {
                    // Skips re-selection of the playing page; startPlay runs before the position
                    // is stored, so startPlay never reads the new value.
                    if (CRecyclerPLayer.this.mCurrentPosition != position) {
                        CRecyclerPLayer.this.startPlay(position);
                        CRecyclerPLayer.this.mCurrentPosition = position;
                    }
                }
            });
        }
    }

    private void startPlay(int position) {
        // The page to play in is taken as the first attached child of the RecyclerView, and its
        // R.id.container frame receives the player.
        FrameLayout frameLayout = this.mRecyclerView.getChildAt(0).findViewById(R.id.container);
        // The thumbnail goes into the controller's cover image, which stays over the video until
        // the controller reports the playing state.
        Glide.with(this.mRecyclerView.getContext()).load(GetThumb(position)).into(this.mTikTokController.getThumb());
        // Move the shared player view into the current page's container
        ViewParent parent = this.mIjkVideoView.getParent();
        // A view can have only one parent, so it must be detached from the previous page before
        // addView, which would otherwise throw IllegalStateException.
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(this.mIjkVideoView);
        }
        frameLayout.addView(this.mIjkVideoView);
        this.mIjkVideoView.setUrl(GetVideoUrl(position));
        this.mIjkVideoView.start();
    }

    public void Pause() {
        if (this.mIjkVideoView != null) {
            this.mIjkVideoView.pause();
        }
    }

    public void onPause() {
        if (this.mIjkVideoView != null) {
            this.mIjkVideoView.pause();
        }
    }

    public void setMute(boolean isMute) {
        if (this.mIjkVideoView != null) {
            this.mIjkVideoView.setMute(isMute);
        }
    }

    public void onResume() {
        if (this.mIjkVideoView != null) {
            this.mIjkVideoView.resume();
        }
    }

    /**
     * Releases the player but keeps the reference, so the null checks in the other methods still
     * pass afterwards.
     */
    public void onDestroy() {
        if (this.mIjkVideoView != null) {
            this.mIjkVideoView.release();
        }
    }
}
