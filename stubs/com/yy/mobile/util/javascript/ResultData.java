// Stand-in for the host app's JS API reply (com.yy.mobile.util.javascript).
package com.yy.mobile.util.javascript;

public class ResultData {

    public int code;

    public String msg;
}
