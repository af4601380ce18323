/*
 * Streams one fixed help video from the configured server into a VideoView with the standard
 * playback controls.
 */
package net.rennelia.brac.bmfpoerptup;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the help video from the server.
 */
public class ShowVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // The address is the base URL plus /sc plus /help.mp4, so choosing another server in the
        // settings changes the video source too.
        videoView.setVideoURI(Uri.parse(App.getServerUrl() + "/help.mp4"));
        videoView.start();
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
