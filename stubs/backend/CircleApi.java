package backend;

import backend.Backend.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身后台：虾圈接口。
 * 虾圈动态在表tips里：{_userfk（发布人id）, type, content, image, location, range, date, think_good}；
 * range是分享范围：0所有人，1与发布人同城，2与发布人同校；回复是words表里type为tip的留言（旧的在前）
 */
class CircleApi {
	static void register(final Backend b) {
		b.route("tip/create", c -> {
			if (c.body.optString("content").trim().equals("")) {
				throw new Fail("C03");
			}
			JSONArray image = c.body.optJSONArray("image");
			b.insert("tips", new JSONObject().put("_id", b.newId("t")).put("_userfk", c.me().optString("_id"))
					.put("type", c.body.optString("type")).put("content", c.body.optString("content"))
					.put("image", image == null ? new JSONArray() : image)
					.put("location", c.body.opt("location"))
					.put("range", c.body.optInt("range")).put("date", Backend.now()).put("think_good", new JSONArray()));
			return Backend.ok();
		});
		// 我能看到的动态，新的在前，按last_id分页；这一页的回复和赞另列在word、think_good里
		b.route("tip/getList", c -> {
			JSONObject me = c.me();
			List<JSONObject> seen = new ArrayList<JSONObject>();
			for (JSONObject tip : SportApi.newest(b.table("tips"))) {
				if (visible(b, tip, me)) {
					seen.add(tip);
				}
			}
			JSONArray detail = new JSONArray(), word = new JSONArray(), good = new JSONArray();
			for (JSONObject tip : SportApi.page(seen, c.q("last_id"))) {
				String id = tip.optString("_id");
				detail.put(detail(b, tip));
				words(b, id, word);
				JSONArray think = tip.getJSONArray("think_good");
				for (int i = 0; i < think.length(); i++) {
					good.put(new JSONObject().put("_userfk", b.userfk(think.getString(i))).put("_fk", id));
				}
			}
			return Backend.ok().put("detail", detail).put("word", word).put("think_good", good);
		});
		// 一条动态、我是否点过赞和它的全部回复
		b.route("tip/getDetail", c -> {
			JSONObject me = c.me();
			JSONObject tip = b.must("tips", c.q("id"));
			return Backend.ok().put("detail", detail(b, tip))
					.put("HasThinkGood", SportApi.has(tip.getJSONArray("think_good"), me.optString("_id")))
					.put("word", words(b, tip.optString("_id"), new JSONArray()));
		});
		SportApi.likes(b, "tip", "tips");
	}

	/** 应答里的一条动态 */
	private static JSONObject detail(Backend b, JSONObject tip) throws Exception {
		JSONObject location = tip.optJSONObject("location");
		return new JSONObject(tip, new String[] { "_id", "type", "content", "date", "image" })
				.put("think_good_num", tip.getJSONArray("think_good").length())
				.put("address", location == null ? "" : location.optString("address"))
				.put("_userfk", b.userfk(tip.optString("_userfk")));
	}

	/** 把动态id的回复加到rows后面 */
	private static JSONArray words(Backend b, String id, JSONArray rows) throws Exception {
		for (JSONObject w : b.table("words")) {
			if (w.optString("type").equals("tip") && w.optString("id").equals(id)) {
				rows.put(WordApi.row(b, w));
			}
		}
		return rows;
	}

	/** 分享范围内的用户才看得到 */
	static boolean visible(Backend b, JSONObject tip, JSONObject me) throws Exception {
		int range = tip.optInt("range");
		JSONObject author = b.find("users", tip.optString("_userfk"));
		if (range == 0 || author == null) {
			return range == 0;
		}
		String key = range == 1 ? "city" : "school_id";
		return author.optString(key).equals(me.optString(key));
	}
}
