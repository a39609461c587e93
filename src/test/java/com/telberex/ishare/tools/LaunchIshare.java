package com.telberex.ishare.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telberex.ishare.TestSupport;
import com.telberex.ishare.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of com.telberex.ishare (not a test: its name matches no Surefire pattern). Starts the shop server
 * replacement in this JVM, points the app at it, starts the launcher (or -Dactivity=FQCN), follows the screens it
 * opens (-Dfollow=N, default 3), prints each screen's view tree with its texts, and saves a PNG of the last one
 * with -Dshot=file.png:
 *   mvn -q test -Dtest=LaunchIshare [-Dactivity=com.telberex.ishare.Activity.MainActivity] [-Dshot=target/main.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchIshare {

	@Test
	public void launch() throws Exception {
		ShopServer server = TestSupport.startServer();
		String name = System.getProperty("activity", "");
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
				name.isEmpty() ? "com.telberex.ishare.Activity.WelcomeActivity" : name);
		Activity a = null;
		for (int i = Integer.getInteger("follow", 3); intent != null && i >= 0; i--) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			a = Robolectric.buildActivity(cls, intent).setup().get();
			TestSupport.idleFor(3000);
			System.out.println("=== " + cls.getName());
			dump(a.getWindow().getDecorView().findViewById(android.R.id.content), "");
			intent = shadowOf(a).getNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				System.out.println("=== opens " + intent);
				intent = null;
			}
		}
		String shot = System.getProperty("shot", "");
		if (!shot.isEmpty()) {
			shot(a, shot);
		}
		server.stop();
	}

	/** Saves a PNG of the activity's window. */
	public static void shot(Activity a, String path) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File f = new File(path).getAbsoluteFile();
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("=== screenshot " + f);
	}

	/** Prints a view tree: class, id, text, visibility, size. */
	public static void dump(View v, String indent) {
		StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() > 0) {
			try {
				sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception ignored) {
				sb.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v.getVisibility() != View.VISIBLE) {
			sb.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		}
		System.out.println(sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']'));
		if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
