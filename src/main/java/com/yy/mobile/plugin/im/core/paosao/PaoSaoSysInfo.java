package com.yy.mobile.plugin.im.core.paosao;

/**
 * 跑骚群系统消息（群消息扩展字段 3/4 的 json）：type 0 普通通知，1 升级，2 团通知；desc/honor 为 Base64
 */
public class PaoSaoSysInfo {
    public int type;
    public String desc;
    public String honor;
    public String logo;
}
