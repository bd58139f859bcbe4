/*
 * Shows one image full-screen in a dialog layout, loaded through BitmapManager from the "img_url"
 * intent extra. The ic_empty drawable is decoded and given to the manager when it is built.
 * Tapping the image or the close button finishes the activity.
 */
package com.braretix.intelem.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.braretix.intelem.R;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;

import java.io.File;
import java.io.IOException;

public class ImageDialog extends Activity{
	private ImageButton btn_close;
	private ImageView mImage;
	private Context context;
	private ViewSwitcher mViewSwitcher;
	private BitmapManager bmpManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_dialog);
		context = this;
		initView();
	}
	
	private void initView(){
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.imagedialog_view_switcher);
		// Builds the manager with the decoded ic_empty bitmap before any load is requested.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty));
		btn_close= (ImageButton)findViewById(R.id.imagedialog_close_button);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		mImage = (ImageView)findViewById(R.id.imagedialog_image);
		String imgURL = getIntent().getStringExtra("img_url");
		// Reads the image address from the launching intent and hands it and mImage to the
		// manager.
		bmpManager.loadNoPressBitmap(imgURL, mImage);
		// Tapping the image closes the activity just like the close button.
		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initData(){
		Bitmap bmp = null;
		String imgURL = getIntent().getStringExtra("img_url");
		String filename = FileUtils.getFileName(imgURL);
		if(bmp==null){
			String filepath = getFilesDir() + File.separator + filename;
			File file = new File(filepath);
			if (file.exists()) {
				bmp = ImageUtils.getBitmap(mImage.getContext(),filename);
				if(bmp!=null){
					bmp = ImageUtils.reDrawBitMap(ImageDialog.this,bmp);
				}				
			}
		}
		if(bmp==null){
			bmp = Utils.getbitmap(imgURL);
			if(bmp!=null){
				try {
					ImageUtils.saveImage(mImage.getContext(),filename, bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				bmp = ImageUtils.reDrawBitMap(ImageDialog.this,bmp);
			}
		}	
		mImage.setImageBitmap(bmp);
	}
}
