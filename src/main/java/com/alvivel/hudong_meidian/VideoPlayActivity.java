/*
 * Plays the video at the intent's path in a VideoView with standard media controls and hides the
 * progress bar once the player is prepared.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

/**
 * 播放社区视频：path 为视频地址，缓冲时显示进度条
 */
public class VideoPlayActivity extends Activity {
	VideoView buffer;
	ProgressBar probar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay);
		buffer = (VideoView) findViewById(R.id.buffer);
		probar = (ProgressBar) findViewById(R.id.probar);
		buffer.setMediaController(new MediaController(this));
		buffer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				probar.setVisibility(View.GONE);
			}
		});
		buffer.setVideoPath(getIntent().getStringExtra("path"));
		// start() may be called before preparation finishes; VideoView begins playback as soon as
		// the player is ready.
		buffer.start();
	}
}
