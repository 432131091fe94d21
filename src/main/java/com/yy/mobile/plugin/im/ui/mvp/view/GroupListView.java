package com.yy.mobile.plugin.im.ui.mvp.view;

import com.yy.mobile.plugin.im.core.ImGroupInfo;

import java.util.List;

/**
 * View contract of the group list tab (MyGroupListFragment) for GroupListPresenter.
 */
public interface GroupListView {
    void hideStatus();

    void showNoData();

    void setGroups(List<ImGroupInfo> groups);
}
