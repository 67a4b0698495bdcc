/*
 * Adapter for the paged feed that inflates one page layout per item and binds only its thumbnail
 * image through Glide; the video itself is placed into a page separately by the player class, and
 * subclasses supply the thumbnail URL for each position.
 */
package com.lorlelix.NoCarSickness.MediaPlayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorlelix.NoCarSickness.R;

public abstract class RecyclerPlayerAdapter extends RecyclerView.Adapter<RecyclerPlayerAdapter.VideoHolder> {
    private Context context;

    public abstract String GetThumb(int position);

    public RecyclerPlayerAdapter(Context context) {
        this.context = context;
    }

    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(this.context).inflate(R.layout.mediaplayer_item, parent, false));
    }

    public void onBindViewHolder(VideoHolder holder, int position) {
        Glide.with(this.context).load(GetThumb(position)).into(holder.thumb);
    }

    public int getItemCount() {
        // The item count is fixed and does not depend on any data, so GetThumb is asked for
        // positions 0 to 9999 and must answer for each.
        return 10000;
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;

        VideoHolder(View itemView) {
            super(itemView);
            // Keeps the page's thumbnail view so onBindViewHolder can load into it without another
            // lookup.
            this.thumb = itemView.findViewById(R.id.thumb);
        }
    }
}
