package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身后台：公告接口
 * 公告来自data.json的notices（没有页面能创建公告），think_good是点过赞的用户id；
 * 评论是WordApi存下的type为notice的留言
 */
class NoticeApi {
	static final int PAGE = 10;// 每页条数

	static void register(final Backend b) {
		// 公告列表：新的在前，last_id之后的一页，key按标题或内容筛选
		b.route("notice/getList", c -> {
			c.me();
			List<JSONObject> notices = b.table("notices");
			notices.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
			int from = c.q("last_id").equals("") ? 0 : notices.indexOf(b.must("notices", c.q("last_id"))) + 1;
			JSONArray list = new JSONArray();
			for (JSONObject n : notices.subList(from, notices.size())) {
				if (list.length() < PAGE && (n.optString("title").contains(c.q("key")) || n.optString("content").contains(c.q("key")))) {
					list.put(row(n));
				}
			}
			return Backend.ok(list);
		});
		// 公告详情：公告、我是否点过赞、评论
		b.route("notice/getDetail", c -> {
			JSONObject me = c.me();
			JSONObject notice = b.must("notices", c.q("id"));
			return Backend.ok(new JSONObject().put("detail", row(notice))
					.put("HasThinkGood", goods(notice).contains(me.getString("_id")))
					.put("word", words(b, notice)));
		});
		// 点赞
		b.route("notice/thinkGood", c -> {
			JSONObject me = c.me();
			JSONObject notice = b.must("notices", c.q("id"));
			if (goods(notice).contains(me.getString("_id"))) {
				throw new Backend.Fail("B04");
			}
			notice.getJSONArray("think_good").put(me.getString("_id"));
			return Backend.ok();
		});
		// 取消点赞
		b.route("notice/removeThinkGood", c -> {
			JSONObject me = c.me();
			JSONObject notice = b.must("notices", c.q("id"));
			int i = goods(notice).indexOf(me.getString("_id"));
			if (i < 0) {
				throw new Backend.Fail("B04");
			}
			notice.getJSONArray("think_good").remove(i);
			return Backend.ok();
		});
	}

	/** 点过赞的用户id */
	private static List<String> goods(JSONObject notice) throws Exception {
		JSONArray array = notice.getJSONArray("think_good");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getString(i));
		}
		return ids;
	}

	/** 列表和详情里的一条公告 */
	private static JSONObject row(JSONObject notice) throws Exception {
		return new JSONObject().put("_id", notice.getString("_id")).put("title", notice.optString("title"))
				.put("image", notice.getJSONArray("image")).put("content", notice.optString("content"))
				.put("date", notice.optString("date")).put("think_good_num", goods(notice).size());
	}

	/** 公告的评论 */
	private static JSONArray words(Backend b, JSONObject notice) throws Exception {
		List<JSONObject> words = new ArrayList<JSONObject>();
		for (JSONObject w : b.table("words")) {
			if (w.optString("type").equals("notice") && w.optString("id").equals(notice.getString("_id"))) {
				words.add(w);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject w : words) {
			list.put(new JSONObject().put("_id", w.optString("_id")).put("_fk", w.optString("id"))
					.put("_userfk", b.userfk(w.optString("user"))).put("content", w.optString("content"))
					.put("date", w.optString("date")).put("reply_num", 0).put("_at", new JSONArray()));
		}
		return list;
	}
}
