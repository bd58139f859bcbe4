/*
 * Part of the backend replacement (see Backend.java): friends and rankings: the user's friend count, the paged
 * friend list, and the rankings of all users by the points of one kind they hold.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Friends implements Backend.Area {

	@Override
	public Object answer(Backend b, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "UserInfo/Getfriendcount.aspx": {
			JSONObject user = b.session(p);
			if (user == null) {
				return Backend.result("0", "请重新登录");
			}
			String qty = String.valueOf(user.getJSONArray("friends").length());
			return new JSONObject().put("getuserintegraldetail", new JSONArray().put(new JSONObject().put("Qty", qty)));
		}
		case "UserInfo/GetUserFriend.aspx": {
			JSONObject user = b.session(p);
			if (user == null) {
				return Backend.result("0", "请重新登录");
			}
			JSONArray friends = user.getJSONArray("friends");
			int size = Integer.parseInt(p.get("LineQTY"));
			int page = Math.max(Integer.parseInt(p.get("CurrentPage")), 1);
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(page * size, friends.length()); i++) {
				JSONObject friend = b.user("userid", friends.getJSONObject(i).getString("userid"));
				int shares = 0;
				for (JSONObject m : Backend.each(b.seed.getJSONArray("maidians"))) {
					shares += m.getString("userid").equals(friend.getString("userid")) ? 1 : 0;
				}
				list.put(row(friend).put("companyfullname", friend.getString("companyfullname")).put("userinfo", friend.getString("userinfo"))
						.put("shareid", friends.getJSONObject(i).getString("shareid")).put("MaidianQTY", String.valueOf(shares)));
			}
			return new JSONObject().put("getuserintegraldetail", list);
		}
		case "UserInfo/GetOrderEx.aspx": {
			if (b.session(p) == null) {
				return Backend.result("0", "请重新登录");
			}
			List<JSONObject> users = new ArrayList<JSONObject>();
			final Map<JSONObject, Integer> held = new HashMap<JSONObject, Integer>();
			for (JSONObject user : Backend.each(b.seed.getJSONArray("users"))) {
				users.add(user);
				held.put(user, Backend.points(user, p.get("OrderType")));
			}
			users.sort((x, y) -> held.get(y) - held.get(x));
			JSONArray list = new JSONArray();
			for (int i = 0; i < users.size(); i++) {
				list.put(row(users.get(i)).put("orderid", String.valueOf(i + 1)).put("integral", String.valueOf(held.get(users.get(i)))));
			}
			return new JSONObject().put("getuserinfo", list);
		}
		default:
			return null;
		}
	}

	/** What a friend list row and a ranking row share; the photo path in the "~/" form these lists use. */
	static JSONObject row(JSONObject user) throws Exception {
		String photo = user.getString("photourl");
		return new JSONObject().put("userid", user.getString("userid")).put("realname", user.getString("realname"))
				.put("loginname", user.getString("loginname")).put("userlevel", user.getString("userlevel"))
				.put("photourl", photo.isEmpty() ? "" : "~/" + photo).put("cityname", user.getString("cityname"));
	}
}
