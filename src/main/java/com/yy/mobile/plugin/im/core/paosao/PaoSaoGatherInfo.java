/*
 * Holds the payload found under key "2" of a group message's extension map.
 * ImPaoSaoGroupMsgCoreImpl parses it from JSON and reads only type and anchornick. type chooses a
 * wish notice (1) or a gather notice (0). anchornick is Base64 text that is decoded before it is
 * shown.
 */
package com.yy.mobile.plugin.im.core.paosao;

import java.io.Serializable;

/**
 * 跑骚-发起集结/代呼口令
 */
public class PaoSaoGatherInfo implements Serializable {

    /**
     * 集结口令类型
     */
    public static final int TYPE_GATHER = 0;

    /**
     * 心愿集结类型
     */
    public static final int TYPE_WISH = 1;

    /**
     * A fixed ID keeps serialized instances readable while the field layout stays the same.
     */
    private static final long serialVersionUID = -8872746578551617981L;
    /**
     * 0 : 集结口令 1 : 心愿集结
     */
    public int type;

    /**
     * 主播uid
     */
    public long anchorid;

    /**
     * 主播nick
     */
    public String anchornick;

    /**
     * 主播头像
     */
    public String logo;

    /**
     * 留言
     */
    public String message;

    /**
     * 顶级频道ID
     */
    public long topchannel;

    /**
     * 子频道ID
     */
    public long subchannel;

    @Override
    public String toString() {
        return "PaoSaoJiJieInfo{" +
                "type = " + type +
                ", anchorid = " + anchorid +
                ", anchornick = " + anchornick +
                ", logo = " + logo +
                ", message = " + message +
                ", topchannel = " + topchannel +
                ", subchannel = " + subchannel +
                "}";
    }
}
