/*
 * Checks when RequestRetryHandler agrees to retry: only once a request is stored in the HTTP
 * context, only up to the execution count limit, and not for SSL failures.
 */
package com.loopj.android.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import javax.net.ssl.SSLException;

import cz.msebera.android.httpclient.NoHttpResponseException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryHandlerTest {

    @Test
    public void retriesListedFailuresOfASentRequestUpToTheLimit() {
        // Built with 3 as the limit the asserts below bear out: execution count 3 retries and 4
        // does not.
        RequestRetryHandler handler = new RequestRetryHandler(3, 0);
        BasicHttpContext context = new BasicHttpContext();
        NoHttpResponseException noResponse = new NoHttpResponseException("no response");
        // Without an "http.request" attribute in the context, even a listed failure is not
        // retried.
        assertFalse(handler.retryRequest(noResponse, 1, context));
        context.setAttribute("http.request", new HttpGet("http://localhost/"));
        assertTrue(handler.retryRequest(noResponse, 3, context));
        assertFalse(handler.retryRequest(noResponse, 4, context));
        // Still within the limit, yet an SSLException is refused.
        assertFalse(handler.retryRequest(new SSLException("handshake"), 1, context));
    }
}
