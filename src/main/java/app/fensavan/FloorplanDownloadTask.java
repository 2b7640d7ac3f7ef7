/*
 * Downloads a floor plan image in the background and installs it into MainActivity state.
 * doInBackground first logs in through FensavanSession when loggedIn is false. getURLImage then
 * fetches the URL twice: once to read the image bounds and pick a power-of-two sample size, and
 * once to decode the reduced bitmap. onPreExecute and onPostExecute set and clear
 * MainActivity.floorplanLoading around the work. On success the bitmap becomes the current floor
 * image, is attached to the selected AP record when the selection is in range, and becomes the
 * detail fragment's thumbnail.
 */
package app.fensavan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.valrorio.apinstallersapp.MainActivity;

import java.io.BufferedInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public final class FloorplanDownloadTask extends AsyncTask {

    public FloorplanDownloadTask(FensavanSession session) {
    }

    /**
     * Returns null when a request or decode fails inside the try, including when decodeStream
     * yields null and getWidth throws. Such failures are logged rather than thrown.
     */
    public static Bitmap getURLImage(URL url) {
        Log.i("DownloadFloorplanAsyncTask", "get image ...");
        Bitmap bitmap = null;
        try {
            HttpGet boundsRequest = new HttpGet(url.toString());
            HttpResponse boundsResponse = FensavanSession.httpClient.execute(boundsRequest);
            BufferedInputStream boundsStream = new BufferedInputStream(boundsResponse.getEntity().getContent(), 8196);
            Log.v("DownloadFloorplanAsyncTask", "http " + url.toString() + " result code was " + boundsResponse.getStatusLine().getStatusCode());
            // A 403 only clears loggedIn. Decoding still goes on with this response, and the next
            // run of the task logs in before fetching.
            if (boundsResponse.getStatusLine().getStatusCode() == 403) {
                Log.w("DownloadFloorplanAsyncTask", "result code was 403, setting valid cookie to false");
                FensavanSession.loggedIn = false;
            }

            // First pass only reads the image bounds to pick a sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize = 1;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);
            Log.v("DownloadFloorplanAsyncTask", "original image dimensions " + options.outWidth + "  " + options.outHeight);
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            // Example: a 3000x2000 image gives halves of 1500 and 1000. At sample 1 both are above
            // 512, so the sample becomes 2. At sample 2 the height gives 500, which is within 512,
            // so the loop stops with 2. Images no larger than 512 on either side keep a sample of
            // 1.
            if (outHeight > 512 || outWidth > 512) {
                int halfHeight = outHeight / 2;
                int halfWidth = outWidth / 2;
                while (true) {
                    if (halfHeight / sampleSize <= 512) {
                        break;
                    }

                    if (halfWidth / sampleSize <= 512) {
                        break;
                    }

                    sampleSize *= 2;
                }
            }

            Log.v("DownloadFloorplanAsyncTask", "calculate sample size " + sampleSize);
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // The first body was consumed by the bounds pass and cannot be rewound, so the same
            // URL is requested again for the real decode.
            boundsStream.close();
            HttpGet imageRequest = new HttpGet(url.toString());
            HttpResponse imageResponse = FensavanSession.httpClient.execute(imageRequest);
            Log.v("DownloadFloorplanAsyncTask", "getURLImage result of http image get " + url + " " + imageResponse.getStatusLine().getStatusCode());
            BufferedInputStream imageStream = new BufferedInputStream(imageResponse.getEntity().getContent(), 8196);
            bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Dividing by 1 keeps the decoded width and height unchanged.
            bitmap = Bitmap.createScaledBitmap(bitmap, width / 1, height / 1, false);
            Log.v("DownloadFloorplanAsyncTask", "getURLImage bitmap width " + width + "  height " + height);
        } catch (Exception exception) {
            Log.e("DownloadFloorplanAsyncTask", "Exception in getURLImage " + exception + " url " + url.toString());
        }

        return bitmap;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Callers must pass an actual String[], for example execute(new String[]{url}), because
        // the varargs array is cast directly. Only the first entry is used.
        String[] urls = (String[]) params;
        Log.i("DownloadFloorplanAsyncTask", "  30S. starting Fensavan Site Detail client login with cookie " + FensavanSession.loggedIn);
        if (!FensavanSession.loggedIn) {
            FensavanSession.login(MainActivity.fensavanHostAddress, MainActivity.fensavanUserId, MainActivity.fensavanPassword);
            if (!FensavanSession.loggedIn) {
                Log.w("DownloadFloorplanAsyncTask", "  30F. Fensavan Site Detail AsyncTask failed to get a valid Fensavan cookie " + FensavanSession.loggedIn);
            }
            // Closes expired pooled connections before the image requests reuse the shared client.
            FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
            Log.i("DownloadFloorplanAsyncTask", "  30F. Fensavan client didn\'t have a cookie, now successfully logged in");
        } else {
            Log.i("DownloadFloorplanAsyncTask", "  30F. Fensavan Site Detail client already had a cookie");
        }

        String urlText = urls[0];
        Bitmap bitmap = null;
        URL url = null;
        try {
            url = new URL(urlText);
            Log.i("DownloadFloorplanAsyncTask", "  7S. downloadFloorPlanJpg loading floorplan from URL " + url);
        } catch (MalformedURLException exception) {
            Log.e("DownloadFloorplanAsyncTask", "  7I. downloadFloorplanJpg exception malformed URL for urlFloorPlan " + exception);
        }

        // If the URL text was malformed, url is still null here. The exception this causes in
        // getURLImage ends up in this catch, and the task returns null.
        try {
            bitmap = FloorplanDownloadTask.getURLImage(url);
        } catch (Exception exception) {
            Log.e("DownloadFloorplanAsyncTask", "  7I. extractFloorPlan exception in getURLImage(urlFloorPlan)" + exception);
        }

        // Closes expired connections again after both image requests have finished.
        FensavanSession.httpClient.getConnectionManager().closeExpiredConnections();
        return ((Object) bitmap);
    }

    @Override
    public final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        Log.i("DownloadFloorplanAsyncTask", "DownloadFloorplanAsyncTask finished");
        // The flag is cleared before the null check, so a failed download still ends the loading
        // state.
        MainActivity.floorplanLoading = false;
        if (bitmap != null) {
            MainActivity.currentFloor.floorImage = bitmap;
            // Only a position inside apRecords gets the new floor. The record's floorView is
            // dropped and its touch point reset to 0,0, so it no longer holds a view or point from
            // the previous plan.
            if (MainActivity.selectedListPosition < MainActivity.apRecords.size() && MainActivity.selectedListPosition > -1) {
                MainActivity.apRecords.get(MainActivity.selectedListPosition).floor = MainActivity.currentFloor;
                MainActivity.apRecords.get(MainActivity.selectedListPosition).floorView = null;
                MainActivity.apRecords.get(MainActivity.selectedListPosition).touchPointX = 0f;
                MainActivity.apRecords.get(MainActivity.selectedListPosition).touchPointY = 0f;
            }
            MainActivity.detailFragment.floorThumb = bitmap;
            MainActivity.detailFragment.refreshImages();
        }
    }

    @Override
    public final void onPreExecute() {
        Log.i("DownloadFloorplanAsyncTask", "DownloadFloorplanAsyncTask starting");
        // This runs on the UI thread before doInBackground starts, so the flag is already set when
        // the download begins.
        MainActivity.floorplanLoading = true;
    }
}
