/*
 * Immutable event payload for a red-bag grab result: a result code, a description, an amount and a
 * red-bag id, all fixed by the constructor.
 */
package com.yy.mobile.plugin.im.core.event;

public final class GrabRedBagResultEventArgs {
    private final int result;

    public int getResult() {
        return result;
    }

    public String getDesc() {
        return desc;
    }

    public long getMoney() {
        return money;
    }

    public String getRpId() {
        return rpId;
    }

    private final String desc;
    private final long money;
    private final String rpId;

    public GrabRedBagResultEventArgs(int result, String desc, long money, String rpId) {
        this.result = result;
        this.desc = desc;
        this.money = money;
        this.rpId = rpId;
    }

    /**
     * Logs result, money and rpId only; desc is left out of the string.
     */
    @Override
    public String toString(){
        return "{GrabRedBagResultEventArgs result :"+result+" menoy :"+money+" rpId :"+rpId+"}";
    }

}
