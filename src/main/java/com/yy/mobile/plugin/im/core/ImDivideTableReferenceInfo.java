package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.field.DatabaseField;

/**
 * 拆表的引用：好友uid和存放其1v1消息的拆分表名
 */
public class ImDivideTableReferenceInfo {

    @DatabaseField(id = true)
    private long uid;

    @DatabaseField
    private String divide_table_name;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setDivide_table_name(String divide_table_name) {
        this.divide_table_name = divide_table_name;
    }
}
