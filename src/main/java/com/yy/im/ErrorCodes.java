package com.yy.im;

/**
 * 服务层公共错误码
 */
public enum ErrorCodes {

	// 操作成功
	SUCCESS,

	// 操作失败
	ERROR

}
