/*
 * Persists two sequence values per row in im_msg_max_seq_info. The id picks the row, and the two
 * constants below give the ids of the only two rows named here.
 */
package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "im_msg_max_seq_info")
public class MaxSeqInfo implements Serializable {

    public static final int IM_USER_MAXSEQ_ID  = 1;
    public static final int IM_GROUP_MAXSEQ_ID = 2;

    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public long maxSeq1;

    @DatabaseField
    public long maxSeq2;

    public MaxSeqInfo() {

    }

    /**
     * Both sequence values start at 0 with this constructor.
     */
    public MaxSeqInfo(int id) {
        this.id = id;
    }

    public MaxSeqInfo(int id, long maxSeq1, long maxSeq2) {
        this.id = id;
        this.maxSeq1 = maxSeq1;
        this.maxSeq2 = maxSeq2;
    }

    @Override
    public String toString() {
        return "[" +
                "id = " + id +
                ", maxSeq1 = " + maxSeq1 +
                ", maxSeq2 = " + maxSeq2 + "] " ;
    }

}
