/*
 * Applies the name typed in the rename dialog as the new filePrefix and writes the current records
 * under it at once. Files of the old prefix stay on disk as a separate set.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class RenameFolderListener implements DialogInterface.OnClickListener {
    public final RetrieveItemListener itemListener;
    public final EditText text;

    public RenameFolderListener(RetrieveItemListener itemListener, EditText text) {
        this.itemListener = itemListener;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.v(MainActivity.TAG,"new folder name "+itemListener.clickListener.mainActivity.filePrefix);
        itemListener.clickListener.mainActivity.filePrefix = text.getText().toString();
        // Written immediately, so the new name appears in the saved-files list.
        itemListener.clickListener.mainActivity.emailRecords(MainActivity.apRecords, false);
    }


}
