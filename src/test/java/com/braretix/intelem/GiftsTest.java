/*
 * Robolectric tests for the points gift shop: gifts listed by tab, a gift's details and delivery
 * area, the cart, the delivery form and order submission, and the order records with their
 * delivery steps. Each test logs in through setUp and reaches the shop or the records screen from
 * the account menu. The helpers then drive the chain of details, cart, delivery form and answer
 * dialog, waiting for asynchronous data before each assertion. Tests shape or break the backend by
 * editing Device.backend.state() or by pointing the intelem.server property elsewhere. The cart,
 * the available points and the count badge are read through static fields of GwcActivity and
 * JfhlpActivity, so they outlive any one screen.
 */
package com.braretix.intelem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.intelem.activity.GwcActivity;
import com.braretix.intelem.activity.JDlpxqActivity;
import com.braretix.intelem.activity.JfhlpActivity;
import com.braretix.intelem.activity.LpxqActivity;
import com.braretix.intelem.activity.PsxqActivity;
import com.braretix.intelem.activity.PsxxActivity;
import com.braretix.intelem.activity.SelectAddressActivity;
import com.braretix.intelem.activity.TjzjfActivity;
import com.braretix.intelem.activity.WdxxEditActivity;
import com.braretix.intelem.bean.ExGroup;
import com.braretix.intelem.bean.GiftEntity;
import com.braretix.intelem.bean.MyMsg;
import com.braretix.intelem.bean.Order;
import com.braretix.intelem.ui.DZLFragment;
import com.braretix.intelem.ui.JYDQFragment;
import com.braretix.intelem.ui.JxzFragment;
import com.braretix.intelem.ui.QbFragment;
import com.braretix.intelem.ui.SHLFragment;
import com.braretix.intelem.ui.YwcFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from a fresh login; the shop field stays null until shop() runs.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {
	/**
	 * Province, city and county names in the order SelectAddressActivity asks for them; the county
	 * in PUDONG later needs a town on the delivery form.
	 */
	static final String[] HAIDIAN = { "北京", "北京", "海淀" }, CHAOYANG = { "北京", "北京", "朝阳" }, PUDONG = { "上海", "上海", "浦东新" };
	MainActivity hub;
	TjzjfActivity tab;
	JfhlpActivity shop;

	/**
	 * StartTest's setup comes first, then the login, then tab 0, whose popup menu() opens.
	 */
	@Before
	public void setUp() throws Exception {
		new StartTest().setUp();
		hub = (MainActivity) StartTest.loginToHub(StartTest.loginScreen(), "13800000000", "abc12345");
		tab = (TjzjfActivity) Device.tab(hub, 0);
	}

	/** The shared menu's item (0 my account) on the recommend tab, and the screen it opens. */
	Activity menu(int item) throws Exception {
		PopupWindow menu = TjzjfActivity.getPopMenu(tab);
		ListView list = (ListView) menu.getContentView().findViewById(R.id.layout_pop_expandablelistview_id);
		// The menu row is clicked with the same value as position and id.
		list.performItemClick(null, item, item);
		return Device.next(2000);
	}

	/** My account's 积分兑换 row: the gift shop, once it shows the available points. */
	JfhlpActivity shop() throws Exception {
		// Item 0 opens the account screen, whose exchange row opens the shop; currentscore is a
		// static view, and its text becoming non-empty is taken as the points having arrived.
		menu(0).findViewById(R.id.wdxx_activity_jfdh_id).performClick();
		// Kept in the field because gift(), page() and later assertions on the shop's header use
		// it.
		shop = (JfhlpActivity) Device.next(2000);
		assertTrue(Device.waitFor(10000, () -> JfhlpActivity.currentscore.getText().length() > 0));
		return shop;
	}

	/** Taps a tab of a pager screen and returns its page's list, once it holds n rows. */
	static PullToRefreshListView page(android.support.v4.app.FragmentActivity host, int index, Class<?> kind, int listId, int n)
			throws Exception {
		// The indicator's first child holds one view per tab, and tapping child index switches the
		// pager to that page.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) host.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(index).performClick();
		List<PullToRefreshListView> found = new ArrayList<PullToRefreshListView>();
		assertTrue(Device.waitFor(10000, () -> {
			// The page's fragment may not exist or have a view yet, so each poll scans the
			// fragments again and checks only the first one of the wanted class that has a view.
			for (Fragment f : host.getSupportFragmentManager().getFragments()) {
				if (kind.isInstance(f) && f.getView() != null) {
					// The latest find goes to the front, so found.get(0) after the wait is the
					// list whose row count matched.
					found.add(0, (PullToRefreshListView) f.getView().findViewById(listId));
					// The count must equal n exactly; with n 0 this holds as soon as the fragment
					// has a view, so an empty page is not waited on.
					return rows(found.get(0)).size() == n;
				}
			}
			return false;
		}));
		return found.get(0);
	}

	static List<Object> rows(PullToRefreshListView list) {
		List<Object> rows = new ArrayList<Object>();
		// Reads the list's own adapter, header wrapper included; header and footer rows added
		// without data give null items, which the null check drops, and a list with no adapter yet
		// gives an empty result.
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				rows.add(adapter.getItem(i));
			}
		}
		return rows;
	}

	/** Opens the gift in row i of a gift list: its details, once loaded. */
	static LpxqActivity open(PullToRefreshListView gifts, int i) throws Exception {
		// Position i + 1 skips the header row, while the id is the data index.
		gifts.getRefreshableView().performItemClick(null, i + 1, i);
		LpxqActivity lpxq = (LpxqActivity) Device.next(2000);
		// The view with id activity_lpxq_name_id shows the gift's points (60 for the first gift),
		// so non-empty text means the details have loaded.
		assertTrue(Device.waitFor(10000, () -> text(lpxq, R.id.activity_lpxq_name_id).length() > 0));
		return lpxq;
	}

	/** The shop's first tab (家用电器), gift i of it. */
	LpxqActivity gift(int i) throws Exception {
		// The first tab holds two gifts, so i is 0 or 1.
		return open(page(shop, 0, JYDQFragment.class, R.id.activity_jfhlp_pullistview_id, 2), i);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a row opening SelectAddressActivity, picks the names in turn (one tap a second) and hands its answer back. */
	static void choose(Activity caller, View row, String... names) throws Exception {
		// The row's click starts SelectAddressActivity, which must finish after the last name;
		// Device.result then hands its answer to the caller.
		row.performClick();
		Activity select = Device.next(2000);
		ListView list = (ListView) select.findViewById(R.id.layout_select_address_id);
		for (String name : names) {
			pick(list, name);
		}
		assertTrue(select.isFinishing());
		Device.result(caller, select);
	}

	/** Taps a name on SelectAddressActivity's list once it shows it, a second after the last tap. */
	static void pick(ListView list, String name) throws Exception {
		// A one-element array lets the lambda record the index; if a name appears twice, the last
		// match wins.
		int[] at = { -1 };
		assertTrue(Device.waitFor(10000, () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				at[0] = name.equals(((ExGroup) list.getAdapter().getItem(i)).getName()) ? i : at[0];
			}
			return at[0] >= 0;
		}));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.performItemClick(null, at[0], at[0]);
	}

	/** Chooses the delivery area on a gift's details and waits for its stock. */
	static String area(LpxqActivity lpxq, String... names) throws Exception {
		TextView stock = (TextView) lpxq.findViewById(R.id.activity_lpxq_yesorno_id);
		// Clearing the stock first makes the wait below see the answer for the new area and not
		// the text left from the previous one.
		stock.setText("");
		choose(lpxq, lpxq.findViewById(R.id.activity_lpxq_choiceaddress_id), names);
		assertTrue(Device.waitFor(10000, () -> stock.getText().length() > 0));
		return stock.getText().toString();
	}

	/** Adds the gift to the cart, once in stock, and returns the cart it opens. */
	static GwcActivity add(LpxqActivity lpxq) throws Exception {
		// Only a gift showing "现货" is added; submit finishes the details screen and starts the
		// cart.
		assertTrue(Device.waitFor(10000, () -> text(lpxq, R.id.activity_lpxq_yesorno_id).equals("现货")));
		lpxq.findViewById(R.id.activity_lpxq_submit_id).performClick();
		assertTrue(lpxq.isFinishing());
		return (GwcActivity) Device.next(2000);
	}

	/** Row i of a list on screen, once laid out. */
	static View row(ListView list, int i) throws Exception {
		// getChildAt counts laid-out views, so child i is adapter row i only while the list starts
		// at its first row; the wait covers a list not yet laid out.
		assertTrue(Device.waitFor(5000, () -> list.getChildCount() > i));
		return list.getChildAt(i);
	}

	/** The cart's lines as "name x count", and its total. */
	static String cart(GwcActivity gwc) throws Exception {
		ListView list = (ListView) gwc.findViewById(R.id.activity_gwc_listview_id);
		StringBuilder sb = new StringBuilder();
		// For example, one line of quantity 2 at 60 points gives "name x2, total 120", and an
		// empty cart gives only "total 0".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			sb.append(((TextView) row.findViewById(R.id.layout_gwc_title_id)).getText()).append(" x")
					.append(((TextView) row.findViewById(R.id.layout_picker_count_id)).getText()).append(", ");
		}
		return sb.append("total ").append(text(gwc, R.id.activity_gwc_dhsxjf_id)).toString();
	}

	/** From the cart to the delivery form. */
	static PsxxActivity checkout(GwcActivity gwc) throws Exception {
		gwc.findViewById(R.id.activity_gwc_submit_id).performClick();
		return (PsxxActivity) Device.next(2000);
	}

	static void fill(PsxxActivity psxx, String address, String post) {
		((EditText) psxx.findViewById(R.id.activity_psxx_address_id)).setText(address);
		((EditText) psxx.findViewById(R.id.activity_psxx_code_id)).setText(post);
	}

	/** Submits the delivery form and returns the message of the dialog the answer brings. */
	static String submit(PsxxActivity psxx) throws Exception {
		psxx.findViewById(R.id.activity_psxx_submit_id).performClick();
		return StartTest.dialogMessage();
	}

	/** Buys a gift to 海淀: the cart, the delivery form, the order; returns the message of the answer. */
	static String order(LpxqActivity lpxq) throws Exception {
		// Each step asserts on its own (area and stock in area() and add()), and the returned text
		// is whatever dialog the submit brings, success or refusal.
		area(lpxq, HAIDIAN);
		PsxxActivity psxx = checkout(add(lpxq));
		fill(psxx, "中关村大街1号", "100080");
		return submit(psxx);
	}

	/** The message of the dialog on top. */
	static String shown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails if the latest alert dialog is no longer showing, so a dialog dismissed earlier is
		// not read by mistake.
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	static JSONObject user() throws Exception {
		// The first backend user, the one the tests log in as; tests edit it in place to change
		// what the server answers.
		return Device.backend.state().getJSONArray("users").getJSONObject(0);
	}

	static JSONArray orders() throws Exception {
		return Device.backend.state().getJSONArray("orders");
	}

	/** The delivery steps PsxqActivity shows for an order of a records tab, as "id content". */
	static List<String> track(PullToRefreshListView orders) throws Exception {
		// Position 1 is the first order, just after the header row.
		orders.getRefreshableView().performItemClick(null, 1, 0);
		PsxqActivity psxq = (PsxqActivity) Device.next(2000);
		PullToRefreshListView steps = (PullToRefreshListView) psxq.findViewById(R.id.activity_psxq_pullistview_id);
		assertTrue(Device.waitFor(10000, () -> rows(steps).size() > 0));
		// These two checks fit only orders delivered to HAIDIAN with delivery order number
		// 40000001, as in the orders these tests track.
		assertEquals("订单号:40000001", text(psxq, R.id.activity_lpxq_address_id));
		assertEquals("配货信息: 北京/北京/海淀", text(psxq, R.id.layout_phxx_listview_item_name_id));
		List<String> list = new ArrayList<String>();
		for (Object step : rows(steps)) {
			// Each step becomes "id content", such as "start " followed by the first step's text.
			list.add(((MyMsg) step).getId() + " " + ((MyMsg) step).getContent());
		}
		return list;
	}

	@Test
	public void theShopListsEachKindOfGiftPagedWithTheAvailablePoints() throws Exception {
		shop();
		// The header shows 100 available points, and user.userprofile 1 marks a complete profile;
		// it is 0 once the address is blank, as in the profile editor test.
		assertEquals("100", JfhlpActivity.currentscore.getText().toString());
		assertEquals("1", ((ApplicationContext) shop.getApplication()).getProperty("user.userprofile"));
		PullToRefreshListView home = page(shop, 0, JYDQFragment.class, R.id.activity_jfhlp_pullistview_id, 2);
		assertEquals("美的电饭煲", ((GiftEntity) rows(home).get(0)).getTitle());
		assertEquals(80, ((GiftEntity) rows(home).get(1)).getScore());
		ShadowToast.reset();
		// Refreshing a full first page adds no gifts, as the toast reports.
		Device.pull(home, true);
		assertTrue(Device.waitFor(10000, () -> "加载完成,成功更新0条礼品信息".equals(ShadowToast.getTextOfLatestToast())));
		Class<?>[] kinds = { QbFragment.class, SHLFragment.class, DZLFragment.class };
		String[] names = { "罗技无线鼠标", "坚果礼盒", "保温杯" };
		// Tabs 1 to 3 each hold one gift of their own kind.
		for (int k = 0; k < 3; k++) {
			PullToRefreshListView gifts = page(shop, k + 1, kinds[k], R.id.activity_jfhlp_pullistview_id, 1);
			assertEquals(names[k], ((GiftEntity) rows(gifts).get(0)).getTitle());
		}
	}

	@Test
	public void aPageThatFailedToLoadComesWithTheNextPull() throws Exception {
		JSONArray gifts = Device.backend.state().getJSONArray("gifts");
		for (int i = 0; i < 20; i++) { // ten more gifts of type 2 and of type 4, eleven orders in progress
			// Copies of gift 2 and gift 3 get the new ids 10 to 29, so two tabs reach 11 gifts
			// each and need a second page.
			gifts.put(new JSONObject(gifts.getJSONObject(i < 10 ? 2 : 3).toString()).put("giftid", "" + (10 + i)));
			if (i < 11) {
				// Orders with active 0 count as in progress and appear on the records' first tab.
				orders().put(new JSONObject().put("orderno", "" + (500 + i)).put("userid", "1001").put("createdate", "2026-12-01 10:00:00")
						.put("active", "0").put("jdOrderId", "1")
						.put("lines", new JSONArray().put(new JSONObject().put("giftid", "1").put("giftqty", "1").put("sumintegral", "60"))));
			}
		}
		shop();
		menu(0).findViewById(R.id.wdxx_activity_dhjl_id).performClick();
		android.support.v4.app.FragmentActivity records = (android.support.v4.app.FragmentActivity) Device.next(2000);
		// Each list first shows a page of 10 of its 11 rows.
		PullToRefreshListView[] lists = { page(shop, 1, QbFragment.class, R.id.activity_jfhlp_pullistview_id, 10),
				page(shop, 2, SHLFragment.class, R.id.activity_jfhlp_pullistview_id, 10),
				page(records, 0, JxzFragment.class, R.id.activity_lpdhjl_pullistview_id, 10) };
		for (PullToRefreshListView list : lists) {
			// A pull that fails followed by a pull up must still bring the eleventh row, so the
			// page that failed is asked for again.
			AccountTest.failedPull(list);
			AccountTest.pullUp(list);
			assertTrue(Device.waitFor(10000, () -> rows(list).size() == 11));
		}
	}

	@Test
	public void aGiftShowsItsDetailsAndLeadsToItsIntroductionPage() throws Exception {
		shop();
		LpxqActivity lpxq = gift(0);
		assertEquals("美的电饭煲", text(lpxq, R.id.activity_ckmd_content_title_id));
		assertEquals("60", text(lpxq, R.id.activity_lpxq_name_id));
		assertEquals("4升容量，智能预约", text(lpxq, R.id.activity_lpxq_memo_id).trim());
		assertEquals("由京东发货并提供售后服务", text(lpxq, R.id.activity_lpxq_service_id));
		// Tapping the description opens the introduction screen, whose web view loads the page for
		// GiftID 1.
		lpxq.findViewById(R.id.activity_lpxq_memo_id).performClick();
		Activity jd = Device.next(2000);
		assertEquals(JDlpxqActivity.class, jd.getClass());
		assertEquals("https://mobile.service.example/IntelBCET/eService/JDWEBGiftIntroduction.aspx?GiftID=1",
				shadowOf((WebView) jd.findViewById(R.id.webView_jxxx_id)).getLastLoadedUrl());
	}

	@Test
	public void theChosenAreaShowsTheStockAndNoStockKeepsTheGiftOutOfTheCart() throws Exception {
		shop();
		LpxqActivity lpxq = gift(0);
		// Submitting before any area is chosen is refused with a toast.
		lpxq.findViewById(R.id.activity_lpxq_submit_id).performClick();
		assertEquals("请选择配送区域", ShadowToast.getTextOfLatestToast());
		// CHAOYANG has no stock for this gift; the address line joins the chosen names with ">".
		assertEquals("无货", area(lpxq, CHAOYANG));
		assertEquals("北京>北京>朝阳", text(lpxq, R.id.activity_lpxq_address_id));
		lpxq.findViewById(R.id.activity_lpxq_submit_id).performClick();
		assertEquals("所选区域暂时无货", ShadowToast.getTextOfLatestToast());
		// A refused add keeps the details screen open.
		assertFalse(lpxq.isFinishing());
		assertEquals("现货", area(lpxq, HAIDIAN));
		// The in-stock area is saved as the app.uarea property, so the next gift opens with
		// HAIDIAN already chosen and fetches its stock without a new choice.
		assertEquals("11_1101_110108", ((ApplicationContext) lpxq.getApplication()).getProperty("app.uarea"));
		LpxqActivity again = gift(1);
		assertEquals("北京>北京>海淀", text(again, R.id.activity_lpxq_address_id));
		assertTrue(Device.waitFor(10000, () -> text(again, R.id.activity_lpxq_yesorno_id).equals("现货")));
	}

	@Test
	public void aGiftAddedTwiceAddsUpInTheCart() throws Exception {
		shop();
		LpxqActivity lpxq = gift(0);
		area(lpxq, HAIDIAN);
		// The picker raises the quantity to 2 before the gift goes in: 2 x 60 = 120, and the badge
		// shows 2.
		lpxq.findViewById(R.id.layout_picker_add_id).performClick();
		assertEquals("美的电饭煲 x2, total 120", cart(add(lpxq)));
		assertEquals("2", JfhlpActivity.bv_count.getText().toString());
		// One more of the same gift joins the existing line: 3 x 60 = 180, not a second line.
		assertEquals("美的电饭煲 x3, total 180", cart(add(gift(0))));
		assertEquals("3", JfhlpActivity.bv_count.getText().toString());
	}

	@Test
	public void cartLinesChangeTheirQuantityAndAreDeleted() throws Exception {
		shop();
		LpxqActivity lpxq = gift(0);
		area(lpxq, HAIDIAN);
		add(lpxq);
		GwcActivity gwc = add(gift(1));
		// One of each: 60 + 80 = 140.
		assertEquals("美的电饭煲 x1, 九阳豆浆机 x1, total 140", cart(gwc));
		ListView list = (ListView) gwc.findViewById(R.id.activity_gwc_listview_id);
		// The row's add button opens a quantity dialog; after +1, +1, -1 it must read 2, and
		// confirming gives 60 + 2 x 80 = 220.
		row(list, 1).findViewById(R.id.layout_picker_add_id).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		dialog.findViewById(R.id.layout_picker_add_id).performClick();
		dialog.findViewById(R.id.layout_picker_add_id).performClick();
		dialog.findViewById(R.id.layout_picker_sub_id).performClick();
		assertEquals("2", ((TextView) dialog.findViewById(R.id.layout_picker_counts_id)).getText().toString());
		dialog.findViewById(R.id.layout_gwc_dialog_btn_submit_id).performClick();
		assertEquals("美的电饭煲 x1, 九阳豆浆机 x2, total 220", cart(gwc));
		// The first row's delete asks for confirmation, and only the positive button removes the
		// line, leaving 2 x 80 = 160.
		row(list, 0).findViewById(R.id.layout_jfhlp_listview_item_btn_id).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("九阳豆浆机 x2, total 160", cart(gwc));
		// Leaving the cart finishes it; the badge and a reopened cart keep the same contents, so
		// the cart does not live in the screen.
		gwc.findViewById(R.id.layout_header_btn_left_id).performClick();
		assertTrue(gwc.isFinishing());
		assertEquals("2", JfhlpActivity.bv_count.getText().toString());
		shop.findViewById(R.id.layout_header_btn_right_id).performClick();
		assertEquals("九阳豆浆机 x2, total 160", cart((GwcActivity) Device.next(2000)));
	}

	@Test
	public void checkoutSpendsThePointsAndEmptiesTheCart() throws Exception {
		shop();
		LpxqActivity lpxq = gift(0);
		area(lpxq, HAIDIAN);
		GwcActivity gwc = add(lpxq);
		// Cancel drops the quantity changed in the dialog, so the order stays at 60 points.
		row((ListView) gwc.findViewById(R.id.activity_gwc_listview_id), 0).findViewById(R.id.layout_picker_add_id).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		dialog.findViewById(R.id.layout_picker_add_id).performClick();
		dialog.findViewById(R.id.layout_gwc_dialog_btn_cancel_id).performClick();
		PsxxActivity psxx = checkout(gwc);
		assertEquals("60", text(psxx, R.id.activity_psxx_order_id));
		assertEquals("王小明", text(psxx, R.id.activity_psxx_username_id));
		assertEquals("13800000000", text(psxx, R.id.activity_psxx_phone_id));
		assertEquals("北京>北京>海淀", text(psxx, R.id.activity_psxx_county_id));
		fill(psxx, "中关村大街1号", "100080");
		String done = submit(psxx);
		// The success message ends with the order number the backend stored for its first order.
		assertEquals("恭喜你,成功提交订单!,订单号:" + orders().getJSONObject(0).getString("orderno"), done);
		// The positive button closes the delivery form; points fall from 100 to 40, and the hidden
		// badge shows the cart is empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Device.waitFor(2000, psxx::isFinishing));
		assertEquals("40", JfhlpActivity.currentscore.getText().toString());
		assertFalse(JfhlpActivity.bv_count.isShown());
		shop.findViewById(R.id.layout_header_btn_right_id).performClick();
		assertEquals("total 0", cart((GwcActivity) Device.next(2000)));
		// The next gift starts a new cart at quantity 1.
		assertEquals("美的电饭煲 x1, total 60", cart(add(gift(0))));
		// Reopening the shop fetches the points again, and 40 shows the backend kept the spending.
		shop();
		assertEquals("40", JfhlpActivity.currentscore.getText().toString());
	}

	@Test
	public void anOrderIsTrackedInProgressAndThenDone() throws Exception {
		shop();
		order(gift(0));
		menu(0).findViewById(R.id.wdxx_activity_dhjl_id).performClick();
		android.support.v4.app.FragmentActivity records = (android.support.v4.app.FragmentActivity) Device.next(2000);
		// The new order is on the in-progress tab, with its gift text and points taken from its
		// line.
		PullToRefreshListView going = page(records, 0, JxzFragment.class, R.id.activity_lpdhjl_pullistview_id, 1);
		Order order = (Order) rows(going).get(0);
		assertEquals(orders().getJSONObject(0).getString("orderno"), order.getId());
		assertEquals("1台美的电饭煲\n京东订单号:40000001", order.getGiftname());
		assertEquals(60, order.getJf());
		assertEquals("[start 您提交了订单，请等待系统确认]", track(going).toString());
		// Tab 1 holds done orders and must be empty here.
		page(records, 1, YwcFragment.class, R.id.activity_lpdhjl_pullistview_id, 0);

		// Setting the backend order to active 1 and adding a delivery step makes it done; the
		// records screen is opened anew so both tabs load again.
		JSONObject done = orders().getJSONObject(0).put("active", "1");
		done.getJSONArray("tracks").put(new JSONObject().put("content", "您已签收").put("msgTime", "2026-12-12 10:00:00"));
		menu(0).findViewById(R.id.wdxx_activity_dhjl_id).performClick();
		records = (android.support.v4.app.FragmentActivity) Device.next(2000);
		PullToRefreshListView finished = page(records, 1, YwcFragment.class, R.id.activity_lpdhjl_pullistview_id, 1);
		assertEquals(0, rows(page(records, 0, JxzFragment.class, R.id.activity_lpdhjl_pullistview_id, 0)).size());
		assertEquals("[start 您提交了订单，请等待系统确认, end 您已签收]", track(finished).toString());
	}

	@Test
	public void aDoneOrdersPageThatFailedIsAskedForAgain() throws Exception {
		// Eleven done orders, so the done tab needs a second page after its first 10.
		for (int i = 1; i <= 11; i++) {
			orders().put(new JSONObject("{userid:'1001',active:'1',jdOrderId:'4',createdate:'2026-12-01 10:00:00',"
					+ "lines:[{giftid:'1',giftqty:'1',sumintegral:'60'}]}").put("orderno", "N" + i));
		}
		menu(0).findViewById(R.id.wdxx_activity_dhjl_id).performClick();
		android.support.v4.app.FragmentActivity records = (android.support.v4.app.FragmentActivity) Device.next(2000);
		PullToRefreshListView done = page(records, 1, YwcFragment.class, R.id.activity_lpdhjl_pullistview_id, 10);
		AccountTest.failedPull(done);
		AccountTest.pullUp(done);
		assertTrue(Device.waitFor(10000, () -> rows(done).size() == 11));
	}

	@Test
	public void aReusedOrderRowShowsTheDeliveryIconOfItsOwnOrder() throws Exception {
		// Only gift 1 carries eBrands JFB, so only its order should show the delivery icon.
		Device.backend.state().getJSONArray("gifts").getJSONObject(1).put("eBrands", "JFB");
		for (String id : new String[] { "1", "2" }) {
			orders().put(new JSONObject().put("orderno", "2026120" + id).put("jdOrderId", "4000000" + id).put("userid", "1001")
					.put("createdate", "2026-12-01 10:00:00").put("active", "0")
					.put("lines", new JSONArray().put(new JSONObject().put("giftid", id).put("giftqty", "1").put("sumintegral", "60"))));
		}
		menu(0).findViewById(R.id.wdxx_activity_dhjl_id).performClick();
		ListView rows = page((android.support.v4.app.FragmentActivity) Device.next(2000), 0, JxzFragment.class,
				R.id.activity_lpdhjl_pullistview_id, 2).getRefreshableView();
		ListAdapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// The order of the two rows is not fixed, so jfb is the row whose order has the JFB brand,
		// and 1 - jfb is the other.
		int jfb = ((Order) adapter.getItem(0)).geteBrands().equals("JFB") ? 0 : 1;
		View row = adapter.getView(jfb, null, rows);
		ImageView wuliu = (ImageView) row.findViewById(R.id.layout_dhjl_listview_wuliu_id);
		assertNotNull(wuliu.getDrawable());
		// Reusing the JFB row's view for the other order must clear the icon it showed.
		adapter.getView(1 - jfb, row, rows);
		assertNull(wuliu.getDrawable());
	}

	@Test
	public void aCountyWithTownsAsksForTheTownOnTheDeliveryForm() throws Exception {
		shop();
		LpxqActivity lpxq = gift(0);
		area(lpxq, PUDONG);
		PsxxActivity psxx = checkout(add(lpxq));
		View town = psxx.findViewById(R.id.activity_psxx_table_town_id);
		// The town row appears only once the form learns the county has towns, so the test waits
		// for it.
		assertTrue(Device.waitFor(10000, town::isShown));
		fill(psxx, "张江路100号", "201203");
		psxx.findViewById(R.id.activity_psxx_submit_id).performClick();
		// Submitting without a town is refused with a toast.
		assertEquals("请选择你的街道!", ShadowToast.getTextOfLatestToast());
		choose(psxx, town, "川沙新镇");
		assertEquals("川沙新镇", text(psxx, R.id.activity_psxx_xiangzhen_id));
		assertTrue(submit(psxx).startsWith("恭喜你,成功提交订单!"));
		// The order stores the area codes with the town's code appended, and the province, city
		// and county names joined with "/".
		assertEquals("31_3101_310115_4002", orders().getJSONObject(0).getString("Area"));
		assertEquals("上海/上海/浦东新", orders().getJSONObject(0).getString("ProvinceAndCity"));
	}

	@Test
	public void anAreaListThatFailsToComeLeavesTheListBeforeItToPickFrom() throws Exception {
		// Launched on its own with tag 0; the picked path comes back in the result intent's
		// address extra.
		Activity select = Device.launch(new Intent(hub, SelectAddressActivity.class).putExtra("tag", "0"));
		ListView list = (ListView) select.findViewById(R.id.layout_select_address_id);
		String[] names = { "北京", "北京", "北京", "北京", "海淀" };
		for (int i = 0; i < names.length; i++) { // the city list, then the county list, first fails to come
			// While the property points at port 1 on the loopback address, the next list request
			// gets no answer, so picks 0 and 2 fail and their names are picked again from the list
			// left on screen.
			System.setProperty("intelem.server", i == 0 || i == 2 ? "http://127.0.0.1:1" : Device.backend.url());
			pick(list, names[i]);
		}
		assertTrue(select.isFinishing());
		assertEquals("北京>北京>海淀", shadowOf(select).getResultIntent().getStringExtra("address"));
	}

	@Test
	public void anOrderAnsweredWithoutItsResultGivesTheSubmitButtonBack() throws Exception {
		shop();
		LpxqActivity lpxq = gift(0);
		area(lpxq, HAIDIAN);
		PsxxActivity psxx = checkout(add(lpxq));
		fill(psxx, "中关村大街1号", "100080");
		// A local server on a free port (0) answers every request with status 200 and an HTML page
		// instead of an order result.
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		busy.createContext("/", ex -> {
			// A length of 0 in sendResponseHeaders means a chunked body of any length follows.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("<html>busy</html>".getBytes());
			ex.close();
		});
		busy.start();
		System.setProperty("intelem.server", "http://127.0.0.1:" + busy.getAddress().getPort());
		// An answer that is not a result brings the failure dialog, and the submit button must get
		// back its text and be clickable again.
		assertEquals("提交失败", submit(psxx));
		busy.stop(0);
		assertEquals("提交", text(psxx, R.id.activity_psxx_submit_id));
		assertTrue(psxx.findViewById(R.id.activity_psxx_submit_id).isClickable());
	}

	@Test
	public void anOrderTakesTheStockOfItsArea() throws Exception {
		shop();
		// The last tab's single gift is ordered to HAIDIAN; opened again for the same area it
		// shows no stock, so the order used up that area's stock.
		assertTrue(order(open(page(shop, 3, DZLFragment.class, R.id.activity_jfhlp_pullistview_id, 1), 0)).startsWith("恭喜"));
		LpxqActivity again = open(page(shop, 3, DZLFragment.class, R.id.activity_jfhlp_pullistview_id, 1), 0);
		assertTrue(Device.waitFor(10000, () -> text(again, R.id.activity_lpxq_yesorno_id).equals("无货")));
	}

	@Test
	public void ordersBeyondTheAvailablePointsAreRefused() throws Exception {
		shop();
		LpxqActivity lpxq = gift(1);
		area(lpxq, HAIDIAN);
		// Quantity 2 of the 80-point gift needs 160 of the 100 points, so the cart refuses at once
		// with a dialog and starts no screen.
		lpxq.findViewById(R.id.layout_picker_add_id).performClick();
		GwcActivity gwc = add(lpxq);
		gwc.findViewById(R.id.activity_gwc_submit_id).performClick();
		assertEquals("你当前的可用集分小于兑换所需的集分", shown());
		assertEquals(null, shadowOf(Device.app()).getNextStartedActivity());

		// Lowering the line to 1 (80 points) passes the cart's own check against the 100 points it
		// shows.
		row((ListView) gwc.findViewById(R.id.activity_gwc_listview_id), 0).findViewById(R.id.layout_picker_sub_id).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		dialog.findViewById(R.id.layout_picker_sub_id).performClick();
		dialog.findViewById(R.id.layout_gwc_dialog_btn_submit_id).performClick();
		// Marking 30 points as spent on the backend makes the server refuse the order, even though
		// the shop still shows 100.
		user().put("spent", "30");
		PsxxActivity psxx = checkout(gwc);
		fill(psxx, "中关村大街1号", "100080");
		assertEquals("你的可用集分不足", submit(psxx));
		// A refused order changes nothing: spent stays 30, no order exists, the cart keeps its
		// line and the shown points stay 100.
		assertEquals("30", user().getString("spent"));
		assertEquals(0, orders().length());
		assertEquals(1, GwcActivity.getListSum(psxx));
		assertEquals("100", JfhlpActivity.currentscore.getText().toString());
	}

	@Test
	public void theDeliveryFormNeedsAReceiverAPhoneAndAPostCode() throws Exception {
		shop();
		LpxqActivity lpxq = gift(0);
		area(lpxq, HAIDIAN);
		PsxxActivity psxx = checkout(add(lpxq));
		// A 5-digit post code fails the 6-digit rule.
		fill(psxx, "中关村大街1号", "10008");
		EditText name = (EditText) psxx.findViewById(R.id.activity_psxx_username_id);
		EditText phone = (EditText) psxx.findViewById(R.id.activity_psxx_phone_id);
		name.setText("");
		phone.setText("");
		// With name and phone cleared, one submit makes each of the three fields report its own
		// error.
		psxx.findViewById(R.id.activity_psxx_submit_id).performClick();
		assertEquals("收货人不能为空", name.getError().toString());
		assertEquals("请填写联系电话", phone.getError().toString());
		assertEquals("邮政编码必须为6位数字", ((EditText) psxx.findViewById(R.id.activity_psxx_code_id)).getError().toString());
		// A pause whose condition never holds, after which there must still be no order and the
		// button keeps its text.
		Device.waitFor(1000, () -> false);
		assertEquals(0, orders().length());
		assertEquals("提交", text(psxx, R.id.activity_psxx_submit_id));
	}

	@Test
	public void anIncompleteProfileIsSentToTheProfileEditor() throws Exception {
		// A blank address makes the profile incomplete, shown as user.userprofile 0.
		user().put("UserAddress", "");
		shop();
		assertEquals("0", ((ApplicationContext) shop.getApplication()).getProperty("user.userprofile"));
		LpxqActivity lpxq = gift(0);
		area(lpxq, HAIDIAN);
		add(lpxq).findViewById(R.id.activity_gwc_submit_id).performClick();
		assertTrue(shown().startsWith("亲，您的个人信息还不完整"));
		// The negative button of the incomplete-profile dialog opens the profile editor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(WdxxEditActivity.class, Device.next(2000).getClass());
	}

	@Test
	public void aGiftAddedAgainAfterARestartAddsUpInTheCart() throws Exception {
		shop();
		LpxqActivity lpxq = gift(0);
		area(lpxq, HAIDIAN);
		add(lpxq);
		GwcActivity.list.clear(); // the app starts again: a new process, without the cart screen's memory
		// The launcher starts the app again, and the guide screen's tvInNew parent leads on to the
		// main screen.
		Device.launcher();
		Activity guide = Device.next(20000);
		((View) guide.findViewById(R.id.tvInNew).getParent()).performClick();
		hub = (MainActivity) Device.next(5000);
		tab = (TjzjfActivity) Device.tab(hub, 0);
		shop();
		// The badge shows 1 although the static cart list was cleared, so the cart is restored
		// from somewhere else; adding again joins that line, giving x2 and 120.
		assertEquals("1", JfhlpActivity.bv_count.getText().toString());
		assertEquals("美的电饭煲 x2, total 120", cart(add(gift(0))));
	}
}
