/*
 * Backend stand-in (test source root): ordering methods — first-order reduction, coupons,
 * placing, paying, listing, cancelling, consuming, reviewing (addAppraise) and deleting orders;
 * the user's coupons, unused (myCoupon) and used (myUsedCoupon).
 * Order states: 1 unpaid, 2 paid (awaiting consumption), 3 consumed (awaiting review),
 * 4 reviewed, 5 cancelled.
 */
package com.alvivel.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class OrderApi implements StubServer.Api {

	private final StubServer s;

	OrderApi(StubServer s) {
		this.s = s;
	}

	@Override
	public JsonObject call(String method, StubServer.Req r) {
		switch (method) {
		case "firstSingleReduction":
			return firstSingleReduction(r);
		case "useTheCoupon":
			return useTheCoupon(r);
		case "addOrder":
			return addOrder(r);
		case "orderCount":
			JsonObject counts = new JsonObject();
			counts.addProperty("paymentCount", count(r.str("u_id"), "1"));
			counts.addProperty("consumptionCount", count(r.str("u_id"), "2"));
			counts.addProperty("appraiseCount", count(r.str("u_id"), "3"));
			return StubServer.ok(counts);
		case "OrderState":
			return orderState(r);
		case "updateOrder":
			return updateOrder(r);
		case "deleteOrder":
			JsonObject o = StubServer.find(s.orders, "o_id", r.str("o_id"));
			if (o == null || !("4".equals(StubServer.get(o, "o_state")) || "5".equals(StubServer.get(o, "o_state")))) {
				return StubServer.ok("");
			}
			s.orders.remove(o);
			return StubServer.ok("执行成功");
		case "affirmConsumption":
			JsonObject paid = order(r.str("o_code"), "2");
			if (paid == null) {
				return StubServer.ok("");
			}
			consume(paid);
			return StubServer.ok("执行成功");
		case "updateOrderState":
			JsonObject unpaid = order(r.str("code"), "1");
			if (unpaid == null) {
				return StubServer.ok("");
			}
			unpaid.addProperty("o_state", "2");
			return StubServer.ok("1");
		case "myCoupon":
		case "myUsedCoupon": // new method for the missing YiShiYongJuan: the used coupons (uc_state 1)
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject c : StubServer.all(s.coupons, "u_id", r.str("u_id"))) {
				if ((method.equals("myCoupon") ? "0" : "1").equals(StubServer.get(c, "uc_state"))) {
					mine.add(c.deepCopy());
				}
			}
			return StubServer.ok(StubServer.page(mine, "1", Integer.MAX_VALUE));
		case "addAppraise":
			return addAppraise(r);
		default:
			return null;
		}
	}

	/** The order with this code, if it is in the given state. */
	private JsonObject order(String code, String state) {
		JsonObject o = StubServer.find(s.orders, "o_code", code);
		return o != null && state.equals(StubServer.get(o, "o_state")) ? o : null;
	}

	private String count(String uId, String state) {
		int n = 0;
		for (JsonObject o : StubServer.all(s.orders, "u_id", uId)) {
			if (state.equals(StubServer.get(o, "o_state"))) {
				n++;
			}
		}
		return String.valueOf(n);
	}

	private JsonObject firstSingleReduction(StubServer.Req r) {
		double price = StubServer.num(r.str("gs_price"));
		JsonObject best = null;
		for (JsonObject t : s.tiers) {
			if (StubServer.num(StubServer.get(t, "fsr_lowest")) <= price
					&& (best == null || StubServer.num(StubServer.get(t, "fsr_price")) > StubServer.num(StubServer.get(best, "fsr_price")))) {
				best = t;
			}
		}
		JsonObject data = new JsonObject();
		data.add("fsr_price", best == null ? null : best.get("fsr_price").deepCopy());
		return StubServer.ok(data);
	}

	private JsonObject useTheCoupon(StubServer.Req r) {
		double price = StubServer.num(r.str("gs_price"));
		JsonObject best = null;
		for (JsonObject c : StubServer.all(s.coupons, "u_id", r.str("u_id"))) {
			if ("0".equals(StubServer.get(c, "uc_state")) && StubServer.num(StubServer.get(c, "uc_lowest")) <= price
					&& (best == null || StubServer.num(StubServer.get(c, "uc_price")) > StubServer.num(StubServer.get(best, "uc_price")))) {
				best = c;
			}
		}
		return StubServer.ok(best == null ? null : StubServer.pick(best, "uc_id", "uc_price"));
	}

	private JsonObject addOrder(StubServer.Req r) {
		JsonObject u = StubServer.find(s.users, "u_id", r.str("u_id"));
		if (u == null) {
			return StubServer.ok(null);
		}
		JsonObject o = new JsonObject();
		o.addProperty("o_id", StubServer.nextId(s.orders, "o_id"));
		o.addProperty("o_code", StubServer.now("yyyyMMddHHmmss") + String.format("%03d", s.orders.size() % 1000));
		o.addProperty("u_id", r.str("u_id"));
		o.addProperty("o_state", "1");
		o.addProperty("o_gs_id", r.s("gs_id"));
		o.addProperty("o_gs_name", r.s("gs_name"));
		o.addProperty("o_gs_pic", r.s("gs_pic"));
		o.addProperty("o_st_id", r.s("st_id"));
		o.addProperty("o_st_name", r.s("st_name"));
		o.addProperty("o_pri", r.s("gs_pri"));
		o.addProperty("o_price", r.str("o_price") != null ? r.str("o_price") : r.s("gs_pri"));
		o.addProperty("o_discount", r.str("o_discount") != null ? r.str("o_discount") : "0");
		o.addProperty("uc_id", r.s("uc_id"));
		o.addProperty("o_ydt", r.s("o_ydt"));
		o.addProperty("o_time", StubServer.now("yyyy-MM-dd HH:mm"));
		s.orders.add(o);
		JsonObject c = StubServer.find(s.coupons, "uc_id", r.str("uc_id"));
		if (c != null) {
			c.addProperty("uc_state", "1");
		}
		u.addProperty("u_is", "1");
		return StubServer.ok(StubServer.get(o, "o_code"));
	}

	private JsonObject orderState(StubServer.Req r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : StubServer.all(s.orders, "u_id", r.str("u_id"))) {
			if (StubServer.get(o, "o_state").equals(r.str("o_state"))) {
				found.add(0, o.deepCopy());
			}
		}
		return StubServer.ok(StubServer.page(found, r.str("p"), 10));
	}

	private JsonObject updateOrder(StubServer.Req r) {
		String state = r.s("o_state");
		JsonObject o = order(r.str("o_code"), "5".equals(state) ? "1" : "3".equals(state) ? "2" : "");
		if (o == null) {
			return StubServer.ok("");
		}
		JsonObject data = new JsonObject();
		data.addProperty("data", "执行成功");
		if ("5".equals(state)) {
			o.addProperty("o_state", "5");
		} else {
			data.addProperty("roll", StubServer.get(consume(o), "uc_price"));
		}
		return StubServer.ok(data);
	}

	/** Marks a paid order consumed, counts the sale and gives its user a coupon (answered). */
	private JsonObject consume(JsonObject o) {
		o.addProperty("o_state", "3");
		JsonObject g = StubServer.find(s.goods, "gs_id", StubServer.get(o, "o_gs_id"));
		JsonObject st = StubServer.find(s.stores, "st_id", StubServer.get(o, "o_st_id"));
		if (g != null) {
			StubServer.add(g, "gs_num", 1);
		}
		if (st != null) {
			StubServer.add(st, "st_num", 1);
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy.M.d");
		JsonObject c = new JsonObject();
		c.addProperty("uc_id", StubServer.nextId(s.coupons, "uc_id"));
		c.addProperty("u_id", StubServer.get(o, "u_id"));
		c.addProperty("uc_state", "0");
		c.addProperty("uc_name", "消费返券");
		c.addProperty("uc_price", s.seed.get("roll").getAsString());
		c.addProperty("uc_lowest", "0");
		c.addProperty("uc_begin", day.format(new Date()));
		c.addProperty("uc_end", day.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
		c.addProperty("uc_remark", "");
		c.addProperty("uc_explain", "全场通用");
		c.addProperty("uc_coupon_code", "HD" + String.format("%06d", s.random.nextInt(1000000)));
		c.addProperty("uc_use_platform", "互动美店");
		c.addProperty("uc_type", "0");
		s.coupons.add(c);
		return c;
	}

	/**
	 * New method for the missing FaBiaoPingJia: {u_id, o_code, ap_text, ap_level} plus optional
	 * multipart files pic0, pic1, ... → "评价成功" (the order, which must be this user's and in
	 * state 3, moves to 4 and the review is listed by appraiseInfo) or "评价失败".
	 */
	private JsonObject addAppraise(StubServer.Req r) {
		JsonObject o = order(r.str("o_code"), "3");
		if (o == null || !StubServer.get(o, "u_id").equals(r.str("u_id"))) {
			return StubServer.ok("评价失败");
		}
		JsonObject ap = new JsonObject();
		ap.addProperty("ap_id", StubServer.nextId(s.reviews, "ap_id"));
		ap.addProperty("u_id", r.str("u_id"));
		ap.addProperty("gs_id", StubServer.get(o, "o_gs_id"));
		ap.addProperty("st_id", StubServer.get(o, "o_st_id"));
		ap.addProperty("o_code", StubServer.get(o, "o_code"));
		ap.addProperty("ap_text", r.s("ap_text"));
		ap.addProperty("ap_level", r.str("ap_level") != null ? r.str("ap_level") : "5");
		ap.addProperty("ap_time", StubServer.now("yyyy-MM-dd"));
		ap.add("ap_pic", StubServer.strings(s.saveAll(r, "pic")));
		s.reviews.add(ap);
		o.addProperty("o_state", "4");
		JsonObject g = StubServer.find(s.goods, "gs_id", StubServer.get(o, "o_gs_id"));
		JsonObject st = StubServer.find(s.stores, "st_id", StubServer.get(o, "o_st_id"));
		if (g != null) {
			StubServer.add(g, "gs_count", 1);
		}
		if (st != null) {
			StubServer.add(st, "st_count", 1);
		}
		return StubServer.ok("评价成功");
	}
}
