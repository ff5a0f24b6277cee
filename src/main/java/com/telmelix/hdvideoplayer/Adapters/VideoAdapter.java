/*
 * Binds each Video to a row of name, duration and size, and removes given videos from the shared
 * list.
 */
package com.telmelix.hdvideoplayer.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telmelix.hdvideoplayer.Model.Video;
import com.telmelix.hdvideoplayer.R;

import java.util.List;

public class VideoAdapter extends SelectableAdapter<Video> {

    public VideoAdapter(Context context, List<Video> videos) {
        super(context, videos, R.layout.row_video);
    }

    /**
     * For example, 200000 ms shows as "03:20" and 3000000 bytes as "2.9 MiB".
     */
    @Override
    protected void bind(View row, Video video) {
        ((TextView) row.findViewById(R.id.video_name)).setText(video.getName());
        ((TextView) row.findViewById(R.id.video_duration)).setText(video.getDuration());
        ((TextView) row.findViewById(R.id.video_size)).setText(video.getSizeReadable());
    }

    /** Removes the videos from the list; the caller refreshes the view. */
    public void deleteVideo(List<Video> videos) {
        // Video defines no equals, so only the very objects held here are removed, each of their
        // occurrences.
        items.removeAll(videos);
    }
}
