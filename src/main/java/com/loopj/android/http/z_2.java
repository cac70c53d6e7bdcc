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
 * again, and sleeps b ms before every retry.
 */
class z_2 implements cz.msebera.android.httpclient.client.HttpRequestRetryHandler {
    // exceptions that are always retried
    private static final HashSet<Class<?>> c = new HashSet<>();
    // exceptions that are never retried
    private static final HashSet<Class<?>> d = new HashSet<>();
    // maximum number of retries
    private final int a;
    // delay before a retry in milliseconds
    private final int b;

    static {
        c.add(NoHttpResponseException.class);
        c.add(UnknownHostException.class);
        c.add(SocketException.class);

        d.add(InterruptedIOException.class);
        d.add(SSLException.class);
    }

    public z_2(int maxRetries, int retryDelayMillis) {
        this.a = maxRetries;
        this.b = retryDelayMillis;
    }

    /**
     * Adds to the never-retry set. Both sets are static, so this applies to every instance.
     */
    static void b(Class<?> cls) {
        d.add(cls);
    }

    /**
     * Adds to the always-retry set. This is static and shared by all instances.
     */
    static void c(Class<?> cls) {
        c.add(cls);
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        Boolean requestSent = (Boolean) context.getAttribute("http.request_sent");
        boolean sent = (requestSent != null && requestSent.booleanValue()) ? true : false;

        boolean retry = true;

        // With a = 3, counts 1 to 3 may retry and count 4 stops.
        if (executionCount > a) {
            // Do not retry if over max retry count
            retry = false;
        } else if (d(c, exception)) {
            // always retry exceptions on the retry list
            retry = true;
        } else if (d(d, exception)) {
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
            // Blocks the calling thread for b ms.
            SystemClock.sleep(b);
        } else {
            exception.printStackTrace();
        }

        return retry;
    }

    // Checks whether the error is an instance of any class in the set
    protected boolean d(HashSet<Class<?>> list, Throwable error) {
        // Matches subclasses too. An empty set matches nothing.
        for (Class<?> cls : list) {
            if (cls.isInstance(error)) {
                return true;
            }
        }
        return false;
    }
}
