/* Server stand-in, community area (see StubServer): the feed, likes, reports, posts and personal pages. */
package com.alvivel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CommunityApi implements StubServer.Api {

	/** Posts a page of the feed and of a personal page. */
	static final int PAGE = 10;

	private final StubServer s;

	CommunityApi(StubServer s) {
		this.s = s;
	}

	@Override
	public JsonObject call(String method, StubServer.Req r) {
		switch (method) {
		case "information":
			return information(r);
		case "like":
			return like(r);
		case "cancelLike":
			return cancelLike(r);
		case "complaints":
			return complaints(r);
		case "addImage_textInformation":
			return addPost(r, "1", s.saveAll(r, "pic"));
		case "addVideoInformation":
			List<String> video = new ArrayList<String>();
			if (r.files.containsKey("file")) {
				video.add(s.save(r.files.get("file")));
			}
			return addPost(r, "2", video);
		case "userInformation":
			return userInformation(r);
		default:
			return null;
		}
	}

	/** Newest first: page p of all items, each with the viewer u_id's like. */
	private JsonObject information(StubServer.Req r) {
		return StubServer.ok(rows(s.posts, r));
	}

	/** {u_id (viewer), in_user_or_admin (owner), p} → the owner's header and page p of their posts. */
	private JsonObject userInformation(StubServer.Req r) {
		JsonObject u = StubServer.find(s.users, "u_id", r.str("in_user_or_admin"));
		if (u == null) {
			return StubServer.ok(null);
		}
		JsonObject owner = StubServer.pick(u, "u_sex", "u_pic");
		owner.addProperty("u_name", nameOf(u));
		JsonObject data = new JsonObject();
		data.add("in_user_or_admin", owner);
		data.add("date", rows(StubServer.all(s.posts, "u_id", r.str("in_user_or_admin")), r));
		return StubServer.ok(data);
	}

	private JsonArray rows(List<JsonObject> posts, StubServer.Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject post : posts) {
			list.add(row(post, r.s("u_id")));
		}
		Collections.reverse(list);
		return StubServer.page(list, r.s("p"), PAGE);
	}

	/** An item as the feed reads it: an article carries its URL in in_user_or_admin, a post its author. */
	private JsonObject row(JsonObject post, String viewer) {
		JsonObject row = StubServer.pick(post, "in_id", "in_type", "in_time", "in_count", "in_key", "in_title", "in_pic");
		if ("0".equals(StubServer.get(post, "in_type"))) {
			row.addProperty("in_user_or_admin", StubServer.get(post, "in_url"));
			row.addProperty("in_url", StubServer.get(post, "in_url"));
		} else {
			JsonObject u = StubServer.find(s.users, "u_id", StubServer.get(post, "u_id"));
			JsonObject author = StubServer.pick(u, "u_id", "u_sex", "u_pic");
			author.addProperty("u_name", nameOf(u));
			row.add("in_user_or_admin", author);
			row.addProperty("in_user_isLike", liked(viewer, StubServer.get(post, "in_id")) != null ? "1" : "0");
		}
		return row;
	}

	private JsonObject liked(String u_id, String in_id) {
		for (JsonObject like : StubServer.all(s.likes, "u_id", u_id)) {
			if (in_id.equals(StubServer.get(like, "in_id"))) {
				return like;
			}
		}
		return null;
	}

	private JsonObject like(StubServer.Req r) {
		JsonObject post = StubServer.find(s.posts, "in_id", r.str("in_id"));
		if (post == null || StubServer.find(s.users, "u_id", r.str("u_id")) == null) {
			return StubServer.ok("执行失败");
		}
		if (liked(r.str("u_id"), r.str("in_id")) != null) {
			return StubServer.ok("已经点过赞了");
		}
		JsonObject like = new JsonObject();
		like.addProperty("u_id", r.str("u_id"));
		like.addProperty("in_id", r.str("in_id"));
		s.likes.add(like);
		StubServer.add(post, "in_count", 1);
		return StubServer.ok("执行成功");
	}

	private JsonObject cancelLike(StubServer.Req r) {
		JsonObject post = StubServer.find(s.posts, "in_id", r.str("in_id"));
		JsonObject like = post == null ? null : liked(r.s("u_id"), r.str("in_id"));
		if (like == null) {
			return StubServer.ok("执行失败");
		}
		s.likes.remove(like);
		StubServer.add(post, "in_count", -1);
		return StubServer.ok("执行成功");
	}

	private JsonObject complaints(StubServer.Req r) {
		if (StubServer.find(s.posts, "in_id", r.str("in_id")) == null) {
			return StubServer.ok("该帖子不存在");
		}
		JsonObject c = new JsonObject();
		c.addProperty("in_id", r.str("in_id"));
		c.addProperty("time", StubServer.now("yyyy-MM-dd HH:mm"));
		s.complaints.add(c);
		return StubServer.ok("已投诉，正在处理中...");
	}

	/** A new post of type in_type by u_id, with the uploaded files as in_pic; needs at least one file. */
	private JsonObject addPost(StubServer.Req r, String in_type, List<String> pics) {
		if (StubServer.find(s.users, "u_id", r.str("u_id")) == null || pics.isEmpty()) {
			return StubServer.ok("发布失败");
		}
		JsonObject post = new JsonObject();
		post.addProperty("in_id", StubServer.nextId(s.posts, "in_id"));
		post.addProperty("in_type", in_type);
		post.addProperty("u_id", r.str("u_id"));
		post.addProperty("in_title", r.s("in_title"));
		post.addProperty("in_key", r.s("in_key"));
		post.addProperty("in_time", StubServer.now("yyyy-MM-dd HH:mm"));
		post.addProperty("in_count", "0");
		post.add("in_pic", StubServer.strings(pics));
		s.posts.add(post);
		return StubServer.ok("发布成功");
	}

	/** The name a user shows under: the nickname, or the phone number when there is none. */
	static String nameOf(JsonObject u) {
		String name = StubServer.get(u, "u_name");
		return name == null || name.isEmpty() || "null".equals(name) ? StubServer.get(u, "u_phone") : name;
	}
}
