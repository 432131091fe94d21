// Stand-in for the host app's menu/tab entry (com.garvato.core.live.gson).
package com.garvato.core.live.gson;

public class MenuInfo {

    public String tabName;
}
