package com.yy.mobile.plugin.im.core;

/**
 * 消息列表中消息的种类
 */
public enum MessageType {
    None,
    AddFriend,
    AddGroup,
    AddReceiveGroup,
    FriendMsg,
    GroupMsg,
    SysMsg,
    YYNotice,
    Stranger,
    SayHello
}
