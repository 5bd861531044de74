package backend;

import backend.Backend.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 替身后台：用户资料接口
 */
class PersonApi {
	static void register(final Backend b) {
		// 一组用户的昵称和头像
		b.route("person/getPhotoAndNickName", c -> {
			c.me();
			JSONArray ids = c.body.getJSONArray("id");
			JSONArray list = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				if (b.find("users", ids.getString(i)) != null) {
					list.put(b.userfk(ids.getString(i)));
				}
			}
			return Backend.ok(list);
		});
		// 某个用户的主页资料
		b.route("person/getPersonInfo", c -> {
			c.me();
			JSONObject user = b.must("users", c.q("id"));
			JSONObject school = b.find("schools", user.optString("school_id"));
			return Backend.ok(new JSONObject().put("nickname", user.optString("nick_name"))
					.put("underwrite", user.optString("under_write")).put("_filefk", user.optString("photo_id"))
					.put("ispublic", user.optString("is_public"))
					.put("school", new JSONObject().put("name", school == null ? "" : school.optString("name"))
							.put("city", school == null ? user.optString("city") : school.optString("city")))
					.put("enter_school_year", user.optString("enter_school_year"))
					.put("tag", user.has("tag") ? user.getJSONArray("tag") : new JSONArray()));
		});
		// 好友申请：成为对方的一条friend消息
		b.route("person/addFriend", c -> {
			String me = c.me().optString("_id");
			String id = c.body.optString("id");
			if (id.equals("")) {
				throw new Fail("C03");
			}
			b.must("users", id);
			if (id.equals(me) || new Chat(b).contacts(id).contains(me) || CheckApi.pending(b, "friend", me, id) != null) {
				throw new Fail("B04");
			}
			CheckApi.add(b, "friend", "", "", me, id, c.body.optString("au_content"));
			return Backend.ok();
		});
	}
}
