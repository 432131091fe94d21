// Stand-in for the host app's followed-anchors callback (com.garvato.core.subscribe): onQueryBookAnchorBatchResult(long, Map<Long, Boolean>).
package com.garvato.core.subscribe;

import com.garvato.core.ICoreClient;

public interface IAttentionFriendClient extends ICoreClient {
}
