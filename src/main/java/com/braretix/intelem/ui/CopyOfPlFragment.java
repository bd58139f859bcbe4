/*
 * Collects a product sale: the user picks a product, scans one or more serial numbers, takes up to
 * three photos, and posts everything to a server. Three chained spinners filter the product list
 * in a local SQLite database (type, then brand, then model), and the chosen model's integral value
 * and id feed the submit form. Scan and camera results come back through onActivityResult. Photo
 * thumbnails are built on a worker thread and handed back to the UI thread through a Handler. The
 * shared lists sernolist and piclist hold the pending form until a successful submit clears them.
 */
package com.braretix.intelem.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.ScanActivity;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public final class  CopyOfPlFragment  extends Fragment{
	private SQLiteDatabase db;
	private static final String PRODUCT_DATABASE_NAME="product.db"; 
	public static String picPath1 = null;
	public static String picPath2=null;
	public static String picPath3=null;
	/**
	 * Static, so every instance of this fragment shares these option lists; each query clears its
	 * list before filling it again.
	 */
	public static ArrayList<Product> typelist=new ArrayList<Product>();
	public  static ArrayList<Product> brandlist=new ArrayList<Product>();
	public  static ArrayList<Product> modellist=new ArrayList<Product>();//型号
	private CustomerSpinner typespinner;
	private CustomerSpinner brandspinner;
	private CustomerSpinner modelspinner;
	TextView jifen;
	/**
	 * Thumbnail file made by the most recent photo; the worker thread sets it before it posts the
	 * message that adds it to piclist.
	 */
	File file=null;
	EditText serinput;//显示数量
	ImageView img1;
	ImageView img2;
	ImageView img3;
	 private LayoutInflater listContainer; //视图容器
		/**
		 * Scanned serial numbers in scan order; findNo keeps each value unique, and listToStrings
		 * joins them for upload.
		 */
		private ArrayList<String> sernolist=new ArrayList<String>();//序列号
		/**
		 * Up to three photo thumbnails; the current size chooses which ImageView shows the next
		 * photo.
		 */
		private ArrayList<File> piclist=new ArrayList<File>();//图片
		/**
		 * Request codes that tell scan results from camera results in onActivityResult.
		 */
		private final static int REQUEST_CODE=1;
		private static final int TAKE_PHOTO=2;
	ArrayAdapter<Product> typeAdapter = null;
	ArrayAdapter<Product> brandAdapter=null;
	ArrayAdapter<Product> modelAdapter=null;
	LinearLayout serialContainer ;
	private Button subButton;//上传按钮
	/**
	 * Read from the score TextView at submit time, so it holds whatever the model spinner last
	 * wrote there.
	 */
	String BaseIntegral;//基本积分
	String ProductID=null;//产品ID
	ApplicationContext app;
	boolean isfirst=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because the submit handler reads login data and stored properties from it.
		app=(ApplicationContext)
				getActivity().getApplication();
	}
	
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View v = inflater.inflate(R.layout.activity_xszjfs , null);
	        jifen=(TextView)(v.findViewById(R.id.activity_xszjf_score_id));//积分
			img1=(ImageView)(v.findViewById(R.id.layout_xszjf_gallery_item_img_id1));//图片一号
			img2=(ImageView)(v.findViewById(R.id.layout_xszjf_gallery_item_img_id2));//图片二号
			img3=(ImageView)(v.findViewById(R.id.layout_xszjf_gallery_item_img_id3));//图片三号
			// Only the third image starts clickable: it acts as the add-photo button until a third
			// photo fills it.
			img3.setOnClickListener(photolistener);
			subButton=(Button)(v.findViewById(R.id.activity_xszjf_submit_id));
			subButton.setOnClickListener(uplistener);//上传序列号列表
			// Holds one row per scanned serial; rows are added in onActivityResult and removed by
			// the per-row delete listener.
			serialContainer = (LinearLayout)v.findViewById(R.id.activity_xszjfs_container_id); 
			listContainer=inflater;
			serinput=(EditText)(v.findViewById(R.id.activity_xszjf_serial_id));
	        return v;
	    }
	
	/***
	 * 初始化程序
	 */
	public void init(){
		
		
		// The database is opened and closed on each use, here and in every spinner listener, all
		// through the same db field.
		db=getActivity().openOrCreateDatabase(PRODUCT_DATABASE_NAME, getActivity().MODE_PRIVATE, null);
		//查 询条件
		String sqltype="select distinct a.id,a.name  from ProductType a WHERE a.name='DIY' ";
		String sqlbrand="select distinct b.id,b.name  from ProductBrands b inner join   Product c on b.id=c.brandsid ";
		String id;
		String type;
		String brand;
		typelist.clear();
		Cursor cursor = db.rawQuery(sqltype, null); 
		while(cursor.moveToNext()){
			type=cursor.getString(1);
			id=cursor.getString(0);
			typelist.add(new Product(id,type));
		}
		cursor.close(); 
		brandlist.clear();
		Cursor cursor2 = db.rawQuery(sqlbrand, null); 
		while(cursor2.moveToNext()){
			id=cursor2.getString(0);
			brand=cursor2.getString(1);
			brandlist.add(new Product(id,brand));
		}
		cursor2.close(); 
		// Lists are filled before the adapters are built in onActivityCreated, which is why init
		// runs before the spinners are set up.
		db.close();
		isfirst=true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		//扫码按钮
		ImageButton scanbutton=(ImageButton)(getActivity().findViewById(R.id.activity_xszjf_plscanbutton_id));
		scanbutton.setOnClickListener(scanlistener);
		
		// Runs here rather than in onCreateView because the spinners and scan button are looked up
		// through the activity's view tree.
		init();
		typespinner=(CustomerSpinner) (getActivity().findViewById(R.id.activity_xszjf_types_ids));
		      brandspinner=(CustomerSpinner) (getActivity().findViewById(R.id.activity_xszjf_brands_ids));
			modelspinner=(CustomerSpinner) (getActivity().findViewById(R.id.activity_xszjf_style_ids));
				
				// Cascade: choosing a type reloads brands, choosing a brand reloads models, and
				// choosing a model loads its integral value.
				typespinner.setList(typelist);
				 typeAdapter = new ArrayAdapter<Product>(getActivity(),android.R.layout.simple_spinner_item, typelist);
		      typespinner.setAdapter(typeAdapter);
		      typespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
						    
							
							// Reads the selection from the spinner rather than the position
							// argument, so the Product object itself supplies the type id.
							Product p1=(Product)(typespinner.getSelectedItem());
							String typeid = p1.getId();//id
							//重新查询数据库brand
							
							
							db=getActivity().openOrCreateDatabase(PRODUCT_DATABASE_NAME, getActivity().MODE_PRIVATE, null);
							brandlist.clear();
							//查 询条件
							String sqlbrand="select distinct b.id,b.name  from ProductBrands b inner join   Product c on b.id=c.brandsid where c.typeid=?";
							String id;
							String brand;
							Cursor cursor3 = db.rawQuery(sqlbrand, new String[]{typeid}); 
							while(cursor3.moveToNext()){
								id=cursor3.getString(0);
								brand=cursor3.getString(1);
								brandlist.add(new Product(id,brand));
							}
							cursor3.close(); 
							db.close();
							// A new adapter is built on each change, so the brand spinner shows
							// the freshly filled static list.
							brandspinner.setList(brandlist);
							brandAdapter = new ArrayAdapter<Product>(getActivity(),android.R.layout.simple_spinner_item, brandlist);
						    brandspinner.setAdapter(brandAdapter);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
		    	  
		      });
		      //brand 
		      brandspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

							Product p1=(Product)(typespinner.getSelectedItem());
							Product p2=(Product)(brandspinner.getSelectedItem());
							String typeid = p1.getId();//id
							String brandid= p2.getId();//id
							modellist.clear();
							String id;
							String name;
							// Column positions are used below: column 0 is the product id and
							// column 3 its display name.
							String sql="select * from Product where typeid=?  and  brandsid=?";
							db=getActivity().openOrCreateDatabase
									(PRODUCT_DATABASE_NAME, getActivity().MODE_PRIVATE, null);
							//查 询条件
							
							Cursor cursor2 = db.rawQuery(sql, new String[]{typeid, brandid}); 
							while(cursor2.moveToNext()){
								 id=cursor2.getString(0);
								name=cursor2.getString(3);
								modellist.add(new Product(id,name));
							}
							cursor2.close(); 
							db.close();
							// When setList returns false, the score is reset to 0, so no earlier
							// model's value stays on screen.
							boolean has=modelspinner.setList(modellist);
							if (has==false) {
								jifen.setText("0");
							}
							modelAdapter = new ArrayAdapter<Product>(getActivity(),android.R.layout.simple_spinner_item, modellist);
						      modelspinner.setAdapter(modelAdapter);
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
		    	  
		      });
		      
		      modelspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							
							Product p=(Product)(modelspinner.getSelectedItem());
							String id=p.getId();
							String sql="select * from Product where id=?";
							db=getActivity().openOrCreateDatabase
									(PRODUCT_DATABASE_NAME, getActivity().MODE_PRIVATE, null);
							//查 询条件
							Cursor cursor2 = db.rawQuery(sql, new String[]{id}); 
							while(cursor2.moveToNext()){
								// Column 4 holds the integral value shown as the score; ProductID
								// is set only when a matching row exists.
								String integral=cursor2.getString(4);
								jifen.setText(integral);
								ProductID=id;
							}
							cursor2.close(); 
							db.close();
							
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							// With no model chosen the score shows 0; ProductID keeps its earlier
							// value.
							jifen.setText("0");
							
						}
		    	  
		      });
	}
	
	
	/***
	 * 扫码
	 */
	private View.OnClickListener scanlistener=new View.OnClickListener() 
	{

		@Override
		public void onClick(View arg0) {
			Intent scannerintent=new Intent();
			scannerintent.setClass(getActivity(), ScanActivity.class);
			// The result comes back to onActivityResult with REQUEST_CODE.
			startActivityForResult(scannerintent, REQUEST_CODE);
		}
		
	};
	
    private String theLarge;
    private String theThumbnail;

	//拍照按钮
	private View.OnClickListener photolistener= new View.OnClickListener() {
		public void onClick(View v) {
			
			// Stays null when external storage is not mounted, and the empty check below then
			// shows a message instead of starting the camera.
			String savePath = null;
    		/**判断是否有SD卡*/
    		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
    			/**创建文件夹*/
    			savePath=Environment.getExternalStorageDirectory().getAbsolutePath()
    					+"/intelem/Camera/";
    			File savedir = new File(savePath);

    			if (!savedir.exists()) {
    				savedir.mkdirs();
    			}

    		}
    		/**只有在SD卡存在的情况下才可进行拍照*/
    		if (TextUtils.isEmpty(savePath)) {
    			Toast.makeText(getActivity(), "内存卡不存在或已拔出,无法拍照", Toast.LENGTH_LONG).show();
    		} else {
    			/**把文件位置放入intent*/
    			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    			String fileName = "yqs_" + timeStamp + ".jpg";// 照片命名
    			File out = new File(savePath, fileName);
    			Uri uri = Uri.fromFile(out);
    			
    			// Kept in a field because the camera writes to this path and onActivityResult must
    			// later find it to build the thumbnail.
    			theLarge = savePath + fileName;// 该照片的绝对路径
    			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    			startActivityForResult(intent, TAKE_PHOTO);
		}
		}

	};
	
	/**
	 * 上传序列号表单
	 */
	private View.OnClickListener uplistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			BaseIntegral=jifen.getText().toString();
			// Checks run in order: serials first, then photos; only when both lists are non-empty
			// is a request sent.
			if (sernolist.size()==0) //序列号为空
			{
				Utils.showResultDialog(getActivity(), "序列号不能为空");
			}else if (piclist.size()==0) {
				Utils.showResultDialog(getActivity(), "至少需要拍摄一张产品图片");
			}else 
			{
				String requestURL="https://mobile.example/app/SellThrough/SubmitSellThrough.aspx";
				RequestParams params=new RequestParams();
				
				User u=app.getLoginInfo();
				String UserID=app.getUid();
				String BatchNo=u.getCookie();
				
				String cityid=app.getProperty("user.cityid");
				String address=app.getProperty("user.location");
				
				params.put("UserID",UserID);
				params.put("BatchNo", BatchNo);
				params.put("SubmitID", "2");
				params.put("ProductID", ProductID);
				// Serials go as one comma-separated string, e.g. [A, B, C] becomes "A,B,C".
				params.put("ProductSN",listToStrings());
				params.put("BaseIntegral", BaseIntegral);
				params.put("Address", address);
				params.put("BaiduCityID", cityid);
				// get throws once the index passes the list size, and the catch then skips the
				// rest, so with two photos only ProductPictrue1 and 2 are added.
				try {
					     params.put("ProductPictrue1",  piclist.get(0));
				        params.put("ProductPictrue2",  piclist.get(1));
				       params.put("ProductPictrue3",  piclist.get(2));
				      
				       
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 请求
				MyHttpClient.post(requestURL, params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								// The button is disabled while the request runs; both onSuccess
								// and onFailure enable it again.
								subButton.setText("正在提交");
								subButton.setClickable(false);
							}

							@Override
							public void onSuccess(String content) {
								subButton.setClickable(true);
								subButton.setText("提交");
								try {
									JSONObject json=new JSONObject(content);
									String res=json.getString("res");
									// The res field picks the outcome: 1 resets the form, 3 names
									// a serial the server already holds, and any other value shows
									// the raw reply.
									if (res.equals("1")) {
										subButton.setText("提交成功");
										Utils.showResultDialog(getActivity(), "提交成功!!", "ok");
                                      removeAllSerNO();//移除所有序列号
                                      // Fetched before removeAllViews so the same row can be added
                                      // back as the container's only child.
                                      RelativeLayout rl=(RelativeLayout)getActivity().findViewById(R.id.layout_xszjf_serialno_id);
                                      serialContainer.removeAllViews();
									  serialContainer.addView(rl);
									  
									  //摄像头
									  piclist.clear();
									  img1.setImageBitmap(null);
									  img1.setVisibility(View.GONE);
									  img2.setImageBitmap(null);
									  img2.setVisibility(View.GONE);
									  Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.activity_xszjf_table_img_add_pressed);
										img3.setVisibility(View.VISIBLE);
										img3.setImageBitmap(bmp);
									   img3.setOnClickListener(photolistener);
									  
									}else if (res.equals("3")) {
										String msg=json.getString("productsn");
										//提交失败
										Utils.showResultDialog(getActivity(),msg+"已存在,请删除后再提交","提交失败");
									}else
									{
										// JSON parse errors and a missing res key fall to the
										// catch below, which only prints the trace.
										Utils.jsonResultDialog(getActivity(), content, "提交结果");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}

							@Override
							public void onFailure(Throwable error, String content) {
								subButton.setClickable(true);
								subButton.setText("提交");
								Utils.showResultDialog(getActivity(), "提交失败,服务器连接失败-_-!!", "error");
								
							}

				});
			
		}
			
		}

	};
	/**
	 * 删除该行序列号
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete button sits inside its row, so its parent is the row holding the serial
			// text.
			View layout=(View)v.getParent();
			TextView tv=(TextView)(layout.findViewById(R.id.layout_xszjfs_serial_text_id));
			String no=tv.getText().toString();
			// The list entry goes first, then the row, so the count text and the rows agree.
			findAndMove(no);
			serialContainer.removeView(layout);
		}
	};
	
		
	
	
	/**
	 * 扫码与拍照回调函数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode==REQUEST_CODE) {
			// The scanner reports success with result code 1, not RESULT_OK, and puts the scanned
			// text under the serno extra.
			if (resultCode==1) {
				Bundle bunlde=data.getExtras();
				String serno=bunlde.getString("serno");
				// A duplicate serial only shows a dialog; neither the list nor the rows change.
				boolean cunzai=findNo(serno);
				if (cunzai==false) 		//如果不存在
				{	
					sernolist.add(serno);
					// Each serial gets its own inflated row, wired to the shared delete listener.
					View serialExample = listContainer.inflate(R.layout.layout_zszjfs_serial, null);
				 	TextView tv=(TextView)(serialExample.findViewById(R.id.layout_xszjfs_serial_text_id));
					tv.setText(serno);
					ImageButton delbutton=(ImageButton)(serialExample.findViewById(R.id.layout_xszjfs_serial_del_id));
					delbutton.setOnClickListener(listener);
					serialContainer.addView(serialExample, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					serinput.setText(sernolist.size()+"条记录");
					
				}else
				{
					Utils.showResultDialog(getActivity(), "序列号: "+serno+"  已存在");
				}
			}
		}else 
		{
			if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PHOTO) {
		        	
        // Created on the UI thread inside this callback, so handleMessage runs there and can touch
        // the ImageViews that the worker thread cannot.
        Handler handler=new Handler()
        {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what==1&&msg.obj!=null) {
					Bitmap bitmap=(Bitmap) msg.obj;
					 // Size before the add picks the slot: 0 fills img1, 1 fills img2, 2 fills
					 // img3; once three photos exist the default branch ignores any more.
					 switch (piclist.size()) {
					case 0:
						 img1.setImageBitmap(null);
						 /***上传路径是缩略图***/
						 piclist.add(file);
						 img1.setImageBitmap(bitmap);
						 img1.setVisibility(View.VISIBLE);
						 break;
					case 1:
						img2.setImageBitmap(null);
						piclist.add(file);
						img2.setImageBitmap(bitmap);
						img2.setVisibility(View.VISIBLE);
						break;
					case 2:
						img3.setImageBitmap(null);
					    piclist.add(file);
						img3.setImageBitmap(bitmap);
						img3.setVisibility(View.VISIBLE);
						// Removing the listener from img3 stops a fourth photo; the success
						// handler sets it again.
						img3.setOnClickListener(null);
						break;

					default:
						break;
} 
				}
			}
        	
        };
        	// Decoding and writing the thumbnail happen off the UI thread; the result is sent back
        	// through the handler.
        	new Thread()
        	{
        		

				Bitmap bitmap=null;
        		@Override
				public void run() {
        			// A 100 by 100 bitmap is for display only; the file uploaded is the larger
        			// thumbnail made below.
        			if (bitmap == null && !TextUtils.isEmpty(theLarge)) {
        	        	bitmap = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
        	        }
        			if (bitmap != null) {
				    		/**创建文件夹*/
				    		String savePath =Environment.getExternalStorageDirectory().getAbsolutePath()
				    					+"/intelem/Camera/";
				    		File savedir = new File(savePath);

				    		if (!savedir.exists()) {
				    			savedir.mkdirs();
				    		}
        			
				            // Takes the file name after the last separator, e.g. yqs_X.jpg from
				            // the full path.
				            String largeFileName = theLarge.substring(theLarge.lastIndexOf(File.separator) + 1);//large.jpg
				            String largeFilePath = savePath + largeFileName;
				            // If the name already has the thumb_ prefix and the file exists, it is
				            // used as is instead of making a thumb_thumb_ copy.
				            if(largeFileName.startsWith("thumb_")&&(new File(largeFilePath)).exists()){
				            	
				            	theThumbnail = largeFilePath;
				            	file = new File(theThumbnail);
				            }else{
				            	// e.g. yqs_X.jpg gives thumb_yqs_X.jpg in the same folder; an
				            	// existing file of that name is reused.
				            	String thumbFileName = "thumb_" + largeFileName;//thumb_large.jpg
										theThumbnail =savePath+ thumbFileName;
										/**如果缩略图存在*/
										if(new File(theThumbnail).exists()){
											file = new File(theThumbnail);//已经生成过缩略图,无需再次生成
										}else{
											try {
												// Writes a resized copy of the photo to
												// theThumbnail; if this throws, file keeps its
												// earlier value.
												ImageUtils.createImageThumbnail(getActivity(), theLarge, theThumbnail, 800, 85);
												/**缩略图不存在时生成缩略图*/
												file = new File(theThumbnail);
											} catch (IOException e) {
												e.printStackTrace();
											}
									}
							}
				            
        			}
        			// Sent even when bitmap is null; handleMessage then skips it, so a failed
        			// decode adds no picture.
        			Message msg=new Message();
        			msg.what=1;msg.obj=bitmap;
					handler.sendMessage(msg);
        		}
        	}.start();
			}
		}
		// Runs for every request code, after this fragment's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/*****
	 * 该序列号是否存在
	 * @param no 序列号
	 */
	public boolean findNo(String no)
	{
		String temp;
		// Linear search with equals, so matching is exact and case-sensitive.
		for (int i = 0; i < sernolist.size(); i++) {
			temp=sernolist.get(i);
			if(no.equals(temp))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 移去序列号
	 */
	private void removeAllSerNO()
	{
		this.sernolist.clear();
		serinput.setText("");
	}
	private void removeAllPic()
	{
		
	}
	/***
	 * 找到并删除该序列号
	 * @param no 序列号
	 */
	private void findAndMove(String no) {
		String temp;
		// sernolist holds no duplicates, so at most one entry matches and removing by index inside
		// the loop is reached once.
		for (int i = 0; i < sernolist.size(); i++) {
			temp=sernolist.get(i);
			if(no.equals(temp))
			{
				sernolist.remove(i);
				serinput.setText(sernolist.size()+"条记录");
			}
		}
	}
	/***
	 * 数组连接
	 * @return 连接后得到一个字符串
	 */
	private String listToStrings()
	{
		// An empty list gives an empty string; one entry is returned as is.
		String temp="";
		if (sernolist.size()==1) //只有一条数据
		{
		   temp=sernolist.get(0);
		}else
		{
			// Builds the result by appending a comma before each entry after the first: A, then
			// A,B, then A,B,C.
			for (int i = 0; i < sernolist.size(); i++) {
				if (i==0) {
					temp=sernolist.get(0);
				}else 
				{
					temp=temp+","+sernolist.get(i);
				}
			}
		}
		return temp;
	}

}
