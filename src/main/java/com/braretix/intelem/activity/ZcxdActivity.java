/*
 * Shows the registration wizard screen by setting the header title, putting a back icon on the
 * left and hiding the right icon. No click handlers are attached, so the screen only displays its
 * layout.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.intelem.R;

/**
 * 注册向导
 */
public class ZcxdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcxd_edit);
		((TextView) findViewById(R.id.layout_header_title_id)).setText("注册向导");
		((ImageView) findViewById(R.id.layout_header_btn_left_image_id))
				.setImageResource(R.drawable.btn_back);
		((ImageView) findViewById(R.id.layout_header_btn_right_image_id))
				.setVisibility(View.INVISIBLE);

	}
}
