package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身后台：公告接口。
 * 公告来自data.json的notices（没有页面能创建公告），think_good是点过赞的用户id；
 * 评论是WordApi存下的type为notice的留言（word/create）
 */
class NoticeApi {
	static void register(final Backend b) {
		// 公告列表：新的在前，标题或内容含key的，last_id之后的一页
		b.route("notice/getList", c -> {
			c.me();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject n : SportApi.newest(b.table("notices"))) {
				if (n.optString("title").contains(c.q("key")) || n.optString("content").contains(c.q("key"))) {
					found.add(n);
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject n : SportApi.page(found, c.q("last_id"))) {
				rows.put(row(n));
			}
			return Backend.ok(rows);
		});
		// 公告详情：公告、我是否点过赞、全部评论（新的在前）
		b.route("notice/getDetail", c -> {
			JSONObject me = c.me();
			JSONObject n = b.must("notices", c.q("id"));
			JSONArray words = new JSONArray();
			for (JSONObject w : SportApi.newest(b.table("words"))) {
				if (w.optString("type").equals("notice") && w.optString("id").equals(n.optString("_id"))) {
					words.put(WordApi.row(b, w));
				}
			}
			return Backend.ok(new JSONObject().put("detail", row(n))
					.put("HasThinkGood", SportApi.has(n.getJSONArray("think_good"), me.optString("_id")))
					.put("word", words));
		});
		SportApi.likes(b, "notice", "notices");
	}

	/** 列表和详情里的一条公告 */
	private static JSONObject row(JSONObject n) throws Exception {
		return new JSONObject(n, new String[] { "_id", "title", "image", "content", "date" })
				.put("think_good_num", n.getJSONArray("think_good").length());
	}
}
