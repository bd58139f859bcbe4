/*
 * Reads a photo scaled down to at most about 800 pixels on its long side and previews it. The OK
 * button writes the photo as a new JPEG in the cache directory. The source path comes from the
 * "path" extra, or else from the shared ApplicationContext.picpath. The result goes back with code
 * 5 rather than RESULT_OK, so the caller must test for 5. If no bitmap can be read, a toast is
 * shown and the activity closes at once.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.R;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;

import java.io.File;
import java.io.IOException;

/** 图片编辑:把选中的照片缩小成新的JPEG文件,以结果码5和"path"返回新文件路径。 */
public class PhotosEdit extends Activity {
	/** 返回给调用者的结果码 */
	private static final int RESULT_EDITED = 5;
	/** 缩小后长边的最大像素 */
	private static final int MAX_SIDE = 800;
	/**
	 * JPEG quality handed to ImageUtils.saveZIPImageToSD when saving.
	 */
	private static final int QUALITY = 85;

	ApplicationContext app;
	private Context context;
	/**
	 * Decoded, downscaled bitmap; save writes this same object, so the output size matches the
	 * preview.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();
		context = this;
		setContentView(R.layout.activity_photos_edit);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("编辑图片");
		ImageView leftview = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftview.setImageResource(R.drawable.btn_back);
		ImageView rightview = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightview.setVisibility(View.INVISIBLE);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 调用者给出"path",否则是app.picpath(mImageType为0:刚拍的照片)
		String path = getIntent().getStringExtra("path");
		if (TextUtils.isEmpty(path)) {
			path = app.picpath;
		}
		// An empty path skips decoding entirely, and the failure branch below handles it.
		bitmap = TextUtils.isEmpty(path) ? null : decode(path);
		if (bitmap == null) {
			Utils.showToast(context, "图片读取失败");
			finish();
			return;
		}
		ImageView img = (ImageView) findViewById(R.id.activity_photos_edit_img_id);
		img.setImageBitmap(bitmap);
		Button okbutton = (Button) findViewById(R.id.activity_photos_edit_ok_id);
		okbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/** 按长边不超过MAX_SIDE缩小读取 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		// A file that is missing or not an image leaves outWidth and outHeight at -1, so side <= 0
		// means unreadable.
		if (side <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample factor until the long side fits. For a 3264x2448 photo, 3264/1, /2
		// and /4 (816) are all above 800; 3264/8 = 408 fits, so sample is 8 and the decoded size
		// is about 408x306.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Uses fresh Options for the real decode so inJustDecodeBounds is no longer set.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 写出新文件(每次一个新文件名)并返回 */
	private void save() {
		File dir = new File(getCacheDir(), "photos");
		dir.mkdirs();
		long stamp = System.currentTimeMillis();
		File out = new File(dir, "pic_" + stamp + ".jpg");
		// Bumps the millisecond stamp until the name is unused, so two saves in the same
		// millisecond never overwrite an earlier file.
		while (out.exists()) {
			stamp++;
			out = new File(dir, "pic_" + stamp + ".jpg");
		}
		try {
			ImageUtils.saveZIPImageToSD(out.getAbsolutePath(), bitmap, QUALITY);
		} catch (IOException e) {
			// On a write failure the activity stays open and no result is set, so the user can
			// retry.
			Utils.showToast(context, "图片保存失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", out.getAbsolutePath());
		setResult(RESULT_EDITED, data);
		finish();
	}
}
