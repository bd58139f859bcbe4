/*
 * Part of the backend replacement (see Backend.java): the account: registering by SMS code with the
 * province / city / county lists, changing the password, saving the profile, the points history by kind,
 * the user's messages and their read state.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Account implements Backend.Area {

	@Override
	public Object answer(Backend b, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "Register/getCaptcha.aspx":
			if (b.user("loginname", p.get("LoginName")) != null) {
				return Backend.result("0", "该手机号已注册");
			}
			return b.sendSms(p.get("LoginName"));
		case "Register/UserRegister.aspx": {
			String phone = p.get("LoginName");
			String code = b.smsCodes.get(phone);
			if (code == null || !code.equals(p.get("CaptchaNo"))) {
				return Backend.result("0", "验证码错误");
			}
			if (b.user("loginname", phone) != null) {
				return Backend.result("2", "该手机号已注册");
			}
			b.smsCodes.remove(phone);
			int id = 0;
			for (JSONObject user : Backend.each(b.seed.getJSONArray("users"))) {
				id = Math.max(id, user.getInt("userid"));
			}
			String province = "";
			for (JSONObject o : Backend.each(b.seed.getJSONArray("areas"))) {
				for (JSONObject city : Backend.each(o.getJSONArray("cities"))) {
					for (JSONObject county : Backend.each(city.getJSONArray("counties"))) {
						if (county.getString("countyid").equals(p.get("CountyID"))) {
							province = o.getString("provinceid");
						}
					}
				}
			}
			b.seed.getJSONArray("users").put(new JSONObject().put("userid", String.valueOf(id + 1)).put("loginname", phone)
					.put("pwd", p.get("Password")).put("username", p.getOrDefault("RealName", "")).put("usertype", "1").put("provinceid", province)
					.put("countyid", p.getOrDefault("CountyID", "")).put("realname", p.getOrDefault("RealName", "")).put("userinfo", "").put("userlevel", "0")
					.put("companyfullname", p.getOrDefault("CompanyFullName", "")).put("CellPhone", phone).put("Email", "")
					.put("UserAddress", p.getOrDefault("UserAddress", "")).put("ShopInfo", "0").put("photourl", "")
					.put("points", new JSONArray()).put("spent", "0").put("messages", new JSONArray()));
			return Backend.result("1", "注册成功");
		}
		case "SystemManage/getProvince.aspx": {
			JSONArray list = new JSONArray();
			for (JSONObject province : Backend.each(b.seed.getJSONArray("areas"))) {
				list.put(new JSONObject().put("provinceid", province.getString("provinceid")).put("provincename", province.getString("provincename")));
			}
			return new JSONObject().put("GetProvince", list);
		}
		case "SystemManage/getCity.aspx": {
			JSONArray list = new JSONArray();
			for (JSONObject province : Backend.each(b.seed.getJSONArray("areas"))) {
				for (JSONObject city : Backend.each(province.getJSONArray("cities"))) {
					if (province.getString("provinceid").equals(p.get("ProvinceID"))) {
						list.put(new JSONObject().put("cityid", city.getString("cityid")).put("cityname", city.getString("cityname")));
					}
				}
			}
			return new JSONObject().put("getcity", list);
		}
		case "SystemManage/getCounty.aspx": {
			JSONArray list = new JSONArray();
			for (JSONObject province : Backend.each(b.seed.getJSONArray("areas"))) {
				for (JSONObject city : Backend.each(province.getJSONArray("cities"))) {
					for (JSONObject county : Backend.each(city.getJSONArray("counties"))) {
						if (city.getString("cityid").equals(p.get("CityID")) || "all".equals(p.get("CityID"))) {
							list.put(new JSONObject().put("countyid", county.getString("countyid")).put("countyname", county.getString("countyname")));
						}
					}
				}
			}
			return new JSONObject().put("GetCounty", list);
		}
		case "UserInfo/SubmitUpdatePassword.aspx": {
			JSONObject user = b.user("userid", p.get("UserID"));
			if (user == null || !user.getString("pwd").equals(p.get("oldPassword"))) {
				return Backend.result("0", "原密码错误");
			}
			user.put("pwd", p.get("newPassword"));
			return Backend.result("1", "修改成功");
		}
		case "UserInfo/SubmitUserInfo.aspx": {
			JSONObject user = b.session(p);
			if (user == null) {
				return Backend.result("0", "登录已失效,请重新登录");
			}
			user.put("realname", p.get("RealName")).put("CellPhone", p.get("CellPhone")).put("Email", p.get("Email"))
					.put("UserAddress", p.get("UserAddress"));
			if (p.containsKey("PhotoURL")) {
				user.put("photourl", p.get("PhotoURL"));
			}
			return Backend.result("1", "保存成功");
		}
		case "Gift/GetUserIntegralDetail.aspx": {
			JSONObject user = b.session(p);
			List<JSONObject> records = new ArrayList<JSONObject>();
			for (JSONObject record : Backend.each(user == null ? new JSONArray() : user.getJSONArray("points"))) {
				if (record.getString("IntegralType").equals(p.get("IntegralType"))) {
					records.add(0, record);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject record : page(records, p)) {
				JSONObject o = new JSONObject();
				for (String key : new String[] { "IntegralType", "IntegralDate", "IntegralQTY", "IntegralName", "realname", "IntegralTyep",
						"cityname", "ProductBrandsName", "ProductTypeName", "Reason" }) {
					o.put(key, record.optString(key));
				}
				o.put("IStatus", record.optString("IStatus", "已到账")).put("CheckStatus", record.optString("CheckStatus", "审核通过"));
				list.put(o);
			}
			return new JSONObject().put("getuserintegraldetail", list);
		}
		case "UserInfo/GetUserMessage.aspx": {
			JSONObject user = b.session(p);
			List<JSONObject> messages = new ArrayList<JSONObject>();
			for (JSONObject message : Backend.each(user == null ? new JSONArray() : user.getJSONArray("messages"))) {
				if (message.getString("read").equals(p.get("Active"))) {
					messages.add(0, message);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject message : page(messages, p)) {
				list.put(new JSONObject().put("MessageID", message.getString("id")).put("CreateDate", message.getString("createdate"))
						.put("UserID", user.getString("userid")).put("MessageCon", message.getString("content"))
						.put("Active", message.getString("read")));
			}
			return new JSONObject().put("getuserintegraldetail", list);
		}
		case "UserInfo/SubmitOpenMessage.aspx": {
			JSONObject user = b.session(p);
			for (JSONObject message : Backend.each(user == null ? new JSONArray() : user.getJSONArray("messages"))) {
				if (message.getString("id").equals(p.get("MessageID"))) {
					message.put("read", "1");
					return Backend.result("1", "");
				}
			}
			return Backend.result("0", "没有这条消息");
		}
		default:
			return null;
		}
	}

	/** One page of a list, by the request's CurrentPage (from 1) and LineQTY. */
	static List<JSONObject> page(List<JSONObject> list, Map<String, String> p) {
		int size = Integer.parseInt(p.get("LineQTY"));
		int from = (Integer.parseInt(p.get("CurrentPage")) - 1) * size;
		return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
	}
}
