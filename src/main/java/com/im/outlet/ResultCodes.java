/*
 * Only result code 200 counts as success; every other value is a failure.
 */
package com.im.outlet;

public class ResultCodes {
	public static boolean isSuccess(int res) {
		return (res == 200);
	}
}
