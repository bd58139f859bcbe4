/*
 * Tests of the sales tab and of the claim screens built on the same layout. Each test starts
 * fresh, with mounted external storage and a user logged in to the hub. Helpers carry the common
 * steps: choose selects spinner items and idles until the selection is delivered, barcode writes a
 * Code 128 image and names it in intelem.scan.image for the next scan, scan and photo tap a button
 * and feed the opened screen's answer back with Device.result, and later lets the 2 s
 * double-submit guard lapse. Outcomes are read from dialogs, from the points on the account screen
 * and from the backend's stored user through ShakeTest.user.
 */
package com.braretix.intelem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretix.intelem.activity.CaigouActivity;
import com.braretix.intelem.activity.DtestActivity;
import com.braretix.intelem.activity.GalleryActivity;
import com.braretix.intelem.activity.PhotosEdit;
import com.braretix.intelem.activity.PscpslActivity;
import com.braretix.intelem.activity.SmtmActivity;
import com.braretix.intelem.activity.WdxxActivity;
import com.braretix.intelem.activity.WebActivity;
import com.braretix.intelem.activity.XszjfActivity;
import com.braretix.intelem.activity.YanzhengCPUActivity;
import com.braretix.intelem.adapter.FragmentFactory;
import com.braretix.intelem.bean.FA;
import com.braretix.intelem.ui.CopyOfPlFragment;
import com.braretix.intelem.util.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalesTest {
	/**
	 * The hub that setUp logs in to; one test replaces it after restarting the app.
	 */
	MainActivity hub;
	/**
	 * The sales tab at hub position 1, whose pages are read through page.
	 */
	XszjfActivity sales;

	@Before
	public void setUp() throws Exception {
		new StartTest().setUp();
		// Set before login, so every screen opened afterwards sees external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Zeroes the static lastClickTime of Utils, so the first tap of a test is not taken as a
		// quick repeat of a tap made in an earlier test.
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		hub = (MainActivity) StartTest.loginToHub(StartTest.loginScreen(), "13800000000", "abc12345");
		Device.tab(hub, 0);
		sales = (XszjfActivity) Device.tab(hub, 1);
	}

	@After
	public void tearDown() {
		// The scan image path is a system property, so it is cleared to keep one test's barcode
		// from reaching the next.
		System.clearProperty("intelem.scan.image");
	}

	/** The view of a page of the sales tab (0 single sale, 1 kit sale). */
	View page(int position) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". A page not
		// yet created has no fragment under that tag, and getView is then called on null.
		return sales.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** Picks an item of a drop-down list; the screen hears of it once its list is laid out again. */
	static void choose(Activity screen, int spinner, String item) throws Exception {
		Spinner s = (Spinner) screen.findViewById(spinner);
		// The lists fill asynchronously, so this waits up to 5 s until the adapter exists and
		// holds the item.
		assertTrue(Device.waitFor(5000, () -> s.getAdapter() != null && position(s, item) >= 0));
		// Passing false selects the item without animation.
		s.setSelection(position(s, item), false);
		// Idling 300 ms lets the selection be delivered to the screen's listener once the spinner
		// is laid out again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Compares items by toString, returns the first match, and returns -1 when nothing matches.
	 */
	static int position(Spinner s, String item) {
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (s.getAdapter().getItem(i).toString().equals(item)) {
				return i;
			}
		}
		return -1;
	}

	/** A barcode of the text, as the scanner stand-in will see it next. */
	static void barcode(String text) throws Exception {
		// A 400 by 120 Code 128 matrix. Set bits become black (0) and clear bits white (0xffffff)
		// in an RGB image of the same size.
		BitMatrix bits = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 400, 120);
		BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < bits.getWidth(); x++) {
			for (int y = 0; y < bits.getHeight(); y++) {
				image.setRGB(x, y, bits.get(x, y) ? 0 : 0xffffff);
			}
		}
		File file = new File(Device.app().getCacheDir(), "barcode.png");
		ImageIO.write(image, "png", file);
		System.setProperty("intelem.scan.image", file.getPath());
	}

	/** Taps a scan button and hands the scanner's answer back. */
	void scan(Activity screen, View button, String text) throws Exception {
		barcode(text);
		button.performClick();
		// Waits up to 2 s for the scanner screen and hands its result back to the screen that
		// started it.
		Device.result(screen, Device.next(2000));
	}

	/** Taps the add-photo tile, answers the camera with a picture and keeps it in the photo editor. */
	static void photo(Activity screen, ViewGroup gallery) throws Exception {
		// The add tile is always the gallery's last child, since photos are placed ahead of it.
		View tile = gallery.getChildAt(gallery.getChildCount() - 1);
		tile.findViewById(R.id.layout_xszjf_gallery_item_img_id).performClick();
		Intent camera = shadowOf(Device.app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT, and the picture is written
		// there before the result is delivered.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
		// The result carries no data intent, because the picture is already at the output path.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Activity edit = Device.next(2000);
		assertEquals(PhotosEdit.class, edit.getClass());
		// Confirming in the editor returns the photo to the screen through Device.result.
		edit.findViewById(R.id.activity_photos_edit_ok_id).performClick();
		Device.result(screen, edit);
	}

	/** Opens an item of the sales tab's own menu (我要采购, 中国盒验真), which its header does not show. */
	Activity menu(int item) throws Exception {
		// Unlike the recommend tab, the sales tab's pop menu comes from an instance method.
		ListView menu = (ListView) sales.getPopMenu().getContentView().findViewById(R.id.layout_pop_expandablelistview_id);
		menu.performItemClick(null, item, item);
		return Device.next(2000);
	}

	/** The message of the dialog the screen shows now. */
	static String shown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog still showing counts; a dismissed one fails here rather than giving its
		// old message.
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	/** Lets time pass beyond the screens' 2 s guard against double submits. */
	static void later() {
		// 3 s is more than the 2 s guard, so the next submit is not refused as a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** My account, opened from the sales tab's more menu. */
	Activity account() throws Exception {
		// The right header button shows a popup whose item 0 opens my account.
		sales.findViewById(R.id.layout_header_btn_right_id).performClick();
		PopupWindow more = shadowOf(Device.app()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		((ListView) more.getContentView().findViewById(R.id.layout_pop_expandablelistview_id)).performItemClick(null, 0, 0);
		Activity account = Device.next(2000);
		assertEquals(WdxxActivity.class, account.getClass());
		return account;
	}

	/** The sales points shown on my account. */
	String salesPoints() throws Exception {
		TextView points = (TextView) account().findViewById(R.id.activity_wdxx_xsjf_id);
		// The sales points shown once the account has loaded them, after at most 10 s.
		Device.waitFor(10000, () -> points.getText().length() > 0);
		return points.getText().toString();
	}

	@Test
	public void aSingleSaleWithTwoPhotosIsClaimedForItsPoints() throws Exception {
		View dt = page(0);
		choose(sales, R.id.activity_xszjf_brand_id, "联想");
		choose(sales, R.id.activity_xszjf_type_id, "笔记本");
		choose(sales, R.id.activity_xszjf_style_id, "ThinkPad X1");
		// Choosing brand, type and model fills the score field with the model's 20 points before
		// anything is scanned.
		assertEquals("20", ((TextView) dt.findViewById(R.id.activity_xszjf_score_id)).getText().toString());
		scan(sales, sales.findViewById(R.id.activity_xszjf_scan_id), "PF3X1A001");
		assertEquals("PF3X1A001", ((EditText) dt.findViewById(R.id.activity_xszjf_serial_id)).getText().toString());
		ViewGroup gallery = (ViewGroup) dt.findViewById(R.id.activity_xszjf_gallery_id);
		photo(sales, gallery);
		photo(sales, gallery);
		// The scan and photo taps just made fall within the guard, so time is let pass before
		// submitting.
		later();
		dt.findViewById(R.id.activity_xszjf_submit_id).performClick();
		assertEquals("序列号:PF3X1A001\n品牌:联想\n型号:ThinkPad X1\n备注:i7-1365U/16G/512G\n奖励集分:20\n能否摇奖  能", StartTest.dialogMessage());
		// The confirm dialog was shown only just now, so the guard has to lapse again before its
		// OK is tapped.
		later();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("提交成功,获得20集分", StartTest.dialogMessage());
		// Traced: the account starts at 100 sales points, as the refusal test shows, and 100 plus
		// 20 gives 120.
		assertEquals("120", salesPoints());
		// The newest entry of the user's points records the brand and type of this claim.
		JSONArray earned = ShakeTest.user().getJSONArray("points");
		assertEquals("联想", earned.getJSONObject(earned.length() - 1).getString("ProductBrandsName"));
		assertEquals("笔记本", earned.getJSONObject(earned.length() - 1).getString("ProductTypeName"));
	}

	/** The chances my account's 每日签到 (the shake screen) shows. */
	String chances() throws Exception {
		// The daily sign-in button of the account opens the shake screen, whose remaining-chances
		// text is read once it is non-empty.
		account().findViewById(R.id.activity_wdxx_mrqd_id).performClick();
		Activity shake = Device.next(2000);
		assertTrue(Device.waitFor(10000, () -> ShakeTest.text(shake, R.id.shengyu_yaojiangs_id).length() > 0));
		return ShakeTest.text(shake, R.id.shengyu_yaojiangs_id);
	}

	@Test
	public void aSaleOfAPrizeModelGivesAUserWithNoShakeRecordAChance() throws Exception {
		// Removing both keys leaves the user with no shake record at all, which shows as 0
		// chances.
		ShakeTest.user().remove("shakechances");
		ShakeTest.user().remove("shakeprizes");
		assertEquals("目前你有0次摇奖机会", chances());
		DtestActivity sale = saleScreen();
		((EditText) sale.findViewById(R.id.activity_xszjf_serial_id)).setText("PF3X1A002");
		photo(sale, (ViewGroup) sale.findViewById(R.id.activity_xszjf_gallery_id));
		sale.findViewById(R.id.activity_xszjf_submit_id).performClick();
		assertTrue(StartTest.dialogMessage().endsWith("能否摇奖  能"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("提交成功!!", StartTest.dialogMessage());
		// This claim of a model that allows a shake takes the chances from 0 to 1.
		assertEquals("目前你有1次摇奖机会", chances());
	}

	/** The claim screen opened from customer service (its 拍照 category), as that screen starts it. */
	DtestActivity saleScreen() throws Exception {
		// Launches DtestActivity on its own, rather than through the customer service screen, and
		// selects the same model as the tab tests.
		DtestActivity sale = (DtestActivity) Device.launch(new Intent(hub, DtestActivity.class));
		choose(sale, R.id.activity_xszjf_brand_id, "联想");
		choose(sale, R.id.activity_xszjf_type_id, "笔记本");
		choose(sale, R.id.activity_xszjf_style_id, "ThinkPad X1");
		return sale;
	}

	@Test
	public void afterATwoPhotoClaimThePhotoTileIsBackForTheNextSale() throws Exception {
		DtestActivity sale = saleScreen();
		((EditText) sale.findViewById(R.id.activity_xszjf_serial_id)).setText("PF3X1A002");
		ViewGroup gallery = (ViewGroup) sale.findViewById(R.id.activity_xszjf_gallery_id);
		photo(sale, gallery);
		photo(sale, gallery);
		// Children 0 and 1 are the two photos and child 2 is the add tile, which is hidden once
		// two photos are taken.
		assertEquals(View.GONE, gallery.getChildAt(2).getVisibility());
		sale.findViewById(R.id.activity_xszjf_submit_id).performClick();
		assertTrue(StartTest.dialogMessage().startsWith("序列号:PF3X1A002\n"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("提交成功!!", StartTest.dialogMessage());
		// A successful claim empties the gallery back to the single visible add tile.
		assertEquals(1, gallery.getChildCount());
		assertEquals(View.VISIBLE, gallery.getChildAt(0).getVisibility());

		((EditText) sale.findViewById(R.id.activity_xszjf_serial_id)).setText("PF3X1A002");
		photo(sale, gallery);
		sale.findViewById(R.id.activity_xszjf_submit_id).performClick();
		// The same serial sent a second time is refused.
		assertEquals("该序列号已经提交过", StartTest.dialogMessage());
		// Only the first claim counted: 100 plus 20 gives 120, and the refused claim adds nothing.
		assertEquals("120", salesPoints());
	}

	@Test
	public void aPhotoIsViewedLargeAndDeletedWhichGivesBackTheTile() throws Exception {
		View dt = page(0);
		ViewGroup gallery = (ViewGroup) dt.findViewById(R.id.activity_xszjf_gallery_id);
		photo(sales, gallery);
		photo(sales, gallery);
		View tile = gallery.getChildAt(2);
		assertEquals(View.GONE, tile.getVisibility());
		// Tapping a photo's image opens it large, at its full 640 pixel width.
		gallery.getChildAt(0).findViewById(R.id.layout_xszjf_gallery_item_img_id).performClick();
		Activity big = Device.next(2000);
		assertEquals(GalleryActivity.class, big.getClass());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) big.findViewById(R.id.activity_gallery_show_img_id)).getDrawable();
		assertEquals(640, shown.getBitmap().getWidth());
		// The close button on photo 0 deletes it. That leaves one photo and the tile, 2 children,
		// and the tile becomes visible again.
		gallery.getChildAt(0).findViewById(R.id.image_dialog_close_button).performClick();
		assertEquals(2, gallery.getChildCount());
		assertEquals(View.VISIBLE, tile.getVisibility());
	}

	@Test
	public void theCheckRefusesNoModelNoPhotoAnUnknownSerialAndOneOfAnotherModel() throws Exception {
		View dt = page(0);
		Button submit = (Button) dt.findViewById(R.id.activity_xszjf_submit_id);
		// The checks run in a fixed order, each raising its own message: model, then scan, then
		// photo, then the serial's existence on the server, then whether the serial belongs to the
		// chosen model.
		submit.performClick();
		assertEquals("请选择产品型号", shown());
		choose(sales, R.id.activity_xszjf_brand_id, "联想");
		choose(sales, R.id.activity_xszjf_type_id, "笔记本");
		choose(sales, R.id.activity_xszjf_style_id, "ThinkPad X1");
		submit.performClick();
		assertEquals("请扫描条码", shown());
		scan(sales, sales.findViewById(R.id.activity_xszjf_scan_id), "PF3X9Z999");
		submit.performClick();
		assertEquals("至少需要拍摄一张产品图片", shown());
		photo(sales, (ViewGroup) dt.findViewById(R.id.activity_xszjf_gallery_id));
		submit.performClick();
		assertEquals("序列号不存在", StartTest.dialogMessage());
		// After the server's refusal dialog, time must pass before the next tap counts.
		later();
		scan(sales, sales.findViewById(R.id.activity_xszjf_scan_id), "XPS13-7GK2Q3");
		submit.performClick();
		assertEquals("序列号与所选型号不符", StartTest.dialogMessage());
		// None of the refused claims credited anything, so the starting 100 stays.
		assertEquals("100", salesPoints());
	}

	@Test
	public void aKitSaleOfACpuAndItsMachineIsClaimedAndTheTileComesBack() throws Exception {
		// The first child of the indicator holds the tab views, and child 1 is the kit sale page.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) sales.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		View pl = page(1);
		choose(sales, R.id.activity_xszjf_brands_ids, "戴尔");
		choose(sales, R.id.activity_xszjf_types_ids, "笔记本");
		choose(sales, R.id.activity_xszjf_style_ids, "XPS 13");
		// The kit page has two scan buttons, one for the CPU box serial and one for the machine
		// serial.
		scan(sales, sales.findViewById(R.id.activity_xszjf_plscanbutton_id), "X3A41820Q0A1");
		scan(sales, sales.findViewById(R.id.activity_xszjf_plscanbuttons_id), "XPS13-7GK2Q3");
		ViewGroup gallery = (ViewGroup) pl.findViewById(R.id.activity_xszjf_ht_id);
		photo(sales, gallery);
		photo(sales, gallery);
		later();
		pl.findViewById(R.id.activity_xszjf_submit_id).performClick();
		// Both serials are listed in the dialog, separated by a comma.
		assertEquals("序列号:X3A41820Q0A1,XPS13-7GK2Q3\n品牌:戴尔\n型号:XPS 13\n备注:酷睿 i7-1360P 盒装\n奖励集分:15\n能否摇奖  否",
				StartTest.dialogMessage());
		later();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("提交成功,获得15集分", StartTest.dialogMessage());
		// After success, the second serial field is emptied and the gallery is back to one visible
		// tile.
		assertEquals("", ((EditText) pl.findViewById(R.id.activity_xszjf_otherserial_id)).getText().toString());
		assertEquals(1, gallery.getChildCount());
		assertEquals(View.VISIBLE, gallery.getChildAt(0).getVisibility());
		// Traced: 100 plus the kit's 15 gives 115.
		assertEquals("115", salesPoints());
		assertEquals("3", ShakeTest.user().getString("shakechances"));
	}

	@Test
	public void theExamplePagesShowTheirProductPages() throws Exception {
		choose(sales, R.id.activity_xszjf_brand_id, "联想");
		choose(sales, R.id.activity_xszjf_type_id, "笔记本");
		choose(sales, R.id.activity_xszjf_style_id, "ThinkPad X1");
		page(0).findViewById(R.id.activity_xszjf_scan_example_url_id).performClick();
		// The example page carries the chosen model's product id, both from the tab's page and
		// from the separate claim screen.
		assertEquals("https://mobile.server.example/IntelBCET/Product/WEBProductScanExample.aspx?ProductID=101", url(Device.next(2000)));
		saleScreen().findViewById(R.id.activity_xszjf_scan_example_url_id).performClick();
		assertEquals("https://mobile.server.example/IntelBCET/Product/WEBProductScanExample.aspx?ProductID=101", url(Device.next(2000)));
		assertEquals("https://mobile.server.example/IntelBCET/Product/WEBProductDetailMaidian.aspx?ProductID=8",
				url(Device.launch(new Intent(hub, SmtmActivity.class))));
		assertEquals("https://mobile.service.example/IntelBCET/Product/WEBProductDetailMaidian.aspx?ProductID=9",
				url(Device.launch(new Intent(hub, PscpslActivity.class))));
	}

	static String url(Activity page) {
		// Each page tested shows its content in the WebView with this id, and the shadow reports
		// the last URL loaded into it.
		return shadowOf((WebView) page.findViewById(R.id.webView_jxxx_id)).getLastLoadedUrl();
	}

	/** The dealers listed, by name. */
	static String dealers(PullToRefreshListView list) {
		// Rows that are not FA items are skipped. Each name ends with ';', so one string
		// comparison checks the names, their order and their count.
		StringBuilder names = new StringBuilder();
		ListView rows = list.getRefreshableView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) instanceof FA) {
				names.append(((FA) rows.getAdapter().getItem(i)).getFaname()).append(';');
			}
		}
		return names.toString();
	}

	@Test
	public void purchaseListsDealersByBrandAndTypeAndOpensOne() throws Exception {
		sales.findViewById(R.id.layout_header_btn_left_id).performClick();
		Activity caigou = Device.next(2000);
		assertEquals(CaigouActivity.class, caigou.getClass());
		PullToRefreshListView list = (PullToRefreshListView) caigou.findViewById(R.id.activity_caigou_pullistview_id);
		// Unfiltered, three dealers are listed; the brand narrows them to two and the type to one.
		assertTrue(Device.waitFor(10000, () -> dealers(list).equals("中关村联想专卖店;海龙戴尔授权店;鼎好联想电脑城;")));
		choose(caigou, R.id.activity_caigou_brands_id, "联想");
		assertTrue(Device.waitFor(10000, () -> dealers(list).equals("中关村联想专卖店;鼎好联想电脑城;")));
		choose(caigou, R.id.activity_caigou_types_id, "笔记本");
		assertTrue(Device.waitFor(10000, () -> dealers(list).equals("中关村联想专卖店;")));
		Device.pull(list, true);
		assertTrue(Device.waitFor(10000, () -> "加载完成,成功更新0条经销商信息".equals(ShadowToast.getTextOfLatestToast())));
		// Position 1 opens the one remaining dealer, whose site is loaded in WebActivity.
		list.getRefreshableView().performItemClick(null, 1, 0);
		Activity web = Device.next(2000);
		assertEquals(WebActivity.class, web.getClass());
		assertEquals("http://m.zgclenovo.example/", url(web));
	}

	/** CgFragment is FragmentFactory's 4th page of the sales tabs, which the 3 titles of XszjfActivity never show. */
	@Test
	public void thePurchasePageOfTheSalesTabsListsDealersToo() throws Exception {
		// A bare FragmentActivity hosts the page produced by FragmentFactory.getFragment(2, 3).
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment cg = FragmentFactory.getFragment(2, 3);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cg).commit();
		// Runs the commit at once, so the fragment's views can be found right away.
		host.getSupportFragmentManager().executePendingTransactions();
		PullToRefreshListView list = (PullToRefreshListView) host.findViewById(R.id.activity_caigou_pullistview_id);
		assertTrue(Device.waitFor(10000, () -> dealers(list).equals("中关村联想专卖店;海龙戴尔授权店;鼎好联想电脑城;")));
		assertEquals("加载完成,成功更新0条经销商信息", ShareTest.pageOn(list));
		choose(host, R.id.activity_caigou_brands_id, "戴尔");
		assertTrue(Device.waitFor(10000, () -> dealers(list).equals("海龙戴尔授权店;")));
		// The list reached through LearningTest.again must still show only the dealer of the
		// chosen brand.
		PullToRefreshListView again = (PullToRefreshListView) LearningTest.again(host, cg).findViewById(R.id.activity_caigou_pullistview_id);
		assertTrue(Device.waitFor(10000, () -> again.getRefreshableView().getAdapter() != null && dealers(again).equals("海龙戴尔授权店;")));
	}

	/** The kit sale page of old (CopyOfPlFragment), on a screen of its own: a claim the service never got can be sent again. */
	@Test
	public void aKitClaimThatCouldNotBeSentCanBeSentAgain() throws Exception {
		// A bare host again, this time with CopyOfPlFragment added directly.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CopyOfPlFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		barcode("X3A41820Q0A1");
		host.findViewById(R.id.activity_xszjf_plscanbutton_id).performClick();
		Activity scanner = Device.next(2000); // ScanActivity, which asks the camera scanner
		// The scan opens two screens in turn. Results go back innermost first: the camera
		// scanner's to its caller, then that caller's to the host.
		Device.result(scanner, Device.next(2000));
		Device.result(host, scanner);
		host.findViewById(R.id.layout_xszjf_gallery_item_img_id3).performClick();
		ShareTest.camera(host);
		assertTrue(Device.waitFor(5000, () -> host.findViewById(R.id.layout_xszjf_gallery_item_img_id1).getVisibility() == View.VISIBLE));
		// An unreachable address makes the submit fail with the connection error.
		System.setProperty("intelem.server", "http://127.0.0.1:1");
		Button submit = (Button) host.findViewById(R.id.activity_xszjf_submit_id);
		submit.performClick();
		assertEquals("提交失败,服务器连接失败-_-!!", StartTest.dialogMessage());
		// The backend address is restored before the assertions, so a failure below cannot leave
		// later tests on the dead address.
		System.setProperty("intelem.server", Device.backend.url());
		// After the failure, the button again reads as submit and takes taps, so the same claim
		// can be sent again.
		assertEquals("提交", submit.getText().toString());
		assertTrue(submit.isClickable());
	}

	@Test
	public void theCpuCheckTellsAGenuineBoxFromAFakeOne() throws Exception {
		// Item 1 of the sales menu opens the CPU check screen.
		Activity check = menu(1);
		assertEquals(YanzhengCPUActivity.class, check.getClass());
		scan(check, check.findViewById(R.id.activity_xszjf_scan_id), "BX8071514400");
		check.findViewById(R.id.activity_wdxx_edit_submit_id).performClick();
		assertEquals("正品盒装处理器:酷睿 i5-14400", StartTest.dialogMessage());
		scan(check, check.findViewById(R.id.activity_xszjf_scan_id), "BX8070000000");
		check.findViewById(R.id.activity_wdxx_edit_submit_id).performClick();
		// An unknown box serial gets the not-genuine message.
		assertEquals("查无此序列号,不是正品盒装处理器", StartTest.dialogMessage());
	}

	@Test
	public void theSalesMenuOpensPurchase() throws Exception {
		assertEquals(CaigouActivity.class, menu(0).getClass());
	}

	@Test
	public void aClaimFromACountyOutsideTheServiceClosesTheSalesTab() throws Exception {
		// The district is set before the restart, so the new session reports a county outside the
		// service.
		System.setProperty("intelem.location.district", "徐汇区");
		Device.launcher();
		((View) Device.next(20000).findViewById(R.id.tvInNew).getParent()).performClick();
		// The app is restarted, so the hub and the tabs from setUp no longer apply and are taken
		// afresh.
		hub = (MainActivity) Device.next(5000);
		Device.tab(hub, 0);
		sales = (XszjfActivity) Device.tab(hub, 1);
		choose(sales, R.id.activity_xszjf_brand_id, "联想");
		choose(sales, R.id.activity_xszjf_type_id, "笔记本");
		choose(sales, R.id.activity_xszjf_style_id, "ThinkPad X1");
		scan(sales, sales.findViewById(R.id.activity_xszjf_scan_id), "PF3X1A001");
		photo(sales, (ViewGroup) page(0).findViewById(R.id.activity_xszjf_gallery_id));
		page(0).findViewById(R.id.activity_xszjf_submit_id).performClick();
		// The county dialog can come after others, so it is looked for among all shown dialogs for
		// up to 10 s.
		assertTrue(Device.waitFor(10000, () -> closing() != null));
		closing().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming it finishes the sales tab within 2 s.
		assertTrue(Device.waitFor(2000, sales::isFinishing));
	}

	/** The dialog telling the user the county is not served, once shown. */
	static AlertDialog closing() {
		// Returns the first showing AlertDialog with the county message, or null if none is shown
		// yet.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& "您所在的区域暂时不能使用此工具，谢谢您的关注".equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}
}
