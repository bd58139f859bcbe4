/*
 * Shows a full-screen result dialog built from intent extras: "msg" as text, and, when "res" is
 * "1", a gift image, share fields on the application object and a screenshot. cutScreen renders
 * the window's decor view to a JPEG named after "GiftID" and stores its path in app.sharePicPath,
 * then the ok button hands over to ShareDialogActivity. Both buttons disable ShakeFragment.msgview
 * before finishing.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.R;
import com.braretix.intelem.ui.ShakeFragment;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.ImageUtils;

import java.io.File;
import java.io.IOException;

public class ShowZhongjiangActivity extends Activity{
	private Context context;
	private ImageView picview;
	private BitmapManager bmpManager;
	ApplicationContext app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);          
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_exit_dialog);
		context=this;
		app=(ApplicationContext)getApplication();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		picview=(ImageView)findViewById(R.id.imageView1);
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.layout_exit_dialog_bg_id);
		Button dialog_btn_cancel = (Button)findViewById(R.id.layout_exit_dialog_cancel_id);
		Button dialog_btn_ok = (Button)findViewById(R.id.layout_exit_dialog_ok_id);
		TextView contentview = (TextView) findViewById(R.id.layout_exit_dialog_showmsg_id);
		Intent intent=getIntent();
		String msg=intent.getStringExtra("msg");
		final String res=intent.getStringExtra("res");
		final String giftid=intent.getStringExtra("GiftID");
		// With "1" only the ok button stays visible, since cancel gets its text but is hidden; any
		// other value hides ok, which leaves cancel as the only way out.
		if(res.equals("1")){
			String txtcon=intent.getStringExtra("txtcon");
			String gifturl=intent.getStringExtra("gifturl");
			// replaceFirst takes a regex, so each dot matches any character; "../../Upload/g.jpg"
			// becomes "Upload/g.jpg" before it is appended to the server base path.
			String url=gifturl.replaceFirst("../../", "");
			String imgUrl="https://mobile.server.example/IntelBCET/" + url;
			bmpManager.loadNoPressBitmap(imgUrl, picview);
        	// Stored on the application object, so they outlive this activity; they are set only
        	// when res is "1".
        	app.shareContent = txtcon;
            app.ProductID = "0";
			app.ShareOutType="5";
			dialog_btn_cancel.setText("下回再说");
			dialog_btn_cancel.setVisibility(View.GONE);
		}else{
			dialog_btn_ok.setVisibility(View.GONE);
		}
    	contentview.setText(msg);
		dialog_btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShakeFragment.msgview.setEnabled(false);
				Intent intent=new Intent();
				// Captures again at tap time, so the saved image shows the dialog as it is drawn
				// now; the same gift id gives the same file name, so the file written in onCreate
				// is overwritten.
				cutScreen(giftid);
				intent.putExtra("id", 3);
				intent.setClass(context, ShareDialogActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog_btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShakeFragment.msgview.setEnabled(false);
				finish();
			}
		});
		if(res.equals("1")){
			cutScreen(giftid);
		}
	}
    public void cutScreen(String id)
    {
           // 获取屏幕
           View dView = getWindow().getDecorView();
        Display display = getWindowManager().getDefaultDisplay();
        // Forces a layout at full display size so the drawing cache covers the whole screen.
        dView.layout(0, 0, display.getWidth(), display.getHeight());
           dView.setDrawingCacheEnabled(true);
           // The copy is made before the cache is disabled, because disabling the drawing cache
           // may release the bitmap it returned.
           Bitmap bmp = Bitmap.createBitmap(dView.getDrawingCache());
           dView.setDrawingCacheEnabled(false);
           //定义要保存的文件
           File dir = new File("/sdcard/intelem/shareimg");
        if (!dir.exists()){
            dir.mkdirs();
        }
           // One file per gift id: id "7" gives share_7.jpg, and a repeated id overwrites the
           // earlier capture.
           String filename = "/sdcard/intelem/shareimg/share_" +id  +".jpg";
           //写文件
           try {
				ImageUtils.saveZIPImageToSD(filename, bmp, 100);
                // Assigned only after a successful save; on IOException sharePicPath keeps its
                // previous value.
                app.sharePicPath=filename;
           } catch (IOException e) {
				e.printStackTrace();
           }

    }
}
