/*
 * Builds the main screen as four tabs, each running its own activity. It then refreshes the local
 * product tables when the server's announced type or product id differs from the stored one. It
 * also fetches any ad pictures from the "piclist" extra that are not yet on storage. It registers
 * itself with ExitManager so the static exit dialog, which any screen can call, can finish it
 * along with the others.
 */
package com.braretix.intelem;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.braretix.intelem.activity.FxzjfActivity;
import com.braretix.intelem.activity.TjzjfActivity;
import com.braretix.intelem.activity.XszjfActivity;
import com.braretix.intelem.activity.XxzjfActivity;
import com.braretix.intelem.util.AppUpdate;
import com.braretix.intelem.util.ExitManager;
import com.braretix.intelem.util.FileUtils;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 主界面:集分的各个标签页,进入时更新本地产品表并下载缺少的广告图片
 */
public class MainActivity extends android.app.TabActivity {
	/**
	 * Read at the same index as TAB_CLASSES in onCreate, so both arrays must keep the same length
	 * and order; each title serves as both the tab's tag and its label.
	 */
	private static final String[] TAB_TITLES = { "推荐集分", "销售集分", "学习集分", "分享集分" };
	private static final Class<?>[] TAB_CLASSES = { TjzjfActivity.class, XszjfActivity.class, XxzjfActivity.class, FxzjfActivity.class };
	private ApplicationContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		app = (ApplicationContext) getApplication();
		TabHost host = getTabHost();
		for (int i = 0; i < TAB_CLASSES.length; i++) {
			host.addTab(host.newTabSpec(TAB_TITLES[i]).setIndicator(TAB_TITLES[i])
					.setContent(new Intent(this, TAB_CLASSES[i])));
		}
		updateProducts();
		// A start without the extra passes null, which downloadAds treats as nothing to fetch.
		downloadAds(getIntent().getStringArrayListExtra("piclist"));
		ExitManager.getInstance().addActivity(this);
	}

	/**
	 * 服务器的产品类型、产品版本号与本地不同时更新本地产品表
	 */
	private void updateProducts() {
		String uid = app.getUid();
		String newtypeid = app.getProperty("newtypeid");
		// Skipped when the server announced no type id. The new id is stored right after the two
		// update calls, so later starts skip them until the id changes again.
		if (newtypeid != null && !newtypeid.equals(app.getProperty("app.typeid"))) {
			AppUpdate.ProductTypeUpdate(this, "https://mobile.vendor.example/IntelBCET/Product/APPProductTypeUpdate.aspx?UserID=" + uid);
			AppUpdate.ProductBrandsUpdate(this, "https://mobile.vendor.example/IntelBCET/Product/APPProductBrandsUpdate.aspx?UserID=" + uid);
			app.setProperty("app.typeid", newtypeid);
		}
		String newpid = app.getProperty("newpid");
		// Same check for products, with newpid compared against app.aid. Uri.encode keeps
		// non-ASCII county names and characters like & intact, and a missing county is sent as an
		// empty value.
		if (newpid != null && !newpid.equals(app.getProperty("app.aid"))) {
			String county = app.getProperty("user.countyname");
			AppUpdate.ProductUpdate(this, "https://mobile.vendor.example/IntelBCET/Product/APPProductUpdate.aspx?UserID=" + uid
					+ "&CountyName=" + Uri.encode(county == null ? "" : county));
			app.setProperty("app.aid", newpid);
		}
	}

	/**
	 * 下载启动页还没有的广告图片,下次启动时显示
	 */
	private void downloadAds(ArrayList<String> piclist) {
		// Runs only when hasfind is exactly "no" and a list was passed.
		if (!"no".equals(app.hasfind) || piclist == null) {
			return;
		}
		for (String url : piclist) {
			final File file = new File("/sdcard/intelem/imgad/" + FileUtils.getFileName(url));
			// Pictures already on storage are skipped, so each start downloads only the missing
			// ones.
			if (!file.exists()) {
				// The ".*" pattern lets BinaryHttpResponseHandler accept any content type.
				MyHttpClient.get(url, new BinaryHttpResponseHandler(new String[] { ".*" }) {
					@Override
					public void onSuccess(byte[] data) {
						try {
							FileOutputStream out = new FileOutputStream(file);
							try {
								out.write(data);
							} finally {
								out.close();
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	/**
	 * 退出确认
	 */
	public static void exitdialog(Context context, boolean b) {
		View view = View.inflate(context, R.layout.layout_exit_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.layout_exit_dialog_showmsg_id)).setText("确定要退出吗?");
		((Button) view.findViewById(R.id.layout_exit_dialog_ok_id)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before exit() finishes the recorded activities, so the dialog is not
				// left on a closing window.
				dialog.dismiss();
				ExitManager.getInstance().exit();
			}
		});
		((Button) view.findViewById(R.id.layout_exit_dialog_cancel_id)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
