// Stand-in for the host app's mobile-live core: whether the app holds the microphone permission.
package com.garvato.core.mobilelive;

import android.Manifest;
import android.content.pm.PackageManager;

import com.garvato.core.AbstractBaseCore;

public class MobileLiveCoreImpl extends AbstractBaseCore implements IMobileLiveCore {

    @Override
    public boolean hasRecordAudioPermission() {
        return getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isRecordPermissionGranted() {
        return hasRecordAudioPermission();
    }
}
