/*
 * Shows the action dialog for the saved set the user tapped. names holds the prefixes from
 * discoverOldFiles, and which selects one. Load and delete each get the index and look it up in
 * names when pressed; cancel does nothing.
 */
package com.valrorio.apinstallersapp;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class SavedFilesListener implements DialogInterface.OnClickListener {
    public final RetrieveItemListener itemListener;
    public final String[] names;

    public SavedFilesListener(RetrieveItemListener itemListener, String[] names) {
        this.itemListener = itemListener;
        this.names = names;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {

        AlertDialog.Builder retrieveDialog = new AlertDialog.Builder(MainActivity.appContext);
        retrieveDialog.setTitle("files on disk named "+names[which]);

        retrieveDialog.setPositiveButton("load these files", new LoadFilesListener(this, which));
        retrieveDialog.setNeutralButton("delete", new DeleteFilesListener(this, which));
        retrieveDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogII, int whichII) {
            }
        });

        retrieveDialog.show();
    }

}
