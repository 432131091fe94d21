// Stand-in for the host app's user live-room state (com.garvato.core.foundation).
package com.garvato.core.foundation;

import java.util.Map;

public class DirectSeedingRoomStatusInfo {

    public long mUid;
    public int mType;
    public String mTitle;
    public long mTopCid;
    public long mSubCid;
    public long mTimeStamp;
    public Map<Long, String> mMapExtend;
}
