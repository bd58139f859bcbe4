/*
 * Part of the backend replacement (see Backend.java): the start and the account: login, logout, password
 * reset by SMS, version, ads, city lookup, the product feeds, the user's profile and points.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class Start implements Backend.Area {

	@Override
	public Object answer(Backend b, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "LoginAndroid.aspx": {
			JSONObject user = b.user("loginname", p.get("username"));
			if (user == null || !user.getString("pwd").equals(p.get("password"))) {
				return Backend.result("0", "用户名或密码错误");
			}
			user.put("batchno", Long.toHexString(b.random.nextLong()));
			JSONObject o = Backend.result("1", "登录成功");
			for (String key : new String[] { "userid", "loginname", "username", "batchno", "usertype", "provinceid" }) {
				o.put(key, user.getString(key));
			}
			return o;
		}
		case "logout.aspx": {
			JSONObject user = b.user("userid", p.get("UserID"));
			if (user != null) {
				user.remove("batchno");
			}
			return Backend.result("1", "");
		}
		case "UserInfo/getCaptcha.aspx":
			if (b.user("loginname", p.get("LoginName")) == null) {
				return Backend.result("2", "手机号不存在");
			}
			return b.sendSms(p.get("LoginName"));
		case "UserInfo/UpdatePassword.aspx": {
			JSONObject user = b.user("loginname", p.get("LoginName"));
			String code = b.smsCodes.get(p.get("LoginName"));
			if (user == null || code == null || !code.equals(p.get("CaptchaNo"))) {
				return Backend.result("0", "验证码错误");
			}
			b.smsCodes.remove(p.get("LoginName"));
			user.put("pwd", p.get("Password"));
			return Backend.result("1", "修改成功");
		}
		case "UserInfo/GetUserInfo.aspx": {
			JSONObject user = b.session(p);
			if (user != null && p.containsKey("FriendID") && !p.get("FriendID").equals("0")) {
				user = b.user("userid", p.get("FriendID"));
			}
			if (user == null) {
				return new JSONObject().put("getuserinfo", new JSONArray());
			}
			JSONObject o = new JSONObject();
			for (String key : new String[] { "photourl", "realname", "userinfo", "userlevel", "companyfullname", "CellPhone",
					"Email", "UserAddress", "ShopInfo" }) {
				o.put(key, user.getString(key));
			}
			int unread = 0;
			for (JSONObject message : Backend.each(user.getJSONArray("messages"))) {
				unread += message.getString("read").equals("0") ? 1 : 0;
			}
			o.put("messageQTY", String.valueOf(unread));
			o.put("TotalIntegral", String.valueOf(Backend.points(user, null)));
			o.put("CurrentTotalIntegral", String.valueOf(Backend.points(user, null) - user.getInt("spent")));
			for (int kind = 1; kind <= 4; kind++) {
				o.put(Backend.KINDS[kind - 1], String.valueOf(Backend.points(user, String.valueOf(kind))));
			}
			return new JSONObject().put("getuserinfo", new JSONArray().put(o));
		}
		case "Gift/GetUserIntegral.aspx": {
			JSONObject user = b.session(p);
			if (user == null) {
				return new JSONObject().put("getuserintegral", new JSONArray());
			}
			int total = Backend.points(user, null);
			JSONObject o = new JSONObject().put("userid", user.getString("userid")).put("totalintegral", String.valueOf(total))
					.put("leijixiaofeiintegral", user.getString("spent")).put("CurrentTotalIntegral", String.valueOf(total - user.getInt("spent")))
					.put("SellThroughRightQTY", String.valueOf(Backend.count(user, "3"))).put("prizerule", "")
					.put("UserProfile", user.getString("CellPhone").isEmpty() || user.getString("UserAddress").isEmpty() ? "0" : "1");
			return new JSONObject().put("getuserintegral", new JSONArray().put(o));
		}
		case "SystemManage/Version.aspx":
			return new JSONObject().put("version", new JSONArray().put(b.seed.getJSONObject("version")));
		case "SystemManage/ShowProduct.aspx": {
			JSONArray ads = new JSONArray();
			for (int i = 0; i < b.seed.getJSONArray("ads").length(); i++) {
				ads.put(new JSONObject().put("itemurl", b.seed.getJSONArray("ads").getString(i)));
			}
			return new JSONObject().put("showproduct", ads.length() == 0 ? "" : ads);
		}
		case "SystemManage/GetBaiduCityID.aspx": {
			JSONObject[] found = b.county(p.get("CountyName"));
			return new JSONObject().put("BaiduCityID", found == null ? "0" : found[0].getString("baiducityid"));
		}
		case "Product/APPProductTypeUpdate.aspx":
			return new JSONObject().put("APPProductTypeUpdate", b.seed.getJSONArray("types"));
		case "Product/APPProductBrandsUpdate.aspx":
			return new JSONObject().put("APPProductBrandsUpdate", b.seed.getJSONArray("brands"));
		case "Product/APPProductUpdate.aspx": {
			JSONObject[] found = b.county(p.get("CountyName"));
			JSONArray products = new JSONArray();
			for (JSONObject product : Backend.each(b.seed.getJSONArray("products"))) {
				products.put(new JSONObject(product.toString()).put("countyid", found == null ? "0" : found[1].getString("countyid")));
			}
			return new JSONObject().put("appproductupdate", products);
		}
		default:
			return null;
		}
	}
}
