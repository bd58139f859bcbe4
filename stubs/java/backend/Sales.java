/*
 * Part of the backend replacement (see Backend.java): the sales tab: sell-through claims checked against the
 * known serials of each product and submitted with photos (credited as sales points, with a shake chance for a
 * prize model), the boxed CPU check, the dealer list by brand and type, and the county check of the claim screens.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Sales implements Backend.Area {

	@Override
	public Object answer(Backend b, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "SellThrough/SubmitSellThroughCheck.aspx": {
			JSONObject product = product(b, p.get("ProductID"));
			JSONObject refused = refusal(b, p, product);
			if (refused != null) {
				return refused;
			}
			JSONObject o = Backend.result("1", "验证通过");
			o.put("productsn", p.get("ProductSN")).put("brandsid", brandName(b, product.getString("brandsid")))
					.put("productmodel", product.getString("productname")).put("productconfig", config(b, p.get("ProductSN")))
					.put("productintegral", product.getString("productintegral"));
			return o;
		}
		case "SellThrough/SubmitSellThrough.aspx": {
			JSONObject product = product(b, p.get("ProductID"));
			JSONObject refused = refusal(b, p, product);
			if (refused != null) {
				return refused;
			}
			JSONArray pictures = new JSONArray();
			for (Map.Entry<String, String> param : p.entrySet()) {
				if (param.getKey().startsWith("ProductPictrue") && b.uploads.containsKey(param.getValue())) {
					pictures.put(param.getValue());
				}
			}
			if (pictures.length() == 0) {
				return Backend.result("0", "至少需要一张产品图片");
			}
			JSONObject user = b.session(p);
			for (JSONObject serial : serials(b, p.get("ProductSN"))) {
				serial.put("claimedby", user.getString("userid")).put("pictures", pictures);
			}
			Backend.earn(user, "3", product.getInt("productintegral"), product.getString("productname"))
					.put("ProductBrandsName", brandName(b, product.getString("brandsid")))
					.put("ProductTypeName", Share.name(b, "types", "producttypeid", product.getString("typeid"), "producttypename"));
			if (product.getString("prizeyn").equals("1")) {
				user.put("shakechances", String.valueOf(user.optInt("shakechances") + 1));
			}
			return Backend.result("1", "提交成功,获得" + product.getString("productintegral") + "集分");
		}
		case "SellThrough/CheckCPU.aspx": {
			if (b.session(p) == null) {
				return Backend.result("0", "登录已失效,请重新登录");
			}
			for (JSONObject cpu : Backend.each(b.seed.getJSONArray("cpus"))) {
				if (cpu.getString("productsn").equals(p.get("ProductSN"))) {
					return Backend.result("1", "正品盒装处理器:" + cpu.getString("model"));
				}
			}
			return Backend.result("0", "查无此序列号,不是正品盒装处理器");
		}
		case "SellThrough/GetFaListByTypeAndBrands.aspx": {
			if (b.session(p) == null) {
				return Backend.result("0", "登录已失效,请重新登录");
			}
			String brand = p.getOrDefault("ProductBrands", "").replace("请选择", "");
			String type = p.getOrDefault("ProductType", "").replace("请选择", "");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject dealer : Backend.each(b.seed.getJSONArray("dealers"))) {
				if ((brand.isEmpty() || dealer.getString("famainbrand").equals(brand))
						&& (type.isEmpty() || dealer.getString("famainproduct").contains(type))) {
					found.add(dealer);
				}
			}
			int page = Math.max(Integer.parseInt(p.get("CurrentPage")), 1), lines = Integer.parseInt(p.get("LineQTY"));
			JSONArray dealers = new JSONArray();
			for (int i = (page - 1) * lines; i < Math.min(page * lines, found.size()); i++) {
				dealers.put(found.get(i));
			}
			return new JSONObject().put("getmaidianlist", dealers);
		}
		case "SystemManage/CheckCity.aspx": {
			JSONObject[] found = b.county(p.get("CountyName"));
			return new JSONObject().put("active", found == null ? "0" : "1").put("countyid", found == null ? "" : found[1].getString("countyid"));
		}
		default:
			return null;
		}
	}

	/** A model sold through, by its id; null for any other. */
	private static JSONObject product(Backend b, String id) throws Exception {
		for (JSONObject product : Backend.each(b.seed.getJSONArray("products"))) {
			if (product.getString("productid").equals(id) && product.getString("showinsellthrough").equals("1")) {
				return product;
			}
		}
		return null;
	}

	/** Why a claim is refused (no session, no model, a serial unknown, of another model or claimed already); null if it is not. */
	private static JSONObject refusal(Backend b, Map<String, String> p, JSONObject product) throws Exception {
		String sn = p.getOrDefault("ProductSN", "");
		List<JSONObject> serials = serials(b, sn);
		if (b.session(p) == null) {
			return Backend.result("0", "登录已失效,请重新登录");
		}
		if (product == null) {
			return Backend.result("0", "请选择产品型号");
		}
		if (sn.isEmpty() || serials.size() != sn.split(",").length) {
			return Backend.result("0", "序列号不存在");
		}
		for (JSONObject serial : serials) {
			if (!serial.getString("productid").equals(product.getString("productid"))) {
				return Backend.result("0", "序列号与所选型号不符");
			}
			if (!serial.getString("claimedby").isEmpty()) {
				return Backend.result("3", "该序列号已经提交过").put("productsn", serial.getString("productsn"));
			}
		}
		return null;
	}

	private static List<JSONObject> serials(Backend b, String sn) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String one : sn.split(",")) {
			for (JSONObject serial : Backend.each(b.seed.getJSONArray("serials"))) {
				if (serial.getString("productsn").equals(one)) {
					found.add(serial);
				}
			}
		}
		return found;
	}

	private static String config(Backend b, String sn) throws Exception {
		return serials(b, sn).get(0).getString("productconfig");
	}

	private static String brandName(Backend b, String id) throws Exception {
		for (JSONObject brand : Backend.each(b.seed.getJSONArray("brands"))) {
			if (brand.getString("productbrandsid").equals(id)) {
				return brand.getString("productbrandsname");
			}
		}
		return "";
	}
}
