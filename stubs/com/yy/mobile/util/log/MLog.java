// Stand-in for the host app's logger under its second name (host framework): the same statics as Logger.
package com.yy.mobile.util.log;

public class MLog extends Logger {
}
