// Stand-in for the host app's common-concern callbacks (com.garvato.core.foundation): onReceiveCommonConcernResp(Map<Long, List<Long>>, Map<Long, String>), onReceiveLbsTimeResp(Map<Long, LbsTime>).
package com.garvato.core.foundation;

import com.garvato.core.ICoreClient;

public interface ICommonConcernClient extends ICoreClient {
}
