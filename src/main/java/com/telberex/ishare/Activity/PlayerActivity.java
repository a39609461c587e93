/*
 * Plays the video whose id arrives in the "id" extra, using a YoukuPlayerView built in code as the
 * whole content view. The no-title feature is requested before setContentView, as Android
 * requires.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.youku.player.base.YoukuPlayerView;

/**
 * 视频播放：用优酷播放器播放 extra "id" 指定的视频
 */
public class PlayerActivity extends Activity {

	private YoukuPlayerView mPlayerView;	// 优酷播放器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPlayerView = new YoukuPlayerView(this);
		setContentView(mPlayerView);
		mPlayerView.playVideo(getIntent().getStringExtra("id"));
	}
}
