/*
 * Read-only view of a statistic: its key, its outcome and its time.
 */
package com.im.stats;

public interface StatRecord {

	public String getKey();

	public boolean isSuccess();

	public long getTime();

}
