// Stand-in for the host app's audio record/play callbacks (com.garvato.core.media.bratevik).
package com.garvato.core.media.bratevik;

public class AudioCallbacks {

    public interface RecordListener {

        void onRecordProgress(int percentage, int milliseconds);

        void onRecordError();

        void onRecordStop(int status, int milliseconds);

        void onReachMaxDuration(int status, int milliseconds);
    }

    public interface PlayListener {

        void onPlayProgress(int percentage, int milliseconds, int duration);

        void onPlayError();

        void onPlayStop(int milliseconds, int duration);

        void onPlayComplete(int milliseconds, int duration);
    }
}
