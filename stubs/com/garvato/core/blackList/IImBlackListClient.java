// Stand-in for the host app's blacklist callbacks (com.garvato.core.blackList): onImGetBlackListBatchRes, onImDelBlackListBatchRes, onMoveBuddyToBackListNotify, onDelFromBackListNotify, onIsInBlackListRes.
package com.garvato.core.blackList;

import com.garvato.core.ICoreClient;

public interface IImBlackListClient extends ICoreClient {
}
