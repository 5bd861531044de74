package backend;

import backend.Backend.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身后台：删好友、找人、改群公告（群在聊天服务的groups表里，群公告是群的desc）
 */
class FriendApi {
	/** 找人每页的条数 */
	static final int PAGE = 5;

	static void register(final Backend b) {
		// 删除好友：双方的好友（聊天联系人）里都去掉
		b.route("person/removeFriend", c -> {
			JSONObject me = c.me();
			JSONObject other = b.must("users", c.q("id"));
			if (!unfriend(me, other.optString("_id"))) {
				throw new Fail("B04");
			}
			unfriend(other, me.optString("_id"));
			return Backend.ok();
		});
		// 按昵称、性别、城市、学校、入学年份、在线、标签找人，按last_id翻页
		b.route("person/search", c -> {
			c.me();
			String sex = c.q("sex").equals("m") ? "男" : c.q("sex").equals("w") ? "女" : "";
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject user : b.table("users")) {
				JSONObject school = b.find("schools", user.optString("school_id"));
				if (user.optString("nick_name").contains(c.q("nickname"))
						&& (sex.equals("") || sex.equals(user.optString("sex")))
						&& (c.q("city").equals("") || c.q("city").equals(user.optString("city")))
						&& (c.q("school").equals("") || school != null && c.q("school").equals(school.optString("name")))
						&& (c.q("enter_school_year").equals("") || c.q("enter_school_year").equals(user.optString("enter_school_year")))
						&& (c.q("isonline").equals("") || c.q("isonline").equals(String.valueOf(b.online(user.optString("_id")))))
						&& (c.q("tag").equals("") || indexOf(user.optJSONArray("tag"), c.q("tag")) != -1)) {
					found.add(user);
				}
			}
			// 从last_id之后取一页
			int from = 0;
			for (int i = 0; i < found.size(); i++) {
				if (found.get(i).optString("_id").equals(c.q("last_id"))) {
					from = i + 1;
				}
			}
			JSONArray page = new JSONArray();
			for (int i = from; i < found.size() && i < from + PAGE; i++) {
				page.put(b.userfk(found.get(i).optString("_id")));
			}
			return Backend.ok(page);
		});
		// 群主修改群公告
		b.route("activity/changeHuanXinSubscribe", c -> {
			JSONObject me = c.me();
			JSONObject group = b.must("groups", c.body.optString("group_id"));
			if (!group.optString("owner").equals(me.optString("_id"))) {
				throw new Fail("A01");
			}
			if (c.body.optString("subscribe").trim().equals("")) {
				throw new Fail("C03");
			}
			group.put("desc", c.body.optString("subscribe"));
			return Backend.ok();
		});
	}

	/** 从user的好友里去掉id，原来没有返回false */
	private static boolean unfriend(JSONObject user, String id) throws Exception {
		int i = indexOf(user.optJSONArray("friends"), id);
		if (i != -1) {
			user.getJSONArray("friends").remove(i);
		}
		return i != -1;
	}

	private static int indexOf(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
