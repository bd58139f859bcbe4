/*
 * Part of the backend replacement (see Backend.java): the gift shop: gifts by kind, their details and stock
 * per delivery area, the JD areas (province, city, county, town), gift orders paid with points (the user's
 * "spent" rises), the orders by state and their delivery steps.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class Gifts implements Backend.Area {

	@Override
	public Object answer(Backend b, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "Gift/GetGiftList.aspx": {
			JSONArray gifts = new JSONArray();
			if (b.session(p) != null) {
				int page = Integer.parseInt(p.get("CurrentPage")), size = Integer.parseInt(p.get("LineQTY")), n = 0;
				for (JSONObject gift : Backend.each(b.seed.getJSONArray("gifts"))) {
					if (gift.getString("gifttype").equals(p.get("GiftType")) && n++ / size == page - 1) {
						gifts.put(pick(gift, "giftid", "gifttype", "giftname", "giftintegral", "picpath"));
					}
				}
			}
			return new JSONObject().put("getgiftlist", gifts);
		}
		case "Gift/GetGiftDetail.aspx": {
			JSONObject gift = gift(b, p.get("GiftID"));
			JSONArray detail = new JSONArray();
			if (b.session(p) != null && gift != null) {
				detail.put(pick(gift, "giftid", "giftname", "giftinfo", "giftintegral", "picpathbig", "eBrands", "sku", "ServiceCont"));
			}
			return new JSONObject().put("getmaidiandetail", detail);
		}
		case "eService/JDStockById.aspx": {
			JSONObject gift = gift(b, p.get("GiftID"));
			JSONArray stock = new JSONArray();
			if (b.session(p) != null && gift != null) {
				boolean has = gift.getJSONObject("stock").optInt(String.valueOf(p.get("area")), 0) > 0;
				stock.put(new JSONObject().put("state", has ? "33" : "34").put("desc", has ? "有货" : "无货"));
			}
			return new JSONObject().put("stock", stock);
		}
		case "eService/JDProvince.aspx":
		case "eService/JDCity.aspx":
		case "eService/JDCounty.aspx":
		case "eService/JDTown.aspx": {
			// the seed's areas as JD lists them: the provinces, the cities of a province, the counties of a city, the towns of a county
			JSONArray provinces = new JSONArray(), cities = new JSONArray(), counties = new JSONArray(), towns = new JSONArray();
			for (JSONObject province : b.session(p) == null ? Backend.each(new JSONArray()) : Backend.each(b.seed.getJSONArray("areas"))) {
				provinces.put(new JSONObject().put("ProvinceName", province.getString("provincename")).put("ProvinceID", province.getString("provinceid")));
				for (JSONObject city : Backend.each(province.getJSONArray("cities"))) {
					if (province.getString("provinceid").equals(p.get("Province"))) {
						cities.put(new JSONObject().put("CityName", city.getString("cityname")).put("CityID", city.getString("cityid")));
					}
					for (JSONObject county : Backend.each(city.getJSONArray("counties"))) {
						if (city.getString("cityid").equals(p.get("City"))) {
							counties.put(new JSONObject().put("CountyName", county.getString("countyname")).put("CountyID", county.getString("countyid")));
						}
						if (county.getString("countyid").equals(p.get("County")) && county.has("towns")) {
							towns = county.getJSONArray("towns");
						}
					}
				}
			}
			switch (path) {
			case "eService/JDProvince.aspx":
				return new JSONObject().put("getprovince", provinces);
			case "eService/JDCity.aspx":
				return new JSONObject().put("getcity", cities);
			case "eService/JDCounty.aspx":
				return new JSONObject().put("getcounty", counties);
			default:
				return new JSONObject().put("gettown", towns.length() > 0 ? towns : new JSONArray().put(new JSONObject().put("townid", "0").put("townname", "")));
			}
		}
		case "Gift/SubmitGift.aspx": {
			JSONObject user = b.session(p);
			if (user == null) {
				return Backend.result("0", "登录已失效,请重新登录");
			}
			String area = p.get("Area").replaceFirst("_[^_]*$", "");
			JSONArray lines = new JSONArray();
			int cost = 0;
			for (String item : p.get("GiftList").split(";")) {
				JSONObject gift = gift(b, item.split(",")[0]);
				int qty = Integer.parseInt(item.split(",")[1]);
				if (gift == null || gift.getJSONObject("stock").optInt(area, 0) < qty) {
					return Backend.result("0", "所选区域库存不足");
				}
				cost += qty * gift.getInt("giftintegral");
				lines.put(new JSONObject().put("giftid", gift.getString("giftid")).put("giftqty", String.valueOf(qty))
						.put("sumintegral", String.valueOf(qty * gift.getInt("giftintegral"))));
			}
			if (cost > Backend.points(user, null) - user.getInt("spent")) {
				return Backend.result("0", "你的可用集分不足");
			}
			for (JSONObject line : Backend.each(lines)) {
				JSONObject stock = gift(b, line.getString("giftid")).getJSONObject("stock");
				stock.put(area, String.valueOf(stock.getInt(area) - line.getInt("giftqty")));
			}
			user.put("spent", String.valueOf(user.getInt("spent") + cost));
			JSONArray orders = b.seed.getJSONArray("orders");
			String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
			String orderno = now.replaceAll("[^0-9]", "").substring(0, 8) + String.format("%04d", orders.length() + 1);
			JSONObject order = new JSONObject().put("orderno", orderno).put("jdOrderId", String.valueOf(40000000 + orders.length() + 1))
					.put("userid", user.getString("userid")).put("createdate", now).put("active", "0").put("lines", lines)
					.put("tracks", new JSONArray().put(new JSONObject().put("content", "您提交了订单，请等待系统确认").put("msgTime", now)));
			for (String key : new String[] { "ContactsName", "ContactPhone", "ContactAddress", "ContactPostCode", "ProvinceAndCity", "Area" }) {
				order.put(key, p.get(key));
			}
			orders.put(order);
			return new JSONObject().put("res", "1").put("orderno", orderno);
		}
		case "Gift/GetUserApplyGiftDetail.aspx": {
			JSONObject user = b.session(p);
			JSONArray rows = new JSONArray();
			int page = Integer.parseInt(p.get("CurrentPage")), size = Integer.parseInt(p.get("LineQTY")), n = 0;
			JSONArray orders = b.seed.getJSONArray("orders");
			for (int i = orders.length() - 1; user != null && i >= 0; i--) {
				JSONObject order = orders.getJSONObject(i);
				if (!order.getString("userid").equals(user.getString("userid")) || !order.getString("active").equals(p.get("active"))) {
					continue;
				}
				for (JSONObject line : Backend.each(order.getJSONArray("lines"))) {
					JSONObject gift = gift(b, line.getString("giftid"));
					if (n++ / size == page - 1) {
						rows.put(pick(order, "orderno", "createdate", "active").put("giftqty", line.getString("giftqty"))
								.put("sumintegral", line.getString("sumintegral")).put("sendorder", "京东订单号:" + order.getString("jdOrderId"))
								.put("giftname", gift.getString("giftname")).put("picpath", gift.getString("picpath"))
								.put("strunit", gift.getString("strunit")).put("eBrands", gift.getString("eBrands")));
					}
				}
			}
			return new JSONObject().put("getuserintegraldetail", rows);
		}
		case "eService/JDorderTrack.aspx": {
			JSONObject user = b.session(p);
			JSONArray track = new JSONArray();
			for (JSONObject order : Backend.each(b.seed.getJSONArray("orders"))) {
				if (user != null && order.getString("userid").equals(user.getString("userid")) && order.getString("orderno").equals(p.get("OrderNo"))) {
					JSONObject gift = gift(b, order.getJSONArray("lines").getJSONObject(0).getString("giftid"));
					track.put(pick(order, "jdOrderId", "ProvinceAndCity", "ContactAddress").put("orderTracks", order.getJSONArray("tracks"))
							.put("ServiceCont", gift.getString("ServiceCont")));
				}
			}
			return new JSONObject().put("orderTrack", track);
		}
		default:
			return null;
		}
	}

	static JSONObject gift(Backend b, String id) throws Exception {
		for (JSONObject gift : Backend.each(b.seed.getJSONArray("gifts"))) {
			if (gift.getString("giftid").equals(id)) {
				return gift;
			}
		}
		return null;
	}

	static JSONObject pick(JSONObject from, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			o.put(key, from.getString(key));
		}
		return o;
	}
}
