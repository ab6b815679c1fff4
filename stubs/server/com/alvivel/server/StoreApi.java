/*
 * Backend stand-in (test source root): store and goods methods — store detail, one goods item
 * (goodsInfo), favourites, reviews of a goods item.
 */
package com.alvivel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class StoreApi implements StubServer.Api {

	private final StubServer s;

	StoreApi(StubServer s) {
		this.s = s;
	}

	@Override
	public JsonObject call(String method, StubServer.Req r) {
		switch (method) {
		case "service":
			return service(r);
		case "goodsInfo":
			return goodsInfo(r);
		case "isCollect":
			JsonObject ref = new JsonObject();
			JsonObject c = collectOf(r.str("u_id"), r.str("st_id"));
			ref.add("uc_id", c == null ? null : c.get("uc_id").deepCopy());
			JsonObject data = new JsonObject();
			data.add("st_isCollect", ref);
			return StubServer.ok(data);
		case "addCollect":
			return addCollect(r);
		case "deleteCollect":
			JsonObject gone = StubServer.find(s.collects, "uc_id", r.str("uc_id"));
			if (gone == null) {
				return StubServer.ok("取消收藏失败");
			}
			s.collects.remove(gone);
			return StubServer.ok("取消收藏成功");
		case "collect":
			return collect(r);
		case "appraiseInfo":
			return appraiseInfo(r);
		default:
			return null;
		}
	}

	private JsonObject collectOf(String uId, String stId) {
		for (JsonObject c : StubServer.all(s.collects, "u_id", uId)) {
			if (StubServer.get(c, "st_id").equals(stId)) {
				return c;
			}
		}
		return null;
	}

	/** The goods of a store as the store detail lists them. */
	private JsonArray goodsOf(String stId, String exceptGsId) {
		JsonArray arr = new JsonArray();
		for (JsonObject g : StubServer.all(s.goods, "gs_st_id", stId)) {
			if (!StubServer.get(g, "gs_id").equals(exceptGsId)) {
				arr.add(StubServer.pick(g, "gs_id", "gs_name", "gs_pic", "gs_pri", "gs_price", "gs_st_id", "gs_num", "gs_count"));
			}
		}
		return arr;
	}

	private JsonObject service(StubServer.Req r) {
		JsonObject st = StubServer.find(s.stores, "st_id", r.str("st_id"));
		if (st == null) {
			return StubServer.ok(null);
		}
		JsonObject data = StubServer.pick(st, "st_id", "st_name", "st_tell", "st_address", "st_level", "st_latitude", "st_longitude", "st_pic");
		JsonObject c = collectOf(r.str("u_id"), r.str("st_id"));
		data.add("st_isCollect", c == null ? null : c.get("uc_id").deepCopy());
		data.add("st_goods", goodsOf(r.str("st_id"), null));
		return StubServer.ok(data);
	}

	/**
	 * New method for the missing ServiceDetailActivity: {gs_id, longitude?, latitude?} → the goods
	 * item (gs_id, gs_name, gs_pic, gs_pri, gs_price, gs_num, gs_count, gs_level, gs_st_id), its
	 * store (st_id, st_name, st_tell, st_address, st_latitude, st_longitude, st_distance in metres,
	 * "0" without a position) and st_goods = the store's other goods, shaped as in service.
	 */
	private JsonObject goodsInfo(StubServer.Req r) {
		JsonObject g = StubServer.find(s.goods, "gs_id", r.str("gs_id"));
		if (g == null) {
			return StubServer.ok(null);
		}
		JsonObject st = StubServer.find(s.stores, "st_id", StubServer.get(g, "gs_st_id"));
		JsonObject data = StubServer.pick(g, "gs_id", "gs_name", "gs_pic", "gs_pri", "gs_price", "gs_num", "gs_count", "gs_level", "gs_st_id");
		JsonObject store = StubServer.pick(st, "st_id", "st_name", "st_tell", "st_address", "st_latitude", "st_longitude");
		for (String k : store.keySet()) {
			data.add(k, store.get(k));
		}
		boolean located = r.str("longitude") != null && r.str("latitude") != null;
		data.addProperty("st_distance", located ? String.valueOf(Math.round(HomeApi.distance(st,
				StubServer.num(r.str("longitude")), StubServer.num(r.str("latitude"))))) : "0");
		data.add("st_goods", goodsOf(StubServer.get(st, "st_id"), StubServer.get(g, "gs_id")));
		return StubServer.ok(data);
	}

	private JsonObject addCollect(StubServer.Req r) {
		if (StubServer.find(s.users, "u_id", r.str("u_id")) == null || StubServer.find(s.stores, "st_id", r.str("st_id")) == null) {
			return StubServer.ok(null);
		}
		JsonObject c = collectOf(r.str("u_id"), r.str("st_id"));
		if (c == null) {
			c = new JsonObject();
			c.addProperty("uc_id", StubServer.nextId(s.collects, "uc_id"));
			c.addProperty("u_id", r.str("u_id"));
			c.addProperty("st_id", r.str("st_id"));
			s.collects.add(c);
		}
		JsonObject data = new JsonObject();
		data.add("st_isCollect", c.get("uc_id").deepCopy());
		return StubServer.ok(data);
	}

	private JsonObject collect(StubServer.Req r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject c : StubServer.all(s.collects, "u_id", r.str("u_id"))) {
			JsonObject st = StubServer.find(s.stores, "st_id", StubServer.get(c, "st_id"));
			JsonObject item = new JsonObject();
			item.add("uc_id", c.get("uc_id").deepCopy());
			item.add("uc_st_id", c.get("st_id").deepCopy());
			JsonObject store = StubServer.pick(st, "st_count", "st_name", "st_level", "st_num", "st_state", "st_tid");
			store.add("st_pic", st.getAsJsonArray("st_pic").get(0).deepCopy());
			item.add("store", store);
			found.add(item);
		}
		return StubServer.ok(StubServer.page(found, "1", Integer.MAX_VALUE));
	}

	private JsonObject appraiseInfo(StubServer.Req r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject ap : StubServer.all(s.reviews, "gs_id", r.str("gs_id"))) {
			JsonObject u = StubServer.find(s.users, "u_id", StubServer.get(ap, "u_id"));
			JsonObject item = StubServer.pick(ap, "ap_text", "ap_time", "ap_level", "ap_pic");
			item.add("u_pic", u.get("u_pic").deepCopy());
			item.addProperty("u_name", CommunityApi.nameOf(u));
			found.add(item);
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return StubServer.get(b, "ap_time").compareTo(StubServer.get(a, "ap_time"));
			}
		});
		return StubServer.ok(StubServer.page(found, r.str("p"), 10));
	}
}
