package com.easemob.chat;

/**
 * 替身：环信聊天SDK（com.easemob，没有注册中心提供）中App调用的成员。
 * 账号、好友、黑名单、群组和消息都在替身后台的聊天服务（backend.Chat）里。
 */
public class EMMessage {
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	String from;
	String to;
	long time;
	ChatType chatType = ChatType.Chat;
	TextMessageBody body;

	/**
	 * The requested type is ignored and every message is text, unlike the SDK.
	 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage();
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public Type getType() {
		return Type.TXT;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return time;
	}
}
