package cookie;

import cz.msebera.android.httpclient.params.f_2;
import cz.msebera.android.httpclient.params.j_2;

import markers.ClassMarker;

import java.util.Collection;

@Deprecated
@ClassMarker
public class CookieHttpParams extends f_2 {
    public CookieHttpParams(j_2 params) {
        super(params);
    }

    public void setCookieDatePatterns(Collection<String> patterns) {
        // Must stay equal to CookieParamNames.COOKIE_DATE_PATTERNS, or readers looking up that
        // constant find nothing.
        a.setParameter("http.protocol.cookie-datepatterns", patterns);
    }

    public void setSingleCookieHeader(boolean singleHeader) {
        // Must stay equal to CookieParamNames.SINGLE_COOKIE_HEADER.
        a.setBooleanParameter("http.protocol.single-cookie-header", singleHeader);
    }
}
