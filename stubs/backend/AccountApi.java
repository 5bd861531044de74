package backend;

import backend.Backend.Call;
import backend.Backend.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 替身后台：账号、验证码、修改密码、意见反馈、校园网认证、学校城市和图片接口。
 * 验证码不对、没取验证码或没通过验证都回A03（需要验证信息）；A01只表示没有登录
 */
class AccountApi {
	/** 3×5点阵数字，每行3位，从上到下 */
	private static final int[][] DIGITS = { { 7, 5, 5, 5, 7 }, { 2, 6, 2, 2, 7 }, { 7, 1, 7, 4, 7 },
			{ 7, 1, 7, 1, 7 }, { 5, 5, 7, 1, 1 }, { 7, 4, 7, 1, 7 }, { 7, 4, 7, 5, 7 }, { 7, 1, 1, 1, 1 },
			{ 7, 5, 7, 5, 7 }, { 7, 5, 7, 1, 7 } };

	static void register(final Backend b) {
		b.route("users/requestAuPic", c -> {
			c.session.picCode = b.randomDigits(4);
			Backend.log("图片验证码 " + c.session.picCode);
			return captcha(c.session.picCode);
		});
		b.route("users/requestAuCode", c -> {
			String mobile = c.body.optString("mobile");
			String goal = c.body.optString("goal");
			String pic = c.session.picCode;
			c.session.picCode = null;
			if (pic == null || !pic.equals(c.body.optString("au_img_code"))) {
				throw new Fail("A03");
			}
			if (mobile.equals("") || !(goal.equals("regist") || goal.equals("forget") || goal.equals("changePhone2"))) {
				throw new Fail("C03");
			}
			JSONObject user = byAccount(b, mobile);
			if (goal.equals("forget") && user == null) {
				throw new Fail("C01");
			}
			if (!goal.equals("forget") && user != null) {
				throw new Fail("B01");
			}
			c.session.mobile = mobile;
			c.session.goal = goal;
			c.session.checked = false;
			c.session.smsCode = b.randomDigits(6);
			Backend.log("短信验证码 " + mobile + " (" + goal + "): " + c.session.smsCode);
			return Backend.ok();
		});
		b.route("users/checkAuCode", c -> {
			if (c.session.smsCode == null || !c.session.smsCode.equals(c.body.optString("au_code"))) {
				throw new Fail("A03");
			}
			c.session.checked = true;
			if (c.session.goal.equals("changePhone2")) {
				c.me().put("phone", c.session.mobile);
			}
			return Backend.ok();
		});
		b.route("users/regist", c -> {
			checked(c, "regist");
			if (byAccount(b, c.session.mobile) != null) {
				throw new Fail("B01");
			}
			if (c.body.optString("upassword").equals("")) {
				throw new Fail("C03");
			}
			JSONObject school = b.must("schools", c.body.optString("_schoolfk"));
			JSONObject user = new JSONObject().put("_id", b.newId("u")).put("phone", c.session.mobile)
					.put("password", c.body.optString("upassword")).put("identity", "temp")
					.put("school_id", school.optString("_id")).put("city", school.optString("city")).put("nick_name", "");
			b.insert("users", user);
			c.session.checked = false;
			return Backend.ok();
		});
		b.route("users/forget", c -> {
			checked(c, "forget");
			if (c.body.optString("upassword").equals("")) {
				throw new Fail("C03");
			}
			byAccount(b, c.session.mobile).put("password", c.body.optString("upassword"));
			c.session.checked = false;
			return Backend.ok();
		});
		b.route("users/login", c -> {
			JSONObject user = byAccount(b, c.body.optString("uname"));
			if (user == null || !user.optString("password").equals(c.body.optString("upassword"))) {
				throw new Fail("B02");
			}
			c.session.user = user;
			return Backend.ok();
		});
		b.route("users/getuserInfo", c -> Backend.ok(info(b, c.me())));
		b.route("users/updateUserInfo", c -> {
			JSONObject me = c.me();
			String[] keys = { "nick_name", "under_write", "sex", "e_mail", "job", "tag", "is_public", "enter_school_year" };
			for (String key : keys) {
				if (c.body.has(key)) {
					me.put(key, c.body.get(key));
				}
			}
			if (me.optString("nick_name").equals("")) {
				throw new Fail("C03");
			}
			return Backend.ok();
		});
		b.route("users/updatePassword", c -> {
			JSONObject me = c.me();
			if (!me.optString("password").equals(c.body.optString("upassword"))) {
				throw new Fail("C02");
			}
			if (c.body.optString("new_password").equals("")) {
				throw new Fail("C03");
			}
			me.put("password", c.body.optString("new_password"));
			return Backend.ok();
		});
		b.route("suggestion/send", c -> {
			if (c.body.optString("content").equals("")) {
				throw new Fail("C03");
			}
			b.insert("suggestions", new JSONObject().put("_id", b.newId("s")).put("user", c.me().optString("_id"))
					.put("content", c.body.optString("content")).put("date", Backend.now()));
			return Backend.ok();
		});
		b.route("users/logout", c -> {
			c.session.user = null;
			return Backend.ok();
		});
		b.route("ruijie/login", c -> {
			JSONObject user = byAccount(b, c.body.optString("userId"));
			if (c.body.optString("queryString").equals("") || user == null
					|| !user.optString("password").equals(c.body.optString("password"))) {
				return new JSONObject().put("result", "fail").put("code", "B02");
			}
			String index = b.newId("ruijie");
			b.insert("ruijie", new JSONObject().put("_id", index).put("user", user.optString("_id")));
			return new JSONObject().put("result", "success").put("userIndex", index);
		});
		b.route("ruijie/logout", c -> {
			JSONObject online = b.find("ruijie", c.body.optString("userIndex"));
			if (online != null) {
				b.delete("ruijie", online);
			}
			return new JSONObject().put("result", "success");
		});
		b.route("school/getAllCity", c -> Backend.ok(b.data.getJSONArray("cities")));
		b.route("school/getAllSchool", c -> {
			JSONArray schools = new JSONArray();
			for (JSONObject school : b.table("schools")) {
				schools.put(new JSONObject().put("_id", school.optString("_id")).put("name", school.optString("name")));
			}
			return Backend.ok(schools);
		});
		b.route("file/get", c -> {
			String color = b.data.getJSONObject("pictures").optString(c.q("id"));
			if (color.equals("")) {
				throw new Fail("C01");
			}
			int[] rgb = new int[120 * 90];
			java.util.Arrays.fill(rgb, Integer.parseInt(color, 16));
			return Backend.png(120, 90, rgb);
		});
	}

	/** 按手机号、身份证号或工号找用户 */
	static JSONObject byAccount(Backend b, String account) throws Exception {
		if (account.equals("")) {
			return null;
		}
		for (JSONObject user : b.table("users")) {
			if (account.equals(user.optString("phone")) || account.equals(user.optString("idcard"))
					|| account.equals(user.optString("workno"))) {
				return user;
			}
		}
		return null;
	}

	/** 本会话的短信验证码已按goal通过 */
	private static void checked(Call c, String goal) throws Fail {
		if (!c.session.checked || !goal.equals(c.session.goal)) {
			throw new Fail("A03");
		}
	}

	/** users/getuserInfo的data */
	static JSONObject info(Backend b, JSONObject user) throws Exception {
		JSONObject school = b.find("schools", user.optString("school_id"));
		JSONObject info = new JSONObject();
		String[] keys = { "phone", "photo_id", "nick_name", "under_write", "sex", "e_mail", "identity", "job",
				"is_public", "school_id", "enter_school_year", "city" };
		for (String key : keys) {
			info.put(key, user.optString(key));
		}
		info.put("id", user.optString("_id"));
		info.put("tag", user.has("tag") ? user.getJSONArray("tag") : new JSONArray());
		info.put("friends", user.has("friends") ? user.getJSONArray("friends") : new JSONArray());
		info.put("short_name", school == null ? "" : school.optString("short_name"));
		info.put("school_name", school == null ? "" : school.optString("name"));
		return info;
	}

	/** 画图片验证码（不用字体，按点阵画数字） */
	private static byte[] captcha(String code) throws Exception {
		int scale = 6, width = code.length() * 4 * scale + 2 * scale, height = 7 * scale;
		int[] rgb = new int[width * height];
		java.util.Arrays.fill(rgb, 0xf0f0e0);
		for (int i = 0; i < code.length(); i++) {
			int[] digit = DIGITS[code.charAt(i) - '0'];
			for (int row = 0; row < 5; row++) {
				for (int col = 0; col < 3; col++) {
					if ((digit[row] >> (2 - col) & 1) == 1) {
						for (int y = 0; y < scale; y++) {
							for (int x = 0; x < scale; x++) {
								rgb[(scale + row * scale + y) * width + scale + (i * 4 + col) * scale + x] = 0x1a3c8c;
							}
						}
					}
				}
			}
		}
		return Backend.png(width, height, rgb);
	}
}
