/*
 * Part of the backend replacement (see Backend.java): recommending the app: share texts and links,
 * reported shares (credited as recommend points), the popular apps list.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class Recommend implements Backend.Area {

	@Override
	public Object answer(Backend b, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "Share/getShareDetail.aspx":
			return new JSONObject().put("getsharedetail", b.seed.getJSONArray("sharedetails"));
		case "Share/SubmitShareSuccess.aspx": {
			JSONObject user = b.session(p);
			String[] channels = { "短信", "腾讯微博", "微信", "新浪微博", "QQ" };
			int channel = Integer.parseInt(p.get("ShareID"));
			if (user == null || channel < 1 || channel > channels.length) {
				return Backend.result("0", "分享失败");
			}
			Backend.earn(user, "1", b.seed.getInt("sharepoints"), "分享到" + channels[channel - 1]);
			return Backend.result("1", "分享成功");
		}
		case "m_applist.php": {
			int page = Math.max(Integer.parseInt(p.get("page")), 1);
			JSONArray apps = new JSONArray();
			JSONArray all = b.seed.getJSONArray("apps");
			for (int i = (page - 1) * 10; i < Math.min(page * 10, all.length()); i++) {
				apps.put(all.get(i));
			}
			return new JSONObject().put("appList", apps);
		}
		default:
			return null;
		}
	}
}
