/*
 * Shows the given text as a toast, with one static method for the short duration and one for the
 * long.
 */
package com.braretix.intelem.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessageLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
