package app.fensavan;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.valrorio.apinstallersapp.MainActivity;

/** About dialog listener
 *
 *  Implements a menu click. 
 * @see DialogInterface.OnClickListener
 */
  public final class AboutDialogListener implements DialogInterface.OnClickListener {
    
    public final int actionId;
    public final MainActivity owner;
    
    // constructor
    public AboutDialogListener(MainActivity owner_, int actionId_) {
      super();
      owner = owner_;
      actionId = actionId_;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int item) {
      // 0 is the OK button and 1 is a tap on the about text. These are the only ids
      // MainButtonClickListener creates.
      if ((actionId == 0) || (actionId == 1)) {
        // the OK button and the about text do nothing
        return;
      }
      // any other action requests the app's permissions
      String[] permArray = MainActivity.requiredPermissions;
      // Other ids request MainActivity.requiredPermissions with request code 0.
      ActivityCompat.requestPermissions(owner, permArray, 0);
      return;
    }
  }
