/*
 * Returns the current local time formatted as yyyy-MM-dd HH:mm:ss.
 */
package com.braretix.intelem.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String getNowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
