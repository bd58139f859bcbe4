package com.braretix.intelem.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
