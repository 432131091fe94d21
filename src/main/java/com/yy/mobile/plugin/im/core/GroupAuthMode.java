/*
 * Five values for how joining a group is checked, Unknown among them.
 */
package com.yy.mobile.plugin.im.core;

/**
 * 加群验证方式
 */
public enum GroupAuthMode {
    NoAuth,
    NeedAuth,
    BySession,
    NoAdding,
    Unknown
}
