/*
 * Holds the state of the Add screen's tabs. The extras give the page to open first and an optional
 * number to search for, and init builds the two tab entries from string resources. The view must
 * still be set when init runs, since release clears it.
 */
package com.yy.mobile.plugin.im.ui.addfriend;

import android.os.Bundle;

import com.garvato.core.live.gson.MenuInfo;
import com.yy.mobile.plugin.im.R;

import java.util.ArrayList;

/**
 * Tabs of the "Add" screen: add friend (page 0) and add group (page 1).
 * Extras: ADD_TYPE (initial page), YY (number to search for).
 */
public class AddFriendGroupPresenter {

    private AddFriendGroupView view;
    private int addType;
    private String yyId;
    private ArrayList<MenuInfo> menuList = new ArrayList<MenuInfo>();

    public AddFriendGroupPresenter(AddFriendGroupView view, Bundle extras) {
        this.view = view;
        if (extras != null) {
            // Missing extras leave addType at 0, the add-friend page, and yyId null.
            addType = extras.getInt("ADD_TYPE", 0);
            yyId = extras.getString("YY");
        }
    }

    public void init() {
        // Cleared first, so repeated init calls still give exactly two tabs.
        menuList.clear();
        menuList.add(menu(view.getContext().getString(R.string.im_str_add_friend)));
        menuList.add(menu(view.getContext().getString(R.string.im_str_add_group)));
    }

    private static MenuInfo menu(String tabName) {
        MenuInfo info = new MenuInfo();
        info.tabName = tabName;
        return info;
    }

    public ArrayList<MenuInfo> getMenuList() {
        return menuList;
    }

    public int getInitialPage() {
        return addType;
    }

    public String getYyId() {
        return yyId;
    }

    public void release() {
        view = null;
    }
}
