package com.yy.mobile.plugin.im.core.sdkwrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 在线状态值
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SdkPresenceValue {
}
