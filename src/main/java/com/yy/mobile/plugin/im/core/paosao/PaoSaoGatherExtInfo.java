/*
 * Plain mutable holder with one public int, roleType, and no logic of its own.
 */
package com.yy.mobile.plugin.im.core.paosao;

/**
 * 群消息扩展信息（key "5"）中的发送者角色
 */
public class PaoSaoGatherExtInfo {
    public int roleType;
}
