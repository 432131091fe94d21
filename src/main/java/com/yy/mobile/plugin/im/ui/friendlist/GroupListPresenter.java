/*
 * Keeps the group list tab in step with the group core. Registering with ICoreManagerBase in the
 * constructor lets the @CoreEvent methods receive group client notifications. Each of those three
 * notifications reruns loadGroups, which reads the core's current list rather than the event's
 * arguments. release undoes the registration.
 */
package com.yy.mobile.plugin.im.ui.friendlist;

import com.yy.mobile.plugin.im.core.IImGroupClient;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.ui.mvp.view.GroupListView;
import com.yy.mobile.util.CollectionUtils;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.util.List;

/**
 * Group list tab presenter: hands the group core's groups to the view, again whenever the list
 * or membership changes.
 */
public class GroupListPresenter {
    private GroupListView view;

    public GroupListPresenter(GroupListView view) {
        ICoreManagerBase.addClient(this);
        this.view = view;
    }

    public void release() {
        ICoreManagerBase.removeClient(this);
    }

    /**
     * An empty list shows the no-data state. Otherwise the status view is hidden and the view gets
     * the whole list again, not a diff.
     */
    public void loadGroups() {
        List<ImGroupInfo> groups = ICoreManagerBase.getCore(IImGroupCore.class).getGroupList();
        if (CollectionUtils.isEmpty(groups)) {
            view.showNoData();
        } else {
            view.hideStatus();
            view.setGroups(groups);
        }
    }

    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onRequestGroupList(List<ImGroupInfo> groupList, CoreError error) {
        loadGroups();
    }

    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onJoinGroupOrFolderNotify(long groupId, long folderId, CoreError error) {
        loadGroups();
    }

    @CoreEvent(coreClientClass = IImGroupClient.class)
    public void onQuitGroupOrFolderNotify(long groupId, long folderId, CoreError error) {
        loadGroups();
    }
}
