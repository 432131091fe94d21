// Stand-in for the host app's "start IM" event (com.yy.mobile.event), posted on EventCenter to start the plug-in's IM.
package com.yy.mobile.event;

public class ImEvent {
}
