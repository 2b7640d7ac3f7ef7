/*
 * Carries out the choice made in a settings confirmation dialog, where SettingsItemClickListener
 * picks the actionId for each button. For every id except 4, it then hands the stored view back to
 * the activity's main click listener.
 */
package app.fensavan;

import android.content.DialogInterface;

import com.valrorio.apinstallersapp.MainActivity;

import java.util.Date;

public final class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {

  public final SettingsItemClickListener owner;
  public final int actionId;
  
 // constructor
  public ConfirmDialogListener(SettingsItemClickListener owner_, int actionId_)                                                                                                {
    actionId = actionId_;
    owner = owner_;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    if (actionId == 0) {
      // disable Fensavan pushing
      MainActivity.updateFensavanEnabled = false;
      // owner.owner.activity reaches the activity through the settings listener and its button
      // listener, and owner.view is the button view handed into SettingsItemClickListener.
      owner.owner.activity.mainClickListener.onClick(owner.view);
    }
    else if (actionId == 1) {
      // enable Fensavan pushing with new AP data
      MainActivity.updateFensavanEnabled = true;
      owner.owner.activity.mainClickListener.onClick(owner.view);
    }
    else if (actionId == 2) {
      // do nothing and return
      owner.owner.activity.mainClickListener.onClick(owner.view);
      return;
    }
    else if (actionId == 3) {
      // clear current records
      if (MainActivity.apRecords != null) {owner.owner.activity.emailRecords(MainActivity.apRecords, false);}
      MainActivity.sessionStart = new Date();
      // This clearing comes after the emailRecords call above, so the report still holds the
      // records, and the redraw then shows the empty list.
      MainActivity.apRecords.clear();
      MainActivity.redrawListView();
      owner.owner.activity.mainClickListener.onClick(owner.view);
    }
    else if (actionId == 4) {
      // do nothing and return
      return;
    }
    else {
      // clear the trusted host list
      MainActivity.trustedCert = "";
      owner.owner.activity.mainClickListener.onClick(owner.view);
    }

    return;
  }
}
