/*
 * Drives MainActivity's ExampleInterface module the way the JS bridge would and reads what reaches
 * JS from the static EMITTED list. Because of that shared state, setUp clears the events, the
 * WeChat registrations and the stored WeChat-pay flag. tearDown resets PayTaskAnswer so that a
 * test's set answer does not leak into the next test.
 */
package com.tellenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTaskAnswer;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telberex.ishare.TestSupport;
import com.tellenor.helper.MySharePreferenceHelper;
import com.tellenor.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The com.tellenor pay shell (run with com.tellenor.MainApplication): the start, and ExampleInterface's
 * methods called as the JS bridge would, with the Alipay / WeChat stand-ins; events are read from
 * DeviceEventManagerModule.EMITTED.
 */
@RunWith(RobolectricTestRunner.class)
public class PayShellTest {
	/**
	 * This is an alias of the static list every emitter appends to, so events from earlier calls
	 * stay until it is cleared.
	 */
	private static final List<DeviceEventManagerModule.Event> EVENTS = DeviceEventManagerModule.EMITTED;
	/**
	 * A well-formed WeChat order. unknownTypeOrBadPayInfo pairs it with an unknown pay type.
	 */
	private static final String WECHAT_ORDER = "{\"appId\":\"wx8888\",\"mchId\":\"1900000109\",\"prepayId\":\"wx201703\","
			+ "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"5K8264ILTK\",\"timeStamp\":1490000000,\"paySign\":\"C380BEC2\"}";
	private ActivityController<MainActivity> mController;
	private MainActivity mMain;
	private ExampleInterface mModule;

	@Before
	public void setUp() {
		EVENTS.clear();
		WXAPIFactory.REGISTERED.clear();
		// Each test starts with the WeChat-pay flag off.
		MySharePreferenceHelper.setIsWeiXinPay(false);
	}

	@After
	public void tearDown() {
		PayTaskAnswer.reset();
	}

	private void startMain() {
		// setup() runs create, start and resume, so the modules exist and MainActivity is their
		// current activity.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mMain = mController.get();
		mModule = (ExampleInterface) mMain.getNativeModule("ExampleInterface");
	}

	/** Pays with Alipay and waits for the event the worker thread's answer leads to. */
	private String alipay() throws Exception {
		// Clearing again lets one test pay twice and see only the second call's event.
		EVENTS.clear();
		mModule.HandleMessage("alipay", "partner=\"2088\"&out_trade_no=\"T1\"&total_fee=\"0.01\"");
		// The answer comes from a worker thread, so the main looper is idled until an event
		// arrives or 5000 ms pass. Exactly one event is then required.
		TestSupport.idleUntil(() -> !EVENTS.isEmpty(), 5000);
		assertEquals(1, EVENTS.size());
		assertEquals("AndroidToRNMessage", EVENTS.get(0).name);
		return (String) EVENTS.get(0).data;
	}

	@Test
	public void splashOpensReactHostWithExampleInterface() {
		WelcomeStartActivity splash = Robolectric.buildActivity(WelcomeStartActivity.class).setup().get();
		// Nothing starts at 2900 ms, but something does after 100 ms more, so the splash delay is
		// 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The packages contribute exactly one native module.
		assertEquals(1, main.getNativeModules().size());
		assertTrue(main.getNativeModule("ExampleInterface") instanceof ExampleInterface);
	}

	@Test
	public void alipayUnpaidReportsFailure() throws Exception {
		startMain();
		assertEquals("{\"success\":\"false\",\"msg\":\"支付宝支付失败\"}", alipay());
	}

	@Test
	public void alipayStatusRules() throws Exception {
		startMain();
		// Status 9000 maps to success "true". Status 8000 gives success "false" with a different
		// message from the default failure.
		PayTaskAnswer.set("resultStatus={9000};memo={};result={partner=\"2088\";success=\"true\"}");
		assertEquals("{\"success\":\"true\",\"msg\":\"支付宝支付成功\"}", alipay());
		PayTaskAnswer.set("resultStatus={8000};memo={处理中};result={}");
		assertEquals("{\"success\":\"false\",\"msg\":\"支付结果确认\"}", alipay());
	}

	@Test
	public void wechatResultReachesJsOnceOnResume() {
		startMain();
		// Starting a WeChat pay registers the app id and opens WXPayEntryActivity, but nothing
		// reaches JS yet.
		mModule.HandleMessage("wechat", WECHAT_ORDER);
		assertEquals(Arrays.asList("YOUR_WECHAT_APP_ID"), WXAPIFactory.REGISTERED);
		Intent answer = shadowOf(mMain).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertTrue(EVENTS.isEmpty());
		// MainActivity is paused before the callback activity is created, as when the app hands
		// off to another screen.
		mController.pause();
		WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get();
		// The callback activity finishes itself during create.
		assertTrue(callback.isFinishing());
		// The result reaches JS only on resume. The extra pause and resume below emit nothing
		// more, so it is delivered once.
		mController.resume();
		assertEquals(1, EVENTS.size());
		assertEquals("{\"success\":\"false\",\"msg\":\"微信支付失败\"}", EVENTS.get(0).data);
		mController.pause().resume();
		assertEquals(1, EVENTS.size());
		// A second order goes out through the kept helper.
		mModule.HandleMessage("wechat", WECHAT_ORDER);
		assertEquals(WXPayEntryActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitNeedsSecondPressWithin2000ms() throws Exception {
		// The second press in the window runs finish() then System.exit(0), which would end the test
		// JVM; so the test checks the first press and that the window it arms lasts exactly 2000 ms.
		startMain();
		// isExit is private with no getter, so it is read by reflection.
		Field armed = MainActivity.class.getDeclaredField("isExit");
		armed.setAccessible(true);
		mModule.HandleExit();
		assertEquals("再按一次,退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(mMain.isFinishing());
		// The flag holds at 1999 ms and clears at 2000 ms, which pins the window's length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(true, armed.get(mMain));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(false, armed.get(mMain));
		// A press after the window has closed only toasts again, so two toasts have been shown and
		// the activity is still open.
		mModule.HandleExit();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(mMain.isFinishing());
	}

	@Test
	public void wechatRefreshBroadcastRegistersApp() {
		// No activity is started here; the idle lets the broadcast be delivered before the check.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("YOUR_WECHAT_APP_ID"), WXAPIFactory.REGISTERED);
	}

	@Test
	public void unknownTypeOrBadPayInfo() {
		startMain();
		// The two calls together start no activity and emit one event. That event carries the
		// exception-prefixed failure text, which the assert also prints if it fails.
		mModule.HandleMessage("unionpay", WECHAT_ORDER);
		mModule.HandleMessage("wechat", "appId=wx8888");
		assertNull(shadowOf(mMain).getNextStartedActivity());
		assertEquals(1, EVENTS.size());
		assertTrue((String) EVENTS.get(0).data, ((String) EVENTS.get(0).data).startsWith("{\"success\":\"false\",\"msg\":\"异常："));
	}
}
