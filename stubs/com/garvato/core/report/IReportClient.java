// Stand-in for the host app's report callbacks (com.garvato.core.report): onBroadChatSettingGetScreenShot(String tag, String path).
package com.garvato.core.report;

import com.garvato.core.ICoreClient;

public interface IReportClient extends ICoreClient {
}
