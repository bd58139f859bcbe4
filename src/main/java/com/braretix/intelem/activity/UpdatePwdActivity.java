package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.ExitManager;
import com.braretix.intelem.util.Utils;
import com.braretix.intelem.util.WenboDecode;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class UpdatePwdActivity extends Activity {
	ApplicationContext app;
	private EditText newpwd,renewpwd;
	private SharedPreferences sp;
	String oldpwd;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();
		context=this;
		sp =getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String dcpwd = WenboDecode.decode("PASSWORD_KEY_PLACEHOLDER", sp.getString("password", ""));
		oldpwd = dcpwd;
		setContentView(R.layout.activity_xgmm_edit);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("修改密码");
		ImageView leftview = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftview.setImageResource(R.drawable.btn_back);
		ImageView rightview = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightview.setVisibility(View.INVISIBLE);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		newpwd = (EditText) findViewById(R.id.activity_wdxx_edit_nc_id);
		renewpwd = (EditText) findViewById(R.id.activity_wdxx_edit_grsm_id);
		Button subutton = (Button) findViewById(R.id.activity_wdxx_edit_submit_id);
		subutton.setOnClickListener(listener);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		ExitManager.getInstance().addActivity(this);
	}
	
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String pwd = newpwd.getText().toString();
			String repwd = renewpwd.getText().toString();
			String okCheck = ".*?[a-zA-Z]+.*?";
			String okCheck1 = ".*?[\\d]+.*?";
			View focusView;
			if(pwd.matches(okCheck) && pwd.matches(okCheck1)){
				if(pwd.length()<8){
					newpwd.setError(Utils.getErrorChar("密码至少8位，且需字母和数字组合"));
					focusView = newpwd;
					focusView.requestFocus();
				}else if(oldpwd.equals(pwd)){
					newpwd.setError(Utils.getErrorChar("新密码和旧密码不能一样"));
					focusView = newpwd;
					focusView.requestFocus();
				}else if(!pwd.equals(repwd)){
					renewpwd.setError(Utils.getErrorChar("两次输入不一致,请确认新密码"));
					focusView = renewpwd;
					focusView.requestFocus();
				}else{
					User u = app.getLoginInfo();
					String UserID = u.getUserId();
					String requestURL = "https://mobile.points-app.example/IntelBCET/UserInfo/SubmitUpdatePassword.aspx?UserID="+ UserID+"&oldPassword="
							+Utils.md5(oldpwd)+"&newPassword="+Utils.md5(pwd);
			
					MyHttpClient.get(requestURL, new AsyncHttpResponseHandler() {
				            @Override
				            public void onSuccess(String content) {
				                try {
				                    JSONObject obj = new JSONObject(content);
				                    String resString = obj.getString("res");
				                    if(resString.contains("1"))
				                	{
				                		SharedPreferences.Editor editor = sp.edit();
										editor.remove("password");
										editor.commit();
										Intent intent = new Intent(UpdatePwdActivity.this,LoginActivity.class);
										Utils.showCloseDialogOnAnim(UpdatePwdActivity.this,context, intent, "密码修改成功,请重新登录!");
				                	}
				                    else
				                	{
										Utils.showResultDialog(context, "修改密码失败");
				                	}
				                
				                } catch (Exception e) {
				                    e.printStackTrace();
				                }
				            }

				            @Override
				            public void onFailure(Throwable arg0, String arg1) {

				            }
				        });
						
					}
			}else{
				newpwd.setError(Utils.getErrorChar("密码至少8位，且需字母和数字组合"));
				focusView = newpwd;
				focusView.requestFocus();
			}
		}
	};
}
