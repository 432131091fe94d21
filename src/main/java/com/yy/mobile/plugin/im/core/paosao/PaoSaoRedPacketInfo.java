/*
 * Plain mutable pair of public strings, the packet id rpId and its text rpWord, with no behavior.
 */
package com.yy.mobile.plugin.im.core.paosao;

/**
 * 群消息扩展信息（key "1"）中的红包：红包id与祝福语
 */
public class PaoSaoRedPacketInfo {
    public String rpId;
    public String rpWord;
}
