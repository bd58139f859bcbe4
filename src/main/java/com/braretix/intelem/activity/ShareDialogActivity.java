/*
 * Shows a share-target picker and hands the choice to Fxd2Activity. onCreate reads the caller's
 * "id" extra into shareid, which picks the title; each of the five target buttons then sends its
 * own target number and that shareid onward and closes this screen. Cancel and the back key close
 * it without sending anything.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretix.intelem.R;

public class ShareDialogActivity extends Activity {

	private Context context =null;
	private int shareid;
	//点击监听事件
    private View.OnClickListener wxlistener = new View.OnClickListener() {
        public void onClick(View v) {
			Intent intent = new Intent();
			// Target numbers run from 1 to 5 by button: this one sends 1, the timeline button 2,
			// QQ 3, the weibo button 4 and the tweibo button 5. The incoming shareid is passed
			// through unchanged.
			intent.putExtra("id", 1);
			intent.putExtra("shareid", shareid);
			intent.setClass(context,Fxd2Activity.class);
			startActivity(intent);
			ShareDialogActivity.this.finish();
        }
    };
    
    private View.OnClickListener timelinelistener = new View.OnClickListener() {
        public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("id", 2);
			intent.putExtra("shareid", shareid);
			intent.setClass(context,Fxd2Activity.class);
			startActivity(intent);
			ShareDialogActivity.this.finish();
			
        }
    };
    
    private View.OnClickListener qqlistener = new View.OnClickListener() {
        public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("id", 3);
			intent.putExtra("shareid", shareid);
			intent.setClass(context,Fxd2Activity.class);
			startActivity(intent);
			ShareDialogActivity.this.finish();
			
        }
    };
    private View.OnClickListener sinalistener = new View.OnClickListener() {
        public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("id", 4);
			intent.putExtra("shareid", shareid);
			intent.setClass(context,Fxd2Activity.class);
			startActivity(intent);
			ShareDialogActivity.this.finish();
        }
    };
    
    private View.OnClickListener qwblistener = new View.OnClickListener() {
        public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("id", 5);
			intent.putExtra("shareid", shareid);
			intent.setClass(context,Fxd2Activity.class);
			startActivity(intent);
			ShareDialogActivity.this.finish();
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_dialog);
		context = this;
		initViews();
		RelativeLayout layoutleft = (RelativeLayout) this.findViewById(R.id.share_to_cancle);
	
		layoutleft.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ShareDialogActivity.this.finish();
					}
				});
	}

	private void initViews() {
		Intent intent = this.getIntent();
		// The caller's value arrives under the key "id" and defaults to 0. Only 1002 and 1003
		// change the title; any other value keeps the layout's own title.
		shareid = intent.getIntExtra("id",0 );
		TextView title = (TextView) this
				.findViewById(R.id.share_to);
		if(shareid==1002){
			title.setText("我要分享");
		}else if(shareid == 1003){
			title.setText("向朋友推荐产品");
		}
		ImageView wxview= (ImageView)this.findViewById(R.id.share_to_wx);
		ImageView timelineview= (ImageView)this.findViewById(R.id.share_to_timeline);
		ImageView qqview= (ImageView)this.findViewById(R.id.share_to_qq);
		ImageView sinaview= (ImageView)this.findViewById(R.id.share_to_weibo);
		ImageView qwbview= (ImageView)this.findViewById(R.id.share_to_tweibo);
		wxview.setOnClickListener(wxlistener);
		timelineview.setOnClickListener(timelinelistener);
		qqview.setOnClickListener(qqlistener);
		sinaview.setOnClickListener(sinalistener);
		qwbview.setOnClickListener(qwblistener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press finishes only on its first key-down, since repeats are ignored. Every key,
		// back included, returns false, so none is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	
}
