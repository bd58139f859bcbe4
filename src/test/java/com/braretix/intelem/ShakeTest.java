/*
 * Drives the shake lottery in Robolectric on two screens, the sales tab's ShakeFragment and the
 * account menu's ShakeActivity, and checks what they show against the fake backend's state. setUp
 * clears saved share screenshots, registers an accelerometer and logs in. Each test seeds the
 * prize pool and chances with lottery(), opens a screen and calls shake(), which feeds a resting
 * then a jolting reading. The tab answers with a result screen, the account screen with a dialog.
 * Wins are followed into the won list and the share screens, with shareouts and points read back;
 * leave and comeBack pause and resume screens to check sensor-listener registration.
 */
package com.braretix.intelem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.intelem.activity.Fxd2Activity;
import com.braretix.intelem.activity.JpxqActivity;
import com.braretix.intelem.activity.ShakeActivity;
import com.braretix.intelem.activity.ShareDialogActivity;
import com.braretix.intelem.activity.ShareToDialogActivity;
import com.braretix.intelem.activity.ShowZhongjiangActivity;
import com.braretix.intelem.activity.TjzjfActivity;
import com.braretix.intelem.bean.GiftEntity;
import com.braretix.intelem.ui.ShakeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	/**
	 * The share text expected for a win of gift 4, compared with both the share screen and the
	 * backend's stored content.
	 */
	static final String NUTS = "我在英特尔渠道集分宝的摇钱树摇中了坚果礼盒，快来一起赚集分吧！";
	MainActivity hub;
	TjzjfActivity recommend;
	/**
	 * Set by shakeTab; leave(sales) and comeBack(sales) rely on it having run.
	 */
	FragmentActivity sales;
	SensorManager sensors;

	@Before
	public void setUp() throws Exception {
		new StartTest().setUp();
		// listFiles gives null when the folder is missing, hence the empty fallback; old
		// screenshots are removed so each test starts with none.
		File[] shots = new File("/sdcard/intelem/shareimg").listFiles();
		for (File shot : shots == null ? new File[0] : shots) {
			shot.delete();
		}
		sensors = (SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE);
		// Adds the accelerometer that shake() looks up by type and sends readings to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		hub = (MainActivity) StartTest.loginToHub(StartTest.loginScreen(), "13800000000", "abc12345");
		recommend = (TjzjfActivity) Device.tab(hub, 0);
	}

	/** The prize pool: blank tickets, then how many 坚果礼盒 (gift 4) and 保温杯 (gift 5) are left; and the user's chances. */
	void lottery(int blanks, int nuts, int cups, int chances) throws Exception {
		// Values are stored as strings, the form the backend state keeps; pool entry 0 is gift 4
		// and entry 1 is gift 5.
		JSONObject shake = Device.backend.state().getJSONObject("shake").put("blanks", String.valueOf(blanks));
		shake.getJSONArray("pool").getJSONObject(0).put("qty", String.valueOf(nuts));
		shake.getJSONArray("pool").getJSONObject(1).put("qty", String.valueOf(cups));
		user().put("shakechances", String.valueOf(chances));
	}

	static JSONObject user() throws Exception {
		return Device.backend.state().getJSONArray("users").getJSONObject(0);
	}

	/** The phone shaken, a while after the last time: a resting reading, then a jolt. */
	void shake() {
		// Moves the main looper clock 3 s on first, so this shake is well apart from any earlier
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Two readings 200 ms apart: gravity alone on z, then a sharp change on every axis.
		for (float[] values : new float[][] { { 0, 0, 9.8f }, { 18, -6, 2 } }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
		}
	}

	/** Shakes on the sales tab and returns the result screen it opens. */
	Activity shakeFor() throws Exception {
		shake();
		// A null here means no result screen opened within 10 s.
		Activity result = Device.next(10000);
		assertNotNull(result);
		assertEquals(ShowZhongjiangActivity.class, result.getClass());
		return result;
	}

	/** A win on the sales tab, its prize screen's 确定: the share chooser it opens. */
	Activity win() throws Exception {
		// Only a win shows the OK button (a loss shows cancel only), and it opens the share
		// chooser.
		shakeFor().findViewById(R.id.layout_exit_dialog_ok_id).performClick();
		Activity chooser = Device.next(1000);
		assertEquals(ShareDialogActivity.class, chooser.getClass());
		return chooser;
	}

	/** The sales tab's 摇钱树 page, once it shows the chances. */
	ShakeFragment shakeTab() throws Exception {
		sales = (FragmentActivity) Device.tab(hub, 1);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) sales.findViewById(R.id.indicator)).getChildAt(0);
		// The third tab holds the 摇钱树 page.
		tabs.getChildAt(2).performClick();
		// A one-slot array, so the lambda below can store what it finds.
		ShakeFragment[] found = { null };
		assertTrue(Device.waitFor(10000, () -> {
			for (Fragment f : sales.getSupportFragmentManager().getFragments()) {
				// Keeps the last ShakeFragment with a view; a pass that finds none keeps the
				// earlier find.
				found[0] = f instanceof ShakeFragment && f.getView() != null ? (ShakeFragment) f : found[0];
			}
			// A non-empty chances text means the count has loaded from the backend.
			return found[0] != null && text(found[0].getView(), R.id.shengyu_yaojiangs_id).length() > 0;
		}));
		return found[0];
	}

	/** My account (the shared menu's item 0) and its 每日签到 row: the shake screen, once it shows the chances. */
	ShakeActivity myShake() throws Exception {
		PopupWindow menu = TjzjfActivity.getPopMenu(recommend);
		((ListView) menu.getContentView().findViewById(R.id.layout_pop_expandablelistview_id)).performItemClick(null, 0, 0);
		Activity account = Device.next(2000);
		account.findViewById(R.id.activity_wdxx_mrqd_id).performClick();
		ShakeActivity screen = (ShakeActivity) Device.next(2000);
		assertTrue(Device.waitFor(10000, () -> text(screen, R.id.shengyu_yaojiangs_id).length() > 0));
		return screen;
	}

	/** Leaves a screen as Android does when another comes to the front: what it has pending runs, then it pauses. */
	static void leave(Activity screen) {
		// Running 3 s of pending work first lets delayed tasks from a recent shake finish before
		// the pause; the listener tests use the opposite order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
	}

	static void comeBack(Activity screen) {
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
		// Runs what onResume posted, so the sensor listener the listener tests count is back in
		// place.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static ViewPager wonList(ShakeFragment tab) {
		return (ViewPager) tab.getView().findViewById(R.id.layout_main_bottom_viewpager_id);
	}

	/** The pictures page i of the won list shows, by gift id. */
	static List<String> page(ShakeFragment tab, int i) {
		ViewPager pager = wonList(tab);
		List<String> gifts = new ArrayList<String>();
		for (int c = 0; c < pager.getChildCount(); c++) {
			View page = pager.getChildAt(c);
			for (int id : new int[] { R.id.activity_yqs_img1_id, R.id.activity_yqs_img2_id, R.id.activity_yqs_img3_id, R.id.activity_yqs_img4_id }) {
				// ViewPager children are not kept in page order, so page i is the child whose left
				// edge is i times the pager width; each of its four slots holds a GiftEntity tag
				// once filled, and its title gives the gift id the tests compare.
				if (page.getLeft() == i * pager.getWidth() && page.findViewById(id).getTag() != null) {
					gifts.add(((GiftEntity) page.findViewById(id).getTag()).getTitle());
				}
			}
		}
		return gifts;
	}

	/** Taps the first picture on the won list's first page and returns the screen it opens. */
	static Activity tapPrize(ShakeFragment tab) throws Exception {
		ViewPager pager = wonList(tab);
		for (int c = 0; c < pager.getChildCount(); c++) {
			// A left edge of 0 marks the first page.
			if (pager.getChildAt(c).getLeft() == 0) {
				pager.getChildAt(c).findViewById(R.id.activity_yqs_img1_id).performClick();
			}
		}
		return Device.next(2000);
	}

	/** The shared content the service got, once it got n. */
	static JSONObject sharedOut(int n) throws Exception {
		JSONArray shares = Device.backend.state().getJSONArray("shareouts");
		// Waits until exactly n shares are stored and returns the last one; with more than n the
		// wait fails.
		assertTrue(Device.waitFor(10000, () -> shares.length() == n));
		return shares.getJSONObject(n - 1);
	}

	String recommendPoints() throws Exception {
		PopupWindow menu = TjzjfActivity.getPopMenu(recommend);
		((ListView) menu.getContentView().findViewById(R.id.layout_pop_expandablelistview_id)).performItemClick(null, 0, 0);
		Activity account = Device.next(2000);
		assertTrue(Device.waitFor(10000, () -> text(account, R.id.activity_wdxx_tjjf_id).length() > 0));
		return text(account, R.id.activity_wdxx_tjjf_id);
	}

	@Test
	public void theSalesTabShowsTheChancesAndAWinOpensThePrizeAndJoinsTheWonList() throws Exception {
		// No blanks and one gift 4 left, so the first shake must win it.
		lottery(0, 1, 0, 3);
		ShakeFragment tab = shakeTab();
		assertEquals("目前你有3次摇奖机会", text(tab.getView(), R.id.shengyu_yaojiangs_id));
		assertEquals("摇钱树开摇啦！销售集分，赢取好礼", text(tab.getView(), R.id.textView1));
		assertEquals(0, wonList(tab).getAdapter().getCount());

		Activity won = shakeFor();
		assertEquals("恭喜你中奖了，获得坚果礼盒！", text(won, R.id.layout_exit_dialog_showmsg_id));
		assertTrue(won.findViewById(R.id.layout_exit_dialog_ok_id).isShown());
		assertFalse(won.findViewById(R.id.layout_exit_dialog_cancel_id).isShown());
		// The spent chance shows both on screen and in the backend.
		assertEquals("目前你有2次摇奖机会", text(tab.getView(), R.id.shengyu_yaojiangs_id));
		assertTrue(Device.waitFor(10000, () -> page(tab, 0).equals(Arrays.asList("4"))));
		assertEquals(1, wonList(tab).getAdapter().getCount());
		assertEquals("2", user().getString("shakechances"));
	}

	@Test
	public void aLossOnlyClosesAndWithNoChanceLeftAShakeIsRefused() throws Exception {
		// Only blanks and a single chance: the shake loses and uses up the last chance.
		lottery(5, 0, 0, 1);
		ShakeFragment tab = shakeTab();
		Activity lost = shakeFor();
		assertEquals("很遗憾，这次没有摇中，再接再厉！", text(lost, R.id.layout_exit_dialog_showmsg_id));
		assertFalse(lost.findViewById(R.id.layout_exit_dialog_ok_id).isShown());
		lost.findViewById(R.id.layout_exit_dialog_cancel_id).performClick();
		assertTrue(lost.isFinishing());
		assertEquals("目前你有0次摇奖机会", text(tab.getView(), R.id.shengyu_yaojiangs_id));

		shake();
		// With no chance left the tab answers with a dialog and opens no result screen.
		assertEquals("亲！您还没有销售，赶紧销售集分来获取摇奖机会吧！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(Device.next(1000));

		// Pauses the sales tab as Android would before the account screen comes to the front.
		leave(sales);
		ShakeActivity screen = myShake();
		assertEquals("目前你有0次摇奖机会", text(screen, R.id.shengyu_yaojiangs_id));
		// Clears earlier toasts so only the account screen's answer is read.
		ShadowToast.reset();
		shake();
		assertEquals("你当前没有摇奖机会!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", user().getString("shakechances"));
		assertEquals(0, user().getJSONArray("shakeprizes").length());
	}

	@Test
	public void myAccountsShakeWinsAndTheWonPrizeOpensItsDetails() throws Exception {
		lottery(0, 1, 0, 3);
		ShakeActivity screen = myShake();
		assertEquals("目前你有3次摇奖机会", text(screen, R.id.shengyu_yaojiangs_id));
		// The account screen names today's prize and shows the result as a dialog, not a new
		// screen.
		assertEquals("今天摇奖的奖品为:坚果礼盒", text(screen, R.id.activity_yyy_giftname_id));
		shake();
		assertEquals("恭喜你中奖了，获得坚果礼盒！", StartTest.dialogMessage());
		assertEquals("目前你有2次摇奖机会", text(screen, R.id.shengyu_yaojiangs_id));

		leave(screen);
		ShakeFragment tab = shakeTab();
		assertTrue(Device.waitFor(10000, () -> page(tab, 0).equals(Arrays.asList("4"))));
		// Tapping the win in the tab's won list opens its details, filled from the backend.
		Activity details = tapPrize(tab);
		assertEquals(JpxqActivity.class, details.getClass());
		assertTrue(Device.waitFor(10000, () -> text(details, R.id.activity_ckmd_content_title_id).length() > 0));
		assertEquals("坚果礼盒", text(details, R.id.activity_ckmd_content_title_id));
		assertEquals("20", text(details, R.id.activity_lpxq_name_id));
		assertEquals("每日坚果，八种口味", text(details, R.id.activity_lpxq_memo_id).trim());
	}

	@Test
	public void shakingAgainAfterAPauseStillDraws() throws Exception {
		lottery(5, 0, 0, 3);
		ShakeActivity screen = myShake();
		// A pause and resume before the first shake must leave the listener working, on the
		// account screen and then on the tab.
		leave(screen);
		comeBack(screen);
		shake();
		assertEquals("很遗憾，这次没有摇中，再接再厉！", StartTest.dialogMessage());
		assertEquals("目前你有2次摇奖机会", text(screen, R.id.shengyu_yaojiangs_id));

		leave(screen);
		ShakeFragment tab = shakeTab();
		leave(sales);
		comeBack(sales);
		assertEquals("很遗憾，这次没有摇中，再接再厉！", text(shakeFor(), R.id.layout_exit_dialog_showmsg_id));
		assertEquals("目前你有1次摇奖机会", text(tab.getView(), R.id.shengyu_yaojiangs_id));
	}

	@Test
	public void aScreenLeftRightAfterAShakeStopsListeningUntilItComesBack() throws Exception {
		lottery(5, 0, 0, 3);
		ShakeActivity screen = myShake();
		shake();
		// Pauses straight after the shake and only then runs 3 s of pending work, unlike leave();
		// no listener may stay registered until the resume.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		comeBack(screen);
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void leavingRightAfterAShakeFreesTheSensorUntilTheTabComesBack() throws Exception {
		lottery(5, 0, 0, 3);
		shakeTab();
		shake();
		// The same order on the sales tab: pause, then the delayed work, then no listener until it
		// comes back.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(sales);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		comeBack(sales);
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void aWinIsSharedWithItsScreenshotAndTheShareIsCredited() throws Exception {
		lottery(0, 1, 0, 3);
		shakeTab();
		// The chooser's share_to_wx opens the share screen with the win's text and its screenshot.
		win().findViewById(R.id.share_to_wx).performClick();
		Activity fxd = Device.next(1000);
		assertEquals(Fxd2Activity.class, fxd.getClass());
		assertEquals("炫到微信好友", text(fxd, R.id.layout_header_title_id));
		assertEquals(NUTS, text(fxd, R.id.activity_fxd_content_id));
		assertNotNull(((ImageView) fxd.findViewById(R.id.activity_share_img_id)).getDrawable());
		JSONObject out = sharedOut(1);
		// The backend stored the share as ShareID C, type 5, product 0 with the win's text.
		assertEquals("C 5 0 " + NUTS, out.getString("ShareID") + " " + out.getString("ShareOutType") + " " + out.getString("ProductID")
				+ " " + out.getString("ShareCont"));
		// The uploaded screenshot is named after the gift id.
		assertTrue(out.getString("PhotoURL1").endsWith("share_4.jpg"));

		fxd.findViewById(R.id.activity_fxd_submit_id).performClick();
		assertTrue(Device.waitFor(10000, fxd::isFinishing));
		// Submitting the share credits 2 recommend points.
		assertEquals("2", recommendPoints());
	}

	@Test
	public void aCancelledShareOfAWinCreditsNothing() throws Exception {
		lottery(0, 1, 0, 3);
		shakeTab();
		win().findViewById(R.id.share_to_wx).performClick();
		Activity fxd = Device.next(1000);
		// This property makes the share come back cancelled; it is cleared before the points check
		// so later tests share normally.
		System.setProperty("intelem.share.result", "cancel");
		fxd.findViewById(R.id.activity_fxd_submit_id).performClick();
		assertTrue(Device.waitFor(10000, fxd::isFinishing));
		System.clearProperty("intelem.share.result");
		assertEquals("0", recommendPoints());
	}

	@Test
	public void aScreenSharedFromTheChooserGetsTheLinkOfItsUploadedContent() throws Exception {
		lottery(0, 1, 0, 3);
		shakeTab();
		Activity chooser = win();
		chooser.findViewById(R.id.share_to_cancle).performClick();
		assertTrue(chooser.isFinishing());
		((ApplicationContext) hub.getApplication()).shareUrl = "https://mobile.share-host.example/IntelBCET/share/0.htm";
		// Port 1 on loopback refuses connections, so the upload for this share fails.
		System.setProperty("intelem.server", "http://127.0.0.1:1");
		Device.launch(new Intent(hub, ShareToDialogActivity.class).putExtra("id", 1002)).findViewById(R.id.share_to_tweibo).performClick();
		Activity failed = Device.next(1000);
		System.setProperty("intelem.server", Device.backend.url());
		failed.findViewById(R.id.activity_fxd_submit_id).performClick();
		// With no fresh link the share is refused with a toast and the screen stays open; the
		// preset link is not used.
		assertEquals("分享链接未生成,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(Device.waitFor(1000, failed::isFinishing));

		// With the server restored the same share succeeds: ShareID B is stored and the app's link
		// moves to the uploaded content's page 1.
		Activity to = Device.launch(new Intent(hub, ShareToDialogActivity.class).putExtra("id", 1002));
		to.findViewById(R.id.share_to_tweibo).performClick();
		Activity fxd = Device.next(1000);
		assertEquals("分享到腾讯微博", text(fxd, R.id.layout_header_title_id));
		assertEquals("B", sharedOut(1).getString("ShareID"));
		ApplicationContext app = (ApplicationContext) fxd.getApplication();
		assertTrue(Device.waitFor(10000, () -> "https://mobile.share-host.example/IntelBCET/share/1.htm".equals(app.shareUrl)));
		fxd.findViewById(R.id.activity_fxd_submit_id).performClick();
		assertTrue(Device.waitFor(10000, fxd::isFinishing));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWonPrizeWithItsScreenshotIsSharedFromTheWonList() throws Exception {
		lottery(0, 1, 0, 3);
		ShakeFragment tab = shakeTab();
		win().findViewById(R.id.share_to_cancle).performClick();
		assertTrue(Device.waitFor(10000, () -> page(tab, 0).equals(Arrays.asList("4"))));
		Activity fxd = tapPrize(tab);
		assertEquals(Fxd2Activity.class, fxd.getClass());
		// A prize tapped in the won list opens the share screen directly, for share id 1008.
		assertEquals(1008, fxd.getIntent().getIntExtra("shareid", 0));
		assertEquals("炫到微信朋友圈", text(fxd, R.id.layout_header_title_id));
		assertEquals(NUTS, sharedOut(1).getString("ShareCont"));
		fxd.findViewById(R.id.activity_fxd_submit_id).performClick();
		assertTrue(Device.waitFor(10000, fxd::isFinishing));
		assertEquals("2", recommendPoints());
	}

	@Test
	public void theWonListShowsEachWinOnItsPageOfFour() throws Exception {
		for (int i = 0; i < 3; i++) {
			// Three earlier wins of gift 4 are seeded, so the first page starts with three of its
			// four slots filled.
			user().getJSONArray("shakeprizes").put(new JSONObject().put("giftid", "4").put("txtcon", NUTS));
		}
		// Two gift 5 left and no blanks: the next two shakes both win it.
		lottery(0, 0, 2, 3);
		ShakeFragment tab = shakeTab();
		assertTrue(Device.waitFor(10000, () -> page(tab, 0).size() == 3));
		win().findViewById(R.id.share_to_cancle).performClick();
		// The first new win fills the fourth slot; the second starts page 1, making two pages.
		assertTrue(Device.waitFor(10000, () -> page(tab, 0).equals(Arrays.asList("4", "4", "4", "5"))));
		win().findViewById(R.id.share_to_cancle).performClick();
		assertTrue(Device.waitFor(10000, () -> page(tab, 1).equals(Arrays.asList("5"))));
		assertEquals(2, wonList(tab).getAdapter().getCount());
		assertEquals(Arrays.asList("4", "4", "4", "5"), page(tab, 0));
	}
}
