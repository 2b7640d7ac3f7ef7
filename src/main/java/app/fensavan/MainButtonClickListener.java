/*
 * Dispatches main screen clicks by comparing the clicked view with the activity's buttons. When
 * actionId is 0, it checks the add, about, settings and email buttons; any other value checks only
 * the file button. Adding appends a blank ApRecord and opens its detail screen. The about,
 * settings and file buttons each build a dialog whose listeners keep a reference back to this
 * object or to the activity.
 */
package app.fensavan;

import android.app.AlertDialog;
import android.view.View;

import com.valrorio.apinstallersapp.MainActivity;

import java.util.ArrayList;

/** Main screen button listener
 *
 *  Handles clicks on the main screen buttons.
 * @see View.OnClickListener
 */
public final class MainButtonClickListener implements View.OnClickListener {
  public final int actionId;
  public final MainActivity activity;

  public MainButtonClickListener( MainActivity activity_, int actionId_) {
    actionId = actionId_;
    activity = activity_;
  }
  
  // Listener
  @Override
  public final void onClick(View v) {
    MainActivity mainActivity = activity;
    if (actionId == 0) {
      // process buttons as buttons
      if (v == mainActivity.addNewApButton) {
        // create a new AP record
        ArrayList photos = new ArrayList();
        // Empty strings, zero coordinates and no floor plan make a blank record, and with 3
        // records stored the new one gets id 3.
        ApRecord apRec = new ApRecord(MainActivity.apRecords.size(), "", "", "", "", photos, null, null, 0.0, 0.0, "", 0, 0f, 0f, 0f, 0f, " ", " ", " ");
        MainActivity.apRecords.add(apRec);
        // Selecting the last index points the detail screen at the record just added, index 3 in
        // that example.
        MainActivity.selectedListPosition = MainActivity.apRecords.size() - 1;
        MainActivity.showDetailFragment();
      } 
      else if (v == mainActivity.aboutButton) {
        // make about dialog
        AlertDialog.Builder about = new AlertDialog.Builder(MainActivity.appContext);
        about.setTitle("About the AP Installer app");
        String[] choiceItems = {mainActivity.aboutText};
        // AboutDialogListener does nothing for ids 0 and 1, so the OK button and the text row both
        // just close the dialog.
        AboutDialogListener doneList = new AboutDialogListener(mainActivity, 0);
        about.setPositiveButton("OK", doneList);
        AboutDialogListener urlList = new AboutDialogListener(mainActivity, 1);
        // column of items below OK button
        about.setItems(choiceItems, urlList);
        // No dialog is shown while the activity is finishing.
        if (!mainActivity.isFinishing()) {
          about.show();
        }
      }
      else if (v == mainActivity.settingsButton) {
        // make settings dialog
        AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.appContext);
        builder2.setTitle("current settings");
        String UploadString = MainActivity.updateFensavanEnabled ? "enabled" : "disabled";
        String[] fields = { "Fensavan host address  ", "Fensavan username  ", "Fensavan password  ", "email report to  ", "update FensaVan with new APs  ", "save file and clear all data", "clear trusted host list" };  
        // The password is masked here; the other values are what the edit dialog starts from.
        String[] values = {MainActivity.fensavanHostAddress, MainActivity.fensavanUserId, "******", MainActivity.reportEmailAddress, UploadString, "", ""};
        // Each row joins a label with its value, and the last two rows are actions that carry no
        // value.
        String[] choiceItems = {fields[0] + values[0], fields[1] + values[1], fields[2] + values[2], fields[3] + values[3], 
            fields[4] + values[4], fields[5] + values[5], fields[6] + values[6]};
        DialogActionListener done = new DialogActionListener(1, this);
        builder2.setPositiveButton("OK", done);
        // The same arrays let the edit dialog title a row with its label and prefill it with its
        // value. The clicked view is passed on so confirmation dialogs can hand it back to the
        // activity's main click listener.
        SettingsItemClickListener settingListener = new SettingsItemClickListener(this, fields, values, v);
        // column of items below OK button
        builder2.setItems(choiceItems, settingListener);
        builder2.show();
      }
      // This is a separate if checked after the others, and it sends only when the record list
      // exists, passing true where ConfirmDialogListener passes false.
      if (v == mainActivity.emailButton) {
        if (MainActivity.apRecords != null) {
          mainActivity.emailRecords(MainActivity.apRecords, true);
        }
      }
    }
    else {
      if (v == mainActivity.manageFilesButton) {
        AlertDialog.Builder builderMainMenu = new AlertDialog.Builder(MainActivity.appContext);
        builderMainMenu.setTitle("retrieve a file");
        String[] menuItems = {"files saved by this app", "rename current files", "load AP MAC file"};  
        CharSequence[] menuSequence = (CharSequence[]) menuItems;
        // cancel button
        MenuClickListener cancelMenu = new MenuClickListener(this, 0);
        builderMainMenu.setPositiveButton("cancel", cancelMenu);
        MenuClickListener chooseFileAction = new MenuClickListener(this, 1);  
        builderMainMenu.setItems( menuSequence, chooseFileAction );
        builderMainMenu.show();
      }
    }

    return;
  }
}
