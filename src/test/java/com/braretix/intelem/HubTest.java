/*
 * Logs in through StartTest's helpers to reach the hub and walks its four tabs in order. For each
 * tab it checks the indicator label of the current tab spec and the class of the activity that tab
 * hosts, both taken from two index-aligned arrays.
 */
package com.braretix.intelem;

import android.app.Activity;
import android.widget.TabHost;

import com.braretix.intelem.activity.FxzjfActivity;
import com.braretix.intelem.activity.TjzjfActivity;
import com.braretix.intelem.activity.XszjfActivity;
import com.braretix.intelem.activity.XxzjfActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

	@Before
	public void setUp() throws Exception {
		// Runs StartTest's own setup on a fresh instance, so this test starts from whatever state
		// that setup prepares.
		new StartTest().setUp();
	}

	@Test
	public void hubShowsTheFourTabsInOrder() throws Exception {
		MainActivity hub = (MainActivity) StartTest.loginToHub(StartTest.loginScreen(), "13800000000", "abc12345");
		String[] titles = { "推荐集分", "销售集分", "学习集分", "分享集分" };
		Class<?>[] screens = { TjzjfActivity.class, XszjfActivity.class, XxzjfActivity.class, FxzjfActivity.class };
		for (int i = 0; i < 4; i++) {
			Activity tab = Device.tab(hub, i);
			// Device.tab has just switched to tab i, so the current tab spec is the one for tab i;
			// the titles and screens arrays must keep the same order as the hub's tabs.
			TabHost.TabSpec spec = shadowOf(hub.getTabHost()).getCurrentTabSpec();
			assertEquals(titles[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(screens[i], tab.getClass());
		}
	}
}
