package com.lorlelix.NoCarSickness.MediaPlayer;

import android.content.Context;

import com.dueeeke.videoplayer.player.IjkVideoView;
import com.lorlelix.carsound.UQCommon.Base16Encoder;
import com.lorlelix.carsound.UQCommon.CAutoApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The player view that keeps a copy of each network video in the app's cache dir, so a page seen
 * again plays the copy instead of fetching the video again.
 */
public class CacheIjkVideoView extends IjkVideoView {
    private boolean mCacheEnabled;

    public CacheIjkVideoView(Context context) {
        super(context);
    }

    public void setCacheEnabled(boolean enabled) {
        this.mCacheEnabled = enabled;
    }

    @Override
    public void setUrl(final String url) {
        // Only URLs starting with "http", https included, are cached. Anything else, such as a
        // local path, plays as given.
        if (!mCacheEnabled || !url.startsWith("http")) {
            super.setUrl(url);
            return;
        }
        // The file is named by the hex digest of the URL, two characters per byte, so one URL
        // always maps to one file.
        final File file = new File(getContext().getCacheDir(), Base16Encoder.encode(CAutoApp.md5.digest(url.getBytes())));
        if (file.exists()) {
            super.setUrl(file.getAbsolutePath());
            return;
        }
        // A first view streams from the network while the copy downloads beside it, so the copy
        // serves only later calls.
        super.setUrl(url);
        // The copy is written under a temporary name and renamed once whole, so a cut-off fetch
        // never passes for a cached video.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File tmp = null;
                try {
                    // The temp file sits in the target's own dir, so the rename stays within one
                    // file system.
                    tmp = File.createTempFile("video", ".tmp", file.getParentFile());
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    out.close();
                    in.close();
                    tmp.renameTo(file);
                } catch (Exception e) {
                    // On any failure the partial file is removed and nothing is cached, so the
                    // next setUrl for this URL fetches again.
                    if (tmp != null) tmp.delete();
                }
            }
        }).start();
    }
}
