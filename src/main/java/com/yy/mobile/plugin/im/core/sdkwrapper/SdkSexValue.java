package com.yy.mobile.plugin.im.core.sdkwrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 性别的值
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SdkSexValue {
}
