/*
 * Backend stand-in (test source root): account methods — payment settings, SMS codes,
 * register, log in, passwords, profile, points and feedback.
 */
package com.alvivel.server;

import com.google.gson.JsonObject;

class AccountApi implements StubServer.Api {

	private final StubServer s;

	AccountApi(StubServer s) {
		this.s = s;
	}

	@Override
	public JsonObject call(String method, StubServer.Req r) {
		switch (method) {
		case "aliPayApi":
			return StubServer.ok(s.seed.get("aliPay").deepCopy());
		case "getRegisterCode":
			return getRegisterCode(r);
		case "register":
			return register(r);
		case "login":
			return login(r);
		case "getCodeLogin":
			return getCodeLogin(r);
		case "codeLogin":
			return codeLogin(r);
		case "getForgetPwdCode":
		case "getUpdatePwdCode":
			return getPwdCode(r);
		case "resetPwd":
			return setPwd(r, "成功重置密码");
		case "updatePwd":
			return setPwd(r, "成功修改密码");
		case "forget":
			return forget(r);
		case "updateName":
			return updateName(r);
		case "updateSex":
			return updateSex(r);
		case "updatePic":
			return updatePic(r);
		case "userSurplus":
			return userSurplus(r);
		case "addIntegral":
			return addIntegral(r);
		case "feedback":
			return feedback(r);
		default:
			return null;
		}
	}

	private JsonObject user(String phone) {
		return StubServer.find(s.users, "u_phone", phone);
	}

	/** The user as login and codeLogin answer it (no password). */
	private JsonObject profile(JsonObject u) {
		return StubServer.pick(u, "u_id", "u_phone", "u_name", "u_sex", "u_pic", "u_is", "u_surplus", "u_code", "u_discount");
	}

	private JsonObject newUser(String phone, String password, String address) {
		JsonObject u = new JsonObject();
		u.addProperty("u_id", StubServer.nextId(s.users, "u_id"));
		u.addProperty("u_phone", phone);
		u.addProperty("u_password", password);
		u.add("u_name", null);
		u.addProperty("u_sex", "");
		u.addProperty("u_pic", s.base() + "/img/avatar.png");
		u.addProperty("u_is", "0");
		u.addProperty("u_surplus", "0");
		String code;
		do {
			code = String.valueOf(1000 + s.random.nextInt(9000));
		} while (StubServer.find(s.users, "u_code", code) != null);
		u.addProperty("u_code", code);
		u.addProperty("u_discount", "10");
		u.addProperty("u_address", address);
		s.users.add(u);
		return u;
	}

	private JsonObject getRegisterCode(StubServer.Req r) {
		String phone = r.s("u_phone");
		if (phone.length() == 0) {
			return StubServer.ok("请输入手机号");
		}
		if (user(phone) != null) {
			return StubServer.ok("该手机号已注册");
		}
		s.sendCode(phone);
		return StubServer.ok("成功发送短信");
	}

	private JsonObject register(StubServer.Req r) {
		String phone = r.s("u_phone");
		String invitation = r.s("u_invitation_code");
		JsonObject inviter = StubServer.find(s.users, "u_code", invitation);
		if (user(phone) != null) {
			return StubServer.ok("该手机号已注册");
		}
		if (invitation.length() > 0 && inviter == null) {
			return StubServer.ok("邀请码不存在");
		}
		if (!s.useCode(phone, r.str("u_code"))) {
			return StubServer.ok("验证码错误");
		}
		newUser(phone, r.s("u_password"), r.s("u_address"));
		if (inviter != null) {
			givePoints(inviter, 100, "邀请注册");
		}
		JsonObject answer = StubServer.ok("注册成功");
		answer.add("ad_pic", s.seed.getAsJsonObject("ads").get("register").deepCopy());
		return answer;
	}

	private JsonObject login(StubServer.Req r) {
		JsonObject u = user(r.str("u_phone"));
		if (u == null || r.s("u_password").length() == 0 || !StubServer.get(u, "u_password").equals(r.str("u_password"))) {
			return StubServer.ok(null);
		}
		return StubServer.ok(profile(u));
	}

	private JsonObject getCodeLogin(StubServer.Req r) {
		String phone = r.s("u_phone");
		JsonObject data = new JsonObject();
		// "1" asks codeLogin to show the welcome ad: the phone is not registered yet.
		data.addProperty("advertisement", user(phone) == null ? "1" : "0");
		if (phone.length() == 0) {
			data.addProperty("message", "请输入手机号");
		} else {
			s.sendCode(phone);
			data.addProperty("message", "成功发送短信");
		}
		return StubServer.ok(data);
	}

	private JsonObject codeLogin(StubServer.Req r) {
		String phone = r.s("u_phone");
		if (!s.useCode(phone, r.str("u_code"))) {
			return StubServer.ok(null);
		}
		JsonObject u = user(phone);
		if (u == null) {
			u = newUser(phone, "", "");
		}
		JsonObject data = new JsonObject();
		data.add("date", profile(u));
		data.add("ad_pic", "1".equals(r.str("advertisement")) ? s.seed.getAsJsonObject("ads").get("codeLogin").deepCopy() : null);
		return StubServer.ok(data);
	}

	private JsonObject getPwdCode(StubServer.Req r) {
		String phone = r.s("u_phone");
		if (user(phone) == null) {
			return StubServer.ok("该手机号未注册");
		}
		s.sendCode(phone);
		return StubServer.ok("成功发送短信");
	}

	private JsonObject setPwd(StubServer.Req r, String done) {
		String phone = r.s("u_phone");
		JsonObject u = user(phone);
		if (u == null) {
			return StubServer.ok("该手机号未注册");
		}
		if (r.s("u_password").length() == 0) {
			return StubServer.ok("请输入新密码");
		}
		if (!s.useCode(phone, r.str("u_code"))) {
			return StubServer.ok("验证码错误");
		}
		u.addProperty("u_password", r.str("u_password"));
		return StubServer.ok(done);
	}

	private JsonObject forget(StubServer.Req r) {
		JsonObject u = user(r.str("name"));
		if (u == null || r.s("password").length() == 0) {
			return StubServer.ok(0);
		}
		u.addProperty("u_password", r.str("password"));
		return StubServer.ok(1);
	}

	private JsonObject updateName(StubServer.Req r) {
		JsonObject u = StubServer.find(s.users, "u_id", r.str("u_id"));
		if (u == null || r.s("u_name").trim().length() == 0) {
			return StubServer.ok("");
		}
		u.addProperty("u_name", r.str("u_name"));
		return StubServer.ok("修改成功");
	}

	private JsonObject updateSex(StubServer.Req r) {
		JsonObject u = StubServer.find(s.users, "u_id", r.str("u_id"));
		if (u == null || !("男".equals(r.str("u_sex")) || "女".equals(r.str("u_sex")))) {
			return StubServer.ok("修改失败");
		}
		u.addProperty("u_sex", r.str("u_sex"));
		return StubServer.ok("修改成功");
	}

	private JsonObject updatePic(StubServer.Req r) {
		JsonObject u = StubServer.find(s.users, "u_id", r.str("u_id"));
		if (u == null) {
			return StubServer.ok(null);
		}
		if (r.files.containsKey("u_pic")) {
			u.addProperty("u_pic", s.save(r.files.get("u_pic")));
		}
		return StubServer.ok(StubServer.get(u, "u_pic"));
	}

	private JsonObject userSurplus(StubServer.Req r) {
		JsonObject u = user(r.str("u_phone"));
		JsonObject data = new JsonObject();
		data.addProperty("u_surplus", u == null ? "0" : StubServer.get(u, "u_surplus"));
		return StubServer.ok(data);
	}

	private JsonObject addIntegral(StubServer.Req r) {
		JsonObject u = user(r.str("u_phone"));
		long gold = (long) StubServer.num(r.str("gold"));
		if (u == null || gold <= 0) {
			return StubServer.ok("添加积分记录失败");
		}
		givePoints(u, gold, r.s("doing"));
		return StubServer.ok("添加积分记录成功");
	}

	private void givePoints(JsonObject u, long gold, String doing) {
		StubServer.add(u, "u_surplus", gold);
		JsonObject log = new JsonObject();
		log.addProperty("u_phone", StubServer.get(u, "u_phone"));
		log.addProperty("gold", String.valueOf(gold));
		log.addProperty("doing", doing);
		log.addProperty("time", StubServer.now("yyyy-MM-dd HH:mm"));
		s.points.add(log);
	}

	/** New method for the missing YiJianActivity: {u_id, fb_content} → "反馈成功". */
	private JsonObject feedback(StubServer.Req r) {
		if (r.s("fb_content").trim().length() == 0) {
			return StubServer.ok("请输入反馈内容");
		}
		JsonObject fb = new JsonObject();
		fb.addProperty("fb_id", String.valueOf(s.feedback.size() + 1));
		fb.addProperty("u_id", r.s("u_id"));
		fb.addProperty("fb_content", r.str("fb_content"));
		fb.addProperty("fb_time", StubServer.now("yyyy-MM-dd HH:mm"));
		s.feedback.add(fb);
		return StubServer.ok("反馈成功");
	}
}
