package com.cyleto.mobile.weather.radar.widget.video;

import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays a raw video resource of the app in a loop, muted, as the home screen's live background.
 */
public class VideoBackgroundPlayer {
    private final VideoView videoView;
    private final String packageName;

    public VideoBackgroundPlayer(VideoView videoView, String packageName) {
        this.videoView = videoView;
        this.packageName = packageName;
        // Set once here, this listener applies to each later setVideoURI, so every video loops
        // muted.
        videoView.setOnPreparedListener(player -> {
            player.setLooping(true);
            player.setVolume(0f, 0f);
        });
    }

    public void playVideo(int rawRes) {
        // rawRes is a resource id, wrapped in an android.resource URI of this package.
        videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + rawRes));
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void resume() {
        // start continues from the paused position.
        videoView.start();
    }
}
