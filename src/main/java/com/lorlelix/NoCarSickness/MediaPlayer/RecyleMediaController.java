/*
 * Video controller overlay that shows a cover image and a play icon over the shared player. A tap
 * anywhere on the overlay pauses a playing video and shows the play icon, or starts a paused one
 * and hides the icon. setPlayState shows the cover when the player reports the state logged as
 * idle and hides it once the state logged as playing arrives; the player class loads each new
 * thumbnail into this cover through getThumb.
 */
package com.lorlelix.NoCarSickness.MediaPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.util.L;
import com.lorlelix.NoCarSickness.R;

public class RecyleMediaController extends BaseVideoController {
    private View iv_play;
    private ImageView thumb;

    public RecyleMediaController(Context context) {
        super(context);
    }

    public RecyleMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyleMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        // mControllerView is the view inflated from getLayoutId, so these lookups depend on the
        // ids in mediaplayer_controller.
        this.thumb = this.mControllerView.findViewById(R.id.iv_thumb);
        this.iv_play = this.mControllerView.findViewById(R.id.iv_play);
        this.mControllerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The play icon is toggled only here; setPlayState never changes it, so after a
                // new video starts the icon keeps whatever state the last tap left.
                if (RecyleMediaController.this.mMediaPlayer.isPlaying()) {
                    RecyleMediaController.this.mMediaPlayer.pause();
                    RecyleMediaController.this.iv_play.setVisibility(View.VISIBLE);
                } else {
                    RecyleMediaController.this.mMediaPlayer.start();
                    RecyleMediaController.this.iv_play.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // hideStatusView runs for every state, including those the branches below ignore.
        hideStatusView();
        // Only three states are handled: 0 shows the cover, 2 only logs, and 3 hides the cover;
        // any other state leaves the cover as it was.
        if (playState != 0) {
            if (playState != 2) {
                if (playState == 3) {
                    L.e("STATE_PLAYING");
                    this.thumb.setVisibility(View.GONE);
                }
            } else {
                L.e("STATE_PREPARED");
            }
        } else {
            L.e("STATE_IDLE");
            this.thumb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null until initView has run.
     */
    public ImageView getThumb() {
        return this.thumb;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mediaplayer_controller;
    }
}
