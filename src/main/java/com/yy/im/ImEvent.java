/*
 * Base for wrapped events; each subclass reports one fixed integer code.
 */
package com.yy.im;

// 使用便利的类对各种事件进行封装，更容易通过argv取到参数
public abstract class ImEvent {
	public abstract int getEventCode();
}
