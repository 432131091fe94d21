/*
 * Immutable package-private holder that pairs a user's uid and name with a sequence value.
 */
package com.yy.mobile.plugin.im.core;

final class UserSeqRecord {
	final long uid;
	final long seq;
	final String name;

	UserSeqRecord(long uid, String name, long userSeq) {
		this.uid = uid;
		this.seq = userSeq;
		this.name = name;
	}
}
