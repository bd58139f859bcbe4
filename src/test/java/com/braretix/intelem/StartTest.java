/*
 * Robolectric tests of app start-up, login, the product-table download, a failed update and the
 * password reset. setUp starts a new backend from its seed, sets the location properties the app
 * reads and deletes the ad picture, so a later wait on that file proves a fresh download.
 * loginScreen follows the launcher to the login screen, and loginToHub submits credentials and
 * follows StartActivity to MainActivity; ShareTest reuses both.
 */
package com.braretix.intelem;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import com.braretix.intelem.activity.GuideActivity;
import com.braretix.intelem.activity.LoginActivity;
import com.braretix.intelem.activity.WjmmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Deleted before each test; loginToHub waits for it to be downloaded again.
	 */
	static final File AD = new File("/sdcard/intelem/imgad/ad1.png");

	@Before
	public void setUp() throws Exception {
		Device.startBackend();
		System.setProperty("intelem.location.citycode", "131");
		System.setProperty("intelem.location.city", "北京市");
		System.setProperty("intelem.location.district", "海淀区");
		System.setProperty("intelem.location.address", "北京市海淀区中关村大街1号");
		AD.delete();
	}

	static Activity loginScreen() throws Exception {
		Activity start = Device.launcher();
		// The launcher activity must finish and start the login screen within 20 s.
		Activity login = Device.next(20000);
		assertTrue(start.isFinishing());
		assertEquals(LoginActivity.class, login.getClass());
		return login;
	}

	static void submit(Activity login, String name, String pwd) {
		((EditText) login.findViewById(R.id.activity_login_et_username_id)).setText(name);
		((EditText) login.findViewById(R.id.activity_login_et_pwd_id)).setText(pwd);
		login.findViewById(R.id.activity_login_btn_submit_id).performClick();
	}

	/** Logs in from the login screen and follows the app to the hub, which then fills product.db and downloads the ad picture. */
	static Activity loginToHub(Activity login, String name, String pwd) throws Exception {
		submit(login, name, pwd);
		// Login leads through StartActivity before the hub opens.
		assertEquals(StartActivity.class, Device.next(20000).getClass());
		Activity hub = Device.next(20000);
		assertEquals(MainActivity.class, hub.getClass());
		SQLiteDatabase db = hub.openOrCreateDatabase("product.db", 0, null);
		// Waits until the ad picture exists and all three product tables have rows.
		assertTrue(Device.waitFor(20000, () -> AD.exists() && DatabaseUtils.queryNumEntries(db, "Product") > 0
				&& DatabaseUtils.queryNumEntries(db, "ProductBrands") > 0 && DatabaseUtils.queryNumEntries(db, "ProductType") > 0));
		db.close();
		return hub;
	}

	/** The message of the dialog that shows up next; the dialog stays open. */
	static String dialogMessage() throws Exception {
		// Only works for a dialog that shows after the call. The current latest dialog is
		// dismissed first, so a dialog already showing would fail the wait.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		if (last != null) {
			last.dismiss();
		}
		return shownMessage();
	}

	/** Starts the app from its launcher: the message of the dialog its start shows, which may come while it starts. */
	static String startDialogMessage() throws Exception {
		// Cleared so that a dialog from an earlier start is not taken for this one.
		ShadowAlertDialog.reset();
		Device.launcher();
		return shownMessage();
	}

	static String shownMessage() throws Exception {
		// Waits up to 10 s for the latest dialog to be showing, then reads its message.
		assertTrue(Device.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void loginFillsProductTablesAndNextStartLogsInWithTheSavedUser() throws Exception {
		Activity hub = loginToHub(loginScreen(), "13800000000", "abc12345");
		final SQLiteDatabase db = hub.openOrCreateDatabase("product.db", 0, null);
		// The seed gives 3 products, 2 types and 2 brands.
		assertTrue(Device.waitFor(10000, () -> DatabaseUtils.queryNumEntries(db, "Product") == 3
				&& DatabaseUtils.queryNumEntries(db, "ProductType") == 2 && DatabaseUtils.queryNumEntries(db, "ProductBrands") == 2));
		db.close();
		// The login reply's county id is kept as an application property.
		assertEquals("110108", ((ApplicationContext) hub.getApplication()).getProperty("user.countyid"));

		// With a saved user, the next start shows the guide instead of login, and its entry view
		// leads straight to the hub.
		Device.launcher();
		Activity guide = Device.next(20000);
		assertEquals(GuideActivity.class, guide.getClass());
		((View) guide.findViewById(R.id.tvInNew).getParent()).performClick();
		assertEquals(MainActivity.class, Device.next(5000).getClass());
	}

	@Test
	public void aFailedProductUpdateKeepsTheProductTable() throws Exception {
		Activity hub = loginToHub(loginScreen(), "13800000000", "abc12345");
		// A new dataupdateid in the version reply makes the next start update the products.
		Device.backend.state().getJSONObject("version").put("dataupdateid", "2");
		Device.launcher();
		Activity guide = Device.next(20000);
		// The server becomes unreachable just before entering, so that update fails.
		System.setProperty("intelem.server", "http://127.0.0.1:1");
		((View) guide.findViewById(R.id.tvInNew).getParent()).performClick();
		assertEquals(MainActivity.class, Device.next(5000).getClass());
		// Always waits the full 2 s, since the condition is never true, so the failed update has
		// time to finish.
		Device.waitFor(2000, () -> false);
		System.setProperty("intelem.server", Device.backend.url());
		SQLiteDatabase db = hub.openOrCreateDatabase("product.db", 0, null);
		// The failed update leaves the 3 stored products in place.
		assertEquals(3, DatabaseUtils.queryNumEntries(db, "Product"));
		db.close();
	}

	@Test
	public void aVersionReplyMissingAFieldShowsTheFailureDialog() throws Exception {
		// A version reply without dataupdateid makes the start show the failure dialog.
		Device.backend.state().getJSONObject("version").remove("dataupdateid");
		assertEquals("网络不给力啊!", startDialogMessage());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		Activity login = loginScreen();
		// Empty fields are refused on the field itself with an error text; a wrong password brings
		// a dialog and starts no activity.
		submit(login, "", "abc12345");
		assertEquals("用户名不能为空", ((EditText) login.findViewById(R.id.activity_login_et_username_id)).getError().toString());
		submit(login, "13800000000", "");
		assertEquals("密码不能为空", ((EditText) login.findViewById(R.id.activity_login_et_pwd_id)).getError().toString());
		submit(login, "13800000000", "wrong999");
		assertEquals("用户名或密码错误", dialogMessage());
		assertEquals(null, shadowOf(Device.app()).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.activity_login_tv_forget_id).performClick();
		Activity wjmm = Device.next(1000);
		assertEquals(WjmmActivity.class, wjmm.getClass());
		((EditText) wjmm.findViewById(R.id.activity_wjmm_mobile_id)).setText("13800000000");
		wjmm.findViewById(R.id.activity_wjmm_get_verify_id).performClick();
		// The code sent by SMS is read from the backend.
		assertTrue(Device.waitFor(10000, () -> Device.backend.smsCode("13800000000") != null));
		String code = Device.backend.smsCode("13800000000");
		((EditText) wjmm.findViewById(R.id.activity_wjmm_newpwd_id)).setText("newpass88");
		((EditText) wjmm.findViewById(R.id.activity_wjmm_repwd_id)).setText("newpass88");

		((EditText) wjmm.findViewById(R.id.activity_wjmm_checkno_id)).setText(code.equals("999999") ? "888888" : "999999");
		wjmm.findViewById(R.id.activity_cx_submit_id).performClick();
		assertEquals("修改失败!", dialogMessage());

		((EditText) wjmm.findViewById(R.id.activity_wjmm_checkno_id)).setText(code);
		wjmm.findViewById(R.id.activity_cx_submit_id).performClick();
		assertEquals("密码修改成功,请用新密码重新登录", dialogMessage());
		// The dialog's positive button returns to login, where the new password works.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity again = Device.next(1000);
		assertEquals(LoginActivity.class, again.getClass());
		loginToHub(again, "13800000000", "newpass88");
	}
}
