/*
 * Part of the backend replacement (see Backend.java): learning: the promoted models (filtered by type and
 * brand, sorted, paged), following and unfollowing a model, and the training service (newappapi.php: the
 * course lists by training type and likes of a course) with the course status that shows or hides its exam.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Learning implements Backend.Area {

	@Override
	public Object answer(Backend b, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "Product/getProductList.aspx": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : Backend.each(b.seed.getJSONArray("promotions"))) {
				if ((Share.empty(p.get("TypeID")) || m.getString("typeid").equals(p.get("TypeID")))
						&& (Share.empty(p.get("BrandsID")) || m.getString("brandsid").equals(p.get("BrandsID")))) {
					found.add(m);
				}
			}
			final String order = String.valueOf(p.get("OrderType"));
			found.sort((x, y) -> {
				int by = 0;
				if (order.equals("ProductIntegral")) {
					by = y.optInt("productintegral") - x.optInt("productintegral");
				} else if (order.equals("TypeOrderby")) {
					by = x.optString("typeid").compareTo(y.optString("typeid"));
				} else if (order.equals("BrandsOrderby")) {
					by = x.optString("brandsid").compareTo(y.optString("brandsid"));
				} else if (order.equals("EndDate")) {
					by = y.optString("enddate").compareTo(x.optString("enddate"));
				}
				return by != 0 ? by : x.optString("productid").compareTo(y.optString("productid"));
			});
			int size = Integer.parseInt(p.get("LineQTY"));
			int page = Math.max(Integer.parseInt(p.get("CurrentPage")), 1);
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(page * size, found.size()); i++) {
				JSONObject m = found.get(i);
				JSONObject row = new JSONObject().put("productid", m.getString("productid"))
						.put("producttypename", Share.name(b, "types", "producttypeid", m.getString("typeid"), "producttypename"))
						.put("productbrandsname", Share.name(b, "brands", "productbrandsid", m.getString("brandsid"), "productbrandsname"))
						.put("sellthroughqty", String.valueOf(sold(b, m.getString("productname"))))
						.put("maidianqty", String.valueOf(maidians(b, m.getString("productid"))));
				for (String key : new String[] { "productname", "modeldetail", "productintegral", "prizeyn", "startdate", "enddate",
						"photourl", "tainyn", "qreportid" }) {
					row.put(key, m.getString(key));
				}
				list.put(row);
			}
			return new JSONObject().put("getproductList", list);
		}
		case "Product/getProductDetail.aspx": {
			JSONObject m = promotion(b, p.get("ProductID"));
			JSONArray detail = new JSONArray();
			if (m != null) {
				detail.put(new JSONObject().put("GuanZhuYN", Share.has(m, "follows", p.get("UserID")) ? "Y" : "N"));
			}
			return new JSONObject().put("getProductdetail", detail);
		}
		case "Product/SubmitGuanZhu.aspx":
		case "Product/CancelGuanZhu.aspx": {
			JSONObject user = b.session(p);
			JSONObject m = promotion(b, p.get("ProductID"));
			if (user == null || m == null) {
				return Backend.result("0", "请重新登录");
			}
			String uid = user.getString("userid");
			boolean follow = path.equals("Product/SubmitGuanZhu.aspx");
			if (Share.has(m, "follows", uid) == follow) {
				return Backend.result("2", follow ? "你已关注该机型" : "你没有关注该机型");
			}
			JSONArray follows = m.getJSONArray("follows");
			if (follow) {
				follows.put(uid);
			} else {
				for (int i = follows.length() - 1; i >= 0; i--) {
					if (follows.getString(i).equals(uid)) {
						follows.remove(i);
					}
				}
			}
			return Backend.result("1", follow ? "关注成功" : "已取消关注");
		}
		case "TrainExam/GetPlaceStatus.aspx": {
			JSONObject user = b.session(p);
			JSONObject course = course(b, p.get("place"));
			boolean open = user != null && course != null && course.getString("ifexam").equals("1")
					&& !Share.has(course, "passed", user.getString("userid"));
			return open ? Backend.result("1", "可以参加考试") : Backend.result("0", "不能参加考试");
		}
		case "appapi/newappapi.php":
			if ("70".equals(p.get("type"))) {
				String uid = String.valueOf(p.get("uid"));
				JSONArray list = new JSONArray();
				for (JSONObject c : Backend.each(b.seed.getJSONArray("courses"))) {
					if (!c.getString("train_type").equals(p.get("train_type"))) {
						continue;
					}
					JSONObject row = new JSONObject().put("ifsign", Share.has(c, "studied", uid) ? "1" : "0")
							.put("ifpass", Share.has(c, "passed", uid) ? "1" : Share.has(c, "failed", uid) ? "-1" : "0")
							.put("ifgood", Share.has(c, "goods", uid) ? "1" : "0").put("goodno", String.valueOf(c.getJSONArray("goods").length()));
					for (String key : new String[] { "place_id", "name", "online", "examLink", "code", "summary", "thumb", "ifexam", "addtime" }) {
						row.put(key, c.getString(key));
					}
					list.put(row);
				}
				return new JSONObject().put("t_notice", list);
			}
			if ("71".equals(p.get("type"))) {
				JSONObject user = b.user("userid", p.get("uid"));
				JSONObject course = course(b, p.get("place_id"));
				if (user == null || !user.getString("loginname").equals(p.get("tel")) || course == null
						|| !course.getString("code").equals(p.get("code"))) {
					return Backend.result("0", "点赞失败");
				}
				if (Share.has(course, "goods", user.getString("userid"))) {
					return Backend.result("2", "你已赞过啦");
				}
				course.getJSONArray("goods").put(user.getString("userid"));
				return Backend.result("1", "赞成功");
			}
			return null;
		default:
			return null;
		}
	}

	static JSONObject promotion(Backend b, String id) throws Exception {
		for (JSONObject m : Backend.each(b.seed.getJSONArray("promotions"))) {
			if (m.getString("productid").equals(id)) {
				return m;
			}
		}
		return null;
	}

	static JSONObject course(Backend b, String id) throws Exception {
		for (JSONObject c : Backend.each(b.seed.getJSONArray("courses"))) {
			if (c.getString("place_id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The machines of a model sold: the sales points credited for it, over all users. */
	static int sold(Backend b, String productname) throws Exception {
		int n = 0;
		for (JSONObject user : Backend.each(b.seed.getJSONArray("users"))) {
			for (JSONObject record : Backend.each(user.getJSONArray("points"))) {
				n += record.getString("IntegralType").equals("3") && record.getString("IntegralName").equals(productname) ? 1 : 0;
			}
		}
		return n;
	}

	static int maidians(Backend b, String productid) throws Exception {
		int n = 0;
		for (JSONObject m : Backend.each(b.seed.getJSONArray("maidians"))) {
			n += m.getString("productid").equals(productid) ? 1 : 0;
		}
		return n;
	}
}
