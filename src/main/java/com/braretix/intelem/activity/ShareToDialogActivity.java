/*
 * Shows a share-target picker: five image buttons each open Fxd2Activity with a target code from 1
 * to 5 in "id" and the incoming "id" extra forwarded as "shareid", then close the picker. onCreate
 * must call initViews after setContentView so the views exist, and shareid is read there before
 * any click can use it. The cancel area and the back key only finish the activity.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braretix.intelem.R;

public class ShareToDialogActivity extends Activity {
	/**
	 * Item id taken from the launching intent's "id" extra; 0 when the extra is absent.
	 */
	private int shareid;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_dialog);
		context=this;
		initViews();
		RelativeLayout layoutleft=(RelativeLayout)findViewById(R.id.share_to_cancle);
		layoutleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareToDialogActivity.this.finish();
			}
		});
	}
	private void initViews() {
		// The key "id" means the item here, but it carries the target code in the intents this
		// activity sends.
		shareid=getIntent().getIntExtra("id", 0);
		ImageView wxview=(ImageView)findViewById(R.id.share_to_wx);
		ImageView timelineview=(ImageView)findViewById(R.id.share_to_timeline);
		ImageView qqview=(ImageView)findViewById(R.id.share_to_qq);
		ImageView sinaview=(ImageView)findViewById(R.id.share_to_weibo);
		ImageView qwbview=(ImageView)findViewById(R.id.share_to_tweibo);
		
		wxview.setOnClickListener(wxlistener);
		timelineview.setOnClickListener(timelinelistener);
		qqview.setOnClickListener(qqlistener);
		sinaview.setOnClickListener(sinalistener);
		qwbview.setOnClickListener(qwblistener);
	}
	/**
	 * Target code 1; the other four listeners differ only in the code, 2 to 5, put in "id".
	 */
	private OnClickListener wxlistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("id", 1);
			intent.putExtra("shareid", shareid);
			intent.setClass(context, Fxd2Activity.class);
			startActivity(intent);
			// Finishing after startActivity drops the picker from the back stack, so returning
			// from Fxd2Activity does not show it again.
			finish();
		}
	};
	private OnClickListener timelinelistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("id", 2);
			intent.putExtra("shareid", shareid);
			intent.setClass(context, Fxd2Activity.class);
			startActivity(intent);
			finish();
		}
	};
	private OnClickListener qqlistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("id", 3);
			intent.putExtra("shareid", shareid);
			intent.setClass(context, Fxd2Activity.class);
			startActivity(intent);
			finish();
		}
	};
	private OnClickListener sinalistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("id", 4);
			intent.putExtra("shareid", shareid);
			intent.setClass(context, Fxd2Activity.class);
			startActivity(intent);
			finish();
		}
	};
	private OnClickListener qwblistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("id", 5);
			intent.putExtra("shareid", shareid);
			intent.setClass(context, Fxd2Activity.class);
			startActivity(intent);
			finish();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press of a held key; the method returns
		// false for every key, so no key is reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
