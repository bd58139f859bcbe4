/*
 * Thin wrapper around the barcode scanner screen. It launches the scanner once and passes the
 * scanner's result code and data straight back to its own caller, then closes.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zxing.camera.CaptureActivity;

/** 扫描序列号:打开扫码界面,把它的结果(结果码1和"serno")原样返回。 */
public class ScanActivity extends Activity {
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first creation launches the scanner. After re-creation, for example on
		// rotation, the scanner is already running and would otherwise be started twice.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every outcome unchanged, including cancel with null data, and ignores the
		// request code.
		setResult(resultCode, data);
		finish();
	}
}
