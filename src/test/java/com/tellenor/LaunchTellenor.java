package com.tellenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telberex.ishare.tools.LaunchIshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start of com.tellenor (not a test: its name matches no Surefire pattern; runs with
 * com.tellenor.MainApplication through this package's robolectric.properties). Starts WelcomeStartActivity, lets
 * its 3 s splash pass, follows to MainActivity (-Dfollow=0 stays on the splash), prints both view trees, the
 * native modules the React host made, and the AndroidToRNMessage events. -Dpay=alipay|wechat [-DpayInfo=...]
 * calls ExampleInterface.HandleMessage as JS would (a WeChat answer goes through its callback activity and
 * MainActivity's resume); -Dshot=file.png saves a PNG of the last screen:
 *   mvn -q test -Dtest=LaunchTellenor [-Dpay=wechat] [-Dshot=target/tellenor.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTellenor {

	@Test
	public void launch() throws Exception {
		DeviceEventManagerModule.EMITTED.clear();
		Activity a = Robolectric.buildActivity(WelcomeStartActivity.class).setup().get();
		System.out.println("=== " + a.getClass().getName());
		LaunchIshare.dump(a.findViewById(android.R.id.content), "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null && Integer.getInteger("follow", 1) > 0) {
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
			MainActivity m = main.get();
			a = m;
			System.out.println("=== " + a.getClass().getName());
			LaunchIshare.dump(a.findViewById(android.R.id.content), "");
			for (NativeModule module : m.getNativeModules()) {
				System.out.println("=== native module " + module.getName() + " (" + module.getClass().getName() + ")");
			}
			String pay = System.getProperty("pay", "");
			if (!pay.isEmpty()) {
				((ExampleInterface) m.getNativeModule("ExampleInterface")).HandleMessage(pay, System.getProperty("payInfo",
						"{\"appId\":\"wx8888\",\"mchId\":\"1900000109\",\"prepayId\":\"wx201703\",\"packageValue\":\"Sign=WXPay\","
						+ "\"nonceStr\":\"5K8264ILTK\",\"timeStamp\":\"1490000000\",\"paySign\":\"C380BEC2\"}"));
				for (int i = 0; i < 100 && DeviceEventManagerModule.EMITTED.isEmpty() && shadowOf(a).peekNextStartedActivity() == null; i++) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idle();
				}
				Intent answer = shadowOf(a).getNextStartedActivity();
				if (answer != null) {
					System.out.println("=== opens " + answer.getComponent().getClassName());
					main.pause();
					Robolectric.buildActivity(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer).create();
					main.resume();
				}
			}
		}
		for (DeviceEventManagerModule.Event e : DeviceEventManagerModule.EMITTED) {
			System.out.println("=== event " + e);
		}
		String shot = System.getProperty("shot", "");
		if (!shot.isEmpty()) {
			LaunchIshare.shot(a, shot);
		}
	}
}
