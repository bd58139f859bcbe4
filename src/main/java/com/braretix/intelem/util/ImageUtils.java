/*
 * Static bitmap helpers for decoding from paths or private files, shrinking to a bound or to the
 * screen width, masking to rounded corners, and writing JPEGs. createImageThumbnail chains
 * loadImgThumbnail and saveZIPImageToSD.
 */
package com.braretix.intelem.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具:读取、缩放、圆角与保存
 */
public class ImageUtils {

	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 读取图片文件并缩小到w*h以内(保持比例);路径为null或不是图片时返回null
	 */
	public static Bitmap loadImgThumbnail(String path, int w, int h) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size, so no pixels are allocated; an unreadable or
		// non-image file leaves the size at 0 or below.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the power-of-two sample while halving again still meets both bounds; 4000x3000
		// with w=h=800 stops at 2, since 3000/4 = 750 is under 800.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return null;
		}
		// This step finishes the fit exactly: that 2000x1500 decode gets scale min(0.4, 0.53) =
		// 0.4 and becomes 800x600. Images already within the bounds are returned unscaled, never
		// enlarged.
		float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		if (scale >= 1) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables with no intrinsic size report -1, which createBitmap rejects; non-opaque
		// drawables get ARGB_8888 to keep alpha, and opaque ones get the smaller RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 圆角图片,roundPx为圆角半径
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Clears the canvas to transparent and draws an opaque rounded-rectangle mask; SRC_IN then
		// keeps source pixels only inside the mask, so the corners stay transparent in the
		// ARGB_8888 output.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff000000);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 读取应用私有目录中的图片,不缩小;不存在时返回null
	 */
	public static Bitmap getBitmapNoPress(Context context, String fileName) {
		try {
			FileInputStream in = context.openFileInput(fileName);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (IOException e) {
			// A missing file raises FileNotFoundException, an IOException, and yields null; a file
			// that is not an image also gives null from decodeStream.
			return null;
		}
	}

	public static Bitmap getBitmap(Context context, String fileName) {
		return getBitmapNoPress(context, fileName);
	}

	/**
	 * 比屏幕宽的图片缩小到屏幕宽度
	 */
	public static Bitmap reDrawBitMap(Activity context, Bitmap bitmap) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		if (bitmap.getWidth() <= screenWidth) {
			return bitmap;
		}
		// The height keeps the aspect ratio using integer math: 1440x960 on a 1080-wide screen
		// gives 960*1080/1440 = 720.
		int height = Math.max(1, bitmap.getHeight() * screenWidth / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
	}

	/**
	 * 把图片以JPEG保存到应用私有目录
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		// JPEG has no alpha channel, so transparent pixels are lost; any existing file is
		// replaced.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/**
	 * 把图片以JPEG压缩保存到path
	 */
	public static void saveZIPImageToSD(String path, Bitmap bitmap, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		out.close();
	}

	/**
	 * 生成长边不超过size的缩略图,以JPEG保存到thumbPath
	 */
	public static void createImageThumbnail(Context context, String largePath, String thumbPath, int size, int quality)
			throws IOException {
		Bitmap bmp = loadImgThumbnail(largePath, size, size);
		if (bmp == null) {
			throw new IOException("不是图片: " + largePath);
		}
		saveZIPImageToSD(thumbPath, bmp, quality);
	}
}
