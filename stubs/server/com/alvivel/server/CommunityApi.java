/* Server stand-in, community area (see StubServer): the feed, likes, reports, posts and personal pages. */
package com.alvivel.server;

import com.google.gson.JsonObject;

class CommunityApi implements StubServer.Api {

	private final StubServer s;

	CommunityApi(StubServer s) {
		this.s = s;
	}

	@Override
	public JsonObject call(String method, StubServer.Req r) {
		switch (method) {
		default:
			return null;
		}
	}

	/** The name a user shows under: the nickname, or the phone number when there is none. */
	static String nameOf(JsonObject u) {
		String name = StubServer.get(u, "u_name");
		return name == null || name.isEmpty() || "null".equals(name) ? StubServer.get(u, "u_phone") : name;
	}
}
