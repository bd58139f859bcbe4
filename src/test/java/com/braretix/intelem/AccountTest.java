/*
 * Robolectric tests that drive the account screens end to end against the test server in
 * Device.backend. They cover registering with an SMS code, viewing and editing the profile with a
 * camera photo, changing the password, paging the points histories and messages, and logging out.
 * Tests reach screens as a user does: they click views and take the next started activity. They
 * read or change the server's state as JSON through user(). Pages that must fail are produced by
 * pointing intelem.server, which MyHttpClient.url reads on every request, at an unreachable
 * address and then restoring it.
 */
package com.braretix.intelem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretix.intelem.activity.FwtkActivity;
import com.braretix.intelem.activity.JfcsjlActivity;
import com.braretix.intelem.activity.LoginActivity;
import com.braretix.intelem.activity.SelectPicActivity;
import com.braretix.intelem.activity.TjzjfActivity;
import com.braretix.intelem.activity.UpdatePwdActivity;
import com.braretix.intelem.activity.WdxiaoxiActivity;
import com.braretix.intelem.activity.WdxxActivity;
import com.braretix.intelem.activity.WdxxEditActivity;
import com.braretix.intelem.activity.WjmmActivity;
import com.braretix.intelem.activity.ZcxdActivity;
import com.braretix.intelem.activity.ZcxdCompletedActivity;
import com.braretix.intelem.activity.ZhuceActivity;
import com.braretix.intelem.bean.ScoreList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The hub's first tab, set by toHub; menu() opens its popup menu.
	 */
	TjzjfActivity tab;

	@Before
	public void setUp() throws Exception {
		new StartTest().setUp();
	}

	void toHub(Activity login, String name, String pwd) throws Exception {
		StartTest.AD.delete();
		// The hub returned by loginToHub is a MainActivity, and its tab 0 is TjzjfActivity, the
		// first entry of TAB_CLASSES.
		tab = (TjzjfActivity) Device.tab((MainActivity) StartTest.loginToHub(login, name, pwd), 0);
	}

	/** Picks an item of the hub's "more" menu and follows it to the screen it opens. */
	Activity menu(int item) throws Exception {
		PopupWindow menu = TjzjfActivity.getPopMenu(tab);
		ListView list = (ListView) menu.getContentView().findViewById(R.id.layout_pop_expandablelistview_id);
		// Position and id are both the item index; account() uses 0 and the message tests use 1.
		list.performItemClick(null, item, item);
		return Device.next(2000);
	}

	/** My account, once its profile has arrived. */
	Activity account() throws Exception {
		Activity account = menu(0);
		assertEquals(WdxxActivity.class, account.getClass());
		// The points field stays empty until the profile answer is shown, so a non-empty value
		// marks its arrival.
		assertTrue(Device.waitFor(10000, () -> text(account, R.id.activity_jfhlp_bottom_text_jf_id).length() > 0));
		return account;
	}

	Activity open(Activity from, int view) throws Exception {
		// The screen the click starts is taken with Device.next, allowing two seconds.
		from.findViewById(view).performClick();
		return Device.next(2000);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		// Null when the field shows no error, so callers can compare the result directly with null
		// or a message.
		return error == null ? null : error.toString();
	}

	static JSONObject user(String loginname) throws Exception {
		// Reads the server's live state, so a returned object can be changed in place to alter
		// what the server answers next, as the tests do with spent, pwd and batchno. Returns null
		// when no user has that login name.
		for (int i = 0; i < Device.backend.state().getJSONArray("users").length(); i++) {
			JSONObject user = Device.backend.state().getJSONArray("users").getJSONObject(i);
			if (user.getString("loginname").equals(loginname)) {
				return user;
			}
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Stops at -1, the end of the stream; 8192 is only the chunk size.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The list of a pager screen's tab, by the tag FragmentPagerAdapter gives its fragments. */
	static PullToRefreshListView tabList(Activity screen, int position) {
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so
		// position 1 finds the second tab's fragment, which the pager must already have created.
		return (PullToRefreshListView) ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView().findViewById(R.id.activity_lpdhjl_pullistview_id);
	}

	static int rows(PullToRefreshListView list) {
		// Returns -1 before the list has an adapter, so waits on a count cannot pass early.
		// Headers and footers are subtracted; for example, an adapter count of 12 with one header
		// and one footer gives 10 rows.
		return list.getRefreshableView().getAdapter() == null ? -1 : list.getRefreshableView().getAdapter().getCount()
				- list.getRefreshableView().getHeaderViewsCount() - list.getRefreshableView().getFooterViewsCount();
	}

	/** Scrolls a list to its last row and draws a finger up from there, as a user asks for the next page. */
	static void pullUp(PullToRefreshListView list) throws Exception {
		// With the header at position 0, position rows(list) is the last data row. The 300 ms
		// pause with a never-true condition lets the list lay out before the pull.
		list.getRefreshableView().setSelection(rows(list));
		Device.waitFor(300, () -> false);
		Device.pull(list, true);
	}

	/** Pulls for the next page while the server is out of reach, and brings the server back. */
	static void failedPull(PullToRefreshListView list) throws Exception {
		// Every request from here on goes to an address the test expects to refuse connections,
		// because MyHttpClient.url swaps this property in for the scheme and host.
		System.setProperty("intelem.server", "http://127.0.0.1:1");
		pullUp(list);
		// Only the ending is checked, so any text before the connection message is allowed.
		assertTrue(StartTest.dialogMessage().endsWith("服务器连接异常-_-!!"));
		// Restored before returning, so the next pull reaches the test server again.
		System.setProperty("intelem.server", Device.backend.url());
	}

	/** Picks an item once the list has come and settled (a new list first selects 全部, which asks for the lists under it). */
	static void select(Spinner spinner, int count, int position) throws Exception {
		// count is the list size expected after loading. The one-second pause lets the automatic
		// first selection finish its requests before the wanted position is set.
		assertTrue(Device.waitFor(10000, () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count));
		Device.waitFor(1000, () -> false);
		spinner.setSelection(position);
	}

	/** The register form, from the login screen's register link, with a phone typed in and a code asked for it. */
	Activity registerForm(String phone) throws Exception {
		Activity zhuce = open(StartTest.loginScreen(), R.id.activity_login_tv_reg_id);
		assertEquals(ZhuceActivity.class, zhuce.getClass());
		type(zhuce, R.id.activity_zcxd_edit_mobile_id, phone);
		zhuce.findViewById(R.id.activity_zcxd_edit_btn_varify_id).performClick();
		return zhuce;
	}

	static void fill(Activity zhuce, String code, String pwd, String repwd, boolean terms) {
		// All fields are set and submit pressed in one call, so each call tests one combination;
		// name and company are fixed and are read back later on the account screen.
		type(zhuce, R.id.activity_zcxd_edit_et_varify_id, code);
		type(zhuce, R.id.activity_zcxd_edit_username_id, "李雷");
		type(zhuce, R.id.activity_zcxd_edit_compnay_id, "上海浦东 A&B 数码城");
		type(zhuce, R.id.activity_zcxd_edit_pwd_id, pwd);
		type(zhuce, R.id.activity_zcxd_edit_repeatpwd_id, repwd);
		((CheckBox) zhuce.findViewById(R.id.activity_zcxd_edit_chk_protocal_id)).setChecked(terms);
		zhuce.findViewById(R.id.activity_zcxd_edit_btn_submit_id).performClick();
	}

	@Test
	public void aNewAccountIsRegisteredWithTheSmsCodeAndLogsIn() throws Exception {
		Activity zhuce = registerForm("13900000009");
		// The backend keeps the code it sent to this phone; waiting for it shows the code request
		// reached the server.
		assertTrue(Device.waitFor(10000, () -> Device.backend.smsCode("13900000009") != null));
		// The third of three provinces is chosen, then the second of two cities; the county list
		// then loads a single entry whose text carries three leading spaces.
		select((Spinner) zhuce.findViewById(R.id.activity_zhuce_sheng_id), 3, 2);
		select((Spinner) zhuce.findViewById(R.id.activity_zhuce_city_id), 2, 1);
		Spinner county = (Spinner) zhuce.findViewById(R.id.activity_zhuce_county_id);
		assertTrue(Device.waitFor(10000, () -> county.getAdapter().getCount() == 1 && county.getSelectedItem().toString().equals("   浦东新")));

		fill(zhuce, Device.backend.smsCode("13900000009"), "lilei2024", "lilei2024", true);
		Activity done = Device.next(10000);
		assertEquals(ZcxdCompletedActivity.class, done.getClass());
		assertEquals("13900000009", text(done, R.id.activity_zcxd_username_id));
		assertEquals("lilei2024", text(done, R.id.activity_zcxd_password_id));
		// The server stored the ids of the chosen county and province.
		assertEquals("310115", user("13900000009").getString("countyid"));
		assertEquals("31", user("13900000009").getString("provinceid"));
		// The completion screen's submit leads to login, where the new account reaches the hub and
		// shows its profile with zero points.
		Activity login = open(done, R.id.activity_fxd_submit_id);
		assertEquals(LoginActivity.class, login.getClass());
		toHub(login, "13900000009", "lilei2024");
		Activity account = account();
		assertEquals("李雷", text(account, R.id.activity_wdxx_nc_tv_id));
		assertEquals("上海浦东 A&B 数码城", text(account, R.id.activity_wdxx_gsmc_tv_id));
		assertEquals("0", text(account, R.id.activity_jfhlp_bottom_text_jf_id));
	}

	@Test
	public void registeringRefusesMismatchedPasswordsUntickedTermsAWrongCodeAndATakenPhone() throws Exception {
		Activity zhuce = registerForm("13900000009");
		assertTrue(Device.waitFor(10000, () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
		String code = Device.backend.smsCode("13900000009");
		// Passwords that differ are caught on the screen and shown as an error on the repeat
		// field.
		fill(zhuce, code, "lilei2024", "lilei2025", true);
		assertEquals("两次输入密码不一致", error(zhuce, R.id.activity_zcxd_edit_repeatpwd_id));
		// Unticked terms raise an alert instead of sending a request.
		fill(zhuce, code, "lilei2024", "lilei2024", false);
		assertEquals("请勾选 英特尔隐私保护条款", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Guarantees a code that differs from the real one: 888888 when the real code is 999999,
		// otherwise 999999.
		fill(zhuce, code.equals("999999") ? "888888" : "999999", "lilei2024", "lilei2024", true);
		assertTrue(Device.waitFor(10000, () -> "验证码错误".equals(error(zhuce, R.id.activity_zcxd_edit_et_varify_id))));
		// After the wrong code, no user exists for the phone and no screen was started.
		assertNull(user("13900000009"));
		assertNull(shadowOf(Device.app()).getNextStartedActivity());

		// A phone that is already registered is turned away as soon as a code is asked for.
		Activity taken = registerForm("13800000000");
		assertEquals("该手机号已注册\n如忘记密码\n可以点击 -忘记密码-> 找回密码", StartTest.dialogMessage());
		// The negative button leads to the forgotten-password screen and finishes the register
		// form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(WjmmActivity.class, Device.next(2000).getClass());
		assertTrue(taken.isFinishing());
	}

	@Test
	public void theRegisterFormLinksToThePrivacyTerms() throws Exception {
		Activity zhuce = registerForm("13900000009");
		// The terms link opens the terms screen, whose WebView loads the privacy page.
		Activity terms = open(zhuce, R.id.activity_zcxd_edit_tv_protocal_id);
		assertEquals(FwtkActivity.class, terms.getClass());
		assertEquals("英特尔隐私保护条款", text(terms, R.id.layout_header_title_id));
		assertEquals("https://mobile.portal.example/IntelBCET/Register/Privacy_App.html",
				shadowOf((android.webkit.WebView) terms.findViewById(R.id.webView_jxxx_id)).getLastLoadedUrl());
		// The registration wizard is launched directly to check its header title.
		Activity wizard = Device.launch(new Intent(Device.app(), ZcxdActivity.class));
		assertEquals("注册向导", text(wizard, R.id.layout_header_title_id));
	}

	@Test
	public void myAccountShowsTheProfileAndThePoints() throws Exception {
		// spent lowers the available points: 100 total minus 30 gives 70.
		user("13800000000").put("spent", "30");
		toHub(StartTest.loginScreen(), "13800000000", "abc12345");
		Activity account = account();
		assertEquals("王小明", text(account, R.id.activity_wdxx_nc_tv_id));
		assertEquals("13800000000", text(account, R.id.activity_wdxx_mobile_id));
		assertEquals("用心卖好每一台电脑", text(account, R.id.activity_wdxx_qianming_id));
		assertEquals("北京中关村电脑城", text(account, R.id.activity_wdxx_gsmc_tv_id));
		assertEquals("wxm@example.com", text(account, R.id.activity_wdxx_email_tv_id));
		assertEquals("北京市海淀区中关村大街", text(account, R.id.activity_wdxx_address_tv_id));
		assertEquals("100", text(account, R.id.activity_jfhlp_bottom_text_jf_id));
		assertEquals("70", text(account, R.id.activity_jfhlp_bottom_text_kyjf_id));
		// The four per-kind totals, then the unread message count, which the message test later
		// sees drop to 0.
		assertEquals(Arrays.asList("0", "0", "100", "0", "1"), Arrays.asList(text(account, R.id.activity_wdxx_tjjf_id),
				text(account, R.id.activity_wdxx_fxjf_id), text(account, R.id.activity_wdxx_xsjf_id),
				text(account, R.id.activity_wdxx_xxjf_id), text(account, R.id.activity_wdxx_wdxx_tv_id)));
	}

	@Test
	public void theEditorSavesTheProfileWithANewPhotoAndTheAccountShowsIt() throws Exception {
		toHub(StartTest.loginScreen(), "13800000000", "abc12345");
		Activity account = account();
		// Opening the editor finishes the account screen, so account() is called again later to
		// see the saved values.
		Activity edit = open(account, R.id.activity_wdxx_nc_id);
		assertEquals(WdxxEditActivity.class, edit.getClass());
		assertTrue(account.isFinishing());
		assertEquals("王小明", text(edit, R.id.activity_wdxx_info_edit_nc_id));

		Activity pick = open(edit, R.id.activity_wdxx_info_edit_photo_id);
		assertEquals(SelectPicActivity.class, pick.getClass());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pick.findViewById(R.id.activity_select_pic_take_id).performClick();
		// The camera is not run; its intent is captured, and the test writes an 8x8 JPEG to the
		// EXTRA_OUTPUT path itself.
		Intent camera = shadowOf(Device.app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Bundle saved = new Bundle(); // the system ends the picker while the camera app runs and makes it again for the result
		// Rebuilding the picker from the saved bundle tests that photopath is restored. The camera
		// result then comes with null data, so the path can only come from that state.
		new Instrumentation().callActivityOnSaveInstanceState(pick, saved);
		pick = Robolectric.buildActivity(SelectPicActivity.class, pick.getIntent()).setup(saved).get();
		shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(pick.isFinishing());
		// Device.result hands the picker's result to the editor.
		Device.result(edit, pick);

		type(edit, R.id.activity_wdxx_info_edit_nc_id, "王大明");
		type(edit, R.id.activity_wdxx_info_edit_phone_id, "13911112222");
		type(edit, R.id.activity_wdxx_info_edit_email_id, "wdm@example.com");
		type(edit, R.id.activity_wdxx_info_edit_address_id, "北京市朝阳区建国路");
		edit.findViewById(R.id.activity_wdxx_info_edit_submit_id).performClick();
		// Saving finishes the editor and shows a toast.
		assertTrue(Device.waitFor(10000, edit::isFinishing));
		assertEquals("个人信息已保存", ShadowToast.getTextOfLatestToast());

		Activity again = account();
		assertEquals("王大明", text(again, R.id.activity_wdxx_nc_tv_id));
		assertEquals("13911112222", text(again, R.id.activity_wdxx_cellphone_tv_id));
		assertEquals("wdm@example.com", text(again, R.id.activity_wdxx_email_tv_id));
		assertEquals("北京市朝阳区建国路", text(again, R.id.activity_wdxx_address_tv_id));
		// The server's stored photo URL must serve exactly the bytes of the file written in the
		// camera step.
		try (InputStream in = new URL(Device.backend.url() + "/IntelBCET/" + user("13800000000").getString("photourl")).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), readAll(in)));
		}
	}

	@Test
	public void theEditorReportsARefusedSaveAndKeepsTheProfile() throws Exception {
		toHub(StartTest.loginScreen(), "13800000000", "abc12345");
		Activity edit = open(account(), R.id.activity_wdxx_nc_id);
		// Without batchno the server treats the session as gone, so the save is refused.
		user("13800000000").remove("batchno");
		type(edit, R.id.activity_wdxx_info_edit_nc_id, "王大明");
		edit.findViewById(R.id.activity_wdxx_info_edit_submit_id).performClick();
		assertEquals("登录已失效,请重新登录", StartTest.dialogMessage());
		// The editor stays open, and the server keeps the old name.
		assertFalse(edit.isFinishing());
		assertEquals("王小明", user("13800000000").getString("realname"));
	}

	@Test
	public void thePasswordIsChangedAndTheNewOneLogsIn() throws Exception {
		toHub(StartTest.loginScreen(), "13800000000", "abc12345");
		Activity change = open(account(), R.id.activity_wdxx_grsm_id);
		assertEquals(UpdatePwdActivity.class, change.getClass());
		// The two fields take the new password and its repeat.
		type(change, R.id.activity_wdxx_edit_nc_id, "newpass99");
		type(change, R.id.activity_wdxx_edit_grsm_id, "newpass99");
		change.findViewById(R.id.activity_wdxx_edit_submit_id).performClick();
		assertEquals("密码修改成功,请重新登录!", StartTest.dialogMessage());
		// The positive button leads back to login, where the old password is refused and the new
		// one reaches the hub.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity login = Device.next(2000);
		assertEquals(LoginActivity.class, login.getClass());
		StartTest.submit(login, "13800000000", "abc12345");
		assertEquals("用户名或密码错误", StartTest.dialogMessage());
		toHub(login, "13800000000", "newpass99");
	}

	@Test
	public void aNewPasswordIsRefusedOnScreenUnlessGoodAndByTheServiceForAWrongOldOne() throws Exception {
		toHub(StartTest.loginScreen(), "13800000000", "abc12345");
		Activity change = open(account(), R.id.activity_wdxx_grsm_id);
		// Each row is new password, repeat and expected error. The rows cover letters only, six
		// characters, the current password again, and a mismatched repeat.
		String[][] refused = { { "abcdefgh", "abcdefgh", "密码至少8位，且需字母和数字组合" }, { "abc123", "abc123", "密码至少8位，且需字母和数字组合" },
				{ "abc12345", "abc12345", "新密码和旧密码不能一样" }, { "newpass99", "newpass98", "两次输入不一致,请确认新密码" } };
		for (String[] r : refused) {
			type(change, R.id.activity_wdxx_edit_nc_id, r[0]);
			type(change, R.id.activity_wdxx_edit_grsm_id, r[1]);
			((EditText) change.findViewById(R.id.activity_wdxx_edit_nc_id)).setError(null);
			((EditText) change.findViewById(R.id.activity_wdxx_edit_grsm_id)).setError(null);
			// Errors were cleared just before, so only this submit's validation can set one.
			change.findViewById(R.id.activity_wdxx_edit_submit_id).performClick();
			// A mismatch is reported on the repeat field; the other refusals appear on the
			// new-password field.
			String shown = error(change, r[2].startsWith("两次") ? R.id.activity_wdxx_edit_grsm_id : R.id.activity_wdxx_edit_nc_id);
			assertEquals(r[0], r[2], shown);
		}

		// With a different stored password, the old one the app sends no longer matches, so the
		// service refuses the change and leaves pwd as it was set.
		String elsewhere = "5f4dcc3b5aa765d61d8327deb882cf99";
		user("13800000000").put("pwd", elsewhere);
		type(change, R.id.activity_wdxx_edit_nc_id, "newpass99");
		type(change, R.id.activity_wdxx_edit_grsm_id, "newpass99");
		change.findViewById(R.id.activity_wdxx_edit_submit_id).performClick();
		assertEquals("修改密码失败", StartTest.dialogMessage());
		assertEquals(elsewhere, user("13800000000").getString("pwd"));
	}

	@Test
	public void eachKindOfPointsHistoryShowsItsOwnRecordsPaged() throws Exception {
		// Adds twelve records for each kind 1 to 4 with amounts kind*100+i (kind 2 gives 201 to
		// 212), with times that grow with i.
		JSONObject me = user("13800000000");
		for (int kind = 1; kind <= 4; kind++) {
			for (int i = 1; i <= 12; i++) {
				me.getJSONArray("points").put(new JSONObject().put("IntegralType", String.valueOf(kind)).put("IntegralQTY", String.valueOf(kind * 100 + i))
						.put("IntegralName", "记录" + i).put("IntegralDate", "2026-12-01 10:" + (10 + i) + ":00"));
			}
		}
		toHub(StartTest.loginScreen(), "13800000000", "abc12345");
		Activity account = account();
		// The account's four entries, in the order of the history tabs 0 to 3 that show kinds 1 to
		// 4.
		int[] kinds = { R.id.wdxx_activity_tjjf_id, R.id.wdxx_activity_fxjf_id, R.id.wdxx_activity_xsjf_id, R.id.wdxx_activity_xxjf_id };
		for (int tab = 0; tab < 4; tab++) {
			Activity history = open(account, kinds[tab]);
			assertEquals(JfcsjlActivity.class, history.getClass());
			PullToRefreshListView list = tabList(history, tab);
			// The first page holds ten rows.
			assertTrue(Device.waitFor(10000, () -> rows(list) == 10));
			// Kind 3 has one record more than the twelve added: the sales record of 100 that the
			// account already shows.
			int kind = tab + 1, total = kind == 3 ? 13 : 12;
			// Position 1, past the header, holds kind*100+12, the latest added record, so the list
			// is newest first.
			assertEquals(String.valueOf(kind * 100 + 12), ((ScoreList) list.getRefreshableView().getItemAtPosition(1)).getJf());
			if (tab % 2 == 0) { // 推荐 and 销售: the page that failed comes with the next pull
				failedPull(list);
			}
			pullUp(list);
			assertTrue(Device.waitFor(10000, () -> rows(list) == total));
			// The toast counts the rows the second page added: 2, or 3 for kind 3.
			assertEquals("加载完成,成功更新" + (total - 10) + "条记录", ShadowToast.getTextOfLatestToast());
			for (int i = 1; i <= total; i++) {
				int jf = Integer.parseInt(((ScoreList) list.getRefreshableView().getItemAtPosition(i)).getJf());
				// Every row belongs to its tab's kind, apart from the extra 100 on kind 3.
				assertTrue(jf / 100 == kind || kind == 3 && jf == 100);
			}
		}
	}

	@Test
	public void readingAnUnreadMessageLowersTheBadgeAndMovesItToTheReadTab() throws Exception {
		toHub(StartTest.loginScreen(), "13800000000", "abc12345");
		// The badge shows the one unread message once the count arrives.
		assertTrue(Device.waitFor(10000, () -> TjzjfActivity.bv_message.isShown()));
		assertEquals("1", TjzjfActivity.bv_message.getText().toString());
		Activity messages = menu(1);
		assertEquals(WdxiaoxiActivity.class, messages.getClass());
		PullToRefreshListView unread = tabList(messages, 0);
		assertTrue(Device.waitFor(10000, () -> rows(unread) == 1 && unread.getRefreshableView().getChildCount() > 1));
		View row = unread.getRefreshableView().getChildAt(1);
		assertEquals("欢迎加入英特尔渠道集分宝", ((TextView) row.findViewById(R.id.layout_order_listview_item_content_id)).getText().toString());
		// Row 1 is the first message, past the header; opening it marks it read.
		unread.getRefreshableView().performItemClick(row, 1, 0);
		assertTrue(Device.waitFor(10000, () -> !TjzjfActivity.bv_message.isShown()));

		Activity again = menu(1);
		PullToRefreshListView read = tabList(again, 1);
		// The read tab now holds the message just read plus the one read before, and the unread
		// tab holds none.
		assertTrue(Device.waitFor(10000, () -> rows(read) == 2));
		assertEquals(0, rows(tabList(again, 0)));
		assertEquals("0", text(account(), R.id.activity_wdxx_wdxx_tv_id));
	}

	@Test
	public void unreadMessagesPageOnAfterAFailureAndEachOpensAndCountsByItself() throws Exception {
		// Eleven more unread messages, ids 3 to 13, make twelve unread with the existing one, more
		// than a ten-row first page.
		for (int i = 3; i <= 13; i++) {
			user("13800000000").getJSONArray("messages").put(new JSONObject().put("id", "" + i).put("content", "消息" + i)
					.put("createdate", "2026-12-01 10:" + (10 + i) + ":00").put("read", "0"));
		}
		toHub(StartTest.loginScreen(), "13800000000", "abc12345");
		PullToRefreshListView unread = tabList(menu(1), 0);
		ListView rows = unread.getRefreshableView();
		// The first page has ten rows, and the badge shows twelve.
		assertTrue(Device.waitFor(10000, () -> rows(unread) == 10 && "12".equals(TjzjfActivity.bv_message.getText().toString())));
		failedPull(unread);
		pullUp(unread);
		assertTrue(Device.waitFor(10000, () -> rows(unread) == 12));
		rows.setSelection(0);
		assertTrue(Device.waitFor(2000, () -> rows.getFirstVisiblePosition() <= 1 && rows.getChildCount() > 3));
		// getChildAt counts only attached views, so list positions 1 and 2 are offset by the first
		// visible position.
		View first = rows.getChildAt(1 - rows.getFirstVisiblePosition()), second = rows.getChildAt(2 - rows.getFirstVisiblePosition());
		// Expected badge after each tap: the first message, the second, then the first again;
		// reopening a read message does not lower the count.
		String[] badge = { "11", "10", "10" };
		for (int tap = 0; tap < 3; tap++) {
			View row = tap == 1 ? second : first;
			rows.performItemClick(row, tap == 1 ? 2 : 1, tap == 1 ? 1 : 0);
			// The first two taps expand their rows; the third tap, on the first row, collapses it
			// again.
			assertEquals(tap < 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.shrink_up).getVisibility());
			// A pause with a never-true condition, so the badge update can land.
			Device.waitFor(2000, () -> false);
			assertEquals(badge[tap], TjzjfActivity.bv_message.getText().toString());
		}
		// Ten unread messages remain, so the badge is still shown.
		assertTrue(TjzjfActivity.bv_message.isShown());
	}

	@Test
	public void aReadMessagesPageThatFailedIsAskedForAgain() throws Exception {
		// Eleven read messages plus the existing one give twelve, two past the first page.
		for (int i = 3; i <= 13; i++) {
			user("13800000000").getJSONArray("messages").put(new JSONObject().put("id", "" + i).put("content", "消息" + i)
					.put("createdate", "2026-11-21 10:00:00").put("read", "1"));
		}
		toHub(StartTest.loginScreen(), "13800000000", "abc12345");
		PullToRefreshListView read = tabList(menu(1), 1);
		assertTrue(Device.waitFor(10000, () -> rows(read) == 10));
		failedPull(read);
		pullUp(read);
		assertTrue(Device.waitFor(10000, () -> rows(read) == 12));
	}

	@Test
	public void logoutEndsTheSessionAndTheNextStartAsksForThePassword() throws Exception {
		toHub(StartTest.loginScreen(), "13800000000", "abc12345");
		Activity account = account();
		// The logout button on the account screen asks for confirmation first.
		account.findViewById(R.id.activity_wdxx_edit_submit_id).performClick();
		assertEquals("你即将注销登录,注销登录后下次登录需要你重新输入密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Device.waitFor(10000, account::isFinishing));
		// The server drops the session's batchno once logout goes through.
		assertTrue(Device.waitFor(10000, () -> !user("13800000000").has("batchno")));
		Activity login = StartTest.loginScreen();
		// The login screen keeps the user name and clears the password.
		assertEquals("13800000000", text(login, R.id.activity_login_et_username_id));
		assertEquals("", text(login, R.id.activity_login_et_pwd_id));
	}
}
