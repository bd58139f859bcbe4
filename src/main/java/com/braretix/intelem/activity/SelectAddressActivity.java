/*
 * Lets the user pick an address from server lists and returns the choice to the caller with
 * setResult. With extras tag "0", it walks three levels: the province list, then cities of the
 * picked province, then counties of the picked city, replacing the shared list contents at each
 * step. Picking a county returns a readable address and an id string. Any other tag shows the
 * towns of the county id given in extras and returns the picked town's id and name. page tracks
 * the level, lock blocks taps while a request is in flight, and a failed city or county request
 * steps back one level and reloads the previous list.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.AddressAdapter;
import com.braretix.intelem.bean.ExGroup;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends Activity 
{
	private Context context;
	/**
	 * Level in the tag "0" walk: 1 while provinces show, then raised by one on each pick before
	 * the next list is requested.
	 */
	private int page=1;
	ArrayList<ExGroup> list=new ArrayList<ExGroup>();
	/**
	 * Ids and names picked so far; they build the final result, and ProvinceID is reused when a
	 * county request fails.
	 */
	private int ProvinceID=0;
	private String ProvinceName="";
	private int CityID=0;
	private String CityName="";
	private int CountyID=0;
	private String CountyName="";
	/**
	 * Set in onStart of the city, county and town requests and cleared when they finish, so taps
	 * on a list still loading are dropped.
	 */
	private boolean lock=false;
	AddressAdapter adapter;
	ListView listview;
	ApplicationContext app;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context=this;
		app=(ApplicationContext) getApplication();
		setContentView(R.layout.select_address_layout);
		 TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		 title.setText("选择地址");
	     Bundle bundle = getIntent().getExtras();
	     String tag=bundle.getString("tag");
	     listview=(ListView) findViewById(R.id.layout_select_address_id);
	     adapter=new AddressAdapter(context, list);
	     // tag is read without a null check, so callers must always pass it; "0" selects the
	     // province walk.
	     if(tag.equals("0"))
	     {
	     // Each loader returns the field list itself, so these assignments keep the object the
	     // adapter was built with; rows arrive later through the async callbacks.
	     list=this.initlist(page);
	     listview.setOnItemClickListener(oilistener);
	     }
	     else
	     {
	    	String countyid= bundle.getString("countyid");
	      list=this.initXiangzhenlist(countyid);
	      listview.setOnItemClickListener(xzlistener);
	     }
	     listview.setAdapter(adapter);
	     adapter.notifyDataSetChanged();
	     ImageView iv_right = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
	     iv_right.setVisibility(View.INVISIBLE);
	     ImageView imgl=(ImageView) findViewById(R.id.layout_header_btn_left_image_id);
	     imgl.setImageResource(R.drawable.btn_back);
	     LinearLayout layoutleft=(LinearLayout) findViewById(R.id.layout_header_btn_left_id);
	     layoutleft.setOnClickListener(new View.OnClickListener()
	     {
		    @Override
		    public void onClick(View arg0) 
		    {
			 finish();
	     	}
	     });
	}
	public AdapterView.OnItemClickListener oilistener=new AdapterView.OnItemClickListener()
	{
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,long id) 
		{
			// Taps are ignored when Utils.isFastDoubleClick(1000) returns true, when the list is
			// empty, or while lock is held.
			if (Utils.isFastDoubleClick(1000))
			{
				return;
			}
			if(list.size()==0)
			{
			 return ;	
			}
			if (lock) 
			{
				return;
			}
			 // page 2: province picked, 3: city picked, 4: county picked
			 page=page+1;
			 // The row id, not the position, indexes list.
			 int realPosition = (int)id;
		     ExGroup eg=list.get(realPosition);
		     int pid=eg.getId();
		     String pname=eg.getName();
		     // Example walk: picking province 11 makes page 2 and loads its cities; picking city
		     // 101 makes page 3 and loads counties; picking county 1001 makes page 4 and returns
		     // area "11_101_1001" with the three names joined by ">".
		     if(page==2)
		     {
		    	 ProvinceID=pid;
		    	 ProvinceName=pname;
			     list=initcitylist(page, pid);	 
		     }
		     else if(page==3)
		     {
		    	 CityID=pid;
		    	 CityName=pname;
		    	 list=initcountylist(page, pid);	 
		     }
		     else if(page==4)
		     {
		    	 CountyID=pid;
		    	 CountyName=pname;
		    	 Intent intent = new Intent();
		    	 String address=ProvinceName+">"+CityName+">"+CountyName;
		    	 String area=ProvinceID+"_"+CityID+"_"+CountyID;
	    		 intent.putExtra("address", address);
	    		 intent.putExtra("area", area);
	    		 // The caller receives address and area in the result intent, with RESULT_OK.
	    		 setResult(RESULT_OK,intent);
				 finish();
		     }
		}	  
	};
	/**
	 * Town picker, used when tag is not "0": one tap returns the town's id as the int extra townid
	 * and its name as townname.
	 */
	private AdapterView.OnItemClickListener xzlistener=new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long id) 
		{
			if (Utils.isFastDoubleClick(1000))
			{
				return;
			}
		   if(list.size()==0)
		   {
			 return;  
		   }
		   if (lock) 
		   {
			return;
		   }
		   int realPosition = (int)id;
		   ExGroup eg=list.get(realPosition);
		   int xid=eg.getId();
		   String xname=eg.getName();
		   Intent intent = new Intent();
		   intent.putExtra("townid", xid);
		   intent.putExtra("townname", xname);
    	 setResult(RESULT_OK,intent);
    	 finish();
	    }
	};
	/**
	 * Loads the province list. list is cleared only when page is above 1; the callback appends
	 * provinces and notifies the adapter.
	 */
	private ArrayList<ExGroup> initlist(final int page)
	{
		if(page>1)
		{
		list.clear();	
		}
		String requestURL="https://mobile.server.example/IntelBCET/eService/JDProvince.aspx";
		String UserID=app.getUid();
		User user=app.getLoginInfo();
		String no=user.getCookie();
		RequestParams params=new RequestParams();
		params.put("UserID", UserID);
		params.put("CaptchaNo", no);
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() 
		{

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String content) 
			{
				try 
				{
				JSONObject jsonObject = new JSONObject(content);
				JSONArray array = jsonObject.getJSONArray("getprovince");
				for (int i = 0; i < array.length(); i++) 
				{
					JSONObject temp=(JSONObject) array.get(i);
					ExGroup gz=new ExGroup();
					String provincename=temp.getString("ProvinceName");
					String provinceid=temp.getString("ProvinceID");
					int id=Integer.parseInt(provinceid);
					// Provinces whose name contains this text are left out of the list.
					if(!provincename.contains("钓鱼岛"))
					{
					gz.setName(provincename);
					gz.setId(id);
					gz.setHasNew(false);
					list.add(gz);
					}
				}
				if(adapter!=null)
				{
					adapter.notifyDataSetChanged();
				}
				} 
				catch (JSONException e) 
			   {
				e.printStackTrace();
			   }
			}
		});
		return list;
	}
	/**
	 * Loads the cities of province pid. page is at least 2 here, so list is emptied before the
	 * callback appends.
	 */
	private ArrayList<ExGroup> initcitylist(final int page,final int pid)
	{
		if(page>1)
		{
		 list.clear();	
		}
		String requestURL="https://mobile.server.example/IntelBCET/eService/JDCity.aspx";
		String UserID=app.getUid();
		User user=app.getLoginInfo();
		String no=user.getCookie();
		RequestParams params=new RequestParams();
		params.put("UserID", UserID);
		params.put("CaptchaNo", no);
		params.put("Province", pid+"");
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() 
		{

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// On failure, the level drops back by one and the province list is requested
				// again. initlist(1) does not clear the list, but it was already cleared when this
				// city request started, so the reload fills an emptied list.
				lock=false;
				SelectAddressActivity.this.page=page-1;
				initlist(page-1);
			}

			@Override
			public void onStart() 
			{
				lock=true;
			}

			@Override
			public void onSuccess(String content) 
			{
				lock=false;
				try {
				JSONObject jsonObject = new JSONObject(content);
				JSONArray array = jsonObject.getJSONArray("getcity");
				for (int i = 0; i < array.length(); i++) 
				{
					JSONObject temp=(JSONObject) array.get(i);
					ExGroup gz=new ExGroup();
					String cityname=temp.getString("CityName");
					String cityid=temp.getString("CityID");
					int id=Integer.parseInt(cityid);
					gz.setName(cityname);
					gz.setId(id);
					gz.setHasNew(false);
					list.add(gz);
				}
				if(adapter!=null)
				{
					adapter.notifyDataSetChanged();
				}
				} catch (JSONException e) 
			   {
				e.printStackTrace();
			   }
			}
		});
		return list;
	}
	/**
	 * Loads the counties of city cid, following the same clear, lock and append pattern as the
	 * city loader.
	 */
	private ArrayList<ExGroup> initcountylist(final int page,final int cid)
	{
		if(page>1)
		{
		 list.clear();	
		}
		String requestURL="https://mobile.server.example/IntelBCET/eService/JDCounty.aspx";
		String UserID=app.getUid();
		User user=app.getLoginInfo();
		String no=user.getCookie();
		RequestParams params=new RequestParams();
		params.put("UserID", UserID);
		params.put("CaptchaNo", no);
		params.put("City", cid+"");
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() 
		{

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// On failure, the level returns to 2 and the cities of the remembered ProvinceID
				// are requested again; since page-1 is 2, initcitylist clears the list first.
				lock=false;
				SelectAddressActivity.this.page=page-1;
				initcitylist(page-1, ProvinceID);
			}

			@Override
			public void onStart() 
			{
			 lock=true;
			}

			@Override
			public void onSuccess(String content) 
			{
				lock=false;
				try {
				JSONObject jsonObject = new JSONObject(content);
				JSONArray array = jsonObject.getJSONArray("getcounty");
				for (int i = 0; i < array.length(); i++) 
				{
					JSONObject temp=(JSONObject) array.get(i);
					ExGroup gz=new ExGroup();
					String countyname=temp.getString("CountyName");
					String countyid=temp.getString("CountyID");
					int id=Integer.parseInt(countyid);
					gz.setName(countyname);
					gz.setId(id);
					gz.setHasNew(false);
					list.add(gz);
				}
				if(adapter!=null)
				{
					adapter.notifyDataSetChanged();
				}
				} catch (JSONException e) 
			   {
				e.printStackTrace();
			   }
			}
		});
		return list;
	}
	/**
	 * Loads the towns of the given county id. page is still 1 in this mode, so list is not cleared
	 * before the callback appends.
	 */
	private ArrayList<ExGroup> initXiangzhenlist(final String countyid)
	{
		if(page>1)
		{
		 list.clear();	
		}
		String requestURL="https://mobile.server.example/IntelBCET/eService/JDTown.aspx";
		String UserID=app.getUid();
		User user=app.getLoginInfo();
		String no=user.getCookie();
		RequestParams params=new RequestParams();
		params.put("UserID", UserID);
		params.put("CaptchaNo", no);
		params.put("County", countyid);
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() 
		{

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				
			}

			@Override
			public void onStart() 
			{
			 lock=true;
			}

			@Override
			public void onSuccess(String content) 
			{
				lock=false;
				try {
				JSONObject jsonObject = new JSONObject(content);
				JSONArray array = jsonObject.getJSONArray("gettown");
				for (int i = 0; i < array.length(); i++) 
				{
					JSONObject temp=(JSONObject) array.get(i);
					ExGroup gz=new ExGroup();
					String townname=temp.getString("townname");
					String townid=temp.getString("townid");
					int id=Integer.parseInt(townid);
					gz.setName(townname);
					gz.setId(id);
					gz.setHasNew(false);
					list.add(gz);
				}
				if(adapter!=null)
				{
					adapter.notifyDataSetChanged();
				}
				} catch (Exception e) 
			   {
				e.printStackTrace();
			   }
			}
	     	});
		return list;
		}
}
