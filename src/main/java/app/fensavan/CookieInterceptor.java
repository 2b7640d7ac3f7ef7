/*
 * Watches response headers for Set-Cookie and stores the most recent one in
 * FensavanSession.cookieHeader. It then decides from that cookie whether the session is still
 * logged in. The test is the same as in AmcCookieInterceptor: a cookie containing "00:00:00", or
 * one whose cookieHoursToLive is below 60, counts as expired. On expiry it clears loggedIn, sleeps
 * five seconds on the calling thread, and then logs in again with MainActivity's stored host and
 * credentials.
 */
package app.fensavan;

import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

public final class CookieInterceptor implements HttpResponseInterceptor {
    @Override
    public final void process(final HttpResponse response, final HttpContext context) {
        Header[] headers = response.getAllHeaders();
        int index = 0;
        while(index < headers.length) {
            String header= headers[index].toString();
            if(header.contains("Set-Cookie")) {
                FensavanSession.cookieHeader = header;
                // The && short-circuits, so cookieHoursToLive runs only when the zero-time marker
                // is absent.
                if((!FensavanSession.cookieHeader.contains("00:00:00")) && FensavanSession.cookieHoursToLive(FensavanSession.cookieHeader) >= 60L) {
                    FensavanSession.loggedIn= true;
                    Log.i("HttpsCookieClient", "Fensavan cookie TTL " + (FensavanSession.cookieHoursToLive(FensavanSession.cookieHeader)) + " sec");
                }
                else {
                    Log.w("HttpsCookieClient", "Fensavan cookie expired, TTL " + (FensavanSession.cookieHoursToLive(FensavanSession.cookieHeader)) + " sec");
                    FensavanSession.loggedIn = false;
                    try {
                        // The response thread is held for the full five seconds before login,
                        // which delays the rest of this header loop.
                        Thread.sleep(5000L);
                    }
                    catch (Exception exception) {
                        // An interrupted sleep is only logged, and the login below still runs.
                        Log.e("HttpsCookieClient", "Exception sleeping after zero-time cookie detected " + exception);
                    }

                    FensavanSession.login(MainActivity.fensavanHostAddress, MainActivity.fensavanUserId, MainActivity.fensavanPassword);
                }
            }
            ++index;
        }
    }
}
