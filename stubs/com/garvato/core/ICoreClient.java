// Stand-in for the host app's core-client marker (host framework): every I*Client interface extends it.
package com.garvato.core;

public interface ICoreClient {
}
