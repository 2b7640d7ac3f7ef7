package app.fensavan;

import android.util.Log;

import barcode.ScanCallback;
import barcode.ScanResult;
import decode.DecodeResult;
import scanner.ScanHelper;

  // Listener for barcode results.
  public final class BarcodeResultListener implements ScanCallback {
    
    /**
     * Detail screen whose scanner, fields and status text this listener updates.
     */
    public final DetailFragment owner;
    
    public BarcodeResultListener( DetailFragment owner_) {
      owner = owner_;
    }
    
    @Override
    public final void onBarcodeResult(ScanResult result) {
      Log.d("DetailFragment", "barcodeResult RESULT " + result.decodeResult.text );
      DecodeResult resultList = result.decodeResult;
      // With no text, nothing changes and the scanner keeps running.
      if (resultList.text == null) {
        return;
      }      
      DetailFragment dFragment = owner;
      ScanHelper helper = dFragment.scanHelper;
      // cancel the scan helper while it is active
      synchronized (helper) {
        if (helper.active) {
          helper.cancel();
        }
      }

      // a 10 character code is a serial number, a 12 character code is a MAC address
      if (resultList.text.length() == 10) {
        dFragment.serialNumberEdit.setText( resultList.text );
        Log.d("DetailFragment", "new barcode serNum " + resultList.text ); 
      }
      if (resultList.text.length() == 12) {
        dFragment.macEdit.setText( resultList.text );
       Log.d("DetailFragment", "new barcode mac " + resultList.text ); 
      }
      dFragment.barcodeScanner.setStatusText( "Serial #: " + dFragment.serialNumberEdit.getText() + "\nMAC addr: " + dFragment.macEdit.getText() );
    }

} // END class BarcodeResultListener
