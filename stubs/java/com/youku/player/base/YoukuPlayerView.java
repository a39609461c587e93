package com.youku.player.base;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Youku player SDK's player view. Nothing is decoded: playVideo shows which
 * Youku video is playing.
 */
public class YoukuPlayerView extends TextView {

	public YoukuPlayerView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void playVideo(String vid) {
		Log.i("debug", "Youku play " + vid);
		setText("正在播放视频：" + vid);
	}
}
