/*
 * Deletes every database that the context lists for this app, one by one.
 */
package com.braretix.intelem.util;

import android.content.Context;

/**
 * 清除本应用的数据库
 */
public class DataCleanManager {

	public static void cleanDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}
}
