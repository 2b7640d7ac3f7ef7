/*
 * Opens the file menu when the manage-files button is clicked. Its three entries are saved sets,
 * renaming the current set, and loading an AP MAC file from Downloads. RetrieveItemListener gets
 * the tapped index and opens the next dialog; the cancel button only dismisses.
 */
package com.valrorio.apinstallersapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class RetrieveClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;

    public RetrieveClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View source) {

        if (source == mainActivity.manageFilesButton) {
            AlertDialog.Builder retrieveDialog = new AlertDialog.Builder(MainActivity.appContext);
            retrieveDialog.setTitle("retrieve a file");
            // This order fixes the indices 0 to 2 that RetrieveItemListener tests.
            String[] settingsMenuItems = {"files saved by this app", "rename current files", "load AP MAC file"};

            CharSequence[] settingsArray = {settingsMenuItems[0], settingsMenuItems[1], settingsMenuItems[2]};

            retrieveDialog.setPositiveButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            retrieveDialog.setItems(settingsArray, new RetrieveItemListener(this));
            retrieveDialog.show();
        }

    }
}
