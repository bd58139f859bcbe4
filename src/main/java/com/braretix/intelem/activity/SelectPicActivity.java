/*
 * Lets the user take a photo or pick one from the gallery, and returns its path. For a photo, the
 * output file is chosen before the camera starts and its path is kept in photopath. That path is
 * saved with the instance state, because this screen may be rebuilt to receive the camera's
 * result. onActivityResult finishes only once a path is found and the file exists; otherwise it
 * shows a toast and stays open.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.braretix.intelem.R;
import com.braretix.intelem.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 选择图片:拍照或从相册选一张,以RESULT_OK和"photo_path"(文件绝对路径)返回。 */
public class SelectPicActivity extends Activity {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	private Context context;
	private String photopath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Restores the path chosen before the camera started, for when the screen was rebuilt.
		if (savedInstanceState != null) {
			photopath = savedInstanceState.getString("photopath");
		}
		setContentView(R.layout.activity_select_pic);
		Button takebutton = (Button) findViewById(R.id.activity_select_pic_take_id);
		Button pickbutton = (Button) findViewById(R.id.activity_select_pic_pick_id);
		Button cancelbutton = (Button) findViewById(R.id.activity_select_pic_cancel_id);
		takebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		pickbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** 相机把照片写到 /sdcard/intelem/Camera/jfb_时间.jpg */
	private void takePhoto() {
		// Without mounted storage the camera has nowhere to write, so no intent is sent.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Utils.showToast(context, "内存卡不存在或已拔出,无法拍照");
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/intelem/Camera/");
		dir.mkdirs();
		String name = "jfb_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		File out = new File(dir, name);
		// Kept because, with EXTRA_OUTPUT, the camera writes to this file and may return no data
		// intent.
		photopath = out.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/** 相机运行时本页可能被系统回收,照片路径随状态保存 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photopath", photopath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery keeps the screen open for another try.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == TAKE_PHOTO) {
			path = photopath;
		} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			path = getPath(data.getData());
		}
		// The existence check also catches a camera that answered OK without writing the file.
		if (path == null || !new File(path).exists()) {
			Utils.showToast(context, "没有取到图片");
			return;
		}
		Intent result = new Intent();
		result.putExtra("photo_path", path);
		setResult(RESULT_OK, result);
		finish();
	}

	/** 相册返回的Uri对应的文件路径 */
	private String getPath(Uri uri) {
		// Content URIs are resolved through the MediaStore DATA column, giving null when there is
		// no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
