package com.yy.mobile.plugin.im.core.paosao;

import com.garvato.core.IBaseCore;

/**
 * Core that turns received group messages into the plug-in's special message events.
 */
public interface ImRecvCore extends IBaseCore {
}
