/*
 * Tests of the recommend tab, reached from a hub with a user logged in: sharing through each
 * channel of its grid, the QR code, the about and exit items of its menu, the version check and
 * the popular-apps list. setUp waits until the tab has stored its share info before any channel is
 * tapped. The outcome of a share is steered by the system property intelem.share.result, which
 * tearDown clears so later tests get the default. The tests combine the helpers channel, share,
 * recommendPoints and menu, and they read recommend points back from a freshly opened account
 * screen to check what was credited.
 */
package com.braretix.intelem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.intelem.activity.AboutActivity;
import com.braretix.intelem.activity.AppListActivity;
import com.braretix.intelem.activity.FxdActivity;
import com.braretix.intelem.activity.GuideActivity;
import com.braretix.intelem.activity.TjzjfActivity;
import com.braretix.intelem.activity.WdxxActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
	MainActivity hub;
	/**
	 * The recommend tab, taken from tab 0 of the hub.
	 */
	TjzjfActivity tab;

	@Before
	public void setUp() throws Exception {
		new StartTest().setUp();
		hub = (MainActivity) StartTest.loginToHub(StartTest.loginScreen(), "13800000000", "abc12345");
		tab = (TjzjfActivity) Device.tab(hub, 0);
		// Waits up to 10 s for the "g.url" key in the shareinfos preferences.
		assertTrue(Device.waitFor(10000, () -> tab.getSharedPreferences("shareinfos", 0).contains("g.url")));
	}

	@After
	public void tearDown() {
		// Clears the property, because a system property outlives the test that set it.
		System.clearProperty("intelem.share.result");
	}

	/** Taps a channel of the grid and returns the share screen it opens. */
	Activity channel(int position) throws Exception {
		GridView grid = (GridView) tab.findViewById(R.id.activity_tjzjf_gridview_id);
		grid.performItemClick(null, position, position);
		return position == 0 || position == 2 ? null : Device.next(2000);
	}

	void share(Activity fxd) throws Exception {
		// Every channel handed to share must open FxdActivity; a different screen fails here
		// before any tap.
		assertEquals(FxdActivity.class, fxd.getClass());
		fxd.findViewById(R.id.activity_fxd_submit_id).performClick();
		// The share counts as done only once the share screen is finishing, within 10 s.
		assertTrue(Device.waitFor(10000, fxd::isFinishing));
	}

	String recommendPoints() throws Exception {
		// A new account screen is launched on each call, so the points reflect the backend at that
		// moment. The wait's result is not checked, so the text is whatever is shown after at most
		// 10 s.
		Activity account = Device.launch(new Intent(hub, WdxxActivity.class));
		TextView points = (TextView) account.findViewById(R.id.activity_wdxx_tjjf_id);
		Device.waitFor(10000, () -> points.getText().length() > 0);
		return points.getText().toString();
	}

	void menu(int item) {
		// getPopMenu is static here and takes the tab, while SalesTest calls an instance method of
		// the same name.
		PopupWindow menu = TjzjfActivity.getPopMenu(tab);
		ListView list = (ListView) menu.getContentView().findViewById(R.id.layout_pop_expandablelistview_id);
		list.performItemClick(null, item, item);
	}

	@Test
	public void recommendTabShowsTheChannelsAndTheUnreadCount() throws Exception {
		GridView grid = (GridView) tab.findViewById(R.id.activity_tjzjf_gridview_id);
		// The six channels are positions 0 to 5, and the tests below use each of them.
		assertEquals(6, grid.getAdapter().getCount());
		// bv_message is a static badge on TjzjfActivity; it must become shown before its count of
		// unread messages can be read as 1.
		assertTrue(Device.waitFor(10000, () -> TjzjfActivity.bv_message.isShown()));
		assertEquals("1", TjzjfActivity.bv_message.getText().toString());
	}

	@Test
	public void everyChannelSharesTheInvitationAndCreditsRecommendPoints() throws Exception {
		assertNull(channel(0));
		Intent sms = shadowOf(Device.app()).getNextStartedActivity();
		// Channel 0 starts an SMS intent whose body ends with the invitation page carrying uid
		// 1001.
		assertTrue(sms.getStringExtra("sms_body").endsWith("htmlpage.htm?uid=1001"));
		share(channel(1));
		// Channel 2 opens a chooser with two items, and each item in turn leads to a share screen
		// that is then submitted.
		for (int wechat = 0; wechat < 2; wechat++) {
			channel(2);
			AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(choose).clickOnItem(wechat);
			share(Device.next(2000));
		}
		share(channel(3));
		share(channel(4));
		// After the SMS and five submitted shares (channel 1, channel 2 twice, channels 3 and 4),
		// the account shows 12 recommend points.
		assertEquals("12", recommendPoints());
	}

	@Test
	public void aQqShareReportedAsFailedCreditsNothing() throws Exception {
		System.setProperty("intelem.share.result", "error");
		// With the property set to "error", the share through channel 4 still closes its screen,
		// but it raises the failure toast and credits nothing.
		share(channel(4));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertEquals("0", recommendPoints());
	}

	@Test
	public void aCancelledShareCreditsNothing() throws Exception {
		System.setProperty("intelem.share.result", "cancel");
		// The submit is tapped directly, without share, because a cancelled share screen is not
		// asserted to finish.
		channel(1).findViewById(R.id.activity_fxd_submit_id).performClick();
		// The condition never holds, so this only lets 2 s pass before the next channel is tapped.
		Device.waitFor(2000, () -> false);
		share(channel(4));
		assertEquals("0", recommendPoints());
	}

	@Test
	public void theQrCodeDecodesToTheInvitationLink() throws Exception {
		Activity fxd = channel(5);
		// The QR bitmap's pixels are read row by row, with the width as the stride, and decoded
		// with ZXing through a hybrid binarizer.
		Bitmap qr = ((BitmapDrawable) ((ImageView) fxd.findViewById(R.id.activity_lpxq_img_id)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("https://mobile.points-app.example/IntelBCET/htmlpage.htm?from=qr&uid=1001", text);
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		// Item 3 of the tab's pop menu opens the about screen.
		menu(3);
		Activity about = Device.next(2000);
		assertEquals(AboutActivity.class, about.getClass());
		assertEquals("Version：1.0", ((TextView) about.findViewById(R.id.activity_about_version_id)).getText().toString());
	}

	@Test
	public void exitClosesTheAppAndTheNextStartLogsInAgain() throws Exception {
		// Item 4 asks for confirmation, and its dialog's OK button finishes the hub.
		menu(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_exit_dialog_ok_id).performClick();
		assertTrue(hub.isFinishing());
		Device.launcher();
		// A restart after exit lands on the guide screen within 20 s instead of going straight
		// back to the hub.
		assertEquals(GuideActivity.class, Device.next(20000).getClass());
	}

	@Test
	public void aNewerVersionIsOfferedForDownload() throws Exception {
		// Raising the server's version to 1.1 makes the start-up dialog offer a download.
		Device.backend.state().getJSONObject("version").put("strversion", "1.1");
		assertEquals("发现新版本:1.1,新版更新内容:修正若干问题", StartTest.startDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the confirm tap posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(2000); // the answer waits on the main looper while a collection runs
		System.gc();
		// The download is written to the app's external files directory as intelem.apk, and the
		// next started activity is the installer for that package type.
		File apk = new File(Device.app().getExternalFilesDir(null), "intelem.apk");
		assertTrue(Device.waitFor(10000, apk::exists));
		Intent install = shadowOf(Device.app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void popularAppsArePagedAndATapDownloads() throws Exception {
		// Reset so the first toast read is the one the app list raises.
		ShadowToast.reset();
		Activity apps = Device.launch(new Intent(hub, AppListActivity.class));
		PullToRefreshListView list = (PullToRefreshListView) apps.findViewById(R.id.activity_pyq_pullistview_id);
		// The first page holds 4 apps.
		assertTrue(Device.waitFor(10000, () -> list.getRefreshableView().getAdapter().getCount() == 4));
		assertEquals("the first page is page 1", "加载中^_^ 请稍后", ShadowToast.getTextOfLatestToast());
		Device.pull(list, true);
		// After the pull, the toast reports zero new apps.
		assertTrue(Device.waitFor(10000, () -> "加载完成,成功更新0条app".equals(ShadowToast.getTextOfLatestToast())));
		ListView rows = list.getRefreshableView();
		// Only the app tapped is downloaded, so the other app's file must not exist.
		rows.performItemClick(null, 1, 0);
		File apk = new File(Device.app().getExternalFilesDir(null), "超级计算器.apk");
		assertTrue(Device.waitFor(10000, apk::exists));
		assertFalse(new File(Device.app().getExternalFilesDir(null), "记事本.apk").exists());
	}
}
