/*
 * Plain mutable record of four public strings with rpId as its key and no behavior of its own.
 */
package com.yy.mobile.plugin.im.core.paosao;

/**
 * 群消息里红包的发送者信息，按红包id缓存
 */
public class PaoSaoRedPacketCache {
    public String rpId;
    public String nickname;
    public String avatorUrl;
    public String desc;
}
