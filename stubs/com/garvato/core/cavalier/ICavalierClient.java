// Stand-in for the host app's live-room group callbacks (com.garvato.core.cavalier): onCurrentUserPaoSaoGroupInfo(...), onStartGroupGatherResult(int).
package com.garvato.core.cavalier;

import com.garvato.core.ICoreClient;

public interface ICavalierClient extends ICoreClient {
}
