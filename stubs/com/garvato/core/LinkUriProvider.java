// Stand-in for the host app's service-link ids (com.garvato.core).
package com.garvato.core;

public class LinkUriProvider {

    /** The service type of IM data on the host's service link. */
    public static final int SVC_TYPE_IM = 15;
}
