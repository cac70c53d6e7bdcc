/*
 * Writes two cookie settings, a collection of date patterns and a single-header boolean, into the
 * HttpParams passed to the constructor, under the same keys that CookieParamNames lists.
 */
package cookie;

import cz.msebera.android.httpclient.params.HttpAbstractParamBean;
import cz.msebera.android.httpclient.params.HttpParams;

import cz.msebera.android.httpclient.annotation.NotThreadSafe;

import java.util.Collection;

@Deprecated
@NotThreadSafe
public class CookieHttpParams extends HttpAbstractParamBean {
    public CookieHttpParams(HttpParams params) {
        super(params);
    }

    public void setCookieDatePatterns(Collection<String> patterns) {
        params.setParameter("http.protocol.cookie-datepatterns", patterns);
    }

    public void setSingleCookieHeader(boolean singleHeader) {
        params.setBooleanParameter("http.protocol.single-cookie-header", singleHeader);
    }
}
