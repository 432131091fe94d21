package com.im.stats;

import org.apache.http.impl.client.DefaultHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads the SDK's log packs (system event 12) with StatisticsPoster, one at a time, off the
 * IM thread.
 */
public class StatsCollector {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void report(final String logStr) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new StatisticsPoster(new DefaultHttpClient(), logStr).post();
            }
        });
    }
}
