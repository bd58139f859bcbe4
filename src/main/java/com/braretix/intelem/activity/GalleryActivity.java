/*
 * Shows one image full screen, with a back button that finishes the activity. The "img_url" extra
 * picks the source. The sentinel "showbig" loads a local file named by the "filename" extra. Any
 * other value is treated as a path relative to the server and is loaded asynchronously, showing a
 * placeholder first.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.ImageUtils;

/** 显示大图:"img_url"为"showbig"时显示本地文件"filename",否则显示服务器上的相对路径"img_url"。 */
public class GalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_show);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("查看图片");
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

		ImageView img = (ImageView) findViewById(R.id.activity_gallery_show_img_id);
		String imgurl = getIntent().getStringExtra("img_url");
		// The literal comes first in equals, so a missing extra falls to the server branch instead
		// of throwing.
		if ("showbig".equals(imgurl)) {
			img.setImageBitmap(ImageUtils.getBitmapByPath(getIntent().getStringExtra("filename")));
		} else {
			// The load drawable is shown until the remote bitmap arrives.
			BitmapManager bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.load));
			bmpManager.loadBitmap("https://mobile.app-service.example/IntelBCET/" + imgurl, img);
		}
	}
}
