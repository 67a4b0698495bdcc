// Stand-in for the video player library (com.dueeeke.videoplayer): the base of a controller view
// laid over an IjkVideoView.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.IjkVideoView;

public abstract class BaseVideoController extends FrameLayout {
    protected View mControllerView;
    protected IjkVideoView mMediaPlayer;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mControllerView = LayoutInflater.from(context).inflate(getLayoutId(), this, false);
        addView(mControllerView);
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    public void setMediaPlayer(IjkVideoView mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    // Receives the player's states: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, -1 error.
    public void setPlayState(int playState) {
    }

    // This stand-in shows no status view of its own, so there is nothing to hide.
    protected void hideStatusView() {
    }
}
