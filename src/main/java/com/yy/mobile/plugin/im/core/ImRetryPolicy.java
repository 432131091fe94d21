package com.yy.mobile.plugin.im.core;

import com.yy.mobile.http.ProgressListener;
import com.yy.mobile.http.Request;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.util.log.Logger;

/**
 * Im网络重试策略
 */
public class ImRetryPolicy implements ProgressListener {

    private static final String TAG = "ImRetryPolicy";

    /**
     * The current timeout in milliseconds.
     */
    private int timeoutMs;

    /**
     * The current retry count.
     */
    private int retryCount;

    /**
     * The maximum number of retries.
     */
    private final int maxRetries;

    /**
     * The backoff multiplier for the policy.
     */
    private final float backoffMult;

    /**
     * The default socket timeout in milliseconds
     */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    /**
     * The default number of retries
     */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /**
     * The default backoff multiplier
     */
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    public static final int LONG_TIMEOUT_MS = 6 * 1000;

    public static final int EXTRA_RETRIES = 3;

    public static final float SLOW_BACKOFF_MULT = 0.4f;

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public ImRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    /**
     * Constructs a new retry policy.
     *
     * @param initialTimeoutMs  The initial timeout for the policy.
     * @param maxNumRetries     The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public ImRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMult = backoffMultiplier;
    }

    /**
     * Returns the current timeout.
     */
    public int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Returns the current retry count.
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param request the request to retry
     * @param error   The error for the retry
     * @throws RequestError In the event that the retry could not be performed (for example if we
     *                      ran out of attempts), the request's error will be re-thrown.
     */
    public void retry(Request request, RequestError error) {
        Logger.info(TAG, "ImRetryPolicy retry");
        ++retryCount;
        // Timeout grows by timeoutMs * backoffMult per retry, and the compound assignment
        // truncates it to int. Example: 2500 with multiplier 1 gives 5000, then 10000. With 0.4 it
        // gives 3500.
        timeoutMs += (timeoutMs * backoffMult);
        // The count is raised before the check, and hasRetriesLeft uses <=. So maxRetries 1 allows
        // one retry, and the second call rethrows the error.
        if (!hasRetriesLeft()) {
            throw error;
        }
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasRetriesLeft() {
        return (retryCount <= maxRetries);
    }

}
