package com.youku.player;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the Youku player SDK's YoukuPlayerBaseApplication: the application base the
 * player needs. The download (caching) screens and path it asks for are not used by the
 * stand-in player.
 */
public abstract class YoukuPlayerBaseApplication extends Application {

	public abstract Class<? extends Activity> getCachingActivityClass();

	public abstract Class<? extends Activity> getCachedActivityClass();

	public abstract String configDownloadPath();
}
