/* Small stand-in for AndExoPlayer's AndExoPlayerView (com.potyvideo.library), written for this app's
 * calls: plays a local video file through Android's own VideoView and MediaPlayer, with a media
 * controller and a loading spinner, and tells the callback when playback fails. */
package com.potyvideo.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.potyvideo.library.globalInterfaces.ExoPlayerCallBack;

import java.io.File;

public class AndExoPlayerView extends FrameLayout {
    private final VideoView videoView;
    private final ProgressBar progressBar;
    private ExoPlayerCallBack exoPlayerCallBack;
    private boolean playWhenReady;

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.BLACK);
        }
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(mediaPlayer -> progressBar.setVisibility(GONE));
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            reportError();
            return true;
        });
    }

    /** Plays the video file at this path (once ready, if play-when-ready is on). */
    public void setSource(String path) {
        if (path == null || !new File(path).isFile()) {
            reportError();
            return;
        }
        showProgress();
        try {
            videoView.setVideoPath(path);
            if (playWhenReady) {
                videoView.start();
            }
        } catch (RuntimeException e) {
            reportError();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public void setExoPlayerCallBack(ExoPlayerCallBack exoPlayerCallBack) {
        this.exoPlayerCallBack = exoPlayerCallBack;
    }

    /** Stops playback and lets the media player go; a new source starts it again. */
    public void stopPlayer() {
        videoView.stopPlayback();
        progressBar.setVisibility(GONE);
    }

    /** Shows the loading spinner over the video until the next source is ready. */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        videoView.setEnabled(enabled);
    }

    /** A disabled player takes no touches, so its controls stay hidden. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !isEnabled() || super.onInterceptTouchEvent(event);
    }

    private void reportError() {
        progressBar.setVisibility(GONE);
        if (exoPlayerCallBack != null) {
            exoPlayerCallBack.onError();
        }
    }
}
