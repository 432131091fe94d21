// Stand-in for the host app's sign-in (auth core): knows which uid is signed in and tells IAuthClient clients.
package com.garvato.core.auth;

import com.garvato.core.AbstractBaseCore;
import com.yy.mobile.bizmodel.login.Account;
import com.yy.mobile.bizmodel.login.LoginStateType;

import java.util.UUID;

public class AuthCoreImpl extends AbstractBaseCore implements IAuthCore {

    private long uid;
    private String token;
    private LastLoginAccountInfo lastAccount;

    /** Signs uid in: a new session token, the last account, then onLoginStateChange and onLoginSucceed. */
    public void login(long uid) {
        this.uid = uid;
        token = UUID.randomUUID().toString();
        lastAccount = new LastLoginAccountInfo();
        lastAccount.userId = uid;
        lastAccount.passport = String.valueOf(uid);
        notifyClients(IAuthClient.class, "onLoginStateChange", LoginStateType.Logined);
        notifyClients(IAuthClient.class, "onLoginSucceed", uid);
    }

    /** Signs out; the last account is kept, as a host keeps it for its next start. */
    public void logout() {
        uid = 0;
        token = null;
        notifyClients(IAuthClient.class, "onLoginStateChange", LoginStateType.NotLogin);
        notifyClients(IAuthClient.class, "onLogout");
    }

    public long getUid() {
        return uid;
    }

    public Account getAccount() {
        return uid > 0 ? new Account(uid) : null;
    }

    @Override
    public LastLoginAccountInfo getLastLoginAccount() {
        return lastAccount;
    }

    @Override
    public LastLoginAccountInfo getLastLoginAccountInfo() {
        return lastAccount;
    }

    @Override
    public String getCookie() {
        return token;
    }

    /** This host has no anonymous session. */
    @Override
    public long getAnonymousUid() {
        return 0;
    }

    @Override
    public String getAccessToken() {
        return token;
    }

    @Override
    public byte[] getLoginTicket() {
        return token == null ? null : token.getBytes();
    }

    @Override
    public String getLoginExtra() {
        return "";
    }
}
