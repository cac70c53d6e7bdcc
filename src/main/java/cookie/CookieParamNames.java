/*
 * Key strings for the two settings that CookieHttpParams writes.
 */
package cookie;

@Deprecated
public interface CookieParamNames {

    public static final String COOKIE_DATE_PATTERNS = "http.protocol.cookie-datepatterns";
    public static final String SINGLE_COOKIE_HEADER = "http.protocol.single-cookie-header";
}
