/*
 * Handles the delete, floor-plan and save buttons of the detail screen by comparing the clicked
 * view with the fragment's button fields. Delete removes the record at recordIndex. Save builds an
 * ApRecord from the edit fields, the touch point and the current floor, and writes it into
 * MainActivity.apRecords. The floor-plan button opens a campus chooser whose picks go to
 * CampusPickListener. Delete and Save end with the same reset: recordIndex back to -1, thumbnail
 * and photos cleared, the shared selection cleared, and the back stack popped.
 */
package app.fensavan;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.valrorio.apinstallersapp.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class DetailButtonListener implements View.OnClickListener {
   public final DetailFragment fragment;
   public String pendingText;
   public String pendingHint;

   public DetailButtonListener(DetailFragment fragment) {
      this.fragment = fragment;
      this.pendingText = "";
      this.pendingHint = "";
   }

   @Override
   public final void onClick(View v) {
      DetailFragment f = this.fragment;
      // Removal happens only for a valid position. A new record at -1, or one at the list size,
      // gets only the reset below.
      if (v == f.deleteButton) {
         if (f.recordIndex > -1 && f.recordIndex < MainActivity.apRecords.size()) {
            MainActivity.apRecords.remove(f.recordIndex);
         }

         // Dropping the cached floor-plan view makes the fragment's restoreFloorplan stop
         // returning that view's image.
         if (DetailFragment.floorplanFragment != null) {
            DetailFragment.floorplanFragment.floorPlanView = null;
         }

         Log.d("DetailFragment", "initialize");
         // -1 marks the fragment as holding no listed record, so a later Save treats it as new.
         f.recordIndex = -1;
         f.floorThumb = null;
         f.photoList.clear();
         f.refreshImages();
         MainActivity.clearCurrentSelection();
         this.fragment.getActivity().getSupportFragmentManager().popBackStack();
      }

      if (v == this.fragment.floorplanButton) {
         AlertDialog.Builder imageChooserAlertDialog = new AlertDialog.Builder(this.fragment.getActivity());
         imageChooserAlertDialog.setTitle("Pick a Campus");
         // The chooser lists the album entry first, then each distinct campus name. The listener
         // is built with 0 for item picks and 1 for the cancel button.
         imageChooserAlertDialog.setItems(DetailFragment.campusNames(this.fragment), (new CampusPickListener(this, 0)));
         imageChooserAlertDialog.setNegativeButton("Cancel", (new CampusPickListener(this, 1)));
         imageChooserAlertDialog.show();
      }

      if (v == this.fragment.saveButton) {
         Log.v("DetailFragment", "saving record with index ");

         // The copy matters because photoList is cleared after saving; without it the saved
         // record's photos would be emptied too.
         ArrayList intentPhotos = new ArrayList(this.fragment.photoList);
         float imgWidth = 0.0F;
         float imgHeight = 0.0F;
         String floorId = "not found";
         String floorDimensionsUnits = "";
         // -2 marks a floor image picked from the album
         if (MainActivity.currentFloorIndex == -2) {
            floorId = "from album";
            floorDimensionsUnits = "width = 100";
            imgWidth = 100.0F;
            // An album image gets a nominal width of 100 units, with height scaled by aspect
            // ratio. For an 800x600 view, 600*100/800 = 75. Integer division truncates before the
            // float cast.
            imgHeight = (float)(this.fragment.floorplanImage.getHeight() * 100 / this.fragment.floorplanImage.getWidth());
         } else if (MainActivity.currentFloorIndex >= 0) {
            floorId = ((FloorPlan)MainActivity.fensavanApList.get(MainActivity.currentFloorIndex)).floorId;
            imgWidth = ((FloorPlan)MainActivity.fensavanApList.get(MainActivity.currentFloorIndex)).floorWidth;
            imgHeight = ((FloorPlan)MainActivity.fensavanApList.get(MainActivity.currentFloorIndex)).floorHeight;
            floorDimensionsUnits = ((FloorPlan)MainActivity.fensavanApList.get(MainActivity.currentFloorIndex)).floorDimensionsUnits;
         }

         Log.v("DetailFragment", "touchPointX " + this.fragment.touchX + "  image width pixels " + this.fragment.floorplanImage.getWidth() + "  image width units " + imgWidth);
         // Commas become spaces in each text value stored in the record, including the MAC.
         String rawMac = this.fragment.macEdit.getText().toString().replace(",", " ");
         String mac = rawMac.toUpperCase(Locale.US);
         // insert colons into a bare 12-digit MAC
         if (mac.length() == 12) {
            // For example, "a1b2c3d4e5f6" is uppercased to "A1B2C3D4E5F6" and becomes
            // "A1:B2:C3:D4:E5:F6". Length 17 is taken as already formatted; any other length is
            // logged and kept unchanged.
            mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" + mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":" + mac.substring(8, 10) + ":" + mac.substring(10, 12);
         } else if (mac.length() != 17) {
            Log.w("DetailFragment", "cleanMac shows length of MAC is not 12 or 17 " + rawMac);
         }

         ApRecord current = new ApRecord(this.fragment.recordIndex, this.fragment.nameEdit.getText().toString().replace(",", " "), mac, this.fragment.serialNumberEdit.getText().toString().replace(",", " "), this.fragment.notesEdit.getText().toString().replace(",", " "), intentPhotos, this.fragment.floorThumb, MainActivity.currentFloor, MainActivity.latitude, MainActivity.longitude, floorId, MainActivity.currentFloorIndex, this.fragment.touchX, this.fragment.touchY, imgWidth, imgHeight, floorDimensionsUnits, MainActivity.lookedUpAddress.replace(",", " "), this.fragment.switchPortEdit.getText().toString().replace(",", " "));
         if (this.fragment.recordIndex == 0 && MainActivity.apRecords == null) {
            MainActivity.apRecords.add(this.fragment.recordIndex, current);
         } else if (this.fragment.recordIndex == MainActivity.apRecords.size()) {
            MainActivity.apRecords.add(this.fragment.recordIndex, current);
         } else {
            try {
               MainActivity.apRecords.set(this.fragment.recordIndex, current);
            } catch (Exception e) {
               Log.e("DetailFragment", "save button Exception set current record index " + e);
            }
         }

         Log.v("DetailFragment", "saved as record " + this.fragment.recordIndex + "    record list size " + MainActivity.apRecords.size() + " " + current.toString());
         if (DetailFragment.floorplanFragment != null) {
            DetailFragment.floorplanFragment.floorPlanView = null;
         }

         if (MainActivity.updateFensavanEnabled) {
            // The upload needs a MAC longer than 11 characters and a floor id longer than 20
            // characters. This excludes "not found" (9) and "from album" (10). It also needs plans
            // not to be shown. The post runs on the thread pool.
            if (current.recordMac.length() > 11 && current.floorId.length() > 20 && !MainActivity.showPlans) {
               (new FensavanPostTask(MainActivity.fensavanClient)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApRecord[]{current});
            }
         }

         // The same reset as Delete runs after the record has been stored and, if the conditions
         // held, posted.
         Log.d("DetailFragment", "initialize");
         f.recordIndex = -1;
         f.floorThumb = null;
         f.photoList.clear();
         f.refreshImages();
         MainActivity.clearCurrentSelection();
         this.fragment.getActivity().getSupportFragmentManager().popBackStack();
      }

   }
}
