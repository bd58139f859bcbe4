/*
 * Exercises the learning tab and the screens reached from it: the promoted-model lists, the two
 * model detail screens, the left menu and the training course lists. Each test starts logged in,
 * with the product database filled and the learning activity selected. The static helpers read
 * list rows from under any header wrapper, tap rows as a finger would, and read web view URLs.
 * Results are checked against the fake backend's JSON state from Device.backend, including likes,
 * follows and course goods, so the tests depend on its seeded users, promotions, courses and
 * selling points.
 */
package com.braretix.intelem;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretix.intelem.activity.ARKActivity;
import com.braretix.intelem.activity.CkmdActivity;
import com.braretix.intelem.activity.ExamOnlineActivity;
import com.braretix.intelem.activity.JljxActivity;
import com.braretix.intelem.activity.JljxActivity2;
import com.braretix.intelem.activity.JxxxzsActivity;
import com.braretix.intelem.activity.JxxxzsActivity2;
import com.braretix.intelem.activity.LBActivity;
import com.braretix.intelem.activity.OnlineWpxActivity;
import com.braretix.intelem.activity.XxorKsActivity;
import com.braretix.intelem.activity.XxzjfActivity;
import com.braretix.intelem.activity.YanzhengCPUActivity;
import com.braretix.intelem.adapter.FragmentFactory;
import com.braretix.intelem.bean.Jljx;
import com.braretix.intelem.bean.OnLineExam;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LearningTest {
	/**
	 * Hub reached by logging in; used as the context for launching the other screens.
	 */
	MainActivity hub;
	/**
	 * Learning activity hosted by the hub's third tab (index 2).
	 */
	XxzjfActivity learn;

	@Before
	public void setUp() throws Exception {
		new StartTest().setUp();
		hub = (MainActivity) StartTest.loginToHub(StartTest.loginScreen(), "13800000000", "abc12345");
		// The local product database must hold exactly three Product rows within 10000 ms, or the
		// setup fails before any test runs.
		SQLiteDatabase db = hub.openOrCreateDatabase("product.db", 0, null);
		assertTrue(Device.waitFor(10000, () -> DatabaseUtils.queryNumEntries(db, "Product") == 3));
		db.close();
		Device.tab(hub, 0);
		// Tab 0 is selected first, so the switch to tab 2 happens as a change away from the first
		// tab.
		learn = (XxzjfActivity) Device.tab(hub, 2);
	}

	/**
	 * A PullToRefreshListView yields its inner ListView; any other view is cast directly and must
	 * already be a ListView.
	 */
	static ListView listView(View list) {
		return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
	}

	/** The rows a list shows (without the pull-to-refresh header), once it shows that many. */
	static List<Object> rows(View list, int count) throws Exception {
		ListView rows = listView(list);
		// Header and footer rows are subtracted: a pull-to-refresh list with one header and 10
		// items has getCount 11, giving 10. The wait's result is ignored so that the assertion
		// below reports the real count on a timeout.
		Device.waitFor(10000, () -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == count);
		assertEquals(count, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		return items(rows);
	}

	static List<Object> items(ListView rows) {
		// The adapter is unwrapped from any HeaderViewListAdapter, so the items are data rows only
		// and position 0 is the first real row. With no adapter the result is an empty list.
		Adapter adapter = rows.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	static List<String> titles(View list, int count) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (Object row : rows(list, count)) {
			// Jljx rows give their title and every other row is cast to OnLineExam for its name,
			// so a list of any other type fails with ClassCastException.
			titles.add(row instanceof Jljx ? ((Jljx) row).getTitle() : ((OnLineExam) row).getName());
		}
		return titles;
	}

	/** Taps a row of a list as a finger would and returns the screen it opens. */
	static Activity open(View list, int position) throws Exception {
		ListView rows = listView(list);
		// Waits for the data row itself to exist, not only the header, so a tap on a list that is
		// still loading does not miss.
		assertTrue(Device.waitFor(10000, () -> items(rows).size() > position));
		// performItemClick counts header rows, so data position 1 under one header is clicked at
		// 2.
		int at = position + rows.getHeaderViewsCount();
		rows.performItemClick(null, at, rows.getItemIdAtPosition(at));
		return Device.next(2000);
	}

	static String url(View page) {
		// The page must contain the web view with this id; the result is the last URL the shadow
		// saw loaded into it.
		return shadowOf((WebView) page.findViewById(R.id.webView_jxxx_id)).getLastLoadedUrl();
	}

	static String cookie() throws Exception {
		// The first backend user's batchno, which the app places in exam and training URLs.
		return Device.backend.state().getJSONArray("users").getJSONObject(0).getString("batchno");
	}

	static JSONObject promotion(String id) throws Exception {
		return find(Device.backend.state().getJSONArray("promotions"), "productid", id);
	}

	static JSONObject course(String id) throws Exception {
		return find(Device.backend.state().getJSONArray("courses"), "place_id", id);
	}

	/**
	 * Linear scan that returns the first row whose key equals id as a string, or null when none
	 * does; a row that lacks the key makes getString throw.
	 */
	static JSONObject find(org.json.JSONArray rows, String key, String id) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(key).equals(id)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	PullToRefreshListView models() {
		return (PullToRefreshListView) learn.findViewById(R.id.activity_jljx_new_pullistview_id);
	}

	/** Chooses an item of a picker and lets the screen take the choice in, as a user looking at it would. */
	static void choose(Activity screen, int id, String name) throws Exception {
		ShareTest.pick(screen, id, name);
		Device.waitFor(0, () -> true);
	}

	/** Chooses a brand and waits for the type picker to be filled again for it. */
	static void brand(Activity screen, String name) throws Exception {
		Spinner types = (Spinner) screen.findViewById(R.id.activity_jljxn_type_id);
		// The type picker counts as refilled only when its adapter object is replaced. A refill
		// that reused the same adapter would fail the 5000 ms wait below.
		Object before = types.getAdapter();
		choose(screen, R.id.activity_jljxn_brand_id, name);
		assertTrue(Device.waitFor(5000, () -> types.getAdapter() != before));
		// A zero-length wait whose condition is already true, so the refilled picker is settled
		// before the caller picks a type from it.
		Device.waitFor(0, () -> true);
	}

	static void search(Activity screen) {
		screen.findViewById(R.id.activity_tjmd_submit_id).performClick();
	}

	/** Opens the learning tab's left menu and taps an item of it. */
	Activity menu(int item) throws Exception {
		// The header's left button opens a popup; the latest popup window is taken as the menu.
		learn.findViewById(R.id.layout_header_btn_left_id).performClick();
		PopupWindow menu = shadowOf(Device.app()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		((ListView) menu.getContentView().findViewById(R.id.layout_pop_xx_id)).performItemClick(null, item, item);
		// The tap must close the menu before the next screen is taken, otherwise the popup would
		// stay over it.
		assertFalse(menu.isShowing());
		return Device.next(2000);
	}

	/** A model's selling points tab: opens the last one, likes it and checks the like went to that one. */
	static void likeTheLastSellingPoint(View page, String content, String id) throws Exception {
		// The page's list must end with the given content. That last row is opened and liked, and
		// the like must reach the backend's selling point with the given id.
		List<String> points = ShareTest.contents((PullToRefreshListView) page.findViewById(R.id.expand_list));
		assertEquals(content, points.get(points.size() - 1));
		CkmdActivity view = (CkmdActivity) open(page.findViewById(R.id.expand_list), points.size() - 1);
		ShareTest.shows(view, content);
		assertEquals("赞成功", ShareTest.tap(view, R.id.activity_ckmd_bottom_good_id));
		JSONObject liked = find(Device.backend.state().getJSONArray("maidians"), "id", id);
		// The like counts only if the quoted id 1001 appears in that selling point's zans array.
		assertTrue(liked.getJSONArray("zans").toString().contains("\"1001\""));
		// Moving right from the last selling point gives the end-of-list toast instead of opening
		// another one.
		assertEquals("没有下一条卖点啦!", ShareTest.tap(view, R.id.activity_ckmd_bottom_right_id));
	}

	@Test
	public void promotedModelsAreFilteredByBrandAndTypeAndPagedOn() throws Exception {
		// The first page holds 10 rows; paging on adds 2, making 12.
		List<String> all = titles(models(), 10);
		assertEquals("联想  拯救者 Y9000P", all.get(0));
		assertEquals("联想  ThinkPad X1", all.get(1));
		assertEquals("加载完成,成功更新2条机型信息", ShareTest.pageOn(models()));
		assertEquals(12, rows(models(), 12).size());
		// A search resets the list to its first page, so paging on adds the same 2 rows again
		// rather than loading none.
		search(learn);
		rows(models(), 10);
		assertEquals("a search pages on from its first page", "加载完成,成功更新2条机型信息", ShareTest.pageOn(models()));

		// Choosing a brand refills the type picker with only that brand's types, here all and
		// notebook.
		brand(learn, "联想");
		assertEquals("[全部, 笔记本]", ShareTest.items((Spinner) learn.findViewById(R.id.activity_jljxn_type_id)).toString());
		choose(learn, R.id.activity_jljxn_type_id, "笔记本");
		search(learn);
		assertEquals("[联想  拯救者 Y9000P, 联想  ThinkPad X1, 联想  YOGA 14s, 联想  小新 Air 14, 联想  ThinkBook 14]",
				titles(models(), 5).toString());
		// Row 1 of the filtered result is the model whose fields are checked: points, reply flag
		// and end time.
		Jljx x1 = (Jljx) rows(models(), 5).get(1);
		assertEquals("20", x1.getJf());
		assertEquals("有", x1.getReply());
		assertEquals("2026-12-31 00:00", x1.getTime());
		// Five filtered rows are all there are, so paging on reports 0 new rows.
		assertEquals("加载完成,成功更新0条机型信息", ShareTest.pageOn(models()));

		// The brand changes with no type chosen again, and the search returns five rows for the
		// new brand.
		brand(learn, "戴尔");
		search(learn);
		assertEquals("[戴尔  XPS 13, 戴尔  Latitude 5440, 戴尔  OptiPlex 7010, 戴尔  灵越 15, 戴尔  成就 3910]", titles(models(), 5).toString());
	}

	@Test
	public void theMenuOpensTheArkLookupTheTrainingAndTheCpuCheck() throws Exception {
		// Menu items 0, 1 and 2 open the lookup screen, the training screen and the CPU check, in
		// that order.
		Activity ark = menu(0);
		assertEquals(ARKActivity.class, ark.getClass());
		assertEquals("http://ark.intel.com/m/zh-cn/", url(ark.getWindow().getDecorView()));
		assertEquals(OnlineWpxActivity.class, menu(1).getClass());
		assertEquals(YanzhengCPUActivity.class, menu(2).getClass());
	}

	/** Opens a promoted model of the learning tab. */
	JxxxzsActivity2 model(int position) throws Exception {
		// The first 10 rows must be loaded before the tap, so that position 5 is a real row.
		rows(models(), 10);
		Activity detail = open(models(), position);
		assertEquals(JxxxzsActivity2.class, detail.getClass());
		return (JxxxzsActivity2) detail;
	}

	@Test
	public void aModelShowsItsPagesItsSellingPointsAndItsExam() throws Exception {
		JxxxzsActivity2 x1 = model(1);
		String base = "https://mobile.sellpoint.example/IntelBCET/Product/";
		// Detail pages 0 and 1 are web pages for product 101, reached by tapping row 1.
		assertEquals(base + "WEBProductDetailMaidian.aspx?ProductID=101", url(ShareTest.page(x1, 0)));
		assertEquals(base + "WEBProductParameter.aspx?ProductID=101", url(ShareTest.page(x1, 1)));
		View points = ShareTest.page(x1, 2);
		// Page 2 lists five selling points; the last one is liked and must go to selling point 1.
		rows(points.findViewById(R.id.expand_list), 5);
		likeTheLastSellingPoint(points, "顾客最关心续航，ThinkPad X1 能用一整天", "1");
		// Page 3 loads the exam URL, which carries the user id and the backend user's batchno.
		assertEquals("https://mobile.service.example/IntelBCET/TrainExam/TrainTimeMiddle.aspx?tablename=TrainX1&userid=1001&BatchNo="
				+ cookie(), url(ShareTest.page(x1, 3)));

		JxxxzsActivity2 air = model(5);
		assertEquals(base + "WEBProductDetailMaidian.aspx?ProductID=104", url(ShareTest.page(air, 0)));
		// Row 5 is product 104, whose selling point list stays empty.
		rows(ShareTest.page(air, 2).findViewById(R.id.expand_list), 0);
	}

	/** Whether a model's follow button shows it followed. */
	static boolean followed(Activity detail) {
		View button = detail.findViewById(R.id.activity_jxxxxxzs_follow_id);
		// A button with no background counts as not followed, and so does one drawn from any
		// resource other than button_add.
		return button.getBackground() != null && shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.button_add;
	}

	@Test
	public void aModelIsFollowedAndUnfollowedFromEitherDetailScreen() throws Exception {
		JxxxzsActivity2 x1 = model(1);
		assertEquals("关注成功", ShareTest.tap(x1, R.id.activity_jxxxxxzs_follow_id));
		// Following from the first detail screen adds the user to promotion 101's follows.
		assertEquals("[\"1001\"]", promotion("101").getJSONArray("follows").toString());

		JljxActivity promoted = (JljxActivity) Device.launch(new Intent(hub, JljxActivity.class));
		// Row 1 of page 2 on the other screen must open the same product, so the old detail screen
		// sees the follow made from the new one.
		Activity detail = open(ShareTest.page(promoted, 2).findViewById(R.id.activity_jljx_pullistview_id), 1);
		assertEquals(JxxxzsActivity.class, detail.getClass());
		assertTrue(Device.waitFor(5000, () -> followed(detail)));
		// A second tap unfollows, emptying follows; a third follows again.
		assertEquals("你已取消关注", ShareTest.tap(detail, R.id.activity_jxxxxxzs_follow_id));
		assertEquals("[]", promotion("101").getJSONArray("follows").toString());
		assertEquals("关注成功", ShareTest.tap(detail, R.id.activity_jxxxxxzs_follow_id));

		// Without the batchno the follow request is expected to fail silently.
		Device.backend.state().getJSONArray("users").getJSONObject(0).remove("batchno");
		// Clears earlier toasts, so the null check below sees only toasts raised after this tap.
		ShadowToast.reset();
		x1.findViewById(R.id.activity_jxxxxxzs_follow_id).performClick();
		// Waits the full 2000 ms, since the condition is never true, so that any late reply or
		// toast has time to arrive.
		Device.waitFor(2000, () -> false);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("[\"1001\"]", promotion("101").getJSONArray("follows").toString());
	}

	@Test
	public void thePromotedModelsScreenListsByTypeBrandPointsAndEndDateAndOpensAModel() throws Exception {
		JljxActivity promoted = (JljxActivity) Device.launch(new Intent(hub, JljxActivity.class));
		// Each tab of the promoted screen orders the same models in its own way; firsts and lasts
		// hold the rows expected at positions 0 and 9 for tabs 0 to 3.
		String[] firsts = { "联想  ThinkPad X1", "联想  ThinkPad X1", "联想  拯救者 Y9000P", "联想  ThinkPad X1" };
		String[] lasts = { "戴尔  OptiPlex 7010", "戴尔  OptiPlex 7010", "戴尔  灵越 15", "联想  拯救者 Y9000P" };
		for (int i = 0; i < 4; i++) {
			List<String> titles = titles(ShareTest.page(promoted, i).findViewById(R.id.activity_jljx_pullistview_id), 10);
			assertEquals(firsts[i], titles.get(0));
			assertEquals(lasts[i], titles.get(9));
		}
		View byBrand = ShareTest.page(promoted, 1).findViewById(R.id.activity_jljx_pullistview_id);
		// The brand tab's rows carry a count.
		assertEquals("2台", ((Jljx) rows(byBrand, 10).get(0)).getCount());
		assertEquals("加载完成,成功更新2条机型信息", ShareTest.pageOn((PullToRefreshListView) byBrand));

		// Tab 3's first row is product 101, so its detail pages and selling points match those
		// checked for the first detail screen.
		JxxxzsActivity x1 = (JxxxzsActivity) open(ShareTest.page(promoted, 3).findViewById(R.id.activity_jljx_pullistview_id), 0);
		String base = "https://mobile.sellpoint.example/IntelBCET/Product/";
		assertEquals(base + "WEBProductDetailMaidian.aspx?ProductID=101", url(ShareTest.page(x1, 0)));
		assertEquals(base + "WEBProductParameter.aspx?ProductID=101", url(ShareTest.page(x1, 1)));
		View points = ShareTest.page(x1, 2);
		rows(points.findViewById(R.id.expand_list), 5);
		likeTheLastSellingPoint(points, "顾客最关心续航，ThinkPad X1 能用一整天", "1");
	}

	@Test
	public void theSingleListOfPromotedModelsFiltersByTypeWhenAllBrandsAreChosen() throws Exception {
		JljxActivity2 promoted = (JljxActivity2) Device.launch(new Intent(hub, JljxActivity2.class));
		View list = promoted.findViewById(R.id.activity_jljx_new_pullistview_id);
		rows(list, 10);
		Spinner types = (Spinner) promoted.findViewById(R.id.activity_jljxn_type_id);
		// With all brands chosen, the type picker offers all, notebook and desktop.
		assertEquals("[全部, 笔记本, 台式机]", ShareTest.items(types).toString());
		choose(promoted, R.id.activity_jljxn_type_id, "台式机");
		search(promoted);
		// Filtering by desktop across all brands gives four rows.
		assertEquals("[联想  ThinkCentre M90, 戴尔  OptiPlex 7010, 联想  天逸 510, 戴尔  成就 3910]", titles(list, 4).toString());

		// The type is chosen again after the brand, because choosing a brand refills the type
		// picker.
		brand(promoted, "戴尔");
		choose(promoted, R.id.activity_jljxn_type_id, "笔记本");
		search(promoted);
		assertEquals("[戴尔  XPS 13, 戴尔  灵越 15, 戴尔  Latitude 5440]", titles(list, 3).toString());
		// The first Dell notebook row opens product 102's detail screen.
		JxxxzsActivity xps = (JxxxzsActivity) open(list, 0);
		assertEquals("https://mobile.sellpoint.example/IntelBCET/Product/WEBProductDetailMaidian.aspx?ProductID=102", url(ShareTest.page(xps, 0)));
	}

	@Test
	public void theOldListOfPromotedModelsListsByEndDateAndOpensAModel() throws Exception {
		LBActivity promoted = (LBActivity) Device.launch(new Intent(hub, LBActivity.class));
		View list = promoted.findViewById(R.id.activity_jljx_listview_id);
		Thread.sleep(3000); // the download is done and the main thread has not run since: the list shown is not changed under it
		// ListView throws on layout when its recorded item count differs from its adapter's, so
		// equal counts show the adapter's data was not changed behind the list's back.
		assertEquals(listView(list).getCount(), listView(list).getAdapter().getCount());
		assertEquals("联想  ThinkPad X1", titles(list, 10).get(0));
		JxxxzsActivity x1 = (JxxxzsActivity) open(list, 0);
		assertEquals("https://mobile.sellpoint.example/IntelBCET/Product/WEBProductDetailMaidian.aspx?ProductID=101", url(ShareTest.page(x1, 0)));
	}

	/** The list of a tab of the training screen. */
	static View training(OnlineWpxActivity screen, int tab) throws Exception {
		// Each tab of the training screen has its own list, all with the same view id.
		return ShareTest.page(screen, tab).findViewById(R.id.activity_phb_pullistview_id);
	}

	@Test
	public void aCourseIsStudiedLikedOnceAndItsExamTaken() throws Exception {
		OnlineWpxActivity screen = (OnlineWpxActivity) menu(1);
		View oem = training(screen, 0);
		assertEquals("[酷睿处理器卖点精讲, 品牌电脑导购话术]", titles(oem, 2).toString());
		// Row 1 of the first training tab is course 62, shown under the online-learning title.
		XxorKsActivity course = (XxorKsActivity) open(oem, 1);
		assertEquals("http://training-api.example/icbinew/course.php?place_id=62", url(course.getWindow().getDecorView()));
		assertEquals("在线学习", ShareTest.text(course, R.id.layout_header_title_id));
		assertEquals("赞成功", ShareTest.tap(course, R.id.activity_xxorks_good_id));
		// A second like gives the already-liked toast and does not add the user again, so goods
		// holds 1001 once.
		assertEquals("你已赞过啦", ShareTest.tap(course, R.id.activity_xxorks_good_id));
		assertEquals("[\"1001\"]", course("62").getJSONArray("goods").toString());

		Device.waitFor(1000, () -> false); // the course's status has answered: the exam stays open
		// The share button, which is the one that opens the exam on the DIY tab, must still be
		// visible after the status reply.
		assertEquals(View.VISIBLE, course.findViewById(R.id.activity_jxxxxxzs_share_id).getVisibility());
		course.findViewById(R.id.activity_xxorks_ks_tv_id).performClick();
		Activity exam = Device.next(2000);
		assertEquals(ExamOnlineActivity.class, exam.getClass());
		// The exam URL carries course 62, the user's batchno and a website parameter.
		assertEquals("http://training-api.example/icbinew/exam.php?place_id=62&CaptchaNo=" + cookie()
				+ "&website=https://store.example/IntelBCET", url(exam.getWindow().getDecorView()));

		OnlineWpxActivity again = (OnlineWpxActivity) menu(1);
		// Reopening the training screen lists the course with a goodno of 1, and its detail screen
		// still knows it was liked.
		OnLineExam liked = (OnLineExam) rows(training(again, 0), 2).get(1);
		assertEquals("1", liked.getGoodno());
		assertEquals("你已赞过啦", ShareTest.tap(open(training(again, 0), 1), R.id.activity_xxorks_good_id));
	}

	@Test
	public void eachTrainingListOpensItsCoursesWithOrWithoutAnExam() throws Exception {
		OnlineWpxActivity screen = (OnlineWpxActivity) menu(1);
		XxorKsActivity passed = (XxorKsActivity) open(training(screen, 0), 0);
		// The first course of the first tab ends up with its exam button hidden.
		assertTrue(Device.waitFor(5000, () -> passed.findViewById(R.id.activity_xxorks_ks_tv_id).getVisibility() == View.GONE));

		XxorKsActivity diy = (XxorKsActivity) open(training(screen, 1), 0);
		// On the second tab the share button opens the exam, and the URL carries a different
		// website value from the first tab's exam.
		diy.findViewById(R.id.activity_jxxxxxzs_share_id).performClick();
		assertEquals("http://training-api.example/icbinew/exam.php?place_id=71&CaptchaNo=" + cookie()
				+ "&website=https://mobile-exam.example/IntelBCET", url(Device.next(2000).getWindow().getDecorView()));

		assertEquals("[智能设备销售技巧]", titles(training(screen, 2), 1).toString());
		XxorKsActivity msr = (XxorKsActivity) open(training(screen, 2), 0);
		// Courses on the third tab show no exam button.
		assertEquals(View.GONE, msr.findViewById(R.id.activity_xxorks_ks_tv_id).getVisibility());

		View news = training(screen, 3);
		assertEquals("[英特尔发布新一代处理器, 笔记本市场季度报告]", titles(news, 2).toString());
		XxorKsActivity item = (XxorKsActivity) open(news, 0);
		// News items use the industry-news header title, hide the share button and load a course
		// page by place id.
		assertEquals("产业资讯", ShareTest.text(item, R.id.layout_header_title_id));
		assertEquals(View.GONE, item.findViewById(R.id.activity_jxxxxxzs_share_id).getVisibility());
		assertEquals("http://training-api.example/icbinew/course.php?place_id=111", url(item.getWindow().getDecorView()));
		assertEquals("赞成功", ShareTest.tap(item, R.id.activity_xxorks_good_id));
		// Liking appends the user after the id already in the backend's goods for course 111.
		assertEquals("[\"2001\",\"1001\"]", course("111").getJSONArray("goods").toString());
	}

	/** Takes a page's view down and builds it again, as coming back to it from the back stack does. */
	static View again(FragmentActivity host, Fragment page) {
		FragmentManager fm = host.getSupportFragmentManager();
		// Each commit is executed before the next, so the view is destroyed before the attach
		// builds a new one. Views taken from before this call are stale afterwards.
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		return page.getView();
	}

	@Test
	public void aPromotedModelWithNoEndDateIsListedAndAFailedPageIsAskedForAgain() throws Exception {
		// Every promotion loses its end date, so each list must show such a model with an empty
		// time.
		for (int i = 0; i < Device.backend.state().getJSONArray("promotions").length(); i++) {
			Device.backend.state().getJSONArray("promotions").getJSONObject(i).put("enddate", "");
		}
		PullToRefreshListView list = null;
		// Each of the four fragment tabs for index 4 is built in its own bare host, from tab 3
		// down to 0, so the list kept at the end is tab 0's.
		for (int tab = 3; tab >= 0; tab--) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentFactory.getFragment(4, tab)).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			list = (PullToRefreshListView) host.findViewById(R.id.activity_jljx_pullistview_id);
			assertEquals("", ((Jljx) rows(list, 10).get(0)).getTime());
		}
		PullToRefreshListView pulled = list;
		ListView rows = pulled.getRefreshableView();
		// The list's end is scrolled into view before pulling from the end.
		rows.setSelection(rows.getCount() - 2);
		assertTrue(Device.waitFor(2000, () -> rows.getLastVisiblePosition() >= rows.getCount() - 2));
		// The system property points the app at a loopback port with nothing expected to listen on
		// it, so the page request fails with the connection-error dialog.
		System.setProperty("intelem.server", "http://127.0.0.1:1");
		Device.pull(pulled, true);
		assertEquals("失败,服务器连接异常-_-!!", StartTest.dialogMessage());
		// Once the server is restored, paging on still loads the same 2 rows, so the failed page
		// was asked for again and not skipped.
		System.setProperty("intelem.server", Device.backend.url());
		assertEquals("加载完成,成功更新2条机型信息", ShareTest.pageOn(pulled));
	}

	@Test
	public void aReusedCourseRowShowsOnlyItsOwnStudyAndExamState() throws Exception {
		// Course 0 is given no passes and a failure for user 1001, so its row shows the fail text.
		Device.backend.state().getJSONArray("courses").getJSONObject(0).put("passed", new JSONArray()).put("failed", new JSONArray().put("1001"));
		ListView rows = listView(training((OnlineWpxActivity) menu(1), 0));
		rows(rows, 2);
		Adapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		View row = adapter.getView(0, null, rows);
		TextView fail = (TextView) row.findViewById(R.id.layout_fxzjf_listview_item_time_id);
		assertEquals("不通过", fail.getText().toString());
		// Row 1 is drawn into the view row 0 used. Its fail text and all three status images must
		// be cleared, or row 0's state would show on row 1.
		adapter.getView(1, row, rows);
		assertEquals("", fail.getText().toString());
		for (int id : new int[] { R.id.layout_online_study_pic_id, R.id.layout_online_exam_pic_id, R.id.layout_online_exam_pass_pic_id }) {
			assertNull(((ImageView) row.findViewById(id)).getDrawable());
		}
	}

	@Test
	public void theExamListOpensACourse() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Fragment 12, tab 0 is the exam list, added under a tag so it can be found again after
		// its view is rebuilt.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentFactory.getFragment(12, 0), "exam").commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View list = host.getSupportFragmentManager().findFragmentByTag("exam").getView().findViewById(R.id.activity_phb_pullistview_id);
		assertEquals("[酷睿处理器卖点精讲, 品牌电脑导购话术]", titles(list, 2).toString());
		// The list view must be looked up again after the rebuild, because the one taken before it
		// belongs to the destroyed view.
		list = again(host, host.getSupportFragmentManager().findFragmentByTag("exam")).findViewById(R.id.activity_phb_pullistview_id);
		Device.waitFor(2000, () -> false); // the list is asked for and answered again
		assertEquals("[酷睿处理器卖点精讲, 品牌电脑导购话术]", titles(list, 2).toString());
		XxorKsActivity course = (XxorKsActivity) open(list, 1);
		assertEquals("http://training-api.example/icbinew/course.php?place_id=62", url(course.getWindow().getDecorView()));
		// A course opened from the exam list has its exam button hidden.
		assertEquals(View.GONE, course.findViewById(R.id.activity_xxorks_ks_tv_id).getVisibility());
	}
}
