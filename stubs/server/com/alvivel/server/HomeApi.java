/*
 * Backend stand-in (test source root): home and store-list methods — upgrade, ads, banners,
 * the recommended store, nearby stores, goods by category, activities, first-order tiers.
 */
package com.alvivel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class HomeApi implements StubServer.Api {

	private final StubServer s;

	HomeApi(StubServer s) {
		this.s = s;
	}

	@Override
	public JsonObject call(String method, StubServer.Req r) {
		switch (method) {
		case "upgrade":
			return upgrade(r);
		case "advertisement":
		case "advertisementDetail":
			JsonObject ad = new JsonObject();
			ad.add("ad_pic", s.seed.getAsJsonObject("ads").get(method).deepCopy());
			return StubServer.ok(ad);
		case "bannerInfo":
			JsonArray banners = new JsonArray();
			for (JsonObject b : s.banners) {
				banners.add(b.deepCopy());
			}
			return StubServer.ok(banners);
		case "recommendStore":
			return recommendStore(r);
		case "storeInfo":
			return storeInfo(r);
		case "goodsTypeInfo":
			return goodsTypeInfo(r);
		case "activity":
			return activity(r);
		case "selectFirstSingleReduction":
			JsonArray tiers = new JsonArray();
			for (JsonObject t : s.tiers) {
				tiers.add(t.deepCopy());
			}
			JsonObject data = new JsonObject();
			data.add("select_price", tiers);
			return StubServer.ok(data);
		default:
			return null;
		}
	}

	private JsonObject upgrade(StubServer.Req r) {
		JsonObject latest = s.seed.getAsJsonObject("upgrade");
		if (!StubServer.get(latest, "ap_id").equals(r.str("ap_id")) || !older(r.s("version"), StubServer.get(latest, "version"))) {
			return StubServer.ok("当前版本为最新版本");
		}
		return StubServer.ok(StubServer.pick(latest, "message", "url"));
	}

	/** True when version a is below version b ("1.0" < "1.2" < "1.10"). */
	private static boolean older(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			double u = i < x.length ? StubServer.num(x[i]) : 0;
			double v = i < y.length ? StubServer.num(y[i]) : 0;
			if (u != v) {
				return u < v;
			}
		}
		return false;
	}

	private JsonObject recommendStore(StubServer.Req r) {
		String d = StubServer.district(r.str("address"));
		for (JsonObject rs : s.recommends) {
			if (StubServer.district(StubServer.get(rs, "rs_district")).equals(d)) {
				return StubServer.ok(StubServer.pick(rs, "rs_pic", "rs_store"));
			}
		}
		return StubServer.ok(null);
	}

	/** Stores in the district (any when address is missing) and of the type, nearest first. */
	private JsonObject storeInfo(StubServer.Req r) {
		String d = StubServer.district(r.str("address"));
		String type = r.str("type");
		final boolean located = r.str("longitude") != null && r.str("latitude") != null;
		double lng = StubServer.num(r.str("longitude"));
		double lat = StubServer.num(r.str("latitude"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject st : s.stores) {
			if ((d.length() == 0 || d.equals(StubServer.district(StubServer.get(st, "st_district"))))
					&& (type == null || type.equals(StubServer.get(st, "st_tid")))) {
				JsonObject item = StubServer.pick(st, "st_id", "st_name", "st_level", "st_latitude", "st_longitude", "st_tid", "st_num", "st_count");
				item.add("st_pic", st.getAsJsonArray("st_pic").get(0).deepCopy());
				item.addProperty("st_distance", located ? String.valueOf(Math.round(distance(st, lng, lat))) : "0");
				found.add(item);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(StubServer.num(StubServer.get(a, "st_distance")), StubServer.num(StubServer.get(b, "st_distance")));
			}
		});
		JsonArray data = new JsonArray();
		for (JsonObject item : found) {
			data.add(item);
		}
		return StubServer.ok(data);
	}

	/** Metres from (lng, lat) to the store. */
	static double distance(JsonObject st, double lng, double lat) {
		double la1 = Math.toRadians(lat);
		double la2 = Math.toRadians(StubServer.num(StubServer.get(st, "st_latitude")));
		double dLa = la2 - la1;
		double dLo = Math.toRadians(StubServer.num(StubServer.get(st, "st_longitude")) - lng);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private JsonObject goodsTypeInfo(StubServer.Req r) {
		String d = StubServer.district(r.str("address"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject g : StubServer.all(s.goods, "gs_type", r.str("type"))) {
			JsonObject st = StubServer.find(s.stores, "st_id", StubServer.get(g, "gs_st_id"));
			if (d.length() == 0 || d.equals(StubServer.district(StubServer.get(st, "st_district")))) {
				found.add(StubServer.pick(g, "gs_id", "gs_pic", "gs_name", "gs_pri", "gs_price", "gs_num"));
			}
		}
		return StubServer.ok(StubServer.page(found, r.str("p"), 10));
	}

	private JsonObject activity(StubServer.Req r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject ac : s.activities) {
			JsonObject item = StubServer.pick(ac, "ac_gs_id", "ac_title", "ac_pic");
			item.add("gs_price", StubServer.find(s.goods, "gs_id", StubServer.get(ac, "ac_gs_id")).get("gs_price").deepCopy());
			found.add(item);
		}
		return StubServer.ok(StubServer.page(found, r.str("p"), 10));
	}
}
