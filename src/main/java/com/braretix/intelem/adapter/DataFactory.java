/*
 * Builds the lists that screens display: fixed menu entries, sample gifts, sample products and
 * selling points, share targets, and one product list fetched from a server. A single shared
 * instance comes from getInstance, and that instance is the class's only state. Each list-building
 * method creates a new ArrayList per call, so a caller may change what it receives without
 * affecting other callers. getJXOrderBy calls SyncHttp.httpGet and parses the JSON text it gets
 * back.
 */
package com.braretix.intelem.adapter;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.ExGroup;
import com.braretix.intelem.bean.GiftEntity;
import com.braretix.intelem.bean.Jljx;
import com.braretix.intelem.bean.SellingPoint;
import com.braretix.intelem.bean.ShareEntity;
import com.braretix.intelem.util.SyncHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataFactory{
	
	private static DataFactory factory;
	
	private DataFactory(){
		
	}
	
	/**
	 * Because the method is synchronized, the null check and the creation happen together, so two
	 * concurrent first calls still end up with one instance.
	 */
	public static synchronized DataFactory getInstance(){
		if(factory == null){
			factory = new DataFactory();
		}
		return factory;
	}

	/**
	 * Two entries, in the order they are added.
	 */
	public List<ExGroup> initPopData(){
		List<ExGroup> data = new ArrayList<ExGroup>();
		ExGroup group0 = new ExGroup();
		group0.setName("我要采购");
		ExGroup group1 = new ExGroup();
		group1.setName("中国盒验真");
		data.add(group0);
		data.add(group1);
		return data;
	}
	
	/**
	 * List order follows the add calls, not the variable numbers: my account, my messages, check
	 * for updates, about us, exit system. Every entry starts with hasNew set to false.
	 */
	public List<ExGroup> initExitPopData(){
		List<ExGroup> data = new ArrayList<ExGroup>();
		ExGroup group0 = new ExGroup();
		group0.setName("我的账号");
		group0.setHasNew(false);
		ExGroup group5 = new ExGroup();
		group5.setName("我的消息");
		group5.setHasNew(false);
		ExGroup group3 = new ExGroup();
		group3.setName("检查更新");
		group3.setHasNew(false);
		ExGroup group2 = new ExGroup();
		group2.setHasNew(false);
		group2.setName("关于我们");
		ExGroup group1 = new ExGroup();
		group1.setName("退出系统");
		group1.setHasNew(false);
		data.add(group0);
		data.add(group5);
		data.add(group3);
		data.add(group2);
		data.add(group1);
		return data;
	}
	
	/**
	 * Four fixed gift entries, each pairing a title with a point score.
	 */
	public List<GiftEntity> initGifts(){
		List<GiftEntity> data = new ArrayList<GiftEntity>();
		GiftEntity p0 = new GiftEntity();
		p0.setTitle("中石化加油卡");
		p0.setScore(200);
		
		GiftEntity p1 = new GiftEntity();
		p1.setTitle("中国移动100元充值卡");
		p1.setScore(21);
		
		GiftEntity p2 = new GiftEntity();
		p2.setTitle("沙宣16毫米卷发器");
		p2.setScore(1200);
		
		GiftEntity p3 = new GiftEntity();
		p3.setTitle("沙宣16毫米卷发器");
		p3.setScore(1200);
		
		data.add(p0);
		data.add(p1);
		data.add(p2);
		data.add(p3);
		return data;
	}
	
	
	/**
	 * Ten sample products with identical text fields; neither an id nor an image URL is set on
	 * them.
	 */
	public List<Jljx> initJljxs(){
		List<Jljx> data = new ArrayList<Jljx>();
		for(int i=0;i<10;i++){
			Jljx p = new Jljx();
			p.setTitle("联想U410-IFI 14英寸超极本");
			p.setHint("(i5-3337U 4G 500G 24...)");
			p.setJf("50");
			p.setCount("500台");
			p.setReply("316条");
			p.setTime("11-27");
		    data.add(p);
		}
		return data;
	}
	/**
	 * Requests the product list with `by` placed into the OrderType query parameter as given,
	 * while the type, brand and product filters are sent empty.
	 */
	public List<Jljx> getJXOrderBy(String by){
		List<Jljx> data = new ArrayList<Jljx>();
		String UserID = "1004";
		String TypeID = "";
		String BrandsID = "";
		String ProductID = "";
		String requestURL="https://mobile.company.example/IntelBCET/Product/getProductList.aspx?UserID="+UserID+"&OrderType="+by+"&TypeID="+TypeID+"&BrandsID="+BrandsID+"&ProductID="+ProductID+"&CurrentPage=0&LineQTY=10";
		SyncHttp syncHttp = new SyncHttp();
		try {
		String content = syncHttp.httpGet(requestURL, null);//得到返回值，需处理成JSON数据 
		System.out.println(content);
		
		data.clear();
		
		// Expects an object that holds a "getproductList" array. Each element's fields are read
		// with getString, which throws JSONException when a key is missing.
		JSONObject jsonobj= new JSONObject(content);
		JSONArray jsonarray = jsonobj.getJSONArray("getproductList");
		for (int i = 0; i < jsonarray.length(); i++) {
			  JSONObject temp = (JSONObject) jsonarray.get(i); 
			  Jljx p = new Jljx();
			  String id =temp.getString("productid");
			  String title = temp.getString("productname");
			  String modeldetail = temp.getString("modeldetail");
			  String jifen = temp.getString("productintegral");
			  String count = temp.getString("sellthroughqty");
			  String maidiancount = temp.getString("maidianqty");
			  String startdate = temp.getString("startdate");
			  String imgurl = temp.getString("photourl");
			  p.setId(id);
			  p.setTitle(title);
			  p.setHint(modeldetail);
			  p.setJf(jifen);
			  // The unit 台 is appended here, so a count of 500 reaches the list as "500台".
			  p.setCount(count+"台");
			  p.setReply(maidiancount);
			  p.setTime(startdate);
			  // The relative photo path becomes an absolute URL by prefixing it with the server
			  // base address.
			  p.setImgUrl("https://mobile.company.example/IntelBCET/"+imgurl);
			  data.add(p); 
		       }
		
		} catch (Exception e1) {
			// Any failure in the request or the parsing is only printed. Items added before the
			// failure stay in the list: if the third element lacks "photourl", the first two are
			// returned, and if the request itself fails, the list comes back empty.
			e1.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Ten identical sample selling points with fixed content, like count, time and user name.
	 */
	public List<SellingPoint> initSellPoints(){
			List<SellingPoint> data = new ArrayList<SellingPoint>();
			for(int i=0;i<10;i++){
				SellingPoint p = new SellingPoint();
				p.setContent("屏大，体轻，外观时尚，电池耐用，速度快，售后满意，性价比高");
				p.setGood(11);
				p.setTime("14年7月");
				p.setUsername("销售A");
			    data.add(p);
			}
			return data;
		}
	
	/**
	 * Six share targets with ids 1 to 6. Each pairs a name with an icon and a background selector,
	 * and list order matches id order.
	 */
	public List<ShareEntity> initShareEntities(){
		List<ShareEntity> data = new ArrayList<ShareEntity>();
		ShareEntity e1 = new ShareEntity();
		e1.setId(1);
		e1.setName("邀请通讯录好友");
		e1.setIcon(R.drawable.share_icon_contacts);
		e1.setBackground(R.drawable.squre_purple_selector);
		
		ShareEntity e2 = new ShareEntity();
		e2.setId(2);
		e2.setName("分享到腾讯微博");
		e2.setIcon(R.drawable.share_icon_qqweibo);
		e2.setBackground(R.drawable.squre_blue_selector);
		
		ShareEntity e3 = new ShareEntity();
		e3.setId(3);
		e3.setName("分享到微信");
		e3.setIcon(R.drawable.share_icon_weixin);
		e3.setBackground(R.drawable.squre_green_selector);
		
		ShareEntity e4 = new ShareEntity();
		e4.setId(4);
		e4.setName("分享到新浪微博");
		e4.setIcon(R.drawable.share_icon_sinaweibo);
		e4.setBackground(R.drawable.squre_red_selector);
		
		ShareEntity e5 = new ShareEntity();
		e5.setId(5);
		e5.setName("分享到QQ");
		e5.setIcon(R.drawable.share_icon_qzone);
		e5.setBackground(R.drawable.squre_orange_selector);
		
		ShareEntity e6 = new ShareEntity();
		e6.setId(6);
		e6.setName("扫描二维码分享");
		e6.setIcon(R.drawable.share_icon_qr);
		e6.setBackground(R.drawable.squre_brown_selector);
		
		
		data.add(e1);
		data.add(e2);
		data.add(e3);
		data.add(e4);
		data.add(e5);
		data.add(e6);
		return data;
	}
}
