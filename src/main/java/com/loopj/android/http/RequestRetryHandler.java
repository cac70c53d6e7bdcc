package com.loopj.android.http;

import android.os.SystemClock;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.NoHttpResponseException;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

/**
 * Retry policy for failed requests. It decides for each IOException whether to run the request
 * again, and sleeps retryDelayMillis ms before every retry.
 */
class RequestRetryHandler implements cz.msebera.android.httpclient.client.HttpRequestRetryHandler {
    // exceptions that are always retried
    private static final HashSet<Class<?>> alwaysRetried = new HashSet<>();
    // exceptions that are never retried
    private static final HashSet<Class<?>> neverRetried = new HashSet<>();
    // maximum number of retries
    private final int maxRetries;
    // delay before a retry in milliseconds
    private final int retryDelayMillis;

    static {
        alwaysRetried.add(NoHttpResponseException.class);
        alwaysRetried.add(UnknownHostException.class);
        alwaysRetried.add(SocketException.class);

        neverRetried.add(InterruptedIOException.class);
        neverRetried.add(SSLException.class);
    }

    public RequestRetryHandler(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    /**
     * Adds to the never-retry set. Both sets are static, so this applies to every instance.
     */
    static void addNeverRetried(Class<?> cls) {
        neverRetried.add(cls);
    }

    /**
     * Adds to the always-retry set. This is static and shared by all instances.
     */
    static void addAlwaysRetried(Class<?> cls) {
        alwaysRetried.add(cls);
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        Boolean requestSent = (Boolean) context.getAttribute("http.request_sent");
        boolean sent = (requestSent != null && requestSent.booleanValue()) ? true : false;

        boolean retry = true;

        // With maxRetries = 3, counts 1 to 3 may retry and count 4 stops.
        if (executionCount > maxRetries) {
            // Do not retry if over max retry count
            retry = false;
        } else if (isInstanceOfAny(alwaysRetried, exception)) {
            // always retry exceptions on the retry list
            retry = true;
        } else if (isInstanceOfAny(neverRetried, exception)) {
            // never retry exceptions on the non-retry list
            retry = false;
        } else {
            // unknown exceptions are retried by default
            retry = true;
        }

        // Without the request in the context, the handler never retries.
        if (retry && ((HttpUriRequest) context.getAttribute("http.request")) == null) {
            return false;
        }

        if (retry) {
            // Blocks the calling thread for retryDelayMillis ms.
            SystemClock.sleep(retryDelayMillis);
        } else {
            exception.printStackTrace();
        }

        return retry;
    }

    // Checks whether the error is an instance of any class in the set
    protected boolean isInstanceOfAny(HashSet<Class<?>> list, Throwable error) {
        // Matches subclasses too. An empty set matches nothing.
        for (Class<?> cls : list) {
            if (cls.isInstance(error)) {
                return true;
            }
        }
        return false;
    }
}
