/*
 * Contract for posting start and stop requests with caller-supplied state.
 */
package com.yy.im;

public interface ImRequestSender {

    public int postStart(Object state);

    public int postStop(Object state);
}
