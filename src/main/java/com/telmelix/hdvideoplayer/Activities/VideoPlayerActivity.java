package com.telmelix.hdvideoplayer.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telmelix.hdvideoplayer.Model.Video;
import com.telmelix.hdvideoplayer.R;

import java.util.List;

/**
 * Plays the video at "video_index" of "video_list", both in the "video_info" bundle, full screen.
 * The controller's previous and next buttons move through that list.
 */
public class VideoPlayerActivity extends Activity {
    private VideoView videoView;
    private List<Video> videos;
    private int index;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoView = (VideoView) findViewById(R.id.video_view);
        Bundle bundle = getIntent().getBundleExtra("video_info");
        videos = (List<Video>) bundle.getSerializable("video_list");

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(index + 1);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(index - 1);
            }
        });
        videoView.setMediaController(mediaController);
        play(bundle.getInt("video_index"));
    }

    /** Plays the video at that position of the list; past either end nothing happens. */
    private void play(int position) {
        if (position < 0 || position >= videos.size()) {
            return;
        }
        index = position;
        videoView.setVideoPath(videos.get(position).getData());
        videoView.start();
    }
}
