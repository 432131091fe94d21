package com.im.outlet;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Message seqs are (seq, seqEx) pairs compared first by seq, then by seqEx.
 */
public class ImSeqUtils {
    private static final AtomicInteger seq = new AtomicInteger();

    public static int nextSeq() {
        return seq.incrementAndGet();
    }

    /** Negative, zero or positive as (seq1, seqEx1) is before, equal to or after (seq2, seqEx2). */
    public static int compareSeq(long seq1, long seqEx1, long seq2, long seqEx2) {
        return seq1 != seq2 ? Long.compare(seq1, seq2) : Long.compare(seqEx1, seqEx2);
    }

    public static int compareSeqIds(long seq1, long seqEx1, long seq2, long seqEx2) {
        return compareSeq(seq1, seqEx1, seq2, seqEx2);
    }
}
