// Stand-in for the host app's audio media core interface (com.garvato.core.media).
package com.garvato.core.media;

import com.garvato.core.IBaseCore;
import com.garvato.core.media.bratevik.AudioCallbacks;

public interface IMediaCore extends IBaseCore {

    void startRecord(String path, AudioCallbacks.RecordListener listener);

    void stopRecord();

    long getAudioDuration(String path);

    void startPlay(String path, AudioCallbacks.PlayListener listener);

    void stopPlay();
}
