// Stand-in for the host app's "app is terminating" event (com.yy.mobile.event), posted on EventCenter.
package com.yy.mobile.event;

public class AppTerminateEventArgs {
}
