package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 替身后台里的聊天服务（环信替身com.easemob调用它）：
 * 好友来自用户的friends，黑名单在用户的black，群组在groups表，消息在messages表，
 * 每个用户每个会话的已读时间在用户的read里
 */
public class Chat {
	private final Backend b;

	Chat(Backend b) {
		this.b = b;
	}

	public static Chat get() {
		return new Chat(Backend.get());
	}

	/** 聊天账号就是用户_id，密码同登录密码 */
	public boolean login(String username, String password) throws Exception {
		synchronized (b) {
			JSONObject user = b.find("users", username);
			return user != null && user.optString("password").equals(password);
		}
	}

	public List<String> contacts(String username) throws Exception {
		return list(username, "friends");
	}

	public List<String> blacklist(String username) throws Exception {
		return list(username, "black");
	}

	public void setBlack(String username, String other, boolean black) throws Exception {
		synchronized (b) {
			JSONObject user = b.must("users", username);
			List<String> list = list(username, "black");
			list.remove(other);
			if (black) {
				list.add(other);
			}
			user.put("black", new JSONArray(list));
		}
	}

	private List<String> list(String username, String key) throws Exception {
		synchronized (b) {
			List<String> list = new ArrayList<String>();
			JSONObject user = b.find("users", username);
			JSONArray array = user == null ? null : user.optJSONArray(key);
			for (int i = 0; array != null && i < array.length(); i++) {
				list.add(array.getString(i));
			}
			return list;
		}
	}

	/** 用户所在的群 */
	public List<JSONObject> groups(String username) throws Exception {
		synchronized (b) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject group : b.table("groups")) {
				if (members(group).contains(username)) {
					list.add(group);
				}
			}
			return list;
		}
	}

	public JSONObject group(String groupId) throws Exception {
		return b.find("groups", groupId);
	}

	public static List<String> members(JSONObject group) throws Exception {
		List<String> list = new ArrayList<String>();
		JSONArray array = group.getJSONArray("members");
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	public JSONObject createGroup(String owner, String name, String desc, String[] members) throws Exception {
		synchronized (b) {
			Set<String> all = new LinkedHashSet<String>();
			all.add(owner);
			for (String member : members) {
				all.add(member);
			}
			JSONObject group = new JSONObject().put("_id", b.newId("g")).put("name", name).put("desc", desc)
					.put("owner", owner).put("members", new JSONArray(all));
			b.insert("groups", group);
			return group;
		}
	}

	public void addMembers(String groupId, String[] members) throws Exception {
		synchronized (b) {
			JSONObject group = b.must("groups", groupId);
			Set<String> all = new LinkedHashSet<String>(members(group));
			for (String member : members) {
				all.add(member);
			}
			group.put("members", new JSONArray(all));
		}
	}

	public void send(String from, String to, boolean isgroup, String text) throws Exception {
		synchronized (b) {
			b.insert("messages", new JSONObject().put("_id", b.newId("m")).put("from", from).put("to", to)
					.put("group", isgroup).put("text", text).put("time", System.currentTimeMillis()));
		}
	}

	/** username看到的与id（好友或群）的会话，按时间先后 */
	public List<JSONObject> messages(String username, String id) throws Exception {
		synchronized (b) {
			boolean isgroup = b.find("groups", id) != null;
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject m : b.table("messages")) {
				String from = m.getString("from"), to = m.getString("to");
				if (isgroup ? to.equals(id) : (from.equals(username) && to.equals(id)) || (from.equals(id) && to.equals(username))) {
					list.add(m);
				}
			}
			return list;
		}
	}

	/** 有消息的会话id */
	public Set<String> conversations(String username) throws Exception {
		synchronized (b) {
			Set<String> ids = new LinkedHashSet<String>();
			for (JSONObject m : b.table("messages")) {
				if (m.getBoolean("group")) {
					JSONObject group = b.find("groups", m.getString("to"));
					if (group != null && members(group).contains(username)) {
						ids.add(m.getString("to"));
					}
				} else if (m.getString("from").equals(username)) {
					ids.add(m.getString("to"));
				} else if (m.getString("to").equals(username)) {
					ids.add(m.getString("from"));
				}
			}
			return ids;
		}
	}

	/** 别人发来、晚于已读时间的消息数 */
	public int unread(String username, String id) throws Exception {
		synchronized (b) {
			JSONObject user = b.find("users", username);
			long read = user == null || user.optJSONObject("read") == null ? 0 : user.getJSONObject("read").optLong(id);
			int count = 0;
			for (JSONObject m : messages(username, id)) {
				if (!m.getString("from").equals(username) && m.getLong("time") > read) {
					count++;
				}
			}
			return count;
		}
	}

	public void markRead(String username, String id) throws Exception {
		synchronized (b) {
			JSONObject user = b.must("users", username);
			if (user.optJSONObject("read") == null) {
				user.put("read", new JSONObject());
			}
			user.getJSONObject("read").put(id, System.currentTimeMillis());
		}
	}
}
