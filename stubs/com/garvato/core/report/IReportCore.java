// Stand-in for the host app's report core interface (com.garvato.core.report).
package com.garvato.core.report;

import com.garvato.core.IBaseCore;

public interface IReportCore extends IBaseCore {

    void requestScreenShot(String contextTag);

    void uploadScreenShot(String reportContent, String path);
}
