/*
 * Handles each decoded scan on the owning fragment. It beeps, then files the text by its length
 * into the serial number field or the MAC field. Finally it shows both current field values as the
 * scanner's status text.
 */
package app.fensavan;

import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

  // Listener for barcode results.
  public final class BarcodeResultListener implements BarcodeCallback {
    
    public final DetailFragment owner;
    
    public BarcodeResultListener( DetailFragment owner_) {
      owner = owner_;
    }
    
    @Override
    public final void barcodeResult(BarcodeResult result) {
      Log.d("DetailFragment", "barcodeResult RESULT " + result.getText() );
      Result resultList = result.getResult();
      // A result without text stops here, before the beep, so nothing changes.
      if (resultList.getText() == null) {
        return;
      }      
      DetailFragment dFragment = owner;
      BeepManager helper = dFragment.scanHelper;
      // beep for the decoded code
      helper.playBeepSoundAndVibrate();

      // a 10 character code is a serial number, a 12 character code is a MAC address
      if (resultList.getText().length() == 10) {
        dFragment.serialNumberEdit.setText( resultList.getText() );
        Log.d("DetailFragment", "new barcode serNum " + resultList.getText() ); 
      }
      if (resultList.getText().length() == 12) {
        dFragment.macEdit.setText( resultList.getText() );
       Log.d("DetailFragment", "new barcode mac " + resultList.getText() ); 
      }
      // The status line reads the edit fields rather than the scan, so a code of any other length
      // beeps but leaves both shown values as they were.
      dFragment.barcodeScanner.setStatusText( "Serial #: " + dFragment.serialNumberEdit.getText() + "\nMAC addr: " + dFragment.macEdit.getText() );
    }

} // END class BarcodeResultListener
