/*
 * Callback that receives statistics records one at a time or as a batch.
 */
package com.im.stats;

import java.util.ArrayList;

public interface StatListener {

	public void onRecords(ArrayList<SimpleStatRecord> records);
	
	public void onRecord(SimpleStatRecord record);
}
