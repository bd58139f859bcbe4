/*
 * Part of the backend replacement (see Backend.java): selling points (maidian): the lists (hottest, newest,
 * followed, mine, by product, by friend, search), one post, likes, follows and posting (credited as
 * selling-point share points).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Share implements Backend.Area {

	@Override
	public Object answer(Backend b, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "Maidian/getMaidianList.aspx": {
			JSONObject user = b.session(p);
			if (user == null) {
				return Backend.result("0", "请重新登录");
			}
			String type = p.get("MaidianType");
			String uid = user.getString("userid");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : Backend.each(b.seed.getJSONArray("maidians"))) {
				JSONObject product = product(b, m.getString("productid"));
				if (("3".equals(type) && !has(m, "follows", uid)) || ("4".equals(type) && !m.getString("userid").equals(uid))
						|| ("5".equals(type) && !m.getString("productid").equals(p.get("ProductID")))
						|| (!empty(p.get("FriendID")) && !m.getString("userid").equals(p.get("FriendID")))
						|| (!empty(p.get("BrandsID")) && !product.getString("brandsid").equals(p.get("BrandsID")))
						|| (!empty(p.get("SearchCon")) && !m.getString("content").contains(p.get("SearchCon")))) {
					continue;
				}
				found.add(m);
			}
			final boolean hot = "2".equals(type);
			found.sort((x, y) -> {
				int likes = y.optJSONArray("zans").length() - x.optJSONArray("zans").length();
				int newer = y.optString("createdate").compareTo(x.optString("createdate"));
				newer = newer != 0 ? newer : Integer.parseInt(y.optString("id")) - Integer.parseInt(x.optString("id"));
				return hot && likes != 0 ? likes : newer;
			});
			int size = Integer.parseInt(p.get("LineQTY"));
			int page = Math.max(Integer.parseInt(p.get("CurrentPage")), 1);
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(page * size, found.size()); i++) {
				JSONObject m = found.get(i);
				JSONObject product = product(b, m.getString("productid"));
				String zan = String.valueOf(m.getJSONArray("zans").length());
				list.put(new JSONObject().put("MaiDianID", m.getString("id")).put("MaiDianContent", m.getString("content"))
						.put("ZanQTY", zan).put("CreateDate", m.getString("createdate")).put("RealName", m.getString("realname"))
						.put("ProductTypeName", name(b, "types", "producttypeid", product.getString("typeid"), "producttypename"))
						.put("ProductBrandsName", name(b, "brands", "productbrandsid", product.getString("brandsid"), "productbrandsname"))
						.put("ProductName", product.getString("productname")).put("ZanQTY2", zan));
			}
			return new JSONObject().put("getmaidianlist", list);
		}
		case "Maidian/getMaidianDetail.aspx": {
			JSONObject m = maidian(b, p.get("MaiDianID"));
			if (m == null) {
				return new JSONObject().put("getmaidiandetail", new JSONArray());
			}
			JSONObject product = product(b, m.getString("productid"));
			JSONArray photos = m.getJSONArray("photos");
			return new JSONObject().put("getmaidiandetail", new JSONArray().put(new JSONObject().put("maidianid", m.getString("id"))
					.put("productbrandsname", name(b, "brands", "productbrandsid", product.getString("brandsid"), "productbrandsname"))
					.put("productname", product.getString("productname")).put("productid", product.getString("productid"))
					.put("realname", m.getString("realname")).put("maidiancontent", m.getString("content"))
					.put("createdate", m.getString("createdate")).put("zanqty", String.valueOf(m.getJSONArray("zans").length()))
					.put("photourl", photos.optString(0)).put("photourl2", photos.optString(1)).put("photourl3", photos.optString(2))
					.put("zanyn", has(m, "zans", p.get("UserID")) ? "1" : "0").put("guanzuyn", has(m, "follows", p.get("UserID")) ? "1" : "0")));
		}
		case "Maidian/SubmitZan.aspx": {
			JSONObject user = b.session(p);
			JSONObject m = maidian(b, p.get("MaiDianID"));
			if (user == null || m == null) {
				return Backend.result("0", "请重新登录");
			}
			if (has(m, "zans", user.getString("userid"))) {
				return Backend.result("2", "你已赞过啦");
			}
			m.getJSONArray("zans").put(user.getString("userid"));
			return Backend.result("1", "赞成功");
		}
		case "Maidian/SubmitShoucang.aspx": {
			JSONObject user = b.session(p);
			JSONObject m = maidian(b, p.get("MaiDianID"));
			if (user == null || m == null) {
				return Backend.result("0", "请重新登录");
			}
			JSONArray follows = m.getJSONArray("follows");
			for (int i = 0; i < follows.length(); i++) {
				if (follows.getString(i).equals(user.getString("userid"))) {
					follows.remove(i);
					return Backend.result("1", "已取消关注");
				}
			}
			follows.put(user.getString("userid"));
			return Backend.result("1", "关注成功");
		}
		case "Maidian/SubmitMaidian.aspx": {
			JSONObject user = b.session(p);
			JSONObject product = product(b, p.get("ProductID"));
			if (user == null || product == null) {
				return Backend.result("0", user == null ? "提交失败,请重新登录后再试" : "型号" + p.get("ProductID") + "已下架");
			}
			JSONArray photos = new JSONArray();
			for (String key : new String[] { "PhotoURL", "PhotoURL2", "PhotoURL3" }) {
				if (b.uploads.containsKey(p.get(key))) {
					photos.put(p.get(key));
				}
			}
			JSONArray all = b.seed.getJSONArray("maidians");
			all.put(new JSONObject().put("id", String.valueOf(all.length() + 1)).put("userid", user.getString("userid"))
					.put("realname", user.getString("realname")).put("productid", product.getString("productid"))
					.put("type", p.containsKey("MaiDianType") ? p.get("MaiDianType") : "1").put("content", p.get("MaiDianContent"))
					.put("createdate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))
					.put("photos", photos).put("zans", new JSONArray()).put("follows", new JSONArray()));
			Backend.earn(user, "2", product.getInt("MaiDianFireIntegral"), product.getString("productname"));
			return Backend.result("1", "提交成功");
		}
		default:
			return null;
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static boolean has(JSONObject m, String key, String userid) throws Exception {
		JSONArray ids = m.getJSONArray(key);
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(userid)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject maidian(Backend b, String id) throws Exception {
		for (JSONObject m : Backend.each(b.seed.getJSONArray("maidians"))) {
			if (m.getString("id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	static JSONObject product(Backend b, String id) throws Exception {
		for (JSONObject product : Backend.each(b.seed.getJSONArray("products"))) {
			if (product.getString("productid").equals(id)) {
				return product;
			}
		}
		return null;
	}

	static String name(Backend b, String table, String key, String id, String field) throws Exception {
		for (JSONObject row : Backend.each(b.seed.getJSONArray(table))) {
			if (row.getString(key).equals(id)) {
				return row.getString(field);
			}
		}
		return "";
	}
}
