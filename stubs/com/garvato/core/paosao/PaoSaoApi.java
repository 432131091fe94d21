// Stand-in for the host app's live-room group ("paosao") API (com.garvato.core.paosao), reached through CoreApiManager when the host has it.
package com.garvato.core.paosao;

import android.support.v4.app.FragmentManager;

import java.util.Map;

public interface PaoSaoApi {

    Map getUserInfoMap();

    void requestGroupInfo();

    Map getGroupInfoMap();

    Map getPaoSaoInfo();

    void showGatherDialog(FragmentManager fm, long channelId, long sid, long ssid, String tag, Object extra);
}
