package backend;

import backend.Backend.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身后台：留言接口。
 * 留言在表words里：{type（activity、notice、tip）, id（所留言的条目）, remind_user_id, content, user, date}，
 * 各处按type+id读取；回复（word/createReply）放在留言的replies里：{_id, user, remind_user_id, content, date}；
 * 给我的留言、回复：别人在我的活动、虾圈下的留言，或提醒了我的留言、回复；看过的记在它的read里
 */
class WordApi {
	/** 每页的留言数 */
	static final int PAGE = 10;

	static void register(final Backend b) {
		b.route("word/create", c -> {
			String content = c.body.optString("content").trim();
			if (content.equals("") || c.body.optString("type").equals("") || c.body.optString("id").equals("")) {
				throw new Fail("C03");
			}
			JSONArray remind = c.body.optJSONArray("remind_user_id");
			b.insert("words", new JSONObject().put("_id", b.newId("w")).put("type", c.body.optString("type"))
					.put("id", c.body.optString("id")).put("remind_user_id", remind == null ? new JSONArray() : remind)
					.put("content", content).put("user", c.me().optString("_id")).put("date", Backend.now()));
			return Backend.ok();
		});
		// 一条留言和它的回复，旧的在前
		b.route("word/getReply", c -> {
			c.me();
			JSONObject word = b.must("words", c.q("id"));
			JSONArray replies = word.optJSONArray("replies");
			JSONArray rows = new JSONArray();
			for (int i = 0; replies != null && i < replies.length(); i++) {
				JSONObject reply = replies.getJSONObject(i);
				rows.put(new JSONObject(reply, new String[] { "_id", "content", "date" })
						.put("_userfk", b.userfk(reply.optString("user"))).put("_at", at(b, reply)));
			}
			return Backend.ok(new JSONObject().put("_userfk", b.userfk(word.optString("user")))
					.put("content", word.optString("content")).put("reply", rows));
		});
		b.route("word/createReply", c -> {
			String content = c.body.optString("content").trim();
			if (content.equals("")) {
				throw new Fail("C03");
			}
			JSONObject word = b.must("words", c.body.optString("word_id"));
			JSONArray remind = c.body.optJSONArray("remind_user_id");
			if (word.optJSONArray("replies") == null) {
				word.put("replies", new JSONArray());
			}
			word.getJSONArray("replies").put(new JSONObject().put("_id", b.newId("r")).put("user", c.me().optString("_id"))
					.put("remind_user_id", remind == null ? new JSONArray() : remind).put("content", content)
					.put("date", Backend.now()));
			return Backend.ok();
		});
		b.route("word/get", c -> {
			c.me();
			int page;
			try {
				page = Integer.parseInt(c.q("page"));
			} catch (NumberFormatException e) {
				throw new Fail("B03");
			}
			return Backend.ok(words(b, c.q("type"), c.q("id"), page));
		});
		// 给我的未读留言、回复，新的在前；type、_fk是它所在的条目
		b.route("word/getUnReadList", c -> {
			String me = c.me().optString("_id");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject[] item : items(b)) {
				boolean tome = has(item[1], "remind_user_id", me) || item[0] == item[1] && owner(b, item[0]).equals(me);
				if (tome && !item[1].optString("user").equals(me) && !has(item[1], "read", me)) {
					found.add(new JSONObject(item[1], new String[] { "_id", "content", "date" })
							.put("_userfk", b.userfk(item[1].optString("user"))).put("type", item[0].optString("type"))
							.put("_fk", item[0].optString("id")));
				}
			}
			return Backend.ok(new JSONArray(SportApi.newest(found)));
		});
		// 看过一条留言或回复
		b.route("word/hasRead", c -> {
			String me = c.me().optString("_id");
			for (JSONObject[] item : items(b)) {
				if (item[1].optString("_id").equals(c.q("id"))) {
					if (!has(item[1], "read", me)) {
						item[1].put("read", (item[1].has("read") ? item[1].getJSONArray("read") : new JSONArray()).put(me));
					}
					return Backend.ok();
				}
			}
			throw new Fail("C01");
		});
	}

	/** 所有留言和回复：{所在的留言, 它自己} */
	private static List<JSONObject[]> items(Backend b) throws Exception {
		List<JSONObject[]> items = new ArrayList<JSONObject[]>();
		for (JSONObject word : b.table("words")) {
			items.add(new JSONObject[] { word, word });
			JSONArray replies = word.optJSONArray("replies");
			for (int i = 0; replies != null && i < replies.length(); i++) {
				items.add(new JSONObject[] { word, replies.getJSONObject(i) });
			}
		}
		return items;
	}

	private static boolean has(JSONObject item, String key, String id) {
		return item.optJSONArray(key) != null && SportApi.has(item.optJSONArray(key), id);
	}

	/** 留言所在的活动或虾圈的发布人（公告没有） */
	private static String owner(Backend b, JSONObject word) throws Exception {
		String type = word.optString("type");
		JSONObject thing = type.equals("activity") ? b.find("activities", word.optString("id"))
				: type.equals("tip") ? b.find("tips", word.optString("id")) : null;
		return thing == null ? "" : thing.optString("_userfk");
	}

	/** remind_user_id里的用户（_at） */
	private static JSONArray at(Backend b, JSONObject word) throws Exception {
		JSONArray at = new JSONArray();
		JSONArray remind = word.optJSONArray("remind_user_id");
		for (int j = 0; remind != null && j < remind.length(); j++) {
			at.put(b.userfk(remind.getString(j)));
		}
		return at;
	}

	/** type+id的第page页留言（从1起），新的在前 */
	static JSONArray words(Backend b, String type, String id, int page) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject word : SportApi.newest(b.table("words"))) {
			if (word.optString("type").equals(type) && word.optString("id").equals(id)) {
				found.add(word);
			}
		}
		JSONArray rows = new JSONArray();
		for (int i = Math.max(page - 1, 0) * PAGE; i < Math.min(page * PAGE, found.size()); i++) {
			rows.put(row(b, found.get(i)));
		}
		return rows;
	}

	/** 应答里的一条留言 */
	static JSONObject row(Backend b, JSONObject word) throws Exception {
		JSONArray replies = word.optJSONArray("replies");
		return new JSONObject().put("_id", word.optString("_id")).put("_fk", word.optString("id"))
				.put("_userfk", b.userfk(word.optString("user"))).put("content", word.optString("content"))
				.put("date", word.optString("date")).put("reply_num", String.valueOf(replies == null ? 0 : replies.length()))
				.put("_at", at(b, word));
	}
}
