// Stand-in for the video player library (com.dueeeke.videoplayer): plays a URL with
// android.media.MediaPlayer on a SurfaceView and reports its states to a BaseVideoController.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

public class IjkVideoView extends FrameLayout {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    // When false, start() does nothing while the active network is a mobile one.
    public static boolean IS_PLAY_ON_MOBILE_NETWORK = false;

    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private BaseVideoController controller;
    private String url;
    private int state = STATE_IDLE;
    private boolean mute;

    public IjkVideoView(Context context) {
        super(context);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null)
                    mediaPlayer.setDisplay(holder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null)
                    mediaPlayer.setDisplay(null);
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // Prepares the URL and plays once prepared; on a prepared, paused or finished player it plays.
    public void start() {
        if (mediaPlayer != null) {
            if (state >= STATE_PREPARED) {
                mediaPlayer.start();
                setPlayState(STATE_PLAYING);
            }
            return;
        }
        // Unlike the library, whose player asks its controller to show a mobile-network notice
        // before returning, this stub returns with no state change, so the controller is never
        // told.
        if (!IS_PLAY_ON_MOBILE_NETWORK && isMobileNetwork())
            return;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                setPlayState(STATE_PREPARED);
                setMute(mute);
                mp.start();
                setPlayState(STATE_PLAYING);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error();
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            if (surfaceHolder != null)
                mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            setPlayState(STATE_PREPARING);
        } catch (Exception e) {
            error();
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setMute(boolean isMute) {
        mute = isMute;
        if (mediaPlayer != null && state >= STATE_PREPARED)
            mediaPlayer.setVolume(mute ? 0 : 1, mute ? 0 : 1);
    }

    // The video always fills the view; the scale is not used.
    public void setScreenScale(int screenScale) {
    }

    public void setVideoController(BaseVideoController controller) {
        if (this.controller != null)
            removeView(this.controller);
        this.controller = controller;
        controller.setMediaPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void error() {
        mediaPlayer.release();
        mediaPlayer = null;
        setPlayState(STATE_ERROR);
    }

    private boolean isMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private void setPlayState(int playState) {
        state = playState;
        if (controller != null)
            controller.setPlayState(playState);
    }
}
