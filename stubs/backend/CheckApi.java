package backend;

import backend.Backend.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 替身后台：申请与消息接口。
 * 每条消息是表checks里的一条：{_id, type（"activity"或"friend"）, func（分享活动为"shared"）,
 * _fk（分享的活动id）, from（发送人id）, to（接收人id）, au_content, date, state（"0"未处理）}；
 * 好友申请（person/addFriend）也是一条type为friend的消息；
 * 参加申请不另存：需审核的活动的applicants，对发起人列为type activity、func join，_id为“活动id/申请人id”
 */
class CheckApi {
	static void register(final Backend b) {
		// 分享活动给好友：每个选中的好友一条消息
		b.route("check/create", c -> {
			String me = c.me().optString("_id");
			JSONArray to = c.body.optJSONArray("au_userfk");
			if (to == null || to.length() == 0 || c.body.optString("type").equals("")) {
				throw new Fail("C03");
			}
			if (c.body.optString("type").equals("activity")) {
				b.must("activities", c.body.optString("_fk"));
			}
			for (int i = 0; i < to.length(); i++) {
				b.must("users", to.getString(i));
			}
			for (int i = 0; i < to.length(); i++) {
				add(b, c.body.optString("type"), c.body.optString("func"), c.body.optString("_fk"), me,
						to.getString(i), c.body.optString("au_content"));
			}
			return Backend.ok();
		});
		// 我的消息：发给我还未处理的，再加我发起的活动的参加申请
		b.route("check/get", c -> {
			String me = c.me().optString("_id");
			JSONArray rows = new JSONArray();
			for (JSONObject check : SportApi.newest(b.table("checks"))) {
				if (check.optString("to").equals(me) && check.optString("state").equals("0")) {
					rows.put(new JSONObject(check, new String[] { "_id", "type", "func", "_fk", "au_content", "date" })
							.put("_userfk", b.userfk(check.optString("from"))));
				}
			}
			for (JSONObject a : SportApi.newest(b.table("activities"))) {
				JSONArray applicants = a.getJSONArray("applicants");
				for (int i = 0; a.optString("_userfk").equals(me) && i < applicants.length(); i++) {
					rows.put(new JSONObject().put("_id", a.optString("_id") + "/" + applicants.getString(i))
							.put("type", "activity").put("func", "join").put("_fk", a.optString("_id"))
							.put("au_content", a.optString("name")).put("_userfk", b.userfk(applicants.getString(i))));
				}
			}
			return Backend.ok(rows);
		});
		// 处理一条消息：state "1"同意（分享的活动为已看），"2"拒绝
		b.route("check/submit", c -> {
			JSONObject me = c.me();
			String id = c.body.optString("id"), state = c.body.optString("state");
			if (!state.equals("1") && !state.equals("2")) {
				throw new Fail("C03");
			}
			if (id.contains("/")) {
				// 参加申请：同意的成为成员
				String[] ids = id.split("/", 2);
				JSONObject a = b.must("activities", ids[0]);
				if (!a.optString("_userfk").equals(me.optString("_id"))) {
					throw new Fail("A01");
				}
				if (!SportApi.remove(a.getJSONArray("applicants"), ids[1])) {
					throw new Fail("C01");
				}
				if (state.equals("1")) {
					a.getJSONArray("participants").put(ids[1]);
				}
				return Backend.ok();
			}
			JSONObject check = b.must("checks", id);
			if (!check.optString("to").equals(me.optString("_id"))) {
				throw new Fail("A01");
			}
			if (!check.optString("state").equals("0")) {
				throw new Fail("B04");
			}
			if (check.optString("type").equals("friend") && state.equals("1")) {
				// 互为好友（也是聊天联系人）
				befriend(me, check.optString("from"));
				befriend(b.must("users", check.optString("from")), me.optString("_id"));
			}
			check.put("state", state);
			return Backend.ok();
		});
	}

	private static void befriend(JSONObject user, String id) throws Exception {
		if (user.optJSONArray("friends") == null) {
			user.put("friends", new JSONArray());
		}
		if (!SportApi.has(user.getJSONArray("friends"), id)) {
			user.getJSONArray("friends").put(id);
		}
	}

	/** 给to添一条消息 */
	static JSONObject add(Backend b, String type, String func, String fk, String from, String to, String content)
			throws Exception {
		JSONObject check = new JSONObject().put("_id", b.newId("k")).put("type", type).put("func", func)
				.put("_fk", fk).put("from", from).put("to", to).put("au_content", content)
				.put("date", Backend.now()).put("state", "0");
		b.insert("checks", check);
		return check;
	}

	/** from发给to、还未处理的某类消息，没有返回null */
	static JSONObject pending(Backend b, String type, String from, String to) throws Exception {
		for (JSONObject check : b.table("checks")) {
			if (check.optString("type").equals(type) && check.optString("from").equals(from)
					&& check.optString("to").equals(to) && check.optString("state").equals("0")) {
				return check;
			}
		}
		return null;
	}
}
