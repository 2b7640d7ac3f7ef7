/*
 * Loads the access points of one FensaVan site in the background. doInBackground takes the site id
 * from the first string parameter and skips all network work when it is empty. Otherwise it logs
 * in through FensavanSession if no cookie is held, fetches site.xml with aps=1 for that id and
 * parses the reply with ParamChecks.parseSiteAps. onPreExecute and onPostExecute set and clear the
 * same MainActivity.fensavanTaskRunning flag as the discovery task. The log StringBuilder built in
 * doInBackground stays with the task result, and onPostExecute only publishes the map.
 */
package app.fensavan;

import android.os.AsyncTask;
import android.util.Log;

import app.contract.ParamChecks;

import com.valrorio.apinstallersapp.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches the access points for one site, whose id is the first parameter, and publishes the
 * parsed map to MainActivity.apIdsByMac.
 */
public final class FensavanGetApTask extends AsyncTask {
    /**
     * Starts as an empty map rather than null. If the task ends before a parse result is assigned,
     * through an empty id, a failed login or an exception, onPostExecute still replaces
     * MainActivity.apIdsByMac with this empty map.
     */
    public HashMap siteApList = new HashMap();

    /**
     * The session argument is not stored; requests use the static FensavanSession.httpClient.
     */
    public FensavanGetApTask(FensavanSession session) {
    }

    /**
     * Issues a GET on the shared client and returns the response body stream, or logs and returns
     * null when the request throws, closing expired pooled connections before returning.
     */
    public static InputStream openStream(URL url) {
        HttpResponse response = null;
        try {
            HttpGet httpGet = new HttpGet(url.toString());
            response = FensavanSession.httpClient.execute(httpGet);
            return response.getEntity().getContent();
        } catch (Exception e) {
            Log.e("FensavanGetApAsyncTask", "1ZZ Site Detail Exception in getXmlForPullParser " + e);
            // response is still null when the request itself failed; that ends up in the catch below
            try {
                response.getEntity().consumeContent();
            } catch (Exception ignored) {
                Log.e("FensavanGetApAsyncTask", "1ZZ Site Detail Exception consuming content " + e);
            }
            FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
            return null;
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String[] strings = (String[]) params;
        StringBuilder stringBuilder = new StringBuilder(" ");
        // params must hold at least one non-null string; a null first element would make equals
        // throw before anything is logged.
        String string = strings[0];
        if (!string.equals("")) {
            Log.i("FensavanGetApAsyncTask", new StringBuilder("  10S. starting Fensavan Discovery login with cookie ").append(FensavanSession.loggedIn).toString());
            stringBuilder.append(new StringBuilder("\n\n").append(DateFormat.getDateTimeInstance().format(new Date())).append("    Step 10S. Fensavan Discovery Task starting").toString());
            // Logs in only when no cookie is held, and a failed login returns the builder before
            // any site request is made.
            if (!FensavanSession.loggedIn) {
                FensavanSession.login(MainActivity.fensavanHostAddress, MainActivity.fensavanUserId, MainActivity.fensavanPassword);
                if (FensavanSession.loggedIn) {
                    FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
                    Log.i("FensavanGetApAsyncTask", new StringBuilder("  10F. Fensavan client didn't have a cookie, now successfully logged in").toString());
                    stringBuilder.append(new StringBuilder("\n    Step 10F. Fensavan discovery login success and new cookie").toString());
                } else {
                    Log.w("FensavanGetApAsyncTask", new StringBuilder("  10F. Fensavan discovery AsyncTask failed to get a valid Fensavan cookie ").append(FensavanSession.loggedIn).toString());
                    stringBuilder.append(new StringBuilder("\n    Step 10F. error failed to get a valid FensaVan cookie").toString());
                    return stringBuilder;
                }
            } else {
                stringBuilder.append(new StringBuilder("\n    Step 10F. FensaVan discovery login already had a cookie").toString());
                Log.i("FensavanGetApAsyncTask", new StringBuilder("  10F. Fensavan discovery client already had a cookie").toString());
                params = MainActivity.statusLines;
            }
            try {
                // For example, an id of 12 gives <fensavanHostAddress>/visualrf/site.xml?id=12&aps=1.
                java.net.URL url = new java.net.URL(new StringBuilder().append(MainActivity.fensavanHostAddress).append("/visualrf/site.xml?id=").append(string).append("&aps=1").toString());
                Log.i("FensavanGetApAsyncTask", new StringBuilder("  11S. discovering sites  _").append(url.toString()).toString());
                stringBuilder.append(new StringBuilder("\n    Step 11S. lookup visualRf Sites  _").append(url.toString()).toString());
                // A null result from parsing reaches onPostExecute, which then keeps the previous
                // MainActivity.apIdsByMac.
                this.siteApList = ParamChecks.parseSiteAps(openStream(url));
                // Expired connections are closed once the response has been parsed.
                FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
            } catch (Exception e) {
                Log.e("FensavanGetApAsyncTask", "11F. Exception in Fensavan discovery step 1 " + e);
                params = MainActivity.statusLines;
            }
        } else {
            Log.w("FensavanGetApAsyncTask", "started fensavanGetApAsyncTask with empty site id");
        }
        return stringBuilder;
    }

    @Override
    public final void onPostExecute(Object result) {
        StringBuilder stringBuilder = (StringBuilder) result;
        // Cleared on every completion, including the empty id and failed login paths.
        MainActivity.fensavanTaskRunning = false;
        if (this.siteApList != null) {
            MainActivity.apIdsByMac = this.siteApList;
            // Logs the entry count of whichever map was just published, which is 0 for the empty
            // starting map.
            Log.v("FensavanGetApAsyncTask", new StringBuilder("FensavanGetApAsyncTask finished with siteApList now ").append(this.siteApList.size()).toString());
        }
    }

    @Override
    public final void onPreExecute() {
        MainActivity.fensavanTaskRunning = true;
    }
}
