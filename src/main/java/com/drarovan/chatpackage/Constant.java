/*
 * Holds the string keys shared across the chat code. They cover names for list entries, a flag for
 * an account logged in on another device, and attribute names for extended message properties such
 * as robot message type, video call and voice call.
 */
package com.drarovan.chatpackage;

/**
 * 常量类
 *
 */
public class Constant {
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";

    /**
     * 账号在别的设备登录
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    
    //扩展消息的属性常量
    
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";//机器人消息类型
    /** 视频通话**/
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL="is_video_call";
    /**语音通话*/
    public static final String MESSAGE_ATTR_IS_VOICE_CALL="is_voice_call";
    
}
