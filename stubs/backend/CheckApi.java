package backend;

import backend.Backend.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 替身后台：申请与消息接口。
 * 每条消息是表checks里的一条：{_id, type（"activity"或"friend"）, func（分享活动为"shared"）,
 * _fk（分享的活动id）, from（发送人id）, to（接收人id）, au_content, date, state（"0"未处理）}；
 * 好友申请（person/addFriend）也是一条type为friend的消息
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
