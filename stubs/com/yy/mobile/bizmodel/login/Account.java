// Stand-in for the host app's account held by its state store (host login, com.yy.mobile.bizmodel.login).
package com.yy.mobile.bizmodel.login;

public class Account {

    public final long userId;

    public Account(long userId) {
        this.userId = userId;
    }
}
