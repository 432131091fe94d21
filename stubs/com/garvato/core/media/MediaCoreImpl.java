// Stand-in for the host app's audio media core: its recorder writes the clip itself (a WAV file of silence as long as it recorded) and reports that length; plays with MediaPlayer.
package com.garvato.core.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.media.bratevik.AudioCallbacks;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MediaCoreImpl extends AbstractBaseCore implements IMediaCore {

    private static final int MAX_RECORD_MS = 60000;

    /** 8 kHz, 8-bit mono. */
    private static final int WAV_BYTES_PER_SECOND = 8000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable maxDuration = new Runnable() {
        @Override
        public void run() {
            recordListener.onReachMaxDuration(0, MAX_RECORD_MS);
            stopRecord();
        }
    };
    private String recordPath;
    private AudioCallbacks.RecordListener recordListener;
    private long recordStart;
    private MediaPlayer player;
    private AudioCallbacks.PlayListener playListener;

    @Override
    public void startRecord(String path, final AudioCallbacks.RecordListener listener) {
        stopRecord();
        recordPath = path;
        recordListener = listener;
        recordStart = SystemClock.elapsedRealtime();
        main.postDelayed(maxDuration, MAX_RECORD_MS);
    }

    /** Writes the clip (silence as long as the recording ran: there is no microphone here) and reports its length. */
    @Override
    public void stopRecord() {
        if (recordListener == null) {
            return;
        }
        AudioCallbacks.RecordListener l = recordListener;
        recordListener = null;
        main.removeCallbacks(maxDuration);
        int milliseconds = (int) (SystemClock.elapsedRealtime() - recordStart);
        int bytes = milliseconds * WAV_BYTES_PER_SECOND / 1000;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(WAV_BYTES_PER_SECOND).putInt(WAV_BYTES_PER_SECOND).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(bytes);
        byte[] silence = new byte[bytes];
        Arrays.fill(silence, (byte) 0x80);
        try (OutputStream out = new FileOutputStream(recordPath)) {
            out.write(header.array());
            out.write(silence);
        } catch (IOException e) {
            l.onRecordError();
            return;
        }
        l.onRecordStop(0, milliseconds);
    }

    /** The length in milliseconds a recorded (WAV) file's header gives, 0 when it holds none. */
    @Override
    public long getAudioDuration(String path) {
        byte[] header = new byte[44];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(header);
        } catch (IOException e) {
            return 0;
        }
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = wav.getInt(28);
        return new String(header, 0, 4).equals("RIFF") && byteRate > 0 ? wav.getInt(40) * 1000L / byteRate : 0;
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
