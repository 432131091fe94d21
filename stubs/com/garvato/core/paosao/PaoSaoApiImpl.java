// Stand-in for the host's live-room group ("paosao") service behind PaoSaoApi: the signed-in user's team (channel id, member cap, role), its info callback and the gather request.
package com.garvato.core.paosao;

import android.support.v4.app.FragmentManager;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ICavalierClient;

import java.util.HashMap;
import java.util.Map;

public class PaoSaoApiImpl implements PaoSaoApi {

    private final Map<String, Object> groupInfo = new HashMap<>();
    private final Map<String, Object> userInfo = new HashMap<>();
    private String groupName = "";

    /** The host puts the signed-in user in a team: role 1 leader, 2 admin, else member. */
    public synchronized void setTeam(String name, long teamId, int maxNum, int role) {
        groupName = name;
        groupInfo.put("t_id", teamId);
        groupInfo.put("t_max_num", maxNum);
        userInfo.put("paosaorole", role);
    }

    @Override
    public synchronized Map getUserInfoMap() {
        return new HashMap<>(userInfo);
    }

    @Override
    public synchronized void requestGroupInfo() {
        if (!groupInfo.containsKey("t_id")) {
            return;
        }
        int role = (Integer) userInfo.get("paosaorole");
        ICoreManagerBase.notifyClients(ICavalierClient.class, "onCurrentUserPaoSaoGroupInfo", groupName,
                role == 2 ? 1 : 0, groupInfo.get("t_id"), 0L, role == 1 ? 1 : 0, new HashMap<String, Object>(groupInfo));
    }

    @Override
    public synchronized Map getGroupInfoMap() {
        return new HashMap<>(groupInfo);
    }

    @Override
    public synchronized Map getPaoSaoInfo() {
        return new HashMap<>(userInfo);
    }

    /** Starts a gather of the team to the given channel; only a leader or an admin may (result 2 otherwise). */
    @Override
    public synchronized void showGatherDialog(FragmentManager fm, long channelId, long sid, long ssid, String tag, Object extra) {
        Object role = userInfo.get("paosaorole");
        boolean allowed = role != null && ((Integer) role == 1 || (Integer) role == 2);
        ICoreManagerBase.notifyClients(ICavalierClient.class, "onStartGroupGatherResult", allowed ? 0 : 2);
    }
}
