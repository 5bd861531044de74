package backend;

import backend.Backend.Call;
import backend.Backend.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * 替身后台：活动、个人活动列表、轮播图和收藏接口。
 * 活动在表activities里：_userfk（发起人id）、状态status（"1"未开始，"2"进行中，"0"已结束）、
 * think_good（点赞的用户id）、participants（参加的用户id）、applicants（等待审核的用户id）
 */
class SportApi {
	/** 每页的活动数 */
	static final int PAGE = 5;
	/** 活动表单的字段（activity/create和activity/updateActivityInfo） */
	private static final String[] FIELDS = { "photo", "name", "type", "address", "cost", "member_max",
			"contact_name", "phone", "subscribe" };

	static void register(final Backend b) {
		b.route("lunbotu", c -> Backend.ok(new JSONArray(b.table("banners"))));
		b.route("activity/search", c -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : newest(b.table("activities"))) {
				if (a.optString("name").contains(c.q("key"))
						&& (c.q("type").equals("") || a.optString("type").equals(c.q("type")))) {
					found.add(a);
				}
			}
			return Backend.ok(rows(found, c.q("last_id")));
		});
		b.route("activity/getDetail", c -> {
			JSONObject me = c.me();
			JSONObject a = b.must("activities", c.q("id"));
			JSONObject detail = new JSONObject(a, new String[] { "_id", "_userfk", "date", "name", "type", "start_date",
					"end_date", "address", "cost", "contact_name", "photo", "phone", "member_max", "subscribe",
					"status", "need_check" });
			JSONArray participants = new JSONArray();
			for (int i = 0; i < a.getJSONArray("participants").length(); i++) {
				participants.put(b.userfk(a.getJSONArray("participants").getString(i)));
			}
			detail.put("think_good_num", a.getJSONArray("think_good").length());
			detail.put("participants_num", participants.length());
			detail.put("participants", participants);
			return Backend.ok(new JSONObject().put("detail", detail)
					.put("HasCollected", collect(b, me, a.optString("_id")) != null)
					.put("HasThinkGood", has(a.getJSONArray("think_good"), me.optString("_id")))
					.put("word", WordApi.words(b, "activity", a.optString("_id"), 1)));
		});
		likes(b, "activity", "activities");
		b.route("activity/applyForJoin", c -> {
			String me = c.me().optString("_id");
			JSONObject a = b.must("activities", c.body.optString("id"));
			JSONArray participants = a.getJSONArray("participants");
			if (has(participants, me) || has(a.getJSONArray("applicants"), me)) {
				throw new Fail("B04");
			}
			if (participants.length() >= Integer.parseInt(a.optString("member_max"))) {
				throw new Fail("B05");
			}
			boolean check = a.optBoolean("need_check");
			(check ? a.getJSONArray("applicants") : participants).put(me);
			return Backend.ok().put("need_check", check);
		});
		b.route("activity/exit", c -> {
			JSONObject a = b.must("activities", c.q("id"));
			String me = c.me().optString("_id");
			if (!remove(a.getJSONArray("participants"), me) && !remove(a.getJSONArray("applicants"), me)) {
				throw new Fail("C01");
			}
			return Backend.ok();
		});
		b.route("activity/changeStatus", c -> {
			JSONObject a = mine(b, c, c.q("id"));
			if (!c.q("status").matches("[012]")) {
				throw new Fail("B03");
			}
			a.put("status", c.q("status"));
			return Backend.ok();
		});
		b.route("activity/updateActivityInfo", c -> {
			form(mine(b, c, c.body.optString("id")), c.body);
			return Backend.ok();
		});
		b.route("activity/create", c -> {
			JSONObject a = new JSONObject().put("_id", b.newId("a")).put("_userfk", c.me().optString("_id"))
					.put("status", "1").put("date", Backend.now()).put("think_good", new JSONArray())
					.put("participants", new JSONArray()).put("applicants", new JSONArray());
			form(a, c.body);
			b.insert("activities", a);
			return Backend.ok(new JSONObject().put("_id", a.optString("_id")));
		});
		// 某人发起的活动
		b.route("activity/getPersonActivity", c -> person(b, c, a -> a.optString("_userfk").equals(c.q("id"))));
		// 某人发起或参加的、状态为state的活动（2进行中，0历史）
		b.route("activity/getPersonJoin", c -> person(b, c, a -> a.optString("status").equals(c.q("state"))
				&& (a.optString("_userfk").equals(c.q("id")) || has(a.optJSONArray("participants"), c.q("id")))));
		b.route("collect/create", c -> {
			JSONObject me = c.me();
			if (collect(b, me, c.body.optString("id")) != null) {
				throw new Fail("B04");
			}
			if (c.body.optString("id").equals("")) {
				throw new Fail("C03");
			}
			b.insert("collects", new JSONObject().put("_id", b.newId("c")).put("user", me.optString("_id"))
					.put("type", c.body.optString("type")).put("_fk", c.body.optString("id"))
					.put("title", c.body.optString("title")).put("picture", c.body.optString("picture"))
					.put("date", Backend.now()));
			return Backend.ok();
		});
		// 我的收藏，从新到旧，第page页（从1开始）
		b.route("collect/getList", c -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject collect : newest(b.table("collects"))) {
				if (collect.optString("user").equals(c.me().optString("_id"))) {
					mine.add(collect);
				}
			}
			int from = Math.min((Integer.parseInt(c.q("page")) - 1) * PAGE, mine.size());
			JSONArray rows = new JSONArray();
			for (JSONObject collect : mine.subList(from, Math.min(from + PAGE, mine.size()))) {
				rows.put(new JSONObject(collect, new String[] { "_id", "type", "_fk", "title", "picture", "date" }));
			}
			return Backend.ok(rows);
		});
		b.route("collect/remove", c -> {
			JSONObject collect = collect(b, c.me(), c.q("id"));
			if (collect == null) {
				throw new Fail("C01");
			}
			b.delete("collects", collect);
			return Backend.ok();
		});
	}

	/** 列表里的一个活动 */
	static JSONObject row(JSONObject a) throws Exception {
		return new JSONObject(a, new String[] { "date", "name", "_id", "subscribe", "photo" })
				.put("think_good_num", a.getJSONArray("think_good").length());
	}

	/** 用户id的个人活动列表（keep选出的）在last_id之后的一页，列表套在data.data里 */
	private static JSONObject person(Backend b, Call c, Predicate<JSONObject> keep) throws Exception {
		c.me();
		b.must("users", c.q("id"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : newest(b.table("activities"))) {
			if (keep.test(a)) {
				found.add(a);
			}
		}
		return Backend.ok(new JSONObject().put("data", rows(found, c.q("last_id"))));
	}

	/** 活动列表在last_id之后的一页 */
	private static JSONArray rows(List<JSONObject> found, String lastid) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject a : page(found, lastid)) {
			rows.put(row(a));
		}
		return rows;
	}

	/** 按创建时间从新到旧 */
	static List<JSONObject> newest(List<JSONObject> records) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(records);
		Collections.sort(sorted, (x, y) -> y.optString("date").compareTo(x.optString("date")));
		return sorted;
	}

	/** last_id之后的一页（last_id为空时第一页） */
	static List<JSONObject> page(List<JSONObject> records, String lastid) {
		int from = 0;
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).optString("_id").equals(lastid)) {
				from = i + 1;
			}
		}
		return records.subList(Math.min(from, records.size()), Math.min(from + PAGE, records.size()));
	}

	/** 自己发起的活动，别人的按无权限处理 */
	private static JSONObject mine(Backend b, Call c, String id) throws Exception {
		JSONObject a = b.must("activities", id);
		if (!a.optString("_userfk").equals(c.me().optString("_id"))) {
			throw new Fail("A01");
		}
		return a;
	}

	/** 检查提交的表单再写进活动；时间是本地时间“年-月-日 时:分:秒”，存成GMT */
	private static void form(JSONObject a, JSONObject body) throws Exception {
		SimpleDateFormat local = new SimpleDateFormat("yyyy-M-d H:mm:ss", Locale.US);
		local.setLenient(false);
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String start, end;
		try {
			start = gmt.format(local.parse(body.optString("start_date")));
			end = gmt.format(local.parse(body.optString("end_date")));
			Integer.parseInt(body.optString("member_max"));
		} catch (Exception e) {
			throw new Fail("B03");
		}
		if (body.optString("name").equals("") || body.optString("type").equals("")
				|| body.optString("address").equals("")) {
			throw new Fail("C03");
		}
		for (String key : FIELDS) {
			a.put(key, body.optString(key));
		}
		a.put("start_date", start).put("end_date", end).put("need_check", body.optBoolean("need_check"));
	}

	/** 用户对某条目的收藏，没有返回null */
	private static JSONObject collect(Backend b, JSONObject user, String id) throws Exception {
		for (JSONObject collect : b.table("collects")) {
			if (collect.optString("user").equals(user.optString("_id")) && collect.optString("_fk").equals(id)) {
				return collect;
			}
		}
		return null;
	}

	/** area/thinkGood、area/removeThinkGood：在table里id那条记录的think_good中加上、删掉我 */
	static void likes(final Backend b, String area, final String table) {
		b.route(area + "/thinkGood", c -> {
			JSONArray think = b.must(table, c.q("id")).getJSONArray("think_good");
			if (has(think, c.me().optString("_id"))) {
				throw new Fail("B04");
			}
			think.put(c.me().optString("_id"));
			return Backend.ok();
		});
		b.route(area + "/removeThinkGood", c -> {
			if (!remove(b.must(table, c.q("id")).getJSONArray("think_good"), c.me().optString("_id"))) {
				throw new Fail("B04");
			}
			return Backend.ok();
		});
	}

	static boolean has(JSONArray ids, String id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** 删掉ids里的id，原来没有返回false */
	static boolean remove(JSONArray ids, String id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optString(i).equals(id)) {
				ids.remove(i);
				return true;
			}
		}
		return false;
	}
}
