// Stand-in for the host app's file request queue (com.yy.mobile.file): one worker thread, answers on the main thread.
package com.yy.mobile.file;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileRequestManager {

    private static final FileRequestManager INSTANCE = new FileRequestManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FileRequestManager getInstance() {
        return INSTANCE;
    }

    public <T> void submit(final FileRequest<T> request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = request.perform();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliver(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(new FileRequestException(e.toString(), e));
                        }
                    });
                }
            }
        });
    }
}
