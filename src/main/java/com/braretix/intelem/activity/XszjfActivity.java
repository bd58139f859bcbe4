/*
 * Builds a tabbed screen. A tab container is inflated on its own, its ViewPager is fed by
 * MyFragmentPagerAdapter with ID and the three CONTENT titles, and a TabPageIndicator is linked to
 * the pager. The container is added to the main layout's frame before the main layout becomes the
 * content view. The left header button opens CaigouActivity, and the right one drops down the
 * popup made by TjzjfActivity.getPopMenu. getPopMenu here builds a similar popup whose entries
 * start CaigouActivity or YanzhengCPUActivity.
 */
package com.braretix.intelem.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.ChoutiAdapter;
import com.braretix.intelem.adapter.DataFactory;
import com.braretix.intelem.adapter.MyFragmentPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class XszjfActivity extends FragmentActivity implements View.OnClickListener {
	ApplicationContext app;

	LinearLayout btnMenu;
	LinearLayout btnMenu2;
	PopupWindow pop;
	PopupWindow pop2;

	ListView listview;

	private static final String[] CONTENT = new String[] { "单台销售", "套件销售",
			"摇钱树" };
	private static final int ID = 2;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		app = (ApplicationContext) getApplication();

		// Two separate inflations are used because tabsView has to exist as its own tree before it
		// is added into view's frame.
		LayoutInflater inflaterMain = LayoutInflater.from(this);
		View view = inflaterMain.inflate(R.layout.activity_xszjf_main, null);
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabsView = inflater.inflate(R.layout.tabs_container, null);

		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), ID, CONTENT);

		ViewPager pager = (ViewPager) tabsView.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// These lookups run on the inflated view, not the activity, so they work before
		// setContentView; findViewById on a View searches its own subtree.
		btnMenu2 = (LinearLayout) view
				.findViewById(R.id.layout_header_btn_right_id);

		TabPageIndicator indicator = (TabPageIndicator) tabsView
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		FrameLayout mainLayout = (FrameLayout) view
				.findViewById(R.id.view_container_id);
		// The tab container fills the frame in both directions; FILL_PARENT is the older name for
		// MATCH_PARENT.
		mainLayout.addView(tabsView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		setContentView(view);
		btnMenu = (LinearLayout) view
				.findViewById(R.id.layout_header_btn_left_id);
		btnMenu.setOnClickListener(this);
		btnMenu2.setOnClickListener(this);

		((TextView) view.findViewById(R.id.layout_header_title_id))
				.setText("销售集分");
		((ImageView) view.findViewById(R.id.layout_header_btn_left_image_id))
				.setImageResource(R.drawable.caigou_icon);
		((ImageView) view.findViewById(R.id.layout_header_btn_right_image_id))
				.setImageResource(R.drawable.more2);

		pop = getPopMenu();
		// pop2 is built by TjzjfActivity's static getPopMenu with this context, and it is the menu
		// the right header button shows.
		pop2 = TjzjfActivity.getPopMenu(context);
	}

	/**
	 * Each call inflates a new layout_pop view, replaces the listview field, and fills the list
	 * with DataFactory.initPopData through ChoutiAdapter. Position 0 opens CaigouActivity and
	 * position 1 opens YanzhengCPUActivity, then the menu is dismissed; other positions do
	 * nothing.
	 */
	public PopupWindow getPopMenu() {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.layout_pop, null);
		final PopupWindow menu = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		listview = (ListView) view
				.findViewById(R.id.layout_pop_expandablelistview_id);
		final ChoutiAdapter adapter = new ChoutiAdapter(this,
				DataFactory.getInstance().initPopData());

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(XszjfActivity.this, CaigouActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in the task
					// and closes the activities above it, instead of stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					menu.dismiss();
					break;

				case 1:
					Intent intent2 = new Intent();
					intent2.setClass(XszjfActivity.this,
							YanzhengCPUActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent2);
					menu.dismiss();
					break;

				default:
					break;
				}

			}
		});

		// The popup gets a background so that, being focusable and outside-touchable, it can react
		// to touches outside it. The interceptor dismisses it on ACTION_OUTSIDE and consumes that
		// event; it returns false for all other events so they pass through.
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setFocusable(true);
		menu.setTouchable(true);
		menu.setOutsideTouchable(true);
		menu.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_OUTSIDE) {
					menu.dismiss();
					return true;

				}
				return false;
			}
		});
		return menu;

	}

	@Override
	public void onClick(View v) {
		// View.equals is identity, so only the two header layouts fetched in onCreate reach these
		// branches.
		if (v.equals(btnMenu)) {
			Intent intent = new Intent();
			intent.setClass(this, CaigouActivity.class);
			startActivity(intent);
		} else if (v.equals(btnMenu2)) {
			pop2.showAsDropDown(btnMenu2);
		}
	}
}
