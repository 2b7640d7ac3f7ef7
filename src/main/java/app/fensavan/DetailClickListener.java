package app.fensavan;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.valrorio.apinstallersapp.MainActivity;

import java.util.ArrayList;

  /**
   * actionId 0 covers the detail buttons, 1 picks an AP MAC, 2 opens a photo, and any other value
   * opens the floor plan.
   */
  public final class DetailClickListener implements View.OnClickListener {
    public final int actionId;
    public final DetailFragment owner;
    
    public DetailClickListener(DetailFragment owner_, int actionId_) {
      actionId = actionId_;
      owner = owner_;
    }

    @Override
    public final void onClick(View clicked) {
      DetailFragment dFragment = owner;
      if (actionId == 0) {
        // arrived from embedded barcode button
        if (clicked == dFragment.scanButton) {
          dFragment.barcodeScanner.resume();
          // 0 is View.VISIBLE and 8 is View.GONE.
          dFragment.barcodeLayout.setVisibility(0);
        } 
        else if (clicked == dFragment.barcodeDoneButton) {
          dFragment.barcodeScanner.pause();
          dFragment.barcodeLayout.setVisibility(8);
        }
        // arrived from embedded take photo button
        else if (clicked == dFragment.photoButton) {
          Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
          // setup media store parameters
          ContentValues values = new ContentValues(3);
          // For example, record 3 with two photos is named "record_3_photo_2".
          values.put( "_display_name", "record_" + dFragment.recordIndex + "_photo_" + dFragment.photoList.size());
          values.put("description", "record_description");
          values.put("mime_type", "image/jpeg");

          // put photo information in media store
          try {
            // If insert throws, no camera is started, so it cannot write over the last photo's uri.
            dFragment.photoUri = dFragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          } 
          catch (Exception e) {
            Log.e("DetailFragment", "Exception getting imageUri " + e);
            return;
          }

          // put camera parameters in the intent
          cameraIntent.putExtra("output", dFragment.photoUri);
          Log.v("DetailFragment", "start activity for camera photo result with photoList " + dFragment.photoList.size());

          // start the camera intent and return the image when complete 
          try {
            dFragment.startActivityForResult(cameraIntent, dFragment.cameraRequestCode);
          }
          catch (Exception ce) {
            Log.e("DetailFragment", "Exception starting camera activity " + ce);
          }
        }
      }
      else if (actionId == 1) {
        AlertDialog.Builder builder = new AlertDialog.Builder( dFragment.getActivity() );
        builder.setTitle("Pick an AP");
        // build an array of AP mac addresses
        ArrayList macList = new ArrayList();
        // Needs at least one row, and the first row needs three or more columns. Otherwise the
        // list shows a single message item. Only the first row is checked, and column 0 of each
        // row is listed.
        if ((MainActivity.apMacRecords == null) || (MainActivity.apMacRecords.size() < 1) || (((String[]) MainActivity.apMacRecords.get(0)).length < 3)) {
          macList.add("selected AP MAC file format does not look good");
        }
        else {
          for (int ui=0; ui < MainActivity.apMacRecords.size(); ui++) {
            macList.add( ((String[]) MainActivity.apMacRecords.get(ui))[0] );
          }
        }
        // Dialog to pick one of the APs
        CharSequence[] ms = (CharSequence[]) macList.toArray(new String[0]);
        builder.setItems(ms, new ChoiceClickListener(this, 0, macList));
        builder.show();
      }
      else if (actionId == 2) {
        // arrived from a photo click 
        Log.v("DetailFragment", "click for photo focus " + clicked.toString() + "  " + dFragment.photoList.size());
        int launchIndex = -1;
        ArrayList photos = dFragment.photoList;
        // The view is matched by its toString containing photo00, photo01 or photo02. A missing or
        // null photo leaves launchIndex at -1, so nothing opens.
        if (clicked.toString().contains("photo00") && (photos.size() > 0) && (photos.get(0) != null)) {
          launchIndex = 0;
        } 
        else if (clicked.toString().contains("photo01") && (photos.size() > 1) && (photos.get(1) != null)) {
          launchIndex = 1;
        } 
        else if (clicked.toString().contains("photo02") && (photos.size() > 2) && (photos.get(2) != null)) {
          launchIndex = 2;
        }

        if (launchIndex >= 0) {
          // show the selected photo
          FocusFragment photoFragment = new FocusFragment();
          photoFragment.bitmap = (Bitmap) photos.get( launchIndex );
          photoFragment.photoIndex = launchIndex;
          androidx.fragment.app.FragmentTransaction transaction = MainActivity.fragmentManager.beginTransaction();
          transaction.replace(android.R.id.content, photoFragment, null);
          transaction.addToBackStack(null);
          transaction.commit();
        }
      }
      else {  
        // arrived from a floorplan click
        Log.v("DetailFragment", "click for floorplan focus " + clicked.toString());
        // No fetch starts while another FensaVan task runs or when no floor is selected, which is a
        // negative index.
        if ((!MainActivity.fensavanTaskRunning) && (MainActivity.currentFloorIndex >= 0)) {
          try {
            // fetch the APs of the currently selected floor
            new FensavanGetApTask(MainActivity.fensavanClient).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{((FloorPlan) MainActivity.fensavanApList.get(MainActivity.currentFloorIndex)).floorId});
          } 
          catch (Exception e) {
            Log.e("DetailFragment", "Exception starting FensavanGetApAsyncTask " + e);
          }
        }
        // The floor plan opens whether or not the fetch started, and it may appear before the
        // fetch finishes.
        FloorPlan floorPlanSelected = MainActivity.currentFloor;
        if ((floorPlanSelected != null) && (floorPlanSelected.floorImage != null)) {
          // show the floor plan
          DetailFragment.floorplanFragment = new FloorPlanFragment();
          androidx.fragment.app.FragmentTransaction today_ = MainActivity.fragmentManager.beginTransaction();
          today_.add(android.R.id.content, DetailFragment.floorplanFragment, null);
          today_.addToBackStack(null);
          today_.commit();
        }
      } // end else selected floor view
    }
}
