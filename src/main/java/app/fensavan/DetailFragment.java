/*
 * Shows one access-point record for editing. The constructor picks the record from
 * MainActivity.selectedListPosition. onCreateView binds the fields and attaches the listener
 * objects. onStart fills the fields from that record and from the shared location, and onStop
 * writes the edited text back. Camera photos and album floor images arrive through
 * onActivityResult, and refreshImages shows the floor thumbnail and up to three photos. The static
 * campus, building and floor name builders feed the chained chooser dialogs, and most state is
 * shared through static MainActivity fields.
 */
package app.fensavan;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrorio.apinstallersapp.MainActivity;
import com.valrorio.apinstallersapp.R;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one access-point record in MainActivity.apRecords. A recordIndex of -1 means
 * the record is new, and the list size means save will append.
 */
public class DetailFragment extends androidx.fragment.app.Fragment {
   /**
    * These request codes are matched in onActivityResult: 10 for the camera capture and 42 for the
    * gallery pick.
    */
   public final int cameraRequestCode = 10;
   public final int galleryRequestCode = 42;
   public EditText serialNumberEdit;
   public EditText macEdit;
   public EditText nameEdit;
   public EditText locationEdit;
   public EditText switchPortEdit;
   public TextView indexText;
   public EditText notesEdit;
   public int recordIndex;
   /**
    * This must be set before the camera result arrives, because onActivityResult opens it to read
    * the photo.
    */
   public Uri photoUri;
   /**
    * This holds Bitmaps. For a listed record it is the record's own list, so a photo added in
    * onActivityResult appears in that record before any Save.
    */
   public ArrayList photoList;
   public Button photoButton;
   public Button scanButton;
   public Button deleteButton;
   public Button floorplanButton;
   public Button saveButton;
   public Button barcodeDoneButton;
   public ImageView photo00View;
   public ImageView photo01View;
   public ImageView photo02View;
   public ImageView floorplanImage;
   /**
    * This is the floor image shown in floorplanImage. When it is null, refreshImages falls back to
    * currentFloor's image.
    */
   public Bitmap floorThumb;
   public BeepManager scanHelper;
   public DecoratedBarcodeView barcodeScanner;
   public LinearLayout barcodeLayout;
   /**
    * This is static and shared with the button listener. Setting its floorPlanView to null sends
    * restoreFloorplan to the thumbnail branch.
    */
   public static FloorPlanFragment floorplanFragment;
   /**
    * The touch point on the floor plan is loaded from the record in onStart and passed into the
    * ApRecord on Save.
    */
   public float touchX;
   public float touchY;
   public final BarcodeResultListener barcodeCallback;
   /**
    * The DetailClickListener objects differ only by their mode number. actionListener serves the
    * photo, scan and barcode-done buttons.
    */
   public final DetailClickListener actionListener;
   public final DetailClickListener loadMacListener;
   public final DetailClickListener photoClickListener;
   public final DetailClickListener floorplanClickListener;
   public final DetailButtonListener buttonListener;

   /**
    * If selectedListPosition is in range, the record's floor view and photos are loaded. photoList
    * then shares its list object with that record.
    */
   public DetailFragment() {
      this.recordIndex = -1;
      this.floorThumb = null;
      this.photoList = new ArrayList();
      this.touchX = 0.0F;
      this.touchY = 0.0F;
      this.barcodeCallback = new BarcodeResultListener(this);
      this.actionListener = new DetailClickListener(this, 0);
      this.loadMacListener = new DetailClickListener(this, 1);
      this.photoClickListener = new DetailClickListener(this, 2);
      this.floorplanClickListener = new DetailClickListener(this, 3);
      this.buttonListener = new DetailButtonListener(this);
      Log.v("DetailFragment", "detail fragment create ");
      if (MainActivity.selectedListPosition < MainActivity.apRecords.size() && MainActivity.selectedListPosition > -1) {
         Log.v("DetailFragment", "loading existing index " + MainActivity.selectedListPosition);
         this.recordIndex = MainActivity.selectedListPosition;
         this.floorThumb = ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).floorView;
         this.photoList = ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).photos;
      } else {
         // For a new record the thumbnail starts as the current floor's image. A null currentFloor
         // throws; the exception is logged and floorThumb stays null.
         try {
            this.floorThumb = MainActivity.currentFloor.floorImage;
         } catch (Exception e) {
            Log.e("DetailFragment", "Exception instantiating DetailFragment " + e);
         }
      }

   }

   /**
    * Entry 0 is always the album option, followed by distinct campus names in list order. For
    * floors on campuses A, A, B the result is [album, A, B]. A null list gives the album option
    * plus a retry message.
    */
   public static CharSequence[] campusNames(DetailFragment fragment) {
      List names = new ArrayList();
      names.add("*** pick image from album ***");
      if (MainActivity.fensavanApList != null) {
         for(int i = 0; i < MainActivity.fensavanApList.size(); ++i) {
            if (!names.contains(((FloorPlan)MainActivity.fensavanApList.get(i)).campusName)) {
               names.add(((FloorPlan)MainActivity.fensavanApList.get(i)).campusName);
            }
         }
      } else {
         names.add("no campus list from FensaVan\nplease try again later");
      }

      return (CharSequence[])names.toArray(new String[0]);
   }

   /**
    * This returns distinct building names for floors whose campus equals mCampusName, in
    * first-seen order, with no album entry. A campus with no floors gives an empty array.
    */
   public static CharSequence[] buildingNames(DetailFragment fragment, String mCampusName) {
      List buildingNames = new ArrayList();
      if (MainActivity.fensavanApList != null) {
         for(int i = 0; i < MainActivity.fensavanApList.size(); ++i) {
            if (((FloorPlan)MainActivity.fensavanApList.get(i)).campusName.equals(mCampusName) && !buildingNames.contains(((FloorPlan)MainActivity.fensavanApList.get(i)).buildingName)) {
               buildingNames.add(((FloorPlan)MainActivity.fensavanApList.get(i)).buildingName);
            }
         }
      } else {
         buildingNames.add("no building list from FensaVan\nplease try again later");
      }

      return (CharSequence[])buildingNames.toArray(new String[0]);
   }

   /**
    * A floor name is kept only when both the campus and the building match. The names are
    * deduplicated in list order, and a null list gives a single retry message.
    */
   public static CharSequence[] floorNames(DetailFragment fragment, String mCampusName, String mBuildingName) {
      List floorNames = new ArrayList();
      if (MainActivity.fensavanApList != null) {
         for(int i = 0; i < MainActivity.fensavanApList.size(); ++i) {
            if (((FloorPlan)MainActivity.fensavanApList.get(i)).campusName.equals(mCampusName) && ((FloorPlan)MainActivity.fensavanApList.get(i)).buildingName.equals(mBuildingName) && !floorNames.contains(((FloorPlan)MainActivity.fensavanApList.get(i)).floorName)) {
               floorNames.add(((FloorPlan)MainActivity.fensavanApList.get(i)).floorName);
            }
         }
      } else {
         floorNames.add("no floor list from FensaVan\nplease try again later");
      }

      return (CharSequence[])floorNames.toArray(new String[0]);
   }

   /**
    * Images are only set, never cleared. With fewer than three photos, the remaining views keep
    * whatever bitmap they showed before. A null entry from a failed decode blanks its view.
    */
   public final void refreshImages() {
      if (this.floorThumb != null) {
         this.floorplanImage.setImageBitmap(this.floorThumb);
      } else if (MainActivity.currentFloor != null) {
         this.floorplanImage.setImageBitmap(MainActivity.currentFloor.floorImage);
      }

      if (this.photoList != null && this.photoList.size() != 0) {
         if (this.photoList.size() > 0) {
            this.photo00View.setImageBitmap((Bitmap)this.photoList.get(0));
         }

         if (this.photoList.size() > 1) {
            this.photo01View.setImageBitmap((Bitmap)this.photoList.get(1));
         }

         if (this.photoList.size() > 2) {
            this.photo02View.setImageBitmap((Bitmap)this.photoList.get(2));
         }
      }

   }

   /**
    * The first choice is the floor-plan view as drawn, through its drawing cache. If there is no
    * view but a thumbnail exists, it returns MainActivity.floorplanBitmap rather than floorThumb.
    * Otherwise it returns null.
    */
   public final Bitmap restoreFloorplan() {
      Bitmap restoredBitmap = null;
      if (floorplanFragment != null && floorplanFragment.floorPlanView != null) {
         Log.v("DetailFragment", "loading restored floorplan " + floorplanFragment.floorPlanView.getWidth());
         View v1 = floorplanFragment.floorPlanView;
         v1.setDrawingCacheEnabled(true);
         Log.d("DetailFragment", "111");
         restoredBitmap = v1.getDrawingCache();
      } else if (this.floorThumb != null) {
         Log.d("DetailFragment", "restoreFloorplan floorplanFragment was null but floorThumb was not " + this.floorThumb.getWidth());
         restoredBitmap = MainActivity.floorplanBitmap;
      }

      return restoredBitmap;
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      ArrayList photoList = this.photoList;
      super.onActivityResult(requestCode, resultCode, data);
      Log.v("DetailFragment", "DetailFragment onActivityResult received a scan activity result " + requestCode + "  " + resultCode);
      Bitmap rotatedBitmap;
      // RESULT_CANCELED (0) is only logged; RESULT_OK (-1) decodes the photo.
      if (requestCode == this.cameraRequestCode) {
         if (resultCode == 0) {
            Log.d("DetailFragment", "DetailFragment onActivityResult REQUEST_CAMERA RESULT_CANCELLED");
         }

         if (resultCode == -1) {
            Log.v("DetailFragment", "photo thumb ");
            rotatedBitmap = null;

            try {
               BitmapFactory.Options options = new BitmapFactory.Options();
               // inSampleSize 8 decodes at one eighth of width and height. A 4000x3000 photo
               // becomes 500x375, which keeps bitmap memory small.
               options.inSampleSize = 8;
               InputStream photoStream = this.getActivity().getContentResolver().openInputStream(this.photoUri);
               rotatedBitmap = BitmapFactory.decodeStream(photoStream, null, options);
               photoStream.close();
               Log.v("DetailFragment", "added new photo " + rotatedBitmap.getByteCount() + "  " + photoList.size());
            } catch (Exception e) {
               Log.e("DetailFragment", "Exception retrieving photo bitmap " + e);
            }

            // The photo is added even when decoding failed, so the list can hold a null that
            // refreshImages shows as an empty view.
            photoList.add(rotatedBitmap);
            Log.v("DetailFragment", "1 received a photo scan result list now " + photoList.size());
            this.refreshImages();
            Log.v("DetailFragment", "2 received a photo scan result list now " + photoList.size());
         }
      }

      if (requestCode == this.galleryRequestCode) {
         Log.d("DetailFragment", "requestCode RESULT_LOAD_IMAGE");
         if (data == null) {
            Log.d("DetailFragment", "requestCode RESULT_LOAD_IMAGE and data is null");
         }

         if (data != null && resultCode == -1) {
            Log.d("DetailFragment", "requestCode RESULT_LOAD_IMAGE and resultCode RESULT_OK");
            Uri selectedImage = data.getData();
            // The file path is read from the media store's _data column. The album image is
            // decoded at full size, unlike camera photos.
            String[] filePathColumn = new String[]{"_data"};
            Cursor cursor = this.getActivity().getContentResolver().query(selectedImage, filePathColumn, (String)null, (String[])null, (String)null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            Log.d("DetailFragment", "picturePath " + picturePath);
            this.floorThumb = BitmapFactory.decodeFile(picturePath);

            // A new FloorPlan replaces currentFloor, with width fixed at 100 units and height
            // scaled by aspect ratio. A 1000x500 image gives a height of 50.
            MainActivity.currentFloor = new FloorPlan();
            MainActivity.currentFloor.floorImage = this.floorThumb;
            MainActivity.currentFloor.floorName = "from album";
            MainActivity.currentFloor.floorWidth = 100.0F;

            // This throws when decodeFile returned null. The height then falls back to 100.
            try {
               MainActivity.currentFloor.floorHeight = (float)(this.floorThumb.getHeight() * 100 / this.floorThumb.getWidth());
            } catch (Exception e) {
               Log.e("DetailFragment", "Exception calculating current floor img length " + e);
               MainActivity.currentFloor.floorHeight = 100.0F;
            }

            MainActivity.currentFloor.floorDimensionsUnits = "width = 100";
            // Dropping the cached view stops restoreFloorplan from returning the previous plan's
            // drawing.
            if (floorplanFragment != null) {
               floorplanFragment.floorPlanView = null;
            }

            // A record not yet in the list (index -1 or the list size) has no entry to update here;
            // Save takes currentFloor.
            if (MainActivity.selectedListPosition < MainActivity.apRecords.size() && MainActivity.selectedListPosition > -1) {
               ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).floor = MainActivity.currentFloor;
               ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).floorView = null;
               ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).touchPointX = 0.0F;
               ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).touchPointY = 0.0F;
            }
            // The new album image now shows, because floorThumb was replaced above.
            this.refreshImages();
         }
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The listener objects made in the constructor are attached here. The load-MAC button is not
      // kept in a field.
      View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
      this.serialNumberEdit = (EditText)rootView.findViewById(R.id.serNumEditText);
      this.macEdit = (EditText)rootView.findViewById(R.id.macEditText);
      this.nameEdit = (EditText)rootView.findViewById(R.id.nameEditText);
      this.indexText = (TextView)rootView.findViewById(R.id.indexTextView);
      this.locationEdit = (EditText)rootView.findViewById(R.id.locationEditText);
      this.notesEdit = (EditText)rootView.findViewById(R.id.notesEditText);
      this.switchPortEdit = (EditText)rootView.findViewById(R.id.switchPortEditText);
      this.photoButton = (Button)rootView.findViewById(R.id.photoButton);
      this.photoButton.setOnClickListener(this.actionListener);
      Button loadButton = (Button)rootView.findViewById(R.id.loadMacButton);
      loadButton.setOnClickListener(this.loadMacListener);
      this.scanButton = (Button)rootView.findViewById(R.id.scanButton);
      this.scanButton.setOnClickListener(this.actionListener);
      this.photo00View = (ImageView)rootView.findViewById(R.id.photo00);
      this.photo00View.setOnClickListener(this.photoClickListener);
      this.photo01View = (ImageView)rootView.findViewById(R.id.photo01);
      this.photo01View.setOnClickListener(this.photoClickListener);
      this.photo02View = (ImageView)rootView.findViewById(R.id.photo02);
      this.photo02View.setOnClickListener(this.photoClickListener);
      this.deleteButton = (Button)rootView.findViewById(R.id.deleteButton);
      this.deleteButton.setOnClickListener(this.buttonListener);
      this.floorplanButton = (Button)rootView.findViewById(R.id.floorplanButton);
      this.floorplanButton.setOnClickListener(this.buttonListener);
      this.saveButton = (Button)rootView.findViewById(R.id.saveButton);
      this.saveButton.setOnClickListener(this.buttonListener);
      this.floorplanImage = (ImageView)rootView.findViewById(R.id.floorplanImage);
      this.floorplanImage.setOnClickListener(this.floorplanClickListener);
      this.barcodeLayout = (LinearLayout)rootView.findViewById(R.id.barcodeLinearLayout);
      this.barcodeScanner = (DecoratedBarcodeView)rootView.findViewById(R.id.barcodeScanner);
      this.barcodeScanner.setStatusText("");
      // start continuous decoding with the result listener
      this.barcodeScanner.decodeContinuous(this.barcodeCallback);
      this.scanHelper = new BeepManager(this.getActivity());
      this.barcodeDoneButton = (Button)rootView.findViewById(R.id.barcodeDoneButton);
      this.barcodeDoneButton.setOnClickListener(this.actionListener);
      return rootView;
   }

   @Override
   public final void onResume() {
      super.onResume();
      Log.i("DetailFragment", "onResume detailFragment");
      // The thumbnail is replaced only when a bitmap is restored, so a null result keeps the
      // current one.
      if (this.restoreFloorplan() != null) {
         this.floorThumb = this.restoreFloorplan();
      }

   }

   @Override
   public final void onStart() {
      super.onStart();
      Log.i("DetailFragment", "onStart detailFragment");
      // FensaVan is queried only for a server floor. Index -2, the album, and index -1 are skipped,
      // and so is the case where plans are being shown.
      if (!MainActivity.showPlans && MainActivity.currentFloorIndex >= 0) {
         try {
            (new FensavanGetApTask(MainActivity.fensavanClient)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{((FloorPlan)MainActivity.fensavanApList.get(MainActivity.currentFloorIndex)).floorId});
         } catch (Exception e) {
            Log.e("DetailFragment", "Exception starting FensavanGetApAsyncTask " + e);
         }
      }

      // selectedListPosition may be out of range, so the exception is caught and currentFloor is
      // left unchanged.
      try {
         if (((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).floor != null) {
            MainActivity.currentFloor = ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).floor;
         }
      } catch (Exception e) {
         Log.e("DetailFragment", "onStart Exception get current ale floor " + e);
      }

      // This runs after currentFloor may have been switched to the record's floor, so the
      // thumbnail reflects the restored view or bitmap.
      if (this.restoreFloorplan() != null) {
         this.floorThumb = this.restoreFloorplan();
      }

      // The address is shown with coordinates to five decimals; latitude 51.5074012 shows as
      // 51.50740. Without an address, coordinates show only when both are nonzero.
      if (MainActivity.lookedUpAddress != null) {
         this.locationEdit.setText(MainActivity.lookedUpAddress + "  Lat " + String.format("%.5f", MainActivity.latitude) + "  Long " + String.format("%.5f", MainActivity.longitude));
      } else if (MainActivity.latitude != 0.0D && MainActivity.longitude != 0.0D) {
         this.locationEdit.setText("Lat " + String.format("%.5f", MainActivity.latitude) + "  Long " + String.format("%.5f", MainActivity.longitude));
      }

      // One try block covers every field. If selectedListPosition is out of range, the first get
      // throws and the rest are skipped, including the index label and the touch point.
      try {
         if (((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).recordMac != null) {
            this.macEdit.setText(((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).recordMac);
         }

         if (((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).recordSerNum != null) {
            this.serialNumberEdit.setText(((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).recordSerNum);
         }

         if (((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).recordName != null) {
            this.nameEdit.setText(((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).recordName);
         }

         Log.v("DetailFragment", "currentRecordIndex " + this.recordIndex);
         if (this.recordIndex != -1) {
            this.indexText.setText("Record index " + this.recordIndex);
         }

         if (((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).model != null) {
            this.notesEdit.setText(((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).model);
         }

         if (((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).switchPort != null) {
            this.switchPortEdit.setText(((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).switchPort);
         }

         // Restoring the touch point means Save writes the stored position back unless it was
         // changed elsewhere.
         this.touchX = ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).touchPointX;
         this.touchY = ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).touchPointY;
      } catch (Exception e) {
         String msg1 = "Exception loading descriptions ";
         String detail = e.getLocalizedMessage();
         msg1 = msg1 + detail;
         Log.e("DetailFragment", msg1);
      }

      // This runs whether or not loading the record failed, so the floor thumbnail and photos are
      // always refreshed on start.
      this.refreshImages();
   }

   @Override
   public final void onStop() {
      super.onStop();
      Log.i("DetailFragment", "onStop detailFragment");
      // The raw edit text is written back to the listed record so it survives leaving the screen.
      // Unlike Save, commas are kept and the MAC is not reformatted. Out-of-range positions write
      // nothing.
      if (MainActivity.selectedListPosition < MainActivity.apRecords.size() && MainActivity.selectedListPosition > -1) {
         ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).recordMac = this.macEdit.getText().toString();
         ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).recordSerNum = this.serialNumberEdit.getText().toString();
         ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).recordName = this.nameEdit.getText().toString();
         ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).model = this.notesEdit.getText().toString();
         ((ApRecord)MainActivity.apRecords.get(MainActivity.selectedListPosition)).switchPort = this.switchPortEdit.getText().toString();
      }

   }
}
