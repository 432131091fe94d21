// Stand-in for the host app's sign-in state (host login, com.yy.mobile.bizmodel.login).
package com.yy.mobile.bizmodel.login;

public enum LoginStateType {
    NotLogin, Logined
}
