// Stand-in for the host app's mobile-live core interface (com.garvato.core.mobilelive).
package com.garvato.core.mobilelive;

import com.garvato.core.IBaseCore;

public interface IMobileLiveCore extends IBaseCore {

    boolean hasRecordAudioPermission();

    boolean isRecordPermissionGranted();
}
