// Stand-in for the host app's logger under its third name (host framework): the same statics as Logger.
package com.yy.mobile.util.log;

public class AppLog extends Logger {
}
