/*
 * Loads the saved set picked in the saved-files dialog. names[index] is the prefix.
 * loadSavedRecords rebuilds apRecords from it and adopts it as filePrefix, and redrawListView then
 * copies the new records into the list adapter.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;

public class LoadFilesListener implements DialogInterface.OnClickListener {
	public final SavedFilesListener savedFilesListener;
	public final int index;

	public LoadFilesListener( SavedFilesListener savedFilesListener, int index) {
		this.savedFilesListener = savedFilesListener;
		this.index = index;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) { // a selected file from the list
		savedFilesListener.itemListener.clickListener.mainActivity.loadSavedRecords(savedFilesListener.names[index]);
		MainActivity.redrawListView();
	}


}
