package app.fensavan;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import app.contract.ParamChecks;

/**
 * Background task that makes sure an FensaVan session is logged in, reads the floor's site XML to
 * learn which APs are already placed, then posts this record's AP. The result is the step log, and
 * onPostExecute ignores it.
 */
public final class FensavanPostTask extends AsyncTask {

  /**
   * The session argument is not stored. Every call goes through the static FensavanSession fields.
   */
  public FensavanPostTask(FensavanSession session) {}
  
  // in onPreExecute, the code can interact with the UI
  @Override
  public final void onPreExecute() {
    // this flag is checked to see whether an FensaVan task is running
    MainActivity.fensavanTaskRunning = true;
  }

  // members to contain data for talking to FensaVan
  public ApRecord apRecord;
  /**
   * This starts empty, so if the site lookup throws before it is assigned, buildApXml takes the
   * new-AP branch.
   */
  public HashMap sitesByAp = new HashMap();

  @Override
  public final Object doInBackground(Object[] taskParams) {
    // parameter arrives with cast to an array of objects
    ApRecord[] params = (ApRecord[]) taskParams;
    StringBuilder stepString = new StringBuilder(" ");

    apRecord = params[0];
    // A null record returns the one-space log and makes no network call.
    if (apRecord == null) { return stepString; }
    Log.i("FensavanPostApAsyncTask", "  10S. starting Fensavan Discovery login with cookie " + FensavanSession.loggedIn);
    stepString.append("\n\n" + DateFormat.getDateTimeInstance().format( new Date() ) + "    Step 10S. Fensavan Discovery Task starting");

    // (re)establish the session
    if (false == FensavanSession.loggedIn) {
      FensavanSession.login(MainActivity.fensavanHostAddress, MainActivity.fensavanUserId, MainActivity.fensavanPassword);
      if (false == FensavanSession.loggedIn) {
        Log.w("FensavanPostApAsyncTask", "  10F. Fensavan discovery AsyncTask failed to get a valid Fensavan cookie " + FensavanSession.loggedIn);
        stepString.append("\n    Step 10F. error failed to get a valid FensaVan cookie");
        return stepString;
      } 
      else {
        // got a new cookie
        FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
        Log.i("FensavanPostApAsyncTask", "  10F. Fensavan client didn't have a cookie, now successfully logged in");
        stepString.append("\n    Step 10F. Fensavan discovery login success and new cookie");
      }
    }
    else {
      // the session already had a cookie
      stepString.append("\n    Step 10F. FensaVan discovery login already had a cookie");
      Log.i("FensavanPostApAsyncTask", "  10F. Fensavan discovery client already had a cookie");
    }

    
    try {
      // discover the APs already placed on this floor plan
      URL nextUrl = new URL(MainActivity.fensavanHostAddress + "/" + "visualrf" + "/" + ("site" + ".xml" + "?id=" + apRecord.floorId + "&aps=1"));
      Log.i("FensavanPostApAsyncTask", "  11S. discovering sites " + " _" + nextUrl.toString());
      stepString.append("\n    Step 11S. lookup visualRf Sites" + "  _" + nextUrl.toString());
      // Keys of the parsed map are compared against recordMac in buildApXml.
      sitesByAp = ParamChecks.parseSiteAps( fetchXmlStream(nextUrl) );
      FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
    } catch (Exception e) {
      Log.e("FensavanPostApAsyncTask", "11F. Exception in Fensavan discovery step 1 " + e);
    }
    

    // now put the new AP into AW
    try {
      String apPostUrl = MainActivity.fensavanHostAddress + "/visualrf/ap/";
      HttpPost post = new HttpPost(apPostUrl);
      post.setHeader("Content-Type", "application/xml");
      post.setHeader("X-BISCOTTI", FensavanSession.biscotti);
      
      // This must run after the site lookup, because sitesByAp decides between updating an
      // existing AP and creating a new one.
      String postContent = buildApXml(apRecord);
      StringEntity entity = new StringEntity( postContent );
      post.setEntity(entity);
      HttpResponse response = FensavanSession.httpClient.execute(post);
      
      // The status is only logged. A rejected post still returns the log normally.
      int statusCode = response.getStatusLine().getStatusCode();
      Log.v("FensavanPostApAsyncTask", "Fensavan AP update result status code " + statusCode);

      // Reading the entity to the end lets the connection go back to the pool.
      String content = EntityUtils.toString( response.getEntity() );
      Log.v("FensavanPostApAsyncTask", "Fensavan AP update result was " + content);
      FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
    } catch(Exception ex) {
      // Post errors are logged but not added to stepString.
      Log.e("FensavanPostApAsyncTask", "Exception in posting AP to FensaVan");
    }

    return stepString;
  }

  // onPostExecute clears the running flag
  @Override
  public final void onPostExecute(Object uselessResult) {
    // Clearing this lets a new FensaVan task be started.
    MainActivity.fensavanTaskRunning = false;
  }
  
  /**
   * Returns the open response body for the caller to read, or null on any failure.
   */
  public static InputStream fetchXmlStream(URL url) {
    HttpResponse response = null;
    
    try {
      HttpGet get = new HttpGet(url.toString());
      response = FensavanSession.httpClient.execute(get);
      return response.getEntity().getContent();
    } 
    catch (Exception e) {
      Log.e("FensavanPostApAsyncTask", "1ZZ Site Detail Exception in getXmlForPullParser " + e);
      // response is still null if execute itself threw. The resulting exception lands in the inner
      // catch.
      try { 
        response.getEntity().consumeContent();
      }
      catch(Exception ce) {
        Log.e("FensavanPostApAsyncTask", "1ZZ Site Detail Exception consuming content " + e);
      }
    }
      
    // This is reached only on the failure path.
    FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
    return null;
  }

  /**
   * Builds the request body. A known MAC yields an update that carries the FensaVan id from
   * MainActivity.apIdsByMac. Otherwise it yields a new planned AP that carries the MAC.
   * Coordinates are written as float text, for example x="12.5".
   */
  public final String buildApXml(ApRecord ap) {
    String postContent = "";
    if (this.sitesByAp.containsKey(apRecord.recordMac)) {
      //   ap already exists
      postContent += "<visualrf:site_access_points xmlns:visualrf=\"http://www.fensavan.com/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"1\">";
      // String.valueOf turns a missing id into the text "null" before encoding.
      postContent += "<ap id=\"" + TextUtils.htmlEncode(String.valueOf((String) MainActivity.apIdsByMac.get(ap.recordMac))) + "\" ";
      postContent += "x=\"" + ap.touchPointX + "\" y=\"" + ap.touchPointY + "\" ";
      postContent += "site_id=\"" + TextUtils.htmlEncode(String.valueOf(ap.floorId)) + "\"> ";
      postContent += "<radio index=\"1\" beamwidth=\"180\" orientation=\"90\" gain=\"2.5\" mount=\"ceiling\" /> ";
      postContent += "</ap> ";
      postContent += "</visualrf:site_access_points>";
    } 
    else {
      //   ap does not exist on site yet
      postContent += "<visualrf:site_access_points xmlns:visualrf=\"http://www.fensavan.com/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"1\">";
      postContent += " <ap manufacturer=\"Aruba\" model=\"AP 225\" state=\"planned\" x=\"" + ap.touchPointX + "\" y=\"" + ap.touchPointY + "\" ";
      postContent += "mac=\"" + TextUtils.htmlEncode(String.valueOf(ap.recordMac)) + "\" ";
      postContent += "site_id=\"" + TextUtils.htmlEncode(String.valueOf(ap.floorId)) + "\" ";
      postContent += "simulated_failure=\"false\"/> ";
      postContent += "</visualrf:site_access_points>";
    }
    return postContent;
  }
}
