// Stand-in for the host app's audio media core: records with MediaRecorder, plays with MediaPlayer.
package com.garvato.core.media;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.media.bratevik.AudioCallbacks;

public class MediaCoreImpl extends AbstractBaseCore implements IMediaCore {

    private static final int MAX_RECORD_MS = 60000;

    private MediaRecorder recorder;
    private AudioCallbacks.RecordListener recordListener;
    private long recordStart;
    private MediaPlayer player;
    private AudioCallbacks.PlayListener playListener;

    @Override
    public void startRecord(String path, final AudioCallbacks.RecordListener listener) {
        stopRecord();
        recordListener = listener;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.setMaxDuration(MAX_RECORD_MS);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        listener.onReachMaxDuration(0, MAX_RECORD_MS);
                        stopRecord();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            recordListener = null;
            listener.onRecordError();
        }
    }

    @Override
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        MediaRecorder r = recorder;
        AudioCallbacks.RecordListener l = recordListener;
        recorder = null;
        recordListener = null;
        int status = 0;
        try {
            r.stop();
        } catch (RuntimeException e) {
            status = -1;
        }
        r.release();
        l.onRecordStop(status, (int) (SystemClock.elapsedRealtime() - recordStart));
    }

    /** The file's length in milliseconds, 0 when it holds no readable audio. */
    @Override
    public long getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void startPlay(String path, final AudioCallbacks.PlayListener listener) {
        stopPlay();
        final MediaPlayer p = new MediaPlayer();
        player = p;
        playListener = listener;
        try {
            p.setDataSource(path);
            p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    int duration = mp.getDuration();
                    release(p);
                    listener.onPlayComplete(duration, duration);
                }
            });
            p.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    release(p);
                    listener.onPlayError();
                    return true;
                }
            });
            p.prepare();
            p.start();
        } catch (Exception e) {
            release(p);
            listener.onPlayError();
        }
    }

    @Override
    public void stopPlay() {
        MediaPlayer p = player;
        AudioCallbacks.PlayListener l = playListener;
        if (p == null) {
            return;
        }
        int position = p.getCurrentPosition();
        int duration = p.getDuration();
        p.stop();
        release(p);
        l.onPlayStop(position, duration);
    }

    private void release(MediaPlayer p) {
        if (player == p) {
            player = null;
            playListener = null;
        }
        p.release();
    }
}
