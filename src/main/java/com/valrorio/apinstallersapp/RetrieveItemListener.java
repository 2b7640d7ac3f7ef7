/*
 * Opens the second dialog for a file-menu entry. Entry 0 lists the saved set prefixes from
 * discoverOldFiles and hands the same array to SavedFilesListener, so a tapped index names a
 * prefix. Entry 1 shows an edit box preset to filePrefix and renames on OK. Entry 2 lists Download
 * file names for LoadMacFileListener. Each dialog is built on appContext and shown at once.
 */
package com.valrorio.apinstallersapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class RetrieveItemListener implements DialogInterface.OnClickListener {

    public final RetrieveClickListener clickListener;

    public RetrieveItemListener(RetrieveClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void onClick(final DialogInterface dialog, int item) { //which is  0, 1 or 2

        if (item==0) { // retrieve saved files

            AlertDialog.Builder listDialog = new AlertDialog.Builder(MainActivity.appContext);
            listDialog.setTitle("saved files");

            // With no saved sets the array is empty and the dialog shows only its title.
            String[] originalAppFileNames = clickListener.mainActivity.discoverOldFiles();

            listDialog.setItems(originalAppFileNames, new SavedFilesListener(this,originalAppFileNames));
            listDialog.show();
        }


        else if (item==1) { //re-name current files

            AlertDialog.Builder retrieveDialog = new AlertDialog.Builder(MainActivity.appContext);
            retrieveDialog.setTitle("re-name current files");

            final EditText editBox = new EditText(MainActivity.appContext);
            editBox.setText(clickListener.mainActivity.filePrefix);
            // Puts the cursor at the end, so typing appends to the current prefix.
            editBox.setSelection(editBox.getText().length());

            retrieveDialog.setView(editBox);

            retrieveDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            retrieveDialog.setPositiveButton("OK", new RenameFolderListener(this,editBox) );
            retrieveDialog.show();
        }

        else if (item==2) { // load an AP MAC file found in the Download directory
            AlertDialog.Builder listDialog = new AlertDialog.Builder(MainActivity.appContext);
            listDialog.setTitle("load an AP MAC file from the download directory");
            // Every Download file is listed, not only csv files.
            String[] macAddressFiles = clickListener.mainActivity.discoverDownloadFiles();
            listDialog.setItems(macAddressFiles, new LoadMacFileListener(this,macAddressFiles));
            listDialog.show();

        }


    }



}
