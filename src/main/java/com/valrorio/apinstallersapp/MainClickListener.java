/*
 * Routes clicks from the add, about, settings and email buttons by comparing the clicked view with
 * the activity's button fields. The settings branch builds a list dialog whose entries each show a
 * label followed by its current value. SettingsItemListener opens an editor or confirm dialog for
 * the picked entry, and those dialogs reopen this list by calling onClick again with the same
 * settings button.
 */
package com.valrorio.apinstallersapp;

import android.app.AlertDialog;
import android.view.View;

import app.fensavan.ApRecord;

import java.util.ArrayList;

public class MainClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View source) {

        if (source == mainActivity.addNewApButton) {
            // The new record's id is the current size, so it equals its index in apRecords;
            // floorView and floor start null and the photo list starts empty.
            ApRecord record = new ApRecord(mainActivity.apRecords.size(), "", "", "", "", new ArrayList<>(), null, null, 0., 0., "", 0, 0,0,0,0," "," "," ");

            mainActivity.apRecords.add(record);
            // Selects the new last entry so the detail screen edits it.
            mainActivity.selectedListPosition = mainActivity.apRecords.size() - 1;
            mainActivity.showDetailFragment();
        }
        if (source == mainActivity.aboutButton) mainActivity.showAboutDialog();
        if (source == mainActivity.settingsButton) {
            AlertDialog.Builder settingsDialog = new AlertDialog.Builder(MainActivity.appContext);
            settingsDialog.setTitle("current settings");
            String autoStopEnabled = "disabled";
            if (MainActivity.updateFensavanEnabled) autoStopEnabled = "enabled";
            // The item order is what SettingsItemListener relies on: 0 to 3 are edit boxes, 4 is
            // the update toggle, 5 clears records and 6 clears trusted hosts. The password is
            // shown masked, and its edit box starts empty.
            String[] settingsMenuItems = {"Fensavan host address  ","Fensavan username  ","Fensavan password  ","email report to  ","update FensaVan with new APs  ","save file and clear all data","clear trusted host list"};
            // The password shows as a mask, so the stored password never appears in the list.
            String[] settingsMenuValues = {MainActivity.fensavanHostAddress,MainActivity.fensavanUserId,"******",MainActivity.reportEmailAddress,autoStopEnabled,"",""};
            CharSequence[] settingsArray = {settingsMenuItems[0]+settingsMenuValues[0],settingsMenuItems[1]+settingsMenuValues[1],settingsMenuItems[2]+settingsMenuValues[2],settingsMenuItems[3]+settingsMenuValues[3],settingsMenuItems[4]+settingsMenuValues[4],settingsMenuItems[5]+settingsMenuValues[5],settingsMenuItems[6]+settingsMenuValues[6]};

            // Only OK saves and restarts discovery; picking an entry leaves that to this button.
            settingsDialog.setPositiveButton("OK", new SettingsOkListener(this));
            settingsDialog.setItems(settingsArray, new SettingsItemListener(this,settingsMenuItems,settingsMenuValues,source));
            settingsDialog.show();
        }
        if (source == mainActivity.emailButton) {
            if (mainActivity.apRecords != null) {
                // Writes the files and then opens the mail chooser.
                mainActivity.emailRecords(mainActivity.apRecords, true);
            }
        }
    }

}
