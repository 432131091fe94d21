// Stand-in for the host app's ent channel: hands each request of a registered protocol to the service server that serves it, answers IEntClient clients on the main thread.
package com.garvato.core.ent;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class EntCoreImpl extends AbstractBaseCore implements IEntCore {

    /** A service server on the far side of the channel: the answer to one request. */
    public interface Server {
        IEntProtocol answer(IEntProtocol req) throws Exception;
    }

    /** A service on the host's service link: the data it pushes back for data sent to it, or null. */
    public interface SvcServer {
        byte[] answer(byte[] data) throws Exception;
    }

    private static final Map<Uint32, Server> SERVERS = new ConcurrentHashMap<>();
    private static final Map<Integer, SvcServer> SVC_SERVERS = new ConcurrentHashMap<>();
    private static final ExecutorService SVC_LINK = Executors.newSingleThreadExecutor();

    private final AtomicLong nextId = new AtomicLong();
    private final ExecutorService link = Executors.newSingleThreadExecutor();

    /** The server that serves every message of maxType (a protocol's registration names it). */
    public static void registerServer(Uint32 maxType, Server server) {
        SERVERS.put(maxType, server);
    }

    public static void registerSvcServer(int svcType, SvcServer server) {
        SVC_SERVERS.put(svcType, server);
    }

    /** Sends data to the service of svcType; its answer comes to IEntClient clients as onReceiveSvcData(svcType, data). */
    public static void sendSvcData(final int svcType, final byte[] data) {
        SVC_LINK.execute(new Runnable() {
            @Override
            public void run() {
                SvcServer server = SVC_SERVERS.get(svcType);
                try {
                    byte[] answer = server == null ? null : server.answer(data);
                    if (answer != null) {
                        ICoreManagerBase.notifyClients(IEntClient.class, "onReceiveSvcData", svcType, answer);
                    }
                } catch (Exception e) {
                    Logger.error("EntCore", "svc " + svcType + " failed: " + e);
                }
            }
        });
    }

    @Override
    public String send(final IEntProtocol req) {
        final String id = String.valueOf(nextId.incrementAndGet());
        link.execute(new Runnable() {
            @Override
            public void run() {
                Server server = SERVERS.get(req.getMsgMaxType());
                try {
                    if (server == null) {
                        throw new IllegalStateException("no server for max type " + req.getMsgMaxType());
                    }
                    ICoreManagerBase.notifyClients(IEntClient.class, "onReceiveWithContext", server.answer(req), new EntContextV2(id));
                } catch (Exception e) {
                    ICoreManagerBase.notifyClients(IEntClient.class, "onError", req, new EntError(id, e.toString()));
                }
            }
        });
        return id;
    }
}
