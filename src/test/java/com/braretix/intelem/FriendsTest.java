/*
 * Robolectric tests for the friends circle, a friend's page, the user's own account screen and the
 * points rankings, all driven through the app's screens after a login. Each test starts from
 * setUp's login on the recommend tab. It then taps views, waits through Device for the next screen
 * or for data that arrives asynchronously, and asserts on what the views and list adapters hold.
 * Some tests first edit Device.backend.state(), the JSON the backend answers from, to shape the
 * data or to make a request fail.
 */
package com.braretix.intelem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braretix.intelem.activity.CkmdActivity;
import com.braretix.intelem.activity.FriendHomeActivity;
import com.braretix.intelem.activity.FxdActivity;
import com.braretix.intelem.activity.PhbActivity;
import com.braretix.intelem.activity.PyQActivity;
import com.braretix.intelem.activity.ShareDialogActivity;
import com.braretix.intelem.activity.TjzjfActivity;
import com.braretix.intelem.activity.UserPointActivity;
import com.braretix.intelem.activity.WdxxActivity;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Runs on the Robolectric runner so activities, views and toasts work without a device; every test
 * gets its own login from setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	static final long WAIT = 20000; // for the answers of the backend replacement
	/**
	 * The logged-in main screen and its first tab, set anew before every test.
	 */
	MainActivity hub;
	TjzjfActivity tab;

	/**
	 * StartTest's setUp runs before the login, and the tab is read only after the login has
	 * returned the main screen.
	 */
	@Before
	public void setUp() throws Exception {
		new StartTest().setUp();
		hub = (MainActivity) StartTest.loginToHub(StartTest.loginScreen(), "13800000000", "abc12345");
		tab = (TjzjfActivity) Device.tab(hub, 0);
	}

	/** The friends screen, opened by the recommend tab's left header button. */
	PyQActivity friends() throws Exception {
		// The tap starts the friends screen; Device.next(2000) returns the screen that was opened,
		// and a different screen fails the cast.
		tab.findViewById(R.id.layout_header_btn_left_id).performClick();
		return (PyQActivity) Device.next(2000);
	}

	/** The users of a list, as "name points" (points only where the list shows them). */
	static List<String> users(PullToRefreshListView list) {
		// The list wraps its adapter in a HeaderViewListAdapter for its header and footer rows;
		// the wrapped adapter holds only the User rows, so i here is the data index, not the list
		// position.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			User u = (User) adapter.getItem(i);
			// A null score adds nothing, so the friends list reads as bare names, while a ranking
			// row with score 6 reads as "name 6".
			names.add(u.getUsername() + (u.getScore() == null ? "" : " " + u.getScore()));
		}
		return names;
	}

	/**
	 * Waits up to WAIT for exactly count users and returns the list after either outcome; the
	 * caller's later assertions show any shortfall.
	 */
	static PullToRefreshListView list(Activity screen, int id, int count) throws Exception {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(id);
		Device.waitFor(WAIT, () -> users(list).size() == count);
		return list;
	}

	/** Taps the row at a position of a users list and returns the friend's page it opens, once its profile is in. */
	static FriendHomeActivity friend(PullToRefreshListView list, int position, String signature) throws Exception {
		// The position is shifted by one because list position 0 is the header row, while the id
		// stays the data index; row 1 is therefore clicked at position 2.
		list.getRefreshableView().performItemClick(null, position + 1, position);
		FriendHomeActivity home = (FriendHomeActivity) Device.next(2000);
		// The profile arrives asynchronously, and a matching signature is the sign that it is in;
		// an empty expected signature holds as soon as the field is empty.
		assertTrue(Device.waitFor(WAIT, () -> ShareTest.text(home, R.id.activity_user_qianming_id).equals(signature)));
		return home;
	}

	PhbActivity ranking(int type) throws Exception {
		// The OrderType extra picks the ranking: 1 is the recommend ranking, and 2, 3 and 4 each
		// bring their own title and order.
		return (PhbActivity) Device.launch(new Intent(hub, PhbActivity.class).putExtra("OrderType", type));
	}

	static String podium(Activity phb) {
		// Joins the top three names with commas; with no data each part is empty and the result is
		// ",,".
		return ShareTest.text(phb, R.id.activity_phb_no1name_id) + "," + ShareTest.text(phb, R.id.activity_phb_no2name_id) + ","
				+ ShareTest.text(phb, R.id.activity_phb_no3name_id);
	}

	@Test
	public void theFriendsAreCountedListedAndPaged() throws Exception {
		PyQActivity pyq = friends();
		PullToRefreshListView list = list(pyq, R.id.activity_pyq_pullistview_id, 3);
		assertEquals("[李娜, 张伟, 刘洋]", users(list).toString());
		assertTrue(Device.waitFor(WAIT, () -> ShareTest.text(pyq, R.id.layout_header_title_id).equals("我的朋友圈(3人)")));
		// Paging a list that already holds all three friends brings no new rows, so the count
		// stays 3.
		assertEquals("加载完成,成功更新0条信息", ShareTest.pageOn(list));
		assertEquals(3, users(list).size());
		// Row 1 opens the page of friend 2002, passed on as the FriendID extra.
		assertEquals("2002", friend(list, 1, "顾客满意是我的目标").getIntent().getStringExtra("FriendID"));
	}

	@Test
	public void aFriendsPageShowsTheProfileAndPagesThroughTheShares() throws Exception {
		FriendHomeActivity home = friend(list(friends(), R.id.activity_pyq_pullistview_id, 3), 0, "分享让销售更简单");
		// The friend's four point fields are joined in order, and the rating bar must show exactly
		// 4 (tolerance 0).
		assertEquals("5,20,30,80", ShareTest.text(home, R.id.activity_wdxx_tjjf_id) + "," + ShareTest.text(home, R.id.activity_wdxx_fxjf_id)
				+ "," + ShareTest.text(home, R.id.activity_wdxx_xxjf_id) + "," + ShareTest.text(home, R.id.activity_wdxx_xsjf_id));
		assertEquals(4f, ((RatingBar) home.findViewById(R.id.activity_wdxx_rating_id)).getRating(), 0f);
		String photo = "https://mobile.portal.example/IntelBCET/images/head2001.png";
		ImageView head = (ImageView) home.findViewById(R.id.activity_wdxx_photo_id);
		// The head counts as loaded only when it shows the very bitmap object cached under the
		// photo address, looked up through a new BitmapManager.
		assertTrue(Device.waitFor(WAIT, () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap() == new BitmapManager(null).getBitmapFromCache(photo)));
		PullToRefreshListView shares = (PullToRefreshListView) home.findViewById(R.id.upoint_list);
		// Shares load after the profile, so the paging check starts only once the first four rows
		// are in.
		assertTrue(Device.waitFor(WAIT, () -> ShareTest.contents(shares).size() == 4));
		assertEquals("顾客问安全，ThinkPad X1 有指纹识别", ShareTest.contents(shares).get(0));
		assertEquals("加载完成", ShareTest.pageOn(shares));
		assertEquals(4, ShareTest.contents(shares).size());
		CkmdActivity view = ShareTest.open(shares, 2);
		// The bottom-right button of the opened share must switch the view to another share's
		// text.
		view.findViewById(R.id.activity_ckmd_bottom_right_id).performClick();
		ShareTest.shows(view, "顾客试用 XPS 13 的窄边框屏幕都说好");
	}

	@Test
	public void aReusedFriendRowShowsTheFriendsOwnIntroductionAndHead() throws Exception {
		// Blanks the introduction of the fourth backend user before the friends screen loads, so
		// the row showing that user must end up with an empty hint.
		Device.backend.state().getJSONArray("users").getJSONObject(3).put("userinfo", "");
		ListView rows = list(friends(), R.id.activity_pyq_pullistview_id, 3).getRefreshableView();
		ListAdapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		String photo = ((User) adapter.getItem(0)).getHead_url();
		// Building row 0 starts its head image load, and waiting for the cache entry means row 0's
		// view holds that bitmap before it is reused.
		adapter.getView(0, null, rows);
		assertTrue(Device.waitFor(WAIT, () -> new BitmapManager(null).getBitmapFromCache(photo) != null));
		// Row 0's view goes back in as convertView for row 2, the way a scrolling ListView
		// recycles rows; neither its text nor its head bitmap may carry over.
		View row = adapter.getView(2, adapter.getView(0, null, rows), rows);
		assertEquals("", ((TextView) row.findViewById(R.id.layout_jljx_listview_hint_id)).getText().toString());
		ImageView head = (ImageView) row.findViewById(R.id.layout_jljx_listview_img_id);
		assertNotSame(new BitmapManager(null).getBitmapFromCache(photo), ((BitmapDrawable) head.getDrawable()).getBitmap());
	}

	/** My account, opened from the recommend tab's "more" menu. */
	Activity account() throws Exception {
		// Item 0 of the recommend tab's popup menu opens the account screen, and the class check
		// catches any other screen.
		ListView menu = (ListView) TjzjfActivity.getPopMenu(tab).getContentView().findViewById(R.id.layout_pop_expandablelistview_id);
		menu.performItemClick(null, 0, 0);
		Activity account = Device.next(2000);
		assertEquals(WdxxActivity.class, account.getClass());
		return account;
	}

	@Test
	public void theUsersOwnProfileStaysTheUsersAfterAFriendsPage() throws Exception {
		Activity account = account();
		assertTrue(Device.waitFor(WAIT, () -> ShareTest.text(account, R.id.activity_wdxx_nc_tv_id).equals("王小明")));
		// A friend's page is opened in between, so the account screen afterwards must not show
		// that friend's profile.
		friend(list(friends(), R.id.activity_pyq_pullistview_id, 3), 1, "顾客满意是我的目标");
		// Without batchno the account screen's own fetch fails, so what it shows must be the
		// profile it already holds.
		Device.backend.state().getJSONArray("users").getJSONObject(0).remove("batchno");
		Activity again = account();
		Device.waitFor(1000, () -> false); // its own fetch now fails: it shows the profile it keeps
		assertEquals("王小明", ShareTest.text(again, R.id.activity_wdxx_nc_tv_id));
	}

	@Test
	public void theOlderSharesScreenListsAFriendsSharesAndOpensThem() throws Exception {
		// Launched directly with FriendID 2003 instead of being reached by taps.
		Activity screen = Device.launch(new Intent(hub, UserPointActivity.class).putExtra("FriendID", "2003"));
		PullToRefreshListView shares = (PullToRefreshListView) screen.findViewById(R.id.upoint_list);
		assertTrue(Device.waitFor(WAIT, () -> ShareTest.contents(shares).size() == 4));
		assertEquals("M90 三年上门保修，顾客买得放心", ShareTest.contents(shares).get(0));
		assertEquals("加载完成,成功更新0条卖点", ShareTest.pageOn(shares));
		CkmdActivity view = ShareTest.open(shares, 3);
		// The bottom-left button must switch the share view to the named share.
		view.findViewById(R.id.activity_ckmd_bottom_left_id).performClick();
		ShareTest.shows(view, "ThinkCentre M90 安静省电，企业顾客很喜欢");
	}

	@Test
	public void theRecommendRankingFollowsThePointsEarnedAndOpensAUsersPage() throws Exception {
		PhbActivity phb = ranking(1);
		PullToRefreshListView list = list(phb, R.id.activity_phb_pullistview_id, 5);
		assertEquals("推荐集分排行榜", ShareTest.text(phb, R.id.layout_header_title_id));
		assertEquals("[刘洋 6, 李娜 5, 赵敏 3, 张伟 1, 王小明 0]", users(list).toString());
		assertEquals("刘洋,李娜,赵敏", podium(phb));
		assertEquals("2004", friend(list, 2, "").getIntent().getStringExtra("FriendID"));

		// The grid taps are made only once the shareinfos preferences hold g.url, which arrives
		// asynchronously after login.
		assertTrue(Device.waitFor(WAIT, () -> tab.getSharedPreferences("shareinfos", 0).contains("g.url")));
		// Grid positions 1 and 3 each open a share screen whose submit finishes it.
		for (int channel : new int[] { 1, 3 }) {
			((GridView) tab.findViewById(R.id.activity_tjzjf_gridview_id)).performItemClick(null, channel, channel);
			Activity fxd = Device.next(2000);
			assertEquals(FxdActivity.class, fxd.getClass());
			fxd.findViewById(R.id.activity_fxd_submit_id).performClick();
			assertTrue(Device.waitFor(WAIT, fxd::isFinishing));
		}
		JSONArray earned = Device.backend.state().getJSONArray("users").getJSONObject(0).getJSONArray("points");
		assertTrue(Device.waitFor(WAIT, () -> earned.length() == 3)); // both shares reported
		// A fresh ranking is launched because the first one holds the old scores; the user's 4
		// points now rank between 5 and 3, pushing the former third place to fourth.
		PhbActivity after = ranking(1);
		assertEquals("[刘洋 6, 李娜 5, 王小明 4, 赵敏 3, 张伟 1]", users(list(after, R.id.activity_phb_pullistview_id, 5)).toString());
		assertEquals("刘洋,李娜,王小明", podium(after));
	}

	@Test
	public void eachRankingOrdersTheUsersByItsKindOfPoints() throws Exception {
		String[] titles = { "分享集分排行榜", "销售集分排行榜", "学习集分排行榜" };
		// orders[type - 2] and titles[type - 2] belong to OrderType 2, 3 and 4 in turn.
		String[] orders = { "[李娜 20, 刘洋 16, 张伟 13, 王小明 0, 赵敏 0]", "[张伟 150, 赵敏 120, 王小明 100, 李娜 80, 刘洋 60]",
				"[赵敏 50, 李娜 30, 张伟 10, 王小明 0, 刘洋 0]" };
		for (int type = 2; type <= 4; type++) {
			PhbActivity phb = ranking(type);
			assertEquals(orders[type - 2], users(list(phb, R.id.activity_phb_pullistview_id, 5)).toString());
			assertEquals(titles[type - 2], ShareTest.text(phb, R.id.layout_header_title_id));
		}
	}

	@Test
	public void theRankingsShareButtonTakesTheScreenToTheShareDialog() throws Exception {
		// Deleting the screenshot first means its existence afterwards proves this share wrote it.
		File shot = new File("/sdcard/intelem/img/phb.jpg");
		shot.delete();
		PhbActivity phb = ranking(3);
		list(phb, R.id.activity_phb_pullistview_id, 5);
		phb.findViewById(R.id.layout_header_btn_right_id).performClick();
		Activity dialog = Device.next(2000);
		assertEquals(ShareDialogActivity.class, dialog.getClass());
		assertEquals(1005, dialog.getIntent().getIntExtra("id", 0));
		// sharePicPath must name the same file the share saved.
		assertEquals(shot.getPath(), ((ApplicationContext) phb.getApplication()).sharePicPath);
		assertTrue(shot.exists());
	}

	@Test
	public void aLoginNoLongerValidShowsNoFriendsAndNoRanking() throws Exception {
		// Without batchno the login is no longer accepted, so the friends fetch ends with the
		// no-more-data toast.
		Device.backend.state().getJSONArray("users").getJSONObject(0).remove("batchno");
		ShadowToast.reset();
		PyQActivity pyq = friends();
		assertTrue(Device.waitFor(WAIT, () -> "刷新完毕,没有更多信息".equals(ShadowToast.getTextOfLatestToast())));
		// The title lacks the count it shows once friends load.
		assertEquals("我的朋友圈", ShareTest.text(pyq, R.id.layout_header_title_id));
		PhbActivity phb = ranking(2);
		PullToRefreshListView list = (PullToRefreshListView) phb.findViewById(R.id.activity_phb_pullistview_id);
		// assertFalse on a 2000 wait: no ranking row may appear in that time, and the podium stays
		// empty.
		assertFalse(Device.waitFor(2000, () -> users(list).size() > 0));
		assertEquals(",,", podium(phb));
	}
}
