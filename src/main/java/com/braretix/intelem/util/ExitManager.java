/*
 * Keeps one shared list of activities so exit() can finish them all at once; activities already
 * finishing are dropped whenever another one registers.
 */
package com.braretix.intelem.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开的activity,退出时全部关闭
 */
public class ExitManager {
	private static ExitManager instance = new ExitManager();
	private List<Activity> activities = new ArrayList<Activity>();

	public static ExitManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// 已关闭的activity不再保留
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	/**
	 * Finishes every activity not already finishing, then clears the list until activities
	 * register again.
	 */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
