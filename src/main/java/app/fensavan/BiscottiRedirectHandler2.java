package app.fensavan;

import android.util.Log;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public final class BiscottiRedirectHandler2 extends DefaultRedirectHandler {
    @Override
    public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        HeaderIterator iterator = response.headerIterator("X-BISCOTTI");
        while(iterator.hasNext()) {
            FensavanSession.biscotti= iterator.nextHeader().getValue();
            Log.v("HttpsCookieClient", "found a Biscotti in the amc http redirect");
        }
        return super.isRedirectRequested(response, context);
    }
}
