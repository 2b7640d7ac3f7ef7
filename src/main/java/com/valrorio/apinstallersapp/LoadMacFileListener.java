/*
 * Handles a tap in the download-directory file list. which indexes the same names array the list
 * was built from. loadApMacFile reads each Download file whose name contains that name into
 * apMacRecords, one comma-split line per entry.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;
import android.util.Log;

public class LoadMacFileListener implements DialogInterface.OnClickListener {
    public final RetrieveItemListener itemListener;
    public final String[] names;

    public LoadMacFileListener(RetrieveItemListener itemListener, String[] names ) {
        this.itemListener = itemListener;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(MainActivity.TAG, "selected item "+which+" "+names[which]);
        itemListener.clickListener.mainActivity.loadApMacFile(names[which]);
    }


}
