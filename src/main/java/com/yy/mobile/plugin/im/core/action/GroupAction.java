package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;

/**
 * 群列表的变更，由GroupListReducer处理
 */
public interface GroupAction extends Action {
}
