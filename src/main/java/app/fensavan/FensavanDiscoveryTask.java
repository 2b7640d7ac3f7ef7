/*
 * Fetches the FensaVan site list in the background. doInBackground logs in through FensavanSession
 * when no session cookie is held, requests site.xml with images from the configured host, parses
 * the reply with ParamChecks.parseSites and sorts it into sites. Progress goes both to the Android
 * log and to a StringBuilder that becomes the task result. onPreExecute and onPostExecute run on
 * the UI thread and bracket the work with MainActivity.fensavanTaskRunning. Login state and
 * connections are shared with other requests through the static FensavanSession.loggedIn and
 * FensavanSession.httpClient.
 */
package app.fensavan;

import android.os.AsyncTask;
import android.util.Log;

import app.contract.ParamChecks;

import com.valrorio.apinstallersapp.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Logs in to FensaVan if needed and fetches the site list. It returns a log StringBuilder, which
 * onPostExecute appends to MainActivity.logBuilder.
 */
public final class FensavanDiscoveryTask extends AsyncTask {
    /**
     * Stays null until a parse result is assigned; onPostExecute treats null as keep the previous
     * MainActivity.fensavanApList.
     */
    public ArrayList sites;

    /**
     * The session argument is not stored; all HTTP work goes through the static
     * FensavanSession.httpClient.
     */
    public FensavanDiscoveryTask(FensavanSession session) {
    }

    /**
     * Issues a GET on the shared client and returns the response body stream for the caller to
     * parse, or logs and returns null when the request throws, trimming expired pooled connections
     * on the way out.
     */
    public static InputStream openStream(URL url) {
        HttpResponse response = null;
        try {
            HttpGet httpGet = new HttpGet(url.toString());
            response = FensavanSession.httpClient.execute(httpGet);
            return response.getEntity().getContent();
        } catch (Exception e) {
            Log.e("FensavanDiscoveryAsyncTask", "1ZZ Site Detail Exception in getXmlForPullParser " + e);
            // response is still null when the request itself failed; that ends up in the catch below
            try {
                response.getEntity().consumeContent();
            } catch (Exception ignored) {
                Log.e("FensavanDiscoveryAsyncTask", "1ZZ Site Detail Exception consuming content " + e);
            }
            FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
            return null;
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String[] strings = (String[]) params;
        // Starts with one space; each step then appends a line starting with a newline, and the
        // first step adds a blank line and a timestamp.
        StringBuilder stringBuilder = new StringBuilder(" ");
        Log.i("FensavanDiscoveryAsyncTask", new StringBuilder("  10S. starting Fensavan Discovery login with cookie ").append(FensavanSession.loggedIn).toString());
        StringBuilder append = stringBuilder.append(new StringBuilder("\n\n").append(DateFormat.getDateTimeInstance().format(new Date())).append("    Step 10S. Fensavan Discovery Task starting").toString());
        // Logs in only when no session cookie is held. A failed login returns early with sites
        // still null, so the previous MainActivity.fensavanApList is kept.
        if (!FensavanSession.loggedIn) {
            FensavanSession.login(MainActivity.fensavanHostAddress, MainActivity.fensavanUserId, MainActivity.fensavanPassword);
            if (FensavanSession.loggedIn) {
                // Expired connections left from the login exchange are closed before the site
                // request reuses the pool.
                FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
                Log.i("FensavanDiscoveryAsyncTask", new StringBuilder("  10F. Fensavan client didn't have a cookie, now successfully logged in").toString());
                append = append.append(new StringBuilder("\n    Step 10F. Fensavan discovery login success and new cookie").toString());
            } else {
                Log.w("FensavanDiscoveryAsyncTask", new StringBuilder("  10F. Fensavan discovery AsyncTask failed to get a valid Fensavan cookie ").append(FensavanSession.loggedIn).toString());
                append.append(new StringBuilder("\n    Step 10F. error failed to get a valid FensaVan cookie").toString());
                return append;
            }
        } else {
            append.append(new StringBuilder("\n    Step 10F. FensaVan discovery login already had a cookie").toString());
            Log.i("FensavanDiscoveryAsyncTask", new StringBuilder("  10F. Fensavan discovery client already had a cookie").toString());
            params = MainActivity.statusLines;
        }
        try {
            java.net.URL url = new java.net.URL(new StringBuilder().append(MainActivity.fensavanHostAddress).append("/visualrf/site.xml?images=1").toString());
            Log.i("FensavanDiscoveryAsyncTask", new StringBuilder("  11S. discovering sites  _").append(url.toString()).toString());
            append.append(new StringBuilder("\n    Step 11S. lookup visualRf Sites  _").append(url.toString()).toString());
            ArrayList sitesList = ParamChecks.parseSites(openStream(url));
            // sites is assigned before the sort, so it refers to the same list and sees the sorted
            // order; sorting requires the parsed elements to be mutually Comparable.
            this.sites = sitesList;
            Collections.sort(sitesList);
            // Each entry is logged with its index after sorting, so the log shows the order that
            // will be published.
            for (int i = 0; i < this.sites.size(); i++) {
                Log.i("FensavanDiscoveryAsyncTask", new StringBuilder("new floor ").append(i).append(" ").append(this.sites.get(i).toString()).toString());
            }
            FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
        } catch (Exception e) {
            // Any failure in building the URL, fetching, parsing or sorting is only logged here;
            // the returned builder ends at the step 11S line.
            Log.e("FensavanDiscoveryAsyncTask", "11F. Exception in Fensavan discovery step 1 " + e);
            params = MainActivity.statusLines;
        }
        return append;
    }

    @Override
    public final void onPostExecute(Object result) {
        StringBuilder stringBuilder = (StringBuilder) result;
        // Cleared on every completion, including the early return after a failed login.
        MainActivity.fensavanTaskRunning = false;
        MainActivity.logBuilder.append(stringBuilder);
        if (this.sites != null) {
            MainActivity.fensavanApList = this.sites;
        }
    }

    @Override
    public final void onPreExecute() {
        // Set on the UI thread before doInBackground starts, so MainActivity can see that a
        // FensaVan task is in progress.
        MainActivity.fensavanTaskRunning = true;
    }
}
