// Stand-in for the host app's user profile record (com.garvato.core.user).
package com.garvato.core.user;

public class UserInfo {

    public enum OnlineState {
        Online, Invisible, Busy, Left, InGame, Offline
    }

    public long userId;
    public long yyId;
    public String nickName;
    public String signature;
    public String description;
    public String iconUrl;
    public String iconUrl_100_100;
    public String iconUrl_144_144;
    public String iconUrl_640_640;
    public String reserve1;
    public String reserve2;
    public String reserve3;
    public Gender gender = Gender.Unknown;
    public OnlineState onlineState = OnlineState.Offline;
    public int area;
    public int city;
    public int province;
    public int birthday;
    public int iconIndex;
    public int credits;
}
