// Stand-in for the host app's IM event (com.garvato.core.im.event), posted on EventCenter.
package com.garvato.core.im.event;

import java.util.Map;

public class UpdatePortraitEventArgs {
    private final Long uid;
    private final Map<String, String> headPhotoMap;

    public UpdatePortraitEventArgs(Long uid, Map<String, String> headPhotoMap) {
        this.uid = uid;
        this.headPhotoMap = headPhotoMap;
    }

    public Long getUid() {
        return uid;
    }

    public Map<String, String> getPortrait() {
        return headPhotoMap;
    }

    public Map<String, String> getHeadPhotoMap() {
        return headPhotoMap;
    }
}
