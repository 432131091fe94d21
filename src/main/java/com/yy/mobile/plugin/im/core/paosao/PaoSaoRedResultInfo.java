/*
 * Carries one page of grab details for a red packet. PaoSaoRedPacketCoreImpl fills it from a
 * details response and posts it inside PaoSaoRedResultEvent. Each grabUserInfoList entry is a
 * string map read with the GRAB_USER_KEY_* constants. result starts at 1 and rpId at "" until the
 * fields are filled.
 */
package com.yy.mobile.plugin.im.core.paosao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 红包抢夺结果详情
 */
public class PaoSaoRedResultInfo implements Serializable {
    //返回码
    public int result = 1;

    public String rpId = "";

    public long rpOwner;

    public long rpAmount;

    public int curPageIndex;

    public int pageSum;

    public int rpGrab;

    public int rpSum;

    public long rpLeft;

    /**
     * 抢到红包的用户列表
     */
    public List<Map<String, String>> grabUserInfoList = new ArrayList<Map<String, String>>();

    /**
     * Key constants for reading one user's entry in grabUserInfoList, such as uid, nick, photo,
     * amount and time.
     */
    public static final String GRAB_USER_KEY_UID = "uid";
    public static final String GRAB_USER_KEY_NICK = "nick";
    public static final String GRAB_USER_KEY_AVATOR = "userPhoto";
    public static final String GRAB_USER_KEY_AMOUNT = "amount";
    public static final String GRAB_USER_KEY_TIME = "time";

    /**
     *  扩展信息中的rpTopUid
     */
    public long rpTopUid;

    private static final long serialVersionUID = -4996228362178690007L;

    /**
     * The text lists rpId and the amount and page fields; it leaves out result, rpTopUid and
     * grabUserInfoList.
     */
    @Override
    public String toString() {
        return "PaoSaoRedResultInfo{" +
                "rpId = " + rpId +
                ", rpOwner = " + rpOwner +
                ", rpAmount = " + rpAmount +
                ", curPageIndex = " + curPageIndex +
                ", pageSum = " + pageSum +
                ", rpGrab = " + rpGrab +
                ", rpSum = " + rpSum +
                ", rpLeft = " + rpLeft +
                "}";
    }


}
