/*
 * Part of the backend replacement (see Backend.java): the shake lottery (摇钱树): the user's chances and
 * today's prizes, one shake (a draw from the prize pool: blank tickets and gifts in stock, one chance used),
 * the prizes won, and shared content uploaded before a share (its link).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class Shake implements Backend.Area {

	@Override
	public Object answer(Backend b, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "UserInfo/GetShakeStatus.aspx": {
			JSONObject user = shaker(b, p);
			JSONArray status = new JSONArray();
			if (user != null) {
				JSONObject shake = b.seed.getJSONObject("shake");
				int chances = user.getInt("shakechances");
				String names = "", photo = "";
				for (JSONObject prize : Backend.each(shake.getJSONArray("pool"))) {
					JSONObject gift = Gifts.gift(b, prize.getString("giftid"));
					if (prize.getInt("qty") > 0) {
						names += (names.isEmpty() ? "" : "、") + gift.getString("giftname");
						photo = photo.isEmpty() ? picture(gift) : photo;
					}
				}
				status.put(new JSONObject().put("shakestatus", chances > 0 ? "1" : "0").put("itemtitle", shake.getString("itemtitle"))
						.put("itemrule", shake.getString("itemrule")).put("usershakecount", String.valueOf(chances))
						.put("userprizecount", String.valueOf(user.getJSONArray("shakeprizes").length())).put("giftname", names)
						.put("giftphoto1", photo).put("giftphoto2", shake.getString("giftphoto2")));
			}
			return new JSONObject().put("appproductupdate", status);
		}
		case "UserInfo/SubmitShake.aspx": {
			JSONObject user = shaker(b, p);
			if (user == null) {
				return draw("0", "登录已失效,请重新登录");
			}
			int chances = user.getInt("shakechances");
			if (chances <= 0) {
				return draw("0", "你当前没有摇奖机会!");
			}
			user.put("shakechances", String.valueOf(chances - 1));
			JSONObject shake = b.seed.getJSONObject("shake");
			int tickets = shake.getInt("blanks");
			for (JSONObject prize : Backend.each(shake.getJSONArray("pool"))) {
				tickets += prize.getInt("qty");
			}
			int ticket = tickets == 0 ? -1 : b.random.nextInt(tickets) - shake.getInt("blanks");
			for (JSONObject prize : Backend.each(shake.getJSONArray("pool"))) {
				if (ticket >= 0 && ticket < prize.getInt("qty")) {
					prize.put("qty", String.valueOf(prize.getInt("qty") - 1));
					JSONObject gift = Gifts.gift(b, prize.getString("giftid"));
					String txtcon = "我在英特尔渠道集分宝的摇钱树摇中了" + gift.getString("giftname") + "，快来一起赚集分吧！";
					user.getJSONArray("shakeprizes").put(new JSONObject().put("giftid", gift.getString("giftid")).put("txtcon", txtcon));
					return draw("1", "恭喜你中奖了，获得" + gift.getString("giftname") + "！").put("txtcon", txtcon)
							.put("gifturl", "../../" + picture(gift)).put("GiftID", gift.getString("giftid"));
				}
				ticket -= prize.getInt("qty");
			}
			return draw("0", "很遗憾，这次没有摇中，再接再厉！");
		}
		case "UserInfo/GetShakePrize.aspx": {
			JSONObject user = shaker(b, p);
			JSONArray prizes = new JSONArray();
			for (JSONObject won : user == null ? Backend.each(new JSONArray()) : Backend.each(user.getJSONArray("shakeprizes"))) {
				prizes.put(new JSONObject().put("shakeprizeurl", "../../" + picture(Gifts.gift(b, won.getString("giftid"))))
						.put("giftid", won.getString("giftid")).put("shakestatus", "1").put("txtcon", won.getString("txtcon")));
			}
			return new JSONObject().put("appproductupdate", prizes);
		}
		case "UserInfo/SubmitShareOut.aspx": {
			JSONObject user = shaker(b, p);
			if (user == null) {
				return Backend.result("0", "登录已失效,请重新登录");
			}
			JSONArray shares = b.seed.getJSONArray("shareouts");
			String id = String.valueOf(shares.length() + 1);
			JSONObject share = new JSONObject().put("id", id).put("userid", user.getString("userid"));
			for (String key : new String[] { "ShareID", "ShareOutType", "ShareCont", "PhotoURL1", "ProductID" }) {
				share.put(key, p.containsKey(key) ? p.get(key) : "");
			}
			shares.put(share);
			return Backend.result("1", "share/" + id + ".htm");
		}
		default:
			return null;
		}
	}

	/** The user of a request with a shake record: one who has none has no chance and no prize yet. */
	static JSONObject shaker(Backend b, Map<String, String> p) throws Exception {
		JSONObject user = b.session(p);
		if (user != null && !user.has("shakeprizes")) {
			user.put("shakechances", user.optString("shakechances", "0")).put("shakeprizes", new JSONArray());
		}
		return user;
	}

	/** A shake's answer: every key the app reads, the prize's empty unless it is a win. */
	static JSONObject draw(String res, String des) throws Exception {
		return Backend.result(res, des).put("txtcon", "").put("gifturl", "").put("GiftID", "");
	}

	/** A gift's picture relative to the service's folder (its picpath is a full URL). */
	static String picture(JSONObject gift) throws Exception {
		return gift.getString("picpath").replaceFirst("^[a-z]+://[^/]+/[^/]+/", "");
	}
}
