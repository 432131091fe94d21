// Stand-in for the host app's ent channel core interface (com.garvato.core.ent): requests to the host's service servers.
package com.garvato.core.ent;

import com.garvato.core.IBaseCore;
import com.garvato.core.ent.protos.IEntProtocol;

public interface IEntCore extends IBaseCore {

    /** Sends req; returns the request id its answer carries in EntContextV2. */
    String send(IEntProtocol req);
}
