/*
 * Part of the backend replacement (see Backend.java): customer service: the fault categories, fault reports
 * and suggestions sent with their photos, and the user's records of them.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class Service implements Backend.Area {

	@Override
	public Object answer(Backend b, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "UserInfo/FeedbackDownList.aspx":
			return new JSONObject().put("appproductupdate", b.seed.getJSONArray("feedbacktypes"));
		case "UserInfo/SubmitFeedback.aspx": {
			JSONObject user = b.session(p);
			String type = "0".equals(p.get("FeedbackTypeID")) ? "建议反馈" : null;
			for (JSONObject t : Backend.each(b.seed.getJSONArray("feedbacktypes"))) {
				type = t.getString("downid").equals(p.get("FeedbackTypeID")) ? t.getString("feedback") : type;
			}
			if (user == null || type == null || p.get("FeedbackContent") == null) {
				return Backend.result("0", user == null ? "登录已失效,请重新登录" : type == null ? "问题类别" + p.get("FeedbackTypeID") + "已停用" : "提交失败");
			}
			JSONArray photos = new JSONArray();
			for (int i = 1; p.containsKey("PhotoURL" + i); i++) {
				photos.put(p.get("PhotoURL" + i));
			}
			user.getJSONArray("feedbacks").put(new JSONObject().put("FeedbackContent", p.get("FeedbackContent")).put("FeedbackType", type)
					.put("CreateDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))
					.put("HandleResult", "").put("HandleDateTime", "").put("HandleActives", "未处理")
					.put("PHoneType", String.valueOf(p.get("PHoneType"))).put("OSV", String.valueOf(p.get("OSV"))).put("photos", photos));
			return Backend.result("1", "提交成功");
		}
		case "UserInfo/GetFeedbacklist.aspx": {
			JSONObject user = b.session(p);
			if (user == null) {
				return Backend.result("0", "登录已失效,请重新登录");
			}
			JSONArray all = user.getJSONArray("feedbacks"), page = new JSONArray();
			int size = Integer.parseInt(p.get("LineQTY")), from = (Integer.parseInt(p.get("CurrentPage")) - 1) * size;
			for (int i = from; i < Math.min(from + size, all.length()); i++) {
				JSONObject f = all.getJSONObject(all.length() - 1 - i), o = new JSONObject();
				for (String key : new String[] { "FeedbackContent", "CreateDate", "HandleResult", "HandleDateTime", "FeedbackType", "HandleActives" }) {
					o.put(key, f.getString(key));
				}
				page.put(o);
			}
			return new JSONObject().put("getgiftlist", page);
		}
		default:
			return null;
		}
	}
}
