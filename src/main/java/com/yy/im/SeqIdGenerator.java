/*
 * Issues increasing sequence ids seeded from the clock and records each one so containsSeqId can
 * recognise it. It also builds and parses test message texts that embed an id after a marker; the
 * id methods are synchronized on the instance.
 */
package com.yy.im;

import java.sql.Date;
import java.util.Set;
import java.util.TreeSet;

public class SeqIdGenerator {
	private static final String TEST_PREFIX = "MyChatTest: ";
	private static final String SEQ_ID_PREFIX = "SeqId=";
	private Set<Long> usedSeqIds = new TreeSet<Long>();
	private long lastSeqId = 0;
	
	public String formatTestMessage(long seqId, String test) {
		// The prefix already ends in a space, so formatTestMessage(7, "hi") gives "MyChatTest:  hi
		// SeqId=7", and parseSeqId reads back 7.
		return TEST_PREFIX + " " + test + " " + SEQ_ID_PREFIX + seqId;
	}
	
	public boolean isTestMessage(String msgText) {
		return msgText.lastIndexOf(TEST_PREFIX) == 0;
	}
	
	public long parseSeqId(String testMsg) {
		int index = testMsg != null ? testMsg.lastIndexOf(SEQ_ID_PREFIX) : -1;
		if (testMsg != null && index != -1) {
			return Long.valueOf(testMsg.substring(index + SEQ_ID_PREFIX.length(), testMsg.length()));
		} else {
			return -1;
		}
	}
	
	// 用当前时间作为初始seq id
	public synchronized long nextTimeSeqId() {
		// Keeps the low 28 bits of the clock in ms. If that value does not exceed lastSeqId,
		// lastSeqId + 1 is used instead.
		long seqId = new Date(System.currentTimeMillis()).getTime() & 0xFFFFFFF;
		if (seqId <= lastSeqId) { 
			seqId = lastSeqId + 1;
		}
		
		lastSeqId = seqId;
		usedSeqIds.add(seqId);
		return seqId;
	}
	
	public synchronized long nextSeqId() {
		// A zero lastSeqId means nothing has been issued yet, so the first id comes from the clock
		// and later ones simply increment.
		if (lastSeqId == 0) {
			lastSeqId = nextTimeSeqId();
		} else {
			lastSeqId += 1;
			usedSeqIds.add(lastSeqId);
		}
		
		return lastSeqId;
	}
	
	public synchronized boolean containsSeqId(long seqId) {
		return usedSeqIds.contains(seqId);
	}
}
