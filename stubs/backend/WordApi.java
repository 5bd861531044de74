package backend;

import backend.Backend.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身后台：留言接口。
 * 留言在表words里：{type（activity、notice、tip）, id（所留言的条目）, remind_user_id, content, user, date}，
 * 各处按type+id读取；回复（word/createReply）放在留言的replies里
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
		JSONArray at = new JSONArray();
		for (int j = 0; j < word.getJSONArray("remind_user_id").length(); j++) {
			at.put(b.userfk(word.getJSONArray("remind_user_id").getString(j)));
		}
		JSONArray replies = word.optJSONArray("replies");
		return new JSONObject().put("_id", word.optString("_id")).put("_fk", word.optString("id"))
				.put("_userfk", b.userfk(word.optString("user"))).put("content", word.optString("content"))
				.put("date", word.optString("date")).put("reply_num", String.valueOf(replies == null ? 0 : replies.length()))
				.put("_at", at);
	}
}
