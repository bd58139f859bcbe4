/*
 * Robolectric tests of the share screen, reached as tab 3 of the hub after a real login. They
 * cover its tabbed lists of selling points and their paging, the detail screen with likes, follows
 * and stepping, posting with a camera photo, the share-and-suggest screen, search and the query
 * pickers. setUp reuses StartTest's setup and login, so each test starts from the backend's seed
 * data with product.db filled. The helpers drive views and then run the main looper through
 * Device.waitFor until a list, toast or dialog appears. Server data is read and changed directly
 * as JSON through Device.backend.state().
 */
package com.braretix.intelem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretix.intelem.activity.AboutActivity;
import com.braretix.intelem.activity.CkmdActivity;
import com.braretix.intelem.activity.CxActivity;
import com.braretix.intelem.activity.FxAndJyActivity;
import com.braretix.intelem.activity.FxzjfActivity;
import com.braretix.intelem.activity.PhotosEdit;
import com.braretix.intelem.activity.SelectPicActivity;
import com.braretix.intelem.activity.SosuoActivity;
import com.braretix.intelem.activity.TjmdActivity;
import com.braretix.intelem.activity.WdxxActivity;
import com.braretix.intelem.bean.SellingPoint;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * The MainActivity reached by logging in; its tabs are started through Device.tab.
	 */
	MainActivity hub;
	/**
	 * The activity of hub tab 3. Tests that post something launch the tab again and reassign this,
	 * so the lists load again from the server.
	 */
	FxzjfActivity share;

	@Before
	public void setUp() throws Exception {
		// Starts a new backend from its seed, sets the location properties and deletes the ad
		// picture, so every test begins from the same server data.
		new StartTest().setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its SD card in
		hub = (MainActivity) StartTest.loginToHub(StartTest.loginScreen(), "13800000000", "abc12345");
		SQLiteDatabase db = hub.openOrCreateDatabase("product.db", 0, null);
		// Pickers and posts depend on the product table, so the test waits until all 3 seed
		// products are stored.
		assertTrue(Device.waitFor(10000, () -> DatabaseUtils.queryNumEntries(db, "Product") == 3));
		db.close();
		// Selects tab 0 before tab 3; only tab 3's activity is kept.
		Device.tab(hub, 0);
		share = (FxzjfActivity) Device.tab(hub, 3);
	}

	/** The page a tab of a tabbed screen shows, after a tap on the tab. */
	static View page(Activity screen, int index) throws Exception {
		// The indicator's first child holds one view per tab, and clicking one switches the pager.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(index).performClick();
		// The tag a FragmentPagerAdapter gives the fragment at each position; the pager creates it
		// on the looper, hence the wait for it and its view.
		String tag = "android:switcher:" + R.id.pager + ":" + index;
		FragmentManager fm = ((FragmentActivity) screen).getSupportFragmentManager();
		assertTrue(Device.waitFor(5000, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null));
		return fm.findFragmentByTag(tag).getView();
	}

	/** A tab of the share screen, once its list holds that many selling points. */
	PullToRefreshListView tab(int index, int count) throws Exception {
		// Each page of the share screen keeps its list under the same id.
		PullToRefreshListView list = (PullToRefreshListView) page(share, index).findViewById(R.id.expand_list);
		// The size must match exactly, so a list still loading or holding more rows fails the wait
		// after 10 s.
		assertTrue(Device.waitFor(10000, () -> contents(list).size() == count));
		return list;
	}

	static List<String> contents(PullToRefreshListView list) {
		// The inner ListView wraps the app's adapter in a HeaderViewListAdapter for its loading
		// header and footer, so the wrapper is removed to reach the SellingPoint items.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((SellingPoint) adapter.getItem(i)).getContent());
		}
		return texts;
	}

	/** Scrolls to the end of a list and pulls it up for the next page; returns the toast that follows. */
	static String pageOn(PullToRefreshListView list) throws Exception {
		ListView rows = list.getRefreshableView();
		// Moves the selection near the end so the pull is made with the last rows shown, then
		// waits until they are.
		rows.setSelection(rows.getCount() - 2);
		assertTrue(Device.waitFor(2000, () -> rows.getLastVisiblePosition() >= rows.getCount() - 2));
		// Cleared so the toast returned comes from this pull and not from an earlier one.
		ShadowToast.reset();
		Device.pull(list, true);
		assertTrue(Device.waitFor(10000, () -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the selling point at a position of a list. */
	static CkmdActivity open(PullToRefreshListView list, int position) throws Exception {
		String content = contents(list).get(position);
		// The ListView's header row takes position 0, so data position 0 is row 1; the last
		// argument is the id.
		list.getRefreshableView().performItemClick(null, position + 1, position);
		// The cast fails if the click starts anything but the detail screen.
		CkmdActivity view = (CkmdActivity) Device.next(2000);
		// The detail screen must show the same content the list row had.
		shows(view, content);
		return view;
	}

	static void shows(Activity view, String content) throws Exception {
		assertTrue(Device.waitFor(10000, () -> text(view, R.id.activity_ckmd_content_text_id).equals(content)));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String tap(Activity screen, int id) throws Exception {
		ShadowToast.reset();
		// Returns the toast the click causes; the assertion fails when none comes within 10 s.
		screen.findViewById(id).performClick();
		assertTrue(Device.waitFor(10000, () -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	static void pick(Activity screen, int id, String name) throws Exception {
		// Searches the whole window, so a picker on any page of a tabbed screen is found by its
		// id.
		pick(screen.getWindow().getDecorView(), id, name);
	}

	/** Chooses an item of a picker, once the picker offers it. */
	static void pick(View screen, int id, String name) throws Exception {
		Spinner picker = (Spinner) screen.findViewById(id);
		// Pickers fill asynchronously from the product tables, hence the wait for the name to
		// appear.
		assertTrue(Device.waitFor(5000, () -> items(picker).contains(name)));
		// With duplicate names, the first match is selected.
		picker.setSelection(items(picker).indexOf(name));
	}

	static List<String> items(Spinner picker) {
		List<String> names = new ArrayList<String>();
		// A picker with no adapter yet counts as having no items.
		for (int i = 0; picker.getAdapter() != null && i < picker.getAdapter().getCount(); i++) {
			names.add(picker.getAdapter().getItem(i).toString());
		}
		return names;
	}

	/** Answers the camera app a screen started: writes the picture it asked for and hands back RESULT_OK. */
	static void camera(Activity screen) throws Exception {
		// The screen must have started an image capture; the app names the file it wants in
		// EXTRA_OUTPUT.
		Intent capture = shadowOf(Device.app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File picture = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a real 64×48 JPEG so the app finds a readable file at that path.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// The data intent is null because the picture travels through the file.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** Accepts the picture in the photo editor the app opened and hands it back to the caller. */
	static void edit(Activity caller) throws Exception {
		// The app opens the photo editor once the camera result arrives.
		Activity editor = Device.next(2000);
		assertEquals(PhotosEdit.class, editor.getClass());
		editor.findViewById(R.id.activity_photos_edit_ok_id).performClick();
		// Passes the editor's result code and intent back to the caller.
		Device.result(caller, editor);
	}

	/** The message of the dialog on top. */
	static String dialog() {
		// Does not wait: the dialog must already be showing, so callers that expect a server reply
		// wait first.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(last.isShowing());
		return shadowOf(last).getMessage().toString();
	}

	String sharePoints() throws Exception {
		// Opens the account screen anew so it loads the current share points.
		Activity account = Device.launch(new Intent(hub, WdxxActivity.class));
		TextView points = (TextView) account.findViewById(R.id.activity_wdxx_fxjf_id);
		// The wait's result is ignored; if the points never show, empty text is returned and the
		// caller's comparison fails.
		Device.waitFor(10000, () -> points.getText().length() > 0);
		return points.getText().toString();
	}

	@Test
	public void eachTabListsItsSellingPointsAndPagesOn() throws Exception {
		// Tab 0's first page holds 10 rows.
		PullToRefreshListView hottest = tab(0, 10);
		assertEquals("顾客问安全，ThinkPad X1 有指纹识别", contents(hottest).get(0));
		assertEquals("键盘手感是 ThinkPad 的招牌，让顾客亲手试试", contents(hottest).get(1));
		// The first pull adds the remaining 2 of the 12 seed entries; a second pull finds none,
		// and the list keeps 12.
		assertEquals("加载完成,成功更新2条卖点", pageOn(hottest));
		assertEquals("加载完成,成功更新0条卖点", pageOn(hottest));
		assertEquals(12, contents(hottest).size());
		PullToRefreshListView newest = tab(1, 10);
		assertEquals("XPS 13 的做工精致，适合送礼", contents(newest).get(1));
		// Tab 2 lists the user's own posts: one in the seed. Tab 3, the followed posts, starts
		// empty.
		assertEquals("[XPS 13 的做工精致，适合送礼]", contents(tab(2, 1)).toString());
		tab(3, 0);

		// The right header button opens a popup menu, and its item 3 starts the about screen.
		share.findViewById(R.id.layout_header_btn_right_id).performClick();
		PopupWindow menu = shadowOf(Device.app()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		((ListView) menu.getContentView().findViewById(R.id.layout_pop_expandablelistview_id)).performItemClick(null, 3, 3);
		assertEquals(AboutActivity.class, Device.next(2000).getClass());
	}

	@Test
	public void myPageThatFailedToLoadComesWithTheNextPull() throws Exception {
		JSONArray maidians = Device.backend.state().getJSONArray("maidians");
		for (int i = 0; i < 10; i++) {
			// Adds 10 copies of entry 10, each parsed from text so it is a separate object, with
			// ids 100 to 109. That gives tab 2 eleven entries: a first page of 10 and one more to
			// load.
			maidians.put(new JSONObject(maidians.getJSONObject(10).toString()).put("id", "" + (100 + i)));
		}
		PullToRefreshListView mine = tab(2, 10);
		AccountTest.failedPull(mine);
		// After the failed pull, the next pull still brings the missing eleventh entry.
		assertEquals("加载完成,成功更新1条卖点", pageOn(mine));
	}

	@Test
	public void aSellingPointIsLikedFollowedAndSteppedThrough() throws Exception {
		CkmdActivity view = open(tab(1, 10), 0);
		assertEquals("联想ThinkPad X1卖点", text(view, R.id.activity_ckmd_content_title_id));
		assertEquals("李娜", text(view, R.id.layout_fxzjf_listview_item_username_id));
		assertEquals("2026-11-12 09:00", text(view, R.id.layout_fxzjf_listview_item_time_id));
		// The seed count is 7; the first like raises it to 8 on screen, and a second like gets the
		// already-liked toast.
		assertEquals("7", text(view, R.id.layout_fxzjf_listview_item_good_id));
		assertEquals("赞成功", tap(view, R.id.activity_ckmd_bottom_good_id));
		assertEquals("8", text(view, R.id.layout_fxzjf_listview_item_good_id));
		assertEquals("你已赞过啦", tap(view, R.id.activity_ckmd_bottom_good_id));
		assertEquals("关注成功", tap(view, R.id.activity_ckmd_bottom_favorite_id));

		// Row 0 of the newest tab has no previous entry; right and left step through the list's
		// order.
		assertEquals("没有上一条卖点啦!", tap(view, R.id.activity_ckmd_bottom_left_id));
		view.findViewById(R.id.activity_ckmd_bottom_right_id).performClick();
		shows(view, "XPS 13 的做工精致，适合送礼");
		view.findViewById(R.id.activity_ckmd_bottom_left_id).performClick();
		shows(view, "顾客问安全，ThinkPad X1 有指纹识别");
		// After stepping away and back, the like count still shows the raised value.
		assertEquals("8", text(view, R.id.layout_fxzjf_listview_item_good_id));
		view.findViewById(R.id.layout_header_btn_left_id).performClick();
		assertTrue(view.isFinishing());

		// The follow made above puts this entry in tab 3 as its only row, so there is no next one.
		CkmdActivity followed = open(tab(3, 1), 0);
		assertEquals("没有下一条卖点啦!", tap(followed, R.id.activity_ckmd_bottom_right_id));
		assertEquals("你已取消关注", tap(followed, R.id.activity_ckmd_bottom_favorite_id));
		// Relaunching the share tab reloads its lists, so the unfollowed entry is gone from tab 3.
		share = (FxzjfActivity) Device.tab(hub, 3);
		tab(3, 0);
	}

	@Test
	public void aSecondLikeIsAnsweredAlreadyAndALikeNeedsALiveLogin() throws Exception {
		// The same selling point is opened twice, once from tab 0 and once from tab 1.
		CkmdActivity first = open(tab(0, 10), 0);
		CkmdActivity second = open(tab(1, 10), 0);
		assertEquals("赞成功", tap(first, R.id.activity_ckmd_bottom_good_id));
		// The second screen is not refreshed: its like is refused as already made, and its count
		// stays 7 until the entry is opened again.
		assertEquals("你已赞过啦", tap(second, R.id.activity_ckmd_bottom_good_id));
		assertEquals("7", text(second, R.id.layout_fxzjf_listview_item_good_id));
		assertEquals("8", text(open(tab(1, 10), 0), R.id.layout_fxzjf_listview_item_good_id));

		CkmdActivity other = open(tab(1, 10), 1);
		// Removing the first user's batchno from the server data makes the server refuse the like
		// with a log-in-again message, and the count stays unchanged.
		Device.backend.state().getJSONArray("users").getJSONObject(0).remove("batchno");
		assertEquals("请重新登录", tap(other, R.id.activity_ckmd_bottom_good_id));
		assertEquals("0", text(other, R.id.layout_fxzjf_listview_item_good_id));
	}

	/** Opens the posting screen from a selling point and fills it in. */
	static TjmdActivity tjmd(CkmdActivity view, String brand, String type, String model, String text) throws Exception {
		// The right header button of the detail screen opens the posting screen.
		view.findViewById(R.id.layout_header_btn_right_id).performClick();
		TjmdActivity post = (TjmdActivity) Device.next(2000);
		// Brand, type and model are picked in this order; each pick waits until its picker offers
		// the name.
		pick(post, R.id.activity_tjmd_brand_id, brand);
		pick(post, R.id.activity_tjmd_type_id, type);
		pick(post, R.id.activity_tjmd_styles_id, model);
		((EditText) post.findViewById(R.id.activity_tjmd_et_content_id)).setText(text);
		return post;
	}

	@Test
	public void aSellingPointPostedFromAPostWithAPhotoIsListedAndCredited() throws Exception {
		CkmdActivity view = open(tab(1, 10), 0);
		TjmdActivity post = tjmd(view, "联想", "笔记本", "ThinkPad X1", "ThinkPad X1 开机只要八秒钟");
		ViewGroup gallery = (ViewGroup) post.findViewById(R.id.activity_xszjf_gallery_id);
		// Gallery child 0 is the add slot; on this screen it goes straight to the camera.
		gallery.getChildAt(0).findViewById(R.id.layout_xszjf_gallery_item_img_id).performClick();
		camera(post);
		edit(post);
		// One photo plus the add slot.
		assertEquals(2, gallery.getChildCount());
		assertEquals("成功添加一条分享!", tap(post, R.id.activity_tjmd_submit_id));
		assertTrue(post.isFinishing());

		// A new share tab instance so the lists reload with the new post.
		share = (FxzjfActivity) Device.tab(hub, 3);
		CkmdActivity posted = open(tab(1, 10), 0);
		assertEquals("ThinkPad X1 开机只要八秒钟", text(posted, R.id.activity_ckmd_content_text_id));
		// The uploaded picture's tag must be a server path under upload/ that ends in .jpg.
		assertTrue(((String) posted.findViewById(R.id.activity_lpxq_img_id).getTag()).matches("upload/.*\\.jpg"));
		// Tab 2 grows from its one seed entry to 2, newest first.
		assertEquals("ThinkPad X1 开机只要八秒钟", contents(tab(2, 2)).get(0));
		assertEquals("5", sharePoints());

		// Posting the same text a second time is refused with a no-spam dialog.
		tjmd(view, "联想", "笔记本", "ThinkPad X1", "ThinkPad X1 开机只要八秒钟").findViewById(R.id.activity_tjmd_submit_id).performClick();
		assertEquals("请不要恶意灌水!", dialog());
	}

	@Test
	public void aPostThatFailedIsSentAgainWithoutThePhotoTakenOff() throws Exception {
		TjmdActivity post = tjmd(open(tab(1, 10), 0), "联想", "笔记本", "ThinkPad X1", "ThinkPad X1 开机只要八秒钟");
		ViewGroup gallery = (ViewGroup) post.findViewById(R.id.activity_xszjf_gallery_id);
		gallery.getChildAt(0).findViewById(R.id.layout_xszjf_gallery_item_img_id).performClick();
		camera(post);
		edit(post);
		// Removes the photo again through its close button before the first submit.
		gallery.getChildAt(0).findViewById(R.id.image_dialog_close_button).performClick();
		// Points the app at a server it cannot reach, so this submit fails with the connection
		// error dialog.
		System.setProperty("intelem.server", "http://127.0.0.1:1");
		post.findViewById(R.id.activity_tjmd_submit_id).performClick();
		// Restored right after the click so that the second submit reaches the backend.
		System.setProperty("intelem.server", Device.backend.url());
		assertTrue(Device.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("提交失败,服务器连接异常-_-!!", dialog());
		assertEquals("成功添加一条分享!", tap(post, R.id.activity_tjmd_submit_id));
		JSONArray posted = Device.backend.state().getJSONArray("maidians");
		// The resent post carries no photo, since the photo was removed before the failed submit.
		assertEquals(0, posted.getJSONObject(posted.length() - 1).getJSONArray("photos").length());
	}

	/**
	 * Picker ids of the three tabs of the share-and-suggest screen: selling point, activity share
	 * and suggestion. The suggestion tab's ids end in s.
	 */
	static final int[] TJMD = { R.id.activity_tjmd_brand_id, R.id.activity_tjmd_type_id, R.id.activity_tjmd_styles_id };
	static final int[] TJHD = { R.id.activity_tjhd_brand_id, R.id.activity_tjhd_type_id, R.id.activity_tjhd_styles_id };
	static final int[] TJJY = { R.id.activity_tjmd_brand_ids, R.id.activity_tjmd_type_ids, R.id.activity_tjmd_styles_ids };

	/** Opens a tab of the share-and-suggest screen and fills it in: brand, type, model and the text. */
	static View fill(FxAndJyActivity screen, int index, int[] pickers, String text, String... names) throws Exception {
		View page = page(screen, index);
		// The pickers are searched through the whole window because each tab has its own ids. The
		// content field shares one id on every page, so it is looked up in this page only. names
		// must hold at least three entries.
		for (int i = 0; i < 3; i++) {
			pick(screen, pickers[i], names[i]);
		}
		((EditText) page.findViewById(R.id.activity_tjmd_et_content_id)).setText(text);
		return page;
	}

	/** Adds a photo taken with the camera to a tab of the share-and-suggest screen, then submits; returns the toast. */
	static String submitWithPhoto(FxAndJyActivity screen, View page) throws Exception {
		ViewGroup gallery = (ViewGroup) page.findViewById(R.id.activity_xszjf_gallery_id);
		// Here the add slot opens a picture source chooser, whose take-photo button starts the
		// camera.
		gallery.getChildAt(0).findViewById(R.id.layout_xszjf_gallery_item_img_id).performClick();
		Activity select = Device.next(2000);
		assertEquals(SelectPicActivity.class, select.getClass());
		select.findViewById(R.id.activity_select_pic_take_id).performClick();
		camera(select);
		// The chooser's result goes back to the share-and-suggest screen, which then opens the
		// editor.
		Device.result(screen, select);
		edit(screen);
		assertEquals(2, gallery.getChildCount());
		ShadowToast.reset();
		page.findViewById(R.id.activity_tjmd_submit_id).performClick();
		assertTrue(Device.waitFor(10000, () -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	FxAndJyActivity shareAndSuggest() throws Exception {
		// The left header button of the share screen opens share-and-suggest.
		share.findViewById(R.id.layout_header_btn_left_id).performClick();
		return (FxAndJyActivity) Device.next(2000);
	}

	@Test
	public void aSellingPointAnActivityAndASuggestionArePostedWithPhotosListedAndCredited() throws Exception {
		FxAndJyActivity screen = shareAndSuggest();
		assertEquals("成功提交一条卖点!", submitWithPhoto(screen, fill(screen, 0, TJMD, "XPS 13 屏幕色彩准确", "戴尔", "笔记本", "XPS 13")));
		assertEquals("成功提交一条活动分享!", submitWithPhoto(screen, fill(screen, 1, TJHD, "M90 周末到店送键盘", "联想", "台式机", "ThinkCentre M90")));
		assertEquals("成功添加一条建议!", submitWithPhoto(screen, fill(screen, 2, TJJY, "X1 希望增加一个网口", "联想", "笔记本", "ThinkPad X1")));

		share = (FxzjfActivity) Device.tab(hub, 3);
		// Tab 1 shows newest first, so the three posts come in reverse order of submission.
		assertEquals("[X1 希望增加一个网口, M90 周末到店送键盘, XPS 13 屏幕色彩准确]", contents(tab(1, 10)).subList(0, 3).toString());
		// Tab 2 grows from one seed entry to 4.
		assertEquals(4, contents(tab(2, 4)).size());
		assertEquals("13", sharePoints());
		JSONArray posted = Device.backend.state().getJSONArray("maidians");
		for (int i = 0; i < 3; i++) {
			// Entries 12 to 14 follow the 12 seed entries. Their types run 1, 3, 2: selling point,
			// activity share, suggestion. Each has one photo.
			assertEquals("132".substring(i, i + 1), posted.getJSONObject(12 + i).getString("type"));
			assertEquals(1, posted.getJSONObject(12 + i).getJSONArray("photos").length());
		}
	}

	@Test
	public void aPostForAModelTheServiceNoLongerHasIsRefusedAndAnActivitysModelShowsItsTips() throws Exception {
		FxAndJyActivity screen = shareAndSuggest();
		JSONArray products = Device.backend.state().getJSONArray("products");
		products.remove(2); // ThinkCentre M90 (103) and XPS 13 (102), still in the phone's tables
		// Removed from the higher index first, so index 1 still names the intended product.
		products.remove(1);
		fill(screen, 0, TJMD, "XPS 13 屏幕色彩准确", "戴尔", "笔记本", "XPS 13").findViewById(R.id.activity_tjmd_submit_id).performClick();
		assertEquals("型号102已下架", StartTest.dialogMessage());
		View page = fill(screen, 1, TJHD, "M90 周末到店送键盘", "联想", "台式机", "ThinkCentre M90");
		// Choosing a model on the activity tab shows its tips view.
		assertTrue(Device.waitFor(2000, () -> page.findViewById(R.id.activity_xszjf_jxjs_id).getVisibility() == View.VISIBLE));
		page.findViewById(R.id.activity_tjmd_submit_id).performClick();
		assertEquals("型号103已下架", StartTest.dialogMessage());
		// Both refused posts leave the server with its 12 seed entries.
		assertEquals(12, Device.backend.state().getJSONArray("maidians").length());
	}

	@Test
	public void aTextTooShortIsRefused() throws Exception {
		// A selling point needs at least 10 characters; the suggestion tab needs at least 3.
		tjmd(open(tab(1, 10), 0), "戴尔", "笔记本", "XPS 13", "XPS 13 很轻").findViewById(R.id.activity_tjmd_submit_id).performClick();
		assertEquals("输入内容至少要10个字", dialog());

		FxAndJyActivity screen = shareAndSuggest();
		fill(screen, 2, TJJY, "很好", "戴尔", "笔记本", "XPS 13").findViewById(R.id.activity_tjmd_submit_id).performClick();
		assertEquals("输入内容至少要3个字", dialog());
		assertEquals(12, Device.backend.state().getJSONArray("maidians").length());
	}

	@Test
	public void aSuggestionOnAModelTheServerNoLongerHasIsRefused() throws Exception {
		View page = fill(shareAndSuggest(), 2, TJJY, "X1 希望增加一个网口", "联想", "笔记本", "ThinkPad X1");
		// The product is removed after the pickers filled, so the phone still offers the model and
		// only the server refuses it.
		Device.backend.state().getJSONArray("products").remove(0);
		page.findViewById(R.id.activity_tjmd_submit_id).performClick();
		assertTrue(Device.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("型号101已下架", dialog());
	}

	@Test
	public void searchFindsABrandsSellingPointsByKeywordAndANewSearchStartsAtPageOne() throws Exception {
		SosuoActivity search = (SosuoActivity) Device.launch(new Intent(hub, SosuoActivity.class));
		PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.sosuo_list);
		EditText key = (EditText) search.findViewById(R.id.activity_xszjf_serial_id);
		pick(search, R.id.activity_xszjf_brand_id, "联想");
		key.setText("轻薄");
		search.findViewById(R.id.activity_xszjf_scan_id).performClick();
		// The first keyword finds 2 results and paging on adds none.
		assertTrue(Device.waitFor(10000, () -> contents(results).size() == 2));
		assertEquals("加载完成,成功更新0条卖点", pageOn(results));

		key.setText("顾客");
		search.findViewById(R.id.activity_xszjf_scan_id).performClick();
		// A new search replaces the list instead of appending to it: 6 rows, then one more from
		// paging, for 7.
		assertTrue(Device.waitFor(10000, () -> contents(results).size() == 6));
		assertEquals("加载完成,成功更新1条卖点", pageOn(results));
		assertEquals(7, contents(results).size());
		assertEquals("顾客问安全，ThinkPad X1 有指纹识别", contents(results).get(0));
		// The row loaded by paging opens like the others.
		open(results, 6);
	}

	@Test
	public void theQueryPickersFillFromTheProductTables() throws Exception {
		CxActivity query = (CxActivity) Device.launch(new Intent(hub, CxActivity.class));
		View screen = query.getWindow().getDecorView();
		// Type and brand pickers list the product tables in stored order. The model picker only
		// offers products that match both the chosen type and the chosen brand.
		assertEquals("[笔记本, 台式机]", items((Spinner) query.findViewById(R.id.activity_cx_type_csid)).toString());
		assertEquals("[联想, 戴尔]", items((Spinner) query.findViewById(R.id.activity_cx_brand_csid)).toString());
		Spinner models = (Spinner) query.findViewById(R.id.activity_cx_style_csid);
		assertTrue(Device.waitFor(5000, () -> items(models).toString().equals("[ThinkPad X1]")));
		pick(screen, R.id.activity_cx_type_csid, "台式机");
		assertTrue(Device.waitFor(5000, () -> items(models).toString().equals("[ThinkCentre M90]")));
		pick(screen, R.id.activity_cx_brand_csid, "戴尔");
		// This brand has no product of the second type, so the model list is empty.
		assertTrue(Device.waitFor(5000, () -> items(models).isEmpty()));
		pick(screen, R.id.activity_cx_type_csid, "笔记本");
		assertTrue(Device.waitFor(5000, () -> items(models).toString().equals("[XPS 13]")));
	}
}
