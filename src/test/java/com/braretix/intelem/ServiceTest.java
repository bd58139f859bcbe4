/*
 * Drives the customer-service screens through their views in Robolectric and checks both the
 * dialogs shown and the fake backend's stored state. Each test logs in and starts from the hub's
 * first tab. service() opens one tab of the service screen from that tab's pop-up menu and returns
 * the tab's form. The form helpers run in the order a user would: category picks a spinner entry,
 * addPhoto walks the picker, a generated JPEG and the edit screen, and submit types text and
 * returns the answering dialog's message. Results are read back from records(), the first user's
 * feedbacks in the backend, and from the rows the records tab lays out.
 */
package com.braretix.intelem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretix.intelem.activity.GzsgActivity;
import com.braretix.intelem.activity.KhfwActivity;
import com.braretix.intelem.activity.TjzjfActivity;
import com.braretix.intelem.ui.FwgjjlFragment;
import com.braretix.intelem.ui.GzsgFragment;
import com.braretix.intelem.ui.JyfkFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * The hub's first tab, set in setUp; the menus and the older fault screen are all opened from
	 * it.
	 */
	TjzjfActivity tab;
	/**
	 * Counts added pictures so each one is written to a fresh cache file (photo0.jpg, photo1.jpg,
	 * ...); JUnit builds a new instance per test, so it restarts at 0.
	 */
	int photos;

	@Before
	public void setUp() throws Exception {
		// StartTest's own setup runs first, ahead of the login helpers taken from the same class.
		new StartTest().setUp();
		MainActivity hub = (MainActivity) StartTest.loginToHub(StartTest.loginScreen(), "13800000000", "abc12345");
		// Tab index 0 must be a TjzjfActivity; any other screen there fails the cast at once.
		tab = (TjzjfActivity) Device.tab(hub, 0);
	}

	/** Opens 客户服务 from the recommend tab's menu and one of its tabs; returns the tab's form. */
	View service(int page) throws Exception {
		// Menu item 2 opens the service screen, as the class check below confirms.
		PopupWindow menu = TjzjfActivity.getPopMenu(tab);
		ListView list = (ListView) menu.getContentView().findViewById(R.id.layout_pop_expandablelistview_id);
		list.performItemClick(null, 2, 2);
		FragmentActivity khfw = (FragmentActivity) Device.next(2000);
		assertEquals(KhfwActivity.class, khfw.getClass());
		((ViewGroup) ((ViewGroup) khfw.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(page).performClick();
		// Maps page to its fragment class: 0 fault report, 1 suggestion, 2 records.
		Class<?> type = new Class<?>[] { GzsgFragment.class, JyfkFragment.class, FwgjjlFragment.class }[page];
		// The fragment appears only after the tab click, so this waits up to 10 s for it to exist
		// and be shown before its view is used.
		assertTrue(Device.waitFor(10000, () -> fragment(khfw, type) != null && fragment(khfw, type).getView().isShown()));
		return fragment(khfw, type).getView();
	}

	/**
	 * Returns the first fragment whose class is exactly type (a subclass does not match), or null
	 * when none is attached.
	 */
	static Fragment fragment(FragmentActivity activity, Class<?> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.getClass() == type) {
				return fragment;
			}
		}
		return null;
	}

	/** Picks a fault category once the list has come. */
	static void category(View form, String name) throws Exception {
		Spinner spinner = (Spinner) form.findViewById(R.id.activity_gzsg_brand_id);
		// Waits for more than one entry because the list first holds only the placeholder; the
		// categories come from the backend, as the test that adds one there shows.
		assertTrue(Device.waitFor(10000, () -> spinner.getAdapter().getCount() > 1));
		// Selects every entry whose text equals name, so with duplicates the last wins; an unknown
		// name leaves the selection unchanged.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (spinner.getAdapter().getItem(i).toString().equals(name)) {
				spinner.setSelection(i);
			}
		}
	}

	/** Adds a photo to a form: the add tile, a picture chosen in the gallery app, then PhotosEdit. */
	void addPhoto(View form) throws Exception {
		Activity host = (Activity) form.getContext();
		LinearLayout strip = (LinearLayout) form.findViewById(R.id.activity_xszjf_gallery_id);
		// The strip's last child is the add tile; clicking its image opens the picture-source
		// screen.
		strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.layout_xszjf_gallery_item_img_id).performClick();
		Activity select = Device.next(2000);
		select.findViewById(R.id.activity_select_pic_pick_id).performClick();
		// Clicking pick starts an outside app; the shadow app records that intent instead of
		// running it, and it is answered by hand below.
		Intent pick = shadowOf(Device.app()).getNextStartedActivity();
		File photo = new File(Device.app().getCacheDir(), "photo" + photos++ + ".jpg");
		// A blank 200 by 100 JPEG is the chosen picture; its width of 200 is what the first test
		// reads back from the backend.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The select screen's result goes to the form's activity, which then opens the edit screen
		// taken next.
		Device.result(host, select);
		Activity edit = Device.next(2000);
		edit.findViewById(R.id.activity_photos_edit_ok_id).performClick();
		Device.result(host, edit);
	}

	/** Whether the add tile shows, and how many photos the strip holds. */
	static String strip(View form) {
		LinearLayout strip = (LinearLayout) form.findViewById(R.id.activity_xszjf_gallery_id);
		// The last child is the add tile, so photos are one fewer than children: two children with
		// the tile shown give "1 photos, add tile", three with it hidden give "2 photos".
		View tile = strip.getChildAt(strip.getChildCount() - 1);
		return (strip.getChildCount() - 1) + (tile.getVisibility() == View.VISIBLE ? " photos, add tile" : " photos");
	}

	/** Types the text and submits; returns the message of the dialog that answers. */
	static String submit(View form, String text) throws Exception {
		// Any earlier dialog is dismissed first; otherwise the wait below would see it still
		// showing and return its old message.
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		((EditText) form.findViewById(R.id.activity_tjmd_et_content_id)).setText(text);
		form.findViewById(R.id.activity_tjmd_submit_id).performClick();
		// Refusals and successes both answer with a dialog, so its message is how the tests tell
		// them apart.
		assertTrue(Device.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Answers the dialog with 确定; true when that closes the screen. */
	static boolean ok(Activity screen) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Gives false rather than failing when the screen is still open after 10 s.
		return Device.waitFor(10000, screen::isFinishing);
	}

	static JSONArray records() throws Exception {
		// The backend already holds one record here, so a new report lands at index 1 and a length
		// of 1 means nothing was stored.
		return Device.backend.state().getJSONArray("users").getJSONObject(0).getJSONArray("feedbacks");
	}

	/** The rows of the records list as shown, once they have come. */
	static ListView rows(View form, int count) throws Exception {
		ListView rows = ((PullToRefreshListView) form.findViewById(R.id.activity_lpdhjl_pullistview_id)).getRefreshableView();
		// Counts data rows only, leaving out the header and footer views the pull-to-refresh list
		// adds to the adapter.
		assertTrue(Device.waitFor(10000, () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == count));
		// The condition never holds, so this only waits out its 200 ms; the result is ignored.
		Device.waitFor(200, () -> false); // the rows are laid out
		return rows;
	}

	/** The texts of the rows shown, top down. */
	static List<TextView> shown(ListView rows) {
		List<TextView> texts = new ArrayList<TextView>();
		// Walks only the child views laid out now; children without a content text are skipped.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView content = (TextView) rows.getChildAt(i).findViewById(R.id.layout_order_listview_item_content_id);
			if (content != null) {
				texts.add(content);
			}
		}
		return texts;
	}

	@Test
	public void aFaultReportWithTwoPhotosAndASuggestionAreSentAndBothShowInTheRecords() throws Exception {
		View fault = service(0);
		Activity khfw = (Activity) fault.getContext();
		category(fault, "拍照上传失败");
		addPhoto(fault);
		addPhoto(fault);
		assertEquals("您的故障申告已经成功提交,我们会尽快受理并与你取得联系,谢谢!", submit(fault, "拍照上传总是失败"));
		assertTrue(ok(khfw));
		JSONObject sent = records().getJSONObject(1);
		// The report also carries the phone type and OS version as Robolectric reports them.
		assertEquals("robolectric 15", sent.getString("PHoneType") + " " + sent.getString("OSV"));
		assertEquals(2, sent.getJSONArray("photos").length());
		for (int i = 0; i < 2; i++) {
			// Stored photos are paths under /IntelBCET/ on the backend; each must load as an image
			// 200 wide, the width addPhoto wrote.
			URL photo = new URL(Device.backend.url() + "/IntelBCET/" + sent.getJSONArray("photos").getString(i));
			assertEquals(200, ImageIO.read(photo).getWidth());
		}

		View suggestion = service(1);
		assertEquals("您的意见或建议已经成功提交,谢谢你的关注!", submit(suggestion, "希望增加夜间模式"));
		assertTrue(ok((Activity) suggestion.getContext()));

		// Three rows: the record already stored plus the two just sent, newest first.
		List<TextView> rows = shown(rows(service(2), 3));
		assertEquals("反馈类型：建议反馈\n反馈内容：希望增加夜间模式\n处理时间：\n处理状态：未处理\n处理说明：", rows.get(0).getText().toString());
		assertEquals("反馈类型：拍照上传失败\n反馈内容：拍照上传总是失败\n处理时间：\n处理状态：未处理\n处理说明：", rows.get(1).getText().toString());
		assertEquals(0, records().getJSONObject(2).getJSONArray("photos").length());
	}

	@Test
	public void aRecordExpandsAndCollapsesAndThePagesEnd() throws Exception {
		View records = service(2);
		ListView rows = rows(records, 1);
		TextView content = shown(rows).get(0);
		View row = (View) content.getParent();
		assertEquals("2026-11-21 09:30", ((TextView) row.findViewById(R.id.layout_order_listview_item_timedate_id)).getText());
		// The adapter position counts header views, so it comes from the row itself rather than
		// its child index.
		int position = rows.getPositionForView(row);
		rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
		// A tap expands the text to 100 lines with the collapse icon; a second tap returns it to 2
		// lines with the expand icon.
		assertEquals(100, content.getMaxLines());
		assertEquals(View.VISIBLE, row.findViewById(R.id.shrink_up).getVisibility());
		rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
		assertEquals(2, content.getMaxLines());
		assertEquals(View.VISIBLE, row.findViewById(R.id.spread).getVisibility());

		// Pulling to refresh finds nothing new: the toast reports 0 records and one row is still
		// listed.
		Device.pull(records.findViewById(R.id.activity_lpdhjl_pullistview_id), true);
		assertTrue(Device.waitFor(10000, () -> "加载完成,成功更新0条记录".equals(ShadowToast.getTextOfLatestToast())));
		rows(records, 1);
	}

	@Test
	public void theOlderFaultReportScreenSendsAReportWhenStarted() throws Exception {
		Activity gzsg = Device.launch(new Intent(tab, GzsgActivity.class));
		View form = gzsg.findViewById(R.id.view_container_id);
		category(form, "集分未到账");
		addPhoto(form);
		assertEquals("您的故障申告已经成功提交,我们会尽快受理并与你取得联系,谢谢!", submit(form, "上个月的集分还没有到账"));
		assertTrue(ok(gzsg));
		JSONObject sent = records().getJSONObject(1);
		// Category, text and photo count are joined so one assertion checks all three.
		assertEquals("集分未到账 上个月的集分还没有到账 1", sent.getString("FeedbackType") + " " + sent.getString("FeedbackContent") + " "
				+ sent.getJSONArray("photos").length());
	}

	@Test
	public void theOlderFaultReportScreenShowsARefusalThatHoldsAOne() throws Exception {
		View form = Device.launch(new Intent(tab, GzsgActivity.class)).findViewById(R.id.view_container_id);
		category(form, "集分未到账");
		// The category is retired in the backend only after it was picked, so the app still sends
		// it and is refused; nothing is stored.
		Device.backend.state().getJSONArray("feedbacktypes").remove(0);
		assertEquals("问题类别1已停用", submit(form, "上个月的集分还没有到账"));
		assertEquals(1, records().length());
	}

	@Test
	public void theCategoryListHoldsTheReplacementsCategories() throws Exception {
		// A category added before the screen opens shows as a fifth entry, after the placeholder
		// and the three already there.
		Device.backend.state().getJSONArray("feedbacktypes").put(new JSONObject().put("downid", "4").put("feedback", "无法登录"));
		Spinner spinner = (Spinner) service(0).findViewById(R.id.activity_gzsg_brand_id);
		assertTrue(Device.waitFor(10000, () -> spinner.getAdapter().getCount() == 5));
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			names.append(spinner.getAdapter().getItem(i)).append(' ');
		}
		assertEquals("请选择 集分未到账 拍照上传失败 查看产品信息有误 无法登录 ", names.toString());
	}

	@Test
	public void noCategoryAnEmptyTextARetiredCategoryAndAnEndedLoginAreRefused() throws Exception {
		View fault = service(0);
		assertEquals("请选择问题类别", submit(fault, "拍照上传总是失败"));
		category(fault, "拍照上传失败");
		assertEquals("问题描述不够详细", submit(fault, "  "));
		category(fault, "集分未到账");
		Device.backend.state().getJSONArray("feedbacktypes").remove(0);
		assertEquals("问题类别1已停用", submit(fault, "上个月的集分还没有到账"));
		View suggestion = service(1);
		assertEquals("建议反馈不够详细哦", submit(suggestion, ""));
		// A different stored batchno no longer matches the logged-in session, so the backend
		// refuses the next send.
		Device.backend.state().getJSONArray("users").getJSONObject(0).put("batchno", "elsewhere");
		assertEquals("登录已失效,请重新登录", submit(suggestion, "希望增加夜间模式"));
		assertEquals(1, records().length());
	}

	@Test
	public void afterDeletingOneOfTwoPhotosAnotherCanBeAdded() throws Exception {
		View suggestion = service(1);
		View older = Device.launch(new Intent(tab, GzsgActivity.class)).findViewById(R.id.view_container_id);
		// One form of each kind, each put through the same add, delete and add steps.
		View[] forms = { service(0), suggestion, older };
		for (int i = 0; i < forms.length; i++) {
			addPhoto(forms[i]);
			addPhoto(forms[i]);
			assertEquals("2 photos", strip(forms[i]));
			LinearLayout strip = (LinearLayout) forms[i].findViewById(R.id.activity_xszjf_gallery_id);
			// The first photo's close button deletes it and brings the add tile back.
			strip.getChildAt(0).findViewById(R.id.image_dialog_close_button).performClick();
			assertEquals("form " + i, "1 photos, add tile", strip(forms[i]));
			addPhoto(forms[i]);
			assertEquals("2 photos", strip(forms[i]));
		}
		// The suggestion sent afterwards carries both photos its strip ended with.
		assertEquals("您的意见或建议已经成功提交,谢谢你的关注!", submit(suggestion, "希望增加夜间模式"));
		assertEquals(2, records().getJSONObject(1).getJSONArray("photos").length());
	}
}
