/*
 * A statistics record with a key, a success flag and a time, with no setters. Only code in this
 * package can create one, since the constructor is package-private.
 */
package com.im.stats;

public class SimpleStatRecord implements StatRecord {
	private String key;
	
	private boolean success;
	
	private long time;
	
	SimpleStatRecord(String key, boolean success, long time) {
		this.key = key;
		this.success = success;
		this.time = time;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public boolean isSuccess() {
		return success;
	}

	@Override
	public long getTime() {
		return time;
	}
}
