// Stand-in for the host app's signed-in account record (host sign-in, com.garvato.core.auth).
package com.garvato.core.auth;

public class AccountInfo {

    public long userId;

    public String passport;
}
