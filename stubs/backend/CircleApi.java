package backend;

import backend.Backend.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 替身后台：虾圈接口。
 * 虾圈动态在表tips里：{_userfk（发布人id）, type, content, image, location, range, date, think_good}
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
	}
}
