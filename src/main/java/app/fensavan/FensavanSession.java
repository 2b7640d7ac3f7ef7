/*
 * Logs in to a configured HTTPS host by posting form credentials and records each step as a
 * readable report appended to MainActivity.logBuilder. Its state is static: the constructor sets
 * product and calls initHttpClients, which builds the shared httpClient with a fresh cookie store,
 * so an instance must exist before login is called. login stores the host and credentials, posts
 * them, and sets loggedIn once the client's cookie store holds at least one cookie.
 * cookieHoursToLive reads the expires attribute of a cookie header string and reports how far in
 * the future it lies.
 */
package app.fensavan;

import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public final class FensavanSession {
	/**
	 * Sent as the X-BISCOTTI form field only when longer than two characters, so the empty default
	 * is never posted.
	 */
	public static String biscotti = "";
    public static String host = "https://server.example";
	public static String username = "username"; 
	public static String password = "password";
	/**
	 * login adds the expiry report for this header only when it is non-null.
	 */
	public static String cookieHeader;
	public static String product;
	/**
	 * Set to true by login only when the cookie store is non-empty after the post; this class
	 * never sets it back to false.
	 */
	public static boolean loggedIn = false;
	/**
	 * Shared by all instances and replaced on each initHttpClients call, which also drops the
	 * previous client's cookies; null until the first instance is constructed.
	 */
	public static DefaultHttpClient httpClient;
    /**
     * Assigned with this session before initHttpClients runs, so the field is already set when the
     * socket factory receives this.
     */
    public final HttpsTrustManager trustManager;

    public FensavanSession() {
        // product must be set before initHttpClients, which picks its client setup by this value;
        // every construction resets it to fensavan.
        product = "fensavan";
        trustManager = new HttpsTrustManager(this);
        this.initHttpClients();
    }

    /**
     * Builds a step-by-step report in sb and appends it to MainActivity.logBuilder once on every
     * return path, including each caught exception. If no instance has been constructed,
     * httpClient is still null and the resulting NullPointerException is not caught here.
     */
    public static void login(String loginHost, String loginUsername, String loginPassword) {
        StringBuilder sb;

        // Stored statically, so later reads see the last host and credentials passed in.
        host = loginHost;
        username = loginUsername;
        password = loginPassword;

        sb = new StringBuilder("\n\n" + DateFormat.getDateTimeInstance().format(new Date()) + "   Cookie Login  " + product
                + "\n   Step 0. Host_" + "_" + host + "__" + "   Username_" + "_" + username + "__"
                + " ");
        URL postUrl;
        try {

            //build the Url string
            postUrl = new URL(host + "/LOGIN");

            //diagnostic
            Log.i("HttpsCookieClient", "postUrl " + postUrl.toString());

        } catch (MalformedURLException e) {

            // A bad host ends the attempt before any network traffic; the report records the host
            // that failed.
            Log.e("HttpsCookieClient", "login attempt " + product + " exception making URL " + e);

            sb.append("\n   Step 0. " + e + " host address__" + host);
            final StringBuilder fsb = sb;
            MainActivity.logBuilder.append(fsb);
            return;

        }

        try {

            HttpPost httppost = new HttpPost(postUrl.toString());
            List<NameValuePair> nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("credential_0", username));
            nvps.add(new BasicNameValuePair("credential_1", password));
            nvps.add(new BasicNameValuePair("destination", "user_info.xml"));
            if (biscotti.length()>2) nvps.add(new BasicNameValuePair("X-BISCOTTI", biscotti)); 
            httppost.setEntity(new UrlEncodedFormEntity(nvps));
            // Execute the request
            //post to login page
            final HttpResponse response = httpClient.execute(httppost);
            final HttpEntity respEntity = response.getEntity();
            final InputStream inputStream = respEntity.getContent();

            sb.append("\n   Step 1. Response from server " + response.getStatusLine().toString());
            // The numeric code as text, for example "403"; the checks below use contains, so they
            // match it as a substring.
            final String statusLine = Integer.toString(response.getStatusLine().getStatusCode());

            Log.v("HttpsCookieClient", "cookie for " + product + " status line " + response.getStatusLine() + "  " + httppost);

            // The body is discarded unread; closing and consuming it releases the one connection
            // SingleClientConnManager holds, so the client can issue its next request.
            inputStream.close();
            response.getEntity().consumeContent();

            // A 403 ends the attempt only when product is fensavan; for other products it falls
            // through to the cookie store check.
            if ((statusLine.contains("403")) && (product.equalsIgnoreCase("fensavan"))) {

                sb.append("\n   Step 1. login attempt failed _" + statusLine + "_"
                        + "  Check username, password & timestamps on server & client ");
                Log.w("HttpsCookieClient", "Step 1. cookie login attempt failed _" + statusLine + "_"
                        + "  Check username, password & timestamps on server & client ");
                final StringBuilder fsb = sb;
                MainActivity.logBuilder.append(fsb);
                return;

            } else if (response.headerIterator("Set-Cookie") == null) {

                sb.append("\n   Step 2. login failure " + statusLine + "\n"
                        + "  No cookie returned by server");
                final StringBuilder fsb = sb;
                MainActivity.logBuilder.append(fsb);
                return;

            } else if (product.equalsIgnoreCase("fensavan")) {

                sb.append("\n   Step 2a. login success " + product + "  " + statusLine
                        + " with cookie returned by the server\n     " + cookieHeader);

                // Example: a cookie expiring 7200 seconds from now gives 7200 from
                // cookieHoursToLive, reported as 2 hours; its -1 and -2 error codes both divide to
                // 0.
                if (cookieHeader != null) {
                    final long cookieHours = cookieHoursToLive(cookieHeader) / 3600;
                    sb.append("\n   Step 2b. " + product + " Cookie appears to have " + cookieHours + " hours to live.  If this is negative, check server and client clocks");
                }

            }
            // Separate from the chain above, so it runs after it; the fensavan branch and this one
            // cannot both match the same product.
            if (product.equalsIgnoreCase("amc")){    
                sb.append("\n   Step 2a. AMC login success " + statusLine + " with cookie returned by the server\n     " + cookieHeader);

                Log.v("HttpsCookieClient", "Step 2a. cookie header amc_ ");
                if (cookieHeader != null) {
                    final long cookieHours = cookieHoursToLive(cookieHeader) / 3600;
                    sb.append("\n   Step 2b. AMC Cookie appears to have " + cookieHours + " hours to live.  If this is negative, check server and client clocks");
                    Log.v("HttpsCookieClient", "cookie received in the header with " + cookieHours + " hours to live. ");
                }
            }

            // Success is judged by the cookie store, not by the status code or cookieHeader, so a
            // cookie the store does not keep leaves loggedIn unchanged.
            final List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            if (!cookies.isEmpty()) {
                sb.append("\n   Step 3. SUCCESS Login was successful and we have a cookie in the cookie store");
                loggedIn = true; 
                for (final Cookie cookie : cookies) {
                    sb.append("\n     Cookie name: " + cookie.getName());
                    sb.append("\n     Cookie domain: " + cookie.getDomain());
                    sb.append("\n     Cookie path: " + cookie.getPath());
                    sb.append("\n     Cookie value: " + cookie.getValue());
                    sb.append("\n     Cookie version: " + cookie.getVersion());
                    sb.append("\n     Cookie expiration date: " + cookie.getExpiryDate());
                }
                final StringBuilder fsb = sb;
                MainActivity.logBuilder.append(fsb);
                return;

            } else if ((statusLine.contains("200"))) {

                // Reached only for a 200 with an empty store; any other status with no stored
                // cookie falls through to the final append without a Step 3 line.
                sb.append("\n   Step 3. " + product + " cookie was returned by the server.  But no cookie in the cookie store, probably clock or timezone on server or client");
                final StringBuilder fsb = sb;
                MainActivity.logBuilder.append(fsb);
                return;

            }

        } catch (UnsupportedEncodingException e) {
            // Each handler logs the exception, records it in the report and returns with loggedIn
            // unchanged.
            Log.e("HttpsCookieClient", "doHttpLogin " + product + " " + "Exception " + e);
            sb.append("\n  " + e);
            final StringBuilder fsb = sb;
            MainActivity.logBuilder.append(fsb);
            return;
        } catch ( IllegalArgumentException e) {
            Log.e("HttpsCookieClient", "doHttpLogin " + product + " " + "Exception " + e);
            sb.append("\n  " + e);
            final StringBuilder fsb = sb;
            MainActivity.logBuilder.append(fsb);
            return;
        } catch ( ClientProtocolException e) {
            Log.e("HttpsCookieClient", "doHttpLogin " + product + " " + "Exception " + e);
            sb.append("\n  " + e);
            final StringBuilder fsb = sb;
            MainActivity.logBuilder.append(fsb);
            return;
        } catch ( IOException e) {
            Log.e("HttpsCookieClient", "doHttpLogin " + product + " " + "Exception " + e);
            sb.append("\n  " + e);
            final StringBuilder fsb = sb;
            MainActivity.logBuilder.append(fsb);
            return;
        } catch ( IllegalStateException e) {
            Log.e("HttpsCookieClient", "doHttpLogin " + product + " " + "Exception " + e);
            sb.append("\n  " + e);
            final StringBuilder fsb = sb;
            MainActivity.logBuilder.append(fsb);
            return;
        }

        final StringBuilder fsb = sb;
        MainActivity.logBuilder.append(fsb);
    }

    /**
     * Returns seconds, not hours, until the expiry in the given header: -1 for null, -2 when there
     * is no expires= attribute, 0 when the date cannot be parsed, and a negative count once the
     * date has passed.
     */
    public static long cookieHoursToLive(final String cookieheader) {

        if (cookieheader==null)
            return(-1);
        if (cookieheader.indexOf("expires=")==-1)
            return (-2);

        String date = " ";
        try {
            // Adding 8 skips the length of "expires="; the value ends at the next semicolon. If
            // none follows, the second substring throws, the error is logged, and date keeps the
            // whole remainder.
            date = cookieheader.substring(cookieheader.indexOf("expires=") + 8);
            date = date.substring(0, date.indexOf(";"));
        } catch ( Exception e ) {
            Log.e("HttpsCookieClient", "findDateDiff " + e);
        }

        Date d;
        long date_diff = 0;

        // A dash selects the dd-MMM-yyyy pattern, otherwise the space-separated one; Locale.US
        // keeps day and month names parsing as English regardless of device language.
        if (date.contains("-")) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);

            try {
                d = sdf.parse(date);
                long date_millis = d.getTime();
                long timeNow = System.currentTimeMillis();
                // Integer division drops any fraction of a second.
                date_diff = (date_millis - timeNow)/1000; //difference in seconds
            } catch (ParseException e) {
                Log.e("HttpsCookieClient", "error parsing date with dash format " + e + "  date was " + date);
            }

        } else {

            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

            try {
                d = sdf.parse(date);
                long date_millis = d.getTime();
                long timeNow = System.currentTimeMillis();
                date_diff = (date_millis - timeNow)/1000; //difference in seconds
            } catch (ParseException e) {
                Log.e("HttpsCookieClient", "error parsing date with no-dash format " + e + "  date was " + date);
            }

        }
        Log.v("HttpsCookieClient", "date diff " + date_diff);
        return (date_diff);
    }

    /**
     * Replaces the shared httpClient according to product; a product matching none of the three
     * branches leaves the previous client in place. Errors are logged rather than thrown, so a
     * failed setup can leave httpClient null or unchanged.
     */
    public final void initHttpClients() {

        KeyStore trustStore = null;
        try {

            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store; if any step fails, trustStore stays null
            // and is still handed to the socket factory.
            trustStore.load(null, null);

        } catch (NoSuchAlgorithmException e){

            Log.e("HttpsCookieClient","initialiseHttpClients key store exception " + e);

        } catch (CertificateException e) {

            Log.e("HttpsCookieClient", "initialiseHttpClients key store exception " + e);

        } catch (IOException e) {

            Log.e("HttpsCookieClient", "initialiseHttpClients key store exception " + e);

        } catch (KeyStoreException e) {

            Log.e("HttpsCookieClient", "initialiseHttpClients key store exception " + e);

        }

        // Compared case-sensitively here, while login compares product case-insensitively.
        if (product.equals("fensavan")) {

            try {

                SSLSocketFactory sf = new TrustingSslSocketFactory(this, trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                // Only https on port 443 is registered, so requests to plain http URLs cannot be
                // routed by this client.
                Scheme httpsScheme = new Scheme("https", sf, 443);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(httpsScheme);

                HttpParams params = new BasicHttpParams();
                SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
                httpClient = new DefaultHttpClient(mgr, params);

                // A new store on every call, so re-initialising discards any cookies the previous
                // client had collected.
                CookieStore cookieStore = new BasicCookieStore();
                httpClient.setCookieStore(cookieStore);
                httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BEST_MATCH);
                //simulate a browser
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B)" + "AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 MobileSafari/535.19");
                // Interceptor and redirect handler differ per product: the amc branch uses
                // AmcCookieInterceptor, and the switch branch attaches neither.
                httpClient.addResponseInterceptor(new CookieInterceptor());
                httpClient.setRedirectHandler(new BiscottiRedirectHandler());

            } catch (Exception e) {

                Log.e("HttpsCookieClient", "fensavan Http Client initialising exception " + e);

            }

        } else if (product.equals("amc")) {

            try {

                SSLSocketFactory sf = new TrustingSslSocketFactory(this, trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                Scheme httpsScheme = new Scheme("https", sf, 443);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(httpsScheme);
                HttpParams params = new BasicHttpParams();
                SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
                httpClient = new DefaultHttpClient(mgr, params);
                CookieStore cookieStore = new BasicCookieStore();
                httpClient.setCookieStore(cookieStore);
                httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BEST_MATCH);
                //simulate a browser
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B)" + "AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 MobileSafari/535.19");
                httpClient.addResponseInterceptor(new AmcCookieInterceptor());
                httpClient.setRedirectHandler(new BiscottiRedirectHandler());

            } catch (Exception e) {

                Log.e("HttpsCookieClient", "amc Http Client initialising exception " + e);
            }

        } else if (product.equals("switch")) {

            // Same connection and cookie setup as the other branches, but with no response
            // interceptor and no redirect handler.
            try {

                SSLSocketFactory sf = new TrustingSslSocketFactory(this, trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                Scheme httpsScheme = new Scheme("https", sf, 443);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(httpsScheme);

                HttpParams params = new BasicHttpParams();
                SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
                httpClient = new DefaultHttpClient(mgr, params);

                CookieStore cookieStore = new BasicCookieStore();
                httpClient.setCookieStore(cookieStore);
                httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BEST_MATCH);
                //simulate a browser
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B)" + "AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 MobileSafari/535.19");

            } catch (Exception e) {

                Log.e("HttpsCookieClient", "switch Http Client initialising exception " + e);

            }
        }
    }
}
