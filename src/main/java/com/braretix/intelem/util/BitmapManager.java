/*
 * Loads network images into ImageViews. It checks a shared memory cache first; on a miss, one of
 * four pool threads tries the stored file and then a download. The result is cached, rounded if
 * requested, and posted to the main thread, where it is set only if the view still wants that URL.
 * The cache, pool and view map are static, so every instance shares them.
 */
package com.braretix.intelem.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.braretix.intelem.MyHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片:先显示默认图片,图片缓存在内存和应用私有目录(文件名为FileUtils.getFileName(url))
 */
public class BitmapManager {
	/**
	 * The capacity is an eighth of the max heap in bytes, because sizeOf returns row bytes times
	 * height: a 256 MB heap gives 32 MB, and a 100x100 ARGB_8888 image counts 400*100 = 40000.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(4);
	/** 每个ImageView最后一次要显示的地址,列表行复用时旧图片不会覆盖新图片 */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Bitmap defaultBmp;
	private Handler handler = new Handler(Looper.getMainLooper());

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	public void loadBitmap(String url, ImageView imageView) {
		load(url, imageView, false);
	}

	public void loadBigBitmap(String url, ImageView imageView) {
		load(url, imageView, false);
	}

	public void loadNoPressBitmap(String url, ImageView imageView) {
		load(url, imageView, false);
	}

	/**
	 * 加载圆形图片(头像)
	 */
	public void loadNoPressRoundBitmap(String url, ImageView imageView) {
		load(url, imageView, true);
	}

	/**
	 * 内存中缓存的图片,没有时返回null
	 */
	public Bitmap getBitmapFromCache(String url) {
		return url == null ? null : cache.get(url);
	}

	private void load(final String url, final ImageView imageView, final boolean round) {
		// The URL is recorded first, so a later call for the same view replaces it; null is stored
		// as "" because no URL equals that.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bmp = getBitmapFromCache(url);
		if (bmp != null) {
			imageView.setImageBitmap(round ? round(bmp) : bmp);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		// A URL ending in '/' has an empty file name and is not fetched; URLs with the same last
		// segment share one file.
		if (url == null || FileUtils.getFileName(url).length() == 0) {
			return;
		}
		final File file = new File(imageView.getContext().getFilesDir(), FileUtils.getFileName(url));
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
				if (bmp == null) {
					bmp = download(url, file);
				}
				if (bmp == null) {
					return;
				}
				cache.put(url, bmp);
				final Bitmap shown = round ? round(bmp) : bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(shown);
						}
					}
				});
			}
		});
	}

	/**
	 * 下载图片保存为file并读取;失败时返回null。先写到本线程的临时文件,同一地址同时下载时不会互相覆盖
	 */
	private static Bitmap download(String url, File file) {
		// The temp file takes the thread id as its suffix, so "a.png" on thread 12 downloads to
		// "a.png.12".
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(MyHttpClient.url(url)).openConnection();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			tmp.delete();
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeFile(tmp.getPath());
		// If decoding works but the rename fails, the bitmap is still returned and only the temp
		// file is removed.
		if (bmp == null || !tmp.renameTo(file)) {
			tmp.delete();
		}
		return bmp;
	}

	private static Bitmap round(Bitmap bmp) {
		// The radius is half the shorter side, so a square becomes a circle; a 100x60 image gets
		// radius 30.
		return ImageUtils.getRoundedCornerBitmap(bmp, Math.min(bmp.getWidth(), bmp.getHeight()) / 2f);
	}
}
